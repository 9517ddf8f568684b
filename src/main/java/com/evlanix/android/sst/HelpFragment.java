/*
 * Starts the React component registered as "FirstAid" with an initial prop bundle built from the
 * stored "UserDetails" string. The bundle carries user_data and isError false when that string is
 * non-empty, and only isError true when it is null, empty, or reading it throws.
 */
package com.evlanix.android.sst;

import android.os.Bundle;

import com.evlanix.android.react.ReactFragment;
import com.evlanix.android.util.SharedPref;

public class HelpFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "FirstAid";
    }

    @Override
    public void startReactApplication() {

        Bundle bundle = new Bundle();
        try {
            String user = SharedPref.getInstance().getPrefString("UserDetails");
            if (user == null || user.isEmpty()) {
                bundle.putBoolean("isError", true);
            } else {
                bundle.putString("user_data", user);
                bundle.putBoolean("isError", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putBoolean("isError", true);
        }

        // The bundle always holds isError, so the component can check that flag before reading
        // user_data.
        mReactRootView.startReactApplication(
                mReactInstanceManager,
                getMainComponentName(), bundle);

    }


}
