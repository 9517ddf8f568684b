/*
 * Shows the account menu and opens the screen that matches each tapped entry. onViewCreated routes
 * five views to this fragment's onClick. onClick waits 200 ms and then dispatches on the view id:
 * edit profile goes through HomeActivity, credits and notification settings are shown through
 * DisplayUtils.showFragment, refer-a-friend is shown as a dialog on the back stack, and logout
 * shows a progress dialog and hands off to SessionManager. Most branches also record an analytics
 * event, and the code assumes the host activity is a HomeActivity.
 */
package com.evlanix.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.DisplayUtils;

public class MyAccountFragment extends VoonikFragment implements View.OnClickListener {
    private FragmentActivity fragmentActivity;

    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(null, "onCreateView called");

        View myAccountFragment = inflater.inflate(R.layout.fragment_my_account,
                container, false);
        return myAccountFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is bound to the created view, so each id below is looked up inside this
        // fragment's layout.
        AQuery aq = new AQuery(view);

        aq.id(R.id.edit_profile).clicked(this);
        aq.id(R.id.logout).clicked(this);
        aq.id(R.id.coupons_and_offers).clicked(this);
        aq.id(R.id.refer_friend).clicked(this);
        aq.id(R.id.notification_settings).clicked(this);
    }


    @Override
    public void onClick(final View v) {
        // The Handler is created on the thread that delivers the click, which is the main thread,
        // so the delayed work runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 200 ms delay; returning here
                // avoids calling a null activity.
                if (getActivity() == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.edit_profile:
                        ((HomeActivity)getActivity()).showEditProfileFragment();
                        GoogleAPIUtil.getInstance().trackEvent("My Account Options", "Edit Profile", null);
                        break;
                    case R.id.coupons_and_offers:
                        MyCreditsFragment myCreditsFragment = new MyCreditsFragment(getActivity());
                        GoogleAPIUtil.getInstance().trackEvent("My Account Options", "My Credits", null);
                        DisplayUtils.showFragment(getActivity(), myCreditsFragment, "my_credits");
                        break;
                    case R.id.refer_friend:
                        SocialShareCreditsFragment socialsharecreditsFragment = new SocialShareCreditsFragment(
                                getActivity(), false, null);
                        GoogleAPIUtil.getInstance().trackEvent("My Account Options", "Refer a friend", null);
                        // The dialog is shown through an explicit transaction so that it can fade
                        // in and out and so that a back press can pop it.
                        FragmentTransaction ft = getActivity()
                                .getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                        ft.addToBackStack(null);
                        socialsharecreditsFragment.show(ft, "Social_share_credit_dialog");
                        break;
                    case R.id.notification_settings:
                        NotificationSettingFragment notificationSettingFragment = new NotificationSettingFragment();
                        DisplayUtils.showFragment(getActivity(), notificationSettingFragment, "notification_settings");
                        break;
                    case R.id.logout:
                        // The titleless, indeterminate progress dialog stays up while logout runs;
                        // this method does not dismiss it.
                        progressDialog = ProgressDialog.show(getContext(),
                                "", "Logging out..", true);
                        GoogleAPIUtil.getInstance().trackEvent("Action Bar", "Logout", null);
                        SessionManager.getInstance().logout((HomeActivity) getActivity());
                        break;
                }
            }
        }, 200);
    }
}
