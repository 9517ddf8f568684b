// Stand-in for the NewRelic agent's JSONArrayInstrumentation: pass-through to JSONArray.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
