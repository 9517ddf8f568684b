/*
 * Checks the two password fields, then PUTs the reset token and the password as a user object to
 * the password endpoint. The reply's message is toasted, and only a success status with a callback
 * set leads on to login. HTTP errors, failed requests and unreadable replies all end in one
 * generic toast. setResetToken must be called before a reset is posted, because the token is read
 * only when the body is built.
 */
package com.evlanix.android.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evlanix.android.R;

import especial.core.okhttp.HttpCon;
import especial.core.util.FormValidator;
import especial.core.util.URLs;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password with a reset token (from a reset link or a verified OTP). On success the
 * callback opens the password login.
 */
public class ResetPasswordFragment extends Fragment {

    private Callback callback;
    /**
     * Read when the request body is built. If it is null, JSONObject.put leaves the key out of the
     * body.
     */
    private String resetToken;

    public interface Callback {
        void openLoginPassword();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getResetPasswordCallback() {
        return callback;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.text_button_reset).setOnClickListener(new ResetPasswordClickListener(this));
        ((EditText) view.findViewById(R.id.et_confirm_password)).setOnEditorActionListener(new ResetPasswordEditorActionListener(this));
        view.findViewById(R.id.text_back_login).setOnClickListener(new BackClickListener(this));
    }

    /**
     * Both fields must be filled and equal. The server answers with a status ("success" or not)
     * and a message, which is shown either way.
     */
    public void postResetPassword() {
        // getView is non-null only while the view exists, so this must run between onViewCreated
        // and the view's destruction.
        EditText etPassword = (EditText) getView().findViewById(R.id.et_password);
        EditText etConfirm = (EditText) getView().findViewById(R.id.et_confirm_password);
        // Only the password is checked as required; the confirm field only has to match it.
        if (!FormValidator.validate(etPassword, FormValidator.REQUIRED, "Password")) return;
        String password = etPassword.getText().toString();
        // Compares exactly and case-sensitively. A mismatch shows the error on the confirm field
        // and sends nothing.
        if (!password.equals(etConfirm.getText().toString())) {
            etConfirm.setError("Passwords do not match");
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            JSONObject userData = new JSONObject();
            userData.put("reset_password_token", resetToken);
            userData.put("password", password);
            // The confirmation sends the same string, since equality was checked above.
            userData.put("password_confirmation", password);
            postData.put("user", userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asks for the reply as a String, which success parses itself.
        HttpCon.getInstance().put(Uri.parse(URLs.HOST + "users/password.json"), postData, new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String response, Request request) {
                // A reply that arrives after the fragment has left its activity is ignored.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(response);
                    Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    // The message is toasted before the status is read, so a non-success status
                    // still shows the server's text. A missing message or status key throws and
                    // goes to failed.
                    if (object.getString("status").equalsIgnoreCase("success") && callback != null) {
                        callback.openLoginPassword();
                    }
                } catch (JSONException e) {
                    failed();
                }
            }

            @Override
            public void error(int statusCode) {
                // Any HTTP error code gets the same generic toast as a failed request.
                failed();
            }

            @Override
            public void failed() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, String.class);
    }
}
