package com.evnolia.mobile.Push;

/**
 * Told the push token once the device is registered for push.
 */
public interface GCMRegistrationListener {

    void onGCMRegistered(String gcmToken);
}
