/*
 * Writes SDK log lines under one tag: debug lines appear only while VizConstants.DEBUG is true,
 * while info and error lines are always written.
 */
package com.evnolia.mobile;

import android.util.Log;

public class VizLog {

    public static void debug(String message) {
        if (VizConstants.DEBUG) Log.d(VizConstants.TAG, message);
    }

    public static void info(String message) {
        Log.i(VizConstants.TAG, message);
    }

    public static void error(String message) {
        Log.e(VizConstants.TAG, message);
    }
}
