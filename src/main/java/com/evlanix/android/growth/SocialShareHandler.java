/*
 * Opens the system share chooser with a referral message built around a shareable id held in
 * AppConfig. launchShareIntent asks AppConfig for the id and also passes a callback: it opens the
 * chooser at once when a value comes back directly, and the callback re-reads the id from
 * AppConfig and opens the chooser when it is invoked.
 */
package com.evlanix.android.growth;

import android.app.Activity;
import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;

import java.util.Properties;

public class SocialShareHandler {

    public static String REFER_N_EARN_CAMP = "ReferAndEarn";

    public static void launchShareIntent(final Activity activity) {
        // On a null return, only the callback can open the chooser; its onError is empty, so a
        // failed lookup shows nothing.
        Object shareable_id = AppConfig.getInstance().getObject("shareable_id", new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
                Object shareable_id = AppConfig.getInstance().getObject("shareable_id");
                if (shareable_id != null) {
                    openShareDialog(activity, shareable_id);
                }
            }

            @Override
            public void onError(String url, String message, AjaxStatus status) {

            }
        });

        if (shareable_id != null) {
            openShareDialog(activity, shareable_id);
        }

    }

    /**
     * Does nothing for a null activity. Subject and text come from config keys with built-in
     * fallbacks. The id is appended to a fixed link path on its own line, so an id of 42 ends the
     * text with "/v/42".
     */
    private static void openShareDialog(Activity activity, Object shareable_id) {
        if (activity != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("social_share_title", "Voonik.com is awesome"));
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("social_share_description", "I had an awesome experience with Voonik mobile app. I also recommend you to download the app from below link and get Rs.100 instant Voonik Credits.") + "\nwww.voonik.com/v/" + shareable_id);
            shareIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(shareIntent, "Share Voonik App and Earn Credits"));
        }
    }

}
