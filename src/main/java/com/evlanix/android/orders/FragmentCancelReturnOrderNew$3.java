package com.evlanix.android.orders;

import android.view.View;

/**
 * Opens bank details editing from one of its two entry points.
 */
class FragmentCancelReturnOrderNew$3 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    FragmentCancelReturnOrderNew$3(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        fragment.openBankDetailsEdit();
    }
}
