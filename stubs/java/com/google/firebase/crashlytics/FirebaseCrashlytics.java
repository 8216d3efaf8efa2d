// Stand-in for Firebase Crashlytics: reports go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final String TAG = "FirebaseCrashlytics";
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user " + id);
    }

    /**
     * Only logs, with the user id; nothing reaches Crashlytics.
     */
    public void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception, user " + userId, throwable);
    }
}
