/*
 * Hosts a payment browser fragment in a frame container and hands a status string back to the
 * launching screen as the activity result. onCreate attaches a CustomDortarixBrowserFragment under
 * a fixed tag unless one is already present. Either public response method puts a "status" extra
 * in the result Intent and finishes. Back presses are handed to the fragment instead of closing
 * the activity.
 */
package com.evlanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evlanix.android.fragment.CustomDortarixBrowserFragment;

import in.dortarix.godel.ui.DortarixBrowserFragment;

public class DortarixBrowserActivity extends AppCompatActivity {

    private static final String LOG_TAG = DortarixBrowserActivity.class.getName();
    private DortarixBrowserFragment browserFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dortarix_browser);
        // Looking the fragment up by tag first means that after recreation, such as a rotation,
        // the fragment restored by the fragment manager is reused rather than a second one being
        // added.
        browserFragment = (DortarixBrowserFragment) getSupportFragmentManager().findFragmentByTag("juspaybrowser");
        if (browserFragment != null) {
            return;
        }
        browserFragment = new CustomDortarixBrowserFragment();
        // The launching Intent's extras become the fragment's arguments, so whatever the caller
        // sent configures the browser.
        browserFragment.setArguments(getIntent().getExtras());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_container, browserFragment, "juspaybrowser");
        ft.commit();
    }

    public void handleCardPaymentResponse(String url) {
        Log.d("DortarixBrowserActivity.handleCardPaymentResponse", url);
        Intent intent = new Intent();
        // The URL is only logged; the caller always receives the fixed "CHECK STATUS" value and
        // has to query the real outcome itself.
        intent.putExtra("status", "CHECK STATUS");
        setResult(RESULT_OK, intent);
        finish();
    }

    public void paymentResponseReceived(String status){
        Log.d("DortarixBrowserActivity.handleCardPaymentResponse", status);
        Intent intent = new Intent();
        intent.putExtra("status", status.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity directly; the
        // fragment's handler decides.
        if(browserFragment != null){
            browserFragment.dortarixBackPressedHandler(true);
        }
    }

}
