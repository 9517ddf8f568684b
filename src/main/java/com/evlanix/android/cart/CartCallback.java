/*
 * Reports a finished order with its cart, checkout and balance-update flag.
 */
package com.evlanix.android.cart;

import especial.core.model.Checkout;
import especial.core.model.ShoppingCart;

public interface CartCallback {

    void orderSuccess(ShoppingCart shoppingCart, Checkout checkout, boolean updateBalance);
}
