/*
 * Alarm is an Incident raised when a tracked value changes or crosses a limit, holding a type
 * code, a priority and the values it moved between. The constructors fill different subsets: the
 * first two set priority and the from/to range, while the third sets a single value and the
 * showable flag and leaves the range at 0. getFilteringValues turns the type and range into a
 * readable line, asks OnTrackManager's singleton for the status text of each value, and appends
 * the date formatted by Operations.
 */
package global.ontrack.ontrackpersonal.entities;

import android.content.Context;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.utils.Operations;

import org.joda.time.DateTime;

public class Alarm extends Incident {

    /**
     * Type codes compared with type in getFilteringValues; ALARM has no branch there, and GSM and
     * BATTERY hold strings that differ from their constant names.
     */
    public static final String ALARM = "alarm";
    public static final String EXCEEDED_SPEED = "exceeded_speed";
    public static final String GENERAL_STATUS = "general_status";
    public static final String GPS = "gps";
    public static final String GSM = "gsm_signal_strength";
    public static final String BATTERY = "voltage_level";
    public static final String CHARGING = "charging";
    public static final String ACC = "acc";

    /**
     * Priority levels from 0 to 2; the constructors store any int given without checking it
     * against these.
     */
    public static final int LOW_PRIORITY = 0;
    public static final int MEDIUM_PRIORITY = 1;
    public static final int HIGH_PRIORITY = 2;

    private String type;
    private int priority;
    /**
     * Values before and after the change for range alarms; for EXCEEDED_SPEED they are printed as
     * plain numbers followed by km/h.
     */
    private int fromValue;
    private int toValue;
    /**
     * Single reading, set only by the third constructor; the other two leave it at 0.
     */
    private int value;

    public Alarm(String abbreviation, DateTime date, double latitude, double longitude, String imageUrl, String type, int priority, int fromValue, int toValue) {
        super(abbreviation, date, latitude, longitude, imageUrl);
        this.type = type;
        this.priority = priority;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    /**
     * Keeps the date and position on the Incident; the abbreviation and image stay unset.
     */
    public Alarm(DateTime date, double latitud, double longitud, String tipo, int prioridad, int fromValue, int toValue) {
        // There is no super call with arguments, so Incident's no-argument constructor runs first
        // and these protected fields are then assigned directly.
        this.date = date;
        this.latitude = latitud;
        this.longitude = longitud;
        this.type = tipo;
        this.priority = prioridad;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }

    public Alarm(String abbreviation, DateTime date, double latitude, double longitude, String type, int value, boolean showable) {
        super(abbreviation, date, latitude, longitude, showable);
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public int getFromValue() {
        return fromValue;
    }

    public int getToValue() {
        return toValue;
    }

    public int getValue() { return value; }

    @Override
    public String getFilteringValues(Context context) {
        // Stays empty when type matches none of the branches, including ALARM, so the result is
        // then a space followed by the date. type must be non-null, since each branch calls
        // type.equals on it.
        String title = "";

        if (type.equals(GENERAL_STATUS)) {
            title = context.getString(R.string.alarm_general) + " "  + OnTrackManager.getInstance().getGeneralStatusText(context, fromValue) + " " + OnTrackManager.getInstance().getGeneralStatusText(context, toValue);
        } else if (type.equals(GPS)) {
            title = context.getString(R.string.alarm_gps) + " " + OnTrackManager.getInstance().getGPSStatusText(context, fromValue) + " " + OnTrackManager.getInstance().getGPSStatusText(context, toValue);
        } else if (type.equals(GSM)) {
            title = context.getString(R.string.alarm_gsm) + " " + OnTrackManager.getInstance().getGSMStatusText(context, fromValue) + " " + OnTrackManager.getInstance().getGSMStatusText(context, toValue);
        } else if (type.equals(BATTERY)) {
            title = context.getString(R.string.alarm_battery) + " " + OnTrackManager.getInstance().getVoltageStatusText(context, fromValue) + " " + OnTrackManager.getInstance().getVoltageStatusText(context, toValue);
        } else if (type.equals(CHARGING)) {
            title = context.getString(R.string.alarm_charging) + " " + OnTrackManager.getInstance().getChargingStatusText(context, fromValue) + " " + OnTrackManager.getInstance().getChargingStatusText(context, toValue);
        } else if (type.equals(ACC)) {
            title = context.getString(R.string.alarm_acc) + " " + OnTrackManager.getInstance().getACCStatusText(context, fromValue) + " " + OnTrackManager.getInstance().getACCStatusText(context, toValue);
        } else if (type.equals(EXCEEDED_SPEED)) {
            // Speed alarms skip the status lookups: fromValue 80 and toValue 120 give the
            // alarm_exceeded_speed text, then "80 120 km/h", then the date.
            title = context.getString(R.string.alarm_exceeded_speed) + " " + fromValue + " " + toValue + " km/h";
        }

        title = title + " " + Operations.parseDateTimeFormat(date);
        return title;
    }

}
