/*
 * Click listener that sets the owning fragment's refund_through to 1 and checks its rbCredits
 * radio button.
 */
package com.evlanix.android.orders;

import android.view.View;

class FragmentCancelReturnOrder$2 implements View.OnClickListener {
    final /* synthetic */ FragmentCancelReturnOrder this$0;

    FragmentCancelReturnOrder$2(FragmentCancelReturnOrder this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        this.this$0.refund_through = 1;
        this.this$0.rbCredits.setChecked(true);
    }
}
