package in.dortarix.godel.core;

import android.os.Bundle;

/**
 * The card brand and bank of the payment, as passed in the browser's arguments.
 */
public class PaymentDetails {

    private final String cardBrand;
    private final String bank;

    public PaymentDetails(Bundle arguments) {
        cardBrand = arguments == null ? null : arguments.getString("cardBrand");
        bank = arguments == null ? null : arguments.getString("bank");
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getBank() {
        return bank;
    }
}
