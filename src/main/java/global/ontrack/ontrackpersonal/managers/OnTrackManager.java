/*
 * Holds app-wide state in one lazily created instance: the logged-in user, the session token, the
 * device and permission lists, items chosen on various screens, and a few UI flags. It wraps a
 * private SharedPreferences file with typed setters and getters, which only work after
 * createSharedPreferences has been given a Context. A set of lookup methods turns integer status
 * codes and short code strings into display text, mostly from string resources. logout and
 * invalidSession tie these parts together: they clear the stored session keys, notify local
 * receivers, call reset here and on two other managers, and reopen the login screen.
 */
package global.ontrack.ontrackpersonal.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.LoginActivity;
import global.ontrack.ontrackpersonal.entities.BlogEntry;
import global.ontrack.ontrackpersonal.entities.CreditCard;
import global.ontrack.ontrackpersonal.entities.Device;
import global.ontrack.ontrackpersonal.entities.Document;
import global.ontrack.ontrackpersonal.entities.DocumentFile;
import global.ontrack.ontrackpersonal.entities.DocumentType;
import global.ontrack.ontrackpersonal.entities.MaintenanceAlarm;
import global.ontrack.ontrackpersonal.entities.Permission;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.entities.Window;
import global.ontrack.ontrackpersonal.listeners.OnTrackListener;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;
import java.util.Timer;

public class OnTrackManager {
    /**
     * Set by getInstance on its first call and never cleared by reset, so the same object is kept
     * for the rest of the process.
     */
    private static OnTrackManager instance;
    private User user;
    /**
     * reset replaces this with a fresh list instead of clearing it in place, so a list obtained
     * earlier from getDevices keeps its old contents after logout.
     */
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * hasPermission reads this list, and an empty list grants every type; reset swaps in a new
     * list, as it does for devices.
     */
    private ArrayList<Permission> permissions = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String sessionToken, termsAndConditions;
    private int termsAndConditionsId;
    private boolean showRouteInMap, isInRealTime, running, rateApp, paymentDialogShowed;
    private boolean rateAppDialogShowed;
    private Timer timerStatus, timerBadGPS;
    private Vehicle selectedProfileVehicle, selectedRemoteShutdownVehicle;
    private Window selectedWindow;
    private Document currentDocument;
    private DocumentFile currentDocumentFile;
    private MaintenanceAlarm currentMaintenanceAlarm;
    private BlogEntry currentBlogEntry;
    private ArrayList<DocumentType> documentTypes;
    /**
     * Filled by the constructor with the six codes that getMaintenanceAlarmTitleByAbbreviation
     * recognises; reset leaves it untouched.
     */
    private ArrayList<String> abbreviations = new ArrayList<>();
    private String currentStoreAppVersion;
    private long lastCACOLoad;
    private CreditCard selectedCreditCard;
    /**
     * notificationId is only changed by getNotificationId and is not cleared by reset, so ids keep
     * rising across logouts.
     */
    private int selectedPaymentMethod, notificationId;
    private OnTrackListener onTrackListener;

    public OnTrackManager() {
        abbreviations.add("VM-TC");
        abbreviations.add("VM-OC");
        abbreviations.add("VM-DE");
        abbreviations.add("VM-PR");
        abbreviations.add("VM-TR");
        abbreviations.add("VM-TMR");
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OnTrackManager getInstance() {
        if (instance == null) {
            instance = new OnTrackManager();
        }

        return instance;
    }

    /**
     * Unlike getInstance, it never creates anything, so it returns null until getInstance has run
     * once.
     */
    public static OnTrackManager getPureInstance() {
        return instance;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Must run before any other preference method, because they all dereference sharedPreferences
     * and would throw NullPointerException while it is null. Only the first Context passed is
     * used; once the field is set, later calls do nothing.
     */
    public void createSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("OnTrack",
                    Context.MODE_PRIVATE);
        }
    }

    public void setSharedPreference(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously on the calling thread and returns a success flag,
        // which is ignored here; the other setters and removeSharedPrefrence work the same way.
        editor.commit();
    }

    public void setSharedPreference(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setSharedPreference(String key, double value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences has no double type, so the value is narrowed to float and loses
        // precision: 0.1 is read back by getSharedPreferenceDouble as 0.10000000149011612.
        editor.putFloat(key, (float) value);
        editor.commit();
    }

    public void setSharedPreference(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean hasSharedPreference(String key) {
        // Needed to tell a missing key from a stored default, since the typed getters below return
        // null, 0, 0.0 or false for absent keys.
        return sharedPreferences.contains(key);
    }

    public String getSharedPreference(String key) {
        // Returns null when the key is absent. SharedPreferences throws ClassCastException if the
        // key holds a value of another type, and the same applies to the other typed getters.
        return sharedPreferences.getString(key, null);
    }

    public int getSharedPreferenceInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public double getSharedPreferenceDouble(String key) {
        // Reads the float written by the double setter and widens it to double; an absent key
        // gives 0.0.
        return sharedPreferences.getFloat(key, 0);
    }

    public boolean getSharedPreferenceBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void removeSharedPrefrence(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void invalidSession(final Context context) {
        // The listener is registered before the dialog is shown so the button press can reach it.
        // logout runs for either button result, since accepted is never checked.
        Dialogs.getInstance().setListener(new Dialogs.DialogActionButtonListener() {
            @Override
            public void onDialogButtonClick(boolean accepted) {
                logout(context);
            }
        });
        Dialogs.getInstance().showAcceptDialogWithEvent(context,
                context.getString(R.string.ws_invalid_session_title),
                context.getString(R.string.ws_invalid_session_message),
                context.getString(R.string.accept), false);
    }

    /**
     * Requires createSharedPreferences to have run. The intent for LoginActivity carries no
     * FLAG_ACTIVITY_NEW_TASK, so context is expected to be an Activity.
     */
    public void logout(Context context) {
        // The stored SESSION_TOKEN is removed here, while reset below clears the in-memory token.
        // Both steps are needed because the stored key persists after the process ends.
        removeSharedPrefrence("SESSION_TOKEN");
        setSharedPreference("IS_PUBLIC", false);
        Intent intent = new Intent("event_logout");
        // LocalBroadcastManager.sendBroadcast queues delivery on the main looper instead of
        // calling receivers inline, so event_logout receivers normally run after the reset calls
        // below have cleared state.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        reset();
        DeviceSessionManager.getInstance().reset();
        PusherManager.getInstance().reset();
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public Document getCurrentDocument() {
        return currentDocument;
    }

    public void setCurrentDocument(Document currentDocument) {
        this.currentDocument = currentDocument;
    }

    public DocumentFile getCurrentDocumentFile() {
        return currentDocumentFile;
    }

    public void setCurrentDocumentFile(DocumentFile currentDocumentFile) {
        this.currentDocumentFile = currentDocumentFile;
    }

    public MaintenanceAlarm getCurrentMaintenanceAlarm() {
        return currentMaintenanceAlarm;
    }

    public void setCurrentMaintenanceAlarm(MaintenanceAlarm currentMaintenanceAlarm) {
        this.currentMaintenanceAlarm = currentMaintenanceAlarm;
    }

    public BlogEntry getCurrentBlogEntry() {
        return currentBlogEntry;
    }

    public void setCurrentBlogEntry(BlogEntry currentBlogEntry) {
        this.currentBlogEntry = currentBlogEntry;
    }

    public Vehicle getSelectedProfileVehicle() {
        return selectedProfileVehicle;
    }

    public void setSelectedProfileVehicle(Vehicle selectedProfileVehicle) {
        this.selectedProfileVehicle = selectedProfileVehicle;
    }

    public Vehicle getSelectedRemoteShutdownVehicle() {
        return selectedRemoteShutdownVehicle;
    }

    public void setSelectedRemoteShutdownVehicle(Vehicle selectedRemoteShutdownVehicle) {
        this.selectedRemoteShutdownVehicle = selectedRemoteShutdownVehicle;
    }

    public ArrayList<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    public void setDocumentTypes(ArrayList<DocumentType> documentTypes) {
        this.documentTypes = documentTypes;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public int getTermsAndConditionsId() {
        return termsAndConditionsId;
    }

    public void setTermsAndConditionsId(int termsAndConditionsId) {
        this.termsAndConditionsId = termsAndConditionsId;
    }

    /**
     * Codes 0 to 3 each have their own text. Every other value, including 4, negatives and higher
     * codes, gets the shock text. The AL-GS branch of getIncidentInformation uses the same
     * numbering.
     */
    public String getGeneralStatusText(Context context, int generalStatus) {
        if (generalStatus == 0) {
            return context.getString(R.string.status_general_normal);
        }
        else if (generalStatus == 1) {
            return context.getString(R.string.status_general_sos);
        }
        else if (generalStatus == 2) {
            return context.getString(R.string.status_general_low_battery);
        }
        else if (generalStatus == 3) {
            return context.getString(R.string.status_general_power_cut);
        }
        else {
            return context.getString(R.string.status_general_shock);
        }
    }

    /**
     * Only 0 means off; any other value, such as 1 or 7, reads as on.
     */
    public String getGPSStatusText(Context context, int gpsStatus) {
        if (gpsStatus == 0) {
            return context.getString(R.string.status_gps_off);
        }
        else {
            return context.getString(R.string.status_gps_on);
        }
    }

    /**
     * Levels 0 to 5 map to rising battery texts and anything else to the very high text. A
     * non-zero statusCharging appends a space and the charging-on text. For example, voltage 3
     * with statusCharging 1 gives the low-battery text, a space, then the charging text, while
     * statusCharging 0 gives the low-battery text alone.
     */
    public String getVoltageStatusText(Context context, int voltage, int statusCharging) {
        if (voltage == 0) {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_no_power);
            else
                return context.getString(R.string.status_voltage_no_power) + " " + context.getString(R.string.status_charging_on);
        }
        else if (voltage == 1) {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_extremely_low_battery);
            else
                return context.getString(R.string.status_voltage_extremely_low_battery) + " " + context.getString(R.string.status_charging_on);
        }
        else if (voltage == 2) {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_very_low_battery);
            else
                return context.getString(R.string.status_voltage_very_low_battery) + " " + context.getString(R.string.status_charging_on);
        }
        else if (voltage == 3) {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_low_battery);
            else
                return context.getString(R.string.status_voltage_low_battery) + " " + context.getString(R.string.status_charging_on);
        }
        else if (voltage == 4) {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_medium_battery);
            else
                return context.getString(R.string.status_voltage_medium_battery) + " " + context.getString(R.string.status_charging_on);
        }
        else if (voltage == 5) {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_high_battery);
            else
                return context.getString(R.string.status_voltage_high_battery) + " " + context.getString(R.string.status_charging_on);
        }
        else {
            if (statusCharging == 0)
                return context.getString(R.string.status_voltage_very_high_battery);
            else
                return context.getString(R.string.status_voltage_very_high_battery) + " " + context.getString(R.string.status_charging_on);
        }
    }

    /**
     * Uses the same level mapping as the three-argument overload but adds no charging suffix, so
     * the two should change together when levels change.
     */
    public String getVoltageStatusText(Context context, int voltage) {
        if (voltage == 0) {
            return context.getString(R.string.status_voltage_no_power);
        }
        else if (voltage == 1) {
            return context.getString(R.string.status_voltage_extremely_low_battery);
        }
        else if (voltage == 2) {
            return context.getString(R.string.status_voltage_very_low_battery);
        }
        else if (voltage == 3) {
            return context.getString(R.string.status_voltage_low_battery);
        }
        else if (voltage == 4) {
            return context.getString(R.string.status_voltage_medium_battery);
        }
        else if (voltage == 5) {
            return context.getString(R.string.status_voltage_high_battery);
        }
        else {
            return context.getString(R.string.status_voltage_very_high_battery);
        }
    }

    /**
     * 0 means not charging and any other value charging, as in the other status helpers.
     */
    public String getChargingStatusText(Context context, int statusCharging) {
        if (statusCharging == 0) {
            return context.getString(R.string.status_not_charging);
        }
        else {
            return context.getString(R.string.status_charging);
        }
    }

    /**
     * 0 maps to off and every other value to on.
     */
    public String getACCStatusText(Context context, int accStatus) {
        if (accStatus == 0) {
            return context.getString(R.string.status_acc_off);
        }
        else {
            return context.getString(R.string.status_acc_on);
        }
    }

    /**
     * Levels 0 to 3 have their own texts; 4 and any other value outside 0 to 3 give the
     * strong-signal text.
     */
    public String getGSMStatusText(Context context, int gsmStatus) {
        if (gsmStatus == 0) {
            return context.getString(R.string.status_gsm_no_signal);
        }
        else if (gsmStatus == 1) {
            return context.getString(R.string.status_gsm_extremely_weak_signal);
        }
        else if (gsmStatus == 2) {
            return context.getString(R.string.status_gsm_very_weak_signal);
        }
        else if (gsmStatus == 3) {
            return context.getString(R.string.status_gsm_good_signal);
        }
        else {
            return context.getString(R.string.status_gsm_strong_signal);
        }
    }

    /**
     * Returns fixed Spanish sentences instead of resource strings, so the text does not follow the
     * device language. Each branch uses the same numbering as one of the status helpers above.
     * abbreviation must be non-null because equals is called on it.
     */
    public String getIncidentInformation(String abbreviation, int data) {
        if (abbreviation.equals("AL-GS")) {
            if (data == 0)
                return "El estado del vehículo es normal";
            else if (data == 1)
                return "Botón de pánico activado";
            else if (data == 2)
                return "La batería del GPS está baja";
            else if (data == 3)
                return "Cortaron la energía del vehículo";
            else
                return "Alarma de choque";
        }
        else if (abbreviation.equals("AL-GPS")) {
            // Matches getGPSStatusText: only 0 is the no-signal case.
            if (data == 0)
                return "El GPS se quedo sin señal";
            else
                return "El GPS tiene señal";
        }
        else if (abbreviation.equals("AL-V")) {
            // Uses the same seven levels as getVoltageStatusText, and any value outside 0 to 5 is
            // treated as fully charged.
            if (data == 0)
                return "La batería del GPS esta totalmente descargada";
            else if (data == 1)
                return "La batería del GPS se va a descargar en cualquier momento";
            else if (data == 2)
                return "La batería del GPS está muy descargada";
            else if (data == 3)
                return "La batería del GPS está descargada";
            else if (data == 4)
                return "La batería del GPS tiene la mitad de su carga";
            else if (data == 5)
                return "La batería del GPS está muy cargada";
            else
                return "La batería del GPS está totalmente cargada";
        }
        else if (abbreviation.equals("AL-CH")) {
            if (data == 0)
                return "La batería del GPS no se está cargando";
            else
                return "La batería del GPS se está cargando";
        }
        else if (abbreviation.equals("AL-ACC")) {
            if (data == 0)
                return "Apagado";
            else
                return "Encendido";
        }
        else if (abbreviation.equals("AL-GSM")) {
            // Codes 3 and above fall to the last branch: 3 is good signal and 4 strong, as in
            // getGSMStatusText.
            if (data == 0)
                return "Sin señal celular";
            else if (data == 1)
                return "Señal celular muy débil";
            else if (data == 2)
                return "Señal celular débil";
            else
                return data == 3 ? "Señal celular buena" : "Señal celular fuerte";
        }
        else if (abbreviation.equals("AL-ES"))
            return "Exceso de velocidad: " + data + " km/h";

        // Reached for any code not tested above, so callers get an empty string and never null.
        return "";
    }

    public boolean showRouteInMap() {
        return showRouteInMap;
    }

    public void setShowRouteInMap(boolean showRouteInMap) {
        this.showRouteInMap = showRouteInMap;
    }

    /**
     * reset cancels whichever Timer was stored last. A timer replaced here before reset is not
     * cancelled by this class.
     */
    public void setTimerStatus(Timer timerStatus) {
        this.timerStatus = timerStatus;
    }

    public void setTimerBadGPS(Timer timerBadGPS) {
        this.timerBadGPS = timerBadGPS;
    }

    /**
     * abbreviation must be non-null; unknown codes return an empty string.
     */
    public String getReportTitleByAbbreviation(String abbreviation, Context context) {
        if (abbreviation.equals("RE-ACC"))
            return context.getString(R.string.report_accident);
        else if (abbreviation.equals("RE-MF"))
            return context.getString(R.string.report_mechanical_failure);
        else if (abbreviation.equals("RE-BEH"))
            return context.getString(R.string.report_behaviour);
        else if (abbreviation.equals("RE-HEA"))
            return context.getString(R.string.report_health);
        else if (abbreviation.equals("RE-WR"))
            return context.getString(R.string.report_wrong_route);
        else if (abbreviation.equals("RE-TR"))
            return context.getString(R.string.report_traffic);

        return "";
    }

    /**
     * Recognises the same six codes that the constructor puts into abbreviations. A code added in
     * one place needs a matching title here, or it shows as an empty string.
     */
    public String getMaintenanceAlarmTitleByAbbreviation(String abbreviation, Context context) {
        if (abbreviation.equals("VM-TC"))
            return context.getString(R.string.vehicle_maintenance_tires_change);
        else if (abbreviation.equals("VM-OC"))
            return context.getString(R.string.vehicle_maintenance_oil_change);
        else if (abbreviation.equals("VM-DE"))
            return context.getString(R.string.vehicle_maintenance_expired_document);
        else if (abbreviation.equals("VM-PR"))
            return context.getString(R.string.vehicle_maintenance_preventive_revision);
        else if (abbreviation.equals("VM-TR"))
            return context.getString(R.string.vehicle_maintenance_trimestral_revision);
        else if (abbreviation.equals("VM-TMR"))
            return context.getString(R.string.vehicle_maintenance_techno_mechanical_revision);

        return "";
    }

    /**
     * Only 0, 1 and 2 are handled; any other value gives an empty string.
     */
    public String getConditionType(int conditionType, Context context) {
        if (conditionType == 0)
            return context.getString(R.string.alarm_condition_numeric_type);
        else if (conditionType == 1)
            return context.getString(R.string.alarm_condition_date_type);
        else if (conditionType == 2)
            return context.getString(R.string.alarm_condition_recurrent_type);

        return "";
    }

    /**
     * Codes run from 0 to 4. 4 is tested before 3, which changes nothing because each test is an
     * exact match.
     */
    public String getNumericOperator(int operator, Context context) {
        if (operator == 0)
            return context.getString(R.string.alarm_condition_minor);
        else if (operator == 1)
            return context.getString(R.string.alarm_condition_minor_equal);
        else if (operator == 2)
            return context.getString(R.string.alarm_condition_equal);
        else if (operator == 4)
            return context.getString(R.string.alarm_condition_major);
        else if (operator == 3)
            return context.getString(R.string.alarm_condition_major_equal);

        return "";
    }

    /**
     * Uses the same code numbering as getNumericOperator with date-worded resources; unmatched
     * codes return an empty string.
     */
    public String getDateOperator(int operator, Context context) {
        if (operator == 0)
            return context.getString(R.string.alarm_condition_date_minor);
        else if (operator == 1)
            return context.getString(R.string.alarm_condition_date_minor_equal);
        else if (operator == 2)
            return context.getString(R.string.alarm_condition_date_equal);
        else if (operator == 4)
            return context.getString(R.string.alarm_condition_date_major);
        else if (operator == 3)
            return context.getString(R.string.alarm_condition_date_major_equal);

        return "";
    }

    public String getCurrentStoreAppVersion() {
        return currentStoreAppVersion;
    }

    public void setCurrentStoreAppVersion(String currentStoreAppVersion) {
        this.currentStoreAppVersion = currentStoreAppVersion;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes codes changes them for
     * every later caller.
     */
    public ArrayList<String> getAbbreviations() {
        return abbreviations;
    }

    /**
     * Returns the live list; after reset it is a different, empty list, so callers should fetch it
     * again instead of keeping a reference.
     */
    public ArrayList<Device> getDevices() {
        return devices;
    }

    public ArrayList<Permission> getPermissions() {
        return permissions;
    }

    public boolean isInRealTime() {
        return isInRealTime;
    }

    public void setInRealTime(boolean inRealTime) {
        isInRealTime = inRealTime;
    }

    public Window getSelectedWindow() {
        return selectedWindow;
    }

    public void setSelectedWindow(Window selectedWindow) {
        this.selectedWindow = selectedWindow;
    }

    public CreditCard getSelectedCreditCard() {
        return selectedCreditCard;
    }

    public void setSelectedCreditCard(CreditCard selectedCreditCard) {
        this.selectedCreditCard = selectedCreditCard;
    }

    public int getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    public void setSelectedPaymentMethod(int selectedPaymentMethod) {
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public long getLastCACOLoad() {
        return lastCACOLoad;
    }

    public void setLastCACOLoad(long lastCACOLoad) {
        this.lastCACOLoad = lastCACOLoad;
    }

    // Granted unless the type is listed and none of its entries is enabled
    public boolean hasPermission(Permission.PermissionType permissionType) {
        // Starts as granted so that a type with no entry in the list is allowed. For one type,
        // entries [disabled, enabled] return true at the second entry, [disabled] alone returns
        // false, and an empty list returns true.
        boolean hasPermission = true;

        for(Permission permission : permissions) {
            if (permission.getAbbreviation() == permissionType) {
                if (permission.isState()) {
                    // The first enabled entry returns at once, so one enabled entry outweighs any
                    // disabled duplicates of the same type.
                    return true;
                }
                else {
                    hasPermission = false;
                }
            }
        }

        return hasPermission;
    }

    public boolean mustRateApp() {
        return rateApp;
    }

    public void setRateApp(boolean rateApp) {
        this.rateApp = rateApp;
    }

    public boolean isRateAppDialogShowed() {
        return rateAppDialogShowed;
    }

    public void setRateAppDialogShowed(boolean rateAppDialogShowed) {
        this.rateAppDialogShowed = rateAppDialogShowed;
    }

    public boolean isPaymentDialogShowed() {
        return paymentDialogShowed;
    }

    public void setPaymentDialogShowed(boolean paymentDialogShowed) {
        this.paymentDialogShowed = paymentDialogShowed;
    }

    public OnTrackListener getOnTrackListener() {
        return onTrackListener;
    }

    /**
     * PushManager.handleData reads the listener stored here and casts it to Activity, so a
     * registered listener has to be an Activity.
     */
    public void setOnTrackListener(OnTrackListener onTrackListener) {
        this.onTrackListener = onTrackListener;
    }

    public int getNotificationId() {
        // Pre-increment means the first call returns 1, the next 2, and so on. The counter wraps
        // to a negative value after Integer.MAX_VALUE calls.
        return ++notificationId;
    }

    /**
     * Clears only the fields listed below. currentDocument, selectedWindow, documentTypes, the
     * rate-app flags and the other selections keep their values. The two lists are replaced, not
     * cleared.
     */
    public void reset() {
        showRouteInMap = false;
        selectedProfileVehicle = null;
        user = null;
        devices = new ArrayList<>();
        permissions = new ArrayList<>();
        sessionToken = null;
        paymentDialogShowed = false;

        // Timer.cancel has no effect on a timer that is already cancelled, and the fields are not
        // nulled, so a second reset only repeats these calls without effect.
        if (timerStatus != null)
            timerStatus.cancel();

        if (timerBadGPS != null)
            timerBadGPS.cancel();
    }
}
