// Stand-in for Google Maps' StreetViewPanorama: keeps its position and camera and writes them on its view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.Locale;

public class StreetViewPanorama {
    private final TextView view;
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0, 0, 0);

    StreetViewPanorama(TextView view) {
        this.view = view;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        show();
    }

    /**
     * The duration is ignored and the camera changes at once, unlike Google Maps, which animates
     * over it.
     */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
        show();
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    private void show() {
        if (position != null)
            view.setText(String.format(Locale.US, "Vista de calle\n%.6f, %.6f\nrumbo %.0f°", position.latitude, position.longitude, camera.bearing));
    }
}
