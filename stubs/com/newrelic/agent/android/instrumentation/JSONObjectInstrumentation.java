// Stand-in for the NewRelic agent's JSONObjectInstrumentation: pass-through to JSONObject.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
