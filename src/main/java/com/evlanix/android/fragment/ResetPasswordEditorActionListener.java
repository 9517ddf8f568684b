/*
 * Keyboard action handler for ResetPasswordFragment.
 */
package com.evlanix.android.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ResetPasswordEditorActionListener implements TextView.OnEditorActionListener {
	final ResetPasswordFragment fragment;

	ResetPasswordEditorActionListener(ResetPasswordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action submits, and only when the fragment has a reset callback; returning
		// true consumes the event, so the keyboard keeps its default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (fragment.getResetPasswordCallback() != null) {
				fragment.postResetPassword();
				return true;
			}
		}

		// Any other action, or Done without a callback, falls through to the default editor
		// behaviour.
		return false;

	}

}
