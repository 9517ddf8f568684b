/*
 * Shows a grid of payment wallets so the user can pick one and start an online payment with its
 * code. onCreateView binds an empty list to the adapter. onResume fills that list once from a
 * config JSON array, with a built-in default. Taps update walletSelected and the selected flag on
 * each item. The pay button is wired in onStart, re-enabled in onResume, and passes walletSelected
 * to the host OnlinePaymentActivity.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.evlanix.android.OnlinePaymentActivity;
import com.evlanix.android.R;
import com.evlanix.android.adapter.WalletAdapter;
import com.evlanix.android.payment.Wallet;
import com.evlanix.android.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends VoonikFragment implements View.OnClickListener {

    RelativeLayout rl;
    GridView grid;
    WalletAdapter adp;
    /**
     * The adapter gets this same list, so adding to it and calling notifyDataSetChanged updates
     * the grid.
     */
    List<Wallet> list;
    String walletCodeJSON;
    /**
     * Payment code sent when paying; first set from the config entry marked selected, then changed
     * by taps.
     */
    String walletSelected;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        grid = (GridView) view.findViewById(R.id.gridView);

        list = new ArrayList<Wallet>();
        adp = new WalletAdapter(list, this.getActivity());

        grid.setAdapter(adp);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d("sellected wallet", list.get(position).getPaymentCode());
                walletSelected = list.get(position).getPaymentCode();
                redrawSelection(position);
            }
        });
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Wired in onStart because getView() returns the created view by then.
        getView().findViewById(R.id.wallet_pay_now).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled on every resume so the button can be used again after returning to the
        // screen.
        getView().findViewById(R.id.wallet_pay_now).setEnabled(true);

        // The config is parsed only while the list is empty, so resuming again does not add
        // duplicate entries.
        if (list.isEmpty()) {
            // Expects an array of single-key objects: the key is the wallet code, and the value
            // holds image, selected and offer_message.
            walletCodeJSON = AppConfig.getInstance().get("wallet_codes_new", "[{'PAYTM':{'image':'http://images.shop.example/assets/paytm.jpg','selected':true,'offer_message':''}},{'MOBIKWIK':{'image':'http://images.shop.example/assets/mobiwik.jpg','selected':false,'offer_message':''}},{'FREECHARGE':{'image':'http://images.shop.example/assets/freecharge2.png','selected':false,'offer_message':''}},{'OLAMONEY':{'image':'http://images.shop.example/assets/olamoney.jpg','selected':false,'offer_message':''}},{'PAYUMONEY':{'image':'http://images.shop.example/assets/payU.jpg','selected':false,'offer_message':''}}]");
            JSONArray walletCodeJSONArray = null;

            try {

                walletCodeJSONArray = new JSONArray(walletCodeJSON);
                Map<String, String> walletCodeMap = new HashMap<String, String>();
                for (int j = 0; j < walletCodeJSONArray.length(); j++) {
                    // The first key of each object is taken as the wallet code.
                    String walletCode = walletCodeJSONArray.getJSONObject(j).keys().next();
                    JSONObject walletDetails = walletCodeJSONArray.getJSONObject(j).getJSONObject(walletCode);

                    String link = walletDetails.optString("image");
                    // optBoolean returns false when the flag is missing; if several entries are
                    // true, walletSelected ends up with the last one.
                    boolean isSelected = walletDetails.optBoolean("selected");
                    if (isSelected) {
                        walletSelected = walletCode;
                    }
                    String offerMsg = walletDetails.optString("offer_message");
                    list.add(new Wallet(link, walletCode, isSelected, offerMsg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adp.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_pay_now: {
                Log.d("wallet_pay_now", "selected");
                OnlinePaymentActivity activity = ((OnlinePaymentActivity) getActivity());
                // The cast requires the host to be an OnlinePaymentActivity; walletSelected is
                // null if no entry was marked selected and nothing was tapped.
                activity.startWalletPayment(walletSelected);
                break;
            }
        }
    }

    public void redrawSelection(int position) {
        // Clears every wallet's flag and then sets the tapped one, so only one is selected before
        // the grid refreshes.
        for (int i = 0; i < adp.getCount(); i++) {
            Wallet w = (Wallet) adp.getItem(i);
            w.setSelected(false);
        }
        Wallet selectedWallet = (Wallet) adp.getItem(position);
        selectedWallet.setSelected(true);
        adp.notifyDataSetChanged();
    }
}
