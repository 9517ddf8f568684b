/*
 * Bootstraps the app-wide singletons and fetches remote app preferences. Constructing an Init
 * immediately initializes AppConfig, HttpClientHelper, SessionManager and SharedPref with the
 * given context, stores the device ID, collects the device's account emails into SharedPref, and
 * then requests app_preferences.json with itself as the callback. When the reply arrives, a
 * non-null body is stored in AppConfig and used to start analytics and copy notification
 * frequencies. The reply or error is then passed on to the optional wrapped callback.
 */
package com.evlanix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.VoonikAnalyticsUtil;

import especial.core.okhttp.HttpCon;

import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Init implements CallbackWrapperStack.CallbackWrapper {
	Context context;
	/**
	 * Optional listener that receives the same reply or error after this class has handled it;
	 * null is allowed and checked before each use.
	 */
	CallbackWrapperStack.CallbackWrapper callback;
	
	/**
	 * Construction has side effects: it runs the whole initialization and sends the network
	 * request. A caller that only creates the object, as LoginActivity.onStart does, still
	 * triggers the fetch.
	 */
	public Init(Context context, CallbackWrapperStack.CallbackWrapper callback) {
		this.callback = callback;
		this.context = context;
		init(context);
	}

	/**
	 * Hands the app_preferences reply on to an HttpCon callback.
	 */
	public static CallbackWrapperStack.CallbackWrapper wrap(final HttpCon.HttpConCallback<String> callback) {
		// Only the AjaxStatus code and the body are forwarded: success gets the code, the JSON
		// string and a null third argument, and error gets only the code.
		return new CallbackWrapperStack.CallbackWrapper() {
			public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
				callback.success(status.getCode(), jsonStr, null);
			}

			public void onError(String url, String message, AjaxStatus status) {
				callback.error(status.getCode());
			}
		};
	}

	private void init(Context context) {
		AppConfig.getInstance().init(context);
		
		HttpClientHelper.getInstance().init(context);
		SessionManager.getInstance().init(context);
		SharedPref sp = SharedPref.getInstance();
		sp.init(context);
		// The platform ANDROID_ID is written under UID on every construction, overwriting any
		// earlier value.
		sp.setPref("UID", Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
		
		fetchAppConfigs(context);
	}
	
	/**
	 * Runs only from callback after the preferences reply has been stored, so the dev key can be
	 * read from AppConfig; the fallback string is used when the reply lacks apps_flyer_dev_key.
	 */
	private void initAppsFlyerAnalytics(){
		AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(), AppConfig.getInstance().get("apps_flyer_dev_key", "YOUR_APPSFLYER_DEV_KEY"));
		AppsFlyerLib.getInstance().setCurrencyCode("INR");
		AppsFlyerLib.getInstance().setGCMProjectNumber("YOUR_GCM_PROJECT_NUMBER");
		AppsFlyerLib.getInstance().reportTrackSession(context);
	}

	private void fetchAppConfigs(Context context) {
		Log.d("INIT", "fetchAppConfigs");
		// Clearing first means the stored map holds only the accounts found in this run.
		SharedPref.getInstance().removePref("device_email");
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		Log.d("INIT", "accounts " + accounts.length);
		String emails = "";
		String uids = "10";
		JSONObject jsonObject = new JSONObject();
		for (int i = 0; i < accounts.length; i ++) {
			Account account = accounts[i];
			Log.d("Spalsh", "accounts " + account + ", name: " + account.name);
			Log.d("INIT", "accounts " + account + ", name: " + account.name);
			// An account name is kept only if it is non-blank and fully matches the platform email
			// pattern; a sync account whose name has no domain part fails the match and is
			// skipped.
			if (account.name != null && account.name.trim().length() > 0 &&
				emailPattern.matcher(account.name).matches() && emails.indexOf(account.name) == -1) {
				try{
					// Each email maps to the string "10", which LoginActivity later reads with
					// getInt as registration status 10. A repeated name just overwrites the same
					// key.
					jsonObject.put(account.name, uids);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
		
		// Stored as a JSON string before the request is sent, so device_email is already filled
		// when the constructor returns; LoginActivity.onStart parses its keys to fill the email
		// spinner.
		SharedPref.getInstance().setPref("device_email", jsonObject.toString());
		SessionManager sessionManager = SessionManager.getInstance();
		boolean isLoggedin = false;
		if (sessionManager.alreadyLoggedin()) {
			isLoggedin = true;
		}
		String installerName = "";
		String model = Build.MODEL;
		HttpClientHelper httpClientHelper = HttpClientHelper.getInstance();
		// Uses request id 0 with null extra arguments, and the reply is delivered to this object's
		// callback or onError.
		httpClientHelper.request(0, 
				  "app_preferences.json?emails=" +
				  "&is_loggedin=" + isLoggedin + 
				  "&installer=" +  installerName + 
				  "&device_model=" + 
				  "&referrer="
				  ,
				  null, null, this);
		
	}

	@Override
	public void callback(String url, String jsonStr, AjaxStatus status,
			Properties extraProps) {
		Log.d("InitCallback", "get emails: " + jsonStr);
		// A null body skips all config-dependent setup, but the wrapped callback is still notified
		// below.
		if (jsonStr != null) {
			AppConfig.getInstance().storeInitData(jsonStr);
			// The referrer preference doubles as a first-run marker. When it is absent, it is set
			// to direct and the install is recorded once; later runs find it set and skip this
			// step.
			if(SharedPref.getInstance().getPref("referrer") == null)
			{
				SharedPref.getInstance().setPref("referrer", "direct");
				SessionManager.getInstance().record_app_install(context);
			}
			initAppsFlyerAnalytics();
			GoogleAPIUtil.getInstance().setCustomDimensions();
			VoonikAnalyticsUtil.getInstance().init();
			// Pull-notification frequencies are copied into SharedPref as strings, defaulting to 2
			// and 6 when the config lacks them.
			SharedPref.getInstance().setPref("pull_f", AppConfig.getInstance().get("pull_notification_frequency", "2"));
			SharedPref.getInstance().setPref("pull_f_s", AppConfig.getInstance().get("pull_notification_frequency_slow", "6"));
		}
		if (callback != null) {
			callback.callback(url, jsonStr, status, extraProps);
		}
	}

	@Override
	public void onError(String url, String message, AjaxStatus status) {
		if (callback != null) {
			callback.onError(url, message, status);
		}
	}
	

}
