/*
 * Forwards the RAN entered in the FragmentEnterRAN dialog to the owning fragment's validateRAN,
 * ignoring the accompanying file.
 */
package com.evlanix.android.orders;

import java.io.File;

class FragmentCancelReturnOrder$6$1 implements FragmentEnterRAN.RANCallback {
    final /* synthetic */ FragmentCancelReturnOrder$6 this$1;

    FragmentCancelReturnOrder$6$1(FragmentCancelReturnOrder$6 this$1) {
        this.this$1 = this$1;
    }

    public void response(String RAN, File file) {
        this.this$1.this$0.validateRAN(RAN);
    }
}
