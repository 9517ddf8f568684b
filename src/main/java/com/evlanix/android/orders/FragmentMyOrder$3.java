package com.evlanix.android.orders;

import android.view.View;

class FragmentMyOrder$3 implements View.OnClickListener {

    final FragmentMyOrder fragment;

    FragmentMyOrder$3(FragmentMyOrder fragmentmyorder) {
        fragment = fragmentmyorder;
    }

    /**
     * The action depends on the button's current text, matched ignoring case. Any other text makes
     * the tap do nothing.
     */
    public void onClick(View view) {
        if (fragment.tvBtnMessage.getText().toString().equalsIgnoreCase("Start shopping")) {
            fragment.getActivity().onBackPressed();
        } else if (fragment.tvBtnMessage.getText().toString().equalsIgnoreCase("Retry")) {
            // Hides the message and restores the list views before retrying.
            fragment.rlmessage.setVisibility(8);
            fragment.scrollview.setVisibility(0);
            fragment.recyclerView.setVisibility(0);
            fragment.fetchMyOrders(true);
        }
    }
}
