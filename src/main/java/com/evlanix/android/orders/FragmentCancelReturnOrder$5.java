/*
 * Opens the exchange variant picker only when the owning fragment has at least one variant;
 * otherwise it shows a short toast asking the user to start a return instead.
 */
package com.evlanix.android.orders;

import android.view.View;
import android.widget.Toast;

class FragmentCancelReturnOrder$5 implements View.OnClickListener {
    final /* synthetic */ FragmentCancelReturnOrder this$0;

    FragmentCancelReturnOrder$5(FragmentCancelReturnOrder this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        if (this.this$0.variants == null || this.this$0.variants.isEmpty()) {
            Toast.makeText(this.this$0.getContext(), "Product selected for exchange is out of stock.Please initiate return", 0).show();
        } else {
            this.this$0.variantDialog();
        }
    }
}
