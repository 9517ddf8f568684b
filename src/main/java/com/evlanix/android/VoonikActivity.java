package com.evlanix.android;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the plain screens (login, signup, forgot password, rating, in-app notification, zoom).
 */
public class VoonikActivity extends AppCompatActivity {
}
