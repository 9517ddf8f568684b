/*
 * Email-and-password sign-in screen whose five buttons share one onClick. The login button
 * validates both fields and calls signIn, which posts them as a user object to the sign-in
 * endpoint. The other four buttons only forward to the callback. The host must set the callback
 * first: without it every click is ignored, the login button included.
 */
package com.evlanix.android.loginV2;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.loginV2.model.Login;

import especial.core.okhttp.HttpCon;
import especial.core.util.FormValidator;
import especial.core.util.URLs;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password login. A successful sign-in goes to the callback; a refused one shows the
 * server's message. Links lead back to mobile login, to Facebook and Google sign-in, and to forgot
 * password.
 */
public class LoginPasswordFragment extends Fragment implements View.OnClickListener {

    private Callback callback;

    public interface Callback {
        void loginSuccess(Login resp);

        void openMobileLogin();

        void fbSignIn();

        void googleSignIn();

        void forgotPassword();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_v2_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.text_button_login).setOnClickListener(this);
        view.findViewById(R.id.text_mobile_login).setOnClickListener(this);
        view.findViewById(R.id.text_forgot_password).setOnClickListener(this);
        view.findViewById(R.id.text_fb_login).setOnClickListener(this);
        view.findViewById(R.id.text_google_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) return;
        switch (v.getId()) {
            case R.id.text_button_login:
                // The fields are looked up again on each click rather than kept, which relies on
                // getView() being non-null while its buttons can be clicked.
                EditText etEmail = (EditText) getView().findViewById(R.id.et_email);
                EditText etPassword = (EditText) getView().findViewById(R.id.et_password);
                // The email must pass the email rule and the password only has to be present. The
                // && stops at a failing email, so the password is not checked then.
                if (FormValidator.validate(etEmail, FormValidator.EMAIL, "Email")
                        && FormValidator.validate(etPassword, FormValidator.REQUIRED, "Password")) {
                    // Only the email is trimmed; the password is sent exactly as typed, spaces
                    // included.
                    signIn(etEmail.getText().toString().trim(), etPassword.getText().toString());
                }
                break;
            case R.id.text_mobile_login:
                callback.openMobileLogin();
                break;
            case R.id.text_forgot_password:
                callback.forgotPassword();
                break;
            case R.id.text_fb_login:
                callback.fbSignIn();
                break;
            case R.id.text_google_login:
                callback.googleSignIn();
                break;
        }
    }

    private void signIn(String email, String password) {
        JSONObject postData = new JSONObject();
        try {
            // Posted as {"user":{"email":..., "password":...}}.
            JSONObject userData = new JSONObject();
            userData.put("email", email);
            userData.put("password", password);
            postData.put("user", userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "users/sign_in.json"), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                // Ignores the reply once the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                if (resp != null && resp.isStatus()) {
                    // callback is not checked again here; it was non-null when the click started
                    // the request.
                    callback.loginSuccess(resp);
                } else if (resp != null && resp.getMessage() != null) {
                    Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Calls this callback's own failed method, so a reply with no usable status or
                    // message shows the same toast as a network failure.
                    failed();
                }
            }

            @Override
            public void error(int statusCode) {
                // Server error codes get the same generic toast; the status code is not shown.
                failed();
            }

            @Override
            public void failed() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, Login.class);
    }
}
