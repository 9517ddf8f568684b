/*
 * Forgot-password screen that reads one login field and decides whether it is an email or a mobile
 * number before handing it to the callback. The host must call setCallback; until then the submit
 * and back buttons do nothing. The check runs on click: an email goes on tagged "email", 10 to 12
 * digits go on tagged "phone", and anything else only shows a toast.
 */
package com.evlanix.android.loginV2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evlanix.android.R;

import especial.core.util.FormValidator;

/**
 * Forgot password: an email gets a reset link, a mobile number gets an OTP. The activity sends the
 * request; the caller class tells it which of the two it was.
 */
public class ForgotPasswordFragmentV2 extends Fragment {

    private Callback callback;

    public interface Callback {
        void openForgotPasswordOtp(String mobile, String callerClass);

        void openLogin();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText etLogin = (EditText) view.findViewById(R.id.et_login);
        view.findViewById(R.id.text_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the click is ignored and nothing is validated.
                if (callback == null) return;
                String login = etLogin.getText().toString().trim();
                if (FormValidator.isValidEmailAddress(login)) {
                    callback.openForgotPasswordOtp(login, "email");
                } else if (login.matches("\\d{10,12}")) {
                    callback.openForgotPasswordOtp(login, "phone");
                } else {
                    Toast.makeText(getActivity(), "Please enter valid email address", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.text_back_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.openLogin();
                }
            }
        });
    }
}
