/*
 * Stand-in for Google Analytics v3's Tracker (not the real library): it sends nothing anywhere
 * and writes each hit to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("AnalyticsStandIn", "hit " + params);
    }
}
