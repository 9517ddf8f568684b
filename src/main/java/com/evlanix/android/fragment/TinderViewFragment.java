/*
 * Presents a feed as a stack of up to three cards: dragging or flinging the top card right likes
 * it, left passes it, and the like, pass, info and undo buttons do the same by tapping. Pages of
 * products, promotions and love lists arrive through renderNextPage into the shared adapter.
 * itemAtTop and itemAtBottom mark which adapter range is on screen, and the top card is the last
 * child of parentView. addNewItem, addItem, positionItem and relayout build and place the card
 * views, while onTouch and likeOrPassButtonClicked animate the top card away, call likeOrPass,
 * advance itemAtTop and refill the stack. setUp must run before the first page is rendered, and
 * clear nulls parentView on detach, which every delayed callback checks first.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.VoonikActionBarActivity;
import com.evlanix.android.adapter.GridViewAdapter;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Lovelist;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FacebookEvents;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the feed with tinder view which will have photos and options to like or
 * dismiss them via swipes
 */
@SuppressLint("ValidFragment") public class TinderViewFragment extends FeedViewBaseFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Bound to the fragment's root view in onViewCreated; parentFragment is bound to the same
     * layout in onCreateView and is what the removal callbacks pass to setWelcometextInTinderView.
     */
    AQuery aq;
    AQuery parentFragment;
    /**
     * Raw screen coordinates of the latest touch event, refreshed at the start of every onTouch
     * call.
     */
    int x_cord, y_cord;
    /**
     * Raw coordinates where the current gesture went down; xShift and yShift are the finger's
     * offset from them, which onTouch adds to the card's start point.
     */
    int x_touch_start, y_touch_start;
    int xShift, yShift;
    /**
     * Half, one quarter and three quarters of the window width, set in setUp; a 1080 px wide
     * window gives 540, 270 and 810.
     */
    int screenCenter;
    int screen25;
    int screen75;
    /**
     * Overlay views of the card being dragged, looked up on ACTION_DOWN and shown once the drag
     * passes 20 px, hidden again when the card springs back.
     */
    ImageView likeImage;
    ImageView passImage;
    View likeImageContainer;
    /**
     * Horizontal drag in pixels past which releasing counts as a like or pass; setUp sets it to
     * one eighth of the window width, e.g. 135 px on a 1080 px screen.
     */
    int DRAG_THRESHOLD;
    /**
     * Holds the card views, where the last child is drawn on top and is the card the user handles.
     * Set in setUp and nulled in clear, so delayed callbacks test it for null before touching the
     * stack.
     */
    RelativeLayout parentView;
    /**
     * Holds the requested rotation below Honeycomb, where setRotation cannot turn the view.
     */
    float rotation;
    int windowWidth;
    int windowHeight;
    /**
     * Size of the top card in pixels, computed in setUp; lower cards are derived from it by
     * SCALE_FACTOR per level.
     */
    int REGULAR_ITEM_WIDTH;
    int REGULAR_ITEM_HEIGHT;
    /**
     * True while a release animation runs; onTouch ignores MOVE and UP events until the delayed
     * callback clears it.
     */
    boolean animating;
    /**
     * True once the current drag has passed 20 px, so the like or pass overlay is set up once per
     * pull rather than on every move event.
     */
    boolean pulling;
    int borderSpace;
    /**
     * Card beneath the dragged one, resized during the drag so it grows toward full size as the
     * top card moves away.
     */
    View secondItem;
    /**
     * Last card taken off the stack by a like or pass; openFeedItem and clearBackAction reset it
     * to null.
     */
    View lastRemovedItem;
    LayoutInflater inflater;
    /**
     * Number of cards removed since this fragment was built; the welcome text shows only while it
     * is 0.
     */
    int seenItems;
    /**
     * Likes made on this screen, stored under the like_count preference and reloaded by the
     * constructor, so the rating prompt interval carries across fragment instances.
     */
    int totalLikes;
    int itemsConsumedFromCurrentPage;
    boolean viewLoaded;
    /**
     * Welcome text from the last product card built that carried one, shown by
     * setWelcometextInTinderView.
     */
    String welcomeMessage;
    /**
     * Reused for every analytics event: each call site clears it and puts a single entry before
     * tracking.
     */
    Map<String, String> values = new HashMap<String, String>();
    /**
     * Sent as virtual_page; it advances per home.json page and is restored from the bookmark
     * preference in setPageCountInURL.
     */
    protected int virtualPage = 1;
    /**
     * Becomes true once any card has been liked or passed.
     */
    public boolean enableBack = false;

    long touchStartTime;
    /**
     * Longest press, in milliseconds, that still counts as a tap and opens the card.
     */
    long CLICK_DURATION_THRESHOLD = 500;
    /**
     * Each level down the stack is 96% the size of the level above, so the three levels measure
     * 100%, 96% and about 92.2% of the regular card.
     */
    final float SCALE_FACTOR = 0.96f;
    /**
     * Left and top offsets of the top card inside parentView; setUp recomputes Y_START_POINT.
     */
    int X_START_POINT = 10;
    int Y_START_POINT = 40;
    final int PHOTO_STACK_SIZE = 3;

    /**
     * Tension 1.0 makes each button pulse overshoot its target scale slightly before settling.
     */
    OvershootInterpolator interpolator = new OvershootInterpolator(1.0f);
    final int OVERFLOW_PHOTO_STACK = 6;

    public static final String SCREEN_NAME = "Tinder Page";

    /**
     * Starts at page 1 and restores the stored like count; the stored value's text must parse as
     * an int, or Integer.parseInt throws NumberFormatException.
     */
    public TinderViewFragment() {
        setCurrentPage();
        Object likeCountPref = SharedPref.getInstance().getPref("like_count");
        if (likeCountPref != null) {
            totalLikes = Integer.parseInt(likeCountPref.toString());
        }
    }

    /**
     * Chains to the default constructor so the page and like count are set before the feed url is
     * stored.
     */
    public TinderViewFragment(String url) {
        this();
        this.feedUrl = url;
    }

    private void setCurrentPage() {
        this.current_page = 1;
    }

    /**
     * Only inflates the layout and creates an empty adapter; cards are built later, once setUp has
     * measured the screen and the first page has arrived.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_tinder_view, container, false);
        parentFragment = new AQuery(fragment);
        this.inflater = inflater;

        adapter = new GridViewAdapter(inflater, null, null);

        return fragment;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aq = new AQuery(view);
        aq.find(R.id.ButtonPass).image(R.drawable.tinder_dislike);
        aq.find(R.id.ButtonMiddle).image(R.drawable.transparent);
        aq.find(R.id.ButtonLike).image(R.drawable.tinder_tick);
        aq.find(R.id.ButtonInfo).image(R.drawable.tinder_info);
        // setUp must come before loadCurrentPage, because rendering a page needs parentView and
        // the card sizes that setUp computes.
        setUp();
        loadCurrentPage();
        // Shows the filter and sort bar when the config flag checked here is true in any letter
        // case, otherwise the welcome text layout.
        if(AppConfig.getInstance().get("enable_filter_for_tinder", "false").equalsIgnoreCase("true")){
            aq.id(R.id.filter_for_tinder).visible();
            initfilterItems(aq.id(R.id.filter_for_tinder).getView());
        }
        else {
            aq.id(R.id.welcome_text_layout).visible();
        }
        ((HomeActivity) getActivity()).showDynamicPopup("Tinder");
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen("Tinder-FeedPage");
    }

    /**
     * Add items to the grid view. Checks the layout for instances where number
     * of items < 3 and will add new items to the photo stack.
     */
    private void addMoreItems() {
        int numChilds = parentView.getChildCount();
        // The child count is read once, so a stack holding one card gets exactly two more appended
        // beneath it; relayout then resizes every card for its new level.
        for (int i = 0; i < PHOTO_STACK_SIZE - numChilds; i++) {
            addNewItem();
        }
        relayout();
    }

    private void addNewItem() {
        addNewItem(false);
    }

    /**
     * With atFront, puts back the card before the current top (adapter index itemAtTop - 1) on top
     * and trims the bottom back to three cards; otherwise appends the next unshown adapter item
     * beneath the stack. Either way it then requests the next page when five or fewer adapter
     * items remain past itemAtBottom, unless a load is running or noMoreItems is set.
     */
    private void addNewItem(boolean atFront) {
        // add item to front of queue
        if (atFront) {
            if (itemAtTop > 0) {
                addItem(itemAtTop - 1, 0);
                itemAtTop--;
                int numChilds = parentView.getChildCount();
                // Example: three cards plus the restored one make four, so one removeItem drops
                // the bottom card and steps itemAtBottom back, and that card is built again later.
                for (int i = numChilds; i > PHOTO_STACK_SIZE; i--) {
                    removeItem();
                }
            }
        } else {
            // backlog cache still exists
            // add at end
            if (itemAtBottom < adapter.getItemCount()) {
                addItem(itemAtBottom, parentView.getChildCount());
                itemAtBottom++;
            }
        }
        // Example: with a count of 40 and itemAtBottom at 35, five items remain, so the next page
        // is requested.
        if (!noMoreItems && !adapter.isLoadingData() && adapter.getCount() - itemAtBottom <= 5) {
            loadCurrentPage();
        }
    }

    /**
     * Builds the card view for one adapter item by its runtime type; an item that is not a
     * Product, Promotion or Lovelist adds nothing. The card is tagged with its adapter position,
     * which onTouch reads on release to set itemAtTop.
     */
    private void addItem(int adapterPosition, int indexFromTopOfScreen) {
        FeedItem feedItem = adapter.getItem(adapterPosition);
        View itemView = null;
        if (feedItem instanceof Product) {
            Product product = (Product) feedItem;
            itemView = addProduct(product);
        } else if (feedItem instanceof Promotion) {
            Promotion promotion = (Promotion) feedItem;
            itemView = addPromotion(promotion);
        } else if (feedItem instanceof Lovelist) {
            Lovelist lovelist = (Lovelist) feedItem;
            itemView = addLovelist(lovelist);
        }

        if (itemView != null) {
            positionItem(itemView, indexFromTopOfScreen);

            itemView.setTag(adapterPosition);
            itemView.setOnTouchListener(this);

            // Level 0 puts the card last in the child list, which draws it above the others; any
            // other level inserts it first, under the existing cards.
            if (indexFromTopOfScreen == 0) {
                parentView.addView(itemView);
            } else {
                parentView.addView(itemView, 0);
            }
        }
    }

    /**
     * Removes child 0, the bottom card, and steps itemAtBottom back by one so the adapter item it
     * showed is the next one appended.
     */
    private void removeItem() {
        parentView.removeViewAt(0);
        itemAtBottom--;
    }

    /**
     * Sends clicks on the filter and sort containers to onClick, which reads the filter
     * container's tag as a one-based index into filters.
     */
    private void initfilterItems(View parent) {
        AQuery aq = new AQuery(parent);
        aq.id(R.id.filter_image).image(R.drawable.filter_icon_colored);
        aq.id(R.id.sort_image).image(R.drawable.sort_icon_colored);
        aq.id(R.id.filter_container).clicked(this);
        aq.id(R.id.sort_container).clicked(this);
    }

    /**
     * Fills a love-list card with the owner's image and name and up to six product images in array
     * order; slots past the array's length keep their inflated content.
     */
    private View addLovelist(final Lovelist lovelist) {
        View itemView = inflater.inflate(R.layout.partial_tinder_view_lovelist, null);
        AQuery aq = new AQuery(itemView);
        aq.id(R.id.user_image).image(lovelist.getImage());
        aq.id(R.id.from_love_list_of).text("From the Love List of " + lovelist.getName());
        String[] images = lovelist.getImages();
        int i = 0;
        if (i < images.length) {
            aq.id(R.id.product_image_1).image(images[i++]);
        }
        if (i < images.length) {
            aq.id(R.id.product_image_2).image(images[i++]);
        }
        if (i < images.length) {
            aq.id(R.id.product_image_3).image(images[i++]);
        }
        if (i < images.length) {
            aq.id(R.id.product_image_4).image(images[i++]);
        }
        if (i < images.length) {
            aq.id(R.id.product_image_5).image(images[i++]);
        }
        if (i < images.length) {
            aq.id(R.id.product_image_6).image(images[i++]);
        }


        return itemView;

    }

    /**
     * Builds a product card: flag icon by liked state, formatted like count, main image and basic
     * details. The like details container is tagged with the product so onClick can toggle the
     * like from the card.
     */
    private View addProduct(final Product product) {
        View itemView = inflater.inflate(R.layout.partial_tinder_view_product, null);
        AQuery aq = new AQuery(itemView);

        String likeCount = null;
        if (product.isLiked()) {
            ImageUtil.loadImage((ImageView) aq.id(R.id.like_image_icon).getView(), R.drawable.flag_selected);

        } else {
            ImageUtil.loadImage((ImageView) aq.id(R.id.like_image_icon).getView(), R.drawable.flag);
        }
        // A missing or blank count leaves the text null; any other value must parse as an int, or
        // NumberFormatException is thrown.
        if (product.getLikeCount() != null && ! product.getLikeCount().trim().isEmpty()) {
            likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
        }

            aq.id(R.id.like_count_text).text(likeCount);
            aq.id(R.id.like_details_container).getView().bringToFront();
            aq.id(R.id.like_details_container).getView().invalidate();
            aq.id(R.id.like_details_container).clicked(this).getView().setTag(product);


        ImageUtil.displayProductImage(aq.id(R.id.tinder_view_item_image), product, 0);

        // The message is captured only when tabs are off, and a later card with welcome text
        // overwrites an earlier one.
        if (product.getWelcomeText() != null && ! ((HomeActivity)getActivity()).isTabsEnabled()) {

                welcomeMessage = product.getWelcomeText();
        }

        DisplayUtils.renderBasicProductDetails(itemView, product, inflater, "tinder");
        return itemView;
    }

    private View addPromotion(final Promotion promotion) {
        View itemView = inflater.inflate(R.layout.partial_tinder_view_coupon, null);
        DisplayUtils.renderPromotion(itemView, promotion);
        return itemView;
    }

    /**
     * Resizes and re-places every card by its distance from the top: child i of n gets level n - i
     * - 1, so with three children child 2 is the top card at level 0 and child 0 the bottom at
     * level 2.
     */
    private void relayout() {
        int numChilds = parentView.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            View tinderItem = parentView.getChildAt(i);
            int indexFromTop = numChilds - i - 1;
            if (tinderItem != null) {
                positionItem(tinderItem, indexFromTop);
            }
        }
    }

    /**
     * Levels deeper than 2 share the size of level 2. Cards shrink by SCALE_FACTOR per level, stay
     * centred horizontally, keep their bottom edge level with the top card's and drop 6 px more
     * per level, so each lower card peeks out below. Example with a 1000 x 1200 regular size and
     * X_START_POINT 10: level 1 is 960 x 1152 at left 30 and top Y_START_POINT + 48 + 6.
     */
    private void positionItem(View item, int indexFromTop) {
        if (item != null) {
            if(indexFromTop > PHOTO_STACK_SIZE-1)
            indexFromTop = PHOTO_STACK_SIZE-1;
            int width = (int) (REGULAR_ITEM_WIDTH * Math.pow(SCALE_FACTOR, indexFromTop));
            int height = (int) (REGULAR_ITEM_HEIGHT * Math.pow(SCALE_FACTOR, indexFromTop));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            item.setLayoutParams(params);


            int viewLeft = X_START_POINT + (REGULAR_ITEM_WIDTH - width)/2;
            int viewTop = Y_START_POINT + (REGULAR_ITEM_HEIGHT - height) + indexFromTop*6;

            // Rotation is reset because a card that was dragged may still be tilted.
            setRotation(item, 0);
            setXY(item, viewLeft, viewTop);
            
            // Only the top card shows its from_the_wishlist label; every card layout must contain
            // that view, since the findViewById result is used without a null check.
            if(indexFromTop == 0){
                item.findViewById(R.id.from_the_wishlist).setVisibility(View.VISIBLE);
            }
            else{
                item.findViewById(R.id.from_the_wishlist).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends the top card off screen after a button press, with like 1 for a like or -1 for a pass;
     * the sign sets the direction of the slide and of the turn. Example on a 1080 px wide screen:
     * a like moves the card 1404 px right and 150 px down while turning it 90 degrees
     * counter-clockwise and shrinking it to 80% over 750 ms.
     */
    private void likeOrPassButtonClicked(final int like) {
        if (parentView == null) {
            return;
        }
        int numChilds = parentView.getChildCount();
        final View m_view = parentView.getChildAt(numChilds - 1);
        if (m_view != null) {
            // These locals shadow the fields of the same name, so a button press leaves the drag
            // state used by onTouch alone.
            final ImageView likeImage = (ImageView) m_view.findViewById(R.id.like_or_pass_image);
            final View likeImageContainer = m_view.findViewById(R.id.like_pass);

            if (like == 1) {
                likeImage.setVisibility(View.VISIBLE);
                likeImageContainer.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(likeImage, R.drawable.tinder_tick);
            } else {
                likeImage.setVisibility(View.VISIBLE);
                likeImageContainer.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(likeImage, R.drawable.tinder_dislike);
            }

            AnimationSet animSet = new AnimationSet(true);

            TranslateAnimation animation = new TranslateAnimation(0, (int) (like * 1.3 * windowWidth), 0, 150);
            RotateAnimation rotationAnimation = new RotateAnimation(0, -like * 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f);

            scaleAnimation.setDuration(750);
            rotationAnimation.setDuration(750);
            animation.setDuration(750);
            animation.setInterpolator(new AccelerateInterpolator());
            animSet.addAnimation(rotationAnimation);
            animSet.addAnimation(animation);
            animSet.addAnimation(scaleAnimation);
            // The removal runs after the same 750 ms the animation lasts, and returns early if the
            // fragment was detached in the meantime.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (parentView == null) {
                        return;
                    }
                    m_view.clearAnimation();
                    lastRemovedItem = m_view;
                    parentView.removeView(m_view);
                    seenItems++;
                    setWelcometextInTinderView(parentFragment);
                    // likeOrPass runs before itemAtTop advances, so it acts on the card just
                    // removed; addMoreItems then tops the stack back up to three.
                    likeOrPass(itemAtTop, like, "button");
                    itemAtTop++;
                    addMoreItems();
                }
            }, 750);

            m_view.startAnimation(animSet);
        }
        else {
            // With no card on screen, this only tries to append one from the adapter.
            addNewItem();
        }
    }

    /**
     * A like value of 1 submits a like tagged with its source, "button" or "swipe"; any other
     * value submits a pass. enableBack is set in both cases.
     */
    private void likeOrPass(int itemPosition, int like, String likeSource) {
        enableBack = true;
        if (like == 1) {
            submitLike(itemPosition, likeSource);
        } else {
            submitPass(itemPosition);
        }
    }

    /**
     * For a product, sends the like activity through HttpClientHelper with emptyCallback, marks
     * the product liked, counts and stores the like and reports analytics. A liked promotion opens
     * its url and a liked love list opens the owner's list. A position past the adapter's end
     * leaves item null, which matches no branch, so nothing happens.
     */
    private void submitLike(int itemPosition, String likeSource) {
        FeedItem item = null;
        if (itemPosition < adapter.getItemCount()) {
            item = adapter.getItem(itemPosition);
        }
        if (item instanceof Product) {
            Product product = (Product) item;

            if (product != null) {
                String url = "user_activities?verb=like&object_id=" + product.getActivityObjectId() + "&likeSource=" + likeSource;
                Properties headers = new Properties();
                headers.setProperty("Content-Type", "application/json");
                HttpClientHelper.getInstance().request(1, url, headers, null, emptyCallback);
                product.setLiked(true);

                totalLikes++;
                if (totalLikes == 1) {
                }

                if (totalLikes == 10) {
                }

                // The rating prompt comes on every nth like, n being the rating_popup_num_likes
                // config value with 5 as default: with n = 5 the 5th, 10th and 15th likes ask
                // after a one second delay. The value must parse as an int and must not be 0, or
                // the modulus throws ArithmeticException.
                int numLikesForRating = Integer.parseInt(AppConfig.getInstance().get("rating_popup_num_likes", "5"));
                if (totalLikes % numLikesForRating == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) getActivity()).askForRatingIfSuitable(true);
                            GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After " + "5" + " Likes");
                        }
                    }, 1000);

                }

                if (totalLikes == 25) {
                }

                // Because likeOrPass runs before itemAtTop advances, openFeedItem here opens the
                // product that was just liked.
                if(AppConfig.getInstance().get("enable_tinder_view_to_pdp", "false").equalsIgnoreCase("true")){
                    openFeedItem();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PDP opened", "");
                    values.clear();
                    values.put("Tinder PDP open", product.getSlug());
                    CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
                }

                // Stored after every like so the constructor can restore the count the next time
                // the fragment is built.
                SharedPref.getInstance().setPref("like_count", totalLikes);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "liked", product.getSlug());
                CommonAnalyticsUtil.getInstance().addToWishlist(product.getProductId() + "");
                values.clear();
                values.put("Tinder liked", product.getSlug());
                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
            }
        } else if (item instanceof Promotion) {
            Promotion promotion = (Promotion) item;
            String url = promotion.getURL();
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "promotion-liked", promotion.getURL());
            UrlUtil.openUrl(url, (HomeActivity) getActivity());
        } else if (item instanceof Lovelist) {
            Lovelist lovelist = (Lovelist)item;
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "lovelist-liked", lovelist.getName());
            ((HomeActivity) getActivity()).showLovelist(lovelist.getOwner());
        }
    }

    /**
     * Only products record anything on a pass: a LIKEORNOT stat of 1 for the product's activity
     * object id and a skip event. Promotions, love lists and positions past the adapter's end are
     * ignored.
     */
    private void submitPass(int itemPosition) {
        if (itemPosition < adapter.getItemCount()) {
            FeedItem item = adapter.getItem(itemPosition);
            if (item != null && item instanceof Product) {
                Product product = (Product) item;
                StatsManager.addStat(product.getActivityObjectId(), ViewName.LIKEORNOT, 1);

                values.clear();
                values.put("Tinder Skip", product.getSlug());
                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
            }
        }
    }

    /**
     * Opens whatever sits at itemAtTop: a product in a ProductDetailsFragment pushed onto the back
     * stack under its slug, a promotion through its url, a love list through its owner's list.
     * lastRemovedItem is cleared whenever the position is in range.
     */
    private void openFeedItem() {
        if (itemAtTop < adapter.getItemCount()) {
            FeedItem item = adapter.getItem(itemAtTop);
            if (item instanceof Product) {
                try {
                    Product product = (Product) item;
                    Fragment productDetailsFragment = ProductDetailsFragment
                            .getInstaceforAB(product, null);
                    // commit throws IllegalStateException once the activity has saved its state;
                    // the catch below logs it and the analytics after the commit in this block are
                    // skipped.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
                    ft.add(R.id.frame_container, productDetailsFragment);
                    ft.addToBackStack(product.getSlug());
                    ft.commit();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PDP opened from Tinder Page",
                            product.getSlug());
                    CommonAnalyticsUtil.getInstance().contentViewed(""+product.getProductId());
                    // The content view event goes to the Facebook SDK only once it is initialised,
                    // with the currency fixed at INR.
                    if (FacebookSdk.isInitialized()) {
                        final AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                        Bundle params = new Bundle();
                        params.putString("fb_content_type", "product");
                        params.putString("fb_content_id", String.valueOf(product.getProductId()));
                        params.putString("fb_currency", "INR");
                        // The first number in the price is used, so "Rs. 1,299.50" is logged as
                        // 1299.5. A price with no digits is logged without a value.
                        Double priceValue = FacebookEvents.parsePrice(product.getOriginalPrice());
                        if (priceValue != null)
                            logger.logEvent("fb_mobile_content_view", priceValue, params);
                        else
                            logger.logEvent("fb_mobile_content_view", params);
                    }
                    CommonAnalyticsUtil.getInstance().evnoliaContentViewed(""+product.getProductId(),""+product.getPrice(),""+product.getCategory(),"Product Page");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    GoogleAPIUtil.getInstance().logCaughtException(e);
                }

            }
            else if (item instanceof Promotion) {
                Promotion promotion = (Promotion) item;
                String url = promotion.getURL();
                UrlUtil.openUrl(url, (HomeActivity) getActivity());
            }
            else if (item instanceof Lovelist) {
                Lovelist lovelist = (Lovelist)item;
                ((HomeActivity) getActivity()).showLovelist(lovelist.getOwner());
            }
            lastRemovedItem = null;
        }
    }

    /**
     * Handles the card buttons, the filter and sort bar and the like toggle on a product card. The
     * like and pass buttons and the like toggle pulse: the view grows to 120% at once, shrinks
     * back to 100% after 200 ms, and the action runs after 400 ms, once both 200 ms animations are
     * done.
     */
    @Override
    public void onClick(View view) {

        final View v = view;
        Handler handler1 = new Handler();
        Handler handler2;
        Handler handler3;
        // Each Handler is created on the main thread, so every delayed runnable below runs there
        // and may touch views.
        Handler handler = new Handler();

        switch (view.getId()) {
            case R.id.ButtonPass:
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v)
                                .scaleX(1.2f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                        ViewCompat.animate(v)
                                .scaleY(1.2f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                    }
                }, 0);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v)
                                .scaleX(1.0f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                        ViewCompat.animate(v)
                                .scaleY(1.0f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                    }
                }, 200);

                handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pass uses -1, which likeOrPassButtonClicked turns into a leftward,
                        // clockwise exit.
                        likeOrPassButtonClicked(-1);
                    }
                }, 400);

                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "skip_button", null);
                break;
            case R.id.ButtonLike:
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v)
                                .scaleX(1.2f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                        ViewCompat.animate(v)
                                .scaleY(1.2f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                    }
                }, 0);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewCompat.animate(v)
                                .scaleX(1.0f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                        ViewCompat.animate(v)
                                .scaleY(1.0f).withLayer()
                                .setDuration(200)
                                .setInterpolator(interpolator)
                                .start();
                    }
                }, 200);

                handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeOrPassButtonClicked(1);
                    }
                }, 400);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "like_button", null);
                break;
            case R.id.ButtonInfo:
                openFeedItem();
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "info_button", null);
                break;
            // The card before the top one is restored only when one exists, that is when itemAtTop
            // is above 0; the undo event is tracked either way.
            case R.id.ButtonUndo:
                values.clear();
                values.put("Tinder Undo", "");
                CommonAnalyticsUtil.getInstance().trackEvent("Tinder buttons", values);
                if(itemAtTop > 0){
                    moveBack();
                }
                break;
            case R.id.filter_container:
                FiltersFragment filtersFragment = new FiltersFragment(this);
                // The tag is parsed as a one-based index, so a tag of "1" selects the first
                // filter; an index past the list leaves the fragment's own default tab.
                int selectedFilter = Integer.parseInt(v.getTag().toString()) - 1;

                if (selectedFilter < filters.size()) {
                    filtersFragment.setSelectedTab(filters.get(selectedFilter));
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                ft.add(R.id.frame_container, filtersFragment, "filter");
                ft.addToBackStack(null);
                // commitAllowingStateLoss lets the filter sheet open even after the activity has
                // saved its state, in which case the transaction is not kept across a restore.
                ft.commitAllowingStateLoss();
                break;
            case R.id.sort_container:
                SortFragment sortFragment = new SortFragment(filtersState, this);
                sortFragment.setFullWidth(true);
                int[] location = new int[2];
                v.getLocationInWindow(location);
                // The window position read just above is replaced by 0, 0, so the full-width sort
                // dialog is anchored at the origin.
                location[0] = 0;
                location[1] = 0;
                sortFragment.setLocation(location);
                DisplayUtils.showDialogFragment(sortFragment, getActivity(), "Sort_dialog");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"Sort","App Sort");
                break;
            case R.id.like_details_container:
                // The tag is the product set on this container in addProduct.
                Product product = (Product)view.getTag();
                final AQuery aqNew = new AQuery(view);
                String likeCount = null;
                // The icon swap is chosen from the liked state before likeDislike runs: a liked
                // product gets the plain flag after 400 ms, an unliked one the selected flag.
                if (product.isLiked()) {

                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(v)
                                    .scaleX(1.2f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                            ViewCompat.animate(v)
                                    .scaleY(1.2f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                        }
                    }, 0);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(v)
                                    .scaleX(1.0f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                            ViewCompat.animate(v)
                                    .scaleY(1.0f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                        }
                    }, 200);

                    handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aqNew.id(R.id.like_image_icon).image(R.drawable.flag);
                        }
                    }, 400);

                }
                else {

                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(v)
                                    .scaleX(1.2f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                            ViewCompat.animate(v)
                                    .scaleY(1.2f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                        }
                    }, 0);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.animate(v)
                                    .scaleX(1.0f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                            ViewCompat.animate(v)
                                    .scaleY(1.0f).withLayer()
                                    .setDuration(200)
                                    .setInterpolator(interpolator)
                                    .start();
                        }
                    }, 200);

                    handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aqNew.id(R.id.like_image_icon).image(R.drawable.flag_selected);
                        }
                    }, 400);
                }
                // likeDislike receives the application context and the tapped container; the count
                // shown afterwards is read from the product, and a blank count shows as null.
                DisplayUtils.likeDislike(this.getActivity().getApplicationContext(), product, view);

                if(product.getLikeCount() != null && ! product.getLikeCount().trim().isEmpty()){
                    likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
                }
                aqNew.id(R.id.like_count_text).text(likeCount);
                break;
        }
    }


    /**
     * itemAtTop is the adapter position of the top card and itemAtBottom the position of the next
     * item to append, so the cards on screen normally cover itemAtTop to itemAtBottom - 1.
     */
    int itemAtTop = 0;
    int itemAtBottom = 0;
    /**
     * pageSizes records how many items each loaded page held, indexed by page number, and grows in
     * renderNextPage as pages arrive; currentConsumingPage picks the entry the consumed count is
     * compared with.
     */
    int currentConsumingPage = 1;
    int[] pageSizes = new int[1];
    /**
     * Outcome of the current drag: 1 like, -1 pass, 0 spring back, set from the drag distance
     * against DRAG_THRESHOLD.
     */
    int likeStatus = 0;

    // Ignores the response of the like request
    CallbackWrapperStack.CallbackWrapper emptyCallback = new CallbackWrapperStack.CallbackWrapper() {
        @Override
        public void callback(String url, String jsonStr, AjaxStatus status, Properties ep) {
        }

        @Override
        public void onError(String url, String message, AjaxStatus status) {
        }
    };

    /**
     * Drives the drag of a card by the finger, using raw screen coordinates so the offsets stay
     * stable while the card itself moves under the finger. It returns true for every event,
     * consuming the gesture, which is what lets the card receive MOVE and UP after DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        x_cord = (int) event.getRawX();
        y_cord = (int) event.getRawY();
        final View m_view = v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x_touch_start = (int) event.getRawX();
                y_touch_start = (int) event.getRawY();
                xShift = 0;
                yShift = 0;
                touchStartTime = Calendar.getInstance().getTimeInMillis();

                likeStatus = 0;
                pulling = false;

                likeImage = ((ImageView) m_view.findViewById(R.id.like_or_pass_image));
                likeImageContainer = m_view.findViewById(R.id.like_pass);

                // With three cards child 1 is the middle card; with exactly two it is the top card
                // itself, which the MOVE case excludes.
                if (parentView.getChildCount() > 1) {
                    secondItem = parentView.getChildAt(1);
                } else {
                    secondItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (animating)
                    break;

                // Example: pressing at x 500 and moving to x 620 gives xShift 120, placing the
                // card at X_START_POINT + 120 and tilting it by -6 degrees.
                xShift = x_cord - x_touch_start;
                yShift = y_cord - y_touch_start;

                setXY(m_view, X_START_POINT + xShift, Y_START_POINT+yShift);

                setRotation(m_view, (float) (-xShift * .05));
                // movementRemaining falls from 1 at rest to 0 at 100 px of horizontal drag: at 50
                // px it is 0.5, so the dragged card measures 95% of the regular size, and from 100
                // px on it stays at 90%.
                double movementRemaining = Math.max(1 - Math.abs(xShift) / 100.0, 0);
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) m_view.getLayoutParams();
                viewParams.width = (int) (REGULAR_ITEM_WIDTH * 0.9 + REGULAR_ITEM_WIDTH * 0.1 * movementRemaining);
                viewParams.height = (int) (REGULAR_ITEM_HEIGHT * 0.9 + REGULAR_ITEM_HEIGHT * 0.1 * movementRemaining);
                m_view.setLayoutParams(viewParams);

                // Picks up the card beneath when DOWN found none or found the dragged card itself.
                if((secondItem == null || secondItem.equals(m_view)) && parentView.getChildCount() > 1){
                    secondItem = parentView.getChildAt(1);
                }

                if (secondItem != null && !secondItem.equals(m_view)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondItem.getLayoutParams();
                    // Below 100 px the card beneath grows from its level-1 size toward full size:
                    // ratio is movementRemaining times 0.04, so at 50 px it is 0.02, the card
                    // measures 98% of regular and its downward offset falls from 6 px to 3 px.
                    if (Math.abs(xShift) < 100) {
                        double ratio = movementRemaining * (1-SCALE_FACTOR);
                        params.width = (int) (REGULAR_ITEM_WIDTH - REGULAR_ITEM_WIDTH*ratio);
                        params.height = (int) (REGULAR_ITEM_HEIGHT - REGULAR_ITEM_HEIGHT*ratio);
                        secondItem.setLayoutParams(params);

                        int viewLeft = X_START_POINT + (REGULAR_ITEM_WIDTH - params.width)/2;
                        int viewTop = Y_START_POINT + (REGULAR_ITEM_HEIGHT - params.height) + (int)(6*movementRemaining);

                        setXY(secondItem, viewLeft, viewTop);
                    }
                    else{
                        params.width = REGULAR_ITEM_WIDTH;
                        params.height = REGULAR_ITEM_HEIGHT;
                        secondItem.setLayoutParams(params);
                        int viewLeft = X_START_POINT;
                        int viewTop = Y_START_POINT;

                        setXY(secondItem, viewLeft, viewTop);
                    }
                }

                // Example: with DRAG_THRESHOLD at 135, a drag of 150 px right sets 1 and 150 px
                // left sets -1; 100 px either way sets 0, so releasing then springs the card back.
                if (Math.abs(xShift) > DRAG_THRESHOLD) {
                    if (xShift > 0)
                        likeStatus = 1;
                    else
                        likeStatus = -1;
                } else {
                    likeStatus = 0;
                }

                // The overlay is chosen once per pull, from the direction at the moment the drag
                // passes 20 px; coming back within 20 px clears pulling so the next pull chooses
                // again.
                if (Math.abs(xShift) > 20) {
                    if (!pulling) {
                        pulling = true;
                        if (xShift > 0) {
                            likeImage.setVisibility(View.VISIBLE);
                            likeImageContainer.setVisibility(View.VISIBLE);
                            ImageUtil.loadImage(likeImage, R.drawable.tinder_tick);
                        } else {
                            likeImage.setVisibility(View.VISIBLE);
                            likeImageContainer.setVisibility(View.VISIBLE);
                            ImageUtil.loadImage(likeImage, R.drawable.tinder_dislike);
                        }
                        // Hide the tag when scrolling starts
                        m_view.findViewById(R.id.from_the_wishlist).setVisibility(View.INVISIBLE);
                    }
                } else {
                    pulling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (animating)
                    break;

                //Fix Current Item
                int itemNumber = (Integer) m_view.getTag();
                // The tag holds the card's adapter position from addItem, so itemAtTop follows
                // whichever card was actually touched.
                if (itemAtTop != itemNumber) {
                    itemAtTop = itemNumber;
                }

                long touchEndTime = Calendar.getInstance().getTimeInMillis();

                // A tap moves under 10 px on both axes and lasts under CLICK_DURATION_THRESHOLD;
                // it opens the card instead of swiping it.
                if (Math.abs(xShift) < 10 && Math.abs(yShift) < 10 && touchEndTime - touchStartTime < CLICK_DURATION_THRESHOLD) {
                    openFeedItem();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "photo_click", null);
                } else {
                    if (likeStatus == 0) {
                        // Spring back: over 300 ms the card is moved back by its offset, turned
                        // from its current tilt to 0 and scaled from its current size to the
                        // regular one. Example: a card shrunk to 950 px on a 1000 px regular width
                        // scales by 1000 / 950, about 1.05.
                        TranslateAnimation animation = new TranslateAnimation(0, -xShift, 0, -yShift);
                        animation.setDuration(300);
                        float currentRotation = 0;
                        // View rotation can only be read from Honeycomb on; older devices start
                        // the turn from 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            currentRotation = m_view.getRotation();
                        }
                        //Rotate
                        RotateAnimation rotateAnimation = new RotateAnimation(currentRotation, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(300);
                        //Scale
                        RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) m_view.getLayoutParams();
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (REGULAR_ITEM_WIDTH + 0.0f) / currentParams.width,
                                1.0f, (REGULAR_ITEM_HEIGHT + 0.0f) / currentParams.height);
                        scaleAnimation.setDuration(300);

                        animation.setInterpolator(new DecelerateInterpolator());
                        AnimationSet animationSet = new AnimationSet(true);
                        // Filling after keeps the card at the animation's end state until the
                        // delayed callback clears the animation and sets the real position, so it
                        // does not jump back to where it was dragged.
                        animationSet.setFillAfter(true);
                        animation.setInterpolator(new LinearInterpolator());
                        animationSet.addAnimation(rotateAnimation);
                        animationSet.addAnimation(scaleAnimation);
                        animationSet.addAnimation(animation);

                        // The callback fires after the same 300 ms, puts the card at its start
                        // point, hides the overlay, shows the label again and relayouts so the
                        // card beneath returns to its level-1 size.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (parentView == null) {
                                    return;
                                }
                                m_view.clearAnimation();
                                setXY(m_view, X_START_POINT, Y_START_POINT);
                                likeImage.setVisibility(View.INVISIBLE);
                                likeImageContainer.setVisibility(View.INVISIBLE);
                                m_view.findViewById(R.id.from_the_wishlist).setVisibility(View.VISIBLE);
                                relayout();
                                setRotation(m_view, 0);
                                animating = false;
                                pulling = false;
                            }
                        }, 300);
                        // Set before the animation starts so further MOVE and UP events are
                        // ignored until the callback clears it.
                        animating = true;
                        m_view.startAnimation(animationSet);
                    } else {
                        // Fling: the card keeps going along the drag, four times the horizontal
                        // and three times the vertical offset, over 400 ms; an offset of 150, 40
                        // sends it a further 600 px right and 120 px down.
                        TranslateAnimation animation = new TranslateAnimation(0, xShift * 4, 0, yShift * 3);
                        animation.setDuration(400);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (parentView == null) {
                                    return;
                                }
                                m_view.clearAnimation();
                                lastRemovedItem = m_view;
                                if (m_view != null) {
                                    parentView.removeView(m_view);
                                }
                                seenItems++;
                                setWelcometextInTinderView(parentFragment);
                                // addMoreItems changes only itemAtBottom, so itemAtTop still
                                // points at the swiped card when likeOrPass runs just after it.
                                addMoreItems();
                                animating = false;
                                likeOrPass(itemAtTop, likeStatus, "swipe");
                                itemAtTop++;
                                if (likeStatus == 1) {
                                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "swipe_like", null);
                                }
                            }
                        }, 400);
                        animating = true;
                        m_view.startAnimation(animation);

                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Receives each parsed page. The first page builds three cards and reveals the controls and
     * stack; every page then refreshes the welcome text, records its size, tops up or rebuilds the
     * stack and re-reads the filter and sort options from the page's JSON.
     */
    @Override
    public void renderNextPage(List<FeedItem> products, JSONObject feedJSON, boolean recentlyViewedItems, boolean containsRecentlyViewedItems, boolean viewedItems) {

        if (!viewLoaded) {
            Log.d("JSON", "tinder JSON  " + feedJSON);
            // The counters restart when the consumed count already covers the whole page.
            if (itemsConsumedFromCurrentPage >= products.size()) {
                itemsConsumedFromCurrentPage = 0;
                itemAtTop = 0;
                itemAtBottom = 0;
            }
            for (int i = 0; i < PHOTO_STACK_SIZE; i++) {
                addNewItem();
            }
            AQuery aq = new AQuery(this.getView());
            aq.id(R.id.tinder_view_controls).visible();
            aq.id(R.id.tinder_view_photo_stack).visible();
            viewLoaded = true;
        }
        // Runs for every page, after the first page may have captured a product's welcome message.
        AQuery aq = new AQuery(this.getView());
        setWelcometextInTinderView(aq);
        // pageSizes grows on demand to current_page + 10 entries, keeping the old ones; from its
        // initial length of 1, page 1 grows it to 11.
        if (current_page >= pageSizes.length) {
            int[] newArray = new int[current_page + 10];
            System.arraycopy(pageSizes, 0, newArray, 0, pageSizes.length);
            pageSizes = newArray;
        }
        pageSizes[current_page] = products.size();
        // While the consuming page has an entry, the consumed count restarts once it reaches that
        // page's size; a page number past the array switches consumption to the current page.
        if (currentConsumingPage < pageSizes.length) {
            if (itemsConsumedFromCurrentPage >= pageSizes[currentConsumingPage]) {
                itemsConsumedFromCurrentPage = 0;
            }
        } else
        {
            currentConsumingPage = current_page;
            itemsConsumedFromCurrentPage = 0;
        }
        // After a filter change the whole stack is rebuilt from the new data; otherwise missing
        // cards are only added beneath.
        if (isFilterApplied) {
            addFreshItems();
            isFilterApplied = false;
        } else {
            addMoreItems();
        }
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "next_page_load", "" + current_page);

        // virtualPage advances only for home.json feeds; setPageCountInURL stores it as the
        // bookmark.
        if (feedUrl.contains("home.json")) {
            virtualPage++;
        }

        // Parse filters json here
        if (feedJSON.has("filters_new")) {
            try {
                filters.clear();
                filterOptions = new HashMap<String, JSONArray>();
                JSONArray filterData = feedJSON.getJSONArray("filters_new");

                for (int i = 0; i < filterData.length(); i++) {
                    JSONObject filter = filterData.getJSONObject(i);
                    // Each filter entry is read as a one-key object whose key is the filter name
                    // and whose value is its options array; only filters with more than one option
                    // are offered, under a capitalised name.
                    String name = filter.keys().next().toString();
                    JSONArray options = filter.getJSONArray(name);

                    name = StringUtils.capitalize(name);

                    if (options.length() > 1) {
                        filters.add(name);
                        filterOptions.put(name, options);
                    }
                }

            } catch (JSONException e) {
                // A malformed entry stops the loop; filters read before it stay in filters and
                // filterOptions.
                e.printStackTrace();
            }

        }

        if (feedJSON.has("sort")) {
            try {
                // Sort options come from the sort array inside the first element of the top-level
                // sort array; each option is a one-key object mapping a key to its value, and the
                // LinkedHashMap keeps them in server order.
                JSONArray sortData = feedJSON.getJSONArray("sort")
                        .getJSONObject(0).getJSONArray("sort");
                sortOptions = new LinkedHashMap<String, String>();

                for (int j = 0; j < sortData.length(); j++) {
                    JSONObject sortOption = sortData.getJSONObject(j);
                    String key = sortOption.keys().next();
                    sortOptions.put(key, sortOption.getString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the stack and refills it with three cards. Each removeItem steps itemAtBottom back,
     * so with itemAtBottom at 10 and three cards it returns to 7, and cards 7, 8 and 9 are rebuilt
     * from the adapter's current contents.
     */
    private void addFreshItems() {
        int numChilds = parentView.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            removeItem();
            Log.d("TINDERLOG", "removing item at " + i);
        }

        // The stack is now empty, so this loop appends three cards.
        numChilds = parentView.getChildCount();
        for (int i = 0; i < PHOTO_STACK_SIZE - numChilds; i++) {
            addNewItem();
        }
        relayout();
    }

    // Builds the feed url with the page, the bookmarked virtual page and the offset of items to skip
    @Override
    public String setPageCountInURL() {
        int skipItems = 0;
        String time = SharedPref.getInstance().getPrefString("feed_bookmark_time");
        String viewedAOIdsString = SharedPref.getInstance().getPrefString("viewed_aoids");
        JSONArray viewedAOIDS = new JSONArray();
        if (viewedAOIdsString != null) {
            try {
                viewedAOIDS = new JSONArray(viewedAOIdsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The bookmark lasts 86400 seconds, one day, from the time stored under
        // feed_bookmark_time: inside it the larger of the stored and current virtual page wins;
        // after it the virtual page restarts at 1 and the time is stamped again.
        if (time != null && (System.currentTimeMillis() - Long.parseLong(time)) / 1000 <= 86400) {
            String virtualPageString = SharedPref.getInstance().getPrefString("feed_bookmark_page");
            int virtualPageFromPref = 1;
            if (virtualPageString != null) {
                virtualPageFromPref = Integer.parseInt(virtualPageString);
            }
            if (virtualPageFromPref > virtualPage) {
                virtualPage = virtualPageFromPref;
            }
        } else {
            virtualPage = 1;
            SharedPref.getInstance().setPref("feed_bookmark_time", System.currentTimeMillis());
        }

        // Every fifth virtual page sends offset 0; other pages skip the viewed ids plus the items
        // still waiting in the adapter. Example: 12 viewed ids, 40 items and itemAtTop 30 give an
        // offset of 22.
        if (virtualPage % 5 != 0) {
            skipItems = viewedAOIDS.length() + (adapter.getItemCount() - itemAtTop);
        }
        SharedPref.getInstance().setPref("feed_bookmark_page", virtualPage);

        // The page parameters are joined with & when the feed url already has a query, otherwise
        // with ?.
        String url = feedUrl + (feedUrl.contains("?") ? "&" : "?") + "page=" + current_page + "&virtual_page=" + virtualPage + "&offset=" + (skipItems > 0 ? skipItems : 0);
        return url;
    }

    /**
     * Inserts promotions and love lists into the page's item list. When the results array has
     * entries each extra goes to its server-given position, otherwise to its index in its own
     * array; List.add shifts later items down, so love list positions count the promotions
     * inserted before them.
     */
    @Override
    protected void addExtraItems(List<FeedItem> items, JSONObject feedJSON) {
        try {
            JSONArray promotions = feedJSON.optJSONArray("promotions"); // Promotional Ads
            JSONArray love_lists = feedJSON.optJSONArray("love_list");
            JSONArray products = feedJSON.optJSONArray("results");
            // Fill promotions
            if (promotions != null) {
                for (int i = 0; i < promotions.length(); i++) {
                    Promotion promotion = JsonParserUtil.parsePromotion(promotions.getString(i));
                    int position = products.length() > 0 ? promotion.getPosition() : i;
                    items.add(position, promotion);
                }
            }
            if (love_lists != null) {
                for (int i = 0; i < love_lists.length(); i++) {
                    Lovelist lovelist = JsonParserUtil.parseLoveList(love_lists.getString(i));
                    int position = products.length() > 0 ? lovelist.getPosition() : i;
                    items.add(position, lovelist);
                }
            }
        } catch (Exception e) {
            // A missing results array or a position outside the list throws, and every extra not
            // yet inserted is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Drops products already seen: ids in the viewed_aoids preference, ids already in the adapter
     * and ids collected in viewedAOIDS. Every product's id is appended to viewedAOIDS even when it
     * is kept, so a later copy in the same or a following page is dropped.
     */
    @Override
    protected void removedViewedProducts(List<FeedItem> products) {
        String viewedAOIdsString = SharedPref.getInstance().getPrefString("viewed_aoids");
        JSONArray viewedIdsArray = new JSONArray();
        try {
            if (viewedAOIdsString != null) {
                viewedIdsArray = new JSONArray(viewedAOIdsString);
            }
            for (int i = 0; i < products.size(); i++) {
                FeedItem item = products.get(i);
                if (item instanceof Product) {
                    Product product = (Product) item;
                    int productAOID = product.getActivityObjectId();
                    boolean alreadySeen = false;
                    for (int j = 0; j < viewedIdsArray.length(); j++) {
                        if (viewedIdsArray.optInt(j) == productAOID) {
                            alreadySeen = true;
                        }
                    }
                    for (int j = 0; j < adapter.getItemCount(); j++) {
                        if (adapter.getItem(j) instanceof Product) {
                            if (((Product) adapter.getItem(j)).getActivityObjectId() == productAOID) {
                                alreadySeen = true;
                            }
                        }
                    }

                    for (int j = 0; j < viewedAOIDS.length(); j++) {
                        if (viewedAOIDS.getInt(j) == productAOID) {
                            alreadySeen = true;
                        }
                    }
                    viewedAOIDS.put(productAOID);
                    if (alreadySeen) {
                        // Stepping i back after the removal makes the loop examine the item that
                        // shifted into this slot.
                        products.remove(i);
                        i--;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and ends the filtering, leaving the rest of the list as it
            // was.
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
    }

    /*
     * Function to set the x y coordinates for rotating cards backwards as well.
     * Encloses Build condition statements for safety and backward compatible at
     * the same time.
     */
    private void setXY(View view, int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setX(x);
            view.setY(y);
        } else {
            // Older devices place the card through its layout margins instead of view coordinates.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = x;
            params.topMargin = y;
            view.setLayoutParams(params);
        }
    }

    /*
     * Function to set the rotation for rotating cards backwards as well.
     * Encloses Build condition statements for safety and backward compatible at
     * the same time.
     */
    private void setRotation(View view, float rotation) {
        // Below Honeycomb the value is only kept in the rotation field and the card is drawn
        // unturned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.rotation = rotation;
        } else {
            view.setRotation(rotation);
        }
    }

    /**
     * Puts the card before the top one back on top, trimming the stack to three, and reports
     * whether it did; relayout then resizes every card for its new level.
     */
    public boolean moveBack() {
        boolean rewound = false;

        if (itemAtTop > 0) {
            addNewItem(true);
            rewound = true;
            relayout();
        }
        return rewound;
    }

    public void clearBackAction() {
        lastRemovedItem = null;
    }

    /**
     * Measures the screen, sets the card geometry and wires the four control buttons. The card is
     * the window width minus a 40 px border; its height is 88% of what remains after a 120 dp
     * footer and the action bar, counted twice when tabs are shown. Example: a 1920 px height, 360
     * px footer and 168 px action bar give (1920 - 528) * 0.88, truncated to 1224 px.
     */
    private void setUp() {
        boolean tabsEnabled = false;
        if (((VoonikActionBarActivity) getActivity()).isTabsEnabled()) {
            tabsEnabled = true;
        }
        Y_START_POINT = DisplayUtils.dpToPixel(0, getActivity().getApplicationContext());
        parentView = (RelativeLayout) getView().findViewById(R.id.tinder_view_photo_stack);
        windowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        screenCenter = windowWidth / 2;

        screen25 = windowWidth / 4;
        screen75 = windowWidth - screen25;

        DRAG_THRESHOLD = windowWidth / 8;
        borderSpace = 40;

        if (windowWidth < 500) {
            REGULAR_ITEM_WIDTH = windowWidth - borderSpace;
        } else {
            REGULAR_ITEM_WIDTH = windowWidth - borderSpace;
        }
        int actionBarHeight = DisplayUtils.dpToPixel(0, getActivity().getApplicationContext());
        TypedValue tv = new TypedValue();
        // The action bar height comes from the theme's actionBarSize when that attribute resolves.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        if (tabsEnabled) {
            actionBarHeight = 2 * actionBarHeight;
        }
        int footerHeightInPixels = DisplayUtils.dpToPixel(120, getActivity().getApplicationContext());
        REGULAR_ITEM_HEIGHT = (int) ((windowHeight - (footerHeightInPixels + actionBarHeight)) * 0.88);

        getView().findViewById(R.id.ButtonLike).setOnClickListener(this);
        getView().findViewById(R.id.ButtonPass).setOnClickListener(this);
        getView().findViewById(R.id.ButtonInfo).setOnClickListener(this);
        getView().findViewById(R.id.ButtonUndo).setOnClickListener(this);
    }

    /**
     * clear empties parentView and nulls it, and the delayed runnables return early when they find
     * it null.
     */
    @Override public void onDetach() {
        super.onDetach();
        clear();
    }

    /**
     * Drops the held card references and removes every card from the stack.
     */
    public void clear() {
        likeImage = null;
        passImage = null;
        secondItem = null;
        lastRemovedItem = null;
        parentView.removeAllViews();
        parentView = null;
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Shows the welcome text only before any card has been removed, while the static
     * showWelcomeMessage flag is on, a product supplied a message and tabs are off; any other call
     * turns that flag off and hides from_the_wishlist2.
     */
    private void setWelcometextInTinderView(AQuery aq){
        if(seenItems == 0 && SharedPref.showWelcomeMessage && welcomeMessage != null && ! ((HomeActivity) getActivity()).isTabsEnabled()) {
            aq.id(R.id.welcome_text_layout).visible();
            aq.id(R.id.from_the_wishlist1).text(welcomeMessage);
        } else {
            SharedPref.showWelcomeMessage = false;
            aq.id(R.id.from_the_wishlist2).gone();
        }
    }
    /**
     * Clears the adapter's loading flag so addNewItem can request a page again, then shows a snack
     * bar. Negative status codes get the connection message with Retry, 503 a message with no
     * button, 553 Retry now and any other code a generic Retry; the button resends the same url
     * with this fragment as callback.
     */
    @Override
    public void onError(final String url, String message, AjaxStatus status) {
        adapter.setIsLoadingData(false);
        int errorCode = status.getCode();
        String errorMsg;
        String btnTitle = null;
        if (errorCode < 0) {
            btnTitle = "Retry";
            errorMsg = "Please check your internet connection ";
        } else {
            switch (errorCode) {
                case 503:
                    errorMsg = "Something went wrong.We are working on it";
                    break;
                case 553:
                    btnTitle = "Retry now";
                    errorMsg = "Heavy traffic! we'll clear the queue for you";
                    break;
                default:
                    btnTitle = "Retry";
                    errorMsg = "Looks like something went wrong";
                    break;
            }
        }
        HomeActivity activity = ((HomeActivity) getActivity());
        activity.showSnackBar(errorMsg, btnTitle, new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                HttpClientHelper.getInstance().request(0, url, null, null, TinderViewFragment.this);
            }
        }, btnTitle != null);
    }
}
