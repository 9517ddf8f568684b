/*
 * Static wrappers over android.util.Log that log a null message as the text "null". logError and
 * logException behave the same: both log at error level with the exception's stack trace.
 */
package in.dortarix.godel.util;

import android.util.Log;

public class DortarixLogger {

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Exception e) {
        Log.e(tag, String.valueOf(message), e);
    }

    public static void logException(String tag, String message, Exception e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
