package com.evlanix.android.orders;

import android.view.View;

class FragmentMyOrder$2 implements View.OnClickListener {

    final FragmentMyOrder fragment;

    FragmentMyOrder$2(FragmentMyOrder fragmentmyorder) {
        fragment = fragmentmyorder;
    }

    /**
     * Shows the progress view, then fetches orders again with false.
     */
    public void onClick(View view) {
        fragment.Progress.setVisibility(0);
        fragment.fetchMyOrders(false);
    }
}
