package com.evlanix.android.fragment;

import android.view.View;

/**
 * Goes back only while the activity exists and is not finishing.
 */
class ForgotPasswordFragment$2 implements View.OnClickListener {
	
	final ForgotPasswordFragment fragment;

	ForgotPasswordFragment$2(ForgotPasswordFragment forgotpasswordfragment) {
		super();
		this.fragment = forgotpasswordfragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.getActivity().onBackPressed();
		}
	}
}
