/*
 * Dialog fragment that shows the product held by its ProductDetailsFragment (image, title and
 * brand) and, when the share button is tapped, builds a message from the user's text, a
 * recommendation link ending in the product slug and a promo line from config. The share runs 300
 * ms after the click through SocialShareUtil. It sends image and text when DeviceInfoUtil reports
 * an SD card, and text alone otherwise. It then records analytics and dismisses the dialog. Both
 * onViewCreated and onClick read productDetails, so an instance is only usable when built through
 * the one-argument constructor.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.SocialShareUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.Inflater;

@SuppressLint("ValidFragment")
public class WhatsappShareFragment extends VoonikDialogFragment implements android.view.View.OnClickListener {


    Inflater inflater;
    /**
     * Base of the share link; onClick appends the product slug to it with no separator.
     */
    String extraMessage = "http://www.shop.example/recommendations/";
    ProductDetailsFragment productDetails;

    public WhatsappShareFragment() {
    }

    public WhatsappShareFragment(ProductDetailsFragment detailsFrag) {
        // The superclass gets null and the whatsapp_share layout, and this fragment keeps its own
        // reference to the details fragment in productDetails.
        super((ProductDetailsFragment) null, R.layout.whatsapp_share, null);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        productDetails = detailsFrag;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The parameter is replaced with getView(), so the rest of the method works on the
        // fragment's root view.
        view = getView();
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_slide_in_bottom);
        view.startAnimation(anim);

        AQuery aqImageLayout = new AQuery(view);
        // AQuery selects each view by id in turn and fills it from the same product: the image
        // from its image value, extra_text with the title, and the brand label.
        aqImageLayout.id(R.id.product_image_whatsapp)
                .image(productDetails.getProduct().getImage());

        aqImageLayout.id(R.id.extra_text)
                .text(productDetails.getProduct().getTitle());

        aqImageLayout.id(R.id.product_brand_name_whatsapp)
                .text(productDetails.getProduct().getBrand());

        final EditText mEditText = (EditText) getView().findViewById(R.id.usersMessage);
        // Puts the cursor after any prefilled text in the message box, so typing adds to it.
        mEditText.setSelection(mEditText.getText().length());
    }

    @Override
    public void onClick(final View view) {

        final Map<String, String> values = new HashMap<String, String>();

        final Handler handler = new Handler();
        final WhatsappShareFragment fragment = this;

        // The share work is deferred 300 ms on a Handler. The view id is checked inside the
        // delayed runnable, so clicks on any view other than the share button do nothing.
        handler.postDelayed(new Runnable() {
            public void run() {

                switch (view.getId()) {
                    case R.id.whatsapp_share_button_click:

                        EditText v = (EditText) getView().findViewById(R.id.usersMessage);
                        String usersMessage = v.getText().toString();

                        // The message is the user's text, a newline, the link base plus slug, a
                        // newline, then the config value "whataspp_share_messege" or the built-in
                        // default. For example, text "Nice" and slug "red-kurta" give "Nice", then
                        // the base followed by "red-kurta", then the promo line.
                        String extraMessage = usersMessage + "\n" + WhatsappShareFragment.this.extraMessage + productDetails.getProduct().getSlug() + "\n" + AppConfig.getInstance().get("whataspp_share_messege",
                                    "Download ShopApp , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.example.app&hl=en ");

                        // With storage available, the product image is shared with the text;
                        // otherwise only the text goes out. Both branches log the same tracking
                        // event.
                        if (DeviceInfoUtil.isSDCardAvailable()) {
                            SocialShareUtil.shareImageAndText(view, extraMessage, productDetails.getProduct().getImage(), getActivity());
                            GoogleAPIUtil.getInstance().trackEvent(
                                    "Details Page", "WhatsApp Share - product",
                                    null);
                        } else {
                            SocialShareUtil.shareTextOnly(extraMessage, fragment.getActivity());
                            GoogleAPIUtil.getInstance().trackEvent(
                                    "Details Page", "WhatsApp Share - product",
                                    null);
                        }
                        // The slug is stored under "Whatsapp Product Share" and sent with the
                        // "Product Share" analytics event.
                        values.put("Whatsapp Product Share", productDetails.getProduct().getSlug());
                        CommonAnalyticsUtil.getInstance()
                                .trackEvent("Product Share", values);

                        // Both the dialog and the fragment are dismissed once the share has been
                        // handed off.
                        fragment.getDialog().dismiss();
                        fragment.dismiss();
                        break;
                }
            }
        }, 300L);

    }

}
