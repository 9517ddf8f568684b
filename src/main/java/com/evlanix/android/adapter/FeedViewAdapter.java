/*
 * Builds the rows of a scrolling feed that mixes four kinds of items, chosen by runtime type:
 * products, promotions, blog posts and hot-or-not style checks. addAll and clear keep four
 * position-indexed lists in step with the items: one holds cached product rows, and three flag
 * whether an item's image or content has been rendered once. doGetView reuses a cached product row
 * while its soft reference still holds it and inflates the other kinds each time. It wires click
 * listeners that update the item model, call DisplayUtils to send like or dislike actions and log
 * analytics events. The hot-or-not rows share two click counters across all rows, and two helpers
 * turn like and dislike counts into red_N drawable names for the static speedometer and its
 * animation.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.PostCommentFragment;
import com.evlanix.android.listener.CollectionListener;
import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for the feed, built on the endless-list base class with R.layout.loading as its
 * loading row layout.
 */
public class FeedViewAdapter extends EndlessListAdapter<FeedItem> {
  /**
   * Each of these four lists is read by item position in doGetView, so each must hold an entry for
   * every item; addAll and clear are the only places that grow or empty them.
   */
  private ArrayList<SoftReference<View>> oldViews = new ArrayList<SoftReference<View>>();
  /**
   * True once a product's image has gone through the first, full display path at that position.
   */
  private ArrayList<Boolean> loadedImages = new ArrayList<Boolean>();
  private ArrayList<Boolean> loadedImagesBollywood = new ArrayList<Boolean>();
  private ArrayList<Boolean> loadedImagesBlog = new ArrayList<Boolean>();
  private FragmentActivity fragmentActivity;
  private LayoutInflater layoutInflater;
  /**
   * Click counters shared by every hot-or-not row in the adapter, not kept per item; each wraps
   * back to zero once it reaches its configured threshold.
   */
  private int likeClickCount;
  private int disLikeClickCount;
  private static final String HOT_NOT_SCREEN = "HOT_NOT_EVENTS";
  private static final String BLOG_SCREEN_NAME = "BLOG_EVENTS";
  /**
   * Stays null when the first constructor is used; the second constructor creates it from the
   * inflater.
   */
  public CollectionListener collectionListener = null;

  /**
   * Sets only the base-class state: fragmentActivity, layoutInflater and collectionListener stay
   * null, and the blog, hot-or-not and speedometer code reads them.
   */
  public FeedViewAdapter(Activity activityContext, ListView lisView) {
    super(activityContext, lisView, R.layout.loading);
  }

  /**
   * Full constructor: the inflater inflates blog and hot-or-not rows and supplies the context for
   * like calls, and the activity hosts fragments, share choosers and speedometer drawables.
   */
  public FeedViewAdapter(LayoutInflater layoutInflater, ListView lisView, FragmentActivity fragmentActivity) {
    super(layoutInflater, lisView, R.layout.loading);
    this.collectionListener = new CollectionListener(layoutInflater);
    this.fragmentActivity = fragmentActivity;
    this.layoutInflater = layoutInflater;
    this.likeClickCount = 0;
    this.disLikeClickCount = 0;
  }

  @Override
  public void addAll(List<FeedItem> prods, String baseUrl) {
    super.addAll(prods, baseUrl);
    for (int i = 0; i < prods.size(); i++) {
      oldViews.add(null);
      loadedImages.add(false);
      loadedImagesBollywood.add(false);
      loadedImagesBlog.add(false);
    }
  }


  /**
   * Only asks the list to redraw; cached rows in oldViews are kept, so product rows that still
   * exist are reused rather than rebuilt.
   */
  public void flushAndNotify() {
    this.notifyDataSetChanged();
  }

  @Override
  public void clear() {
    super.clear();
    oldViews.clear();
    loadedImages.clear();
    loadedImagesBollywood.clear();
    loadedImagesBlog.clear();
  }

  @Override
  protected View doGetView(int position, View view, ViewGroup parent) {
    // Looks up this adapter's own cached row for the position; a null slot means the row was never
    // cached, and a null referent means the garbage collector cleared it.
    SoftReference<View> vref = oldViews.get(position);
    View oldView = null;
    if (vref != null) {
      oldView = vref.get();
    }
    // The view passed in by the list is discarded here, so rows come only from this cache or from
    // fresh inflation, never from the list's recycled views.
    view = oldView;
    FeedItem feedItem = getItem(position);
    if (feedItem instanceof Product) {
      final Product product = (Product) feedItem;
      if (view == null) {
        LayoutInflater inflater = LayoutInflater.from(getListView().getContext());
        // Look products get the recommendation row layout and all others get the plain feed
        // layout; the choice is made only when the row is first inflated.
        if (product.isLook()) {
          view = inflater.inflate(R.layout.item_rec_feed_view, parent, false);
        } else {
          view = inflater.inflate(R.layout.item_feed_view, parent, false);
        }

        view.setTag(position);

        int adjustedHeight;
        View imgView = view.findViewById(R.id.image);
        // ratioK is the product image's width over height; a 600 by 800 image gives 0.75. ratioS
        // is the same ratio taken from the image view's layout params.
        float ratioK = (float) product.getImageWidth() / (float) product.getImageHeight();
        float ratioS =
            (float) View.MeasureSpec.getSize(imgView.getLayoutParams().width) /
                (float) View.MeasureSpec.getSize(imgView.getLayoutParams().height);
        // An exact float comparison, so any difference at all between the two ratios resizes the
        // image view.
        if (ratioK != ratioS) {
          if (imgView != null) {
            ImageView image = (ImageView) imgView;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Scales the height to a 450 dp width, truncated to an int: a 600 by 800 image gives
            // 450 * (800 / 600) = 600 dp, which the next line converts to pixels.
            adjustedHeight = (int) (450 * ((double) product.getImageHeight() / (double) product.getImageWidth()));
            imgView.getLayoutParams().height = DisplayUtils.dpToPixel(adjustedHeight, imgView.getContext());
            // With an activity present, an image under 500 pixels tall, or narrower than the
            // window minus 10 dp, is shown whole with FIT_CENTER. Its height becomes its pixel
            // height minus 10, taken as dp; a 400-pixel-tall image gets 390 dp.
            if(fragmentActivity != null && (product.getImageHeight() < 500 || product.getImageWidth() < (DisplayUtils.getWindowWidth(fragmentActivity) - DisplayUtils.dpToPixel(10, imgView.getContext())))){
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imgView.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight() - 10, imgView.getContext());
            }
          }
        }
        // Runs only when the row is newly inflated; a reused row keeps the text and layout from
        // its first render.
        renderProductData(view, product, inflater);

        if (position > 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          //views far down the list are not cached on API level 19 or greater
        } else {
          // The soft reference lets the garbage collector reclaim the row under memory pressure;
          // the next call for this position then finds a null referent and inflates again.
          oldViews.set(position, new SoftReference<View>(view));
        }
      }
      final AQuery aq = new AQuery(view);
      // True on the first display of this position and false afterwards, because the flag is set
      // once the full image load below has started.
      boolean lazy = (!loadedImages.get(position));
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aq.id(R.id.product_price_details).getView().getLayoutParams();
      RelativeLayout.LayoutParams paramsCollection = (RelativeLayout.LayoutParams) aq.id(R.id.add_collections).getView().getLayoutParams();
      // Accessories place price details below the image and the collection button below the price;
      // other products pin both to the parent's bottom. These rules are applied on every call,
      // including calls that reuse a cached row.
      if (product.isAccessory()) {
        params.addRule(RelativeLayout.BELOW, R.id.image);
        paramsCollection.addRule(RelativeLayout.BELOW, R.id.product_price_details);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsCollection.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      }
      aq.id(R.id.product_price_details).getView().setLayoutParams(params);
      aq.id(R.id.add_collections).getView().setLayoutParams(paramsCollection);
      // The flag icon is set on every call so a reused row shows the product's current liked state
      // rather than the state it had when cached.
      if (product.isLiked()) {
        aq.id(R.id.like_image).image(R.drawable.flag_selected);
      } else {
        aq.id(R.id.like_image).image(R.drawable.flag);
      }
      // Only the two listed stamp texts get a colour here; any other non-empty stamp keeps the
      // colour the row already has.
      if (!StringUtils.isEmpty(product.getStamp())) {
        aq.id(R.id.product_stamp_feed).visible().text(product.getStamp());
        if ("PURE SILK".equals(product.getStamp())) {
          aq.id(R.id.product_stamp_feed).textColor(Color.parseColor("#3232FF"));
        } else if ("FACTORY PRICE".equals(product.getStamp())) {
          aq.id(R.id.product_stamp_feed).textColor(Color.parseColor("#FF0000"));
        }
      } else {
        aq.id(R.id.product_stamp_feed).gone();
      }
      // Only some inflated layouts may contain this container, so the listener is attached only
      // when it is found.
      if (aq.id(R.id.like_details_container).getView() != null) {
        aq.id(R.id.like_details_container).getView().setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            String likeCount = null;
            AQuery aqNew = new AQuery(v);

            // The icon is swapped using the liked state read before DisplayUtils.likeDislike runs,
            // and it is looked up under the tapped container.
            if (product.isLiked()) {
              aqNew.id(R.id.like_image).image(R.drawable.flag);
            } else {
              aqNew.id(R.id.like_image).image(R.drawable.flag_selected);
            }
            DisplayUtils.likeDislike(FeedViewAdapter.this.layoutInflater.getContext(), product, v);
            if (product.getLikeCount() != null) {
              // The count is read again after the like call and parsed as an int; when the product
              // has no count, the label is set to null.
              likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
            }
            // Uses the row-level aq rather than aqNew because the count label is looked up in the
            // whole row, not under the tapped container.
            aq.id(R.id.like_count_text).text(likeCount);
          }
        });
      }
      // The first display goes through displayProductImage; later displays may reload the big
      // image URL instead.
      if (lazy) {
        ImageUtil.displayProductImage(aq.id(R.id.image), product, Float.MAX_VALUE);
        loadedImages.set(position, true);
      } else {
        boolean forceLoad = true;
        // forceLoad stays true only for positions 0 and 1 below KitKat, and then nothing is
        // reloaded. Position 0 on an older device keeps its current image, while position 5, or
        // any position on KitKat and later, loads the big image URL.
        if (position > 1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          forceLoad = false;
        }
        if (!forceLoad) {
          ImageUtil.loadImage(aq.id(R.id.image), ImageUtil.getBigImageUrl(product));
        }
      }
      // The stylist flag is read from AppConfig as an object and parsed with Boolean.parseBoolean,
      // so only a string form equal to true in any letter case shows the collection buttons.
      if (AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
        view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
        // Both collection buttons carry the product id as an Integer tag and share the same
        // collectionListener.
        view.findViewById(R.id.add_collections).setTag(Integer.valueOf(product.getProductId()));
        view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
        view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
        view.findViewById(R.id.remove_collection_product).setTag(Integer.valueOf(product.getProductId()));
        view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
      }
    } else if (feedItem instanceof Promotion) {
      Promotion promotion = (Promotion) feedItem;
      if (view == null) {
        LayoutInflater inflater = LayoutInflater.from(getListView().getContext());
        // Collection type "3" selects the flash-sale layout; every other type gets the coupon
        // layout.
        if (promotion.getCollectionType().equals("3")) {
          view = inflater.inflate(R.layout.partial_feed_view_flash_sale, parent, false);
          DisplayUtils.renderFlashPromotion(view, promotion);
        } else {
          // This analytics event is logged each time a coupon row is inflated here, not when it is
          // tapped.
          Map<String, String> eventMap = new HashMap<String, String>();
          eventMap.put("Coupons&Offers-Clicked", null);
          CommonAnalyticsUtil.getInstance().trackEvent("Coupons&Offers", eventMap);
          view = inflater.inflate(R.layout.partial_feed_view_coupon, parent, false);
          DisplayUtils.renderPromotion(view, promotion);
        }
      }
      // The position tag is set on every call, whether or not the view was newly inflated.
      view.setTag(position);
    } else if (feedItem instanceof BlogFeed) {
      final BlogFeed blogFeed = (BlogFeed) feedItem;
      // Blog rows are inflated on every call and never stored in oldViews, so listeners and images
      // are rebuilt each time the row is shown.
      view = layoutInflater.inflate(R.layout.feed_blog, parent, false);
      final AQuery aq = new AQuery(view);
      // Placeholder images are set before the blog content is rendered further down.
      aq.id(R.id.blog_logo).image(R.drawable.app_icon);
      aq.id(R.id.blog_big_image_layout).background(R.drawable.border);
      aq.id(R.id.blog_big_image).image(R.drawable.app_icon);
      aq.id(R.id.blog_like).image(R.drawable.flag);
      aq.id(R.id.blog_share).image(R.drawable.share_social);
      aq.id(R.id.blog_comments).image(R.drawable.comments_icon);

      if (blogFeed.isLiked()) {
        aq.id(R.id.blog_like).image(R.drawable.flag_selected);
      } else {
        aq.id(R.id.blog_like).image(R.drawable.flag);
      }

      View.OnClickListener localOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // One listener serves five views and branches on the id of the tapped view; ids it does
          // not list do nothing.
          int id = v.getId();
          switch (id) {
            case R.id.blog_big_image:
            case R.id.title_category_layout: {
              GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Visit", blogFeed.getTitle());
              // The cast requires the host activity to be a HomeActivity.
              HomeActivity homeActivity = (HomeActivity) fragmentActivity;
              homeActivity.openLink(blogFeed.getLink());
              break;
            }
            case R.id.blog_like_info: {
              // A missing or blank count counts as zero. With a count of "4" on a liked post,
              // unliking gives 3 and "3 Likes"; with "0" on an unliked post, liking gives 1 and "1
              // Like".
              int likeCount = 0;
              AQuery aqNew = new AQuery(v);
              if (blogFeed.getLikeCount() != null && !blogFeed.getLikeCount().trim().isEmpty()) {
                likeCount = Integer.parseInt(blogFeed.getLikeCount());
              }
              if (blogFeed.isLiked()) {
                likeCount--;
                aq.id(R.id.blog_like_count).text(likeCount + " Likes");
                aqNew.id(R.id.blog_like).image(R.drawable.flag);
                DisplayUtils.likeDislike(FeedViewAdapter.this.layoutInflater.getContext(), blogFeed, v);
                // The liked flag is flipped locally after the like call, so the next tap sees the
                // new state.
                blogFeed.setLiked(false);
              } else {
                likeCount++;
                aqNew.id(R.id.blog_like).image(R.drawable.flag_selected);
                DisplayUtils.likeDislike(FeedViewAdapter.this.layoutInflater.getContext(), blogFeed, v);
                blogFeed.setLiked(true);
                GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Like", blogFeed.getTitle());
              }
              // The new count is written back as a string so later taps and re-renders start from
              // it.
              blogFeed.setLikeCount("" + likeCount);
              // A count of zero or less hides the label instead of showing "0 Likes".
              if (likeCount > 0) {
                aq.id(R.id.blog_like_count).getView().setVisibility(View.VISIBLE);
                if (likeCount == 1) {
                  aq.id(R.id.blog_like_count).text(likeCount + " Like");
                } else {
                  aq.id(R.id.blog_like_count).text(likeCount + " Likes");
                }
              } else {
                aq.id(R.id.blog_like_count).getView().setVisibility(View.GONE);
              }
              break;
            }
            case R.id.blog_comment_info: {
              // The fragment receives the blog item, a content-type label, the host activity and
              // the tapped view.
              PostCommentFragment postCommentFragment = new PostCommentFragment(blogFeed, "BlogPostContent", fragmentActivity, v);
              DisplayUtils.showFragment(fragmentActivity, postCommentFragment, "postcommentfragment");
              break;
            }

            case R.id.blog_share: {
              Intent share = new Intent();
              share.setAction("android.intent.action.SEND");
              share.setType("text/plain");
              // Subject and text come from AppConfig with defaults; the text falls back to the
              // blog's own link.
              share.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("blog_share_title", "Loved reading about it."));
              share.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("blog_share_description", (blogFeed.getLink())));
              fragmentActivity.startActivity(Intent.createChooser(share, "Share via social"));
              GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Share", blogFeed.getTitle());
              break;
            }
          }
        }
      };

      aq.id(R.id.blog_like_info).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.blog_share).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.blog_big_image).getView().setTag(blogFeed.getLink());
      aq.id(R.id.blog_big_image).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.title_category_layout).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.blog_comment_info).getView().setOnClickListener(localOnClickListener);
      // The first display renders with true, and later calls render with false, since the blog
      // view is inflated fresh on every call.
      boolean lazyForBlog = (!loadedImagesBlog.get(position));

      if (lazyForBlog) {
        // The flag is set before rendering, so any later call for this position renders with
        // false.
        loadedImagesBlog.set(position, true);
        DisplayUtils.renderFeedBlog(view, blogFeed, true);
      } else {
        DisplayUtils.renderFeedBlog(view, blogFeed, false);
      }
    } else if (feedItem instanceof BollywoodStyleCheck) {
      final BollywoodStyleCheck bollywoodStyleCheckFeed = (BollywoodStyleCheck) feedItem;
      // Hot-or-not rows are also inflated on every call and never cached.
      view = layoutInflater.inflate(R.layout.feed_bollywood_check_item, parent, false);
      final AQuery aq = new AQuery(view);
      aq.id(R.id.bollywood_big_image).image(R.drawable.app_icon);
      aq.id(R.id.bollywood_speedometer).image(R.drawable.bwood_center);
      aq.id(R.id.hot_not_share).image(R.drawable.share_icon);
      // Sets the speedometer to the frame for the item's stored counts before any tap animates it.
      setSpeedometerImage(aq, bollywoodStyleCheckFeed);

      // Three states: hot ticked, not ticked, or neither ticked when the item has no vote.
      if (bollywoodStyleCheckFeed.isLiked()) {
        aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot_tick);
        aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
      } else if (bollywoodStyleCheckFeed.isDisLiked()) {
        aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
        aq.id(R.id.bollywood_not).image(R.drawable.bwood_not_tick);
      } else {
        aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
        aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
      }
      // Wrap thresholds for the shared click counters, from AppConfig with defaults 6 and 8;
      // parsed once per row build, so a non-numeric value throws here.
      final int hotCountValue = Integer.parseInt(AppConfig.getInstance().get("hot_count_value", "6"));
      final int notCountValue = Integer.parseInt(AppConfig.getInstance().get("not_count_value", "8"));

      View.OnClickListener localOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String hotNotEvent;
          int likeCount = 0;
          int disLikeCount = 0;
          int totalRedCount;
          // Every tap on any of the four views, including comments and share, first wraps the
          // counters. With threshold 6 and likeClickCount at 6, a hot tap resets it to 0 and then
          // raises it to 1.
          if (likeClickCount >= hotCountValue) {
            likeClickCount = 0;
          }
          if (disLikeClickCount >= notCountValue) {
            disLikeClickCount = 0;
          }
          ImageView animationImageView = aq.id(R.id.bollywood_speedometer).getImageView();
          // Counts are reparsed from the item on each tap, treating missing or blank text as zero.
          if (bollywoodStyleCheckFeed.getLikeCount() != null && !bollywoodStyleCheckFeed.getLikeCount().trim().isEmpty()) {
            likeCount = Integer.parseInt(bollywoodStyleCheckFeed.getLikeCount());
          }
          if (bollywoodStyleCheckFeed.getDisLikeCount() != null && !bollywoodStyleCheckFeed.getDisLikeCount().trim().isEmpty()) {
            disLikeCount = Integer.parseInt(bollywoodStyleCheckFeed.getDisLikeCount());
          }
          int id = v.getId();
          switch (id) {
            case R.id.bollywood_hot: {
              // A hot tap on an item that is already hot and not also marked not is ignored.
              if ((bollywoodStyleCheckFeed.isLiked()) && (!bollywoodStyleCheckFeed.isDisLiked())) {
                break;
              }
              // The like is added first, then any existing not vote is removed. With 4 likes and 5
              // dislikes on a disliked item, the result is 5 and 4, so the meter uses
              // getHotNotProportion(5, 4).
              likeCount++;
              likeClickCount++;
              bollywoodStyleCheckFeed.setLikeCount("" + likeCount);
              aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot_tick);
              bollywoodStyleCheckFeed.setLiked(true);
              DisplayUtils.likeDislikeBollywood(FeedViewAdapter.this.layoutInflater.getContext(), bollywoodStyleCheckFeed, "hot_event", likeClickCount);
              GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN, "Hot_Clicked", bollywoodStyleCheckFeed.getTitle());
              if (bollywoodStyleCheckFeed.isDisLiked()) {
                disLikeCount--;
                bollywoodStyleCheckFeed.setDisLikeCount("" + (disLikeCount));
                bollywoodStyleCheckFeed.setDisLiked(false);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
              }
              hotNotEvent = "hot_event";
              // While both counts are under five, the meter ends on frame 3; otherwise the frame
              // comes from the counts' proportion.
              if (likeCount < 5 && disLikeCount < 5) {
                totalRedCount = 3;
              } else {
                totalRedCount = DisplayUtils.getHotNotProportion(likeCount, disLikeCount);
              }
              startMeterAnimation(hotNotEvent, animationImageView, totalRedCount);
              break;
            }
            case R.id.bollywood_not: {
              // A not tap counts unless the item is already disliked and not liked.
              if ((bollywoodStyleCheckFeed.isLiked()) || (!bollywoodStyleCheckFeed.isDisLiked())) {
                disLikeCount++;
                disLikeClickCount++;
                bollywoodStyleCheckFeed.setDisLikeCount("" + disLikeCount);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not_tick);
                DisplayUtils.likeDislikeBollywood(FeedViewAdapter.this.layoutInflater.getContext(), bollywoodStyleCheckFeed, "not_event", disLikeClickCount);
                GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN, "Not_Clicked", bollywoodStyleCheckFeed.getTitle());

                // The disliked flag is set before the liked flag is checked; the two are separate
                // fields, so removing a previous hot vote below still works.
                bollywoodStyleCheckFeed.setDisLiked(true);
                if (bollywoodStyleCheckFeed.isLiked()) {
                  likeCount--;
                  bollywoodStyleCheckFeed.setLikeCount("" + likeCount);
                  bollywoodStyleCheckFeed.setLiked(false);
                  aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
                }
                hotNotEvent = "not_event";
                if (likeCount < 5 && disLikeCount < 5) {
                  totalRedCount = 3;
                } else {
                  totalRedCount = DisplayUtils.getHotNotProportion(likeCount, disLikeCount);
                }
                startMeterAnimation(hotNotEvent, animationImageView, totalRedCount);
              }
              break;
            }
            case R.id.hot_not_comments_info: {
              // Opens the comment fragment for the style check, in the same way as for blog posts.
              PostCommentFragment postCommentFragment = new PostCommentFragment(bollywoodStyleCheckFeed, "BollywoodStyleCheck", fragmentActivity, v);
              DisplayUtils.showFragment(fragmentActivity, postCommentFragment, "postcommentfragment");
              break;
            }
            case R.id.hot_not_share: {
              Intent share = new Intent();
              share.setAction("android.intent.action.SEND");
              share.setType("text/plain");
              share.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().get("bollywood_share_title", "Loved reading about it."));
              // Unlike the blog share, the fallback share text is empty rather than a link.
              share.putExtra(Intent.EXTRA_TEXT, AppConfig.getInstance().get("bollywood_share_description", ("")));
              fragmentActivity.startActivity(Intent.createChooser(share, "Share via social"));
              break;
            }
          }
        }
      };
      aq.id(R.id.bollywood_hot).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.bollywood_not).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.hot_not_comments_info).getView().setOnClickListener(localOnClickListener);
      aq.id(R.id.hot_not_share).getView().setOnClickListener(localOnClickListener);
      // Same image-loading rule as for blogs, tracked in its own list.
      boolean lazyForBollywood = (!loadedImagesBollywood.get(position));

      if (lazyForBollywood) {
        loadedImagesBollywood.set(position, true);
        DisplayUtils.renderBollywoodStyleCheck(view, bollywoodStyleCheckFeed, true);
      } else {
        DisplayUtils.renderBollywoodStyleCheck(view, bollywoodStyleCheckFeed, false);
      }
    }
    return view;
  }

  /**
   * Computes the same frame number as the click handler, 3 while both counts are under five, then
   * shows drawable red_N.
   */
  private void setSpeedometerImage(AQuery aq, BollywoodStyleCheck bollywoodStyleCheck) {
    int likeCount = 0;
    int disLikeCount = 0;
    int totalRedCount;
    if (bollywoodStyleCheck.getLikeCount() != null && !bollywoodStyleCheck.getLikeCount().trim().isEmpty()) {
      likeCount = Integer.parseInt(bollywoodStyleCheck.getLikeCount());
    }
    if (bollywoodStyleCheck.getDisLikeCount() != null && !bollywoodStyleCheck.getDisLikeCount().trim().isEmpty()) {
      disLikeCount = Integer.parseInt(bollywoodStyleCheck.getDisLikeCount());
    }
    if (likeCount < 5 && disLikeCount < 5) {
      totalRedCount = 3;
    } else {
      totalRedCount = DisplayUtils.getHotNotProportion(likeCount, disLikeCount);
    }
    // The %01d format writes the number with no padding, so frame 3 becomes "red_3"; getIdentifier
    // returns 0 when no drawable has that name.
    String globeIcon = "red_" + String.format("%01d", totalRedCount);
    Resources activityRes = fragmentActivity.getApplicationContext().getResources();
    int globeId = activityRes.getIdentifier(globeIcon, "drawable", fragmentActivity.getPackageName());
    aq.id(R.id.bollywood_speedometer).image(globeId);
  }

  /**
   * Builds a one-shot frame animation: a hot tap sweeps red_0 up to red_5 and a not tap sweeps
   * red_5 down to red_0, then both end on red_end. That makes seven frames of 200 ms each, 1400 ms
   * in all.
   */
  private void startMeterAnimation(String event, final ImageView animationImageView, final int end) {
    String globeIcon;
    int globeId;
    Resources res = fragmentActivity.getApplicationContext().getResources();
    final AnimationDrawable hot_not_animation = new AnimationDrawable();
    hot_not_animation.setOneShot(true);
    if (event.equals("hot_event")) {
      for (int i = 0; i <= 5; i++) {
        globeIcon = "red_" + String.format("%01d", i);
        globeId = res.getIdentifier(globeIcon, "drawable", fragmentActivity.getPackageName());
        // Each frame's drawable is looked up by name in the app package at run time.
        hot_not_animation.addFrame(res.getDrawable(globeId), 200);
      }
    } else {
      for (int i = 5; i >= 0; i--) {
        globeIcon = "red_" + String.format("%01d", i);
        globeId = res.getIdentifier(globeIcon, "drawable", fragmentActivity.getPackageName());
        hot_not_animation.addFrame(res.getDrawable(globeId), 200);
      }
    }
    // The final frame holds the meter on the computed result once the one-shot sweep ends.
    globeIcon = "red_" + String.format("%01d", end);
    globeId = res.getIdentifier(globeIcon, "drawable", fragmentActivity.getPackageName());
    hot_not_animation.addFrame(res.getDrawable(globeId), 200);
    animationImageView.setImageDrawable(hot_not_animation);
    // Starting is posted to the view's queue so it runs after the drawable is attached. Calling
    // stop first makes start play the one-shot animation again from its first frame.
    animationImageView.post(new Runnable() {
      @Override
      public void run() {
        hot_not_animation.stop();
        hot_not_animation.start();
      }
    });
  }

  /**
   * Called only when a product row is first inflated: it renders the basic details, then moves the
   * price block below the image for accessories.
   */
  private void renderProductData(View view, Product product, LayoutInflater inflater) {
    DisplayUtils.renderBasicProductDetails(view, product, inflater, "category");
    final View priceDetailsContainer = view.findViewById(R.id.product_price_details);
    final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) priceDetailsContainer.getLayoutParams();
    if (product.isAccessory()) {
      params.addRule(RelativeLayout.BELOW, R.id.image);
      priceDetailsContainer.setLayoutParams(params);
    }
  }
}
