/*
 * Fragment that launches the PaymentRetry React component, passing it the payment url, a retry
 * flag and the stored email as initial properties.
 */
package com.evlanix.android.cart;

import android.os.Bundle;

import com.evlanix.android.react.ReactFragment;
import com.evlanix.android.util.SharedPref;

public class ReactPaymentRetryFragment extends ReactFragment{
    private static final String URL = "url";
    private static final String EMAIL = "email";
    private static final String RETRY = "retry";

    @Override
    public String getMainComponentName() {
        return "PaymentRetry";
    }

    /**
     * Leaves the retry key unset, which startReactApplication reads as false.
     */
    public static ReactPaymentRetryFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        args.putString(URL, url);


        ReactPaymentRetryFragment fragment = new ReactPaymentRetryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ReactPaymentRetryFragment newInstance(String url, boolean retry)
    {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putBoolean(RETRY, retry);
        ReactPaymentRetryFragment fragment = new ReactPaymentRetryFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void startReactApplication() {
        // getArguments returns the fragment's own bundle, so the email and retry values written
        // here reach the component through the getArguments call below.
        Bundle bun = getArguments();
        bun.putString(EMAIL,SharedPref.getInstance().getPrefString("email"));
        bun.putBoolean(RETRY,getArguments().getBoolean(RETRY));
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), getArguments());

    }
}
