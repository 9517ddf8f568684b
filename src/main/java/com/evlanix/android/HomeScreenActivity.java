package com.evlanix.android;

/**
 * The home screen under its older name, opened by notifications without a link.
 */
public class HomeScreenActivity extends HomeActivity {
}
