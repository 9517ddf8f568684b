/*
 * Builds an explicit view intent that carries a deep-link URI to the launcher activity, for use
 * from notifications.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evlanix.android.loginV2.LauncherActivity;

public class DeepLinkUtil {

    public static Intent buildNotificationIntent(Uri deepLink, Context context) {
        return new Intent(Intent.ACTION_VIEW, deepLink, context, LauncherActivity.class);
    }
}
