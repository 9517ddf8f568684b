/*
 * Starts the React component registered as "MyQueries" with no initial props.
 */
package com.evlanix.android.sst;

import com.evlanix.android.react.ReactFragment;

public class MyQueriesFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "MyQueries";
    }

    @Override
    public void startReactApplication() {

        mReactRootView.startReactApplication(
                mReactInstanceManager,
                getMainComponentName(), null);
    }

}
