/*
 * Shows deal images in a RecyclerView, one iv_deal_image cell per deal. When there are exactly two
 * deals, each image is a square half the screen wide; any other count uses loadQuizImage with the
 * layout's own size. Tapping an image opens the deal URL through the host activity and logs a
 * CATEGORY_DEALS event. The tap then records the URL as both the PDP source and the feed source.
 * The activity passed in must be a HomeActivity, because the click handler casts it.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;

import java.util.List;

@Instrumented
public class DealAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DealAdapter";

    Activity context;
    List<ProductList.DealItem> dealItemList;


    public DealAdapter(Activity context, List<ProductList.DealItem> dealItemList) {

        this.context = context;
        this.dealItemList = dealItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View subItem = LayoutInflater.from(context).inflate(R.layout.iv_deal_image, parent, false);
        final DealSubItemHolder holder = new DealSubItemHolder(subItem);
        // The listener is attached once per holder and reads the position only at click time, so a
        // recycled holder opens the deal it currently shows.
        ViewInstrumentation.setOnClickListener(holder.ivDeal,
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAdapterPosition gives -1 (NO_POSITION) while the holder is being removed or a
                // layout is pending. The upper bound guards against a list that has shrunk since
                // binding.
                if (holder.getAdapterPosition() != -1 && holder.getAdapterPosition() < getItemCount()) {
                    UrlUtil.openUrl(dealItemList.get(holder.getAdapterPosition()).getUrl(), (HomeActivity)DealAdapter.this.context);

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("url", dealItemList.get(holder.getAdapterPosition()).getUrl());
                    // The feed source is read here, before it is overwritten on the last line, so
                    // the event carries the source from before this tap.
                    params.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
                    CommonAnalyticsUtil.getInstance().trackEvent("CATEGORY_DEALS", params);
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Deals " + dealItemList.get(holder.getAdapterPosition()).getUrl());
                    CommonAnalyticsUtil.getInstance().setFeedSource("Deals "+dealItemList.get(holder.getAdapterPosition()).getUrl());
                }
            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            final int position) {
        if (viewHolder instanceof DealSubItemHolder) {
            DealSubItemHolder holder = (DealSubItemHolder) viewHolder;

            // Example: a 1080-pixel-wide display gives two 540x540 images, loaded at aspect ratio
            // 1.0.
            if(dealItemList.size() == 2) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;

                holder.ivDeal.getLayoutParams().width = width/2;
                holder.ivDeal.getLayoutParams().height = width/2;
                ImageUtil.loadImage(holder.ivDeal, dealItemList.get(position).getImage(), 1.0f);
            }
            else {
                ImageUtil.loadQuizImage(holder.ivDeal, dealItemList.get(position).getImage());
            }

            holder.itemView.invalidate();

        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return dealItemList == null ? 0 : dealItemList.size();
    }

    public class DealSubItemHolder extends RecyclerView.ViewHolder {
        ImageViewFresco ivDeal;

        public DealSubItemHolder(View itemView) {
            super(itemView);
            ivDeal = (ImageViewFresco) itemView.findViewById(R.id.iv_deal);
        }
    }
}
