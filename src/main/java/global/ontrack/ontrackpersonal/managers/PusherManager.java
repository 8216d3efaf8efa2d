/*
 * Keeps one Pusher websocket connection open for the app and turns the events it delivers into
 * map, status and notification updates. Four kinds of subscription exist: a personal channel, one
 * single-device channel, one channel per tracked device of the selected group (keyed by IMEI), and
 * incident channels named with a prefix plus an ID, each binding its own set of events to this
 * object. Every event enters onEvent and is posted to the UI thread of the context given to
 * setContext, so that call must come first with an Activity (a MainActivity for location and
 * status events). Payloads are unwrapped into JSON, parsed by JSONManager and passed to
 * MainActivity or to OnTrackManager's listener. The single-device and group subscriptions clear
 * each other, and reset tears everything down and replaces the singleton with a fresh connection.
 */
package global.ontrack.ontrackpersonal.managers;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import global.ontrack.ontrackpersonal.R;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.entities.Alarm;
import global.ontrack.ontrackpersonal.entities.Notification;
import global.ontrack.ontrackpersonal.entities.ShowableNotification;
import global.ontrack.ontrackpersonal.entities.Status;
import global.ontrack.ontrackpersonal.entities.TrackedPoint;
import global.ontrack.ontrackpersonal.entities.TrackingDevice;
import global.ontrack.ontrackpersonal.entities.User;
import global.ontrack.ontrackpersonal.entities.Vehicle;
import global.ontrack.ontrackpersonal.utils.Dialogs;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
* Singleton - Manages web sockets with pusher
*/
public class PusherManager extends Observable implements ConnectionEventListener, SubscriptionEventListener {

    /**
     * Created and connected in the constructor; every subscribe and unsubscribe goes through this
     * client.
     */
    private Pusher pusher;
    /**
     * Cast to Activity for every event and to MainActivity for location and status events, so it
     * must be that kind of object.
     */
    private Context context;

    /**
     * Only the name is used later, for unsubscribing; unsubscribeFromDeviceChannel leaves the pair
     * set and only reset clears it.
     */
    private Pair<String, Channel> deviceChannelPair;
    private Pair<String, Channel> personalChannelPair;

    /**
     * Keyed by tracking device IMEI, which is also the channel name.
     */
    private Hashtable<String, Channel> deviceChannels;
    /**
     * Keyed by the full channel name, i.e. the incident prefix followed by the ID.
     */
    private Hashtable<String, Channel> incidentDeviceChannels;
    /**
     * Created on the first getInstance call and replaced by reset.
     */
    private static PusherManager instance = null;

    /**
     * The constructor picks one of these two keys from the IS_PUBLIC boolean shared preference.
     */
    private static final String PUSHER_API_KEY = "YOUR_PUSHER_API_KEY";
    private static final String PUSHER_API_KEY_PUBLIC = "YOUR_PUSHER_API_KEY_PUBLIC";

    /**
     * Single-device channels bind location and status, group device channels bind only location,
     * incident channels bind alarm and peak-and-plate, and the personal channel binds the
     * fenced-area, announcement and chat events.
     */
    private static final String LOCATION_EVENT = "location_event";
    private static final String STATUS_EVENT = "status_event";
    private static final String ALARM_EVENT = "alarm_event";
    private static final String DEVICE_AREA_FENCED_EVENT = "device_area_fenced_event";
    private static final String NEW_ANNOUNCEMENT = "new_announcement";
    private static final String SEND_CHAT_MESSAGE = "send_chat_message";
    private static final String PEAK_AND_PLATE_EVENT = "peak_and_plate";

    /**
     * Prepended to IDs to form incident channel names; the alarm handler strips exactly this many
     * characters to recover the vehicle's IMEI.
     */
    private static final String INCIDENT = "incident-";

    public PusherManager() {
        // Host, ports and TLS come from system properties with defaults; the one
        // ontrack.pusher.port property feeds both the ws and wss port, so when it is set both use
        // the same value, otherwise they are 80 and 443.
        this.pusher = new Pusher(OnTrackManager.getInstance().getSharedPreferenceBoolean("IS_PUBLIC") ? PUSHER_API_KEY_PUBLIC : PUSHER_API_KEY,
                new PusherOptions().setHost(System.getProperty("ontrack.pusher.host", "ws.pusherapp.com")).setWsPort(Integer.getInteger("ontrack.pusher.port", 80))
                        .setWssPort(Integer.getInteger("ontrack.pusher.port", 443)).setUseTLS(Boolean.parseBoolean(System.getProperty("ontrack.pusher.tls", "true"))));
        // Registered for every connection state so that onConnectionStateChange sees DISCONNECTED
        // and can reconnect.
        this.pusher.connect(this, ConnectionState.ALL);
        this.incidentDeviceChannels = new Hashtable<>();
        this.deviceChannels = new Hashtable<>();
    }

    /**
     * The first call builds the object, which also opens the connection and reads OnTrackManager's
     * preferences.
     */
    public static PusherManager getInstance() {
        if(instance == null) {
            instance = new PusherManager();
        }
        return instance;
    }

    /**
     * Sets the context
     */
    public void setContext(Context context) {
        // Must be set before any event arrives, and again on the new instance after reset, since
        // reset does not carry it over.
        this.context = context;
    }

    /**
     * Subscribes to the channel with the given name
     */
    public void subscribeToPersonalChannel(String channelName) {
        // Only the latest name and channel are stored, so unsubscribeFromPersonalChannel affects
        // just the most recent personal channel.
        Channel channel = this.pusher.subscribe(channelName);
        channel.bind(DEVICE_AREA_FENCED_EVENT, this);
        channel.bind(NEW_ANNOUNCEMENT, this);
        channel.bind(SEND_CHAT_MESSAGE, this);
        this.personalChannelPair = new Pair<>(channelName, channel);
    }

    public void subscribeToDeviceChannel(String channelName) {
        // Leaves the previous single-device channel before switching to the new one.
        if(this.deviceChannelPair != null) {
            pusher.unsubscribe(this.deviceChannelPair.first);
        }

        // Drops the group's per-device channels so that single-device and group modes never both
        // deliver location events.
        this.unsubscribeFromDeviceChannels();

        Channel channel = pusher.subscribe(channelName);
        channel.bind(LOCATION_EVENT, this);
        channel.bind(STATUS_EVENT, this);
        this.deviceChannelPair = new Pair<>(channelName, channel);
    }

    public void subscribeToDeviceChannels() {

        // Leaves the single-device channel so that only group channels stay active.
        this.unsubscribeFromDeviceChannel();

        Vehicle current;

        // Requires a selected group; for each of its plates the user's vehicles are searched
        // linearly, and plates with no matching vehicle are skipped.
        for(String plate: OnTrackManager.getInstance().getUser().getSelectedGroup().getPlates()) {
            current = null;
            for(Vehicle vehicle: OnTrackManager.getInstance().getUser().getVehicles()) {
                if(vehicle.getPlate().equals(plate)) {
                    current = vehicle;
                    break;
                }
            }

            // Subscribes only when the vehicle has a tracking device and its IMEI is not already
            // in deviceChannels, so repeated calls add just the missing devices.
            if(current != null && current.getTrackingDevice() != null && deviceChannels.get(current.getTrackingDevice().getImei()) == null) {
                System.out.println("YAY subscribed to " + current.getTrackingDevice().getImei());
                Channel channel = this.pusher.subscribe(current.getTrackingDevice().getImei());
                // Only location is bound here, so status events are not received for group
                // devices.
                channel.bind(LOCATION_EVENT, this);
                this.deviceChannels.put(current.getTrackingDevice().getImei(), channel);
            }
        }
    }

    /**
     * The channel name is the incident prefix plus the ID; a later put with the same name replaces
     * the stored channel.
     */
    public void addAndSubscribeIncidentDeviceChannel(String ID) {
        Channel channel = this.pusher.subscribe(INCIDENT + ID);
        channel.bind(ALARM_EVENT, this);
        channel.bind(PEAK_AND_PLATE_EVENT, this);
        this.incidentDeviceChannels.put(INCIDENT + ID, channel);
    }

    /**
     * Expects the full prefixed channel name, the same key that
     * addAndSubscribeIncidentDeviceChannel stores.
     */
    public void removeAndUnsubscribeIncidentDeviceChannel(String channelName) {
        this.pusher.unsubscribe(channelName);
        this.incidentDeviceChannels.remove(channelName);
    }

    public void unsubscribeFromDeviceChannel() {
        if(this.deviceChannelPair != null) {
            this.pusher.unsubscribe(this.deviceChannelPair.first);
        }
    }

    public void unsubscribeFromDeviceChannels(){
        // Removing entries while walking the keys works because Hashtable's keys() enumeration is
        // not fail-fast.
        Enumeration<String> keyVehicle = this.deviceChannels.keys();
        String channelName;
        while (keyVehicle.hasMoreElements()){
            channelName = keyVehicle.nextElement();
            pusher.unsubscribe(channelName);
            deviceChannels.remove(channelName);
        }
    }

    public void unsubscribeFromPersonalChannel() {
        if(this.personalChannelPair != null) {
            this.pusher.unsubscribe(this.personalChannelPair.first);
        }
    }

    /**
     * Compares against full stored keys, so the argument must include the incident prefix; an
     * empty table gives false.
     */
    private boolean isSubscribedToIncidentDeviceChannel(String ID) {
        for(Enumeration<String> e = this.incidentDeviceChannels.keys(); e.hasMoreElements();) {
            if(e.nextElement().equals(ID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unsubscribes from all channels
     */
    public void unsubscribeAllChannels() {
        // The personal, single-device and group channels are left first, then every incident
        // channel is unsubscribed and removed.
        this.unsubscribeFromPersonalChannel();
        this.unsubscribeFromDeviceChannel();
        this.unsubscribeFromDeviceChannels();

        for(Enumeration<String> e = this.incidentDeviceChannels.keys(); e.hasMoreElements();) {
            // Removes from the table during enumeration, relying on the non-fail-fast Hashtable
            // enumeration.
            removeAndUnsubscribeIncidentDeviceChannel(e.nextElement());
        }
    }

    /**
     * Called by the Pusher client off the UI thread, so the whole handler is posted to the UI
     * thread through the context cast to Activity.
     */
    @Override
    public void onEvent(final PusherEvent event) {

        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonEvent;
                // Drops the first and last characters to peel off the quotes of a string-encoded
                // payload; for example, data "{\"lat\":1}" becomes {\"lat\":1}. Data shorter than
                // four characters makes the next charAt throw.
                String eventData = event.getData().substring(1, event.getData().length() - 1);

                // In the example, index 1 holds a backslash, so all backslashes are removed,
                // giving {"lat":1}.
                if (eventData.charAt(1) == '\\' || eventData.charAt(2) == '\\') {
                    eventData = eventData.replaceAll("\\\\", "");
                }

                // A payload that was a bare object loses its own braces to the substring above,
                // e.g. {"a":1} becomes "a":1, and they are restored here.
                if(!eventData.startsWith("{")) {
                    eventData = "{" + eventData + "}";
                }
                try {
                    jsonEvent = new JSONObject(eventData);

                    // Event names not matched by any branch are parsed and then ignored.
                    if(event.getEventName().equals(LOCATION_EVENT)) {
                        TrackedPoint trackedPoint = JSONManager.parseLocationEvent(jsonEvent);
                        // With a group selected, the marker is moved by channel name (the IMEI);
                        // otherwise only real-time mode updates, and only for the current
                        // vehicle's channel.
                        if(OnTrackManager.getInstance().getUser().getSelectedGroup() != null) {
                            ((MainActivity) context).updateMarkerPosition(event.getChannelName(), trackedPoint);
                        } else if(OnTrackManager.getInstance().isInRealTime()) {
                            if(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei().equals(event.getChannelName())) {
                                // The point is stored on the current vehicle before the marker and
                                // speed are refreshed from it.
                                DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().setLastTrackedPoint(trackedPoint);
                                ((MainActivity) context).updateMarkerPosition(trackedPoint, false);
                                ((MainActivity) context).updateSpeed(trackedPoint);
                            }
                        }

                    } else if(event.getEventName().equals(STATUS_EVENT)) {
                        // The status is written to every user vehicle whose device IMEI equals the
                        // channel name.
                        Status status = JSONManager.parseStatusEvent(jsonEvent);
                        for(Vehicle vehicle: OnTrackManager.getInstance().getUser().getVehicles()) {
                            if(vehicle.getTrackingDevice().getImei().equals(event.getChannelName())) {
                                vehicle.getTrackingDevice().setLastStatus(status);
                            }
                        }

                        // Only the current vehicle's status refreshes the UI; this code already
                        // runs on the UI thread, so runOnUiThread runs the inner task immediately.
                        if(DeviceSessionManager.getInstance().getCurrentVehicle().getTrackingDevice().getImei().equals(event.getChannelName())) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) context).updateStatus();
                                }
                            });
                        }
                    } else if(event.getEventName().equals(ALARM_EVENT)) {
                        // One event can carry several alarms, and each one is kept only if the
                        // user wants notifications for its type.
                        final ArrayList<Alarm> alarms = JSONManager.parseAlarmEvent(jsonEvent);
                        User user = OnTrackManager.getInstance().getUser();

                        for(final Alarm alarm: alarms) {
                            if(user.shouldNotifyAlarm(alarm.getType())) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = null;
                                        Notification notification = user.getNotificationByAlarmType(alarm.getType());
                                        // Priority 0 maps to the high-severity icon, 1 to medium
                                        // and anything else to low; the icon is set on the user's
                                        // Notification object itself.
                                        if(alarm.getPriority() == 0) {
                                            notification.setImageURL("drawable://" + R.drawable.ic_notification_severity_high);
                                        } else if(alarm.getPriority() == 1) {
                                            notification.setImageURL("drawable://" + R.drawable.ic_notification_severity_medium);
                                        } else {
                                            notification.setImageURL("drawable://" + R.drawable.ic_notification_severity_low);
                                        }

                                        // Alarms come in on "incident-" channels: look up by the IMEI after the prefix.
                                        Vehicle vehicle = user.getVehicleByTrackingDeviceImei(event.getChannelName().substring(INCIDENT.length()));

                                        // Status-change types build "alias (plate) from-text ->
                                        // to-text" using the matching text helper; any type not
                                        // listed leaves message null and nothing is shown.
                                        if(alarm.getType().equals("general_status")) {
                                            message = vehicle.getAlias() + " (" + vehicle.getPlate() + ") " + OnTrackManager.getInstance().getGeneralStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getGeneralStatusText(context, alarm.getToValue());
                                        } else if(alarm.getType().equals("gps")) {
                                            message = vehicle.getAlias() + " (" + vehicle.getPlate() + ") " + OnTrackManager.getInstance().getGPSStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getGPSStatusText(context, alarm.getToValue());
                                        } else if(alarm.getType().equals("gsm_signal_strength")) {
                                            message = vehicle.getAlias() + " (" + vehicle.getPlate() + ") " + OnTrackManager.getInstance().getGSMStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getGSMStatusText(context, alarm.getToValue());
                                        } else if(alarm.getType().equals("voltage_level")) {
                                            message = vehicle.getAlias() + " (" + vehicle.getPlate() + ") " + OnTrackManager.getInstance().getVoltageStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getVoltageStatusText(context, alarm.getToValue());
                                        } else if(alarm.getType().equals("charging")) {
                                            message = vehicle.getAlias() + " (" + vehicle.getPlate() + ") " + OnTrackManager.getInstance().getChargingStatusText(context, alarm.getFromValue()) + " -> " + OnTrackManager.getInstance().getChargingStatusText(context, alarm.getToValue());
                                        } else if(alarm.getType().equals("acc")) {
                                            // A to-value of 0 means the accessory went off; any
                                            // other value means it went on.
                                            if(alarm.getToValue() == 0) {
                                                message =  context.getString(R.string.alarm_acc_off_message_for_vehicle, vehicle.getAlias(), vehicle.getPlate());
                                            } else {
                                                message = context.getString(R.string.alarm_acc_on_message_for_vehicle, vehicle.getAlias(), vehicle.getPlate());
                                            }
                                        } else if(alarm.getType().equals("exceeded_speed")) {
                                            // The message includes the reported speed and the
                                            // vehicle's configured maximum speed.
                                            message = context.getString(R.string.alarm_exceeded_speed_message_for_vehicle, alarm.getToValue(), vehicle.getAlias(), vehicle.getPlate(), vehicle.getTrackingDevice().getMaxSpeed());
                                        }

                                        if(message != null) {
                                            // The title resource is found by name from the
                                            // abbreviation, e.g. "FA-AFI" gives
                                            // notification_faafi_name; if no such string exists,
                                            // getIdentifier returns 0 and getString throws.
                                            ShowableNotification showableNotification = new ShowableNotification(notification, context.getString(context.getResources().getIdentifier("notification_" + notification.getAbbreviation().replace("-", "").toLowerCase() + "_name", "string", context.getPackageName())), message, true);
                                            // Without a listener the notification is dropped.
                                            if(OnTrackManager.getInstance().getOnTrackListener() != null) {
                                                OnTrackManager.getInstance().getOnTrackListener().onNewNotification(showableNotification);
                                            }
                                        }
                                    }
                                });
                            }

                        }

                    } else if(event.getEventName().equals(DEVICE_AREA_FENCED_EVENT)) {
                        ShowableNotification showableNotification;
                        // JSONManager returns "flag:::message"; for "true:::text", isFenceIn is
                        // true and message is "text". A response with no ":::" makes the index 1
                        // access throw, which is not caught here.
                        String response = JSONManager.getDeviceAreaFencedMessage(jsonEvent, context);
                        boolean isFenceIn = Boolean.parseBoolean(response.split(":::")[0]);
                        String message = response.split(":::")[1];
                        User user = OnTrackManager.getInstance().getUser();
                        Notification notification;

                        // FA-AFI is the fence-in notification and FA-AFO the fence-out one; if the
                        // user lacks it, nothing is shown.
                        if(user.hasNotificationByAbbreviation(isFenceIn ? "FA-AFI" : "FA-AFO")) {
                            notification = user.getNotificationByAbbreviation(isFenceIn ? "FA-AFI" : "FA-AFO");
                            showableNotification = new ShowableNotification(notification, isFenceIn ? context.getString(R.string.fenced_area_fence_in_title) : context.getString(R.string.fenced_area_fence_out_title), message, true);
                        } else {
                            showableNotification = null;
                        }
                        // The literal text "null" as the message also suppresses the notification.
                        if (!message.equals("null") && showableNotification != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(OnTrackManager.getInstance().getOnTrackListener() != null) {
                                        OnTrackManager.getInstance().getOnTrackListener().onNewNotification(showableNotification);
                                    }
                                }
                            });
                        }
                    } else if(event.getEventName().equals(NEW_ANNOUNCEMENT)) {
                        // JSONManager returns null when there is nothing to show.
                        final ShowableNotification showableNotification = JSONManager.newAnnouncement(jsonEvent);
                        if(showableNotification != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(OnTrackManager.getInstance().getOnTrackListener() != null) {
                                        OnTrackManager.getInstance().getOnTrackListener().onNewNotification(showableNotification);
                                    }
                                }
                            });
                        }
                    } else if(event.getEventName().equals(PEAK_AND_PLATE_EVENT)) {
                        // As with announcements, a null result means nothing to show.
                        final ShowableNotification showableNotification = JSONManager.peakAndPlateEvent(jsonEvent, context);
                        if(showableNotification != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(OnTrackManager.getInstance().getOnTrackListener() != null) {
                                        OnTrackManager.getInstance().getOnTrackListener().onNewNotification(showableNotification);
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is handled, by logging it and showing an error dialog;
                    // other exceptions propagate out of the UI task.
                    e.printStackTrace();
                    Dialogs.getInstance().showAcceptDialog(context, context.getString(R.string.ws_json_error_title), context.getString(R.string.ws_json_error_message), context.getString(R.string.accept), false);
                }


            }
        });

    }

    /**
     * Errors are ignored; recovery relies only on onConnectionStateChange.
     */
    @Override
    public void onError(String message, String code, Exception e) {

    }

    /**
     * Unsubscribes every tracked channel, closes this connection for good and then replaces the
     * singleton with a fresh connection. Callers holding this object keep a stale reference.
     */
    public void reset() {

        // Unlike the unsubscribe methods, reset also clears the stored pairs and tables, leaving
        // nothing that points at the closed connection.
        if(this.personalChannelPair != null) {
            this.pusher.unsubscribe(this.personalChannelPair.first);
            this.personalChannelPair = null;
        }

        if(this.deviceChannelPair != null) {
            this.pusher.unsubscribe(this.deviceChannelPair.first);
            this.deviceChannelPair = null;
        }

        if(this.incidentDeviceChannels != null) {
            Enumeration<String> keyVehicle = this.incidentDeviceChannels.keys();
            String vehicleID;
            while (keyVehicle.hasMoreElements()){
                vehicleID = keyVehicle.nextElement();
                this.pusher.unsubscribe(vehicleID);
            }
            // A new empty table replaces the old one instead of removing entries one by one.
            this.incidentDeviceChannels = new Hashtable<>();
        }

        if(this.deviceChannels != null) {
            Enumeration<String> keyVehicle = this.deviceChannels.keys();
            String channel;
            while (keyVehicle.hasMoreElements()){
                channel = keyVehicle.nextElement();
                this.pusher.unsubscribe(channel);
            }
            this.deviceChannels = new Hashtable<>();
        }

        // Unbound first, so that the disconnect is not answered with a reconnect.
        this.pusher.getConnection().unbind(ConnectionState.ALL, this);
        this.pusher.disconnect();
        // The new instance opens its own connection but has no context, so setContext must be
        // called on it before events arrive.
        instance = new PusherManager();
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
        // Any transition to DISCONNECTED triggers a reconnect while this listener is bound.
        if(connectionStateChange.getCurrentState() == ConnectionState.DISCONNECTED) {
            //Pusher has disconnected. Force recovery here
            this.pusher.connect();
        }
    }
}
