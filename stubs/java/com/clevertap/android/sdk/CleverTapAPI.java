/*
 * Stand-in for the CleverTap analytics SDK (not the real library): only the members the app calls.
 * It sends nothing anywhere; every push is written to the log.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.Map;

public class CleverTapAPI {
    private static final String TAG = "CleverTapStandIn";
    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static class EventHandler {
        public void push(String eventName) {
            Log.i(TAG, "event " + eventName);
        }

        public void push(String eventName, Map<String, Object> actions) {
            Log.i(TAG, "event " + eventName + " " + actions);
        }
    }

    public static class ProfileHandler {
        public void push(Map<String, Object> profile) {
            Log.i(TAG, "profile " + profile);
        }
    }
}
