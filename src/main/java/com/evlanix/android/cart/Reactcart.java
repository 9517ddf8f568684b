/*
 * Fragment subclass that names no component and does nothing when asked to start its React
 * application.
 */
package com.evlanix.android.cart;

import com.evlanix.android.react.ReactFragment;

public class Reactcart extends ReactFragment{

    @Override
    public String getMainComponentName() {
        return null;
    }

    @Override
    protected void startReactApplication() {

    }
}
