/*
 * Entry screen that gathers launch attribution, starts app initialisation and then routes the
 * user. onCreate shows the layout, sets up the Facebook SDK and fills referrerMap from the
 * platform referrer, the intent data and the intent extras, then asks Facebook for deferred
 * app-link data. It also hands this activity, as an HttpConCallback, to Init. success leads to
 * initSuccess, which sends launch events and opens either the home or the login screen. error and
 * failed lead to initFailed. referrerMap is shared with the asynchronous Facebook callback, so
 * later writes to it happen inside synchronized blocks.
 */
package com.evlanix.android.loginV2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.Init;
import com.evlanix.android.R;
import com.evlanix.android.SplashScreen;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.receivers.ReferrerHelper;
import com.evlanix.android.util.AlarmUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import okhttp3.Request;

import especial.core.okhttp.HttpCon;
import especial.core.performancemonitor.Monitor;
import especial.core.util.Constants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LauncherActivity extends AppCompatActivity implements HttpCon.HttpConCallback<String> {

    /**
     * Written during onCreate, by the Facebook deferred-link callback and by sendLaunchEvents, and
     * finally passed to CommonAnalyticsUtil.setReferrerData.
     */
    Map<String, String> referrerMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setVersionDetails, which looks up a view in it.
        setContentView(R.layout.activity_launcher);

        init();
        setVersionDetails();

    }

    void init() {

        initExternalSDK();
        // Init receives a wrapped reference to this activity, whose HttpConCallback methods below
        // decide what happens next.
        new Init(getApplicationContext(), Init.wrap(this));

    }

    void initExternalSDK() {

        // The app id is set before sdkInitialize, and setupVtapEvents runs afterwards because
        // facebookDeferredData fetches nothing unless FacebookSdk.isInitialized() is true.
        FacebookSdk.setApplicationId(Constants.fb_id);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setupVtapEvents();

    }

    void setupVtapEvents() {

        Uri referrerUri = null;
        Uri appLaunchUri = getIntent().getData();
        Bundle extras = getIntent().getExtras();

        try {
            // getReferrer can be missing on older platform versions, which raises
            // NoSuchMethodError. The referrer then stays null and only a statsd counter is logged.
            referrerUri = getReferrer();
        } catch (java.lang.NoSuchMethodError err) {
            Monitor.getInstance().statsdLog("error" + SplashScreen.class.getSimpleName() + "2");
        }

        if (referrerUri != null)
            referrerMap.put("http_referrer", referrerUri.toString());

        if (appLaunchUri != null) {

            referrerMap.put("app_launch_url", appLaunchUri.toString());
            // putAll runs after the put, so any key returned by getReferrerMap, including
            // app_launch_url, replaces the value set just above.
            referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(appLaunchUri));

        }

        if (extras != null) {

            String referrerApp = extras.getString("com.android.browser.application_id");

            // Stored even when the extra is absent, since HashMap accepts a null value.
            referrerMap.put("referrer_application", referrerApp);

            // For launches from the notification app, the url extra replaces any app_launch_url
            // taken from the intent data.
            if (referrerApp!=null && referrerApp.equalsIgnoreCase("com.evlanix.notification")) {
                referrerMap.put("app_launch_url", extras.getString("url"));
            }

            // Both notifiable_type and url must be present before the url is parsed for referrer
            // parameters.
            if (extras.getString("notifiable_type")!=null && extras.getString("url")!=null) {
                referrerMap.putAll(CommonAnalyticsUtil.getInstance().getReferrerMap(Uri.parse(extras.getString("url"))));
            }

        }

        // The field itself is passed, so the callback's writes land in the same map that
        // sendLaunchEvents later hands to analytics.
        facebookDeferredData(referrerMap);

    }

    void facebookDeferredData(final Map<String, String> referrerMap) {

        // Both preferences are read once, before the asynchronous fetch, and captured as finals
        // for the callback.
        final String installData = SharedPref.getInstance(getApplicationContext())
                .getPrefStringWithInit("install_referrer");

        final String updateData = SharedPref.getInstance(getApplicationContext())
                .getPrefStringWithInit("update_referrer");

        if (FacebookSdk.isInitialized()) {

            com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(this, new com.facebook.applinks.AppLinkData.CompletionHandler() {

                @Override
                public void onDeferredAppLinkDataFetched(final com.facebook.applinks.AppLinkData appLinkData) {


                    // A null result means there is no deferred link, and the callback then does
                    // nothing.
                    if (appLinkData != null) {

                        // Process app link data
                        Uri uri = appLinkData.getTargetUri();

                        try {

                            // A null target URI throws here. The catch below swallows it, and the
                            // null check further down then skips the pending-intent step.
                            Map<String, String> referMap = ReferrerHelper.parseReferrer(uri.toString());

                            referMap.put("app_launch_url", uri.toString());

                            // Install data takes precedence. Update data is used only when the
                            // install data is empty, so at most one Facebook event is sent per
                            // callback.
                            if (!StringUtils.isEmpty(installData)) {

                                JSONObject installJson = JSONObjectInstrumentation.init(installData);
                                installJson.put("event_action", "FacebookInstallAppLaunch");
                                JSONObject referrerJson = CommonAnalyticsUtil.getInstance().mapToJSON(referMap);
                                JSONObject data = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{referrerJson, installJson});

                                CommonAnalyticsUtil.getInstance().sendVtapEvent("AppInstallFacebook", data);

                            }

                            else if (!StringUtils.isEmpty(updateData)) {

                                JSONObject updateJson = JSONObjectInstrumentation.init(updateData);
                                updateJson.put("event_action", "FacebookUpdateAppLaunch");
                                JSONObject referrerJson = CommonAnalyticsUtil.getInstance().mapToJSON(referMap);
                                JSONObject data = CommonAnalyticsUtil.getInstance().merge(new JSONObject[]{referrerJson, updateJson});

                                CommonAnalyticsUtil.getInstance().sendVtapEvent("AppUpdateFacebook", data);


                            }

                            // Deferred-link keys override earlier entries, and
                            // referrer_application is then forced to facebook.
                            synchronized (referrerMap) {
                                referrerMap.putAll(referMap);
                                referrerMap.put("referrer_application", "facebook");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (uri != null) {
                            // Records the link in preferences as a pending intent.
                            // sendLaunchEvents writes the same two keys for intent-data launches.
                            SharedPref.getInstance().setPref("pending_intent", "ProductCategory");
                            SharedPref.getInstance().setPref("pending_intent_url", uri.toString());
                            GoogleAPIUtil.getInstance().trackEvent("Launch", "Deeplink-from Facebook", uri.toString());
                        }


                    }

                }

            });

        }

    }

    /**
     * CommonAnalyticsUtil is initialised before sendLaunchEvents uses it. finish() removes this
     * screen so that back does not return to it.
     */
    void initSuccess() {

        CommonAnalyticsUtil.getInstance().init(getApplication());

        AlarmUtil.startAlarm(this);

        sendLaunchEvents();

        if (SessionManager.getInstance().alreadyLoggedin()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, LoginActivityV2.class));
            finish();
        }
    }

    /**
     * Picks the source in priority order. Intent data means Deep Link, notification extras
     * carrying both notifiable_type and url mean Notification, and anything else means App Icon
     * Click. Example: data ?utm_source=a&utm_medium=b gives Source, utm_source, utm_medium,
     * app_launch_time and event_action.
     */
    void sendLaunchEvents() {
        Map<String, String> map = new HashMap<>();
        map.put("app_launch_time", new Date().toString());

        Uri intentUri = getIntent().getData();

        if (intentUri != null) {
            map.put("Source", "Deep Link");
            SharedPref.getInstance().setPref("pending_intent", "ProductCategory");
            SharedPref.getInstance().setPref("pending_intent_url", intentUri.toString());

            String utmSource = intentUri.getQueryParameter("utm_source");
            if (utmSource != null) {
                map.put("utm_source", utmSource);
            }

            String utmTerm = intentUri.getQueryParameter("utm_term");
            if (utmTerm != null) {
                map.put("utm_term", utmTerm);
            }

            String utmCampaign = intentUri.getQueryParameter("utm_campaign");
            if (utmCampaign != null) {
                map.put("utm_campaign", utmCampaign);
            }

            String utmMedium = intentUri.getQueryParameter("utm_medium");
            if (utmMedium != null) {
                map.put("utm_medium", utmMedium);
            }

            String utmContent = intentUri.getQueryParameter("utm_content");
            if (utmContent != null) {
                map.put("utm_content", utmContent);
            }

        } else if (getIntent().getExtras()!=null
                && getIntent().getExtras().getString("notifiable_type") != null
                && getIntent().getExtras().getString("url") != null ) {
            map.put("Source", "Notification");
            synchronized (referrerMap) {
                // Overwrites the referrer_application value taken earlier from the browser extra.
                referrerMap.put("referrer_application", "notification");
            }
        } else {
            map.put("Source", "App Icon Click");
            synchronized (referrerMap) {
                referrerMap.put("referrer_application", "app_icon");
            }
        }

        map.put("event_action", "AppLaunch");

        CommonAnalyticsUtil.getInstance().sendVtapEvent("AppLaunch", map);
        CommonAnalyticsUtil.getInstance().trackEvent("App_Launched", map);
        // The lock stops the Facebook callback from changing the map while it is being handed to
        // analytics.
        synchronized (referrerMap) {
            CommonAnalyticsUtil.getInstance().setReferrerData(referrerMap);
        }

    }



    /**
     * Empty, so on error the activity stays on its launcher layout without navigating.
     */
    void initFailed() {

    }

    void setVersionDetails() {
        // Built from literals rather than the installed package's version info, giving "Version
        // 1.4.51/10081".
        String versionDetails = "Version " + "1.4.51" + "/" + 10081;
        ((TextView) findViewById(R.id.text_version)).setText(versionDetails);
    }

    /**
     * flag, result and response are ignored, so any success proceeds to routing.
     */
    @Override
    public void success(int flag, String result, Request response) {

        initSuccess();
    }

    @Override
    public void error(int flag) {
        initFailed();
    }

    @Override
    public void failed() {
        initFailed();
    }

}
