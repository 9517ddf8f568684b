/*
 * Shows one outfit "look" for the selected product in a dialog: a main image, up to four product
 * thumbnails with prices, and occasion tabs for moving between looks. When the product has no
 * looks yet, renderData requests them and the callback parses the reply into the product and calls
 * renderData again. With looks present, renderData builds the tabs and calls displayLook, which
 * fills the image views, tags each one and registers the fragment as their click listener. onClick
 * then reads those tags to open product details or, for the add-to-cart button, to find the look
 * in buyLookClicked and hand its variants to the cart.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.Look;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;

import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class CompleteTheLookFragment extends VoonikDialogFragment implements CallbackWrapperStack.CallbackWrapper, View.OnClickListener {

    /**
     * Main image URL of the look to open first; only the two-argument constructor sets it. When it
     * is non-null, the tab bar stays hidden, lookindex chooses the starting look, and product 0
     * moves from look_item1 to the fifth slot.
     */
    String lookImageUrl;

    /**
     * Public no-argument constructor, which Android needs to recreate a fragment.
     */
    public CompleteTheLookFragment() {
    }

	@Override
	public void onStart() {
        super.onStart();
        // The dialog window exists once the dialog has started, so its background is set to plain
        // white here.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.WHITE));
    }

    public CompleteTheLookFragment(ProductDetailsFragment productdet) {
        // Uses the purple layout only when the config flag "show_purple_complete_look" parses as
        // true and the product's first look has a non-empty main image URL. For example, flag
        // "true" with looks[0] main image "" gives complete_the_look. Because it reads looks[0],
        // productdet.product must already hold at least one look.
        super(productdet, (((Boolean.valueOf(AppConfig.getInstance().get("show_purple_complete_look", "false"))) && (!productdet.product.getLooks()[0].getMainImageUrl().isEmpty())) ? R.layout.purple_complete_the_look : R.layout.complete_the_look), productdet.getClickListener());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public CompleteTheLookFragment(ProductDetailsFragment productdet, String imageurl) {
        // Always uses the purple layout and records the URL of the look to open.
        super(productdet, (R.layout.purple_complete_the_look), productdet.getClickListener());
        this.lookImageUrl = imageurl;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Finds the look being shown by matching look_item1's tag, which displayLook sets, against
     * each look's main image URL. It takes the last match, or index 0 if nothing matches, then
     * closes the dialog and passes that look's variants to HomeActivity.showCart.
     */
    public void buyLookClicked(View v) {

        Look[] feedsLooks = getSelectedProduct().getLooks();

        // Going up two levels expects the add-to-cart button to sit two levels below a view that
        // contains look_item1.
        View view = (View) v.getParent().getParent();
        View clikedLook = view.findViewById(R.id.look_item1);
        int i = 0;
        int lookIndex = 0;
        // displayLook tags look_item1 with the look's main image URL. Only when that URL is empty
        // does it use product 0's slug instead, which matches no URL, so lookIndex stays 0.
        String s = clikedLook.getTag().toString();
        for (i = 0; i < getSelectedProduct().getLooks().length; i++) {
            if (!getSelectedProduct().getLooks()[i].getMainImageUrl().isEmpty() && (getSelectedProduct().getLooks()[i].getMainImageUrl().equals(s))) {
                Log.d("main image url", s);
                Log.d("is it queal", getSelectedProduct().getLooks()[i].getMainImageUrl());
                lookIndex = i;
            }
        }

        JSONArray looksFeeds = getSelectedProduct().getLooks()[lookIndex].getVariants();

        getSelectedProduct().getLooks()[lookIndex].getLookPrice();

        dismiss();
        // The host activity must be a HomeActivity, or this cast throws.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.showCart(looksFeeds);

        dismiss();
    }

    @Override
    public void callback(String url, String json, AjaxStatus status, Properties extraData) {
        // Reached only from the looks request in renderData. Once the looks are parsed, renderData
        // sets up the occasion tabs and shows the look matching lookImageUrl.
        if (JsonParserUtil.parseProductFull(getSelectedProduct(), json)) {
            renderData();
        }
        // This runs whether or not parsing succeeded.
        if (lookImageUrl != null) {
            getSelectedProduct().setImage(lookImageUrl);
        }

    }

    /**
     * Errors are ignored, so displayLook, which hides the loading view, is not reached.
     */
    @Override
    public void onError(String url, String error, AjaxStatus status) {
    }


    /**
     * Returns the index of the last look whose non-empty main image URL equals lookImageUrl, or 0
     * if none does. For example, URLs ["", "a", "b"] with lookImageUrl "b" give 2.
     */
    public int lookindex(Product prod){
        int lookIndex = 0;
        for (int i = 0; i < prod.getLooks().length; i++) {
            if (!prod.getLooks()[i].getMainImageUrl().isEmpty() && (prod.getLooks()[i].getMainImageUrl().equals(lookImageUrl))) {
                lookIndex = i;
            }
        }
        return lookIndex;
    }
    @Override
    public void renderData() {
        // Null looks means they have not been fetched. For slug "red-dress" this requests
        // "recommendations/red-dress.json?looks=true". The fragment itself is the callback, so the
        // reply comes back through callback, which re-enters this method.
        if (getSelectedProduct().getLooks() == null) {
            String url = "recommendations/" + getSelectedProduct().getSlug() + ".json?looks=true";
            HttpClientHelper.getInstance().request(0, url, null, null, (CallbackWrapperStack.CallbackWrapper) this);

        } else {

            int i = 0;
            int j = 0, k = 0;

            if (lookImageUrl != null) {

                i = lookindex(getSelectedProduct());
            }


            int looks_length = getSelectedProduct().getLooks().length;
            ArrayList<Integer> totalLooksWithOccassions = new ArrayList<Integer>();
            // Collects the indices of looks that have a real occasion. The literal text "null" and
            // the empty string count as missing.
            for (k = 0; k < looks_length; k++) {
                String occ = getSelectedProduct().getLooks()[k].getOccasion();
                if (occ != null && !occ.equals("null") && !occ.equals("")) {
                    totalLooksWithOccassions.add(k);
                }
                System.out.println(totalLooksWithOccassions);
            }

            ViewGroup lkbuttons = (ViewGroup) getView().findViewById(R.id.lookbuttons);
            int l = lkbuttons.getChildCount();
            int len = totalLooksWithOccassions.size();
            // The tab bar is shown only when at least two looks have an occasion and no starting
            // look URL was given.
            if (len>1 && (lookImageUrl==null)) {
                ViewGroup lookbuttons = (ViewGroup) getView().findViewById(R.id.lookbuttons);
                lookbuttons.setVisibility(View.VISIBLE);
            }
            // Button j is labelled with the occasion of the j-th look that has one. Buttons past
            // len are hidden, and all of them are hidden when len is 1 or less. For example, len 3
            // with 5 buttons labels buttons 0–2 and hides 3 and 4.
            for (j = 0; j < l; j++) {
                View view = lkbuttons.getChildAt(j);
                if (view instanceof Button) {
                    Button button = (Button) lkbuttons.getChildAt(j);
                    if (len>1 && j<len){
                        button.setText(getSelectedProduct().getLooks()[totalLooksWithOccassions.get(j)].getOccasion());
                    }else{
                        button.setVisibility(ViewGroup.GONE);
                    }
                }
            }

            displayLook(i);


        }

    }

    /**
     * Hides the loading view and highlights the tab button whose integer tag equals i. It then
     * fills the slots from look i's products: product 1 goes to look_item2, product 3 to
     * look_item3 and product 2 to look_item4. The fifth slot gets product 4, or product 0 when
     * lookImageUrl is set.
     */
    public void displayLook(int i) {
        ViewGroup lookk = (ViewGroup) getView().findViewById(R.id.looks);
        final AQuery aqq = new AQuery(lookk);
        aqq.id(R.id.feed_view_initial_loading).visibility(ViewGroup.GONE);

        int k = 0, j = 0;
        ViewGroup buttonsContainer = (ViewGroup) getView().findViewById(R.id.lookbuttons);

        int l = buttonsContainer.getChildCount();
        for (j = 0; j < l; j++) {
            View view = buttonsContainer.getChildAt(j);
            if (view instanceof Button) {
                Button button = (Button) view;
                // Every button in the tab bar must carry an integer tag, or parseInt throws
                // NumberFormatException.
                int s = Integer.parseInt(button.getTag().toString());
                if (s == i) {
                    button.setBackgroundResource(R.drawable.tab_bar_background_selected);
                } else {
                    button.setBackgroundColor(Color.parseColor("#ffffff"));
                    button.setTextColor(Color.parseColor("#000000"));
                }
            }
        }
        if (getSelectedProduct().getLooks() != null && getSelectedProduct().getLooks().length > 0) {
            Look look = getSelectedProduct().getLooks()[i];
            ViewGroup lookView = (ViewGroup) getView().findViewById(R.id.look);
            AQuery aq = new AQuery(lookView);

            ViewGroup vertical1 = (ViewGroup) lookView.findViewById(R.id.ver1);
            AQuery aq1 = new AQuery(vertical1);

            ViewGroup vertical2 = (ViewGroup) lookView.findViewById(R.id.ver2);
            AQuery aq2 = new AQuery(vertical2);

            displayLookItem(aq1, 1, R.id.look_item2, look);
            TextView t2 = (TextView) getView().findViewById(R.id.TextView2);
            displayPrice(t2, 1, R.id.TextView2, look);

            TextView t3 = (TextView) getView().findViewById(R.id.TextView3);
            TextView t4 = (TextView) getView().findViewById(R.id.TextView4);
            TextView t5 = (TextView) getView().findViewById(R.id.TextView5);
            displayPrice(t3, 3, R.id.TextView3, look);
            displayPrice(t4, 2, R.id.TextView4, look);

            // Without a starting URL, product 0 fills look_item1 and k becomes 4. For example, a
            // look with 5 products shows products 0, 1, 3, 2 and 4 in slots 1 to 5. With a
            // starting URL, k stays 0 and product 0 moves to the fifth slot.
            if(lookImageUrl == null)
            {
                k = 4;
                displayLookItem(aq, 0, R.id.look_item1, look);
            }

            displayLookItem(aq2, k, R.id.look_item5, look);
            displayPrice(t5, k, R.id.TextView5, look);

            displayLookItem(aq1, 3, R.id.look_item3, look);
            displayLookItem(aq2, 2, R.id.look_item4, look);

            // If the look has a main image URL, look_item1 shows that image, the add-to-cart
            // button is wired, the total price appears as "Rs " plus the price, and look_item1's
            // tag becomes the URL for buyLookClicked. Otherwise look_item1 shows product 0's
            // image, tagged with its slug, and the cart button gets no listener here.
            if (look.getProducts().length > 0) {

                if (!getSelectedProduct().getLooks()[i].getMainImageUrl().isEmpty()) {

                    ImageUtil.loadImage(aq.id(R.id.look_item1), getSelectedProduct().getLooks()[i].getMainImageUrl());
                    aq.id(R.id.look_item1).visible();

                    aq.id(R.id.BUTTON_ADD_LOOK_TO_CART).clicked(this);

                    Button LookPrice = (Button) getView().findViewById(R.id.look_price); //total price
                    String lprice = String.valueOf(getSelectedProduct().getLooks()[i].getLookPrice());
                    lprice = "Rs " + lprice;
                    LookPrice.setText(lprice);

                    aq.id(R.id.look_item1).tag(look.getMainImageUrl());
                } else {
                    ImageUtil.loadImage(aq.id(R.id.look_item1), look.getProducts()[0].getImage());
                    aq.id(R.id.look_item1).tag(look.getProducts()[0].getSlug());
                }

            }
        }
    }

    /**
     * Does nothing when the look has no product at index i, so that slot keeps its layout
     * visibility. Otherwise it shows the slot's container, loads the product image, and tags the
     * view with the product slug for onClick.
     */
    private void displayLookItem(AQuery aq, int i, int id, Look look) {
        if (i < look.getProducts().length) {
            if (id == R.id.look_item2) {
                aq.id(R.id.look_item2_container).visible();
            } else if (id == R.id.look_item3) {
                aq.id(R.id.look_item3_container).visible();
            } else if (id == R.id.look_item4) {
                aq.id(R.id.look_item4_container).visible();
            } else if (id == R.id.look_item5) {
                aq.id(R.id.look_item5_container).visible();
            }

            aq.id(id).image(look.getProducts()[i].getImage(), false, true, 0, 0, null, -1, 0.0f).visible();
            aq.id(id).tag(look.getProducts()[i].getSlug());
            aq.id(id).clicked(this);

        }
    }

    /**
     * Uses the same bounds check as displayLookItem, so a price appears only for a product that
     * exists.
     */
    private void displayPrice(TextView t, int i, int id, Look look) {
        if (i < look.getProducts().length) {
            t.setVisibility(ViewGroup.VISIBLE);
            t.setText(look.getProducts()[i].getPrice());
            t.setText(look.getProducts()[i].getPrice());
        }
    }

    /**
     * Image clicks close the dialog and pass the view to HomeActivity.productDetailsClicked. The
     * view's tag holds a slug, except look_item1, which holds the main image URL when the look has
     * one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.look_item1:
            case R.id.look_item2:
            case R.id.look_item3:
            case R.id.look_item4:
            case R.id.look_item5:
                dismiss();
                HomeActivity activity = (HomeActivity) getActivity();
                activity.productDetailsClicked(view);
                break;
            case R.id.BUTTON_ADD_LOOK_TO_CART:
                buyLookClicked(view);
                break;
            default:
                break;
        }
    }
}
