// Stand-in for Amplitude's Identify: user-property operations ($set, $append) for one identify call.
package com.amplitude.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Identify {

    final JSONObject userPropertiesOperations = new JSONObject();

    /**
     * Accepts a property already used by another operation; Amplitude's Identify ignores such a
     * second operation.
     */
    private Identify addOperation(String operation, String property, Object value) {
        try {
            JSONObject properties = userPropertiesOperations.optJSONObject(operation);
            if (properties == null) {
                properties = new JSONObject();
                userPropertiesOperations.put(operation, properties);
            }
            properties.put(property, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Identify set(String property, String value) {
        return addOperation("$set", property, value);
    }

    public Identify append(String property, String value) {
        return addOperation("$append", property, value);
    }
}
