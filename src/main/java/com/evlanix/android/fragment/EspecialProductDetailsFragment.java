/*
 * Shows one product's detail page and keeps it in step with the server and with analytics. A
 * product passed to a constructor is drawn at once as a preview. In every case onViewCreated
 * starts a request for recommendations/<slug>.json. Its success callback stores the product, then
 * fills in prices, sizes, likes, the image pager and the stamp, and loads the configured carousel
 * widgets. Delivery estimates come from a separate request, and the callback caches that text in
 * deliveryMsg for a delayed redraw. Like taps change the shared product object and its count on
 * the device while the server request is sent, and ads come from AdMob or, when a config flag
 * allows, an InMobi native ad.
 */
package com.evlanix.android.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.Init;
import com.evlanix.android.R;
import com.evlanix.android.adapter.FeedCarouselAdapter;
import com.evlanix.android.adapter.ImageSlidePagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.animation.ZoomOutPageTransformer;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.listener.CollectionListener;
import com.evlanix.android.listener.EspecialProductDetailsPageClickListener;
import com.evlanix.android.listener.ScrollViewTouchListener;
import com.evlanix.android.listener.SnackBarButtonListener;
import com.evlanix.android.model.RecommendationBean;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.recommendation.VisualSimilariyResultsAdapter;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FontChanger;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.SocialShareUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CirclePageIndicator;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.evlanix.android.view.CustomFontTextView;
import com.evlanix.android.view.HorizontalListView;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.AdapterViewInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import okhttp3.Request;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;
import especial.core.performancemonitor.Monitor;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the image arrows and the visually-similar panel, as the animation
 * listener for that panel's slides (its hooks do nothing), and as the InMobi native ad listener.
 * The product field is null for the slug-only constructor until setProduct runs in the fetch
 * callback, so code that can run before then has to check it.
 */
@Instrumented
@SuppressLint("ValidFragment")
public class EspecialProductDetailsFragment extends VoonikFragment implements View.OnClickListener, Animation.AnimationListener, InMobiNative.NativeAdListener {
    /**
     * Used as the analytics category for events and for trackScreen. getScreenName returns the
     * same text as its own literal, so changing one does not change the other.
     */
    public static final String SCREEN_NAME = "Details Page";
    private LayoutInflater displayLayoutInflator;
    private CustomViewPager mPager;
    private PagerAdapter mPagerAdapter;
    CirclePageIndicator circlePageIndicator;
    ProductList.Product product;
    /**
     * Identifies the product in the detail request URL. Constructors set it, onCreateView may
     * replace it from saved state or arguments, and a click on a visually-similar item overwrites
     * it.
     */
    public  String slugOrId;
    boolean first = true;
    FeedView feedView;
    com.androidquery.AQuery aq;
    boolean openedNew = false;
    boolean isBrowseValid = true;
    private boolean isPermalink;
    private boolean basicDataShown;
    private boolean openBlurbNeeded;
    public String productUrl;
    public CollectionListener collectionListener = null;
    ScrollViewTouchListener scrollViewTouchListener;
    /**
     * isVisible records whether the bottom buy bar and stamp are shown. scrollDist adds up scroll
     * positions while they are shown and is reset to 0 on each hide or show.
     */
    private boolean isVisible = true;
    private int scrollDist = 0;
    /**
     * Set only by selectSize.
     */
    public  boolean isSizeSelected = false;

    String slug;
    /**
     * Cleared in onCreateView. It is set again when a product is already present, or after
     * renderCarousels runs in the fetch callback.
     */
    private boolean carouselLoaded = true;
    /**
     * Created in onCreateView and filled in onStart with the slug and the request URL, so onStart
     * depends on onCreateView having run first.
     */
    public Map<String,Object> slugMap;

    public EspecialSizeSelection sizeSelectionFragment;
    /**
     * Built during field initialisation, while sizeSelectionFragment is still null. One instance
     * serves the buy, bag, share, delivery, size-chart, tutorial and size-chip views, and
     * onDestroy sets it to null.
     */
    EspecialProductDetailsPageClickListener productDetailsPageClickListener = new EspecialProductDetailsPageClickListener(this,sizeSelectionFragment);
    private boolean showBoughtTogether = false;
    private String TAG = EspecialProductDetailsFragment.class.getSimpleName();

    /**
     * Last full delivery line stored by DeliveryCallBackWrapper. The one-second runnable in
     * renderBasicData shows it, or asks again when it is still null.
     */
    String deliveryMsg = null;
    /**
     * Used when the system recreates the fragment. The slug then comes back from the arguments
     * Bundle or from saved state in onCreateView.
     */
    public  EspecialProductDetailsFragment(){
    }

    /**
     * Preview path: the product is known before the fetch, so renderFeedData can draw it at once.
     * feedView gets its back reference cleared in onDetach.
     */
    public  EspecialProductDetailsFragment(ProductList.Product product, FeedView feedView){
        this.product = product;
        slugOrId = product.getSlug();
        this.feedView = feedView;
    }


    /**
     * Uses the given slug for the request instead of product.getSlug().
     */
    public  EspecialProductDetailsFragment(ProductList.Product product, String slug){
        slugOrId = slug;
        this.product = product;
    }


    /**
     * This is the only constructor that writes slugOrId into the arguments Bundle. As a result, a
     * fragment recreated through the no-arg constructor can still read its slug in onCreateView.
     */
    public EspecialProductDetailsFragment(String slugOrId) {
        this.slugOrId = slugOrId;
        Bundle b = new Bundle();
        b.putString("slugOrId",slugOrId);
        this.setArguments(b);
    }

    @Override
    public View onCreateView(LayoutInflater displayLayoutInflator, ViewGroup container, Bundle savedInstanceState) {
        // The PdpPageView event is built from product, which is null for the slug-only
        // constructor. A JSONException from put is only logged, and the event is sent either way.
        JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            event.put("event_action","PdpPageView");
            event.put("source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",event);
        carouselLoaded = false;
        if (!AppConfig.getInstance().isInitialized()) {
            new Init(getActivity(),null);
        }
        // Order of slug resolution: first the constructor value, then product_slug from
        // onSaveInstanceState, then the slugOrId argument, which wins whenever it is present.
        if (savedInstanceState != null) {
            slugOrId = savedInstanceState.getString("product_slug");
        }
        if(getArguments() != null && getArguments().getString("slugOrId") != null){
            slugOrId = getArguments().getString("slugOrId");
        }
        collectionListener = new CollectionListener(displayLayoutInflator);
        this.displayLayoutInflator = displayLayoutInflator;
        View v = displayLayoutInflator.inflate(R.layout.fragment_product_details_new, container, false);
        slugMap = new HashMap<>();
        // Attached to the image holder now. Its swipe and tap callback is set later by
        // renderImagePager, once the product's images are known.
        scrollViewTouchListener = new ScrollViewTouchListener(getActivity());
        View pageHolder = v.findViewById(R.id.image_page_holder);
        if(!(pageHolder instanceof View)){
            pageHolder.setOnTouchListener(scrollViewTouchListener);
        }else{
            ViewInstrumentation.setOnTouchListener(pageHolder, scrollViewTouchListener); }

        // Must exist before setUpDeliveryMessage runs, because that method passes this object as
        // the request callback.
        deliveryMsgCallback = new DeliveryCallBackWrapper();
        if (product != null) {
            carouselLoaded = true;
        }
        Log.d("TAG","Especial Product Details fragment");
        return v;
    }

    LinearLayout mClose;
    public HorizontalListView mView;
    public ViewGroup mViewParent;
    View mViewWithClose;
    ProgressBar mSpinner;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wraps the fragment root. renderBasicData, loadMockImage, refreshUI (through the adapter)
        // and the fetch callback all reuse this instance.
        aq = new com.androidquery.AQuery(getView());
        aq.id(R.id.buy_new).text((CharSequence) "BUY NOW");
        aq.id(R.id.add_to_cart_new).text((CharSequence) "ADD TO BAG");
        aq.id(R.id.similarity).background(R.drawable.round_corners_right);
        aq.id(R.id.closeSimilar).background(R.drawable.round_corners_left);
        // Both arrows go to onClick, which calls slideImage with -1 or +1.
        aq.id(R.id.left_arrow).clicked((View.OnClickListener) this);
        aq.id(R.id.right_arrow).clicked((View.OnClickListener) this);
        // Raises the scroll view, bottom bar and like container above their siblings in the layout
        // so they draw on top. invalidate asks for a redraw after each change of order.
        aq.id(R.id.product_details_scroll_view).getView().bringToFront();
        aq.id(R.id.product_details_scroll_view).getView().invalidate();
        aq.id(R.id.feed_bottom_bar_content_new).getView().bringToFront();
        aq.id(R.id.feed_bottom_bar_content_new).getView().invalidate();
        aq.id(R.id.like_details_container).getView().bringToFront();
        aq.id(R.id.like_details_container).getView().invalidate();
        final View fullbuyNowContainer = getView().findViewById(R.id.like_details_container);
        final View stampProduct = getView().findViewById(R.id.product_stamp);
        NestedScrollView nestedScrollView  = (NestedScrollView) getView().findViewById(R.id.product_details_scroll_view);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Hides the bar and the stamp only when the scroll moves down and the summed
                // distance is over 10. Each view is translated by its height minus 500 pixels, so
                // a 120 px bar moves to -380.
                if(isVisible && oldScrollY < scrollY && scrollDist > 10){
                    fullbuyNowContainer.animate()
                            .translationY(fullbuyNowContainer.getHeight() - 500)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                    stampProduct.animate()
                            .translationY(stampProduct.getHeight() - 500)
                            .setInterpolator(new AccelerateInterpolator(2))
                            .start();
                    scrollDist = 0;
                    isVisible = false;
                }else if (!isVisible && oldScrollY > scrollY ) {
                    fullbuyNowContainer.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                    stampProduct.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator(2))
                            .start();
                    scrollDist = 0;
                    isVisible = true;
                }
                // Adds the absolute scrollY, not the change. Two events at scrollY 5 and 8 give
                // 13, so the next downward event hides the bar.
                if ((isVisible && scrollY > 0) || (!isVisible && scrollY < 0)) {
                    scrollDist += scrollY;
                }
            }
        });
        ImageUtil.loadImage((ImageViewFresco) aq.id(R.id.similarity_image).getView(),R.drawable.view_similar);
        // The buy button is wired here for the preview and wired again in the fetch callback.
        aq.id(R.id.feed_bottom_bar_content_new).find(R.id.buy_new).clicked(productDetailsPageClickListener);
        View likeDetailsContainer = getView().findViewById(R.id.like_details_container);
        if(!(likeDetailsContainer instanceof View)){
            likeDetailsContainer.setOnClickListener(productDetailsPageClickListener);
        }else{
            ViewInstrumentation.setOnClickListener(likeDetailsContainer, productDetailsPageClickListener); }

        View productDetailsImagePager = view.findViewById(R.id.product_details_image_pager);
        final View imagePageHolder = view.findViewById(R.id.image_page_holder);

        if (productDetailsImagePager != null) {
            // Both the pager and its holder get the window height minus 236 dp. On a 1920 px
            // window at density 3 that is 1920 - 708 = 1212 px.
            RelativeLayout.LayoutParams imageViewParam = (RelativeLayout.LayoutParams) view.findViewById(R.id.product_details_image_pager).getLayoutParams();
            LinearLayout.LayoutParams imageHolderParam = (LinearLayout.LayoutParams) view.findViewById(R.id.image_page_holder).getLayoutParams();
            int productImageHeight = DisplayUtils.windowHeight - DisplayUtils.dpToPixel(236, getActivity().getApplicationContext());
            imageHolderParam.height  = imageViewParam.height = productImageHeight;
            productDetailsImagePager.setLayoutParams(imageViewParam);
            imagePageHolder.setLayoutParams(imageHolderParam);
        }
        // The stylist's collection buttons are tagged with the product id, so they show only when
        // the product is already here. The slug-only constructor leaves product null until the
        // fetch completes.
        if(product != null && AppConfig.getInstance().getObject("is_stylist") != null && Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString())){
            view.findViewById(R.id.add_collections).setVisibility(view.VISIBLE);
            view.findViewById(R.id.add_collections).setTag(product.getProduct_id());
            View addCollections = view.findViewById(R.id.add_collections);
            if(!(addCollections instanceof View)){
                addCollections.setOnClickListener(collectionListener);
            }else{
                ViewInstrumentation.setOnClickListener(addCollections, collectionListener); }

            view.findViewById(R.id.remove_collection_product).setVisibility(view.VISIBLE);
            view.findViewById(R.id.remove_collection_product).setTag(product.getProduct_id());
            View removeCollection = view.findViewById(R.id.remove_collection_product);
            if(!(removeCollection instanceof View)){
                removeCollection.setOnClickListener(collectionListener);
            }else{
                ViewInstrumentation.setOnClickListener(removeCollection, collectionListener); }

        }
        // The order matters. renderFeedData draws the preview, and loadProductDetails starts the
        // request. Its success callback uses mSpinner and the recommendation views, which
        // initializeForVisualRecommendation assigns on the following line. adsLoad then starts an
        // InMobi request when the config flag allows it.
        renderFeedData();
        loadProductDetails();
        initializeForVisualRecommendation(view);
        ((HomeActivity)getActivity()).showDynamicPopup("ProductDetails");
        adsLoad();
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
     * recoList refers to the adapter's own list object. Clearing and filling it in refreshUI
     * therefore changes what the adapter shows.
     */
    VisualSimilariyResultsAdapter adapter = new VisualSimilariyResultsAdapter();
    ArrayList<RecommendationBean> recoList = adapter.recoList;
    int recoMarginHeight = 0;

    /**
     * Null or empty arrays leave the panel unchanged. Otherwise the method shows the similar
     * button, hides mSpinner and replaces the list. A JSONException partway through leaves
     * recoList cleared, and the adapter is not notified.
     */
    public void refreshUI(JSONArray array){
        if(array!=null && array.length()>0){
            try {
                getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.GONE);
                recoList.clear();
                // The adapter's MAX_LENGTH is kept equal to the number of items delivered.
                adapter.MAX_LENGTH=array.length();
                ArrayList<RecommendationBean> tempList = new ArrayList<RecommendationBean>();
                for (int i = 0; i < array.length(); i++) {
                    tempList.add(i,new RecommendationBean(array.getJSONObject(i),""));
                }
                recoList.addAll(tempList);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public DeliveryCallBackWrapper deliveryMsgCallback;

    /**
     * Draws the constructor's product as a preview before the fetch returns. It inflates the
     * detail partial into product_price_details and fills it through the shared static renderer.
     * With no product or no view it does nothing.
     */
    private void renderFeedData() {
        if (product == null || getView()==null) {
            return;
        }

        ImageUtil.loadImage((ImageViewFresco) aq.id(R.id.image_duing_load).getView(), product.getImage());

        LinearLayout infoSectionLinearLayout = (LinearLayout) aq.id(R.id.product_price_details).getView();
        displayLayoutInflator.inflate(R.layout.partial_product_details_new_pdp, infoSectionLinearLayout);
        renderBasicProductDetailsNewPdp(getView(), product, displayLayoutInflator,"pdp",((HomeActivity)getActivity()));
    }

    /**
     * Called from the fetch success callback after setProduct, so product here is the server copy.
     * The first block also wires the show-more link, the size chips and the size-chart label.
     */
    private void renderBasicData() {
        if (!basicDataShown && product!=null && getView()!=null) {
            LinearLayout infoSectionLinearLayout = (LinearLayout) aq.id(R.id.product_price_details).getView();
            // A page opened by slug had no product to preview, so the partial is inflated here.
            if (infoSectionLinearLayout.getChildCount() == 0) {
                displayLayoutInflator.inflate(R.layout.partial_product_details_new_pdp, infoSectionLinearLayout);
            }
            renderBasicProductDetailsNewPdp(getView(), product, displayLayoutInflator,"pdp",((HomeActivity)getActivity()));
            initSizes();
            getView().findViewById(R.id.product_stamp).bringToFront();
            getView().findViewById(R.id.product_stamp).invalidate();
            // The show-more link scrolls the page down through scrolltobottom and sends an
            // InfoIconClick event and a tracked event.
            View product_info_show_more = getView().findViewById(R.id.product_info_show_more);
            if(!(product_info_show_more instanceof View)){
                product_info_show_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scrolltobottom();
                        JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {
                            event.put("event_action","InfoIconClick");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",event);
                        CommonAnalyticsUtil.getInstance().trackEvent("Product Info Clicked - New PDP");

                    }
                });
            }else{
                ViewInstrumentation.setOnClickListener(product_info_show_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scrolltobottom();
                        JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {
                            event.put("event_action","InfoIconClick");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",event);
                        CommonAnalyticsUtil.getInstance().trackEvent("Product Info Clicked - New PDP");

                    } }); }
            // The size-guide label is shown and wired to the shared listener only when the product
            // reports a size chart, and is hidden otherwise.
            if(product.isSize_chart_exists()) {
                View size_guide_label = getView().findViewById(R.id.size_guide_label);
                if(!(size_guide_label instanceof View)){
                    size_guide_label.setOnClickListener(productDetailsPageClickListener);
                }else{
                    ViewInstrumentation.setOnClickListener(size_guide_label, productDetailsPageClickListener); }

                getView().findViewById(R.id.size_guide_label).setVisibility(View.VISIBLE);
            }else{
                getView().findViewById(R.id.size_guide_label).setVisibility(View.GONE);
            }

            getView().findViewById(R.id.top_divider).bringToFront();
            getView().findViewById(R.id.top_divider).invalidate();


        }

        // Draws the like icon as filled and tinted red, or as an outline, from the product's
        // current liked state. The count is not touched here.
        if(product!=null) {
            if (product!=null && product.isLiked()) {
                aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);

                ImageView ivHeart = (ImageView) getView().findViewById(R.id.like_image);
                ivHeart.getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
            } else if (product!=null && !product.isLiked()) {
                aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
            }
        }
        // Sends the delivery request only when a pincode is saved. The reply arrives through
        // deliveryMsgCallback.
        setUpDeliveryMessage();

        loadMockImage();
        // The pdpInstructionShown preference is written as soon as the overlay is shown, so the
        // tutorial appears on the first detail page only. Dismissal goes through the shared click
        // listener.
        if(SharedPref.getInstance().getPref("pdpInstructionShown") == null){
            if(getView() != null) {
                getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.VISIBLE);
                View btnOKTutorial = getView().findViewById(R.id.btnOKTutorial);
                if(!(btnOKTutorial instanceof View)){
                    btnOKTutorial.setOnClickListener(productDetailsPageClickListener);
                }else{
                    ViewInstrumentation.setOnClickListener(btnOKTutorial, productDetailsPageClickListener); }

                SharedPref.getInstance().setPref("pdpInstructionShown", "true");
            }
        }

        // After one second it shows the cached deliveryMsg if the callback has stored one, and
        // otherwise sends the request again. If the fragment has lost its view, both are skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getView() != null) {
                    if (deliveryMsg != null) {
                        ((TextView) getView().findViewById(R.id.check_delivery_text)).setText(deliveryMsg);
                    } else {
                        setUpDeliveryMessage();
                    }
                }
            }
        },1000);
    }

    /**
     * Sizes the placeholder image to the product's aspect ratio and loads the large image URL into
     * it. Any exception is only printed, so a failure leaves the placeholder as it was.
     */
    public void loadMockImage() {
        if(product == null || product.getImage() == null){
            return;
        }
        try {
            if(getView()!= null) {
                View view = aq.id(R.id.image_duing_load).getView();
                if( view != null ) {
                    // Resizes only when the product's width/height ratio differs from the ratio of
                    // the view's layout width and height, compared as floats.
                    if ((float) product.getImage_width() / product.getImage_height() != (float) View.MeasureSpec.getSize(view.getLayoutParams().width) / View.MeasureSpec.getSize(view.getLayoutParams().height)) {
                        ImageView ivProduct = ((ImageView) view);
                        ivProduct.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The height in dp is the height/width ratio times 415. An image 800 wide
                        // and 1200 high gives 1.5 x 415 = 622 dp.
                        int productImageHeight = (int) (((double) product.getImage_height()/(double)product.getImage_width() )* 415);
                        view.getLayoutParams().height = DisplayUtils.dpToPixel(productImageHeight, view.getContext());
                        // Images under 500 px high, or narrower than the window, are fitted
                        // instead. Their own pixel height minus 10 is then used as the dp height.
                        if(product.getImage_height()<500 || product.getImage_width()<DisplayUtils.getWindowWidth(getActivity())) {
                            ivProduct.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            productImageHeight = product.getImage_height();
                            view.getLayoutParams().height = DisplayUtils.dpToPixel(productImageHeight-10, view.getContext());
                        }
                    }

                    ImageUtil.loadImage((ImageViewFresco) view, (getBigImageUrl(product)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The style name comes from config app_product_image_style and defaults to product, which
     * leaves the URL unchanged.
     */
    public static String getBigImageUrl(ProductList.Product product) {
        return getImageUrl(product, AppConfig.getInstance().get("app_product_image_style","product"));
    }

    public static String getSmallImageUrl(ProductList.Product product) {
        return getImageUrl(product, AppConfig.getInstance().get("app_small_image_style", "small"));
    }

    /**
     * Swaps the -product. part of the image URL for the style name. For example, x-product.jpg
     * with style small becomes x-small.jpg. The product image must not be null.
     */
    public static String getImageUrl(ProductList.Product product, String imageType) {
        return product.getImage().replace("-product.", "-" + imageType + ".");
    }

    /**
     * Static so that other screens can fill the same detail partial. It finds every view through
     * parentView. activity must not be null, because it supplies the font context and handles the
     * brand and share clicks.
     */
    public static void renderBasicProductDetailsNewPdp(final View parentView, final ProductList.Product finalproduct, LayoutInflater layoutInflater,String activityName, final HomeActivity activity) {
        com.androidquery.AQuery aq = new com.androidquery.AQuery(parentView);
        final ProductList.CouponOffer coupon = finalproduct.getCoupon_offer();
        Typeface tf = FontChanger.getTypeface("TitilliumWeb-Bold.ttf", activity.getApplicationContext());

        // With an available coupon, the price shows the coupon's final price and an expiry line.
        // The detail panel shows only when the coupon has a detailed message.
        if (coupon != null && coupon.isAvailable()) {
            aq.id(R.id.coupon_details).visible();

            String final_price = coupon.getFinal_price();
            String final_discount = coupon.getFinal_discount_offer();
            String expires_at = coupon.getFinal_expires_at();

            String expire_text = "";
            // getExpire_text must not be null, because trim is called on it before the check.
            if (!coupon.getExpire_text().trim().isEmpty()) {
                expire_text = coupon.getExpire_text().trim();
            }
            aq.id(R.id.price).text((CharSequence) final_price);
            aq.id(R.id.lineleft1).text((CharSequence)  expire_text + " " + expires_at);

            if (coupon.getDetailed_message() != null) {
                aq.id(R.id.coupon_details).visible();
                aq.id(R.id.coupon_details).clickable(true);
                aq.id(R.id.detailed_message).text((CharSequence) coupon.getDetailed_message());
            } else {
                aq.id(R.id.coupon_details).gone();
            }
        } else {
            aq.id(R.id.price).text((CharSequence) finalproduct.getPrice());
        }
        TextView product_offer = (TextView) parentView.findViewById(R.id.product_offers);
        // The offer tag shows only for a coupon with a non-empty tag, whether or not that coupon
        // is available.
        if (coupon != null && coupon.getCoupon_tag() != null && !coupon.getCoupon_tag().isEmpty()) {
            product_offer.setText(coupon.getCoupon_tag());
            product_offer.setVisibility(View.VISIBLE);
        } else {
            product_offer.setVisibility(View.GONE);
        }

        // Titles longer than 31 characters are cut at the first space at index 32 or later, and
        // ... is added. A 40-character title with a space at index 35 becomes its first 35
        // characters plus .... With no such space, the title is kept whole.
        String product_name = "";
        if (finalproduct.getTitle() != null) {
            product_name = finalproduct.getTitle();
            if (finalproduct.getTitle().length() > 31) {

                for (int i = 32; i < finalproduct.getTitle().length(); i++) {
                    if (product_name.charAt(i) == ' ') {
                        product_name = product_name.substring(0, i) + "...";
                        break;
                    }
                }
            }
        }

        aq.id(R.id.product_name).text((CharSequence) product_name);
        aq.id(R.id.brand).text((CharSequence) finalproduct.getBrand());
        aq.id(R.id.brand).typeface(tf);

        if (finalproduct.isLiked()) {
            aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);

            ImageView ivHeart = (ImageView) parentView.findViewById(R.id.like_image);
            ivHeart.getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
        }

        // Replaces the raw brand text set above with a trimmed, title-cased version.
        if (finalproduct.getBrand() != null) {
            String brand = finalproduct.getBrand().trim();
            final String formattedBrand = DisplayUtils.toTitleCase(brand);
            aq.id(R.id.brand).text((CharSequence) formattedBrand);

        }

        aq.id(R.id.price).typeface(tf);
        aq.id(R.id.select_size_label).typeface(tf);
        aq.id(R.id.prod_desc_label).typeface(tf);

        // With a discount above 0, the MRP is shown struck through, next to (Save N%). Otherwise
        // both views are hidden.
        if (finalproduct.getDiscount() > 0) {
            aq.id(R.id.original_price).text((CharSequence) "MRP: " + finalproduct.getOriginal_price());
            aq.id(R.id.original_price).visible();

            aq.id(R.id.discount).text((CharSequence) ("(Save " + finalproduct.getDiscount() + "%)"));
            aq.id(R.id.discount).visible();

            TextView original_price = aq.id(R.id.original_price).getTextView();
            original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            aq.id(R.id.original_price).gone();
            aq.id(R.id.discount).gone();
        }

        if (finalproduct.getReturn_exchange_message() != null) {
            aq.id(R.id.product_info_vendor_policy).text((CharSequence) finalproduct.getReturn_exchange_message());
            aq.id(R.id.product_info_vendor_policy_label).visible();
            aq.id(R.id.product_info_vendor_policy).visible();
        }

        if (finalproduct.getBrand() != null) {
            aq.id(R.id.product_info_brand).text((CharSequence) finalproduct.getBrand());
            aq.id(R.id.product_info_brand_label).visible();
            aq.id(R.id.product_info_brand).visible();
        }

        Log.d("NEWPDP","product code "+  finalproduct.getProduct_id());
        String product_id = finalproduct.getProduct_id()+"";

        if (product_id != null) {
            aq.id(R.id.product_code).text(Html.fromHtml(finalproduct.getProduct_id()+""));
            aq.id(R.id.product_code_label).visible();
            aq.id(R.id.product_code).visible();
        }

        String delivery_status = finalproduct.getSeller_display_str();

        // Removes every occurrence of the string's first nine characters before rendering it as
        // HTML. A seller string shorter than nine characters makes substring throw.
        if (delivery_status != null) {
            String removeString = delivery_status.substring(0,9);
            aq.id(R.id.product_sold_by).text(Html.fromHtml(finalproduct.getSeller_display_str().replace(removeString,"")));
            aq.id(R.id.product_sold_by_label).visible();
            aq.id(R.id.product_sold_by).visible();
        }


        if (finalproduct.getCategory() != null) {
            aq.id(R.id.product_info_category).text((CharSequence) finalproduct.getCategory());
            aq.id(R.id.product_info_category_label).visible();
            aq.id(R.id.product_info_category).visible();
        }

        if (finalproduct.getDescription() != null) {
            aq.id(R.id.product_info_description).text((CharSequence) finalproduct.getDescription());
        }

        // A brand tap opens the feed for / plus config brand_slug_format_for_app (default
        // online-store) plus / plus the brand slug plus .json, for example
        // /online-store/acme.json.
        View product_info_brand = aq.id(R.id.product_info_brand).getView();
        if(!(product_info_brand instanceof View)){
            product_info_brand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String brandUrl = "/" + AppConfig.getInstance().get("brand_slug_format_for_app", "online-store") + "/" + finalproduct.getBrand_slug() + ".json";
                    activity.openFeedView(brandUrl);
                }
            });
        }else{
            ViewInstrumentation.setOnClickListener(product_info_brand, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String brandUrl = "/" + AppConfig.getInstance().get("brand_slug_format_for_app", "online-store") + "/" + finalproduct.getBrand_slug() + ".json";
                    activity.openFeedView(brandUrl); } }); }
        // The share button is hidden only when the config value is exactly false. Its click
        // handler is attached in either case.
        if(AppConfig.getInstance().get("enable_pdp_fb_share","true").equals("false"))
            aq.id(R.id.fb_share).gone();

        View fbShare = aq.id(R.id.fb_share).getView();

        if(!(fbShare instanceof View)){
            fbShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialShareUtil.initFBhare(activity, finalproduct);
                }
            });
        }else{
            ViewInstrumentation.setOnClickListener(fbShare, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialShareUtil.initFBhare(activity, finalproduct); } }); } }


    /**
     * Builds the pager only once, since it is guarded by mPager being null. It needs a product
     * with an image list and a non-empty main image, and it also binds the dot indicator and the
     * swipe callbacks.
     */
    private void renderImagePager() {
        if(mPager ==null && product != null && product.getImages() != null && product.getImage().length() > 0 && getView() != null) {
            mPager = (CustomViewPager) getView().findViewById(R.id.product_details_image_pager);

            // Each page uses the product-size URL of one image, in list order.
            String imageList[] = new String[product.getImages().size()];
            for (int i = 0; i < product.getImages().size(); i++) {
                imageList[i] = product.getImages().get(i).getProduct();
            }

            mPagerAdapter = (PagerAdapter) new ImageSlidePagerAdapter(getChildFragmentManager(), imageList,product.getImage_height(),product.getImage_width());
            mPager.setAdapter(mPagerAdapter);
            circlePageIndicator = (CirclePageIndicator) getView().findViewById(R.id.circle_page_indicator);

            // The zoom-out transformer animates page changes. The indicator draws 4 dp dots, with
            // filled and stroked dots in the same colour over white.
            mPager.setPageTransformer(true, new ZoomOutPageTransformer());
            mPager.setVisibility(View.VISIBLE);
            mPager.setCurrentItem(0);
            circlePageIndicator.setBackground(getResources().getDrawable(R.drawable.rounded_ends_white));
            circlePageIndicator.setViewPager(mPager);
            circlePageIndicator.setVisibility(View.VISIBLE);
            circlePageIndicator.setRadius(DisplayUtils.dpToPixel(4, getActivity().getApplicationContext()));
            circlePageIndicator.setFillColor(Color.parseColor("#51576f"));
            circlePageIndicator.setPageColor(Color.parseColor("#ffffff"));
            circlePageIndicator.setStrokeColor(Color.parseColor("#51576f"));
            circlePageIndicator.setStrokeWidth(1);

            // Swipes on the image holder page through the images, wrapping around at both ends
            scrollViewTouchListener.setCallback(new ScrollViewTouchListener.ScrollLayoutCallback() {
                @Override
                public void onRightToLeftSwipe() {
                    // Going past the last image goes to the first. With 4 images, a right-to-left
                    // swipe on index 3 goes to 0, and a left-to-right swipe on 0 goes to 3.
                    if (mPager.getCurrentItem() < product.getImages().size()-1) {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                    } else if (mPager.getCurrentItem() == product.getImages().size()-1) {
                        mPager.setCurrentItem(0, true);
                    }
                }

                @Override
                public void onLeftToRightSwipe() {
                    if (mPager.getCurrentItem() > 0) {
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                    } else if (mPager.getCurrentItem() == 0) {
                        mPager.setCurrentItem(product.getImages().size()-1, true);
                    }
                }

                @Override
                public void onclick() {
                    if (mPager != null && mPagerAdapter != null) {
                        int position = mPager.getCurrentItem();
                        ((ImageSlidePagerAdapter) mPagerAdapter).openPagerImage(position, ((ImageSlidePagerAdapter) mPagerAdapter).getItem(position).getView());
                    }
                }
            });

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"Started","");
        // productUrl was set by loadProductDetails during onViewCreated, which runs before
        // onStart.
        slugMap.put("slug", slugOrId);
        slugMap.put("imageUrl", getProductUrl());
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    public void showLoading() {
        com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
        aq.id(R.id.productLoading).visible();
    }

    /**
     * Besides hiding the loader, it reveals both side bars, which stay hidden until the first
     * successful fetch.
     */
    public void hideLoading() {
        com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
        aq.id(R.id.productLoading).gone();
        aq.id(R.id.feed_side_bar).visible();
        aq.id(R.id.feed_side_bar_left).visible();
    }

    /**
     * Builds the relative URL from slugOrId. For example, slug blue-shirt as a permalink gives
     * recommendations/blue-shirt.json?is_permalink=true. The snackbar's retry button calls this
     * method again.
     */
    public void loadProductDetails() {
        String url = "recommendations/" + slugOrId + ".json";
        if(isPermalink()){
            url += "?is_permalink=true";
        }
        productUrl = url;
        // Needs the fragment's view, because showAdmobAd finds the ad container through getView.
        showAdmobAd();
        final Uri product_uri = Uri.parse(url);
        Uri.Builder builder =product_uri.buildUpon();
        HttpCon.getInstance().get(product_uri, new HttpCon.HttpConCallback<ProductList.Product>() {

            @Override
            public void success(int statusCode, ProductList.Product response, Request response_old) {
                try {
                    // setProduct must come first, because renderBasicData, renderImagePager and
                    // initSizes all read the product field, not the response.
                    setProduct(response);
                    hideLoading();
                    renderBasicData();

                    renderProductData(response);
                    aq.id(R.id.ButtonShare).clicked((View.OnClickListener) productDetailsPageClickListener);
                    aq.id(R.id.buy_new).clicked((View.OnClickListener) productDetailsPageClickListener);
                    aq.id(R.id.add_to_cart_new).clicked((View.OnClickListener) productDetailsPageClickListener);
                    aq.id(R.id.check_delivery_container).clicked((View.OnClickListener) productDetailsPageClickListener);
                    aq.id(R.id.whatsapp_share_button_new).clicked((View.OnClickListener) productDetailsPageClickListener);

                    // activity_object_id must parse as an int. Any exception in this block jumps
                    // to the catch, which only logs a statsd counter and skips the remaining
                    // steps, including the carousels.
                    StatsManager.addStat(Integer.parseInt(response.getActivity_object_id()), ViewName.PDP, 1);

                    // openBlurbNeeded is set through openBlurbFragment and makes the stats be
                    // flushed at once.
                    if (openBlurbNeeded) {
                        StatsManager.flush();
                    }

                    Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks","").split(","));

                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Data Loaded", "");

                    onDataLoaded();
                    mSpinner.setVisibility(View.GONE);
                    // Carousels are built only with a product, since renderCarousels reads its
                    // slug and category.
                    if(product!=null){
                        renderCarousels();
                        carouselLoaded = true;

                    }
                    addViewedContent(response);

                } catch (Exception e) {
                    Monitor.getInstance().statsdLog("error"+EspecialProductDetailsFragment.class.getSimpleName()+"1");
                }
            }

            @Override
            public void error(int statusCode) {
                String errorString = "Looks like something went wrong";
                String buttonText = "Retry";
                // A negative status means no connection. 553 gets a Retry now button, 503 gets no
                // button, and any other code gets the generic text with Retry.
                if (statusCode < 0) {
                    errorString = "Please check your internet connection ";
                } else {
                    switch (statusCode) {
                        case 553:
                            errorString = "Heavy traffic! we'll clear the queue for you";
                            buttonText = "Retry now";
                            break;
                        case 503:
                            errorString = "Something went wrong.We are working on it";
                            buttonText = null;
                            break;
                    }
                }

                ((HomeActivity)getActivity()).showSnackBar(errorString, buttonText, new SnackBarButtonListener() {
                    @Override
                    public void onActionButtonClick() {
                        loadProductDetails();
                    }
                },buttonText != null);
            }

            @Override
            public void failed() {

            }
        }, ProductList.Product.class);

    }

    private void setProduct(ProductList.Product product) {
        this.product = product;
    }

    public String getProductUrl() {
        return productUrl;
    }

    /**
     * Builds the image pager once, hides the placeholder image, shows the like icons and count,
     * and styles the stamp.
     */
    public void renderProductData(ProductList.Product product) {
        com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());
        renderImagePager();
        aq.id(R.id.image_duing_load).gone();

        adjustLikeButton(product);

        if(StringUtils.isEmpty(product.getProduct_stamp())){
            aq.id(R.id.product_stamp).gone();
        } else {
            aq.id(R.id.product_stamp).visible().text((CharSequence) product.getProduct_stamp());
            // Only these two stamp texts get a colour of their own. Any other text keeps the
            // layout's colour.
            if ("PURE SILK".equals(product.getProduct_stamp())) {
                aq.id(R.id.product_stamp).textColor(Color.parseColor("#3232FF"));
            } else if ("FACTORY PRICE".equals(product.getProduct_stamp())) {
                aq.id(R.id.product_stamp).textColor(Color.parseColor("#FF0000"));
            }
        }
    }

    /**
     * product must not be null. This marks the size and sets isSizeSelected for the click listener
     * to check.
     */
    public void selectSize(String size) {
        product.setSelectedSize(size);
        isSizeSelected = true;
    }

    /**
     * The request is chosen from the state before the toggle. A liked product sends request code 2
     * to user_activities/<id>, an unliked one sends code 1 to user_activities. adjustLikeButton
     * then flips the state on the device at once.
     */
    public void likeDislike() {
        if (product != null) {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");

            if (product.isLiked()) {
                String url = "user_activities/" + product.getActivity_object_id() + "?verb=like&object_id=" + product.getActivity_object_id();
                HttpClientHelper.getInstance().request(2, url, headers, null, null);
            } else {
                String url = "user_activities?verb=like&object_id=" + product.getActivity_object_id();
                HttpClientHelper.getInstance().request(1, url, headers, null, null);
            }
            adjustLikeButton(product, getView());
        }
    }

    /**
     * Display only: it sets icons and count without toggling. An empty or missing like_count shows
     * 0; any other value must parse as an int.
     */
    public void adjustLikeButton(ProductList.Product product) {
        final com.androidquery.AQuery aq = new com.androidquery.AQuery(getView());

        if (product.isLiked()) {
            aq.id(R.id.ButtonLike).image(R.drawable.ic_heart_filled);
            aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);
            ImageView ivHeart = (ImageView) getView().findViewById(R.id.like_image);
            ivHeart.getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);
        } else {
            aq.id(R.id.ButtonLike).image(R.drawable.ic_heart_outline);
            aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
        }
        aq.id(R.id.like_count_text).text((CharSequence) DisplayUtils.getFormattedCount(StringUtils.isEmpty(product.getLike_count()) ? 0 : Integer.parseInt(product.getLike_count())));

    }

    /**
     * Toggles the product's liked state and count on the device, animates the heart and sends a
     * Like or DisLike event. It mutates the product it is given, so every holder of that object
     * sees the new state.
     */
    public static void adjustLikeButton(final ProductList.Product product, final View v) {
        final OvershootInterpolator interpolator = new OvershootInterpolator(1);
        final com.androidquery.AQuery aq = new com.androidquery.AQuery(v);
        Log.d("Sam"," adjustLikeButton Product id" + product.getProduct_id());
        int likeCount = 0;
        try {
            // A null, blank or non-numeric count is treated as 0.
            if(product.getLike_count() != null && !product.getLike_count().trim().isEmpty()) {
                likeCount = Integer.parseInt(product.getLike_count());
            }
        } catch (NumberFormatException e) {
        }
        Log.d("Sam","adjustLikeButton before likeCount" + product.getLike_count());

        if (product.isLiked()) {

            // Unliking with count 7 stores 6. Liking with count 7 stores 8, further down.
            likeCount--;
            // The heart grows to 1.2x at once and returns to 1x after 200 ms. When unliking, the
            // outline icon is swapped in at 300 ms, after the shrink has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleX(1.2f).withLayer().setDuration(200).setInterpolator(interpolator).start();
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleY(1.2f).withLayer().setDuration(200).setInterpolator(interpolator).start();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleX(1).withLayer().setDuration(200).setInterpolator(interpolator).start();
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleY(1).withLayer().setDuration(200).setInterpolator(interpolator).start();
                }
            }, 200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    aq.id(R.id.like_image).image(R.drawable.ic_heart_outline);
                }
            }, 300);
            product.setLike_count("" + likeCount);
            product.setLiked(false);

        } else {
            aq.id(R.id.like_image).image(R.drawable.ic_heart_filled);

            ImageView ivHeart = (ImageView) v.findViewById(R.id.like_image);
            ivHeart.getDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleX(1.2f).withLayer().setDuration(200).setInterpolator(interpolator).start();
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleY(1.2f).withLayer().setDuration(200).setInterpolator(interpolator).start();
                }
            }, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleX(1).withLayer().setDuration(200).setInterpolator(interpolator).start();
                    ViewCompat.animate(v.findViewById(R.id.like_image)).scaleY(1).withLayer().setDuration(200).setInterpolator(interpolator).start();
                }
            }, 200);

            product.setLike_count("" + (likeCount+1));
            product.setLiked(true);
            CommonAnalyticsUtil.getInstance().addToWishlist(product.getProduct_id()+"");
        }
        // Reads back the count string just stored, so this parse always receives a number.
        aq.id(R.id.like_count_text).text((CharSequence) DisplayUtils.getFormattedCount(Integer.parseInt(product.getLike_count())));
        JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product);
        try {
            if(product.isLiked()) {
                event.put("event_action","LikeImageClick");
            }
            else {
                event.put("event_action","DisLikeImageClick");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage",event);
    }


    /**
     * Moves the indicator by offset, wrapping at both ends. With 5 images, index 0 and offset -1
     * give 4, and index 4 and offset +1 give 0. The indicator is bound to mPager in
     * renderImagePager.
     */
    private void slideImage(int offset) {
        if (mPager != null) {
            int page_size = product.getImages().size();
            int page_index = mPager.getCurrentItem();
            int new_index = page_index + offset;
            boolean isCircle = false;
            // When the move wraps, the pager animation duration is 1500 during the indicator
            // change and 500 afterwards. Moves that do not wrap leave the duration untouched.
            if (new_index < 0 || new_index >= page_size) {
                isCircle = true;
                mPager.setAnimationDuration(1500);
            }
            if (new_index < 0) {
                new_index += page_size;
            }
            if (new_index >= page_size) {
                new_index = new_index % page_size;
            }

            circlePageIndicator.setCurrentItem(new_index);
            if (isCircle) {
                mPager.setAnimationDuration(500);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the feed's back reference to this fragment so the feed does not keep it after
        // detach.
        if (feedView != null) {
            feedView.productDetailsFragment = null;
        }
    }

    public EspecialSizeSelection getSizeSelectionFragment() {
        return sizeSelectionFragment;
    }

    public void setSizeSelectionFragment(EspecialSizeSelection sizeSelectionFragment) {
        this.sizeSelectionFragment = sizeSelectionFragment;
    }

    public ProductList.Product getProduct() {
        return product;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_arrow:
                ((HomeActivity)getActivity()).showClickIndication(v);
                slideImage(-1);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"Left Arrow","");
                break;

            case R.id.right_arrow:
                ((HomeActivity)getActivity()).showClickIndication(v);
                slideImage(1);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"Right Arrow","");
                break;
            case R.id.similarity:
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, DisplayUtils.pxToDp(getActivity(), recoMarginHeight));
                // The parent is cached on the first open. If the list was removed from it, it is
                // added back before being shown.
                if (mViewParent == null) {
                    mViewParent = (ViewGroup) mView.getParent();
                }
                if (mViewParent.findViewById(mView.getId()) == null) {
                    mViewParent.addView(mView);
                }
                mView.setVisibility(View.VISIBLE);
                mViewWithClose.findViewById(R.id.closeSimilar).bringToFront();
                // The panel slides in from 80% of the list's measured width to the left over 400
                // ms. fillAfter keeps the end position.
                int width = (int) (mView.getMeasuredWidth()*.8);
                Animation a = new TranslateAnimation(-width, 0,
                        0, 0);
                a.setDuration(400);
                a.setAnimationListener(this);
                a.setFillAfter(true);
                mViewWithClose.startAnimation(a);
                mClose.setVisibility(View.VISIBLE);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"showCarousel",""+slugOrId);
                break;
            case R.id.closeSimilar:
                // Closing slides the panel out by its full width over 400 ms and then marks it
                // invisible.
                float currentX = mViewWithClose.getMeasuredWidth();
                Animation b = new TranslateAnimation(0, -currentX,
                        0, 0);
                b.setDuration(400);
                b.setAnimationListener(this);
                b.setFillAfter(true);
                mViewParent = (ViewGroup) mView.getParent();
                mViewWithClose.startAnimation(b);
                b.setFillAfter(false);
                mViewWithClose.setVisibility(View.INVISIBLE);
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"hideCarousel",""+slugOrId);
                break;
        }
    }

    public View.OnClickListener getClickListener() {
        return productDetailsPageClickListener;
    }

    /**
     * commitAllowingStateLoss lets the removal run even after the activity has saved its state,
     * without throwing.
     */
    public void remove() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Clears the pager, the adapter, the size fragment and the click listener. Any click that
     * arrives after this through the old listener reference finds null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mPager = null;
        mPagerAdapter = null;
        sizeSelectionFragment = null;
        productDetailsPageClickListener = null;
    }

    /**
     * Only sets the flag. The effect, flushing stats, happens in the next successful fetch.
     */
    public void openBlurbFragment() {
        openBlurbNeeded = true;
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
    public String getScreenName() {
        return "Details Page";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key, unless the arguments carry a slugOrId.
        outState.putString("product_slug", slugOrId);
    }

    @Override
    protected boolean appIndexingEnabled() {
        return true;
    }

    /**
     * Both SEO getters read product and need the fetch to have succeeded first.
     */
    @Override
    protected String getSeoTitle() {
        return product.getSeo_title();
    }

    @Override
    protected String getRelativeUrl() {
        return "recommendations/" + product.getSlug();
    }

    /**
     * Finds the spinner and the similar-items views, gives the adapter the shared AQuery and wires
     * item clicks. Both the fetch callback and refreshUI rely on mSpinner being set here.
     */
    private void initializeForVisualRecommendation(View view) {
        mSpinner = (ProgressBar) view.findViewById(R.id.progressSpinner);
        this.mView = (HorizontalListView) view.findViewById(R.id.recomendList);
        mViewWithClose = view.findViewById(R.id.visual_similar_with_close);
        mClose = (LinearLayout) view.findViewById(R.id.closeSimilar);

        adapter.aq = aq;
        mView.setAdapter(adapter);
        mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScroll(int scrollPos) {
                if (isBrowseValid == true) {
                }
            }
        });
        HorizontalListView mView1 = mView;
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click inside the list opens a NewProductDetailsFragment for that item's slug.
                // It also overwrites this fragment's slugOrId and hides the panel. Positions
                // outside recoList are ignored.
                isBrowseValid = true;
                if (position < recoList.size()) {
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,"clickOnCarousel",slugOrId +"--"+recoList.get(position).slug);
                    slugOrId = recoList.get(position).slug;
                    NewProductDetailsFragment detailsFragment = new NewProductDetailsFragment(slugOrId);
                    mViewWithClose.setVisibility(View.INVISIBLE);
                    DisplayUtils.showFragment(getActivity(),detailsFragment,slugOrId);
                }
            }
        };
        if(!(mView1 instanceof AdapterView)){
            mView1.setOnItemClickListener(itemClickListener);
        }else{
            AdapterViewInstrumentation.setOnItemClickListener((AdapterView)mView1, itemClickListener); }
    }

    /**
     * Rebuilds the size chips from the product's variants, clearing the old ones first so a second
     * call does not duplicate them. Each chip is tagged with its variant id. With no variants, the
     * row stays empty.
     */
    public void initSizes() {
        ((ViewGroup) getView().findViewById(R.id.size_list)).removeAllViews();
        final List<ProductList.VariantDataMain> sizeOptions;
        sizeOptions = product.getVariant_data_main();
        if (sizeOptions != null) {
            for (int i = 0; i < sizeOptions.size(); i++) {
                View v = View.inflate(getActivity().getApplicationContext(), R.layout.size_each_element, null);
                v.setTag(sizeOptions.get(i).getId());

                ((CustomFontTextView) v.findViewById(R.id.size_value)).setText(sizeOptions.get(i).getVariant_key().equalsIgnoreCase("Free size") ? "Free Size" : sizeOptions.get(i).getVariant_key());
                ((ViewGroup) getView().findViewById(R.id.size_list)).addView(v);

                // The loop index is copied into a final variable so that each click handler passes
                // its own variant to sizeSelected.
                final int index = i;
                if(!(v instanceof View)){
                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            productDetailsPageClickListener.sizeSelected(v, sizeOptions.get(index),getView(),product);

                        }
                    });
                }else{
                    ViewInstrumentation.setOnClickListener(v, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            productDetailsPageClickListener.sizeSelected(v, sizeOptions.get(index),getView(),product); } }); }

            }

        }

    }

    /**
     * Resets every chip in size_list to the default background and text colour and hides its
     * price-changed label. It then shows the chosen variant's price and MRP and marks the selected
     * chip. getContext must not be null, because the colour lookup uses it.
     */
    public void reDrawSize(ProductList.VariantDataMain variantDataMain,  View selectedView,View v) {
        final View view = v;
        String temp_final_price;
        com.androidquery.AQuery aq = new com.androidquery.AQuery(v);
        ViewGroup parentView = (ViewGroup) view.findViewById(R.id.size_list);
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);

            if (childView.findViewById(R.id.size_value) != null) {
                childView.findViewById(R.id.size_value).setBackgroundResource(R.drawable.size_pdp_background);
                ((TextView) childView.findViewById(R.id.size_value)).setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_text_color));
            }

            if(childView.findViewById(R.id.price_changed_text) != null){
                childView.findViewById(R.id.price_changed_text).setVisibility(View.INVISIBLE);
            }
        }

        // A variant coupon with a price above 0 supplies its final price. Otherwise the variant's
        // own price is used.
        if(variantDataMain.getCoupon_offer()!=null && variantDataMain.getCoupon_offer().getPrice()>0){
            temp_final_price = variantDataMain.getCoupon_offer().getFinal_price();
        }else{
            temp_final_price  = variantDataMain.getPrice();
        }
        // Returns early when the shown price text already is the new price. The chips are then
        // left reset, with every price-changed label hidden.
        if(aq.id(R.id.price).getText().toString().equals(temp_final_price))
            return;
        aq.id(R.id.price).text((CharSequence) temp_final_price);
        // The variant's MRP and discount are used when the variant has an original price.
        // Otherwise the product-level MRP and discount are shown with the rupee sign.
        if (variantDataMain.getOriginal_price() != null) {
            aq.id(R.id.original_price).text((CharSequence) ("MRP: " + '\u20B9' + variantDataMain.getOriginal_price()));
            int discount_percentage = variantDataMain.getDiscount();
            aq.id(R.id.discount).text((CharSequence) ("(Save " + Math.round(discount_percentage) + "%)"));
        } else {
            aq.id(R.id.original_price).text((CharSequence) ("MRP: " + '\u20B9' + product.getOriginal_price()));
            aq.id(R.id.discount).text((CharSequence) ("(Save " + Math.round(product.getDiscount()) + "%)"));
        }
        TextView original_price = aq.id(R.id.original_price).getTextView();
        original_price.setPaintFlags(original_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // selectedView must contain a price_changed_text view, or this line throws.
        selectedView.findViewById(R.id.price_changed_text).setVisibility(View.VISIBLE);

    }
    /**
     * After 100 ms, hides the buy bar and animates the scroll position 1000 px down over one
     * second. Nested scrolling is switched off while the animation runs.
     */
    private void scrolltobottom(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                final NestedScrollView myScrollView = (NestedScrollView) getView().findViewById(R.id.product_details_scroll_view);
                Point p = new Point();

                final View fullbuyNowContainer = getView().findViewById(R.id.like_details_container);
                fullbuyNowContainer.animate()
                        .translationY(fullbuyNowContainer.getHeight() - 500)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .start();
                getActivity().getWindowManager().getDefaultDisplay().getSize(p);
                ObjectAnimator anim = ObjectAnimator.ofInt(myScrollView, "scrollY", myScrollView.getScrollY() + 1000);

                anim.setDuration(1000);
                anim.start();

                // Nested scrolling is switched back on once two animation frames in a row report
                // the same scrollY, which means the scroll has stopped.
                ViewCompat.setNestedScrollingEnabled(myScrollView, false);
                final int currentScrollY = myScrollView.getScrollY();
                ViewCompat.postOnAnimationDelayed(myScrollView, new Runnable() {
                    int currentY = currentScrollY;

                    @Override
                    public void run() {
                        if (currentY == myScrollView.getScrollY()) {
                            ViewCompat.setNestedScrollingEnabled(myScrollView, true);
                        } else {
                            currentY = myScrollView.getScrollY();
                            ViewCompat.postOnAnimation(myScrollView, this);
                        }
                    }
                }, 10);
            }
        },100);
    }
    /**
     * Shows msg + to + the zipcode. Nothing happens when either is null. getView must not be null.
     */
    public void updateDeliveryMessage(String msg, String zipcode) {
        if (msg != null && zipcode != null){
            if(getView().findViewById(R.id.check_delivery_text) != null){
                getView().findViewById(R.id.check_delivery_text).setVisibility(View.VISIBLE);
                ((TextView) getView().findViewById(R.id.check_delivery_text)).setText(msg + " to " + zipcode);
            }

        }

    }

    /**
     * Needs both a saved pincode and a product. The URL is products/<product
     * id>/delivery_status.json?zipcode=<saved pincode>, and the reply goes to deliveryMsgCallback.
     */
    public void setUpDeliveryMessage() {
        String pincode = SharedPref.getInstance().getPrefString("pincode");
        if (pincode != null && product != null) {

            String url = "products/" + product.getProduct_id() + "/delivery_status.json?zipcode="+ pincode;
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(0, url, headers, null, deliveryMsgCallback);
        }
    }
    /**
     * Turns the delivery-status JSON into one line of text, stores it in deliveryMsg and shows it.
     * A null body does nothing. A missing delivery_status_data object leads to an exception that
     * is only printed.
     */
    @Instrumented
    public class DeliveryCallBackWrapper implements CallbackWrapperStack.CallbackWrapper {

        @Override
        public void callback(String url, String json, com.androidquery.callback.AjaxStatus status,Properties requestHeaders) {

            try {

                if (json != null) {
                    String delivery_msg = "";
                    String zipcode;
                    JSONObject jsonObject = JSONObjectInstrumentation.init(json);
                    jsonObject = jsonObject.optJSONObject("delivery_status_data");
                    boolean cod = jsonObject.optBoolean("cod");
                    boolean delivery = jsonObject.optBoolean("delivery");

                    // Delivery with or without COD gives the min-max working days and the COD
                    // note. Every case without delivery, including COD true with delivery false,
                    // gives Delivery NOT Available.
                    if (cod && delivery) {
                        delivery_msg = "Delivery in " + jsonObject.optString("min_delivery_time") + "-" + jsonObject.optString("max_delivery_time") + " working days. COD Available";
                    } else if (!cod && delivery) {
                        delivery_msg = "Delivery in " + jsonObject.optString("min_delivery_time") + "-" + jsonObject.optString("max_delivery_time") + " working days. COD NOT Available";
                    } else if (!cod && !delivery) {
                        delivery_msg = "Delivery NOT Available ";
                    } else {
                        delivery_msg = "Delivery NOT Available ";
                    }
                    zipcode = jsonObject.optString("zipcode");
                    // Kept so that the one-second runnable in renderBasicData can show the text if
                    // the view was not ready when this callback ran.
                    deliveryMsg = delivery_msg + " to " + zipcode;
                    updateDeliveryMessage(delivery_msg, zipcode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(String url, String response, com.androidquery.callback.AjaxStatus status) {

        }
    }
    /**
     * Reads the widget list from config pdp_widget_preference, which defaults to Also Bought and
     * Recently Viewed. It inflates one card per enabled widget and starts a fetch for each. Cards
     * are added to widgets_container at once and hidden later if their fetch returns nothing.
     */
    private void renderCarousels() {
        showBoughtTogether = true;
        if (getView() != null) {
            JSONArray widgets = null;
            try {
                widgets = JSONObjectInstrumentation.init(AppConfig.getInstance().get("pdp_widget_preference", "{\"widgets\":[{\"name\":\"Also Bought\",\"url\":\"recommendations/<slug>/bought_together.json\",\"enabled\":true},{\"name\":\"Recently Viewed\",\"url\":\"recently-viewed.json?per_page=12\",\"enabled\":true}]}")).getJSONArray("widgets");
            } catch (JSONException e) {
                Log.d("Preference error", AppConfig.getInstance().get("pdp_widget_preference", "{\"widgets\":[{\"name\":\"Also Bought\",\"url\":\"recommendations/<slug>/bought_together.json\",\"enabled\":true},{\"name\":\"Recently Viewed\",\"url\":\"recently-viewed.json?per_page=12\",\"enabled\":true}]}").toString());
            }

            slug = product.getSlug();
            ViewGroup res = (ViewGroup) getView().findViewById(R.id.widgets_container);
            for (int i = 0; i < widgets.length(); i++) {
                try {
                    JSONObject w = widgets.getJSONObject(i);
                    // A widget whose enabled flag is false gets no card. A missing key makes
                    // getBoolean throw, and that widget is skipped through the catch below.
                    if (!w.getBoolean("enabled")) {
                        continue;
                    }
                    LinearLayout card = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.feed_widget, res, false);
                    card.setVisibility(View.VISIBLE);
                    CustomFontTextView widget_id = (CustomFontTextView) card.findViewById(R.id.widget_id);
                    widget_id.setText(w.getString("name"));

                    RecyclerView widget_recycler = (RecyclerView) card.findViewById(R.id.widget_recycler);
                    // The Recently Viewed URL is used exactly as configured. It gets neither the
                    // slug nor the extra query parameters.
                    if (w.getString("name").equals("Recently Viewed")) {
                        fetchCarousels(Uri.parse(URLs.HOST + w.getString("url")) ,widget_recycler, card.findViewById(R.id.progressbar_widget), card, "Recently viewed Widget");
                    } else {
                        String url = w.getString("url");
                        // Other URLs have <slug> replaced and category_id added, plus is_permalink
                        // for permalinks. recommendations/<slug>/bought_together.json for slug
                        // red-kurta and category 12 becomes
                        // recommendations/red-kurta/bought_together.json?category_id=12.
                        if (url.contains("<slug>")) {
                            url = url.replace("<slug>", slug);

                        }
                        Uri.Builder uribuild = Uri.parse(URLs.HOST + url).buildUpon();
                        if(isPermalink){
                            uribuild.appendQueryParameter("is_permalink","true");
                        }
                        uribuild.appendQueryParameter("category_id",""+product.getCategory_id());
                        fetchCarousels(uribuild.build() ,widget_recycler, card.findViewById(R.id.progressbar_widget), card, w.getString("name") +" Widget");
                    }
                    res.addView(card);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Loads one carousel into its card and sends one analytics event per product, or one failure
     * event. Every callback first returns when the activity is gone or finishing, so a late reply
     * after leaving the page changes nothing.
     */
    private void fetchCarousels(final Uri url,  final RecyclerView rvShop, final View progressBar, final View card, final String source) {
        HttpCon.getInstance().get(url, new HttpCon.HttpConCallback<ProductList>() {
                    @Override
                    public void success(int statusCode, ProductList response, Request response_old) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // A null or empty result hides the whole card, including its title.
                        if (response == null || response.getResults() == null || response.getResults().size() == 0 ) {
                            card.setVisibility(View.GONE);
                            return;
                        } else {
                            card.setVisibility(View.VISIBLE);
                        }
                        CrashLessLinearLayoutManager linearLayoutManager = new CrashLessLinearLayoutManager(getContext(), CrashLessLinearLayoutManager.HORIZONTAL, false);
                        FeedCarouselAdapter itemAdapter = new FeedCarouselAdapter(getContext(), response.getResults(), source);
                        itemAdapter.setSource(source);
                        if(response.getResults() != null) {
                            // Each product gets a WidgetView event with its position in the list,
                            // the widget name and the request URL.
                            for (int i = 0; i < response.getResults().size(); i++) {
                                ProductList.Product product1 = response.getResults().get(i);
                                JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product1);
                                try {
                                    event.put("event_action", "WidgetView");
                                    event.put("message", "fetch success");
                                    event.put("widget_type", source);
                                    event.put("position", i);
                                    event.put("request_url", url.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", event);
                            }
                        }
                        rvShop.setLayoutManager(linearLayoutManager);
                        rvShop.setAdapter(itemAdapter);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void error(int statusCode) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        // Error and failure events are built from the page's product, not a
                        // carousel item, and the card is hidden.
                        JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {
                            event.put("event_action", "WidgetView");
                            event.put("message", "Error on fetch");
                            event.put("widget_type", source);
                            event.put("request_url", url.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", event);
                        card.setVisibility(View.GONE);
                    }

                    @Override
                    public void failed() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        JSONObject event = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                        try {
                            event.put("event_action", "WidgetView");
                            event.put("message", "failed to fetch");
                            event.put("widget_type", source);
                            event.put("request_url", url.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("PdpPage", event);
                        card.setVisibility(View.GONE);
                    }
                }
        , ProductList.class);
    }

    /**
     * Sends one PRODUCT_VIEWED event with source, category, brand, seller and like data.
     * Sponsored_highlight is added only for highlighted products, and isCouponAvailable only when
     * a coupon exists. Any exception drops the event without a log.
     */
    private void addViewedContent(ProductList.Product product){
        try {
            android.support.v4.util.ArrayMap<String, String> params1 = new android.support.v4.util.ArrayMap<>();

            params1.put("Source", CommonAnalyticsUtil.getInstance().getSourceofPDP());
            params1.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
            params1.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
            params1.put("Category", product.getCategory());
            params1.put("Brand", product.getBrand());
            params1.put("Seller", product.getSeller());
            params1.put("isLiked", "" + product.isLiked());
            params1.put("SellerRating ", product.getSeller_rating());
            params1.put("Id", product.getId());
            if (product.isHighlight())
                params1.put("Sponsored_highlight", "true");
            if(product.getCoupon_offer() != null)
                params1.put("isCouponAvailable",""+product.getCoupon_offer().isAvailable());
            CommonAnalyticsUtil.getInstance().trackEvent("PRODUCT_VIEWED", params1);
        }catch (Exception e){

        }
    }

    /**
     * Shows and loads the banner unless config enable_admob_pdp is something other than true. It
     * needs the fragment's view, and adsShow also calls it as a fallback.
     */
    public void showAdmobAd(){
        if(AppConfig.getInstance().get("enable_admob_pdp","true").equals("true")){

            final View container = getView().findViewById(R.id.esp_ads);
            container.setVisibility(View.VISIBLE);

            AdView mAdView = (AdView) container.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setPadding(0, 0, 0, 0);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    private static final long PLACEMENT_ID = ("".equals("voonik") ? 1508009437215L : 1508538880750L);

    /**
     * Starts an InMobi native ad only when config enable_inmobi_ads_pdp_new is exactly true. The
     * result arrives through onAdLoadSucceeded or onAdLoadFailed.
     */
    private void adsLoad(){
        if(AppConfig.getInstance().get("enable_inmobi_ads_pdp_new","false").equals("true")){
            InMobiNative nativeAd = new InMobiNative(getContext(),PLACEMENT_ID,this);
            nativeAd.load();
        }
    }

    /**
     * Fills the native ad views when the ad is ready: the primary view, title, description, call
     * to action and icon. A tap on the whole container reports the click and opens the landing
     * page.
     */
    private void showInmobiAd(final InMobiNative nativeAd){
        if(AppConfig.getInstance().get("enable_inmobi_ads_pdp_new","false").equals("true")){
            if (nativeAd != null && nativeAd.isReady()) {
                final View container = getView().findViewById(R.id.esp_ads);
                container.setVisibility(View.VISIBLE);

                ViewGroup viewGroup = (ViewGroup) container.findViewById(R.id.ads_container_parent);
                if (viewGroup != null) {
                    int w = viewGroup.getWidth();
                    View primaryView = nativeAd.getPrimaryViewOfWidth(viewGroup, viewGroup, w);
                    // The primary view is added only to an empty container, so a second successful
                    // load does not stack ad views.
                    if (viewGroup.getChildCount() == 0) {
                        viewGroup.addView(primaryView);
                    }
                }
                getView().findViewById(R.id.ads_container_parent_inmobi).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.ads_title)).setText(nativeAd.getAdTitle());
                ((TextView)getView().findViewById(R.id.ads_desc)).setText(nativeAd.getAdDescription());
                ((TextView)getView().findViewById(R.id.ads_cta)).setText(nativeAd.getAdCtaText());
                ImageUtil.loadImage((ImageViewFresco) getView().findViewById(R.id.ads_icon), nativeAd.getAdIconUrl());
                if(!(container instanceof View)){
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeAd.reportAdClickAndOpenLandingPage();
                        }
                    });
                }else{
                    ViewInstrumentation.setOnClickListener(container, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nativeAd.reportAdClickAndOpenLandingPage(); } }); }
            }
        }
    }

    /**
     * Any exception while drawing the InMobi ad falls back to the AdMob banner.
     */
    private  void adsShow(InMobiNative nativeAd){
        try{
            showInmobiAd(nativeAd);
        }catch (Exception e){
            showAdmobAd();
        }
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative nativeAd) {
        adsShow(nativeAd);
        Log.d(TAG, "onAdLoadSucceeded: ");
    }

    @Override
    public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Log.d(TAG, "onAdLoadFailed: "+inMobiAdRequestStatus.getMessage());
        // Each failure starts a new load at once. While the flag stays true, a placement that
        // keeps failing keeps sending requests.
        adsLoad();
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative nativeAd) {
        Log.d(TAG, "onAdFullScreenDismissed: ");
    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative nativeAd) {
        Log.d(TAG, "onAdFullScreenWillDisplay: ");
    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative nativeAd) {
        Log.d(TAG, "onAdFullScreenDisplayed: ");
    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative nativeAd) {
        Log.d(TAG, "onUserWillLeaveApplication: ");
    }

    @Override
    public void onAdImpressed(InMobiNative nativeAd) {
        Log.d(TAG, "onAdImpressed: ");
    }

    @Override
    public void onAdClicked(InMobiNative nativeAd) {
        Log.d(TAG, "onAdClicked: ");
        // A click also starts a fresh load, so the next ad replaces this one when it arrives.
        adsLoad();
    }

    @Override
    public void onMediaPlaybackComplete(InMobiNative nativeAd) {
        Log.d(TAG, "onMediaPlaybackComplete: ");
    }

    @Override
    public void onAdStatusChanged(InMobiNative nativeAd) {
        Log.d(TAG, "onAdStatusChanged: ");
    }
}
