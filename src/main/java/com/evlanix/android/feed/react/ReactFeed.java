/*
 * Hosts the React Native component DiscoveryListView inside a fragment and hands it launch
 * properties built when the React app starts. newInstance stores the feed url in the fragment
 * arguments. startReactApplication copies that url into a fresh bundle and adds isPrimoUser, which
 * is true only when the stored primo_subscription preference equals 2.
 */
package com.evlanix.android.feed.react;

import android.os.Bundle;

import com.evlanix.android.react.ReactFragment;
import com.evlanix.android.util.SharedPref;

public class ReactFeed extends ReactFragment {
    private static final String URL = "url";
    private static final String PRIMO_USER = "isPrimoUser";

    @Override
    public String getMainComponentName() {
        return "DiscoveryListView";
    }

    public static ReactFeed newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        ReactFeed reactFeed = new ReactFeed();
        reactFeed.setArguments(bundle);
        return reactFeed;
    }

    @Override
    protected void startReactApplication() {
        Bundle bundle = new Bundle();
        // Without arguments the url key is simply absent from the launch properties, and only
        // isPrimoUser is sent.
        if (getArguments() != null)
            bundle.putString(URL, getArguments().getString(URL));
        bundle.putBoolean(PRIMO_USER, SharedPref.getInstance().getPrefInt("primo_subscription") == 2);
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle);
    }
}
