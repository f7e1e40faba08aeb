/*
 * Sends debug lines under the caller's tag, and errors with their stack traces under either a
 * fixed tag or the caller's.
 */
package com.syneno.tattoodesigns.utils;

import android.content.Context;
import android.util.Log;

/**
 * Writes the app's debug lines and errors to the log.
 */
public class Logger {

    private static final String TAG = "ImageApp";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(Throwable error) {
        // toString gives the class and message; passing the throwable as well also logs its stack
        // trace.
        Log.e(TAG, error.toString(), error);
    }

    public static void error(Context context, String tag, Throwable error) {
        Log.e(tag, error.toString(), error);
    }
}
