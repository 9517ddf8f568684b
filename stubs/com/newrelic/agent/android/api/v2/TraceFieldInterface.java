// Stand-in for the NewRelic agent's TraceFieldInterface: a class that can be handed its trace (the agent adds the method where the class has none).
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {

    default void _nr_setTrace(Trace trace) {
    }
}
