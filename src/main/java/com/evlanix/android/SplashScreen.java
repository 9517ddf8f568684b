package com.evlanix.android;

import com.evlanix.android.loginV2.LauncherActivity;

/**
 * The app's start screen under its older name, used to restart the app from the beginning.
 */
public class SplashScreen extends LauncherActivity {
}
