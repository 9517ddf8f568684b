/*
 * Handles install-referrer broadcasts by first passing every intent to the analytics
 * CampaignTrackingReceiver. Then, only for the INSTALL_REFERRER action, it starts
 * InstallReferrerService with the referrer extra copied across.
 */
package com.evlanix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

	private static final String TAG = InstallReferrerReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "InstallReferrerReceiver onReceive");

		CampaignTrackingReceiver ctr = new CampaignTrackingReceiver();
		ctr.onReceive(context, intent);

		// Read before the action check; it may be null, and the service ignores a null referrer.
		String referrer = intent.getStringExtra("referrer");
		if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			Intent localIntent = new Intent(context,
					InstallReferrerService.class);
			localIntent.putExtra("referrer", referrer);
			context.startService(localIntent);
		}
	}
}
