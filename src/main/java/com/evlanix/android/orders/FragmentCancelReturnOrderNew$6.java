package com.evlanix.android.orders;

import android.view.View;
import android.widget.Toast;

/**
 * Opens the exchange variant picker. With no variants (null or empty) it only shows the out of
 * stock message.
 */
class FragmentCancelReturnOrderNew$6 implements View.OnClickListener {

    final FragmentCancelReturnOrderNew fragment;

    FragmentCancelReturnOrderNew$6(FragmentCancelReturnOrderNew fragmentcancelreturnordernew) {
        fragment = fragmentcancelreturnordernew;
    }

    public void onClick(View view) {
        if(fragment.variants != null && !fragment.variants.isEmpty()) {
            fragment.variantDialog();
        }else{
            Toast.makeText(fragment.getContext(), "Product selected for exchange is out of stock.Please initiate return", Toast.LENGTH_SHORT).show();
        }
    }
}
