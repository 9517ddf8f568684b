/*
 * Renders a customer's orders as rows, one for each entry in the Order's list. Each row shows the
 * order number, date, total, a status derived from its vendor orders, and the delivery address.
 * Each row also holds a nested list built by its own InnerMyOrderAdapter, which gets the whole
 * Order plus the row position. Cancel events from those inner adapters are forwarded to the
 * callback set through setCallback. A null Order gives an empty list.
 */
package com.evlanix.android.orders;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.util.DisplayUtil;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.TimeSlotsViewHolder> {

    private Activity activity = null;
    private Order order = null;
    private OrderCancelRefundCallback callback = null;

    public MyOrderAdapter(Activity activity, Order order) {
        this.activity = activity;
        this.order = order;
    }

    /**
     * Only swaps the reference; rows change once the caller triggers a RecyclerView notify call.
     */
    public void updateAdapter(Order order){
        this.order = order;
    }

    public void setCallback(OrderCancelRefundCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so binding does not search
     * the layout again.
     */
    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderID;
        TextView tvPurchaseDate;
        TextView tvGrandTotal;
        TextView tvStatus;
        TextView tvAddress;
        RecyclerView recycler;
        ImageView img;
        TextView tv;
        TimeSlotsViewHolder(View itemView) {
            super(itemView);
            tvOrderID = (TextView) itemView.findViewById(R.id.tvOrderID);
            tvPurchaseDate = (TextView) itemView.findViewById(R.id.tvPurchaseDate);
            tvGrandTotal = (TextView) itemView.findViewById(R.id.tvGrandTotal);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
            img = (ImageView)itemView.findViewById(R.id.img);
            tv = (TextView)itemView.findViewById(R.id.tv);
        }
    }

    @Override
    public TimeSlotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_myorders, parent, false);
        return new TimeSlotsViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(final TimeSlotsViewHolder holder, int position) {
        // Guards against a null Order or a position past the current list, which can happen after
        // updateAdapter shrinks the list.
        if(order==null || position>=order.getAllMyOrderslist().size())return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row gets an 8dp margin on top and sides; only the last row also gets a bottom
        // margin, so rows are not spaced twice.
        if(position<order.getAllMyOrderslist().size()-1){
            int margin =  DisplayUtil.dpToPixel(8 , activity);
            params.setMargins(margin, margin, margin, 0);
        }else{
            int margin =  DisplayUtil.dpToPixel(8 , activity);
            params.setMargins(margin, margin, margin, margin);
        }
        holder.itemView.setLayoutParams(params);
        holder.tvOrderID.setText(order.getAllMyOrderslist().get(position).getNumber());
        holder.tvPurchaseDate.setText(StringUtils.parseDate(order.getAllMyOrderslist().get(position).getCompleted_at()));
        holder.tvGrandTotal.setText("Rs. " + order.getAllMyOrderslist().get(position).getTotal());
        int progress_position= 40;
        String status = "";
        int cancelledCount = 0;
        // The status shown is that of the last vendor order
        for( Order.AllMyOrders.VendorOrders orders : order.getAllMyOrderslist().get(position).getVendorOrdersList()){
            // Assumes every vendor order has at least one package with at least one line item, and
            // reads only the first of each.
            int current_position = orders.getVendorPackagesList().get(0).getOrderLineItemList().get(0).getProgressState().getProgress_position();
            status = (orders.getVendorPackagesList().get(0).getOrderLineItemList().get(0).getProgressState().getCode());
            // Keeps the smallest progress position, starting from 40: vendor positions 60 and 20
            // give 20, while values above 40 never raise it.
            progress_position = current_position < progress_position ? current_position : progress_position;
            if(status.toLowerCase().contains("cancelled"))cancelledCount++;
        }
        // Status is lower-cased, then only its first letter is upper-cased, so "CANCELLED" is
        // shown as "Cancelled"; an order without vendor orders leaves it empty and hides the view.
        status = status.toLowerCase();
        if(!status.isEmpty()) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(Character.toUpperCase(status.charAt(0)) + status.substring(1));
        }else holder.tvStatus.setVisibility(View.GONE);

        CrashLessLinearLayoutManager manager = new CrashLessLinearLayoutManager(activity);
        holder.recycler.setLayoutManager(manager);
        holder.recycler.setNestedScrollingEnabled(false);
        holder.recycler.setHasFixedSize(false);
        // A fresh inner adapter and layout manager are made on every bind; nested scrolling is off
        // so the outer list handles scrolling.
        InnerMyOrderAdapter adapter = new InnerMyOrderAdapter(activity, position, order);
        holder.recycler.setAdapter(adapter);
        // The inner adapter's cancel event is passed on to this adapter's callback, if one is set
        // at the time of the event.
        adapter.setCallback(new OrderCancelRefundCallback() {
            @Override
            public void canceled() {
                if(callback!=null) callback.canceled();
            }
        });

        Order.AllMyOrders allMyOrders = order.getAllMyOrderslist().get(position);
        // Builds "Address: first last, address1, city, state - zip" with the label in bold via
        // HTML.
        holder.tvAddress.setText(Html.fromHtml("<strong>Address:</strong> "+allMyOrders.getFirstname() + " " + allMyOrders.getLastname() + ", " + allMyOrders.getAddress1() +", "+ allMyOrders.getCity() + ", " + allMyOrders.getState() + " - " + allMyOrders.getZipcode()), TextView.BufferType.SPANNABLE);

    }

    @Override
    public int getItemCount() {
        // Same null rule as onBindViewHolder: no Order means zero rows.
        return order==null?0:order.getAllMyOrderslist().size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
