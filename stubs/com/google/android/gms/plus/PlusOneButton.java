// Stand-in for Google+'s PlusOneButton: without Play services the button stays inert and never calls its listener.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    public void initialize(String url, OnPlusOneClickListener plusOneClickListener) {
    }

    public void initialize(String url, int activityRequestCode) {
    }

    public interface OnPlusOneClickListener {

        void onPlusOneClick(Intent intent);
    }
}
