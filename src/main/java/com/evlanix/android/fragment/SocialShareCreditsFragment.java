/*
 * A share dialog for either the app itself or a blog post, chosen by the fromBlog flag. The
 * constructor starts fetching shareable_id from AppConfig, and its callback refreshes the field
 * once a result arrives. onViewCreated sets side margins and fills the texts from remote config,
 * falling back to string resources, and hides the parts that don't apply in blog mode. onClick
 * builds an ACTION_SEND intent with the subject and text for the current mode and targets a
 * specific messaging app package for the two share buttons. Every branch of onClick dismisses the
 * dialog.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;

import java.util.Properties;

@SuppressLint("ValidFragment")
public class SocialShareCreditsFragment extends VoonikDialogFragment implements View.OnClickListener {
    /**
     * Holds whatever AppConfig returned during construction and is replaced by the fetched value
     * when the config callback fires.
     */
    public Object shareable_id;
    private boolean fromBlog;
    private String blogLink = null;

    public SocialShareCreditsFragment() {
    }

    public SocialShareCreditsFragment(Activity activity, boolean fromBlog, String blogLink) {
        super((ProductDetailsFragment) null, R.layout.social_share_credits, null);
        this.fromBlog = fromBlog;
        this.blogLink = blogLink;
        // The callback reads the key again so the field picks up the value once it has loaded; the
        // error callback does nothing, so the earlier value stays.
        shareable_id = AppConfig.getInstance().getObject("shareable_id", new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String json, AjaxStatus status, Properties baseProps) {
                shareable_id = AppConfig.getInstance().getObject("shareable_id");
            }

            @Override
            public void onError(String url, String json, AjaxStatus status) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 16dp is converted to pixels for the current screen density and used as both the left and
        // right margin.
        final int paddingValue =DisplayUtils.dpToPixel(16,getContext());
        final LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        layoutParams.setMargins(paddingValue,0,paddingValue,0);
        view.setLayoutParams(layoutParams);
        AQuery aq = new AQuery(getView());
        if (!fromBlog) {
            aq.id(R.id.text_social_share_coupons_message).text(AppConfig.getInstance().get("social_share_coupons_message", getResources().getString(R.string.social_share_coupons_mssg)));
            aq.id(R.id.refernEarnInst_message).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));
            // Config flags are compared with the string "true": the app-invite button is hidden
            // unless the key holds another value, while the referral message shows unless its key
            // is exactly "true".
            if (AppConfig.getInstance().get("hide_app_invite_button", "true").equals("true"))
                aq.id(R.id.layout_gContacts_button).gone();
            if (AppConfig.getInstance().get("hide_referandearn_message", "false").equals("true"))
                aq.id(R.id.refernEarnInst_message).gone();
        } else {
            // Blog mode shows the blog header text and hides both the referral message and the
            // contacts button.
            aq.id(R.id.text_social_share_coupons_message).text(AppConfig.getInstance().get("share_blog_header_message", getResources().getString(R.string.share_blog_header_mssg)));
            aq.id(R.id.refernEarnInst_message).gone();
            aq.id(R.id.layout_gContacts_button).gone();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AQuery aq = new AQuery(getView());
    }

    @Override
    public void onClick(View v) {

        final String url = AppConfig.getInstance().get("app_social_share_url", "www.shop.example/v/");
        String subject, message;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // App mode uses a fixed subject and message with a store link, and blog mode reads title
        // and description from config.
        if (!fromBlog) {
            subject = "Mr Voonik";
            message = "Hi , Download Mr Voonik , India's fastest growing shopping app for Men \n " +
                    "https://play.google.com/store/apps/details?id=com.evlanix.android";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        } else {
            subject = AppConfig.getInstance().get("blog_share_title", "Loved reading about it.");
            // If config has no description, the text falls back to the blogLink passed to the
            // constructor.
            message = AppConfig.getInstance().get("blog_share_description", this.blogLink);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        }
        // The two share buttons set a target package and the text/plain type and then wrap the
        // intent in a chooser; the contacts button and any other view only dismiss.
        switch (v.getId()) {
            case R.id.facebook_share_button:

                shareIntent.setPackage("com.facebook.orca");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share via facebookMessenger:"));
                // Closes the dialog window and then dismisses the fragment.
                getDialog().dismiss();
                this.dismiss();
                break;
            case R.id.whatsapp_share_button:
                shareIntent.setPackage("com.whatsapp");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share via Whatsapp:"));
                getDialog().dismiss();
                this.dismiss();

                break;
            case R.id.gContacts_button:
                getDialog().dismiss();
                this.dismiss();
                break;
            default:
                getDialog().dismiss();
                this.dismiss();
                break;
        }


    }


}
