/*
 * Click handler for ResetPasswordFragment that triggers its activity's back action, doing nothing
 * when the activity is gone or finishing.
 */
package com.evlanix.android.fragment;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final ResetPasswordFragment fragment;

	BackClickListener(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() == null
				|| fragment.getActivity().isFinishing()) {
			return;
		}
		fragment.getActivity().onBackPressed();

	}
}
