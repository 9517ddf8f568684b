/*
 * Shows a full-width dialog for picking a product size. onViewCreated fills in the price, the
 * struck-through original price and the discount. renderData adds one element per variant, tagged
 * with the variant id. A click on an element goes first to the page click listener's sizeSelected
 * and is then recorded in selectedSize. selectSize restyles the elements against the product's
 * selected size, and onDetach clears the parent's isSizeSelected flag.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.listener.EspecialProductDetailsPageClickListener;
import com.evlanix.android.view.CustomFontTextView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;

import java.util.List;

@SuppressLint("ValidFragment")
@Instrumented
public class EspecialSizeSelection extends VoonikDialogFragment {
    ProductList.Product product;
    EspecialProductDetailsFragment eproductDetailsFragment;
    /**
     * Null until the first size click; it is set after the click listener has handled the click.
     */
    public ProductList.VariantDataMain selectedSize;
    /**
     * Stored as the tag of the confirm_buy view in renderData.
     */
    boolean showCart;
    /**
     * Built with the parent fragment and this dialog; it handles both size clicks and the
     * size-guide text.
     */
    EspecialProductDetailsPageClickListener especialProductDetailsPageClickListener;

    /**
     * Leaves product and the listener unset; only the other constructor provides them.
     */
    public EspecialSizeSelection() {
        super();
    }

    public EspecialSizeSelection(final EspecialProductDetailsFragment especialProductDetailsFragment, boolean showCart) {
        super(especialProductDetailsFragment, R.layout.size_selection, especialProductDetailsFragment.getClickListener());
        this.showCart = showCart;
        this.product = especialProductDetailsFragment.getProduct();
        this.eproductDetailsFragment = especialProductDetailsFragment;
        especialProductDetailsPageClickListener = new EspecialProductDetailsPageClickListener(
            especialProductDetailsFragment, this);
        // The dialog is made to fill the parent's width.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(view);
        ProductList.CouponOffer coupon_offer = product.getCoupon_offer();
        // The coupon's final price is shown only when a coupon exists and is available; otherwise
        // the product price is shown.
        if (coupon_offer != null && coupon_offer.isAvailable()) {
            aq.id(R.id.price).text((CharSequence) coupon_offer.getFinal_price());
        } else {
            aq.id(R.id.price).text((CharSequence) product.getPrice());
        }
        aq.id(R.id.original_price).text((CharSequence) product.getOriginal_price());
        // Example: a discount of "20" is shown as "(Save 20%)".
        aq.id(R.id.discount).text((CharSequence) ("(Save " + product.getDiscount() + "%)"));
        TextView discountPriceText = aq.id(R.id.original_price).getTextView();
        // OR-ing keeps the view's existing paint flags while adding strike-through.
        discountPriceText.setPaintFlags(discountPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void renderData() {
        Log.d(null, "renderData");
        final View rootView = getView();
        ViewGroup parent = (ViewGroup) getView().findViewById(R.id.size_list);
        // Clearing first keeps repeated renderData calls from duplicating the size elements.
        parent.removeAllViews();
        getView().findViewById(R.id.confirm_buy).setTag(showCart);
        final List<ProductList.VariantDataMain> sizes = product.getVariant_data_main();
        // A null variant list is treated as empty, so no elements are added.
        final int total = (sizes != null) ? sizes.size() : 0;
        for (int i = 0; i < total; i++) {
            View view = View.inflate(getActivity().getApplicationContext(), R.layout.size_each_element, null);
            // The variant id becomes the tag that selectSize compares with the product's selected
            // size.
            view.setTag(sizes.get(i).getId());
            CustomFontTextView sizeText = (CustomFontTextView) view.findViewById(R.id.size_value);
            // A key matching "free size" in any letter case is shown as "Free Size"; any other key
            // is shown as it is.
            sizeText.setText(sizes.get(i).getVariant_key().equalsIgnoreCase("Free size") ? "Free Size" :
                                 sizes.get(i).getVariant_key());
            parent.addView(view);
            // A final copy of the index lets the click listener pick its own variant.
            final int j = i;
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != especialProductDetailsPageClickListener) {
                        // The listener receives the clicked view, the variant, the dialog's root
                        // view and the product, before selectedSize changes.
                        especialProductDetailsPageClickListener.sizeSelected(v, sizes.get(j),
                            rootView,
                            product);
                    }
                    selectedSize = sizes.get(j);
                }
            };
            ViewInstrumentation.setOnClickListener(view, clickListener);
        }
        if (null != especialProductDetailsPageClickListener) {
            View sizeguide = getView().findViewById(R.id.size_selection_guide_text);
            ViewInstrumentation.setOnClickListener(sizeguide, especialProductDetailsPageClickListener);
        }
    }

    public void selectSize(String size) {
        try {
            // Highlighting compares each child's tag with product.getSelectedSize().
            View view = getView().findViewById(R.id.size_list);
            if (null != view) {
                ViewGroup parent = (ViewGroup) view;
                int total = parent.getChildCount();
                for (int k = 0; k < total; k++) {
                    // Every child is cast to TextView. Any exception here, such as a failed cast
                    // or a null tag, is printed, and children already restyled keep their new
                    // look.
                    TextView child = (TextView) parent.getChildAt(k);
                    if (child.getTag().toString().equals(product.getSelectedSize())) {
                        // The selected element gets the selected_button background and white text;
                        // the others get the border background and near-black text.
                        child.setBackgroundResource(R.drawable.selected_button);
                        child.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        child.setBackgroundResource(R.drawable.border);
                        child.setTextColor(Color.parseColor("#111111"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching clears the parent's isSizeSelected flag.
        if (null != eproductDetailsFragment) {
            if (eproductDetailsFragment.isSizeSelected) {
                eproductDetailsFragment.isSizeSelected = false;
            }
        }
    }
}
