// Stand-in for the NewRelic agent's AdapterViewInstrumentation: pass-through, sets the listener.
package com.newrelic.agent.android.instrumentation;

import android.widget.AdapterView;

public class AdapterViewInstrumentation {

    public static void setOnItemClickListener(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }
}
