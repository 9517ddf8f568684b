/*
 * Handles a tap on the bank refund option. When the selected vendor order's payment method id is
 * 1, it opens a FragmentBankDetails dialog and waits for its callback. Otherwise it sets
 * refund_through to 3 and checks rbBank straight away.
 */
package com.evlanix.android.orders;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

class FragmentCancelReturnOrder$3 implements View.OnClickListener {
    final /* synthetic */ FragmentCancelReturnOrder this$0;

    FragmentCancelReturnOrder$3(FragmentCancelReturnOrder this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        if (((Order.AllMyOrders.VendorOrders) ((Order.AllMyOrders) this.this$0.order.getAllMyOrderslist().get(this.this$0.position_order)).getVendorOrdersList().get(this.this$0.position_item)).getPayment_method_id() == 1) {
            // Credits stays checked until the dialog's callback switches to bank, so closing the
            // dialog without submitting leaves credits selected.
            this.this$0.rbCredits.setChecked(true);
            final FragmentBankDetails bankDetails = new FragmentBankDetails();
            FragmentManager supportFragmentManager = ((AppCompatActivity) this.this$0.getActivity()).getSupportFragmentManager();
            bankDetails.setRetainInstance(true);
            try {
                if (supportFragmentManager.findFragmentByTag("_bankdetails_") == null) {
                    bankDetails.show(supportFragmentManager, "_bankdetails_");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bankDetails.setCallback(new FragmentCancelReturnOrder$3$1(this, bankDetails));
            return;
        }
        this.this$0.refund_through = 3;
        this.this$0.rbBank.setChecked(true);
    }
}
