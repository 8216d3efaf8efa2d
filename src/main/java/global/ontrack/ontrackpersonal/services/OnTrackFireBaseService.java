/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is reduced to a title and a
 * body and passed to PushManager. A refreshed device token is uploaded with UpdateDeviceTokenTask,
 * but only when a session token is already stored. Exceptions from either callback are recorded to
 * Crashlytics instead of propagating.
 */
package global.ontrack.ontrackpersonal.services;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import global.ontrack.ontrackpersonal.managers.OnTrackManager;
import global.ontrack.ontrackpersonal.managers.PushManager;
import global.ontrack.ontrackpersonal.tasks.UpdateDeviceTokenTask;

public class OnTrackFireBaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            if (remoteMessage.getData() != null) {
                // Title and body come from the notification part, or from the data of a data-only
                // message.
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                // Either value can be null. For example, a data-only message without a "body" key
                // passes null as the body.
                PushManager.getInstance().handleData(notification != null ? notification.getTitle() : remoteMessage.getData().get("title"),
                        notification != null ? notification.getBody() : remoteMessage.getData().get("body"));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onNewToken(String newToken) {

        try {
            // Preferences are set up from the application context first, so the session check
            // below has storage to read.
            OnTrackManager.getInstance().createSharedPreferences(getApplicationContext());

            if (OnTrackManager.getInstance().hasSharedPreference("SESSION_TOKEN")) {
                UpdateDeviceTokenTask updateDeviceTokenTask = new UpdateDeviceTokenTask(null, newToken);
                // The task parameters are the endpoint path, the key "token" and the new token.
                // With no stored session the new token is not sent.
                updateDeviceTokenTask.execute("ws/api/web/v1/w-s-profile/firebase-token", "token", newToken);
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
