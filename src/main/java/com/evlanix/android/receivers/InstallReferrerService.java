/*
 * Stores an install referrer in the background and records the app install. It makes sure app
 * config is initialized and saves the raw referrer under ReferrerHelper.REFERRER in shared
 * preferences. It then parses the referrer back through ReferrerHelper, logs the campaign and
 * content values, and asks SessionManager to record the install.
 */
package com.evlanix.android.receivers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlanix.android.Init;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

import java.util.Map;

public class InstallReferrerService extends IntentService {

	private static final String TAG = InstallReferrerService.class
			.getSimpleName();
	

	public InstallReferrerService(String name) {
		super(name);
	}

	public InstallReferrerService() {
		super("InstallReferrerService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		processIntent(this, intent);
	}

	public void processIntent(Context context, Intent intent) {
		Log.d(TAG, "InstallReferrerService processIntent");
		// Builds Init with a null callback only when config is not yet initialized; nothing here
		// waits for that initialization to finish.
		if(!AppConfig.getInstance().isInitialized()){
			new Init(context, null);
		}
				
		String rawReferrer = intent.getStringExtra("referrer");		
		Log.d(TAG , "rawReferrer: " + rawReferrer);
		// A missing referrer skips both storing it and recording the install.
		if(rawReferrer != null) {
			SharedPref.getInstance().setPref(ReferrerHelper.REFERRER, rawReferrer);
			// parseReferrer reads the stored value back from preferences rather than taking
			// rawReferrer, so the store on the line above must come first.
			Map<String, String> referrerData = ReferrerHelper.parseReferrer();
			Log.d(TAG, "parsed Referrer: " + referrerData);
			String campaign = referrerData.get(ReferrerHelper.CAMPAIGN);
			String content = referrerData.get(ReferrerHelper.CONTENT);
			Log.d(TAG, "campaign : " + campaign + ", content : " + content);
			SessionManager.getInstance().record_app_install(this);
		}
	}

	 
}
