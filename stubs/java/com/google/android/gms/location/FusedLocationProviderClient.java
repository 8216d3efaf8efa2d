// Stand-in for Play Services' FusedLocationProviderClient: answers from the platform LocationManager's last known location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known location of GPS, else network, else the fused and passive providers; null when none. */
    public Task<Location> getLastLocation() {
        List<String> providers = locationManager.getAllProviders();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused", LocationManager.PASSIVE_PROVIDER}) {
            Location location = providers.contains(provider) ? locationManager.getLastKnownLocation(provider) : null;
            if (location != null) return Tasks.forResult(location);
        }
        return Tasks.forResult(null);
    }
}
