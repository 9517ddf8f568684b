package com.evlanix.android.orders;

import android.os.Build;
import android.support.v4.app.n;
import android.support.v7.app.d_2;
import android.transition.Fade;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Submit button handler. It checks the reason, then either asks for a RAN or submits straight
 * away.
 */
class FragmentCancelReturnOrderNew$7 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    FragmentCancelReturnOrderNew$7(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        // REASON 0 means no reason picked yet, so nothing is submitted.
        if (fragment.REASON == 0) {
            Toast.makeText(fragment.getContext(), "Choose a reason", 1).show();
        } else if ((fragment.FLAG == 2 || fragment.FLAG == 3) && fragment.verify_return_availability) {
            // An exchange (FLAG 3) with no variants left cannot go on to RAN entry.
            if (fragment.FLAG == 3 && (fragment.variants == null || fragment.variants.isEmpty())) {
                Toast.makeText(fragment.getContext(), "Product selected for exchange is out of stock.Please initiate return", Toast.LENGTH_SHORT).show();
            } else {
                // A new dialog is made on every valid tap. The fragment keeps a reference to the
                // latest one.
                fragment.fragmentEnterRAN = new FragmentEnterRAN();
                n supportFragmentManager = ((d_2) fragment.getActivity()).getSupportFragmentManager();
                // Fade transitions need API 21. Fade(1) fades in and Fade(2) fades out.
                if (Build.VERSION.SDK_INT >= 21) {
                    fragment.fragmentEnterRAN.setEnterTransition(new Fade(1));
                    fragment.fragmentEnterRAN.setExitTransition(new Fade(2));
                }
                fragment.fragmentEnterRAN.setRetainInstance(true);
                fragment.fragmentEnterRAN.show(supportFragmentManager, "ran");
                fragment.fragmentEnterRAN.setCallback(new FragmentEnterRAN.RANCallback() {
                    @Override
                    public void response(String s, File file) {
                        // Only the RAN text is validated here. The photo file argument is not
                        // passed on.
                        fragment.validateRAN(s);
                    }
                });
            }
        } else {
            fragment.submitRequest();
        }
    }
}
