// Stand-in for Google Maps' Polyline: a line kept on its GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final PolylineOptions o;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        o = options;
    }

    public List<LatLng> getPoints() {
        return o.points;
    }

    public int getColor() {
        return o.color;
    }

    public float getWidth() {
        return o.width;
    }

    public void remove() {
        map.remove(this);
    }
}
