/*
 * Holds the viewing session for one vehicle: which vehicle is shown, whether it is followed live,
 * and a from/to date range. A single lazily created instance is shared, and reset clears all four
 * settings back to none and not live.
 */
package global.ontrack.ontrackpersonal.managers;

import android.content.Context;

import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.entities.Vehicle;

import org.joda.time.DateTime;

public class DeviceSessionManager {
    private static DeviceSessionManager instance;
    private Vehicle currentVehicle;
    private boolean isRealTime;
    private DateTime fromDate, toDate;

    public static DeviceSessionManager getInstance() {
        if(instance == null) {
            instance = new DeviceSessionManager();
        }
        return instance;
    }

    public boolean isRealTime() {
        return isRealTime;
    }
    public void setIsRealTime(boolean isRealTime) { this.isRealTime = isRealTime; }

    public Vehicle getCurrentVehicle() {
        return currentVehicle;
    }
    /**
     * When live mode is on, the context must be a MainActivity, whose map is cleared for the new
     * vehicle. setIsRealTime therefore has to be called before this if it is to take effect.
     */
    public void setCurrentVehicle(Vehicle currentVehicle, Context context) {
        this.currentVehicle = currentVehicle;

        if (isRealTime)
            ((MainActivity) context).clearMap();
    }

    public DateTime getFromDate() {
        return fromDate;
    }
    public void setFromDate(DateTime fromDate) {
        this.fromDate = fromDate;
    }

    public DateTime getToDate() {
        return toDate;
    }

    public void setToDate(DateTime toDate) {
        this.toDate = toDate;
    }

    public void reset() {
        isRealTime = false;
        currentVehicle = null;
        fromDate = null;
        toDate = null;
    }
}
