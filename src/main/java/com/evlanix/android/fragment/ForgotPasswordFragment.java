/*
 * Wires a single email field to a caller-supplied Callback: the submit button passes the address
 * on only after FormValidator accepts it, the keyboard's done action passes the raw text, and the
 * back link goes through the activity's back handling. The fragment sends nothing itself; with no
 * callback set, a valid submit and the done action do nothing.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;

import especial.core.util.FormValidator;

/**
 * Older forgot-password screen: the email goes to the callback, which sends the reset request.
 */
public class ForgotPasswordFragment extends Fragment {

    EditText aetEmail;
    /**
     * Set through setCallback and may stay null, which each listener checks before calling it.
     */
    Callback callback;

    public interface Callback {
        void forgotPassword(String email);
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
        aetEmail = (EditText) view.findViewById(R.id.et_login);
        view.findViewById(R.id.text_button_submit).setOnClickListener(new ForgotPasswordClickListener(this));
        view.findViewById(R.id.text_back_login).setOnClickListener(new BackToLoginClickListener(this));
        aetEmail.setOnEditorActionListener(new ForgotPasswordEditorActionListener(this));
    }

class ForgotPasswordClickListener implements View.OnClickListener {

	final ForgotPasswordFragment fragment;

	ForgotPasswordClickListener(ForgotPasswordFragment forgotpasswordfragment) {
		super();
		this.fragment = forgotpasswordfragment;
	}

	@Override
	public void onClick(View v) {
		String email = this.fragment.aetEmail.getText().toString();
		// Only a valid result reaches the callback; an invalid one shows a toast, and a valid one
		// with no callback is dropped without a message.
		boolean flag = FormValidator.validate(this.fragment.aetEmail,
				2, "Email");
		if (flag) {
			if (null != this.fragment.callback) {
				this.fragment.callback.forgotPassword(email);
				return;
			}
		} else {
			Toast.makeText(this.fragment.getActivity(), "Please enter valid email address",
					Toast.LENGTH_SHORT).show();
		}
	}
}

class BackToLoginClickListener implements View.OnClickListener {
	
	final ForgotPasswordFragment fragment;

	BackToLoginClickListener(ForgotPasswordFragment forgotpasswordfragment) {
		super();
		this.fragment = forgotpasswordfragment;
	}

	@Override
	public void onClick(View v) {
		// Skipped when the fragment is detached or the activity is already closing.
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.getActivity().onBackPressed();
		}
	}
}

class ForgotPasswordEditorActionListener implements TextView.OnEditorActionListener {

	final ForgotPasswordFragment fragment;

	ForgotPasswordEditorActionListener(ForgotPasswordFragment forgotpasswordfragment) {
		super();
		this.fragment = forgotpasswordfragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Returning false when nothing was handled leaves the action to the field's default
		// handling; unlike the submit button, no validation runs here.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (null != this.fragment.callback) {
				this.fragment.callback.forgotPassword(v.getText().toString());
				handled = true;
			}
		}
		return handled;
	}
}

}
