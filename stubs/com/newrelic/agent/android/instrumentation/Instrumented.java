// Stand-in for the NewRelic agent's @Instrumented marker (a plain annotation).
package com.newrelic.agent.android.instrumentation;

public @interface Instrumented {
}
