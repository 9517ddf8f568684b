/*
 * A ViewPager whose height is its measured width times a ratio read from XML attributes. onMeasure
 * forces both the pager and its children to that exact size.
 */
package com.evlanix.android.sale;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.evlanix.android.R;

public class RatioViewPager extends ViewPager {
    private float mRatio = 1.0f;

    /**
     * Built from code with no attributes, the ratio stays 1.0, so the pager is square.
     */
    public RatioViewPager(Context context) {
        super(context);
    }

    public RatioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RatioViewPager);
            mRatio = ta.getFloat(1, 1.0f);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored, so a width of 720 with a ratio of 0.5 gives a
        // height of 360 whatever space is offered.
        final int height = (int) (width * mRatio);
        setMeasuredDimension(width, height);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
