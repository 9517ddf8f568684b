/*
 * Single-method listener through which order lists report an order cancellation.
 */
package com.evlanix.android.orders;

public interface OrderCancelRefundCallback{
    void canceled();
}
