/*
 * Builds an alert with a sign-up button and a later button. Sign up starts the signup activity
 * from the login activity it holds, and later only dismisses.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evlanix.android.LoginActivity;
import com.evlanix.android.SignupActivity;

/**
 * Welcome shown on the login screen to a new install that came through a friend's referral; it
 * leads to sign up.
 */
@SuppressLint("ValidFragment")
public class GreetingFragment extends DialogFragment {

    /**
     * Given by the constructor. It is absent when the system re-creates the dialog through the
     * empty constructor.
     */
    private LoginActivity loginActivity;

    public GreetingFragment() {
    }

    public GreetingFragment(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recovers the login activity after re-creation when the host is one. With any other host
        // the field stays null, and sign up does nothing.
        if (loginActivity == null && getActivity() instanceof LoginActivity) {
            loginActivity = (LoginActivity) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Welcome!")
                .setMessage("Your friend has invited you. Sign up to get your referral reward.")
                .setPositiveButton("SIGN UP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (loginActivity != null) {
                            loginActivity.startActivity(new Intent(loginActivity, SignupActivity.class));
                        }
                    }
                })
                .setNegativeButton("LATER", null)
                .create();
    }
}
