package com.evlanix.android.fragment;

import android.view.View;
import android.widget.Toast;

import especial.core.util.FormValidator;

/**
 * Forwards the email only when it passes validation and a callback is set. Invalid input shows a
 * toast instead.
 */
class ForgotPasswordFragment$1 implements View.OnClickListener {

	final ForgotPasswordFragment fragment;

	ForgotPasswordFragment$1(ForgotPasswordFragment forgotpasswordfragment) {
		super();
		this.fragment = forgotpasswordfragment;
	}

	@Override
	public void onClick(View v) {
		String email = this.fragment.aetEmail.getText().toString();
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
