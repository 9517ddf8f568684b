/*
 * Base bottom-sheet dialog that expands its sheet shortly after the view is created and closes
 * itself, also stepping the activity back, once the sheet is hidden or returns to its peek
 * position. onViewCreated binds the behavior to R.id.bottom_sheet, applies peekHeight and
 * registers the shared callback. A tap on R.id.top_sheet collapses the sheet, which then triggers
 * the same close path through onSlide.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class BottomSheetFragment extends BottomSheetDialogFragment {
    protected BottomSheetBehavior bottomSheetBehavior;
    /**
     * Read once in onViewCreated, so setPeekHeight must be called before the view is created; with
     * the default 0 the collapsed sheet shows nothing.
     */
    protected int peekHeight = 0;
    protected BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {


        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dismissing alone would leave the host screen in place; onBackPressed also steps the
            // activity back.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (slideOffset == 0) { // Slid back to the peek position: close the sheet and pop the back stack
                if (getActivity() != null) {
                    dismiss();
                    getActivity().onBackPressed();
                }
            }
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout must contain a view with id bottom_sheet inside a CoordinatorLayout,
        // or BottomSheetBehavior.from throws.
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        // Expansion is posted 100 ms later on the current looper instead of being applied directly
        // inside onViewCreated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 100);
        final View topSheet = view.findViewById(R.id.top_sheet);
        topSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing moves the sheet to its peek position, where onSlide reports an offset
                // of 0 and the sheet closes itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }, 100);
            }
        });
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }


}
