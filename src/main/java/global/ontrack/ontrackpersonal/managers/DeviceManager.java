/*
 * Reports the phone's maker, model, Android release and an identifier. The identifier is read from
 * the telephony service when phone-state permission is granted. One instance is kept, built from
 * whichever context is passed first.
 */
package global.ontrack.ontrackpersonal.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

public class DeviceManager {

    private static DeviceManager instance;
    private TelephonyManager telephonyManager;

    public DeviceManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Later calls ignore their context and return the instance made on the first call.
     */
    public static DeviceManager getInstance(Context context) {
        if(instance == null) {
            instance = new DeviceManager(context);
        }
        return instance;
    }

    public String getBrand() {
        return Build.MANUFACTURER;
    }
    public String getModel() {
        return Build.MODEL;
    }
    public String getOSVersion() {

        return Build.VERSION.RELEASE;
    }

    /**
     * The permission is checked against ApplicationManager's context, not the one the telephony
     * service was taken from.
     */
    @SuppressLint("HardwareIds")
    public String getImei() {

        // Fall back to the build serial when the device id is unavailable
        if (ActivityCompat.checkSelfPermission(ApplicationManager.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            if (telephonyManager.getDeviceId() == null) {
                return Build.SERIAL;
            } else {
                return telephonyManager.getDeviceId();
            }
        } else {
            return Build.SERIAL;
        }
    }
}
