/*
 * One-time-code screen that both requests the code and checks it with the server. Before the view
 * is created the host sets the callback, a mobile or an email, and the forgot-password flag. Those
 * fields decide the text shown, whether SMS autofill is bound, the request type and whether a code
 * is sent on open. Submitting posts the six-digit code to the verify endpoint and passes a
 * successful Login to the callback. Resend and edit go straight to the callback with the same
 * login value.
 */
package com.evlanix.android.loginV2;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.loginV2.model.Login;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;
import okhttp3.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP step for a mobile number or an email. The code is sent when the screen opens, except in the
 * forgot-password flow, where the activity has already sent it. A verified code is passed on to
 * the callback; editing the number and resending go to the activity.
 */
public class LoginOTPV2Fragment extends Fragment {

    /**
     * Exactly six digits matched against the whole trimmed input, so "12345" and "1234567" are
     * refused before any request is made.
     */
    private static final String OTP_REGEX = "^\\d{6}$";
    private Callback callback;
    /**
     * When both mobile and email are set, the mobile wins everywhere, through getLogin.
     */
    private String mobile;
    private String email;
    /**
     * Changes the request type from register to reset_password and stops the code from being sent
     * on open.
     */
    private boolean forgotPassword = false;

    public interface Callback {
        void verifyOTP(Login resp);

        void editMobile(String mobile);

        void resendOtp(String mobile);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setForgotPassword(boolean forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    /**
     * The mobile number, or the email when the OTP goes to an email address.
     */
    private String getLogin() {
        // Returns null when neither setter was called.
        return mobile != null ? mobile : email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.otp_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText etOtp = (EditText) view.findViewById(R.id.et_otp);
        ((TextView) view.findViewById(R.id.account_text)).setText("We have sent an otp to " + getLogin() + ". Kindly enter the otp to proceed");
        ((TextView) view.findViewById(R.id.text_change_mobile)).setText(mobile != null ? "edit mobile number" : "Edit email address");
        // SMS autofill is bound only for a mobile login, since an email code does not arrive by
        // SMS.
        if (mobile != null) {
            // The first run of six digits in the SMS fills the field.
            SmsReceiver.bindListener(new SmsListener() {
                @Override
                public void messageReceived(String messageText) {
                    Matcher matcher = Pattern.compile("\\d{6}").matcher(messageText);
                    // A null view means the screen is gone, so an SMS that arrives late does not
                    // write into a destroyed field.
                    if (getView() != null && matcher.find()) {
                        etOtp.setText(matcher.group(0));
                    }
                }
            });
        }
        view.findViewById(R.id.text_button_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = etOtp.getText().toString().trim();
                if (otp.matches(OTP_REGEX)) {
                    verifyOtp(otp);
                } else {
                    Toast.makeText(getActivity(), "Please enter a valid otp.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.text_resend_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.resendOtp(getLogin());
                }
            }
        });
        view.findViewById(R.id.text_change_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.editMobile(getLogin());
                }
            }
        });
        // savedInstanceState is null only on the first creation, so a rotation does not send a
        // second code. The forgot-password flow skips this send as well.
        if (savedInstanceState == null && !forgotPassword) {
            sendOtp();
        }
    }

    /**
     * Shared body for both send and verify. For example, mobile 9876543210 in registration gives
     * {"login":"9876543210","type":{"register":true}}.
     */
    private JSONObject userData() throws JSONException {
        JSONObject userData = new JSONObject();
        userData.put("login", getLogin());
        JSONObject type = new JSONObject();
        type.put(forgotPassword ? "reset_password" : "register", true);
        userData.put("type", type);
        return userData;
    }

    private void sendOtp() {
        JSONObject postData = new JSONObject();
        try {
            JSONObject userData = userData();
            // false marks this as the first send; the resend button goes through the callback
            // instead.
            userData.put("resend", false);
            postData.put("user", userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "users/send_user_otp.json"), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                // A reply with status false and a message shows that message; a successful send
                // shows nothing.
                if (getActivity() != null && resp != null && !resp.isStatus() && resp.getMessage() != null) {
                    Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int statusCode) {
                showError();
            }

            @Override
            public void failed() {
                showError();
            }
        }, Login.class);
    }

    private void verifyOtp(String otp) {
        JSONObject postData = new JSONObject();
        try {
            JSONObject userData = userData();
            userData.put("otp", otp);
            postData.put("user", userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpCon.getInstance().post(Uri.parse(URLs.HOST + "users/verify_user_otp.json"), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                // Ignores the reply once the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                // Three outcomes: status true passes the Login to the callback, a refusal with a
                // message shows that message, and anything else, including a null body, shows the
                // generic error.
                if (resp != null && resp.isStatus()) {
                    if (callback != null) {
                        callback.verifyOTP(resp);
                    }
                } else if (resp != null && resp.getMessage() != null) {
                    Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    showError();
                }
            }

            @Override
            public void error(int statusCode) {
                showError();
            }

            @Override
            public void failed() {
                showError();
            }
        }, Login.class);
    }

    /**
     * Checks the activity first because it is called from network callbacks that can arrive after
     * the fragment detaches.
     */
    private void showError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
