/*
 * Builds the confirmation text once, in onViewCreated, from the checkout reply given to the
 * constructor or to setData, and falls back to a generic message when the reply cannot be read.
 * The OTP note is shown or hidden by the flag, and continue goes back.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thank-you screen after an order is placed, from the checkout reply (order_number, total). An
 * order still waiting for its OTP confirmation says so.
 */
@SuppressLint("ValidFragment")
public class CheckoutResultFragment extends VoonikFragment {

    /**
     * Raw checkout reply. A malformed value, or one without order_number or total, leaves the
     * generic message.
     */
    private String jsonStr;
    /**
     * Set only through setData. The single-argument constructor leaves it false, which hides the
     * OTP note.
     */
    private boolean otpConfirmationNeeded;

    public CheckoutResultFragment() {
    }

    public CheckoutResultFragment(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setData(String jsonStr, boolean otpConfirmationNeeded) {
        this.jsonStr = jsonStr;
        this.otpConfirmationNeeded = otpConfirmationNeeded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String message = "Thank you! Your order has been placed.";
        try {
            JSONObject result = new JSONObject(jsonStr);
            // getString throws for a missing key, so the message is replaced only when both fields
            // exist. For example, {"order_number":"A1","total":"499"} gives "Thank you! Your order
            // A1 of Rs. 499 has been placed."
            message = "Thank you! Your order " + result.getString("order_number") + " of Rs. "
                    + result.getString("total") + " has been placed.";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.checkout_result_message)).setText(message);
        view.findViewById(R.id.checkout_result_otp_note).setVisibility(otpConfirmationNeeded ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.checkout_result_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }
}
