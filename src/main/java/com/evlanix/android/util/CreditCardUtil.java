/*
 * Strips spaces from a card number before checking it with the cart's card validator.
 */
package com.evlanix.android.util;

import com.evlanix.android.cart.Cards;

public class CreditCardUtil {

    public static boolean isValidNumber(String number) {
        return Cards.validateCardNumber(number.replace(" ", ""));
    }
}
