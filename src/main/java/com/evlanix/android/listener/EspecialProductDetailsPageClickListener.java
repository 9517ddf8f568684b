/*
 * Handles every click on the product details screen and its size, delivery, size guide and look
 * panels, with onClick routing each view id to a handler method. The handlers read and change
 * state held by the product details fragment: the current product, its selected size, its
 * isSizeSelected flag and its root view. Most handlers open a panel through a fragment transaction
 * on the activity's back stack or send an HTTP request through HttpClientHelper, and nearly all of
 * them log analytics events. The add button cycles between tags "0" and "2": a successful cart
 * request relabels it "GO TO BAG" with tag "2", and the next press then goes to checkout instead
 * of posting again.
 */
package com.evlanix.android.listener;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.analytics.ProductAnalyticsHelper;
import com.evlanix.android.fragment.CheckDeliveryFragment;
import com.evlanix.android.fragment.CompleteTheLookFragment;
import com.evlanix.android.fragment.EspecialCheckDeliveryFragment;
import com.evlanix.android.fragment.EspecialProductDetailsFragment;
import com.evlanix.android.fragment.EspecialSizeGuide;
import com.evlanix.android.fragment.EspecialSizeSelection;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SocialShareUtil;

import especial.core.model.DeliveryStatus;
import especial.core.model.ProductList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared by the views it is set on; its behaviour depends on which constructor
 * built it, because size clicks need a size selection panel.
 */
public class EspecialProductDetailsPageClickListener implements View.OnClickListener {
    EspecialProductDetailsFragment productDetails;
    /**
     * Null when the one-argument constructor was used; the size_each_element case checks for null
     * and then ignores the click.
     */
    EspecialSizeSelection sizeSelectionFragment;
    /**
     * Read by the look1 to look3 cases to show the look whose number is stored in the clicked
     * view's tag.
     */
    CompleteTheLookFragment completeTheLookFragment;

    /**
     * Set true when an add to a sized cart path starts, and reset to false in both the success and
     * the error callback, so it is true only while such a request is pending.
     */
    private boolean variantAddedOnce;
    /**
     * Read only by addToCart, where the cart-posting branch and the sized path run only while it
     * is false; it starts false.
     */
    private boolean variantArray;
    private DeliveryStatus deliveryStatus = null;

    /**
     * Used where no size selection panel exists; size_each_element clicks are then ignored.
     */
    public EspecialProductDetailsPageClickListener(EspecialProductDetailsFragment productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * Used by the size selection panel, so size_each_element clicks can read the panel's
     * selectedSize and view.
     */
    public EspecialProductDetailsPageClickListener(EspecialProductDetailsFragment productDetails, EspecialSizeSelection sizeSelectionFragment) {
        this.productDetails = productDetails;
        this.sizeSelectionFragment = sizeSelectionFragment;
    }

    @Override
    public void onClick(View view) {
        // Shared by the add, buy and confirm cases, each of which fills in its own keys before
        // tracking.
        Map<String, String> skuEvent = new HashMap<String, String>();
        switch (view.getId()) {
            case R.id.whatsapp_share_button_new:
            // Both share buttons flash the click highlight, then share through the same path.
            case R.id.ButtonShare: {
                clickRect(view);
            shareButtonClicked(view);
            break;
        }
            case R.id.ButtonAddToCart:
                // Add-to-bag through the older button never goes to checkout; it either adds the
                // single size or opens the size panel.
                buyButtonClicked(false, view);
                break;
            case R.id.ButtonAsk: {
                askButtonClicked(view);
                break;
            }
            case R.id.size_guide_label:
            case R.id.size_selection_guide_text: {
                clickRect(view);
            openSizeGuide(view);
            break;
        }
            case R.id.size_guide_close:
            // Both close buttons pop the top back stack entry, which is the panel that contains
            // them.
            case R.id.product_info_close: {
                ((HomeActivity) productDetails.getActivity()).showClickIndication(view);
                closeProductInfo(view);
                break;
            }
            case R.id.size_each_element: {
                if (sizeSelectionFragment != null) {
                    // The panel's selectedSize may be null; sizeSelected then finds the variant by
                    // the clicked view's tag.
                    sizeSelected(view, sizeSelectionFragment.selectedSize, sizeSelectionFragment.getView(), productDetails.getProduct());
                }
                break;
            }
            case R.id.blurb_text_view_more: {
                ((HomeActivity) productDetails.getActivity()).showClickIndication(view);
                viewMoreBlurb(view);
                break;
            }
            case R.id.look_item1:
            case R.id.look_item2:
            case R.id.look_item3:
            case R.id.look_item4:
            case R.id.look_item5:
                // The label index comes from the id, with any other id in this group falling
                // through to 5; for example, look_item3 gives "Look Item 3".
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "Look Item " + (view.getId() == R.id.look_item1 ? 1 : view.getId() == R.id.look_item2 ? 2 : view.getId() == R.id.look_item3 ? 3 : view.getId() == R.id.look_item4 ? 4 : 5), "");
                if (productDetails.getActivity() != null) {
                    // The current panel is closed first, then the activity opens the product for
                    // the clicked look item.
                    productDetails.getActivity().onBackPressed();
                    ((HomeActivity) productDetails.getActivity()).productDetailsClicked(view);
                }
                break;
            case R.id.look1:
            case R.id.look2:
            case R.id.look3: {
                // The tag holds the look number as text; parseInt throws NumberFormatException if
                // it is not numeric.
                String id = view.getTag().toString();
                completeTheLookFragment.displayLook(Integer.parseInt(id));
                completeTheLookFragment.setFullWidth(true);
                break;
            }
            case R.id.like_details_container: {
                // The query is built on the clicked container, so the like count text view is
                // looked up inside it.
                AQuery aq = new AQuery(view);
                likeButtonClicked(view);
                // Read after likeButtonClicked has called likeDislike; the stored count is a
                // string, so a non-numeric value would throw NumberFormatException.
                String likeCountText = productDetails.getProduct().getLike_count() != null ? DisplayUtils.getFormattedCount(Integer.parseInt(productDetails.getProduct().getLike_count())) : null;
                aq.id(R.id.like_count_text).text(likeCountText);
                break;
            }

            case R.id.ButtonInfo:
            case R.id.check_delivery_container:
            // The info, delivery container and check delivery views all open the same delivery
            // panel.
            case R.id.ButtonCheckDelivery: {
                clickRect(view);
            checkDeliveryClicked(view);
            break;
        }
            case R.id.btnOKTutorial: {
            if (productDetails != null && productDetails.getView() != null) {
                // Fades the tutorial overlay from fully opaque to transparent.
                ObjectAnimator animatorOut = ObjectAnimator.ofFloat(productDetails.getView().findViewById(R.id.RLPDPTutorial), View.ALPHA, 1.0f, 0.0f);
                animatorOut.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The overlay is removed from layout only after the
                                                // fade ends, so the fade stays visible.
                                                productDetails.getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }

                );
                animatorOut.setInterpolator(new LinearInterpolator());
                // 500 ms linear fade; the listener's other callbacks do nothing.
                animatorOut.setDuration(500).start();
            }
            break;
        }
            case R.id.add_to_cart_new: {
            // The tag is "2" after a successful add, when the button reads "GO TO BAG"; "0" means
            // nothing has been added yet.
            String move = String.valueOf(view.getTag());
            // Adds directly when a size is already chosen and flagged, or when the tag is "2"; a
            // selected size must still exist in both cases. For example, tag "2" with size "15"
            // set calls addToCart(false, false, "2"), which forces checkout.
            if (productDetails != null && productDetails.getProduct() != null && productDetails.getProduct().getSelectedSize() != null && (productDetails.isSizeSelected == true || move.equals("2"))) {
                addToCart(false, false, move);
            } else {
                ((TextView) productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("ADD TO BAG");
                productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("0");
                buyButtonClicked(false, view);
            }

            // Analytics run whichever branch was taken, but only when a product is loaded.
            if (productDetails.getProduct() != null) {
                skuEvent.put("product", String.valueOf(productDetails.getProduct().getProduct_id()));
                skuEvent.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                skuEvent.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                CommonAnalyticsUtil.getInstance().trackEvent("ADD TO BAG - NEW PDP", skuEvent);

                JSONObject json_data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
                try {
                    json_data.put("event_action", "AddToCartButtonClicked");
                    json_data.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", json_data);
            }
            break;
        }
            case R.id.buy_new:
                // Unlike add_to_cart_new there is no tag "2" shortcut; a size must be chosen and
                // flagged, and the add always goes to checkout.
                if (productDetails != null && productDetails.getProduct() != null && productDetails.getProduct().getSelectedSize() != null && productDetails.isSizeSelected == true) {
                    addToCart(true, false, String.valueOf(view.getTag()));
                } else {
                    buyButtonClicked(true, view);
                }

                if (productDetails.getProduct() != null) {
                    skuEvent.put("product", String.valueOf(productDetails.getProduct().getProduct_id()));
                    skuEvent.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                    skuEvent.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                    CommonAnalyticsUtil.getInstance().trackEvent("BUY NOW - NEW PDP", skuEvent);

                    JSONObject json_data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
                    try {
                        json_data.put("event_action", "BuyNowButtonClick");
                        json_data.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", json_data);
                }

                break;

            case R.id.confirm_buy: {
                // The tag must be a Boolean that says whether to check out, or the cast throws
                // ClassCastException. Its text is then "true" or "false", never "2", so the
                // selected size is always used, and closeBtn pops the size panel before the add.
                addToCart((Boolean) view.getTag(), true, String.valueOf(view.getTag()));
                skuEvent.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                skuEvent.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                CommonAnalyticsUtil.getInstance().trackEvent("BUY After Size Select", skuEvent);
                JSONObject json_data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
                try {
                    json_data.put("event_action", "BuyNowButtonClick");
                    // Only this case records the chosen size on the event.
                    json_data.put("size", productDetails.getProduct().getSelectedSize());
                    json_data.put("landing_action", "CartPage");
                    json_data.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", json_data);
                break;
            }
        }
    }

    /**
     * Re-renders the blurb as HTML from its current text, then hides the view-more link that was
     * clicked.
     */
    public void viewMoreBlurb(View view) {
        AQuery aq = new AQuery(view.getRootView());
        aq.id(R.id.blurb_text).text(
                Html.fromHtml(aq.id(R.id.blurb_text).getText().toString()));
        view.setVisibility(View.GONE);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Blurb View More", "");
    }

    /**
     * Opens customer support whether or not a product is loaded.
     */
    public void askButtonClicked(View view) {
        if (productDetails != null && productDetails.getProduct() != null) {
        }
        ((HomeActivity) productDetails.getActivity()).launchCustomerSupport(true);
    }

    public void shareButtonClicked(final View view) {
        // The share text is the product's recommendation path built from its slug, followed by a
        // configurable message with a built-in default.
        final String extraMessage = "http://www.shopzo.example/recommendations/" + productDetails.getProduct().getSlug() + "\n" + AppConfig.getInstance().get("whataspp_share_messege", "DownloadShopzo , India's fastest growing shopping app \n https://play.google.com/store/apps/details?id=com.evlanix.android&hl=en ");
        final Map<String, String> eventProperties = new HashMap<String, String>();
        // The event object is built now and filled in when the delayed share runs.
        final JSONObject obj = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());

        // The share runs 300 ms later on the calling thread's looper, while the "WhatsApp Share"
        // event below is sent right away, before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shares the product image with the text when an SD card is available, and only
                // the text otherwise; both log the same label.
                if (DeviceInfoUtil.isSDCardAvailable()) {
                    SocialShareUtil.shareImageAndText(null, extraMessage, productDetails.getProduct().getImage(), productDetails.getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                } else {
                    SocialShareUtil.shareTextOnly(extraMessage, productDetails.getActivity());
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share - product", null);
                }
                eventProperties.put("Whatsapp Product Share", productDetails.getProduct().getSlug());
                CommonAnalyticsUtil.getInstance().trackEvent("Product Share", eventProperties);

                try {
                    obj.put("event_action", "WhatsappShareButtonClick");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", obj);
            }
        }, 300);
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "WhatsApp Share", productDetails.getSlugOrId());
    }


    /**
     * Marks the tapped size, redraws the size views and logs the selection. When variantData is
     * null the variant is found by matching the view's tag to variant ids, with the last match
     * winning; for example, tag "42" matches the variant whose id is 42.
     */
    public void sizeSelected(View view, ProductList.VariantDataMain variantData, View productDetailsView, ProductList.Product product) {
        if (variantData == null) {
            List<ProductList.VariantDataMain> list = productDetails.getProduct().getVariant_data_main();
            for (int i = 0; i < list.size(); i++) {
                if (String.valueOf(view.getTag()).equals(String.valueOf(list.get(i).getId())))
                    variantData = list.get(i);
            }
        }
        // Without a matching variant the size views are not redrawn, but the tapped view is still
        // styled and selected below.
        if (variantData != null)
            productDetails.reDrawSize(variantData, view, productDetailsView);
        // A plain text size view gets the rounded selected background; a container styles its
        // size_value child instead.
        if (view instanceof TextView)
            ((TextView) view).setBackgroundResource(R.drawable.rounded_corner_rect_size_selected);
        else {
            // The null check guards only the background; the next line casts and colours
            // size_value regardless.
            if (view.findViewById(R.id.size_value) != null)
                view.findViewById(R.id.size_value).setBackgroundResource(R.drawable.size_pdp_background_selected);
            ((TextView) view.findViewById(R.id.size_value)).setTextColor(Color.WHITE);
        }
        // The selection stored on the fragment is the view's tag text.
        productDetails.selectSize(view.getTag().toString());
        JSONObject data;
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
        Map<String, String> eventProperties = new HashMap<String, String>();
        eventProperties.put("Product_slug", productDetails.getProduct().getSlug());
        CommonAnalyticsUtil.getInstance().trackEvent("Size selection", eventProperties);

        data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
        try {
            data.put("event_action", "SizeSelectWidgetClick");
            // The size key and id are sent only when a variant was found.
            if (variantData != null) {
                data.put("size", variantData.getVariant_key());
                data.put("size_id", variantData.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", data);
        // The product source is recorded only while the fragment is attached to an activity.
        if (productDetails.getActivity() != null) {
            ProductAnalyticsHelper.getInstance().addProductSource(productDetails.getProduct().getProduct_id(), CommonAnalyticsUtil.getInstance().getSourceofPDP(), HomeActivity.getAppSource());
        }
    }

    /**
     * Adds the product to the cart or goes to checkout. An index of "2" forces checkout and leaves
     * selectedSize as the empty string, which is not null, so the size check passes with no size
     * chosen. Any other index uses the product's selected size, and a null size shows the "Please
     * select a Size" toast.
     */
    public void addToCart(boolean toCheckOut, boolean closeBtn, String index) {
        if (productDetails.getProduct() != null) {
            String selectedSize = "";
            if (!index.equals("2")) {
                selectedSize = productDetails.getProduct().getSelectedSize();
            } else {
                toCheckOut = true;
            }

            if (selectedSize != null) {

                if (closeBtn) {
                    // Closes the size panel before the cart opens or the add request is sent.
                    productDetails.getActivity().onBackPressed();
                }
                if (toCheckOut) {
                    // The price values are turned into strings by concatenation, so a null value
                    // is sent as the text "null".
                    CommonAnalyticsUtil.getInstance().addToCart(productDetails.getContext(), selectedSize,
                            productDetails.getProduct().getPrice() + "",
                            productDetails.getProduct().getFacebookProductId() + "",
                            productDetails.getProduct().getOriginal_price() + "");

                    if (productDetails.getActivity() != null) {
                        ProductAnalyticsHelper.getInstance().addProductSource(productDetails.getProduct().getProduct_id(), CommonAnalyticsUtil.getInstance().getSourceofPDP(), HomeActivity.getAppSource());
                    }

                    ((HomeActivity) productDetails.getContext()).showCart(selectedSize, new CheckDeliveryFragment.DeliveryCallback(){
                        @Override
                        public void updateDelivery(String deliveryMessage, String postalCode) {
                            String url = "products/" + productDetails.getProduct().getProduct_id() + "/delivery_status.json";
                            url += "?zipcode=" + postalCode;

                            Properties headers = new Properties();
                            headers.setProperty("Content-Type", "application/json");
                            HttpClientHelper.getInstance().request(0, url, headers, null, productDetails.deliveryMsgCallback);
                        }
                    });
                    // After the cart opens, the button and flag are reset, so coming back to the
                    // page requires a new size pick.
                    productDetails.isSizeSelected = false;
                    ((TextView) productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("ADD TO BAG");
                    productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("0");

                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Selected", "");
                    Map<String, String> eventProperties = new HashMap<String, String>();
                    eventProperties.put("Product_slug", productDetails.getProduct().getSlug());
                    CommonAnalyticsUtil.getInstance().trackEvent("Size selection", eventProperties);
                } else if (!variantArray) {
                    String addToCartUrl = "shopping_cart.json";
                    // With an empty size the URL stays the bare "shopping_cart.json".
                    if (!variantArray & selectedSize != null && selectedSize.length() > 0) {
                        // An add puts the size in the path unless another is still on its way;
                        // then it posts to the bare "shopping_cart.json". For example, size "123"
                        // gives "shopping_cart/123/add_to_cart.json".
                        boolean isList = !variantAddedOnce & !variantArray;
                        if (isList) {
                            addToCartUrl = "shopping_cart/" + selectedSize + "/add_to_cart.json";
                            variantAddedOnce = true;
                        }
                    }
                    // A stored pincode is sent as the zip parameter.
                    Object pincode = SharedPref.getInstance().getPref("pincode");
                    if (pincode != null) {
                        addToCartUrl += "?zip=" + pincode.toString();
                    }

                    // The payment method defaults to "cod" and is saved on first use, so later
                    // adds send the same value.
                    String p_m = SharedPref.getInstance().getPrefString("p_m");
                    if (p_m == null) {
                        p_m = "cod";
                        SharedPref.getInstance().setPref("p_m", "cod");
                    }
                    // Appends with "&" when a query already exists, otherwise "?"; for example,
                    // "shopping_cart/123/add_to_cart.json?zip=560001&payment_method=cod".
                    addToCartUrl += (addToCartUrl.contains("?") ? "&" : "?") + "payment_method=" + p_m.toString();


                    HttpClientHelper.getInstance().request(0, addToCartUrl, null, null, new CallbackWrapperStack.CallbackWrapper() {
                        @Override
                        public void callback(String url, String html, AjaxStatus status, Properties headerMap) {
                            // Cleared in both outcomes so the next add uses the sized path again.
                            variantAddedOnce = false;
                            // The UI is touched only while the fragment still has a view and its
                            // activity is not finishing.
                            if (productDetails.getView() != null && !productDetails.getActivity().isFinishing()) {
                                if (productDetails.getView().findViewById(R.id.add_to_cart_new) != null) {
                                    ((TextView) productDetails.getView().findViewById(R.id.add_to_cart_new)).setText("GO TO BAG");
                                    // Tag "2" makes the next add_to_cart_new click take the
                                    // checkout path in addToCart.
                                    productDetails.getView().findViewById(R.id.add_to_cart_new).setTag("2");
                                    productDetails.isSizeSelected = false;
                                }
                                Toast.makeText(productDetails.getActivity().getApplicationContext(), "Successfully Added to Bag", Toast.LENGTH_LONG).show();
                                try {
                                    JSONObject resObj = new JSONObject(html);
                                    // The badge count is the length of the reply's "cart_items"
                                    // array; a parse failure is only logged, after the success
                                    // toast has been shown.
                                    int cartItemCount = resObj.getJSONArray("cart_items").length();
                                    ((HomeActivity)productDetails.getActivity()).updateCartItemCountIndicator(cartItemCount);
                                } catch (JSONException e) {
                                    Log.e("JSONException", "" + e);
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onError(String url, String html, AjaxStatus status) {
                            variantAddedOnce = false;
                            if (productDetails.getView() != null && !productDetails.getActivity().isFinishing()) {
                                Toast.makeText(productDetails.getActivity().getApplicationContext(), "Failed to Add to BAG.Please try again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(productDetails.getActivity(), "Please select a Size", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Chooses the action from the number of sizes: one size is selected automatically and added,
     * using the clicked view's tag as the index; several sizes open the size panel; none or null
     * counts as sold out.
     */
    public void buyButtonClicked(boolean toCheckOut, View view) {
        final Map<String, String> skuEvent = new HashMap<String, String>();
        if (productDetails != null && productDetails.getProduct() != null && view != null) {
            JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
            if (productDetails.getProduct().getSizes() != null && productDetails.getProduct().getSizes().size() > 0) {
                if (productDetails.getProduct().getSizes().size() == 1) {
                    // The size id becomes the selected size as text; for example, a single size
                    // with id 15 gives "15".
                    productDetails.getProduct().setSelectedSize(productDetails.getProduct().getSizes().get(0).getId() + "");
                    addToCart(toCheckOut, false, view.getTag() + "");
                } else {
                    sizeButtonClicked(view);
                    GoogleAPIUtil.getInstance().trackEvent("Details Page", "Buy Button", productDetails.getSlugOrId());
                    skuEvent.put("Buy Success Product_slug", productDetails.getSlugOrId());
                    skuEvent.put("Buy Success Product Quality Rating", productDetails.getProduct().getProduct_quality_rating() + "");
                }
            } else {
                GoogleAPIUtil.getInstance().trackEvent("Details Page", "Sold Out Clicked", productDetails.getSlugOrId());
                // The sold-out case shows a toast, then logs the failed buy with out-of-stock
                // details.
                Toast.makeText(productDetails.getActivity().getApplicationContext(), "Sold Out", Toast.LENGTH_SHORT).show();
                skuEvent.put("Buy Fail Product_slug", productDetails.getProduct().getSlug());
                skuEvent.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                skuEvent.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                skuEvent.put("Buy Fail Product Quality Rating", productDetails.getProduct().getProduct_quality_rating() + "");
                CommonAnalyticsUtil.getInstance().trackEvent("Buy Button Click", skuEvent);
                try {
                    data.put("event_action", "BuyNowButtonClick");
                    data.put("message", "Out of stock");
                    data.put("reason", "Out of stock");
                    data.put("status", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", data);
            }
        }
    }

    public void sizeButtonClicked(View view) {
        // The second argument is true only when the clicked view's tag is "1".
        EspecialSizeSelection sizeSelectionFragment = new EspecialSizeSelection(productDetails, (view.getTag().equals("1")));
        productDetails.setSizeSelectionFragment(sizeSelectionFragment);
        sizeSelectionFragment.setFullWidth(true);
        int[] pos = new int[2];
        // The panel is placed at {0, 0}.
        sizeSelectionFragment.setLocation(pos);

        FragmentManager fm = productDetails.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);


        transaction.setTransitionStyle(R.anim.abc_slide_in_bottom);
        transaction.addToBackStack(null);

        // Added by tag with no container id; addToBackStack lets the close buttons remove it
        // through onBackPressed.
        transaction.add(sizeSelectionFragment, "product_info_dialog");
        transaction.commit();
    }

    /**
     * Opens the delivery check panel. Its callback shows the returned message and pincode on the
     * details fragment and logs a PincodeCheck event with both values.
     */
    public void checkDeliveryClicked(View view) {
        EspecialCheckDeliveryFragment checkDeliveryFragment = new EspecialCheckDeliveryFragment(productDetails);
        checkDeliveryFragment.setFullWidth(true);
        checkDeliveryFragment.setCallback(new EspecialCheckDeliveryFragment.DeliveryCallback() {
            @Override
            public void updateDelivery(String deliveryMessage, String pincode) {
                if (productDetails != null) {
                    productDetails.updateDeliveryMessage(deliveryMessage, pincode);
                    JSONObject obj = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
                    try {
                        obj.put("event_action", "PincodeCheck");
                        obj.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
                        obj.put("big_info", deliveryMessage);
                        obj.put("pincode", pincode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", obj);
                }
            }
        });
        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        pos[0] = 0;
        pos[1] = 0;

        // The panel is placed at {0, 0}, whatever the clicked view's position.
        checkDeliveryFragment.setLocation(pos);

        FragmentManager fm = productDetails.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.addToBackStack(null);

        transaction.add(checkDeliveryFragment, "check_delivery_dialog");
        transaction.commit();
        // The option event is logged when the panel opens; the check event is logged later in the
        // callback.
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Check Delivery", productDetails.getSlugOrId());
        CommonAnalyticsUtil.getInstance().trackEvent("Check Delivery - PDP");
        JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
        try {
            data.put("event_action", "PincodeCheckOption");
            data.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", data);
    }

    public void likeButtonClicked(View view) {
        // The fragment toggles the like state; the count text is refreshed by the onClick caller.
        productDetails.likeDislike();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "LikeOrDislike", "");
    }

    /**
     * Opens the size guide from the right, on the back stack, so its close button removes it with
     * onBackPressed.
     */
    public void openSizeGuide(View view) {
        EspecialSizeGuide sizeGuide = new EspecialSizeGuide(productDetails);
        FragmentManager fm = productDetails.getActivity().getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();


        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.fade_out);
        transaction.addToBackStack(null);

        transaction.add(sizeGuide, "size_guide");


        transaction.commit();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide", "");
        CommonAnalyticsUtil.getInstance().trackEvent("Size Guide Clicked");
        JSONObject data = CommonAnalyticsUtil.getInstance().eventObjectData(productDetails.getProduct());
        try {
            data.put("event_action", "SizeSelectWidgetClick");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", data);
    }

    public void closeProductInfo(View view) {
        // Pops the top back stack entry, which closes whichever panel is open, though the event is
        // always labelled as the size guide close.
        productDetails.getActivity().onBackPressed();
        GoogleAPIUtil.getInstance().trackEvent("Details Page", "Size Guide Close Button", "");
    }

    /**
     * On Android 5.0 and later, swaps the view's background for the click highlight for 500 ms,
     * then restores the saved drawable; older versions get no highlight.
     */
    public void clickRect(final View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Drawable prevDrawable = view.getBackground();
            view.setBackgroundResource(R.drawable.click_rect);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setBackground(prevDrawable);
                }
            }, 500);

        }
    }

}
