// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message made from a Bundle of its fields.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    /** Keys gcm.notification.title and gcm.notification.body make the notification; other string values are the data. */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Unlike FCM, the keys from, message_type and collapse_key stay in the data.
        for (String key : bundle.keySet())
            if (!key.startsWith("gcm.") && !key.startsWith("google.") && bundle.get(key) instanceof String)
                data.put(key, bundle.getString(key));
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body") ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final String title, body;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
            body = bundle.getString("gcm.notification.body");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
