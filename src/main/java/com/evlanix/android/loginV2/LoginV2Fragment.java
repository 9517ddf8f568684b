/*
 * Mobile-number entry screen with a proceed button and two links to other ways of logging in. The
 * host sets the callback, the Login response and the verify-phone flag before the view is created.
 * In verify-phone mode the two links are hidden and the field is prefilled with the phone from the
 * Login's nested user. Proceed checks the number against the mobile rule and passes the trimmed
 * value to verifyMobile.
 */
package com.evlanix.android.loginV2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlanix.android.R;
import com.evlanix.android.loginV2.model.Login;

import especial.core.util.FormValidator;

/**
 * First login step: a mobile number, sent on for an OTP. From here the user can also switch to
 * email login or Truecaller. In phone verification mode (after a login that asks for a verified
 * phone) only the number is asked for.
 */
public class LoginV2Fragment extends Fragment {

    private Callback callback;
    private Login login;
    /**
     * Defaults to false, which gives the full screen with both links.
     */
    private boolean verifyPhone = false;

    public interface Callback {
        void verifyMobile(String mobile);

        void emailLogin();

        void trueLogin();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public void setVerifyPhone(boolean verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_v2_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText etMobile = (EditText) view.findViewById(R.id.et_mobile);
        if (verifyPhone) {
            // The links are only hidden, so their listeners below are still set but cannot be
            // tapped.
            view.findViewById(R.id.text_email_login).setVisibility(View.GONE);
            view.findViewById(R.id.text_truecaller_login).setVisibility(View.GONE);
            // Every level of the nested user is null-checked; if any is missing, the field stays
            // empty.
            if (login != null && login.getUser() != null && login.getUser().getUser() != null && login.getUser().getUser().getPhone() != null) {
                etMobile.setText(login.getUser().getUser().getPhone());
            }
        }
        view.findViewById(R.id.text_button_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field shows the validation error itself.
                if (callback != null && FormValidator.validate(etMobile, FormValidator.MOBILE, "Mobile number")) {
                    callback.verifyMobile(etMobile.getText().toString().trim());
                }
            }
        });
        view.findViewById(R.id.text_email_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.emailLogin();
                }
            }
        });
        view.findViewById(R.id.text_truecaller_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.trueLogin();
                }
            }
        });
    }
}
