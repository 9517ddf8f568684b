/*
 * Lists a cart's saved shipping addresses in a RecyclerView and reports the one the user taps.
 * setArgs must supply the list and the starting selection before the view is created, because
 * onViewCreated builds the AddressListAdapter from those fields. A tap is forwarded to the
 * callback set through setCallback, and the screen then closes by a back press.
 */
package com.evlanix.android.cart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;

import especial.core.model.ShoppingCart;

import java.util.List;

public class FragmentAddressList extends VoonikFragment {

    private View view;
    private RecyclerView recyclerView;
    private AddressListAdapter adapter;
    private List<ShoppingCart.Address> addresses;
    /**
     * Defaults to 0, so without setArgs the adapter starts with the first entry selected.
     */
    private int selected_position = 0;
    private AddressListAdapter.AddressListCallback callback = null;

    public void setArgs(List<ShoppingCart.Address> addresses, int selected_position ) {
        this.selected_position = selected_position;
        this.addresses = addresses;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_address_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the list as given here, so later changes to the fields do not reach it
        // unless it is rebuilt.
        adapter = new AddressListAdapter(getContext(), addresses, selected_position);
        recyclerView.setAdapter(adapter);
        adapter.setCallback(new AddressListAdapter.AddressListCallback() {
            @Override
            public void selectedAddress(int position) {
                // Without an outer callback a tap does nothing, neither updating the selection nor
                // closing the screen.
                if (callback != null) {
                    selected_position = position;
                    callback.selectedAddress( position);
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

            }
        });
    }

    public void setCallback(AddressListAdapter.AddressListCallback callback) {
        this.callback = callback;
    }


}
