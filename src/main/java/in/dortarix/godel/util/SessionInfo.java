/*
 * Keeps, in one process-wide instance, only the String-valued entries of the last Bundle passed to
 * setSession. Each call clears the previous session first, so no values carry over, and both
 * methods synchronize on the instance.
 */
package in.dortarix.godel.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The text values of the current payment session (the browser's arguments).
 */
public class SessionInfo {

    private static SessionInfo instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized SessionInfo getInstance() {
        if (instance == null) {
            instance = new SessionInfo();
        }
        return instance;
    }

    public synchronized void setSession(Bundle arguments) {
        values.clear();
        if (arguments == null) return;
        for (String key : arguments.keySet()) {
            // Non-String values, such as the serialized customParameters map, are dropped.
            Object value = arguments.get(key);
            if (value instanceof String) values.put(key, (String) value);
        }
    }

    public synchronized String getString(String key) {
        return values.get(key);
    }
}
