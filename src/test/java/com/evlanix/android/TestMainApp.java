package com.evlanix.android;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in MainApp's place: the host has no native libraries for Fresco's SoLoader.
 */
public class TestMainApp extends MainApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
