/*
 * Handles the submit tap, which needs a REASON other than 0. It then either submits directly or,
 * when FLAG is 2 or 3 and verify_return_availability is set, first asks for a RAN in a
 * FragmentEnterRAN dialog whose callback validates it.
 */
package com.evlanix.android.orders;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.view.View;
import android.widget.Toast;

class FragmentCancelReturnOrder$6 implements View.OnClickListener {
    final /* synthetic */ FragmentCancelReturnOrder this$0;

    FragmentCancelReturnOrder$6(FragmentCancelReturnOrder this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        if (this.this$0.REASON != 0) {
            boolean requiresRan = (this.this$0.FLAG == 2 || this.this$0.FLAG == 3) && this.this$0.verify_return_availability;
            if (requiresRan) {
                // FLAG 3 also needs a non-empty variants list; e.g. FLAG 3 with no variants shows
                // the out-of-stock toast, while FLAG 2 opens the dialog whatever the variants.
                if (this.this$0.FLAG != 3 || (this.this$0.variants != null && !this.this$0.variants.isEmpty())) {
                    this.this$0.fragmentEnterRAN = new FragmentEnterRAN();
                    FragmentManager supportFragmentManager = ((AppCompatActivity) this.this$0.getActivity()).getSupportFragmentManager();
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Fade(1) and Fade(2) are Fade.IN and Fade.OUT, and they are applied only
                        // from API 21, where these transitions exist.
                        this.this$0.fragmentEnterRAN.setEnterTransition(new Fade(1));
                        this.this$0.fragmentEnterRAN.setExitTransition(new Fade(2));
                    }
                    this.this$0.fragmentEnterRAN.setRetainInstance(true);
                    this.this$0.fragmentEnterRAN.show(supportFragmentManager, "ran");
                    this.this$0.fragmentEnterRAN.setCallback(new FragmentCancelReturnOrder$6$1(this));
                    return;
                }
                Toast.makeText(this.this$0.getContext(), "Product selected for exchange is out of stock.Please initiate return", 0).show();
                return;
            }
            this.this$0.submitRequest();
            return;
        }
        Toast.makeText(this.this$0.getContext(), "Choose a reason", 1).show();
    }
}
