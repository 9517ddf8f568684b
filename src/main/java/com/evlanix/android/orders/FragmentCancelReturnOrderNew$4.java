package com.evlanix.android.orders;

import android.view.View;

/**
 * Opens bank details editing from its second entry point.
 */
class FragmentCancelReturnOrderNew$4 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    FragmentCancelReturnOrderNew$4(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        fragment.openBankDetailsEdit();
    }
}
