/*
 * Loads the user's orders from the server and shows them in a list, or else a message panel with
 * one button, with a progress view while a request runs. onViewCreated wires the views, the
 * adapter and three helper listeners, then starts a fetch. Each fetch result either refreshes the
 * adapter or calls showMessage, whose button text later decides what the message button does. The
 * cancel callback, the refresh button and the message button all call back into fetchMyOrders and
 * share the fragment's order and view fields.
 */
package com.evlanix.android.orders;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * The user's orders, each with its items and their cancel, return, exchange and tracking actions.
 * Shown inside the self-service screen, where fromSST is set.
 */
public class FragmentMyOrder extends VoonikFragment {

    /**
     * True while the self-service screen shows this list, so the item actions open inside it.
     */
    public static boolean fromSST = false;
    /**
     * Holds the last parsed orders; it is replaced on each successful fetch and cleared when an
     * order is cancelled.
     */
    Order order;
    MyOrderAdapter adapter;
    View Progress;
    TextView tvBtnMessage;
    View rlmessage;
    View scrollview;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Progress = view.findViewById(R.id.my_order_progress);
        tvBtnMessage = (TextView) view.findViewById(R.id.my_order_message_button);
        rlmessage = view.findViewById(R.id.my_order_message);
        scrollview = view.findViewById(R.id.my_order_scroll);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_order_recycler);
        recyclerView.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        // On first creation order is still null, so the adapter starts empty until the first fetch
        // fills it.
        adapter = new MyOrderAdapter(getActivity(), order);
        adapter.setCallback(new OrderCanceledCallback(this));
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.my_order_refresh).setOnClickListener(new RefreshClickListener(this));
        tvBtnMessage.setOnClickListener(new MessageButtonClickListener(this));
        fetchMyOrders(true);
    }

    /**
     * Loads the orders again. showProgress false is for callers that already show the progress
     * view.
     */
    void fetchMyOrders(boolean showProgress) {
        if (showProgress) {
            Progress.setVisibility(View.VISIBLE);
        }
        HttpCon.getInstance().get(Uri.parse(URLs.HOST + "orders/myorders.json"), new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String response, Request request) {
                // The response can arrive after the view is destroyed; touching the views then,
                // including the getView() call in showMessage, would fail.
                if (getView() == null) return;
                Progress.setVisibility(View.GONE);
                try {
                    // If parsing throws, order is not reassigned, so the adapter keeps whatever
                    // list it showed before.
                    order = ParseOrderData.parseOrderList(new JSONObject(response));
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("Something went wrong while loading your orders.", "Retry");
                    return;
                }
                // An empty order list gets "Start shopping", which the message button turns into
                // leaving the screen.
                if (order.getAllMyOrderslist().isEmpty()) {
                    showMessage("You have not placed any orders yet.", "Start shopping");
                    return;
                }
                rlmessage.setVisibility(View.GONE);
                scrollview.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.updateAdapter(order);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(int statusCode) {
                // An error status gets the same connection message and Retry button as a failed
                // request.
                failed();
            }

            @Override
            public void failed() {
                if (getView() == null) return;
                Progress.setVisibility(View.GONE);
                showMessage("Please check your internet connection.", "Retry");
            }
        }, String.class);
    }

    /**
     * The button text also serves as state: MessageButtonClickListener compares it, ignoring case,
     * with "Start shopping" and "Retry", so new texts must match one of those to do anything.
     */
    private void showMessage(String message, String button) {
        ((TextView) getView().findViewById(R.id.my_order_message_text)).setText(message);
        tvBtnMessage.setText(button);
        scrollview.setVisibility(View.GONE);
        rlmessage.setVisibility(View.VISIBLE);
    }

class OrderCanceledCallback implements OrderCancelRefundCallback {

    final FragmentMyOrder fragment;

    OrderCanceledCallback(FragmentMyOrder fragmentmyorder) {
        fragment = fragmentmyorder;
    }

    public void canceled() {
        // Clearing the list first keeps the cancelled order off the screen while the reload runs.
        fragment.order = null;
        fragment.adapter.updateAdapter(fragment.order);
        fragment.adapter.notifyDataSetChanged();
        fragment.fetchMyOrders(true);
    }
}

class RefreshClickListener implements View.OnClickListener {

    final FragmentMyOrder fragment;

    RefreshClickListener(FragmentMyOrder fragmentmyorder) {
        fragment = fragmentmyorder;
    }

    public void onClick(View view) {
        // The progress view is shown here, so the fetch is asked not to show it again.
        fragment.Progress.setVisibility(View.VISIBLE);
        fragment.fetchMyOrders(false);
    }
}

class MessageButtonClickListener implements View.OnClickListener {

    final FragmentMyOrder fragment;

    MessageButtonClickListener(FragmentMyOrder fragmentmyorder) {
        fragment = fragmentmyorder;
    }

    public void onClick(View view) {
        // Only these two button texts are handled; with any other text a tap does nothing.
        if (fragment.tvBtnMessage.getText().toString().equalsIgnoreCase("Start shopping")) {
            fragment.getActivity().onBackPressed();
        } else if (fragment.tvBtnMessage.getText().toString().equalsIgnoreCase("Retry")) {
            fragment.rlmessage.setVisibility(View.GONE);
            fragment.scrollview.setVisibility(View.VISIBLE);
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.fetchMyOrders(true);
        }
    }
}
}
