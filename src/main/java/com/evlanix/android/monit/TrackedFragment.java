/*
 * Base fragment that reports each resume as a screen view to GoogleAPIUtil and VoonikAnalyticsUtil
 * and runs an app-indexing view action while the fragment is visible. The Google API client is
 * made when the view is created, the view action starts only when a subclass calls onDataLoaded,
 * and onStop ends the action and disconnects. Subclasses give the screen name, SEO title and
 * relative URL by overriding the hooks; onStart and onStop also notify the New Relic
 * ApplicationStateMonitor.
 */
package com.evlanix.android.monit;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.VoonikAnalyticsUtil;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public abstract class TrackedFragment extends Fragment implements TraceFieldInterface {
    private GoogleApiClient mClient;
    private Action viewAction;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null when Play services were unavailable at init; the index start and stop methods check
        // for that.
        mClient = GoogleAPIUtil.getInstance().getNewAppIndexApiClient();
    }

    public void onStart(){
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onResume() {
        super.onResume();
        GoogleAPIUtil.getInstance().trackFragmentView(this);
        VoonikAnalyticsUtil.getInstance().trackScreenView(getScreenName());
    }

    /**
     * Subclasses call this once their content is loaded, so the indexed title and URL come from
     * real data.
     */
    protected void onDataLoaded() {
        appIndexStart();
    }

    public String getScreenName() {
        return this.getClass().getSimpleName();
    }

    protected boolean appIndexingEnabled() {
        return false;
    }

    private void appIndexStart() {
        try {
            if (mClient != null) {
                mClient.connect();
                String title = getSeoTitle();

                // Both URIs share the relative URL: the app URI adds it to the deep-link prefix,
                // and the web URL comes from HttpClientHelper.
                Uri APP_URI = Uri.parse(GoogleAPIUtil.APP_INDEX_DEEP_LINK_SUFFIX + getRelativeUrl());
                Uri WEB_URL = Uri.parse(HttpClientHelper.getFullUrl(getRelativeUrl()));
                viewAction = Action.newAction(Action.TYPE_VIEW, title, WEB_URL, APP_URI);
                AppIndex.AppIndexApi.start(mClient, viewAction);
            }
        }catch (Exception e){
            e.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

    protected String getSeoTitle() {
        return "";
    }

    protected String getRelativeUrl() {
        return "";
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        // Runs before super.onStop; the view action is ended only if onDataLoaded started one, and
        // the client is disconnected either way.
        appIndexStop();
        super.onStop();
    }

    private void appIndexStop() {
        try {
            if (mClient != null) {
                if (viewAction != null)
                    AppIndex.AppIndexApi.end(mClient, viewAction);
                mClient.disconnect();
            }
        }catch (Exception e){
            e.printStackTrace();
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }

    }

}
