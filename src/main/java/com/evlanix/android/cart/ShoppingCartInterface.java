/*
 * Callback type for passing an updated ShoppingCart to whatever implements update.
 */
package com.evlanix.android.cart;

import especial.core.model.ShoppingCart;

public interface ShoppingCartInterface {
    void update(ShoppingCart shoppingCart);
}
