/*
 * Sets up the app's shared libraries once when the process starts, and hands out Google Analytics
 * trackers that are built on first request and then cached. MultiDex is installed in
 * attachBaseContext, before onCreate runs any library set-up. onCreate reads a config list of
 * blocked SDKs, then initialises the other helpers in a fixed order. The static context is
 * assigned only at the end of onCreate. getTracker keeps one Tracker per name in mTrackers for the
 * life of the application.
 */
package com.evlanix.android;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evlanix.android.analytics.ProductAnalyticsHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.ImagePipelineConfigFactory;
import com.evnolia.mobile.EvnoliaHelper;

import especial.core.Core;
import especial.core.okhttp.HttpCon;

import io.branch.referral.Branch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
		formUri = "https://www.fashionstore.example/reported_errors")
public class MainApp extends MultiDexApplication {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	private static Context mContext;
	private static final String TAG = "MainApp";
	public static String PACKAGE_NAME;


	public enum TrackerName{
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	//	Analytics
	HashMap<Core.TrackerName, Tracker> mTrackers = new HashMap<Core.TrackerName, Tracker>();
	@Override
	public void onCreate() {
		super.onCreate();
		Core.init(this);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		// Comma-separated names, so "branch,x" gives ["branch","x"]. The empty default splits to
		// [""], which never matches "branch", so Branch then starts.
		String s = AppConfig.getInstance().get("blocked_analytics_sdks", "");
		List<String> blockedSdks = Arrays.asList(s.split(","));
		DeviceInfoUtil.init(this);
		GoogleAPIUtil.getInstance().init(this);
		EvnoliaHelper.getInstance(getApplicationContext()).init();
		HttpCon.initialize(getApplicationContext()).enableCookieSave(true);
		// Fresco's image pipeline is built on a fresh OkHttpClient, not on the HttpCon client set
		// up above.
		Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this, new OkHttpClient()));
		ACRA.init(this);
		CommonAnalyticsUtil.getInstance().init(this);
		ProductAnalyticsHelper.getInstance().init(this);
		// Branch is only started when "branch" is an exact entry in the blocked list.
		if (!blockedSdks.contains("branch")) Branch.getAutoInstance(this);
		mContext = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Synchronized so two threads asking for the same name cannot each build and store a tracker.
	 * The first call creates the tracker and later calls get the cached one.
	 */
	synchronized public Tracker getTracker(Core.TrackerName trackerId){
		if(!mTrackers.containsKey(trackerId)){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			Tracker t = null;
			if(trackerId == Core.TrackerName.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			}
			else if(trackerId == Core.TrackerName.ECOMMERCE_TRACKER){
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			else {
				// GLOBAL_TRACKER, and any other name, gets a tracker built from the property id,
				// not from an XML config.
				t = analytics.newTracker(PROPERTY_ID);
			}
			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		Log.d("MainAPP","onLowMemory");
		// Frees memory by clearing AQuery's bitmap cache.
		BitmapAjaxCallback.clearCache();

	}
}
