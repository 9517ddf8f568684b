/*
 * A Picasso Callback whose two completion methods stay abstract for subclasses.
 */
package com.evlanix.android.util;

import com.squareup.picasso.Callback;

public abstract class ImageLoadCallback implements Callback {
    @Override
    public abstract void onSuccess();

    @Override
    public abstract void onError();
}
