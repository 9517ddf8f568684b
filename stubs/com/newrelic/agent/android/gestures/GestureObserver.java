// Stand-in for the NewRelic agent's GestureObserver: pass-through, reports nothing.
package com.newrelic.agent.android.gestures;

public class GestureObserver {

    private static final GestureObserver INSTANCE = new GestureObserver();

    public static GestureObserver getInstance() {
        return INSTANCE;
    }

    public void onActivityOrFragmentStarted(Object activityOrFragment) {
    }

    public void onActivityOrFragmentStopped(Object activityOrFragment) {
    }
}
