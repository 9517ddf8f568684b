/*
 * Contract for starting a purchase and passing along product details.
 */
package com.evlanix.android.chat;

import com.evlanix.android.model.Product;

public interface ItemBuyCallback {
    void buy();

    void setDetails(Product product);
}
