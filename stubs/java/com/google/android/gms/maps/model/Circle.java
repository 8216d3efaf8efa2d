// Stand-in for Google Maps' Circle: a circle kept on its GoogleMap.
package com.google.android.gms.maps.model;

/**
 * No remove(), unlike Google Maps.
 */
public final class Circle {
    private final CircleOptions o;

    public Circle(CircleOptions options) {
        o = options;
    }

    public LatLng getCenter() {
        return o.center;
    }

    public double getRadius() {
        return o.radius;
    }

    public int getStrokeColor() {
        return o.strokeColor;
    }

    public int getFillColor() {
        return o.fillColor;
    }

    public float getStrokeWidth() {
        return o.strokeWidth;
    }
}
