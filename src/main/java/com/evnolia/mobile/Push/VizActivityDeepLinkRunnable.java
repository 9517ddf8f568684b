/*
 * Opens the link in the stored intent's "deeplink" extra as an ACTION_VIEW activity, resolved and
 * started through the given VizActivity. If no link is given or no activity can handle it, it
 * opens the launch intent of the package named in the "packageName" extra instead.
 */
package com.evnolia.mobile.Push;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evnolia.mobile.VizLog;

class VizActivityDeepLinkRunnable implements Runnable {

    final VizActivity activity;
    final Intent intent;

    VizActivityDeepLinkRunnable(VizActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Any failure, including a fallback intent that cannot be built, is logged and the launch
        // simply does not happen.
        try {
            Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
            if(intent.hasExtra("deeplink") && !TextUtils.isEmpty(intent.getStringExtra("deeplink"))) {
                deepLinkIntent.setData(Uri.parse(intent.getStringExtra("deeplink")));
            }
            VizLog.debug("VizActivity Deeplink is "+deepLinkIntent.getData());
            if (deepLinkIntent.getData() == null || deepLinkIntent.resolveActivity(activity.getPackageManager()) == null) {
                VizLog.error("Activity not present for intent "+deepLinkIntent);
                deepLinkIntent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("packageName"));
            }
            // CLEAR_TOP brings an existing copy of the target to the front instead of stacking
            // another one on top of it.
            deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(deepLinkIntent);
        } catch(Throwable e) {
            VizLog.debug("Exception in handler of VizActivity "+e);
            e.printStackTrace();
        }
    }
}
