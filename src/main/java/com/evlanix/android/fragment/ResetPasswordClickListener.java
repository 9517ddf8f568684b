/*
 * Click handler that asks the given ResetPasswordFragment to submit its password reset on every
 * tap, without further checks.
 */
package com.evlanix.android.fragment;

import android.view.View;

class ResetPasswordClickListener implements View.OnClickListener {
	final ResetPasswordFragment fragment;

	ResetPasswordClickListener(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
			fragment.postResetPassword();
	}
}
