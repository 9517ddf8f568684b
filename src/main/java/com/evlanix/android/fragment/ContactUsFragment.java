/*
 * Fills the contact screen from AppConfig (support phone, email and an HTML office address) and
 * makes two rows open the dialler or an email app chooser. While the view exists, a phone state
 * listener watches call state. When a call that went off-hook returns to idle, the listener brings
 * the app's launch activity forward with FLAG_ACTIVITY_CLEAR_TOP. onViewCreated registers the
 * listener and onDestroyView unregisters it, so the two must stay paired.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;

public class ContactUsFragment extends VoonikFragment implements View.OnClickListener {

    LayoutInflater inflater;
    private PhoneCallListener phoneListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_contactus, container, false);
        this.inflater = inflater;
        AQuery aq = new AQuery(v);
        // Everything shown comes from local config, so the loading view is hidden straight away.
        aq.id(R.id.feed_view_initial_loading).gone();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("onnview", "");
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(getView());
        ImageUtil.loadImage(aq.id(R.id.call_icon), R.drawable.call_icon);
        ImageUtil.loadImage(aq.id(R.id.chat_icon), R.drawable.mail_icon);

        aq.id(R.id.contact_call).clicked(this);
        aq.id(R.id.contact_conversation).clicked(this);
        aq.id(R.id.contact_no).text(AppConfig.getInstance().get("support_phone_number_app", "000-00000000"));
        aq.id(R.id.support_email).text(AppConfig.getInstance().get("support_email_app", "support@shop.example"));
        // office_address has no default and is rendered as HTML.
        aq.id(R.id.office_address).text(Html.fromHtml(AppConfig.getInstance().get("office_address")));

        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // Registered here so that returning from a call started with the dial row brings the app
        // back to the front.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);


    }

    @Override
    public void onDestroyView() {
        // Unregisters with LISTEN_NONE and clears the field, so the listener cannot fire after the
        // view is gone and the next onViewCreated registers a fresh one.
        if (phoneListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.contact_call:
                // ACTION_DIAL only opens the dialler with the number filled in and does not place
                // the call. trim drops spaces around the configured value.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.getInstance().get("support_phone_number_app", "000-00000000").trim()));
                startActivity(callIntent);
                break;

            case R.id.contact_conversation:
                // Sends with subject "Feedback" and an empty body. The chooser lets the user pick
                // which mail app handles it.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.getInstance().get("support_email_app", "support@shop.example")});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                getContext().startActivity(Intent.createChooser(emailIntent, "Send mail via..."));
                break;
        }
    }

    //Listener that brings the app back to front after an outgoing call ends.
    private class PhoneCallListener extends PhoneStateListener {

        /**
         * Set on OFFHOOK, so an IDLE state with no OFFHOOK before it, such as the state reported
         * when listening starts, does not relaunch the app.
         */
        private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                // phone is On ORIGINATING call
                isPhoneCalling = true;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // back from ORIGINATING call
                if (isPhoneCalling) {
                    // Failures such as no attached activity or no launch intent are caught and
                    // logged. The flag is cleared in either case, so one call relaunches the app
                    // at most once.
                    try {

                        Intent i = getActivity().getBaseContext().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isPhoneCalling = false;
                }
            }

        }
    }

}
