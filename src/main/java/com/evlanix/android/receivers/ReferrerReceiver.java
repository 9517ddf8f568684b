/*
 * Declares a broadcast receiver whose onReceive throws UnsupportedOperationException for every
 * broadcast it receives.
 */
package com.evlanix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
}
