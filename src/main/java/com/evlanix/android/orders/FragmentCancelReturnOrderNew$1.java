package com.evlanix.android.orders;

import android.support.v4.app.n;
import android.support.v7.app.d_2;
import android.view.View;
import android.widget.RadioButton;

import com.evlanix.android.R;

import org.json.JSONObject;

/**
 * Click handler for one refund option radio button. It makes this button the only checked option
 * and records the option as the refund route.
 */
class FragmentCancelReturnOrderNew$1 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;
    final RadioButton button;
    final Order.AllMyOrders.RefundOptions option;

    FragmentCancelReturnOrderNew$1(FragmentCancelReturnOrderNew fragmentcancelreturnordernew, RadioButton radiobutton, Order.AllMyOrders.RefundOptions refundoptions) {
        fragment = fragmentcancelreturnordernew;
        button = radiobutton;
        option = refundoptions;
    }

    public void onClick(View view) {
        // Clears the whole group first so that only this button stays checked.
        fragment.rbg.clearCheck();
        button.setChecked(true);
        // Hides the saved bank details panel (8 is GONE). It is shown again below only for option
        // 2 when details already exist.
        fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(8);
        // Refund option id 2 needs bank details. If none are stored, the bank details dialog is
        // opened. Otherwise the panel is shown.
        if (option.getId() == 2)
            if (fragment.jsonBankDetails == null)
            {
                final FragmentBankDetails instance = FragmentBankDetails.getInstance(fragment.jsonBankDetails);
                n supportFragmentManager = ((d_2) fragment.getActivity()).getSupportFragmentManager();
                instance.setRetainInstance(true);
                try
                {
                    // The tag check keeps a repeated tap from stacking a second bank details
                    // dialog.
                    if (supportFragmentManager.a("_bankdetails_") == null)
                    {
                        instance.show(supportFragmentManager, "_bankdetails_");
                    }
                } catch(Exception e)
                {
                  e.printStackTrace();
                }
                // The submitted details are stored on the fragment, so the next tap on this option
                // shows the panel instead of the dialog.
                instance.setCallback(new FragmentBankDetails.BankDetailsCallback() {

                    public void bankdetails(JSONObject jsonbankdetails)
                    {
                        fragment.jsonBankDetails = jsonbankdetails;
                        instance.dismiss();
                    }
                });
            } else
            {
                fragment.getView().findViewById(R.id.rlBankDetails).setVisibility(0);
            }
        // Set for every option, including 2, even when bank details are still missing.
        fragment.refund_through = option.getId();
    }
}
