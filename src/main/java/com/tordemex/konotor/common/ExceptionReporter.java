/*
 * Logs a chat store exception with its stack trace at error level under the Konotor tag.
 */
package com.tordemex.konotor.common;

import android.util.Log;

public class ExceptionReporter {

    private static final String TAG = "Konotor";

    public static void reportException(Exception ex) {
        Log.e(TAG, "Chat store error", ex);
    }
}
