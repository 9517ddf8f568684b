/*
 * Takes the bank details submitted in a FragmentBankDetails dialog and stores them on the owning
 * fragment as jsonBankDetails. It also sets refund_through to 2, checks rbBank, and dismisses that
 * dialog, which never closes itself.
 */
package com.evlanix.android.orders;

import org.json.JSONObject;

class FragmentCancelReturnOrder$3$1 implements FragmentBankDetails.BankDetailsCallback {
    final /* synthetic */ FragmentCancelReturnOrder$3 this$1;
    final FragmentBankDetails bankDetails;

    FragmentCancelReturnOrder$3$1(FragmentCancelReturnOrder$3 this$1, FragmentBankDetails bankDetails) {
        this.this$1 = this$1;
        this.bankDetails = bankDetails;
    }

    public void bankdetails(JSONObject jsonBank) {
        this.this$1.this$0.refund_through = 2;
        this.this$1.this$0.rbBank.setChecked(true);
        this.this$1.this$0.jsonBankDetails = jsonBank;
        bankDetails.dismiss();
    }
}
