/*
 * Writes each screen view and each event as one debug line under a single tag.
 */
package com.syneno.tattoodesigns.analytics;

import android.content.Context;

import com.syneno.tattoodesigns.utils.Logger;

/**
 * Stand-in for an analytics service, which cannot be had here: each hit is recorded in the log.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public static void trackScreen(Context context, String screenName) {
        Logger.debug(TAG, "screen: " + screenName);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        // Null parts appear as the text null, because string concatenation never throws on them.
        Logger.debug(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
