/*
 * Drives a RecyclerView feed whose rows are a mixed list of products, promotions, ads, store and
 * deal carousels, headers, an in-feed filter bar and a "no items" message, with an extra loading
 * row at the end. getItemViewType picks a row type from the class of each list element.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder sends the
 * holder to a per-type binder. The adapter registers with a DataLoadingSubject, whose start and
 * finish callbacks toggle the trailing loading row. Product image clicks send an analytics event
 * and open a detail fragment; like clicks toggle the like state.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiNative;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.data.DataLoadingSubject;
import com.evlanix.android.data.FeedItemPaginatedManager;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.model.Ads;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.CirclePageIndicator;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.com.google.gson.Gson;

import especial.core.model.BlogFeed;
import especial.core.model.BollywoodStyleCheck;
import especial.core.model.ProductList;
import especial.core.util.BuildUtil;
import especial.core.util.DisplayUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class RecyclerFeedAdapter extends RecyclerView.Adapter implements DataLoadingSubject.DataLoadingCallbacks {
    /**
     * View-type codes returned by getItemViewType. LOAD_MORE and GENERIC_HOLDER are negative, so
     * they never collide with the content codes 0 to 12. BLOG_FEED and BOLLYWOOD_FEED can be
     * returned but have no case in onCreateViewHolder, so those rows get the empty-view holder and
     * onBindViewHolder binds nothing for them.
     */
    final int LOAD_MORE = -2;
    final int GENERIC_HOLDER = -1;
    final int HEADER = 0;
    final int STORE_ITEM = 1;
    final int DEAL_ITEM = 2;
    final int PRODUCT = 3;
    final int PRODUCT_LOOK = 4;
    final int PROMOTION = 5;
    final int PROMOTION_COUPON = 6;
    final int BLOG_FEED = 7;
    final int BOLLYWOOD_FEED = 8;
    final int PRODUCT_GRID = 9;
    final int NO_ITEMS = 10;
    final int ADS = 11;
    final int FILTER_IN_FEED = 12;
    /**
     * When true, getItemCount reports one row beyond the data, and getItemViewType maps that extra
     * position to LOAD_MORE.
     */
    boolean showLoadingMore = false;
    LayoutInflater inflater;
    /**
     * Raw list of mixed element types, taken from the manager at construction and replaceable
     * through setData. The class of each element decides its row type.
     */
    List feedItems;
    FeedItemPaginatedManager feedItemPaginatedManager;
    DataLoadingSubject dataLoadingSubject;
    Activity context;
    /**
     * Defaults to true, which renders non-look products with the grid layout; feedViewType reports
     * it as 4 or 1.
     */
    private boolean isFourFeed = true;
    /**
     * Used as the filter bar's click listener, as the target for selected filters when it is a
     * RecyclerFeedFragment, and as the fragment whose exit and return transitions are set when a
     * product detail page opens.
     */
    Fragment callingFragment;
    private static final String TAG = "RecyclerFeedAdapter";
    /**
     * Stored as the PDP source in analytics when a product image is clicked.
     */
    private String source = null;

    /**
     * The Activity is later cast to AppCompatActivity on product image clicks and to HomeActivity
     * on header and promotion clicks, so it must be both for those clicks to work.
     */
    public RecyclerFeedAdapter(Activity context, DataLoadingSubject dataLoadingSubject, FeedItemPaginatedManager feedItemPaginatedManager, Fragment callingFragment, String source) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataLoadingSubject = dataLoadingSubject;
        dataLoadingSubject.registerCallback(this);
        feedItems = feedItemPaginatedManager.getList();
        this.feedItemPaginatedManager = feedItemPaginatedManager;
        this.callingFragment = callingFragment;
        this.source = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case PRODUCT_LOOK:
                view = inflater.inflate(R.layout.especial_product_view_looks, viewGroup, false);
                vh = onCreateProductEspecialHolder(view, context);
                break;
            case PRODUCT:
                view = inflater.inflate(R.layout.especial_product_view, viewGroup, false);
                vh = onCreateProductEspecialHolder(view, context);
                break;
            case ADS:
                view = inflater.inflate(R.layout.especial_ads, viewGroup, false);
                vh = new EspecialAds(view, viewGroup);
                break;
            case PRODUCT_GRID:
                view = inflater.inflate(R.layout.especial_product_view_grid, viewGroup, false);
                vh = onCreateProductEspecialHolder(view, context);
                break;
            case NO_ITEMS:
                view = inflater.inflate(R.layout.no_items_layout, viewGroup, false);
                vh = new NoItemsHolder(view);
                break;
            case PROMOTION:
                view = inflater.inflate(R.layout.especial_promotion_flash_sale, viewGroup, false);
                vh = new EspecialPromotionHolder(view);
                break;
            case PROMOTION_COUPON:
                view = inflater.inflate(R.layout.especial_promotion_coupon, viewGroup, false);
                vh = new EspecialPromotionCouponHolder(view);
                break;

            case DEAL_ITEM:
                view = inflater.inflate(R.layout.especial_deal_items, viewGroup, false);
                vh = new EspecialDealItemHolder(view);
                break;
            case STORE_ITEM:
                view = inflater.inflate(R.layout.especial_store_items, viewGroup, false);
                vh = new EspecialStoreItemHolder(view);
                break;
            case FILTER_IN_FEED:
                view = inflater.inflate(R.layout.filter_in_feed, viewGroup, false);
                vh = new FilterInFeedHolder(view);
                break;
            case HEADER:
                view = inflater.inflate(R.layout.header_layout, viewGroup, false);
                vh = new HeaderHolder(view);
                break;
            case LOAD_MORE:
                view = inflater.inflate(R.layout.infinite_loading, viewGroup, false);
                vh = new LoadingMoreHolder(view);
                break;
            // GENERIC_HOLDER falls through into default, so a list whose first element is neither
            // a deal nor a store item gets the empty layout.
            case GENERIC_HOLDER:
            default:
                view = inflater.inflate(R.layout.empty_view, viewGroup, false);
                vh = new EmptyViewHolder(view);
                break;

        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case FILTER_IN_FEED:
                onBindFilterInFeed((FilterInFeedHolder) holder, position);
                break;
            case PRODUCT_GRID:
            case PRODUCT:
            case PRODUCT_LOOK:
                onBindProduct((EspecialProductHolder) holder, position);
                break;
            case ADS:
                onBindAds((EspecialAds) holder, position);
                break;
            case STORE_ITEM:
                onBindStoreItem((EspecialStoreItemHolder) holder, position);
                break;
            case PROMOTION:
                onBindPromotion((EspecialPromotionHolder) holder, position);
                break;
            case PROMOTION_COUPON:
                onBindPromotionCoupon((EspecialPromotionCouponHolder) holder, position);
                break;
            case DEAL_ITEM:
                onBindDealItem((EspecialDealItemHolder) holder, position);
                break;
            case HEADER:
                onBindHeaderElement((HeaderHolder) holder, position);
                break;
            case LOAD_MORE:
                onBindLoadingElement((LoadingMoreHolder) holder, position);
                break;

            case NO_ITEMS:
                onBindNoItems((NoItemsHolder) holder, position);
                break;
        }

    }


    /**
     * Builds a new FilterInFeedAdapter on every bind. When a filter is applied, the first entry of
     * the manager's filter data is replaced with the chosen FilterNew, the rows refresh, the
     * selection is copied to the fragment, and the feed reloads.
     */
    private void onBindFilterInFeed(FilterInFeedHolder holder, int position) {
        ProductList.FilterNew fn = (ProductList.FilterNew) feedItems.get(position);
        FilterInFeedAdapter adapter = new FilterInFeedAdapter(context, fn);
        // The cast throws ClassCastException unless callingFragment implements
        // View.OnClickListener.
        holder.view.setOnClickListener((View.OnClickListener) callingFragment);
        adapter.setCallBack(new FilterInFeedAdapter.CallBack() {
            @Override
            public void applyFilterInFeed(ArrayMap<String, List<String>> selectedFilters, ProductList.FilterNew fn) {
                List filterList = feedItemPaginatedManager.getFilterData();
                // Requires the filter list to be non-empty, otherwise set(0, ...) throws
                // IndexOutOfBoundsException.
                filterList.set(0, fn);
                feedItemPaginatedManager.setFilterData(filterList);
                // Redraws the rows with the updated filter entry before the reload request starts.
                notifyDataSetChanged();
                if (callingFragment instanceof RecyclerFeedFragment)
                    ((RecyclerFeedFragment) callingFragment).selectedFilters = selectedFilters;
                // The page argument "1" restarts loading from the first page with the new
                // selection.
                feedItemPaginatedManager.reloadWithFilterData(selectedFilters, "1");
            }
        });
        holder.recyclerView.setAdapter(adapter);
    }

    private void onBindProduct(final EspecialProductHolder holder, int position) {
        ProductList.Product product = (ProductList.Product) feedItems.get(position);
        render(product, holder, context);
        // Tags the row view with the position it was bound at.
        holder.itemView.setTag(position);
    }

    /**
     * Builds InMobi's primary view sized to the container's current width and places it in the
     * container. Any exception thrown here is caught by onBindAds, which then falls back to AdMob.
     */
    private void showInmobiAds(final EspecialAds adsHolder, int position) {
        Ads ads = (Ads) feedItems.get(position);
        final InMobiNative inMobiNative = ads.getInMobiNative();
        if (adsHolder.container != null) {
            View view = inMobiNative.getPrimaryViewOfWidth(adsHolder.container,
                    adsHolder.container, adsHolder.container.getWidth());
            // Holders are recycled, so an ad view from an earlier bind is removed first, leaving
            // only the new one in the container.
            if (adsHolder.container.getChildCount() >= 1) {
                adsHolder.container.removeAllViews();
            }

            adsHolder.container.addView(view);

        }
        // The whole row reports the click to InMobi and opens the ad's landing page.
        adsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inMobiNative.reportAdClickAndOpenLandingPage();
            }
        });
        adsHolder.parentView.setVisibility(View.VISIBLE);
        adsHolder.text_title.setText(inMobiNative.getAdTitle());
        adsHolder.text_desc.setText(inMobiNative.getAdDescription());
        adsHolder.text_cta.setText(inMobiNative.getAdCtaText());
        ImageUtil.loadImage(adsHolder.image, inMobiNative.getAdIconUrl());


    }

    /**
     * Each bind issues a fresh AdRequest with default settings into the holder's AdView.
     */
    private void showAdmobAd(EspecialAds adsHolder) {
        AdView adView = adsHolder.adView;
        adView.setPadding(0, 0, 0, 0);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * InMobi is tried first when its config flag reads "true"; otherwise AdMob loads when its flag
     * reads "true". If neither matches, the holder is left as inflated. If either the InMobi path
     * or the config lookup throws, the AdMob flag is checked again and AdMob is shown if it is
     * enabled.
     */
    private void onBindAds(final EspecialAds adsHolder, int position) {
        try {
            if (AppConfig.getInstance().get("enable_inmobi_ads_feed_new", "false").equals("true")) {
                showInmobiAds(adsHolder, position);

            } else if (AppConfig.getInstance().get("enable_admob_feed", "true").equals("true")) {
                showAdmobAd(adsHolder);
            }
        } catch (Exception e) {
            if (AppConfig.getInstance().get("enable_admob_feed", "true").equals("true")) {
                showAdmobAd(adsHolder);
            }
        }
    }

// render product
    public void render(ProductList.Product product, EspecialProductHolder holder, Context context) {


        if (!StringUtils.isEmpty(product.getProduct_stamp())) {
            holder.productStamp.setText(product.getProduct_stamp());
            holder.productStamp.setVisibility(View.VISIBLE);
        } else {
            holder.productStamp.setVisibility(View.GONE);
        }

        if (product.isHighlight()) {
            holder.sponsored_highlight.setVisibility(View.VISIBLE);
        } else {
            holder.sponsored_highlight.setVisibility(View.INVISIBLE);
        }

        holder.brand.setText(product.getBrand());
        holder.couponDetails.setVisibility(View.GONE);
        holder.lineleftmiddle.setVisibility(View.GONE);
        holder.price_container.setVisibility(View.VISIBLE);

        // The strike-through flag is OR-ed onto the existing flags, so repeating it on each bind
        // has no further effect.
        holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
        if (product.getCoupon_offer() != null && product.getCoupon_offer().isAvailable()) {
            String coupon_price = product.getCoupon_offer().getFinal_price();
            String coupon_offer = product.getCoupon_offer().getFinal_discount_offer();
            String coupon_expire_text = product.getCoupon_offer().getFinal_expires_at();

            // getExpire_text must not be null, since trim() is called on it. For example, an
            // expire text of " Ends " and final_expires_at of "2 days" give "Ends 2 days"; a blank
            // tag gives " 2 days" with a leading space.
            String tag = product.getCoupon_offer().getExpire_text();
            if (tag.trim().isEmpty()) {
                tag = "";
            } else {
                tag = product.getCoupon_offer().getExpire_text().trim();
            }
            holder.lineleft1.setText(tag + " " + coupon_expire_text);
            holder.lineleft1.setVisibility(View.VISIBLE);
            holder.coupon_message.setVisibility(View.VISIBLE);
            holder.price.setText(coupon_price);
            holder.originalPrice.setText(product.getOriginal_price());

            // A discount of 20 renders as "(Save 20%)".
            if (product.getDiscount() > 0) {
                holder.discount.setText("(Save " + product.getDiscount() + "%)");
                holder.discount.setVisibility(View.VISIBLE);
            } else {
                holder.discount.setVisibility(View.GONE);
            }
        } else {
            holder.price.setText(product.getPrice());
            if (product.getDiscount() > 0) {
                holder.originalPrice.setText(product.getOriginal_price());
                holder.discount.setText("(Save " + product.getDiscount() + "%)");
                holder.discount.setVisibility(View.VISIBLE);
            } else {
                // For a product without a discount, the texts are blanked rather than the views
                // hidden, so the discount view keeps whatever visibility an earlier bind gave it.
                holder.originalPrice.setText("");
                holder.discount.setText("");
            }
            holder.coupon_message.setVisibility(View.GONE);
            holder.lineleft1.setVisibility(View.GONE);
            holder.couponDetails.setVisibility(View.GONE);
        }
        // like_count is a string parsed as an int. A null or non-numeric value throws
        // NumberFormatException, which is not caught here and escapes the bind.
        holder.likeCount.setText(DisplayUtils.getFormattedCount(Integer.parseInt(product.getLike_count())));
        if (product.isLiked()) {
            ImageUtil.loadImage(holder.likeImage, R.drawable.ic_heart_filled);
            // The colour filter is applied to the drawable only after the filled heart is loaded,
            // and only in the liked state.
            holder.likeImage.getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            ImageUtil.loadImage(holder.likeImage, R.drawable.ic_heart_outline);
        }
        ImageUtil.loadImage(holder.productImage, product.getImage(), 1.0f);

        // The offer tag is shown whenever an offer object exists with a non-empty tag, even if
        // isAvailable() is false.
        ProductList.CouponOffer offer = product.getCoupon_offer();
        if (offer != null) {
            String coupon_tag = offer.getCoupon_tag();
            if (coupon_tag != null && !coupon_tag.isEmpty()) {
                holder.product_offers.setText(coupon_tag);
                holder.product_offers.setVisibility(View.VISIBLE);
            } else
                holder.product_offers.setVisibility(View.GONE);

        } else
            holder.product_offers.setVisibility(View.GONE);


    }

    /**
     * Splits on single spaces and skips the empty pieces that repeated spaces produce. Each word
     * gets its first character upper-cased and the rest lower-cased, and the words are joined with
     * single spaces. For example, "hELLO   wORLD" becomes "Hello World". A null input throws.
     */
    public static String toTitleCase(String input) {
        String[] strArray = input.split(" ");
        StringBuffer str = new StringBuffer();
        for (int j = 0; j < strArray.length; j++) {
            if (strArray[j].length() > 0) {
                str.append(Character.toUpperCase(strArray[j].charAt(0)));
                str.append(strArray[j].substring(1).toLowerCase()).append(" ");
            }
        }
        return str.toString().trim();
    }

    /**
     * Copies each store item's image and URL into parallel arrays at matching indexes for the
     * pager adapter.
     */
    private void onBindStoreItem(final EspecialStoreItemHolder holder, int position) {
        List<ProductList.StoreItem> storeItems = (List<ProductList.StoreItem>) feedItems.get(position);
        String[] images = new String[storeItems.size()];
        String[] urls = new String[storeItems.size()];
        for (int i = 0; i < storeItems.size(); i++) {
            images[i] = storeItems.get(i).getImage();
            urls[i] = storeItems.get(i).getUrl();
        }
        final EspecialImagePagerAdapter imageAdapter = new EspecialImagePagerAdapter(context, images, urls);
        // new Handler() binds to the calling thread's looper, which is the UI thread during a
        // bind. The runnable captures this holder and this bind's adapter and applies them 500 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.imagePager.setAdapter(imageAdapter);
                holder.imagePager.setCurrentItem(0);
                // Changes the height on the existing LayoutParams object to 100 dp, converted to
                // pixels.
                ViewGroup.LayoutParams lp = holder.imagePager.getLayoutParams();
                lp.height = DisplayUtils.dpToPixel(100, context);
                // The indicator is attached after the adapter is set, so it sees the pages of this
                // bind.
                holder.indicator.setViewPager(holder.imagePager);
            }
        }, 500);

    }

    /**
     * Creates a new DealAdapter and a new horizontal layout manager on every bind.
     */
    private void onBindDealItem(EspecialDealItemHolder holder, int position) {
        List<ProductList.DealItem> dealItems = (List<ProductList.DealItem>) feedItems.get(position);
        DealAdapter dealAdapter = new DealAdapter(context, dealItems);
        holder.horizontalRecycler.setAdapter(dealAdapter);
        holder.horizontalRecycler.setLayoutManager(new CrashLessLinearLayoutManager(context, CrashLessLinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * Does nothing unless the promotion has a URL. The expiry string is parsed as "yyyy-MM-dd
     * HH:mm:ss" in the default time zone, and a countdown runs for the milliseconds left, ticking
     * every 1000 ms. For example, an expiry 90 seconds ahead gives a diff of 90000.
     */
    private void onBindPromotion(EspecialPromotionHolder holder, int position) {
        final ProductList.Promotion promotions = (ProductList.Promotion) feedItems.get(position);
        if (promotions.getUrl() != null) {
            if (promotions.getImage() != null) {
                ImageUtil.loadImage(holder.flashImage, promotions.getImage().trim());
            }
            holder.flashTitle.setText(promotions.getTitle());
            //begin display counter
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date futureDate = sdf.parse(promotions.getExpires_in());
                long futureTime = futureDate.getTime();
                long currentTime = System.currentTimeMillis();
                long diff = futureTime - currentTime;
                // The running timer is kept as a tag on the row under the R.id.flash_timer key, so
                // a recycled row cancels its earlier countdown instead of running two.
                Object previous = holder.itemView.getTag(R.id.flash_timer);
                if (previous instanceof DisplayUtils.CounterClass) {
                    ((DisplayUtils.CounterClass) previous).cancel();
                }
                DisplayUtils.CounterClass timer = new DisplayUtils.CounterClass(diff, 1000, new com.androidquery.AQuery(holder.itemView));
                holder.itemView.setTag(R.id.flash_timer, timer);
                timer.start();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //end display counter
    }

    private void onBindPromotionCoupon(final EspecialPromotionCouponHolder holder, int position) {
        final ProductList.Promotion promotion = (ProductList.Promotion) feedItems.get(position);

        // All coupon rendering is delegated to the holder's own render method.
        holder.render(promotion, context);


    }

    private void onBindNoItems(NoItemsHolder holder, int position) {
        final FeedItemPaginatedManager.NoItems noItems = (FeedItemPaginatedManager.NoItems) feedItems.get(position);
        holder.noItemsMsg.setText(noItems.getNoItemsText());
    }

    @Override
    public int getItemCount() {
        int count = feedItems == null ? 0 : feedItems.size();
        //Show a loading item at the bottom of the list
        if (showLoadingMore) {
            return count + 1;
        }
        return count;
    }

    /**
     * Counts only the data elements, excluding the trailing loading row.
     */
    public int getDataItemCount() {
        return feedItems == null ? 0 : feedItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= getDataItemCount() || getDataItemCount() <= 0)
            return LOAD_MORE;
        else {
            Object object = feedItems.get(position);
            if (object instanceof FeedItemPaginatedManager.NoItems) {
                return NO_ITEMS;
            } else if (object instanceof ProductList.Product) {
                if (((ProductList.Product) object).isLook())
                    return PRODUCT_LOOK;
                else
                    return isFourFeed ? PRODUCT_GRID : PRODUCT;
            } else if (object instanceof ProductList.Promotion) {
                // A collection type of "3" selects the flash-sale layout; any other value selects
                // the coupon layout.
                if (((ProductList.Promotion) object).getCollection_type().equals("3"))
                    return PROMOTION;
                else
                    return PROMOTION_COUPON;
            } else if (object instanceof BlogFeed.BlogData) {
                return BLOG_FEED;
            } else if (object instanceof ProductList.FilterNew) {
                return FILTER_IN_FEED;
            } else if (object instanceof BollywoodStyleCheck.BSCData) {
                return BOLLYWOOD_FEED;
            } else if (object instanceof List) {
                if (!((List) object).isEmpty() && ((List) object).get(0) instanceof ProductList.DealItem)
                    return DEAL_ITEM;
                else if (!((List) object).isEmpty() && ((List) object).get(0) instanceof ProductList.StoreItem)
                    return STORE_ITEM;
                else
                    return GENERIC_HOLDER;

            } else if (object instanceof FeedItemPaginatedManager.Header) {
                return HEADER;

            } else if (object instanceof Ads) {
                return ADS;

            } else {
                return LOAD_MORE;
            }
        }

    }

    /**
     * Replaces the list reference without notifying RecyclerView, so the caller must trigger a
     * refresh.
     */
    public void setData(List feedItems) {
        this.feedItems = feedItems;
    }

    @Override
    public void dataStartedLoading() {
        if (showLoadingMore == false) {
            showLoadingMore = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void dataFinishedLoading(boolean haveMore, int count) {
        // The loading row is removed whether or not more data remains, and count is not read.
        showLoadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * Gives the last adapter position while the loading row is shown, and -1 otherwise. For
     * example, 21 rows give 20.
     */
    private int getLoadingMoreItemPosition() {
        return showLoadingMore ? getItemCount() - 1 : -1;
    }

    public int feedViewType() {
        return isFourFeed ? 4 : 1;
    }

    /**
     * Does not notify, so rows already shown keep their layout until they are rebound or the data
     * set is refreshed.
     */
    public void setFourFeed(boolean isFourFeed) {
        this.isFourFeed = isFourFeed;
    }

    private void onBindLoadingElement(LoadingMoreHolder holder, int position) {

        // The spinner shows only when this is not the first row and the subject reports loading.
        // An empty feed's lone loading row at position 0 therefore stays invisible.
        holder.progress.setVisibility(position > 0 && dataLoadingSubject.isDataLoading() ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * A title with a positive count shows as, for example, "Shoes [25]". Otherwise the title alone
     * is shown, or the count followed directly by the products string, or the row is hidden. A
     * count that is not numeric throws NumberFormatException when parsed.
     */
    private void onBindHeaderElement(HeaderHolder holder, int position) {
        final FeedItemPaginatedManager.Header header = (FeedItemPaginatedManager.Header) feedItems.get(position);
        String title = header.getTitle();
        String count = header.getCount();
        // Visibility is reset first because a recycled holder may have been hidden by the GONE
        // branch of an earlier bind.
        holder.itemView.setVisibility(View.VISIBLE);
        if (title != null && count != null && Integer.parseInt(count) > 0) {
            holder.header.setText(title + " [" + count + "]");

        } else if (title != null) {
            holder.header.setText(title);
        } else if (count != null && Integer.parseInt(count) > 0) {
            holder.header.setText(count + context.getResources().getString(R.string.products));

        } else {
            holder.itemView.setVisibility(View.GONE);
        }
        // Redirect headers get the arrow image, left gravity, 8 dp of horizontal and 16 dp of
        // vertical padding, and a click handler that records the header URL as the analytics
        // source before opening it through the HomeActivity.
        if (header.isEnableRedirect()) {
            holder.img.setVisibility(View.VISIBLE);
            holder.header.setGravity(Gravity.LEFT);
            int padding_in_dp = 8;
            int padding_in_px = DisplayUtil.dpToPixel(padding_in_dp, context);
            int padding_in_vertical_dp = 16;
            int padding_in_vertical_px = DisplayUtil.dpToPixel(padding_in_vertical_dp, context);
            holder.header.setPadding(padding_in_px, padding_in_vertical_px, padding_in_px, padding_in_vertical_px);
            holder.header.setLineSpacing(0f, 0f);
            View view = holder.itemView.findViewById(R.id.header_container);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonAnalyticsUtil.getInstance().setFeedSource("Search Header : " + header.getUrl());
                    CommonAnalyticsUtil.getInstance().setSourceofPDP("Search Header : " + header.getUrl());
                    UrlUtil.openUrl(header.getUrl(), (HomeActivity) context);

                }
            });
        } else {
            holder.img.setVisibility(View.GONE);
            // Clears any click handler left on the recycled container by an earlier redirect
            // header.
            holder.itemView.findViewById(R.id.header_container).setOnClickListener(null);
        }

    }

    /**
     * Listeners are attached once, at creation, and read getAdapterPosition when clicked, so they
     * act on whatever product the holder currently shows.
     */
    EspecialProductHolder onCreateProductEspecialHolder(View view, final Activity context) {
        final EspecialProductHolder productHolder = new EspecialProductHolder(view);
        productHolder.likeCount.setVisibility(View.VISIBLE);
        // Opens the product details page, with a shared element transition when animations are allowed
        productHolder.productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the holder has no position, and the check
                // also rejects positions past the data, such as the loading row.
                if (feedItems.size() > productHolder.getAdapterPosition()
                        && productHolder.getAdapterPosition() >= 0) {
                    CommonAnalyticsUtil.getInstance().setSourceofPDP(source);
                    ProductList.Product product = (ProductList.Product) feedItems.get(productHolder.getAdapterPosition());
                    JSONObject prodJson = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                    Product detailProduct = null;
                    try {
                        // A Gson round trip turns the feed product into the detail model. If a
                        // JSONException is thrown, detailProduct stays null and the later puts are
                        // skipped, but the event is still sent and the fragment is still added.
                        detailProduct = JsonParserUtil.parseProduct(new Gson().toJson(product));
                        prodJson.put("item_type", "Product");
                        prodJson.put("event_action", "ImageClick");
                        prodJson.put("position", productHolder.getAdapterPosition());
                        prodJson.put("landing_action", "PdpPage");
                        prodJson.put("source", CommonAnalyticsUtil.getInstance().getFeedSource());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", prodJson);
                    // context must be an AppCompatActivity for this cast to succeed.
                    FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new NewProductDetailsFragment(detailProduct, null);
                    // Using add rather than replace leaves the feed under the detail fragment. The
                    // back stack entry is named with the product slug, so pressing back returns to
                    // the feed.
                    transaction.add(R.id.frame_container, fragment);
                    // Transition names are given to the clicked holder's views before they are
                    // registered with addSharedElement, which matches views by those names.
                    if (BuildUtil.allowAnimation()) {
                        Transition transition = TransitionInflater.from(context)
                                .inflateTransition(R.transition.feed_to_pdp);
                        fragment.setSharedElementEnterTransition(transition);
                        fragment.setEnterTransition(new Fade());
                        fragment.setSharedElementReturnTransition(transition);
                        if (callingFragment != null) {
                            callingFragment.setSharedElementReturnTransition(transition);
                            callingFragment.setExitTransition(new Fade());
                        }
                        ViewCompat.setTransitionName(productHolder.price, "priceTrans");
                        ViewCompat.setTransitionName(productHolder.brand, "brandTrans");
                        ViewCompat.setTransitionName(productHolder.productImage, "imageTrans");
                        ViewCompat.setTransitionName(productHolder.productPriceDetails, "containerTrans");
                        transaction.addSharedElement(productHolder.productImage, "imageTrans");
                        transaction.addSharedElement(productHolder.productPriceDetails, "containerTrans");
                    }
                    transaction.addToBackStack(product.getSlug());
                    transaction.commit();
                }
            }
        });
        // Toggles the like through DisplayUtils.argoToggleLike, then chooses the event action from
        // isLiked() as read after that call.
        productHolder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productHolder.getAdapterPosition() != -1
                        && productHolder.getAdapterPosition() < getItemCount()) {
                    ProductList.Product product = (ProductList.Product) feedItems.get(productHolder.getAdapterPosition());
                    DisplayUtils.argoToggleLike(context, product, v, productHolder.likeCount);
                    JSONObject prodJson = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                    try {
                        prodJson.put("item_type", "Product");
                        if (product.isLiked()) {
                            prodJson.put("event_action", "LikeImageClick");
                        } else {
                            prodJson.put("event_action", "DisLikeImageClick");
                        }
                        prodJson.put("position", productHolder.getAdapterPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", prodJson);
                }
            }
        });
        return productHolder;
    }

    /**
     * Holds the message text and a button; only the text is set by onBindNoItems.
     */
    static class NoItemsHolder extends RecyclerView.ViewHolder {
        TextView noItemsMsg;
        Button btn;

        public NoItemsHolder(View view) {
            super(view);
            noItemsMsg = (TextView) view.findViewById(R.id.no_items_text);
            btn = (Button) view.findViewById(R.id.feed_view_no_items_button);
        }
    }

    /**
     * Header text and the redirect arrow that onBindHeaderElement shows or hides.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView header;
        ImageView img;

        HeaderHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.title_header_text);
            img = (ImageView) itemView.findViewById(R.id.header_click);

        }
    }

    /**
     * The horizontal layout manager is set once here, while onBindFilterInFeed replaces the
     * adapter on each bind.
     */
    static class FilterInFeedHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        View view;

        public FilterInFeedHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.horizontal_list);
            this.view = view.findViewById(R.id.filter_with_sort);
            recyclerView.setLayoutManager(new CrashLessLinearLayoutManager(view.getContext(), CrashLessLinearLayoutManager.HORIZONTAL, false));
        }
    }

    static class LoadingMoreHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;

        LoadingMoreHolder(View itemView) {
            super(itemView);
            // The inflated root itself is cast to ProgressBar, so the infinite_loading layout's
            // root must be one.
            progress = (ProgressBar) itemView;
        }
    }


    /**
     * Pager and indicator that onBindStoreItem wires up after its 500 ms delay.
     */
    static class EspecialStoreItemHolder extends RecyclerView.ViewHolder {
        ViewPager imagePager;
        CirclePageIndicator indicator;


        public EspecialStoreItemHolder(View itemView) {
            super(itemView);
            imagePager = (ViewPager) itemView.findViewById(R.id.looks_layout);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.circular_indicator);
        }
    }

    /**
     * Covers both ad paths: container, parentView, texts and icon for InMobi, and adView for
     * AdMob.
     */
    static class EspecialAds extends RecyclerView.ViewHolder {
        RelativeLayout container;
        AdView adView;
        TextView text_title, text_desc, text_cta;
        View parentView;
        ImageViewFresco image;
        ViewGroup parent;


        public EspecialAds(View itemView, ViewGroup parent) {
            super(itemView);

            this.parent = parent;
            container = (RelativeLayout) itemView.findViewById(R.id.ads_container_parent);
            text_title = (TextView) itemView.findViewById(R.id.ads_title);
            text_desc = (TextView) itemView.findViewById(R.id.ads_desc);
            text_cta = (TextView) itemView.findViewById(R.id.ads_cta);
            image = (ImageViewFresco) itemView.findViewById(R.id.ads_icon);
            adView = (AdView) itemView.findViewById(R.id.adView);
            parentView = itemView.findViewById(R.id.ads_container_parent_inmobi);

        }
    }

    /**
     * Used for generic and unhandled types; its inner RecyclerView is not populated anywhere in
     * this adapter.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView emptyViewRecycler;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyViewRecycler = (RecyclerView) itemView.findViewById(R.id.empty_recycler_view);

        }
    }

    /**
     * Horizontal list that onBindDealItem fills with a DealAdapter.
     */
    static class EspecialDealItemHolder extends RecyclerView.ViewHolder {
        RecyclerView horizontalRecycler;

        public EspecialDealItemHolder(View itemView) {
            super(itemView);
            horizontalRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_deals);
        }
    }

    /**
     * The view id of flashTimer is also the tag key onBindPromotion uses to store the running
     * countdown on the row.
     */
    static class EspecialPromotionHolder extends RecyclerView.ViewHolder {
        ImageViewFresco flashImage;
        TextView flashTitle;
        TextView flashTimer;

        public EspecialPromotionHolder(View itemView) {
            super(itemView);
            flashImage = (ImageViewFresco) itemView.findViewById(R.id.flash_image);
            flashTitle = (TextView) itemView.findViewById(R.id.flash_title);
            flashTimer = (TextView) itemView.findViewById(R.id.flash_timer);
        }
    }

    @Instrumented
    static class EspecialPromotionCouponHolder extends RecyclerView.ViewHolder {
        ImageViewFresco couponImage;
        TextView couponText;
        TextView couponTitle;
        TextView discount;
        TextView condition;
        TextView asterisk;
        TextView percent;
        TextView off;
        TextView expiry_time;
        TextView flat;
        float discountTextSize;



        public EspecialPromotionCouponHolder(View itemView) {
            super(itemView);
            couponImage = (ImageViewFresco) itemView.findViewById(R.id.coupon_image);
            couponText = (TextView) itemView.findViewById(R.id.coupon_text);
            couponTitle = (TextView) itemView.findViewById(R.id.coupon_title);
            discount = (TextView) itemView.findViewById(R.id.discount);
            condition = (TextView) itemView.findViewById(R.id.condition);
            asterisk = (TextView) itemView.findViewById(R.id.asterisk);
            percent = (TextView) itemView.findViewById(R.id.percent);
            off = (TextView) itemView.findViewById(R.id.off);
            expiry_time = (TextView) itemView.findViewById(R.id.expiry_time);
            flat = (TextView) itemView.findViewById(R.id.flat);
            // Records the layout's discount text size in pixels so that type "1" can restore it
            // after types "2" and "3" set 20 sp.
            discountTextSize = discount.getTextSize();
        }

        /**
         * Does nothing unless the promotion has a URL. A click opens the URL through the
         * HomeActivity, sets the analytics sources and sends an event that includes the
         * promotion's position.
         */
        private void render(final ProductList.Promotion promotion, final Context context) {
            if (promotion.getUrl() != null) {

                if (promotion.getImage() != null) {
                    ImageUtil.loadImage(couponImage, promotion.getImage().trim());
                }


                couponText.setText(promotion.getDescription());
                couponTitle.setText(promotion.getTitle());
                View view = this.itemView;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (promotion.getUrl() != null)
                            UrlUtil.openUrl(promotion.getUrl(), (HomeActivity) context);
                        CommonAnalyticsUtil.getInstance().setFeedSource("Promotion : " + promotion.getUrl());
                        CommonAnalyticsUtil.getInstance().setSourceofPDP("Promotion");
                        JSONObject prodJson = CommonAnalyticsUtil.getInstance().eventObjectData(promotion);
                        try {
                            prodJson.put("item_type", "Promotion");
                            prodJson.put("event_action", "ImageClick");
                            prodJson.put("landing_action", "FeedPage");
                            prodJson.put("position",promotion.getPosition());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", prodJson);
                    }
                });

                String condition_text = promotion.getCondition();
                // The asterisk and condition appear together only when condition text exists;
                // otherwise the condition collapses and the asterisk keeps its space.
                if (condition_text != null && !condition_text.isEmpty()) {
                    asterisk.setText("*");
                    condition.setText(condition_text);
                    asterisk.setVisibility(View.VISIBLE);
                    condition.setVisibility(View.VISIBLE);
                } else {
                    asterisk.setVisibility(View.INVISIBLE);
                    condition.setVisibility(View.GONE);
                }
                String type = promotion.getPromotion_type();
                // Switching on a null type throws NullPointerException, and any type other than
                // "1", "2" or "3" leaves these views as an earlier bind left them.
                switch (type) {
                    case "1":
                        discount.setText(promotion.getDiscount());
                        // COMPLEX_UNIT_PX restores the exact pixel size recorded at creation; the
                        // one-argument setTextSize calls below use sp.
                        discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize);
                        expiry_time.setText(promotion.getExpires_in());
                        expiry_time.setVisibility(View.VISIBLE);
                        off.setVisibility(View.VISIBLE);
                        flat.setVisibility(View.VISIBLE);
                        percent.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        discount.setText(promotion.getCoupon_text());
                        discount.setTextSize(20.0f);
                        expiry_time.setText(promotion.getExpires_in());
                        expiry_time.setVisibility(View.VISIBLE);
                        off.setVisibility(View.INVISIBLE);
                        flat.setVisibility(View.INVISIBLE);
                        asterisk.setVisibility(View.INVISIBLE);
                        percent.setVisibility(View.GONE);
                        break;
                    // Type "3" hides the expiry but leaves the asterisk as the condition check set
                    // it.
                    case "3":
                        discount.setText(promotion.getCoupon_text());
                        discount.setTextSize(20.0f);
                        flat.setVisibility(View.INVISIBLE);
                        off.setVisibility(View.INVISIBLE);
                        percent.setVisibility(View.GONE);
                        expiry_time.setVisibility(View.INVISIBLE);
                        break;




                }

            }

        }



    }


}
