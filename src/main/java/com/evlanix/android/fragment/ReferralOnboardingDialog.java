/*
 * Shows an onboarding image in a dialog that fades in on each start; any click dismisses it. One
 * second later it asks HomeActivity whether to show a rating prompt and logs an analytics event.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.ImageUtil;

@SuppressLint("ValidFragment")
public class ReferralOnboardingDialog extends VoonikDialogFragment implements View.OnClickListener {
    private String imageUrl;

    public ReferralOnboardingDialog(Activity activity, String imageUrl ) {
        // The base dialog gets no parent fragment or click listener, only the onboarding layout;
        // the image URL is kept for onViewCreated.
        super((ProductDetailsFragment)null, R.layout.fragment_referral_onboarding, null);
        this.imageUrl = imageUrl;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageUtil.loadImage(new AQuery(view).id(R.id.ref_onboard_image), imageUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.fade_in));
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss the same way, so a click on any view closes the dialog.
        switch (v.getId()) {
            case R.id.ref_onboard_image:
                getDialog().dismiss();
                dismiss();
                break;
            default:
                getDialog().dismiss();
                dismiss();
                break;
        }

        // getActivity() can be null once the dialog has detached, so the rating request is skipped
        // then; the cast assumes the host is HomeActivity. The analytics event is sent either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //show rating dialog
                if (getActivity()!=null) {
                    ((HomeActivity) getActivity()).askForRatingIfSuitable(true);
                }
                GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After coupon_Count change ");
            }
        }, 1000);
    }
}
