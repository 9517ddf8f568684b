// Stand-in for the NewRelic agent's Trace: a trace the agent hands to instrumented classes.
package com.newrelic.agent.android.tracing;

public class Trace {
}
