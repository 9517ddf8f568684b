/*
 * Fresco SimpleDraweeView subclass that also owns a separate DraweeHolder and forwards window
 * attach, detach and temporary detach events to it. Every constructor creates the holder with a
 * null hierarchy. The three AttributeSet constructors do so through init, which also keeps the
 * context and attributes.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewFresco extends SimpleDraweeView {

    /**
     * Package-visible and assigned in every constructor. The lifecycle overrides still check it
     * for null before forwarding.
     */
    DraweeHolder mDraweeHolder;

    /**
     * Set only by init, so these stay null for the two constructors without an AttributeSet.
     */
    private AttributeSet attrs;
    private Context context;

    public ImageViewFresco(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        this.mDraweeHolder = DraweeHolder.create((GenericDraweeHierarchy)null, context);
    }

    public ImageViewFresco(Context context) {
        super(context);
        this.mDraweeHolder = DraweeHolder.create((GenericDraweeHierarchy)null, context);
    }

    public ImageViewFresco(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs, context);
    }

    public ImageViewFresco(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(attrs, context);
    }

    public ImageViewFresco(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(attrs, context);
    }



    private void init(AttributeSet attrs, Context context) {
        this.context = context;
        this.attrs = attrs;
        // The cast gives the null argument a type, so the holder's generic type resolves to
        // GenericDraweeHierarchy.
        this.mDraweeHolder = DraweeHolder.create((GenericDraweeHierarchy)null, context);
    }

    /**
     * onDetach() here and in onStartTemporaryDetach pairs with onAttach() in onAttachedToWindow and
     * onFinishTemporaryDetach. Keep the pairs intact so the holder sees balanced calls. Each call
     * runs after super.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.mDraweeHolder != null) {
            this.mDraweeHolder.onDetach();
        }

    }

    /**
     * A temporary detach, such as when a parent recycles or reorders this view, releases the
     * holder the same way a full detach does.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if(this.mDraweeHolder != null) {
            this.mDraweeHolder.onDetach();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.mDraweeHolder != null) {
            this.mDraweeHolder.onAttach();
        }

    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if(this.mDraweeHolder != null) {
            this.mDraweeHolder.onAttach();
        }

    }

}
