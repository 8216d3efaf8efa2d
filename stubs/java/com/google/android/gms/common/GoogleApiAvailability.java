// Stand-in for Play Services' GoogleApiAvailability: this device has Google Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS in this stub, whatever the device; the real class checks the device's
        // Play services.
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Intent intent = getErrorResolutionIntent(activity, errorCode, "d");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Los servicios de Google Play no están disponibles (" + getErrorString(errorCode) + ").");
        if (intent != null)
            builder.setPositiveButton("Resolver", (dialog, which) -> activity.startActivityForResult(intent, requestCode));
        return builder.create();
    }
}
