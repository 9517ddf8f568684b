package com.evlanix.android.loginV2;

import com.evlanix.android.fragment.ResetPasswordFragment;

/**
 * The reset password step of the login screens.
 */
public class ResetPasswordFragmentV2 extends ResetPasswordFragment {
}
