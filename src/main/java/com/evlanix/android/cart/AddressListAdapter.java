/*
 * Renders a list of shipping addresses into rows inflated from list_address, one row per list
 * entry. The row whose position equals the index given at construction gets its marker text
 * coloured green, and every other row grey. A tap on a row is sent, as the bound position, to an
 * optional AddressListCallback. The adapter never moves the highlight itself, because
 * selected_address is assigned only in the constructor.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;

import especial.core.model.ShoppingCart;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.CustomViewHolder> {

    /**
     * The list is kept by reference, so getItemCount and onBindViewHolder read whatever it holds
     * when RecyclerView asks.
     */
    private List<ShoppingCart.Address> addresses;
    private int selected_address = 0;
    private Context context = null;
    private AddressListCallback callback = null;

    /**
     * selected_address is a position in addresses; a value outside 0..size-1, such as -1, leaves
     * every marker grey. context is kept to resolve colour resources while binding.
     */
    public AddressListAdapter(Context context, List<ShoppingCart.Address> addresses, int selected_address){
        this.addresses = addresses;
        this.selected_address = selected_address;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_address, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final ShoppingCart.Address address = addresses.get(position);
        holder.tvFirstName.setText(address.getFirstname());
        holder.tvLastName.setText(address.getLastname());
        holder.tvAddress1.setText(address.getAddress1());
        // Recycled rows may carry an earlier GONE state, so visibility is set in both branches; a
        // null or empty second line collapses its view instead of leaving a blank gap.
        if(address.getAddress2() == null || address.getAddress2().length() == 0) {
            holder.tvAddress2.setVisibility(View.GONE);
        }else{
            holder.tvAddress2.setVisibility(View.VISIBLE);
        }
        holder.tvAddress2.setText(address.getAddress2());
        holder.tvCity.setText(address.getCity());
        holder.tvState.setText(address.getState());
        holder.tvPincode.setText(address.getZipcode());
        // Html.fromHtml turns the numeric character entity in front of the number into a single
        // symbol before it is shown.
        holder.tvPhone.setText(Html.fromHtml("&#9990; "+address.getPhone()));
        // Both colours are set explicitly so that a recycled row that was once highlighted is
        // repainted grey.
        if (position == selected_address) {
            holder.selected_address.setTextColor(ContextCompat.getColor(context, R.color.green_background));
        }else{
            holder.selected_address.setTextColor(ContextCompat.getColor(context, R.color.grey));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setCallback is called are ignored. The index sent is the position
                // captured at bind time, so tapping the third row reports 2.
                if (callback != null) {
                    callback.selectedAddress(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void setCallback(AddressListCallback callback){
        this.callback = callback;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView  selected_address;
        TextView tvFirstName;
        TextView tvLastName;
        TextView tvAddress1;
        TextView tvAddress2;
        TextView tvCity;
        TextView tvState;
        TextView tvPincode;
        TextView tvPhone;

        public CustomViewHolder(View rootView) {
            super(rootView);
            this.selected_address = (TextView) rootView.findViewById(R.id.address_selected);
            this.tvFirstName = (TextView) rootView.findViewById(R.id.first_name);
            this.tvLastName = (TextView) rootView.findViewById(R.id.last_name);
            this.tvAddress1 = (TextView) rootView.findViewById(R.id.address_line);
            this.tvAddress2 = (TextView) rootView.findViewById(R.id.landmark);
            this.tvCity = (TextView) rootView.findViewById(R.id.address_city);
            this.tvState = (TextView) rootView.findViewById(R.id.address_state);
            this.tvPincode = (TextView) rootView.findViewById(R.id.address_pincode);
            this.tvPhone = (TextView) rootView.findViewById(R.id.address_phone);
        }
    }

    /**
     * Implemented by the screen that owns the list, to learn which address index the user tapped.
     */
    public interface AddressListCallback{
        void selectedAddress(int selected_address_index);
    }
}
