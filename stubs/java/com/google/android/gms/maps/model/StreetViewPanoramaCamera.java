// Stand-in for Google Maps' StreetViewPanoramaCamera: zoom, tilt and bearing of a panorama view.
package com.google.android.gms.maps.model;

/**
 * Lacks the Maps class's equals, so equal cameras compare unequal.
 */
public final class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        if (tilt < -90 || tilt > 90) throw new IllegalArgumentException("Tilt needs to be between -90 and 90 inclusive: " + tilt);
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = (bearing % 360 + 360) % 360;
    }

    public static final class Builder {
        private float zoom, tilt, bearing;

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(zoom, tilt, bearing);
        }
    }
}
