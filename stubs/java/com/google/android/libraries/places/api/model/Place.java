// Stand-in for the Places SDK's Place: a found place, with the fields asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    /**
     * Only LAT_LNG here; the SDK has many fields.
     */
    public enum Field {LAT_LNG}

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
