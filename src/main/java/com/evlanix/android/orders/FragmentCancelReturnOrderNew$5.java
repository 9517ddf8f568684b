package com.evlanix.android.orders;

import android.view.View;

/**
 * Opens the reason picker. Submitting requires a chosen reason.
 */
class FragmentCancelReturnOrderNew$5 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    FragmentCancelReturnOrderNew$5(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        fragment.reasonDialog();
    }
}
