package com.evlanix.android.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Done sends the text without the validation the button applies. It returns true only when a
 * callback received it, so default handling runs otherwise.
 */
class ForgotPasswordFragment$3 implements TextView.OnEditorActionListener {

	final ForgotPasswordFragment fragment;

	ForgotPasswordFragment$3(ForgotPasswordFragment forgotpasswordfragment) {
		super();
		this.fragment = forgotpasswordfragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (null != this.fragment.callback) {
				this.fragment.callback.forgotPassword(v.getText().toString());
				handled = true;
			}
		}
		return handled;
	}
}
