/*
 * Reacts to app-update broadcasts by restarting the alarm. When the device is online and app
 * config is not yet initialized, it also runs Init with a callback that sets the app_updated
 * preference and sends a POST to mobile_app_users/track_app_update with a JSON content type. The
 * request is sent only from Init's success callback; an Init error does nothing.
 */
package com.evlanix.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.Init;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AlarmUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.NetworksUtil;
import com.evlanix.android.util.SharedPref;

import java.util.Properties;

public class UpdateReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		// EXTRA_REPLACING defaults to true here, so any intent that has a non-null action but
		// lacks that extra also passes.
		if (intent.getAction() != null && ( intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) ||
		    intent.getBooleanExtra(Intent.EXTRA_REPLACING, true)))
		{
			Log.d("UpdateReceiver", "Inside UpdateReceiver");
			// When config is already initialized, no Init runs, so this broadcast neither sets
			// app_updated nor sends the tracking request.
			if(NetworksUtil.isInternetAvailable(context) && !AppConfig.getInstance().isInitialized())
			{
				new Init(context, new CallbackWrapperStack.CallbackWrapper()
				{
					@Override
					public void callback(String url, String jsonStr, AjaxStatus status, Properties extraParams)
					{
						Properties properties = new Properties();
						properties.setProperty("Content-Type", "application/json");
						SharedPref.getInstance().setPref("app_updated", true);
						// 1 selects a POST request
						HttpClientHelper.getInstance().request(1, "mobile_app_users/track_app_update",
								properties, null, null);
					}

					@Override
					public void onError(String url, String message, AjaxStatus status)
					{
					}
				});
			}
			// Runs for every accepted broadcast, including ones received while offline.
			AlarmUtil.startAlarm(context);
		}
	}
}
