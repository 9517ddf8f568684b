/*
 * Collects the card form's trimmed fields into a parameter map and hands it to the host activity
 * once the validator accepts the form container. The host must be an OnlinePaymentActivity, since
 * the click casts to it.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evlanix.android.OnlinePaymentActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.FormValidator;

import java.util.HashMap;

/**
 * New credit or debit card form of the online payment screen. The fields carry their validation
 * rules in their tags; a valid form starts the card payment.
 */
public class CreditCardFragment extends VoonikFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credit_card, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.credit_card_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates every field under the form container by the rules in its tag. A
                // failing form sends nothing.
                if (FormValidator.validateForm(view.findViewById(R.id.credit_card_form))) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("number", text(view, R.id.credit_card_number));
                    params.put("name", text(view, R.id.credit_card_name));
                    params.put("expiry_month", text(view, R.id.credit_card_expiry_month));
                    params.put("expiry_year", text(view, R.id.credit_card_expiry_year));
                    params.put("cvv_code", text(view, R.id.credit_card_cvv));
                    // Concatenating with an empty string sends the checkbox state as the text true
                    // or false.
                    params.put("save_card", "" + ((CheckBox) view.findViewById(R.id.credit_card_save)).isChecked());
                    ((OnlinePaymentActivity) getActivity()).startCardPayment(params);
                }
            }
        });
    }

    /**
     * Trims the text, so a field holding only spaces sends an empty string. The id must point at
     * an EditText.
     */
    private static String text(View view, int id) {
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }
}
