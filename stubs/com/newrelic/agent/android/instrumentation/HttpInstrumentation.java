// Stand-in for the NewRelic agent's HttpInstrumentation: pass-through, returns the connection as is.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
