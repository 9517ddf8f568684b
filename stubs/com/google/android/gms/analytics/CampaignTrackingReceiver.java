// Stand-in for Google Analytics' CampaignTrackingReceiver: install referrers it receives are kept in memory.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    public static final List<String> receivedReferrers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            receivedReferrers.add(referrer);
        }
    }
}
