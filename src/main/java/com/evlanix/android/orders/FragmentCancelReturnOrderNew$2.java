package com.evlanix.android.orders;

import android.support.v4.app.n;
import android.support.v7.app.d_2;
import android.view.View;
import android.widget.RadioButton;

import com.evlanix.android.R;

import org.json.JSONObject;

/**
 * Same flow as the other refund option listener. This one builds a fresh dialog and refreshes the
 * shown details after they are submitted.
 */
class FragmentCancelReturnOrderNew$2 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;
    final RadioButton button;
    final Order.AllMyOrders.RefundOptions option;

    FragmentCancelReturnOrderNew$2(FragmentCancelReturnOrderNew fragmentcancelreturnordernew, RadioButton radiobutton, Order.AllMyOrders.RefundOptions refundoptions) {
        fragment = fragmentcancelreturnordernew;
        button = radiobutton;
        option = refundoptions;
    }

    public void onClick(View view) {
        fragment.rbg.clearCheck();
        button.setChecked(true);
        fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(8);
        // Option id 2 needs bank details. Without stored details the dialog is opened. Otherwise
        // the saved panel is shown (0 is VISIBLE).
        if (option.getId() == 2)
            if (fragment.jsonBankDetails == null)
            {
                final FragmentBankDetails details = new FragmentBankDetails();
                n supportFragmentManager = ((d_2) fragment.getActivity()).getSupportFragmentManager();
                // Retaining the dialog keeps it, and the callback set below, across configuration
                // changes.
                details.setRetainInstance(true);
                try
                {
                    // Shows the dialog only if no fragment with this tag exists yet, so rapid taps
                    // open just one.
                    if (supportFragmentManager.a("_bankdetails_") == null)
                    {
                        details.show(supportFragmentManager, "_bankdetails_");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                details.setCallback(new FragmentBankDetails.BankDetailsCallback() {

                    public void bankdetails(JSONObject jsonbankdetails)
                    {
                        fragment.jsonBankDetails = jsonbankdetails;
                        // Updates the on-screen details before the dialog is closed.
                        fragment.showUpdateBankDetails();
                        details.dismiss();
                    }
                });
            } else
            {
                fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(0);
            }
        // Recorded whatever the option id, whether or not bank details exist yet.
        fragment.refund_through = option.getId();
    }
}
