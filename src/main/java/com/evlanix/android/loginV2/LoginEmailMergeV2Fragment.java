/*
 * Screen for attaching an email to an account, with three buttons that all go through one onClick.
 * The host sets the callback and, optionally, the Login response before the view is created.
 * onViewCreated uses that response to prefill the email field, and each button forwards to its
 * matching callback method. emailVerified is not called from here.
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
 * Asks a user signed in without an email for one: an OTP is sent to the typed address, or the
 * Google account is linked instead. The step can be skipped. An email the server already knows
 * for the account is filled in.
 */
public class LoginEmailMergeV2Fragment extends Fragment implements View.OnClickListener {

    private Callback callback;
    /**
     * Read once, in onViewCreated, so it only has an effect if it is set before the view is
     * created.
     */
    private Login login;

    public interface Callback {
        void emailVerified(Login resp);

        void doitlater();

        void googleEmailMerge();

        void sendAccountEmailOtp(String email);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_v2_email_merge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefills only when every step of the chain is present and the account data list is
        // non-empty; the first entry is taken as the email.
        if (login != null && login.getVerify() != null && login.getVerify().getAccount_data() != null
                && !login.getVerify().getAccount_data().isEmpty()) {
            ((EditText) view.findViewById(R.id.et_email)).setText(login.getVerify().getAccount_data().get(0));
        }
        view.findViewById(R.id.text_send_otp).setOnClickListener(this);
        view.findViewById(R.id.text_google_login).setOnClickListener(this);
        view.findViewById(R.id.text_do_it_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, every button is ignored, and the typed email is not even
        // validated.
        if (callback == null) return;
        switch (v.getId()) {
            case R.id.text_send_otp:
                EditText etEmail = (EditText) getView().findViewById(R.id.et_email);
                // The field is checked against the email rule, and only a value that passes is
                // sent on, trimmed.
                if (FormValidator.validate(etEmail, FormValidator.EMAIL, "Email")) {
                    callback.sendAccountEmailOtp(etEmail.getText().toString().trim());
                }
                break;
            case R.id.text_google_login:
                callback.googleEmailMerge();
                break;
            case R.id.text_do_it_later:
                callback.doitlater();
                break;
        }
    }
}
