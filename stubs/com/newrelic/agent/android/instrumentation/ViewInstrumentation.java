// Stand-in for the NewRelic agent's ViewInstrumentation: pass-through, sets the listener on the view.
package com.newrelic.agent.android.instrumentation;

import android.view.View;

public class ViewInstrumentation {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void setOnLongClickListener(View view, View.OnLongClickListener listener) {
        view.setOnLongClickListener(listener);
    }

    public static void setOnTouchListener(View view, View.OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }
}
