// Stand-in for the Places SDK's Places: holds the key the autocomplete widget sends with its searches.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    /**
     * Context is ignored, unlike the SDK.
     */
    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
