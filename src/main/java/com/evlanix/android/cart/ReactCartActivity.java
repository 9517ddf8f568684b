package com.evlanix.android.cart;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.evlanix.android.R;

/**
 * The React cart screen. Bridge modules close it, or return a URL or the placed order to the
 * caller with RESULT_OK.
 */
public class ReactCartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.frame_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, new Reactcart(), "react_cart").commit();
        }
    }

    /**
     * Shows the payment retry screen for the revised payment link, on top of the cart.
     */
    public void openPrepaidRetry(String url, boolean retry) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, ReactPaymentRetryFragment.newInstance(url, retry), "payment_retry")
                .addToBackStack("payment_retry").commitAllowingStateLoss();
    }
}
