/*
 * Hosts one React Native component inside a support fragment. Each view creation makes a fresh
 * root view, fetches the shared instance manager and then lets the subclass start its component.
 * Resume and pause are forwarded to the manager, and the component is unmounted when the view is
 * torn down.
 */
package com.evlanix.android.react;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * Fragment showing one React Native component on the shared instance manager. Subclasses name the
 * component and start it with their initial props.
 */
public abstract class ReactFragment extends Fragment {

    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;

    protected abstract String getMainComponentName();

    protected abstract void startReactApplication();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReactRootView = new ReactRootView(getActivity());
        mReactInstanceManager = DynamicReactNativeHost.getInstance(getActivity().getApplication()).getReactInstanceManager();
        // Must run after both fields are set, because subclasses start their application on
        // mReactRootView with mReactInstanceManager.
        startReactApplication();
        return mReactRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches only this component; the manager is held statically by the host and stays alive
        // for other screens.
        mReactRootView.unmountReactApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        mReactInstanceManager.onHostResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        mReactInstanceManager.onHostPause(getActivity());
    }
}
