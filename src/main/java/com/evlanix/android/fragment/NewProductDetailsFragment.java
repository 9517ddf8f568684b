/*
 * Shows one product's details page. onCreateView inflates the layout and creates the listeners.
 * onViewCreated wires the views, sizes the image area and calls loadProductDetails, which sends
 * the product request with this fragment as its callback. A successful reply is parsed into
 * product, which then drives the basic sections, the image pager, the size chips, the like state,
 * the stamp label and the similar-products carousel. A failed request ends in onError, which shows
 * a snackbar that can retry. A second request fetches delivery status for the stored pincode, and
 * the inner DeliveryCallBackWrapper writes its result into deliveryMsg and the delivery text view.
 */
package com.evlanix.android.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.Init;
import com.evlanix.android.R;
import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.animation.ZoomOutPageTransformer;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.CollectionListener;
import com.evlanix.android.listener.NewProductDetailsPageClickListener;
import com.evlanix.android.listener.ScrollViewTouchListener;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.RecommendationBean;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.recommendation.VisualSimilariyResultsAdapter;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JsonParserUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CirclePageIndicator;
import com.evlanix.android.view.CustomFontTextView;
import com.evlanix.android.view.HorizontalListView;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the fragment role, the class is the HTTP callback for the product request, the click
 * listener for the arrow and carousel buttons, and an animation listener whose methods do nothing.
 * When Android recreates a fragment it uses the no-argument constructor, so after recreation
 * product and feedView are null and only slugOrId comes back, read from the saved state in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class NewProductDetailsFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper, View.OnClickListener, Animation.AnimationListener {

   /**
    * Rebuilt in every onCreateView with the current inflater; the stylist add and remove
    * collection buttons use it.
    */
   public CollectionListener collectionListener = null;
  AQuery aq;
  CirclePageIndicator circlePageIndicator;
  public ViewGroup mViewParent;
  public HorizontalListView mView;
  View mViewWithClose;
  LinearLayout mClose;
  /**
   * Null until a constructor sets it or callback creates it; JsonParserUtil.parseProductFull fills
   * this same object in place, so every later render reads the parsed fields.
   */
  Product product;
  ProgressBar mSpinner;
  /**
   * Builds the request URL, is written to the saved state, and is overwritten when a carousel item
   * is tapped.
   */
  public String slugOrId;
  /**
   * Relative URL of the last product request, set by loadProductDetails; onStart sends it to
   * analytics under the key "imageUrl".
   */
  public String productUrl;
  /**
   * Set only by the (Product, FeedView) constructor; onDetach clears that view's
   * productDetailsFragment reference.
   */
  FeedView feedView;
  /**
   * Created in onCreateView and filled in onStart, so onStart relies on the view having been
   * created first, which the fragment lifecycle gives.
   */
  public Map<String, Object> slugMap;
  private LayoutInflater displayLayoutInflator;
  ScrollViewTouchListener scrollViewTouchListener;
  /**
   * The pager widget showing the product images.
   */
  private CustomViewPager mPager;


   /**
   * The pager adapter, which provides the pages to the view pager widget.
   */
  private PagerAdapter mPagerAdapter;
  /**
   * True while the bottom like bar is shown; the scroll listener flips it and moves the bar.
   */
  private boolean isVisible = true;
  /**
   * Sum of scrollY values seen since the bar last changed state; the bar hides only once this sum
   * passes 10.
   */
  private int scrollDist = 0;
  public SizeSelectionFragment sizeSelectionFragment;
  public boolean isSizeSelected = false;
  String deliveryMsg = null;
  /**
   * Built when the field is initialized, so it receives sizeSelectionFragment as it is at that
   * moment, which is null; onDestroy sets this listener to null.
   */
  NewProductDetailsPageClickListener productDetailsPageClickListener = new NewProductDetailsPageClickListener(this, sizeSelectionFragment);
  /**
   * Lets callback fill the carousel only on the first successful load; the closeSimilar branch
   * sets it back to true when openedNew is set.
   */
  boolean first = true;
  public static final String SCREEN_NAME = "Details Page";

  /**
   * Set by openBlurbFragment; here its only effect is an immediate StatsManager.flush after the
   * data loads.
   */
  private boolean openBlurbNeeded;
  /**
   * When true, loadProductDetails appends ?is_permalink=true to the request.
   */
  private boolean isPermalink;

  /**
   * Read only in the closeSimilar branch, to decide whether to reload the recommendations.
   */
  boolean openedNew = false;
  /**
   * Set to true on each carousel item click.
   */
  boolean isBrowseValid = true;
  VisualSimilariyResultsAdapter adapter = new VisualSimilariyResultsAdapter();
  /**
   * Holds the list that the adapter's recoList field referred to when this fragment was built;
   * refreshUI clears and refills it in place and then notifies the adapter.
   */
  ArrayList<RecommendationBean> recoList = adapter.recoList;
  /**
   * Converted from px to dp and used as the bottom margin of the layout params built in the
   * similarity branch.
   */
  int recoMarginHeight = 0;
  /**
   * Checked by renderBasicData before it renders the one-time sections.
   */
  private boolean basicDataShown;
  /**
   * Created in onCreateView so that setUpDeliveryMessage, which runs after the product loads,
   * always has a receiver to pass.
   */
  public DeliveryCallBackWrapper deliveryMsgCallback;


  /**
   * Used by the framework on recreation; slugOrId is then restored from the saved state in
   * onCreateView.
   */
  public NewProductDetailsFragment() {
  }

  /**
   * Keeps the passed product for the first render and its slug for the request; the later reply is
   * parsed into this same object.
   */
  @SuppressLint("ValidFragment")
  public NewProductDetailsFragment(Product product, FeedView feedView) {
    this.product = product;
    this.slugOrId = product.getSlug();
    this.feedView = feedView;
  }
  /**
   * Starts with no product; callback creates one when the reply arrives. Carousel item clicks open
   * pages through this constructor.
   */
  public NewProductDetailsFragment(String slugOrId) {
    this.slugOrId = slugOrId;
  }

  private com.evlanix.android.chat.ItemBuyCallback placeOrderCallback;

  /**
   * After each successful parse, callback passes the parsed product to this callback's setDetails.
   */
  public void setPlaceOrderCallback(com.evlanix.android.chat.ItemBuyCallback placeOrderCallback) {
    this.placeOrderCallback = placeOrderCallback;
  }


  /**
   * Must run before onViewCreated because it creates slugMap, the touch listener and the delivery
   * callback, and restores slugOrId, all of which the request and the render steps use.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Builds Init when AppConfig is not yet initialized, because later steps read AppConfig flags
    // such as is_stylist.
    if( ! AppConfig.getInstance().isInitialized()){
      new Init(getActivity(), null);
    }
    // Reads the key written by onSaveInstanceState, so a recreated fragment requests the same
    // product.
    if(savedInstanceState != null){
      String slug = savedInstanceState.getString("product_slug");
      this.slugOrId = slug;
    }
    collectionListener = new CollectionListener(inflater);
    displayLayoutInflator = inflater;
    View fragment = inflater.inflate(R.layout.fragment_product_details_new, container, false);
    this.slugMap = new HashMap<String, Object>();
    scrollViewTouchListener = new ScrollViewTouchListener(getActivity());
    View layoutView = fragment.findViewById(R.id.image_page_holder);
    // renderImagePager later gives this listener the callback that turns swipes and taps on the
    // image holder into pager moves.
    layoutView.setOnTouchListener(scrollViewTouchListener);
    deliveryMsgCallback = new DeliveryCallBackWrapper();
    return fragment;
  }

  /**
   * Wires the static controls and the scroll behavior, then starts the product request and binds
   * the carousel views. callback and refreshUI read aq and mSpinner, which are set in this method.
   */
  @Override
  public void onViewCreated(View fragment, Bundle savedInstanceState) {
    super.onViewCreated(fragment, savedInstanceState);
    // Bound to the root view and reused by renderBasicData, callback and
    // initializeForVisualRecommendation.
    aq = new AQuery(getView());
    aq.id(R.id.buy_new).text("BUY NOW");
    aq.id(R.id.add_to_cart_new).text("ADD TO CART");
    ImageUtil.loadImage(aq.id(R.id.left_arrow), R.drawable.left_arrow);
    ImageUtil.loadImage(aq.id(R.id.right_arrow), R.drawable.right_arrow);
    ImageUtil.loadImage(aq.id(R.id.ButtonLike), R.drawable.flag);
    aq.id(R.id.similarity).background(R.drawable.round_corners_right);
    aq.id(R.id.closeSimilar).background(R.drawable.round_corners_left);



    aq.id(R.id.left_arrow).clicked(this);
    aq.id(R.id.right_arrow).clicked(this);
    // Each bringToFront reorders the view within its parent so that the scroll view, the bottom
    // bar and the like bar draw above their siblings.
    aq.id(R.id.product_details_scroll_view).getView().bringToFront();
    aq.id(R.id.product_details_scroll_view).getView().invalidate();
    aq.id(R.id.feed_bottom_bar_content_new).getView().bringToFront();
    aq.id(R.id.feed_bottom_bar_content_new).getView().invalidate();
    aq.id(R.id.like_details_container).getView().bringToFront();
    aq.id(R.id.like_details_container).getView().invalidate();
    // Final so the scroll listener below can move this bar.
    final View likeDetailsContainer = getView().findViewById(R.id.like_details_container);
    ((NestedScrollView)getView().findViewById(R.id.product_details_scroll_view)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Hides the bar only when the page scrolls down while the bar is shown and scrollDist is
        // above 10. The bar moves down by its height minus 500 px; for example, a height of 600
        // gives translationY 100.
        if(isVisible && oldScrollY < scrollY && scrollDist > 10) { //scrolled down
          likeDetailsContainer.animate().translationY(likeDetailsContainer.getHeight()-500).setInterpolator(new AccelerateInterpolator(2)).start();
          scrollDist = 0;
          isVisible = false;
        }
        else if(!isVisible && oldScrollY > scrollY) { //scrolled up
          likeDetailsContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
          scrollDist = 0;
          isVisible = true;
        }
        // Adds the absolute scrollY, not the change. Example: events at scrollY 4, then 8, then 9
        // while shown give sums of 4 and then 12, and the third event hides the bar because 12 >
        // 10.
        if (isVisible && scrollY > 0 || !isVisible && scrollY < 0) {
          scrollDist += scrollY;
        }
      }
    });
    ImageUtil.loadImage(aq.id(R.id.similarity_image), R.drawable.view_similar);
    // The buy button and the like bar tap both go to the shared page click listener.
    aq.id(R.id.feed_bottom_bar_content_new).find(R.id.buy_new).clicked(productDetailsPageClickListener);
    getView().findViewById(R.id.like_details_container).setOnClickListener(productDetailsPageClickListener);
    if(!AppConfig.getInstance().get("disable_app_customer_support", "false").equals("true") && AppConfig.getInstance().get("disable_app_customer_support_product_details", "false").equals("true")) {
    }
    View pager = fragment.findViewById(R.id.product_details_image_pager);
    View pager_holder = fragment.findViewById(R.id.image_page_holder);
    // Sets the pager and its holder to the same height, the window height minus 236 dp converted
    // to pixels, so the holder frames the pager exactly.
    if (pager != null) {
      // The casts expect the pager's parent to be a RelativeLayout and the holder's parent to be a
      // LinearLayout; any other parent type throws ClassCastException.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.findViewById(R.id.product_details_image_pager).getLayoutParams();
      LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) fragment.findViewById(R.id.image_page_holder).getLayoutParams();
      params2.height = params.height = DisplayUtils.windowHeight - DisplayUtils.dpToPixel(236, getActivity().getApplicationContext());
      pager.setLayoutParams(params);
      pager_holder.setLayoutParams(params2);
    }

    // Reads product, which only the (Product, FeedView) constructor sets before the view exists,
    // so a page opened by slug shows no collection buttons. The tags carry the product id for
    // CollectionListener.
    if (product != null && AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())) {
        // Each button's tag holds the product id, which CollectionListener reads on click.
        fragment.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
        fragment.findViewById(R.id.add_collections).setTag(product.getProductId());
        fragment.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
        fragment.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
        fragment.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
        fragment.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
    }

    // Starts the product request; the view setup above has to be done first because the reply
    // renders into those views.
    loadProductDetails();
    initializeForVisualRecommendation(fragment);

    // The host is cast to HomeActivity here and in other places, so the fragment only works inside
    // that activity.
    HomeActivity activity = (HomeActivity) getActivity();
    activity.showDynamicPopup("ProductDetails");

  }

  /**
   * A null or empty array leaves the carousel hidden. Otherwise it shows the similarity button,
   * hides the spinner, sets MAX_LENGTH to the number of results and replaces the list contents.
   */
  public void refreshUI(JSONArray results) {
    if (results != null) {
      try {
        if (results.length() <= 0)
          return;
        getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);
        mSpinner.setVisibility(View.GONE);
        recoList.clear();
        adapter.MAX_LENGTH = results.length();
        // Entries are built in temp and added all at once. If any entry fails to parse, the
        // cleared list stays empty, the adapter is not notified and the error is only printed.
        ArrayList<RecommendationBean> temp = new ArrayList<RecommendationBean>();
        for (int i = 0; i < results.length(); i++) {
          temp.add(new RecommendationBean(results.getJSONObject(i), ""));
        }
        recoList.addAll(temp);
        adapter.notifyDataSetChanged();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs after each successful parse. The block guarded by basicDataShown renders the static
   * sections and size chips. The steps after it refresh the like icon, request the delivery
   * status, size and load the placeholder image, show the tutorial on the first visit and fill the
   * delivery text one second later.
   */
  private void renderBasicData() {
    if (!basicDataShown && product != null && getView() != null) {
      DisplayUtils.renderBasicProductDetailsNewPdp(getView(), product, displayLayoutInflator, "pdp", ((HomeActivity) getActivity()));
      initSizes();
      getView().findViewById(R.id.product_stamp).bringToFront();
      getView().findViewById(R.id.product_stamp).invalidate();
      getView().findViewById(R.id.product_info_show_more).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          scrolltobottom();
          CommonAnalyticsUtil.getInstance().trackEvent("Product Info Clicked - New PDP");
        }
      });
      getView().findViewById(R.id.size_guide_label).setOnClickListener(productDetailsPageClickListener);
      getView().findViewById(R.id.top_divider).bringToFront();
      getView().findViewById(R.id.top_divider).invalidate();
    }
    if(product != null) {
      // The like icon follows product.isLiked: the selected flag when liked, the plain flag
      // otherwise.
      if (product != null && product.isLiked()) {
        aq.id(R.id.like_image).image(R.drawable.flag_selected);
      } else if (product != null && !product.isLiked()) {
        aq.id(R.id.like_image).image(R.drawable.flag);
      }
    }

    // Sends a delivery-status request on every call, whenever a pincode is stored.
    setUpDeliveryMessage();
    if(product != null && product.getImage() != null) {
      View imgView = getView().findViewById(R.id.image_duing_load);
      // Width over height as a float; for example, 1000×1500 gives about 0.667.
      float imageSideRatio = (float)product.getImageWidth() / product.getImageHeight();
      // Takes the size part of the placeholder's layout-param width and height through
      // MeasureSpec.getSize.
      float viewSideRatio= (float)View.MeasureSpec.getSize(imgView.getLayoutParams().width) / View.MeasureSpec.getSize(imgView.getLayoutParams().height);
      // When the ratios differ, the image is cropped and its height set from the aspect ratio at
      // 415 dp wide; 1000×1500 gives 1.5×415 = 622 dp. Images under 500 px tall, or narrower than
      // the window, instead use FIT_CENTER with a height of image height minus 10 dp, so 400
      // becomes 390.
      if (imageSideRatio != viewSideRatio && imgView != null) {
        ImageView image = (ImageView) imgView;
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.getLayoutParams().height = DisplayUtils.dpToPixel((int)((product.getImageHeight() / (double)product.getImageWidth())*415), imgView.getContext());
        if (product.getImageHeight() < 500 || product.getImageWidth() < DisplayUtils.getWindowWidth(getActivity())) {
          image.setScaleType(ImageView.ScaleType.FIT_CENTER);
          imgView.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight()-10, imgView.getContext());
        }
      }
      // The placeholder shows the large image until renderProductData hides it in favor of the
      // pager.
      ImageUtil.loadImage(aq.id(R.id.image_duing_load), ImageUtil.getBigImageUrl(product));
    }

    // Shows the tutorial overlay only while the pref is unset, then sets it so it appears once.
    if(SharedPref.getInstance().getPref("pdpInstructionShown") == null && getView() != null) {
      getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.btnOKTutorial).setOnClickListener(productDetailsPageClickListener);
      SharedPref.getInstance().setPref("pdpInstructionShown", "true");
    }

    // After one second it shows the cached delivery text if the delivery reply has arrived, and
    // otherwise requests again. The getView check skips this if the view is gone by then.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if(getView() != null) {
          if(deliveryMsg != null)
            ((TextView)getView().findViewById(R.id.check_delivery_text)).setText(deliveryMsg);
          else setUpDeliveryMessage();
        }
      }
    }, 1000);
  }

  /**
   * Builds the pager at most once per fragment, since mPager is non-null afterwards, and only when
   * the product has at least one image. The pages come from the child fragment manager, the
   * indicator follows the pager, and swipes and taps on the holder are routed through the touch
   * listener.
   */
  private void renderImagePager() {
    if (mPager == null && product != null && product.getImagesProduct() != null && product.getImagesProduct().length > 0 && getView() != null) {
      mPager = (CustomViewPager) getView().findViewById(R.id.product_details_image_pager);
      mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(), product.getImagesProduct(), product.getImageHeight() , product.getImageWidth());

      mPager.setAdapter(mPagerAdapter);
      circlePageIndicator = (CirclePageIndicator) getView().findViewById(R.id.circle_page_indicator);

      mPager.setPageTransformer(true, new ZoomOutPageTransformer());
      mPager.setVisibility(View.VISIBLE);
      circlePageIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_ends_white));
      circlePageIndicator.setViewPager(mPager);
      circlePageIndicator.setVisibility(View.VISIBLE);
      circlePageIndicator.setRadius(DisplayUtils.dpToPixel(4, getActivity().getApplicationContext()));
      circlePageIndicator.setFillColor(Color.parseColor("#51576f"));
      circlePageIndicator.setPageColor(Color.parseColor("#ffffff"));
      circlePageIndicator.setStrokeColor(Color.parseColor("#51576f"));
      circlePageIndicator.setStrokeWidth(1);

      scrollViewTouchListener.setCallback(new ScrollViewTouchListener.ScrollLayoutCallback() {
        @Override
        public void onRightToLeftSwipe() {
          // Swiping right to left moves to the next image and wraps from the last to the first;
          // with 3 images, index 2 goes to 0.
          if (mPager.getCurrentItem() < product.getImagesProduct().length - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
          } else if (mPager.getCurrentItem() == (product.getImagesProduct().length - 1))
            mPager.setCurrentItem(0, true);
        }

        @Override
        public void onLeftToRightSwipe() {
          // Swiping left to right moves back and wraps from the first to the last; with 3 images,
          // index 0 goes to 2.
          if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
          } else if (mPager.getCurrentItem() == 0)
            mPager.setCurrentItem(product.getImagesProduct().length - 1, true);
        }

        @Override
        public void onclick() {
          if(mPager != null && mPagerAdapter != null) {
            int pos = mPager.getCurrentItem();
            ((ImageSlidePagerAdapter) mPagerAdapter).openPagerImage(pos,((ImageSlidePagerAdapter) mPagerAdapter).getItem(pos).getView());
          }
        }
      });
    }
  }

  /**
   * Sends the screen-start events; slugMap is reused across starts, so its two keys are
   * overwritten each time.
   */
  @Override
  public void onStart() {
    super.onStart();
    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Started", "");
    this.slugMap.put("slug", slugOrId);
    slugMap.put("imageUrl", getProductUrl());
    AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), SCREEN_NAME, slugMap);
  }

  @Override
  public void onResume() {
    super.onResume();
    CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
  }

  public void showLoading() {
    new AQuery(getView()).id(R.id.productLoading).visible();
  }

  /**
   * Besides hiding the spinner, shows both side bars, which stay hidden until data arrives.
   */
  public void hideLoading() {
    AQuery aq = new AQuery(getView());
    aq.id(R.id.productLoading).gone();
    aq.id(R.id.feed_side_bar).visible();
    aq.id(R.id.feed_side_bar_left).visible();
  }

  /**
   * Builds a URL relative to the client's base; slug "abc" gives "recommendations/abc.json", or
   * "recommendations/abc.json?is_permalink=true" for permalinks. It sends request type 0 with this
   * fragment as the callback.
   */
  public void loadProductDetails() {
    String url = "recommendations/"+slugOrId+".json";
    if(isPermalink()){
      url = url + "?is_permalink=true";
    }
    productUrl = url;
    HttpClientHelper.getInstance().request(0, url, null, null, this);
  }

  public String getProductUrl() {
    return this.productUrl;
  }

  /**
   * Creates a Product if none exists, then lets the parser fill it. On success the order matters:
   * renderBasicData and renderProductData need parsed fields, the clicks are wired only once data
   * exists, and the carousel is filled only on the first load. On a failed parse it shows a toast
   * and logs the slug.
   */
  @Override
  public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
       if(product == null) {
         product = new Product();
       }
      boolean success = JsonParserUtil.parseProductFull(product, jsonStr);
      if (success) {
        hideLoading();
        renderBasicData();
        if (placeOrderCallback != null) placeOrderCallback.setDetails(product);

        //TODO: Need to show like button for 1st variant or we have to show for selected one
        if(product.getCheckoutOptions().length > 1 && product.getExtraVariantOptions() != null ) {
          // With more than one checkout option and extra variant options present, the like button
          // is hidden.
          aq.id(R.id.ButtonLike).visibility(View.GONE);
        }
        this.renderProductData(product);
        aq.id(R.id.ButtonShare).clicked(productDetailsPageClickListener);
        aq.id(R.id.buy_new).clicked(productDetailsPageClickListener);
        aq.id(R.id.add_to_cart_new).clicked(productDetailsPageClickListener);
        aq.id(R.id.check_delivery_container).clicked(productDetailsPageClickListener);
        aq.id(R.id.whatsapp_share_button_new).clicked(productDetailsPageClickListener);
        // Records one PDP view for the product's activity object id; the flush below sends the
        // stats at once only if openBlurbFragment was called.
        StatsManager.addStat(product.getActivityObjectId(), ViewName.PDP, 1);

        if (openBlurbNeeded) {
          StatsManager.flush();
        }
        Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Loaded", "");
        onDataLoaded();
        // Later successful loads leave the carousel contents as they are.
        if(first) {
          refreshUI(product.getViusalRecommendationsJsonArray());
          first = false;
        }
        mSpinner.setVisibility(View.GONE);
      } else {
        Toast.makeText(getActivity().getApplicationContext(), "Network Error. Please try again later.", Toast.LENGTH_LONG).show();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Load Error", slugOrId);
      }
  }

  /**
   * Maps the status code to a snackbar message. Negative codes mean no connection, with Retry; 503
   * has no button; 553 shows "Retry now"; any other code shows Retry. The last argument shows the
   * button only when a title was set. The retry sends the same URL again to this fragment, so a
   * success lands in callback.
   */
  @Override
  public void onError(final String url, String message, AjaxStatus status) {
    int errorCode = status.getCode();
    String errorMsg;
    String btnTitle=null;

    if(errorCode < 0) {
      errorMsg = "Please check your internet connection ";
      btnTitle = "Retry";
    } else if(errorCode == 503) {
      errorMsg = "Something went wrong."+
          "We are working on it";
    } else if(errorCode == 553) {
      errorMsg = "Heavy traffic! we'll clear the queue for you";
      btnTitle = "Retry now";
    } else {
      errorMsg = "Looks like something went wrong";
      btnTitle = "Retry";
    }
    HomeActivity activity = ((HomeActivity) getActivity());
    activity.showSnackBar(errorMsg, btnTitle, new SnackBarButtonListener() {
      @Override
      public void onActionButtonClick() {
        HttpClientHelper.getInstance().request(0, url, null, null, NewProductDetailsFragment.this);
      }
    }, btnTitle != null);
  }

  /**
   * Hides the loading placeholder after the pager is built. A stamp of "PURE SILK" is shown in
   * blue and "FACTORY PRICE" in red; any other stamp keeps the default color, and an empty stamp
   * hides the label.
   */
  public void renderProductData(Product product) {
    AQuery aq = new AQuery(getView());
    renderImagePager();
    aq.id(R.id.image_duing_load).gone();

    adjustLikeButton(product);
    if(!StringUtils.isEmpty(product.getStamp())) {
      aq.id(R.id.product_stamp).visible().text(product.getStamp());
      if("PURE SILK".equals(product.getStamp()))
        aq.id(R.id.product_stamp).textColor(Color.parseColor("#3232FF"));
      else if("FACTORY PRICE".equals(product.getStamp()))
        aq.id(R.id.product_stamp).textColor(Color.parseColor("#FF0000"));
    } else {
      aq.id(R.id.product_stamp).gone();
    }

  }

  /**
   * Stores the chosen variant on the product and marks that a size was picked.
   */
  public void selectSize(String sizeVariant) {
    product.setSelectedSize(sizeVariant);
    isSizeSelected = true;
  }


  /**
   * A liked product sends request type 2 to user_activities/{id}, and an unliked one sends type 1
   * to user_activities, both with the like verb and no callback. The button state is then updated
   * through DisplayUtils.
   */
  public void likeDislike() {
    if( product != null ) {
      Properties headers = new Properties();
      headers.setProperty("Content-Type", "application/json");
      if (product.isLiked()) {
        String url = "user_activities/" + product.getActivityObjectId() + "?verb=like&object_id=" + product.getActivityObjectId();
        HttpClientHelper.getInstance().request(2, url, headers, null, null);
      } else {
	 String url = "user_activities?verb=like&object_id=" + product.getActivityObjectId();
        HttpClientHelper.getInstance().request(1, url, headers, null, null);
      }
      DisplayUtils.adjustLikeButton(product, getView());
    }
  }
  /**
   * Sets both the pager-area like button and the bottom-bar like image from product.isLiked.
   */
  public void adjustLikeButton(Product product) {
    AQuery aq = new AQuery(getView());
    if (product.isLiked()) {
      aq.id(R.id.ButtonLike).image(R.drawable.flag_selected);
      aq.id(R.id.like_image).image(R.drawable.flag_selected);
    } else {
      aq.id(R.id.ButtonLike).image(R.drawable.flag);
      aq.id(R.id.like_image).image(R.drawable.flag);
    }
  }


  // slide 1 image to either left or right depending on shift
  private void slideImage(int shift) {
    // find no of images
    if (mPager != null) {
      // Wraps the target index into range. With 4 images, current page 3 and shift +1 gives 4,
      // then 0; current 0 and shift -1 gives 3. The move goes through the indicator, which is
      // bound to mPager.
      int size = product.getImagesProduct().length;
      // find current page
      int currentPage = mPager.getCurrentItem();
      // find index of next page
      boolean rollOver = false;
      int newItem = currentPage + shift;
      if (newItem < 0 || newItem >= size) {
        rollOver = true;
        // A wrap-around crosses every page, so that jump runs with a longer 1500 ms duration.
        mPager.setAnimationDuration(1500);
      }
      if (newItem < 0) {
        newItem += size;
      }
      if (newItem >= size) {
        newItem = newItem % size;
      }
      // set pager to new page
      circlePageIndicator.setCurrentItem(newItem);
      // set animation duration to normal if changed
      if (rollOver) {
        mPager.setAnimationDuration(500);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Clears the feed view's reference to this fragment so the feed no longer points at a detached
   * page.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    if (feedView != null) {
      feedView.productDetailsFragment = null;
    }
  }

  public SizeSelectionFragment getSizeSelectionFragment() {
    return sizeSelectionFragment;
  }

  public void setSizeSelectionFragment(SizeSelectionFragment sizeSelectionFragment) {
    this.sizeSelectionFragment = sizeSelectionFragment;
  }

  public Product getProduct() {
    return product;
  }

  /**
   * The arrows step the pager with wrap-around. similarity slides the similar-products strip in
   * from the left. closeSimilar slides it out and hides it.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.left_arrow:
        ((HomeActivity) getActivity()).showClickIndication(view);
        slideImage(-1);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Left Arrow", "");
        break;
      case R.id.right_arrow:
        ((HomeActivity) getActivity()).showClickIndication(view);
        slideImage(1);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Right Arrow", "");
        break;
      case R.id.similarity:
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParams.setMargins(0, 0,0,DisplayUtils.pxToDp(getActivity(),recoMarginHeight));
        // The parent is cached from mView on first use, and mView is added back if it is no longer
        // a child there.
        if (mViewParent == null) {
          mViewParent = (ViewGroup) mView.getParent();
        }
        if (mViewParent.findViewById(mView.getId()) == null) {
          mViewParent.addView(mView);
        }

        mView.setVisibility(View.VISIBLE);
        mViewWithClose.findViewById(R.id.closeSimilar).bringToFront();

        // The strip starts 80% of its width to the left and slides to 0 over 400 ms; a width of
        // 1000 starts at -800. Fill-after keeps it in place.
        int left = (int) ((double) mView.getMeasuredWidth() * 0.80);
        Animation anim = new TranslateAnimation(-left, 0, 0, 0);
        anim.setDuration(400);
        anim.setAnimationListener(this);
        anim.setFillAfter(true);
        mViewWithClose.startAnimation(anim);
        mClose.setVisibility(View.VISIBLE);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "showCarousel", "" + slugOrId);

        break;
      case R.id.closeSimilar:

        // Slides out by the full width over 400 ms, then the strip is made invisible.
        int right = mViewWithClose.getMeasuredWidth();
        Animation anim1 = new TranslateAnimation(0, -right, 0, 0);
        anim1.setDuration(400);
        anim1.setAnimationListener(this);
        anim1.setFillAfter(true);
        mViewParent = (ViewGroup) mView.getParent();
        mViewWithClose.startAnimation(anim1);
        anim1.setFillAfter(false);
        mViewWithClose.setVisibility(View.INVISIBLE);

        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "hideCarousel", ""+slugOrId);
        // When openedNew is set, first is reset and the carousel reloaded from the current
        // product's recommendations.
        if(openedNew){
          first = true;
          refreshUI(product.getViusalRecommendationsJsonArray());
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {

  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  /**
   * Returns null once onDestroy has run.
   */
  public View.OnClickListener getClickListener() {
    return productDetailsPageClickListener;
  }

  /**
   * Removes this fragment.
   */
  public void remove() {
    // Removes this fragment with an immediate commit through the host's support fragment manager.
    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
  }


  /**
   * Drops the references to the pager, the adapter, the size fragment and the click listener once
   * the fragment is destroyed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    this.mPager = null;
    this.mPagerAdapter = null;
    this.sizeSelectionFragment = null;
    this.productDetailsPageClickListener = null;
  }

  /**
   * Makes callback flush the stats right after the data loads.
   */
  public void openBlurbFragment() {
    this.openBlurbNeeded = true;
  }

  public String getSlugOrId() {
    return slugOrId;
  }

  public boolean isPermalink() {
    return isPermalink;
  }

  public void setPermalink(boolean isPermalink) {
    this.isPermalink = isPermalink;
  }

  @Override
  public String getScreenName(){
    return SCREEN_NAME;
  }

  /**
   * Saves the slug under the key that onCreateView restores.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("product_slug", slugOrId);
  }

  @Override
  protected boolean appIndexingEnabled(){
    return true;
  }

  /**
   * Reads product directly, so it throws if the product has not been set or loaded yet;
   * getRelativeUrl does the same.
   */
  @Override
  protected String getSeoTitle(){
    return product.getSeoTitle();
  }

  @Override
  protected String getRelativeUrl(){
    return "recommendations/" + product.getSlug();
  }

  /**
   * Binds the spinner, the strip, its close container and the close button, and gives the adapter
   * the fragment's AQuery before attaching it.
   */
  private void initializeForVisualRecommendation(View view) {

    mSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
    mView = (HorizontalListView) view.findViewById(R.id.recomendList);
    mViewWithClose = view.findViewById(R.id.visual_similar_with_close);
    mClose = (LinearLayout) view.findViewById(R.id.closeSimilar);

    adapter.aq = aq;
    mView.setAdapter(adapter);

    mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
      @Override
      public void onScroll(int pos) {
        if(NewProductDetailsFragment.this.isBrowseValid) {
        }
      }
    });




    // Positions past the list end are ignored. A valid tap logs the click, opens a new page for
    // the tapped slug and hides the strip. It also overwrites this fragment's slugOrId, so a later
    // save stores the tapped slug.
    mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewProductDetailsFragment.this.isBrowseValid = true;
        if (position < recoList.size()) {
          GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "clickOnCarousel", "" + slugOrId + "--" + recoList.get(position).slug);
          slugOrId = recoList.get(position).slug;
          NewProductDetailsFragment fragment = new NewProductDetailsFragment(slugOrId);

          mViewWithClose.setVisibility(View.INVISIBLE);

          DisplayUtils.showFragment(NewProductDetailsFragment.this.getActivity(), fragment, slugOrId);
        }
      }
    });

  }

  /**
   * Clears the size list and adds one chip per size option, tagged with the option's id. "Free
   * size", in any letter case, is shown as "FS". A tap passes the chip and its SizeOption to the
   * click listener.
   */
  public void initSizes() {
    ((ViewGroup) getView().findViewById(R.id.size_list)).removeAllViews();

    final SizeOption[] sizeOptions = product.getSizes();

    for(int i=0; i<sizeOptions.length;i++) {
      View sizeView = View.inflate(getActivity().getApplicationContext(), R.layout.size_each_element, null);
      sizeView.setTag(sizeOptions[i].getId());
      ((CustomFontTextView)sizeView.findViewById(R.id.size_value)).setText(sizeOptions[i].getName().equalsIgnoreCase("Free size") ? "FS" : sizeOptions[i].getName());
      ((ViewGroup) getView().findViewById(R.id.size_list)).addView(sizeView);

      // A final copy of the index, so the click listener keeps its own option.
      final int x = i;
      sizeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          productDetailsPageClickListener.sizeSelected(v, sizeOptions[x], getView());
        }
      });
    }

  }

  /**
   * Resets every chip's background and text color, and hides each chip's price-changed note. If
   * the price text does not contain the new rounded price, it rewrites the price, the
   * struck-through original price and the discount. Example: price 749.6 and original 1499 give
   * "Rs. 750"; the ratio 0.50007 gives (1 − 0.50007) × 100 ≈ 49.99, which rounds to "(Save 50%)".
   * The tapped chip v then shows its note.
   */
  public void reDrawSize(SizeOption sz, View v,View parentView) {
    AQuery aQuery = new AQuery(parentView);
    ViewGroup parent = (ViewGroup)parentView.findViewById(R.id.size_list);
    int sizes = parent.getChildCount();
    for(int i=0; i<sizes; i++) {
      View child = parent.getChildAt(i);
      if(child.findViewById(R.id.size_value) != null) {
        child.findViewById(R.id.size_value).setBackgroundResource(R.drawable.rounded_corner_rect_size);
        ((TextView) child.findViewById(R.id.size_value)).setTextColor(Color.parseColor("#001000"));
      }
      if(child.findViewById(R.id.price_changed_text) != null) {
        child.findViewById(R.id.price_changed_text).setVisibility(View.INVISIBLE);
      }
    }
    if(!aQuery.id(R.id.price).getText().toString().contains("" + (int) Math.round(sz.getPrice()))) {

      aQuery.id(R.id.price).text("Rs. " + (int) Math.round(sz.getPrice()));
      aQuery.id(R.id.original_price).text("Rs. " + (int) Math.round(sz.getOriginalPrice()));
      Double discount = sz.getPrice() / sz.getOriginalPrice();
      aQuery.id(R.id.discount).text("(Save " + (int) Math.round((1.0 - discount) * 100) + "%)");
      TextView tv = aQuery.id(R.id.original_price).getTextView();
      tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      v.findViewById(R.id.price_changed_text).setVisibility(View.VISIBLE);
    }


  }

  /**
   * After 100 ms, hides the like bar, animates the scroll 1000 px further down over one second and
   * turns off nested scrolling while the animation runs.
   */
  private void scrolltobottom(){
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        final NestedScrollView nestedScrollView = (NestedScrollView)getView().findViewById(R.id.product_details_scroll_view);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        final View likeDetailsContainer = getView().findViewById(R.id.like_details_container);
        likeDetailsContainer.animate().translationY(likeDetailsContainer.getHeight()-500).setInterpolator(new AccelerateInterpolator(2)).start();
        display.getSize(p);
        int targetScroll = nestedScrollView.getScrollY() + 1000;
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(nestedScrollView, "scrollY", targetScroll);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
        ViewCompat.setNestedScrollingEnabled(nestedScrollView,false);
        final int currentScrollY = nestedScrollView.getScrollY();
        // re-enable nested scrolling once the scroll position stops changing
        ViewCompat.postOnAnimationDelayed(nestedScrollView, new Runnable() {
          // Holds the scrollY seen on the previous frame. When two frames match, the scroll has
          // settled and nested scrolling is turned back on; otherwise the check runs again on the
          // next frame.
          int currentY = currentScrollY;

          @Override
          public void run() {
            if(currentY == nestedScrollView.getScrollY()){
              ViewCompat.setNestedScrollingEnabled(nestedScrollView,true);
            }else {
              currentY = nestedScrollView.getScrollY();
              ViewCompat.postOnAnimation(nestedScrollView,this);
            }
          }
        }, 10);
      }
    }, 100);
  }

  /**
   * Writes the info text followed by " to " and the pincode, and only when both values are
   * non-null.
   */
  public void updateDeliveryMessage(String info, String pincode) {
    if(info != null && pincode != null && (TextView) getView().findViewById(R.id.check_delivery_text) != null)
        ((TextView) getView().findViewById(R.id.check_delivery_text)).setText(info+" to " + pincode);
  }

  /**
   * Sends nothing until a pincode is stored and a product exists. The reply goes to
   * deliveryMsgCallback, not to this fragment's own callback.
   */
  public void setUpDeliveryMessage() {
    String pincode = SharedPref.getInstance().getPrefString("pincode");
    if(pincode != null && product != null) {
      Properties headers = new Properties();
      headers.setProperty("Content-Type", "application/json");
      HttpClientHelper.getInstance().request(0, "products/" + product.getProductId() + "/delivery_status.json?zipcode=" + pincode, headers, null, deliveryMsgCallback);
    }
  }

  /**
   * An inner class, so it can set the outer deliveryMsg and call updateDeliveryMessage on the
   * current view.
   */
  public class DeliveryCallBackWrapper implements CallbackWrapperStack.CallbackWrapper {

    public DeliveryCallBackWrapper() {
    }

    /**
     * Reads delivery_status_data. When delivery is possible, the text gives the min–max working
     * days and whether COD is available; otherwise it reads "Delivery NOT Available" whatever the
     * COD flag is. Any exception, such as a missing status object, is caught and printed, and the
     * text is left unchanged.
     */
    @Override
    public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
      try {
        if (jsonStr != null) {
          JSONObject json = JSONObjectInstrumentation.init(jsonStr);
          JSONObject statusObject = json.optJSONObject("delivery_status_data");
          boolean codStatus = statusObject.optBoolean("cod");
          boolean deliveryStatus = statusObject.optBoolean("delivery");
          String infor;
          if (codStatus && deliveryStatus) {
            infor = "Delivery in " + statusObject.optString("min_delivery_time") + "-" + statusObject.optString("max_delivery_time") + " working days. "+"COD Available";
          }
          else if (!codStatus && deliveryStatus) {
            infor = "Delivery in " + statusObject.optString("min_delivery_time") + "-" + statusObject.optString("max_delivery_time") + " working days. "+"COD NOT Available";
          }
          else if (!codStatus && !deliveryStatus) {
            infor = "Delivery NOT Available ";
          }
          else {
            infor = "Delivery NOT Available ";
          }
          String pincode = statusObject.optString("zipcode");
          // Cached so the delayed runnable in renderBasicData can show it without another request.
          deliveryMsg = infor + " to "+pincode;
          updateDeliveryMessage(infor, pincode);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Failed delivery requests do nothing, so the delivery text keeps its previous value.
     */
    @Override
    public void onError(String url, String message, AjaxStatus status) {
    }


  }
}
