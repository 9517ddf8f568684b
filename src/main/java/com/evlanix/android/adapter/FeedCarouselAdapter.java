/*
 * Feeds a product carousel in a RecyclerView, binding each product's image, name, brand, prices,
 * stamp and discount into a fixed-width card. onCreateViewHolder inflates the card and attaches a
 * click handler that records analytics and then opens the product. It does this either by
 * returning the product's slug to a NewSearchActivity caller or by asking a HomeActivity to show
 * the details page. The source string is read when a card is clicked, so a later setSource affects
 * the next click. bindItem relies on the margin width that onCreateViewHolder computes.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.search.NewSearchActivity;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.model.ProductList;
import especial.core.util.DisplayUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class FeedCarouselAdapter extends RecyclerView.Adapter<FeedCarouselAdapter.CustomViewHolder> {

    /**
     * Must be a NewSearchActivity or a HomeActivity, since click handling casts it to one of the
     * two.
     */
    private Context context;
    private List<ProductList.Product> products;
    /**
     * 8dp in pixels, set in onCreateViewHolder; a holder must exist before any bind, so the value
     * is set before bindItem uses it.
     */
    private int dp=0;
    /**
     * Analytics label sent with every click; read at click time, not captured per holder.
     */
    private String source = "";

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageViewFresco img;
        TextView tvName;
        TextView tvBrand;
        TextView tvSellingPrice;
        TextView tvRealPrice;
        TextView tvDiscount;
        TextView tvStamp;

        public CustomViewHolder(View view) {
            super(view);

            img = (ImageViewFresco) view.findViewById(R.id.imgProduct);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvBrand = (TextView) view.findViewById(R.id.tvBrand);
            tvSellingPrice = (TextView) view.findViewById(R.id.tvSellingPrice);
            tvRealPrice = (TextView) view.findViewById(R.id.tvRealPrice);
            tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
            tvStamp = (TextView) view.findViewById(R.id.tvTag);
        }
    }

    public FeedCarouselAdapter(Context context, List<ProductList.Product> products, String src) {
        this.products = products;
        this.context = context;
        this.source = src;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // Recomputed for each new holder; the result depends only on the context, so every call
        // gives the same value.
        dp = DisplayUtil.dpToPixel(8, context);
        final CustomViewHolder holder = new CustomViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.carousel_product, viewGroup, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                // A tap that lands while the item is being removed, or before layout, has no
                // position; it is ignored rather than indexing the list with -1.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                CommonAnalyticsUtil.getInstance().setFeedSource(source);
                CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
                Map<String, String> datum = new ArrayMap<String, String>();
                datum.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                datum.put("Source", source);
                CommonAnalyticsUtil.getInstance().trackEvent("Clicks to PDP", datum);
                // Matches the concrete activity by its simple class name. A search caller gets the
                // product slug back as an activity result and is then closed; any other context is
                // treated as a HomeActivity.
                if (context.getClass().getSimpleName().equals("NewSearchActivity")) {                                   
                    Intent intent = new Intent();
                    intent.putExtra("from", "Search_Fragment");
                    intent.putExtra("productid", products.get(holder.getAdapterPosition()).getSlug());
                    ((NewSearchActivity)context).setResult(Activity.RESULT_OK, intent);
                    JSONObject jsonProductObj = CommonAnalyticsUtil.getInstance().eventObjectData(products.get(holder.getAdapterPosition()));
                    try {
                        jsonProductObj.put("event_action", "ImageClick");
                        jsonProductObj.put("widget_type", source);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonProductObj);
                    if (context != null)
                    ((NewSearchActivity)context).finish();
                } else {
                    JSONObject jsonProductObj = CommonAnalyticsUtil.getInstance().eventObjectData(products.get(holder.getAdapterPosition()));
                    try {
                        jsonProductObj.put("event_action", "ImageClick");
                        jsonProductObj.put("widget_type", source);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    CommonAnalyticsUtil.getInstance().sendVtapEvent("Widget", jsonProductObj);
                    String sku = products.get(holder.getAdapterPosition()).getSlug();
                    ((HomeActivity) context).showProductDetailsPage(sku, false, false,"");
                }        
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        bindItem(customViewHolder, i);
    }

    private void bindItem(CustomViewHolder customViewHolder, int i){
        // Positions outside the list leave the holder untouched.
        if (i < products.size() && i >= 0) {
           
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPixel(140, context), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first card gets a leading margin, so with dp at 8dp every card sits 8dp
            // from its neighbour and the first also sits 8dp from the edge.
            if (i == 0) {
                params.setMargins(dp, 0, dp, 0);
            } else {
                params.setMargins(0, 0, dp, 0);
            }
            customViewHolder.itemView.setLayoutParams(params);
            ImageUtil.loadImage(customViewHolder.img, products.get(i).getImage());
            String name = products.get(i).getName();
            customViewHolder.tvName.setText(name);
            customViewHolder.tvBrand.setText(products.get(i).getBrand());
            
            ProductList.CouponOffer couponOffer =  products.get(i).getCoupon_offer();
        // An available coupon replaces the shown selling price with the coupon's final price.
        if(couponOffer != null && couponOffer.isAvailable()){
            customViewHolder.tvSellingPrice.setText(couponOffer.getFinal_price());
        }else{
            customViewHolder.tvSellingPrice.setText(products.get(i).getPrice());

        }
            customViewHolder.tvRealPrice.setText(products.get(i).getOriginal_price());
            // The struck-out original price is hidden when it equals the plain price, and
            // INVISIBLE keeps its space in the layout. The comparison uses the plain price even
            // when the coupon price is the one shown.
            if (products.get(i).getPrice().equals(products.get(i).getOriginal_price())) {
                customViewHolder.tvRealPrice.setVisibility(View.INVISIBLE);
            } else {
                customViewHolder.tvRealPrice.setVisibility(View.VISIBLE);
            }

            // ORing the flag changes nothing if it is already set, so setting it on every bind of
            // a recycled holder has no extra effect.
            customViewHolder.tvRealPrice.setPaintFlags(customViewHolder.tvRealPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A stamp of zero or one character is hidden.
            if (products.get(i).getProduct_stamp().length() > 1) {
                customViewHolder.tvStamp.setVisibility(View.VISIBLE);
                customViewHolder.tvStamp.setText(products.get(i).getProduct_stamp());
            } else {
                customViewHolder.tvStamp.setVisibility(View.GONE);
            }

            // A discount of 30, for example, shows as "(30%)"; zero or a negative value hides the
            // label.
            if (products.get(i).getDiscount() > 0) {
                customViewHolder.tvDiscount.setVisibility(View.VISIBLE);
                customViewHolder.tvDiscount.setText("(" + products.get(i).getDiscount() + "%)");
            } else {
                customViewHolder.tvDiscount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products != null ? products.size() : 0;
    }
    
    /**
     * Already bound cards need no rebind, because their click handlers read this field when
     * tapped.
     */
    public void setSource(String src)
    {
        this.source = src;
    }
}
