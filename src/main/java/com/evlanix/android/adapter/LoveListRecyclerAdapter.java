/*
 * Backs a wish-list grid whose rows are one header view, the liked products and a trailing loading
 * footer. Adapter positions map to the list with an offset of one: position 0 is the header,
 * positions 1 to n show products 0 to n-1, and position n+1 is the footer. The footer's spinner
 * follows the static loading flag set through setLoadingStatus. render fills a product card with
 * either coupon lines or plain and struck-out prices and sends a shown event. Taps on a card's
 * heart or image pass the product at the current position to the LoveListClickListener, then are
 * logged as analytics events.
 */
package com.evlanix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.feed.EspecialProductHolder;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.model.ProductList;
import especial.core.util.DisplayUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class LoveListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProductList.Product> productList;
    private Context mContext;
    /**
     * One view instance, wrapped by the header holder; only position 0 uses it.
     */
    private View mHeaderView;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int HEADER = 1;
    private static final int PRODUCTS = 2;
    private static final int TYPE_LOADING = 3;
    /**
     * Static, so the loading state is shared by every instance of this adapter; it is read only
     * when the footer is bound, so a change shows once the footer is rebound.
     */
    private static boolean IS_DATA_LOADING = false;

    public void setLoveListClickListener(LoveListClickListener loveListClickListener) {
        this.loveListClickListener = loveListClickListener;
    }

    /**
     * Optional; both card tap handlers do nothing while it is null.
     */
    private LoveListClickListener loveListClickListener;

    public void setLoadingStatus(boolean isloading){
        IS_DATA_LOADING = isloading;
    }

    public LoveListRecyclerAdapter(Context context, List<ProductList.Product> productList,
                                   View headerView) {
        this.mContext = context;
        this.productList = productList;
        this.mHeaderView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Header holders wrap the supplied header view instead of inflating one.
        return i == HEADER ? new LoveListHeaderHolder(mHeaderView) :
                (i == PRODUCTS ? onCreateProductEspecialHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.especial_product_view_grid, viewGroup, false),viewGroup.getContext()) :
                (i == TYPE_LOADING ? new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.loading, viewGroup, false)) :
                        null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        if (getItemViewType(i) == PRODUCTS) {
            // Shifts past the header: adapter position 1 binds product 0.
            bindProductData((EspecialProductHolder) holder, i-1);
        } else if(getItemViewType(i) == TYPE_LOADING){
            bindLoadingViewHolder((LoadingViewHolder) holder,i);
        }
    }

    private void bindProductData(final EspecialProductHolder holder, int index) {
          render(productList.get(index), holder, mContext);
    }

    private void bindLoadingViewHolder(final LoadingViewHolder holder,int i) {
        Log.i("TAG","IS_DATA_LOADING ##:"+IS_DATA_LOADING+"::"+i);
        holder.progressSpinner.setVisibility(IS_DATA_LOADING?View.VISIBLE:View.INVISIBLE);

        // When not loading, the spinner slot collapses to full width and 1 pixel high. While
        // loading, the spinner gets back the layout params captured when its holder was built.
        if(!IS_DATA_LOADING){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            holder.progressSpinner.setLayoutParams(layoutParams);
            Log.i("TAG","IS_DATA_LOADING DONE");
        } else {
            holder.progressSpinner.setLayoutParams(holder.spinnerParams);
        }
    }

    @Override
    public int getItemCount() {
        // With no products only the header row exists and no footer is shown; otherwise the header
        // and footer add two rows, e.g. 3 products give 5 rows.
        if(productList.size() == 0){
            return 1;
        }
        return productList.size() + 2;
    }

    public int getDataItemCount() {
        return productList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 products, position 0 is HEADER, 4 (data count plus one) is TYPE_LOADING and 1 to
        // 3 are PRODUCTS. With an empty list the single position 0 is the header.
        return position == 0 ? HEADER :
                (position == getDataItemCount() + 1 ? TYPE_LOADING : PRODUCTS);
    }

    /**
     * Runs on every bind, so each branch resets what the other one sets on a recycled holder: the
     * coupon branch hides the price container, and the plain branch hides the coupon views.
     */
    public void render(final ProductList.Product data, final EspecialProductHolder holder, Context context) {

        if (data.getCoupon_offer() != null && data.getCoupon_offer().isAvailable()) {

            String roundOff = data.getCoupon_offer().getFinal_price();
            String discountType = data.getCoupon_offer().getFinal_discount_offer();
            String termsAndCondition = data.getCoupon_offer().getFinal_expires_at();
            String expire_text ="";



            // Blank expiry text becomes an empty string; otherwise the trimmed text is shown.
            expire_text = data.getCoupon_offer().getExpire_text().trim().isEmpty()? "":data.getCoupon_offer().getExpire_text().trim();
            holder.lineleft1.setText(roundOff);

            holder.lineleft2.setText(discountType);
            holder.lineright1.setText(expire_text);
            holder.lineright2.setText(termsAndCondition);
            if (data.getDiscount() > 0){
            }

            holder.couponDetails.setVisibility(View.VISIBLE);
            // The detailed coupon message, and the clickable coupon box, appear only when the
            // product supplies one.
            if(data.getCoupon_offer().getDetailed_message() != null) {
                holder.couponDetails.setClickable(true);
                holder.couponDetailedMsg.setVisibility(View.VISIBLE);
                holder.couponDetailedMsg.setText(data.getCoupon_offer().getDetailed_message());
            }else{
                holder.couponDetailedMsg.setVisibility(View.GONE);
            }
            holder.price_container.setVisibility(View.GONE);

        } else {

            holder.price_container.setVisibility(View.VISIBLE);
            holder.price.setText(data.getPrice());

            if (holder.price != null)
                holder.price.setTypeface(Typeface.DEFAULT_BOLD);

            // Discounted items show the original price struck out and, for a discount of 30, the
            // text " -30%".
            if (data.getDiscount() > 0) {

                holder.originalPrice.setText(data.getOriginal_price());
                holder.discount.setText(" -" + data.getDiscount() + "%");
                holder.discount.setTextColor(Color.parseColor("#D2511A"));
                holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originalPrice.setText("");
                holder.discount.setText("");
                // Clears the strike flag a recycled holder may still carry from a discounted
                // product.
                holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            holder.couponDetails.setVisibility(View.GONE);
            holder.lineleftmiddle.setVisibility(View.GONE);
        }

        holder.brand.setText(data.getBrand());

        // Every item on this list is liked, so the heart is always the filled one, tinted red.
        ImageUtil.loadImage(holder.likeImage, R.drawable.ic_heart_filled);

        holder.likeImage.getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

        ImageUtil.loadImage(holder.productImage, data.getImage(), 1.0f);

        // The shown event goes out each time the card is bound, including rebinds after scrolling.
        JSONObject jsonProductObj = CommonAnalyticsUtil.getInstance().eventObjectData(data);
        try {
            jsonProductObj.put("event_action","ProductShown");
            jsonProductObj.put("item_type","Product");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("WishlistPage", jsonProductObj);

    }

    /**
     * Builds a product card holder with 2dp side margins, a 4dp bottom margin and both tap
     * handlers; the cast of the layout params assumes the list is laid out by a GridLayoutManager.
     */
    EspecialProductHolder onCreateProductEspecialHolder(View cardView,Context context) {

        final EspecialProductHolder productHolder = new EspecialProductHolder(cardView);

        final int size = DisplayUtil.dpToPixel(2, context);
        int rawSizeInPx = DisplayUtil.dpToPixel(4, context);
        final GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) productHolder.itemView.getLayoutParams();
        params.setMargins(size, 0, size, rawSizeInPx);

        productHolder.itemView.setLayoutParams(params);
        // Like counts are not shown on this list.
        productHolder.likeCount.setVisibility(View.GONE);
        productHolder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loveListClickListener != null){
                    // Position is read at tap time and shifted past the header; the header (-1),
                    // the footer (n) and a missing position (-1 becomes -2) all fail the bounds
                    // check below.
                    int index = productHolder.getAdapterPosition() - 1;
                    if (productList.size() > index && index >= 0) {
                        ProductList.Product data = productList.get(index);
                        // The listener gets the adapter position, not the list index, e.g. product
                        // 0 arrives as position 1.
                        loveListClickListener.onRemoveClick(productHolder.getAdapterPosition(),data);
                        JSONObject jsonProductObj = CommonAnalyticsUtil.getInstance().eventObjectData(data);
                        try {
                            jsonProductObj.put("event_action","DisLikeImageClick");
                            jsonProductObj.put("item_type","Product");
                            jsonProductObj.put("position",productHolder.getAdapterPosition());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("WishlistPage", jsonProductObj);
                    }
                }
            }
        });
        productHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same offset and bounds check as the heart handler; the tapped view goes to the
                // listener along with the product.
                int index = productHolder.getAdapterPosition() - 1;
                if(loveListClickListener != null){
                    if (productList.size() > index && index >= 0) {
                        ProductList.Product data = productList.get(index);
                        loveListClickListener.onProductClick(data,v);
                        JSONObject jsonProductObj = CommonAnalyticsUtil.getInstance().eventObjectData(data);
                        try {
                            jsonProductObj.put("event_action","ImageClick");
                            jsonProductObj.put("item_type","Product");
                            jsonProductObj.put("landing_action","PdpPage");
                            jsonProductObj.put("position",productHolder.getAdapterPosition());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("WishlistPage", jsonProductObj);
                    }
                }

            }
        });

        return productHolder;
    }

    private static class LoveListHeaderHolder extends RecyclerView.ViewHolder{

        public LoveListHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for removing a product from the list and for opening it.
     */
    public interface LoveListClickListener{
        void onRemoveClick(int position, ProductList.Product product);
        void onProductClick(ProductList.Product product, View v);
    }

    private static class LoadingViewHolder  extends RecyclerView.ViewHolder{
        private ProgressBar progressSpinner;
        /**
         * Original spinner params, kept so bindLoadingViewHolder can restore them after collapsing
         * the spinner to 1 pixel.
         */
        private ViewGroup.LayoutParams spinnerParams;
        private TextView loading_text;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressSpinner = (ProgressBar) itemView.findViewById(R.id.progressSpinner);
            spinnerParams = progressSpinner.getLayoutParams();
            loading_text = (TextView) itemView.findViewById(R.id.loading_text);
            // The footer shows only the spinner, never its text.
            loading_text.setVisibility(View.GONE);
        }
    }
}
