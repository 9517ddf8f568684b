/*
 * Click listener that opens the owning fragment's reason picker by calling reasonDialog.
 */
package com.evlanix.android.orders;

import android.view.View;

class FragmentCancelReturnOrder$4 implements View.OnClickListener {
    final /* synthetic */ FragmentCancelReturnOrder this$0;

    FragmentCancelReturnOrder$4(FragmentCancelReturnOrder this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        this.this$0.reasonDialog();
    }
}
