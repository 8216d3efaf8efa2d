// Stand-in for Google Maps' Polygon: an area kept on its GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final PolygonOptions o;

    public Polygon(GoogleMap map, PolygonOptions options) {
        this.map = map;
        o = options;
    }

    public List<LatLng> getPoints() {
        return o.points;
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

    public void remove() {
        map.remove(this);
    }
}
