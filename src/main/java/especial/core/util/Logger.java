/*
 * Sends debug and info messages to Logcat only while Constants.LOGGING is true. String.valueOf
 * turns a null message into the text "null".
 */
package especial.core.util;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        d(Constants.NAME, message);
    }

    public static void d(String tag, String message) {
        if (Constants.LOGGING) Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        if (Constants.LOGGING) Log.i(Constants.NAME, String.valueOf(message));
    }
}
