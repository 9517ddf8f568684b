package com.evlanix.android.orders;

/**
 * Runs after an order is cancelled. It empties the list before fetching orders again, so cancelled
 * data is not shown in the meantime.
 */
class FragmentMyOrder$1 implements OrderCancelRefundCallback {

    final FragmentMyOrder fragment;

    FragmentMyOrder$1(FragmentMyOrder fragmentmyorder) {
        fragment = fragmentmyorder;
    }

    public void canceled() {
        fragment.order = null;
        // updateAdapter does not notify by itself, so the explicit notify below is required.
        fragment.adapter.updateAdapter(fragment.order);
        fragment.adapter.notifyDataSetChanged();
        fragment.fetchMyOrders(true);
    }
}
