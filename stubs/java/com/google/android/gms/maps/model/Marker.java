// Stand-in for Google Maps' Marker: a marker kept on its GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions o;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        o = options;
    }

    public LatLng getPosition() {
        return o.position;
    }

    public void setPosition(LatLng position) {
        o.position = position;
        map.redraw();
    }

    public BitmapDescriptor getIcon() {
        return o.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        o.icon = icon;
        map.redraw();
    }

    public float getRotation() {
        return o.rotation;
    }

    public void setRotation(float rotation) {
        o.rotation = rotation;
        map.redraw();
    }

    public boolean isFlat() {
        return o.flat;
    }

    public void setFlat(boolean flat) {
        o.flat = flat;
        map.redraw();
    }

    public float getAnchorU() {
        return o.anchorU;
    }

    public float getAnchorV() {
        return o.anchorV;
    }

    public void setAnchor(float u, float v) {
        o.anchorU = u;
        o.anchorV = v;
        map.redraw();
    }

    public String getTitle() {
        return o.title;
    }

    public String getSnippet() {
        return o.snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        map.remove(this);
    }
}
