/*
 * Caches the child views of a product card in public fields. Each view is resolved once in the
 * constructor, so binding code can set text, images and visibility without repeated lookups. A
 * field is null when the inflated layout has no view with that id. The root item view must be a
 * ViewGroup, because it is cast into parent.
 */
package com.evlanix.android.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.view.ImageViewFresco;

public class EspecialProductHolder extends RecyclerView.ViewHolder{
    /**
     * The root item view itself. The cast throws a ClassCastException if the layout's root is not
     * a ViewGroup.
     */
    public ViewGroup parent;
    public ImageViewFresco productImage;
    /**
     * addCollection and removeCollection come from the add_collections and
     * remove_collection_product ids.
     */
    public ImageView addCollection;
    public ImageView removeCollection;
    public LinearLayout productPriceDetails;
    public TextView brand;
    public TextView title;
    public TextView price;
    public TextView discount;
    public TextView originalPrice;
    public View coupon_message;
    public View sponsored_highlight;
    public LinearLayout couponDetails;
    public TextView couponMsg1;
    public TextView couponMsg2;
    public TextView couponDetailedMsg;
    /**
     * Bound to the product_stamp_feed id.
     */
    public TextView productStamp;
    /**
     * likeImage and likeCount come from the like_image and like_count_text ids.
     */
    public ImageViewFresco likeImage;
    public TextView likeCount;
    public TextView couponFoundText;
    public LinearLayout price_container;
    /**
     * Each of these six TextViews is bound to the id of the same name in the constructor.
     */
    public TextView lineleft1,lineleft2,lineleftmiddle,lineright1,lineright2,product_offers;



    public EspecialProductHolder(View itemView) {

        super(itemView);
        parent = (ViewGroup) itemView;
        price_container = (LinearLayout)itemView.findViewById(R.id.price_container);
        productImage = (ImageViewFresco) itemView.findViewById(R.id.image);
        productStamp = (TextView)itemView.findViewById(R.id.product_stamp_feed);
        likeImage = (ImageViewFresco)itemView.findViewById(R.id.like_image);
        likeCount = (TextView)itemView.findViewById(R.id.like_count_text);
        productPriceDetails = (LinearLayout) itemView.findViewById(R.id.product_price_details);
        brand = (TextView) itemView.findViewById(R.id.brand);
        title = (TextView) itemView.findViewById(R.id.title);
        price = (TextView) itemView.findViewById(R.id.price);
        originalPrice = (TextView) itemView.findViewById(R.id.original_price);
        discount = (TextView) itemView.findViewById(R.id.discount);
        couponDetails = (LinearLayout) itemView.findViewById(R.id.coupon_details);
        // couponMsg1 and couponMsg2 read the ids line1 and line2.
        couponMsg1 = (TextView) itemView.findViewById(R.id.line1);
        couponMsg2 = (TextView) itemView.findViewById(R.id.line2);
        couponDetailedMsg = (TextView) itemView.findViewById(R.id.detailed_message);
        addCollection = (ImageView)itemView.findViewById(R.id.add_collections);
        removeCollection = (ImageView)itemView.findViewById(R.id.remove_collection_product);
        couponFoundText = (TextView) itemView.findViewById(R.id.coupon_found);
        lineleft1 = (TextView)itemView.findViewById(R.id.lineleft1);
        lineleft2 = (TextView)itemView.findViewById(R.id.lineleft2);
        lineleftmiddle = (TextView)itemView.findViewById(R.id.lineleftmiddle);
        lineright1 = (TextView)itemView.findViewById(R.id.lineright1);
        lineright2 = (TextView)itemView.findViewById(R.id.lineright2);
        product_offers = (TextView)itemView.findViewById(R.id.product_offers);
        // coupon_message and sponsored_highlight are kept as plain Views, so only View methods
        // apply without a cast. coupon_message comes from the coupon_message5 id.
        coupon_message = itemView.findViewById(R.id.coupon_message5);
        sponsored_highlight = itemView.findViewById(R.id.sponsored_highlight);

    }
}
