// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: a token made once and kept for the install.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private SharedPreferences preferences;
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Gives the stand-in the app's context, where the token is kept; until then it lives for the process. */
    public static synchronized void init(Context context) {
        INSTANCE.preferences = context.getApplicationContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        if (INSTANCE.token == null) INSTANCE.token = INSTANCE.preferences.getString("token", null);
        else INSTANCE.preferences.edit().putString("token", INSTANCE.token).apply();
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                // A random UUID here; FCM issues tokens from its servers.
                token = UUID.randomUUID().toString();
                if (preferences != null) preferences.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
        }
    }
}
