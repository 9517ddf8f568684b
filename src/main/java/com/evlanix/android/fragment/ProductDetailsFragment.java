/*
 * Shows one product's detail page. It draws whatever product it was given, then fetches the full
 * record by slug or id and redraws from the reply. The static factories read a config flag to
 * choose between this fragment and NewProductDetailsFragment. The server reply goes to callback,
 * which parses it into the shared product field, enables the buttons, builds the image pager and
 * fills a horizontal carousel of similar items from the same reply. Arrow and carousel clicks go
 * to onClick and the other buttons go to a ProductDetailsPageClickListener. Saved state keeps only
 * the slug, which onCreateView restores before the fetch.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.evlanix.android.listener.ProductDetailsPageClickListener;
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
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.CirclePageIndicator;
import com.evlanix.android.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

/**
 * The lint check on fragment constructors is suppressed because every constructor is private.
 * Instances come only from the static factories or from this class itself.
 */
@SuppressLint("ValidFragment")
public class ProductDetailsFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper, View.OnClickListener, Animation.AnimationListener {
	
	/**
	 * Returned by getScreenName. The analytics calls below pass the same text as literals, so
	 * change both together.
	 */
	public static final String SCREEN_NAME = "Details Page";
	
	/**
	 * Replaced in each onCreateView with one built on that call's inflater, and attached to the
	 * stylist add and remove buttons.
	 */
	public CollectionListener collectionListener  = null;
	/**
	 * Leaves slugOrId and product null, so a fetch made from this state requests a null slug
	 * unless saved state restores one.
	 */
	private ProductDetailsFragment(){

	}
    /**
     * Keeping the product lets onViewCreated draw price and image before the network reply
     * arrives. Its slug is what loadProductDetails requests.
     */
    private ProductDetailsFragment(Product product,FeedView feedView) {
        this.product = product;
        this.slugOrId = product.getSlug();
        this.feedView = feedView;
    }
    /**
     * Only the slug is known here, so product stays null until callback creates and fills it.
     */
    private ProductDetailsFragment(String slugOrId){
    	this.slugOrId = slugOrId;
    }
    /**
     * Returns this legacy fragment only when config "disable_new_pdp" is exactly "true". Any other
     * value, including the default "false" used when the key is missing, returns
     * NewProductDetailsFragment.
     */
    public static Fragment getInstaceforAB(Product product,FeedView feedView){
    	VoonikFragment fragment ;
    	if(AppConfig.getInstance().get("disable_new_pdp", "false").equals("true")){
    		return new ProductDetailsFragment(product,feedView);
    	}
    	else{
    		fragment =new NewProductDetailsFragment(product,feedView);
    		return fragment;
    	}
    }
    /**
     * Applies the same flag test as the overload above, but starts from a permalink string and has
     * no product or feed view.
     */
    public static Fragment getInstaceforAB(String delegatedPermalink){
    	VoonikFragment fragment ;
    	if(AppConfig.getInstance().get("disable_new_pdp", "false").equals("true")){
    		return new ProductDetailsFragment(delegatedPermalink);
    	}
    	else{
    		fragment =new NewProductDetailsFragment(delegatedPermalink);
    		return fragment;
    	}
    }
    /**
     * Filled only through the setter. selectSize calls through it, so it must be set before any
     * size is selected.
     */
    public SizeSelectionFragment sizeSelectionFragment;
	/**
	 * Shared with callback, which parses the reply into this same object. It stays null until a
	 * constructor or the first reply supplies it.
	 */
	Product product;
    
    private PagerAdapter mPagerAdapter;
	private CustomViewPager mPager;
    /**
     * Set after the first render that had both a product and a view. Every later renderBasicData
     * call does nothing, including the one in callback after the product is refilled.
     */
    private boolean basicDataShown;
    CirclePageIndicator circlePageIndicator;
    private LayoutInflater displayLayoutInflator;

    /**
     * Relative URL of the last detail request. onStart sends it as the "imageUrl" entry because
     * onViewCreated has already called loadProductDetails by then.
     */
    public String productUrl;
    /**
     * Created in onCreateView; onStart overwrites its two keys on every start before sending it as
     * the event payload.
     */
    public Map<String,Object> slugMap;

	public String slugOrId;
    /**
     * Defaults to false; when true, loadProductDetails appends the permalink query flag.
     */
    private boolean isPermalink;
    /**
     * Raised by openBlurbFragment and acted on only inside a successful callback, so it takes
     * effect when the next reply arrives.
     */
    private boolean openBlurbNeeded;

	/**
	 * Back-reference from the feed; onDetach clears the feed's pointer to this fragment.
	 */
	FeedView feedView;
    /**
     * Built during field initialisation, before any constructor body or setter runs, and nulled in
     * onDestroy.
     */
    ProductDetailsPageClickListener productDetailsPageClickListener = new ProductDetailsPageClickListener(this,sizeSelectionFragment);

	
	
	public HorizontalListView mView;
	ProgressBar mSpinner;
	/**
	 * Cached parent of the carousel list, so onClick can re-add the list if it has been taken out
	 * of that parent.
	 */
	public  ViewGroup mViewParent;
	/**
	 * True while the carousel still needs filling from the product's recommendations. Callback
	 * clears it after the first fill, and closing the carousel sets it again when openedNew holds.
	 */
	boolean first = true;
	boolean openedNew = false;
	View mViewWithClose;
	LinearLayout mClose;
	boolean isBrowseValid = true;
	AQuery aq;
	VisualSimilariyResultsAdapter adapter = new VisualSimilariyResultsAdapter();
	/**
	 * This is the adapter's own list, so clearing or filling it changes what the carousel shows
	 * once notifyDataSetChanged is called.
	 */
	ArrayList<RecommendationBean> recoList= adapter.recoList;

	/**
	 * Pixel height of the price block plus the bottom bar, measured in renderBasicData and used
	 * when opening the carousel.
	 */
	int recoMarginHeight = 0;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds an Init when AppConfig is not initialized yet, because later steps read AppConfig
        // flags. The instance itself is not kept.
        if(!AppConfig.getInstance().isInitialized()){
            Init init = new Init(getActivity(),null);
        }
        // A restored slug replaces any slug the constructor set, so the fetch after recreation
        // uses the saved value.
        if(savedInstanceState !=null){
        	slugOrId = savedInstanceState.getString(PRODUCT_SLUG);
        }
        // Rebuilt from the inflater on every onCreateView.
        collectionListener  = new CollectionListener(inflater);

        displayLayoutInflator = inflater;

        // Not attached here because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);
        slugMap = new HashMap<String,Object>();
        
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared with the carousel adapter and with callback. Helpers such as renderProductData
        // build their own AQuery on the current view instead.
        aq = new AQuery(getView());
        ImageUtil.loadImage(aq.id(R.id.left_arrow),R.drawable.left_arrow);
        ImageUtil.loadImage(aq.id(R.id.right_arrow),R.drawable.right_arrow);
        ImageUtil.loadImage(aq.id(R.id.ButtonCompleteLook),R.drawable.style_with);
        ImageUtil.loadImage(aq.id(R.id.ButtonShare),R.drawable.whatsapp_share_icon1);
        ImageUtil.loadImage(aq.id(R.id.ButtonAsk),R.drawable.ask_question);
        ImageUtil.loadImage(aq.id(R.id.ButtonLike),R.drawable.flag);
        ImageUtil.loadImage(aq.id(R.id.remove_collection_product),R.drawable.minus_image);
        ImageUtil.loadImage(aq.id(R.id.add_collections),R.drawable.collection_plus);
        ImageUtil.loadImage(aq.id(R.id.ButtonCheckDelivery),R.drawable.delivery);
        ImageUtil.loadImage(aq.id(R.id.ButtonInfo),R.drawable.information_icon);
        aq.id(R.id.ButtonShare).visible();
        aq.id(R.id.ButtonInfo).visible();
        // Add to Cart starts non-clickable; callback enables it and attaches the click listener
        // only after the product has parsed successfully.
        aq.id(R.id.ButtonAddToCart).backgroundColor(Color.parseColor("#D2511A"));
        aq.id(R.id.ButtonAddToCart).textColor(Color.parseColor("#ffffff"));
        aq.id(R.id.ButtonAddToCart).clickable(false);
        aq.id(R.id.similarity).background(R.drawable.round_corners_right);
        aq.id(R.id.closeSimilar).background(R.drawable.round_corners_left);
        aq.id(R.id.ButtonCheckDelivery).visible();
        // The arrows and the carousel toggles go to this class's onClick; the action buttons go to
        // the page click listener.
        aq.id(R.id.left_arrow).clicked(this);
        aq.id(R.id.right_arrow).clicked(this);
        getView().findViewById(R.id.ButtonCompleteLook).setOnClickListener(productDetailsPageClickListener);
        getView().findViewById(R.id.closeSimilar).setOnClickListener(this);
        getView().findViewById(R.id.similarity).setOnClickListener(this);
        ImageUtil.loadImage(aq.id(R.id.similarity_image),R.drawable.view_similar);
        getView().findViewById(R.id.ButtonCheckDelivery).setOnClickListener(productDetailsPageClickListener);
        getView().findViewById(R.id.ButtonAsk).setOnClickListener(productDetailsPageClickListener);
        getView().findViewById(R.id.like_details_container).setOnClickListener(productDetailsPageClickListener);

        if (product != null ){
            if (product!=null && product.isLiked()) {
                aq.id(R.id.like_image).image(R.drawable.flag_selected);
            } else if (product != null && !product.isLiked()) {
                aq.id(R.id.like_image).image(R.drawable.flag);
            }
        }

        // Either flag set to "true" hides the ask button and keeps share visible.
        if (AppConfig.getInstance().get("disable_app_customer_support", "false").equals("true") || AppConfig.getInstance().get("disable_app_customer_support_product_details", "false").equals("true")) {
            aq.id(R.id.ButtonShare).visible();
            aq.id(R.id.ButtonAsk).gone();
        }

        if (DisplayUtils.windowWidth < 500) {
        }

        renderBasicData();

        // Sizes the placeholder image from the product's pixel dimensions before the pager exists.
        // renderProductData hides it later.
        if (product!=null && product.getImage()!=null) {
            View imgView = view.findViewById(R.id.image_duing_load);
            float imageSideRatio = (float) product.getImageWidth() / (float) product.getImageHeight();
            float viewSideRatio = (float) View.MeasureSpec.getSize(imgView.getLayoutParams().width) / View.MeasureSpec.getSize(imgView.getLayoutParams().height);
            if (imageSideRatio != viewSideRatio && imgView != null) {
                ImageView image = ((ImageView) imgView);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Height follows the image's aspect ratio against a base of 450. For example,
                // height 800 and width 600 give 800/600*450 = 600, which is then passed through
                // dpToPixel.
                imgView.getLayoutParams().height = DisplayUtils.dpToPixel((int) (((double) product.getImageHeight()) / (double) product.getImageWidth() * 450), imgView.getContext());
                // Short images (under 500) or images narrower than the window less 20 dp are
                // fitted whole instead of cropped, with a height of the image height minus 10
                // before conversion.
                if (product.getImageHeight() < 500 || product.getImageWidth() < DisplayUtils.getWindowWidth(getActivity()) - DisplayUtils.dpToPixel(20, imgView.getContext())) {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgView.getLayoutParams().height = DisplayUtils.dpToPixel(product.getImageHeight()-10,imgView.getContext());
                }
            }
            ImageUtil.loadImage(aq.id(R.id.image_duing_load),ImageUtil.getBigImageUrl(product));
        }

        View pager = view.findViewById(R.id.product_details_image_pager);
        if (pager != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)  view.findViewById(R.id.product_details_image_pager).getLayoutParams();
            // Accessories and images under 500 tall get a pager as high as the whole window.
            if ((product != null && product.isAccessory()) || (product != null && product.getImageHeight() < 500)) {
                ScrollView view1 = (ScrollView) view.findViewById(R.id.scrollable_area);
                params.height = DisplayUtils.windowHeight;
                pager.setLayoutParams(params);
            }
        }

        // The stored object is turned into text and parsed, so only a value reading "true" in any
        // letter case enables the stylist buttons.
        if (AppConfig.getInstance().getObject("is_stylist") != null) {
            boolean stylistStatus = Boolean.parseBoolean(AppConfig.getInstance().getObject("is_stylist").toString());
            // Tagged with the product id, so shown only when the product came with the fragment.
            if (stylistStatus && product != null) {
                view.findViewById(R.id.add_collections).setVisibility(View.VISIBLE);
                view.findViewById(R.id.add_collections).setTag(product.getProductId());
                view.findViewById(R.id.add_collections).setOnClickListener(collectionListener);
                view.findViewById(R.id.remove_collection_product).setVisibility(View.VISIBLE);
                view.findViewById(R.id.remove_collection_product).setTag(product.getProductId());
                view.findViewById(R.id.remove_collection_product).setOnClickListener(collectionListener);
            }
        }

        // Sends the detail request after the local render. The carousel setup then sets mSpinner
        // and mView, which refreshUI and callback use.
        loadProductDetails();
        initializeForVisualRecommendation(view);
        ((HomeActivity) getActivity()).showDynamicPopup("ProductDetails");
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
    static  final String PRODUCT_SLUG = "product_slug";
	
	/**
	 * Fills the carousel from a JSON array of recommendations. Null or empty input changes
	 * nothing, and the similarity button becomes visible only when there are results. Beans are
	 * gathered in a temporary list and added in one step; if parsing throws, the exception is
	 * printed and the cleared list stays empty.
	 */
	public void refreshUI(JSONArray results){
		if(results!=null && results.length()>0){
			try{
				getView().findViewById(R.id.similarity).setVisibility(View.VISIBLE);
				mSpinner.setVisibility(View.GONE);
				recoList.clear();
				// The adapter's length limit follows the result count, so 5 results allow 5 items.
				adapter.MAX_LENGTH = results.length();
	            ArrayList<RecommendationBean> temp = new ArrayList<RecommendationBean>();
	            for(int i =0 ;i<results.length();i++){
					temp.add(new RecommendationBean(results.getJSONObject(i),""));
	            }
	            recoList.addAll(temp);
	            adapter.notifyDataSetChanged();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	/**
	 * Draws price details once, then records how much vertical space the price block and bottom
	 * bar take.
	 */
	private void renderBasicData() {
		if (!basicDataShown && product != null && getView() != null) {
			((LinearLayout) (getView().findViewById(R.id.product_price_details))).removeAllViewsInLayout();
			DisplayUtils.renderBasicProductDetails(getView(), product, displayLayoutInflator, "pdp");
            LinearLayout mLayout =  ((LinearLayout) (getView().findViewById(R.id.product_price_details)));
            // measure(0, 0) passes an unspecified spec of size zero, so the measured height is the
            // content's natural height.
            mLayout.measure(0, 0);
            int h = mLayout.getMeasuredHeight();
            LinearLayout mLayout1 =  ((LinearLayout) (getView().findViewById(R.id.feed_bottom_bar)));
            mLayout1.measure(0,0);
            h = h + mLayout1.getMeasuredHeight();
            recoMarginHeight = h;
			basicDataShown = true;
		}
	}
	
	
	/**
	 * Builds the image pager only once, and only after a product with at least one image and a
	 * live view exist. Later calls return at the mPager check.
	 */
	private void renderImagePager(){
        if(	 mPager == null && product!=null && product.getImagesProduct()!=null && product.getImagesProduct().length>0 && getView()!=null){
			mPager = (CustomViewPager) getView().findViewById(R.id.product_details_image_pager);
 	        // Given the child fragment manager together with the image list and the product's
 	        // pixel height and width.
 	        mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager(),product.getImagesProduct(),product.getImageHeight(),product.getImageWidth());
 	        mPager.setAdapter(mPagerAdapter);
 	        circlePageIndicator = (CirclePageIndicator)getView().findViewById(R.id.circle_page_indicator);
			mPager.setPageTransformer(true, new ZoomOutPageTransformer());
			mPager.setVisibility(View.VISIBLE);
			// The indicator is bound to the pager, and slideImage changes pages through the
			// indicator.
			circlePageIndicator.setViewPager(mPager);
			circlePageIndicator.setVisibility(View.VISIBLE);
			circlePageIndicator.setFillColor(Color.parseColor("#51576f"));
			circlePageIndicator.setPageColor(Color.parseColor("#ffffff"));
			circlePageIndicator.setStrokeColor(Color.parseColor("#51576f"));
			circlePageIndicator.setStrokeWidth(2.0f);
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen sends both the Google event and the
		// AppsFlyer event again.
		GoogleAPIUtil.getInstance().trackEvent("Details Page", "Started","");
		slugMap.put("slug", slugOrId);
        slugMap.put("imageUrl",getProductUrl());
		AppsFlyerLib.getInstance().trackEvent(getActivity().getApplicationContext(), "Details Page", slugMap);

	}

	@Override
	public void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen("Details Page");
	}

	/**
	 * Shows the loading indicator in place of the bottom bar content; hideLoading reverses this
	 * and also reveals both side bars.
	 */
	public void showLoading(){
		AQuery aq = new AQuery(getView());
        aq.id(R.id.productLoading).visible();
        aq.id(R.id.feed_bottom_bar_content).gone();
	}
	
	public void hideLoading(){
        AQuery aq = new AQuery(getView());
        aq.id(R.id.productLoading).gone();
        aq.id(R.id.feed_bottom_bar_content).visible();
        aq.id(R.id.feed_side_bar).visible();
        aq.id(R.id.feed_side_bar_left).visible();
    }
	
	/**
	 * Builds the relative request path from the slug. For example, slug "abc" gives
	 * "recommendations/abc.json", or "recommendations/abc.json?is_permalink=true" when the
	 * permalink flag is set.
	 */
	public void loadProductDetails() {
		
		String url = "recommendations/"+slugOrId+".json";
		
		if(isPermalink()){
			url = url+"?is_permalink=true";
		}
        productUrl = url;
		// This fragment is passed as the receiver, so the reply comes back to callback, or to
		// onError on failure.
		HttpClientHelper.getInstance().request(0, url, null, null,this);
	}
	
	 public String getProductUrl(){
	        return productUrl;
	 }
	
	/**
	 * Handles the detail reply. It parses into the existing product, or a new one, so a product
	 * passed to the constructor is updated in place. On success it redraws and enables the
	 * buttons; on failure it shows a toast and logs the slug.
	 */
	@Override
	public void callback(String url, String jsonStr, AjaxStatus status,Properties extraProps){
        if(product == null){
            product = new Product();
        }
        boolean success =  JsonParserUtil.parseProductFull(product,jsonStr);
        if(success){
            hideLoading();

            // Runs before renderProductData. It does nothing if onViewCreated already drew a
            // product.
            renderBasicData();
            // Products with several checkout options and extra variants get call-to-buy and home-trial buttons
            if(product.getCheckoutOptions().length>1 && product.getExtraVariantOptions()!=null){
                aq.id(R.id.ButtonAsk).visibility(View.GONE);
                aq.id(R.id.ButtonCompleteLook).visibility(View.GONE);
                aq.id(R.id.ButtonShare).visibility(View.GONE);
                aq.id(R.id.ButtonCallForBlueStone).visibility(View.VISIBLE);
                aq.id(R.id.ButtonCallForBlueStone).text("Call to Buy");
                aq.id(R.id.ButtonCallForBlueStone).clicked(productDetailsPageClickListener);
                aq.id(R.id.ButtonLike).visibility(View.GONE);
                aq.id(R.id.ButtonHomeTryForBlueStone).visibility(View.VISIBLE);
                aq.id(R.id.ButtonHomeTryForBlueStone).text("Home Trial");
                aq.id(R.id.ButtonHomeTryForBlueStone).clicked(productDetailsPageClickListener);
            }
            renderProductData(product);
            aq.id(R.id.ButtonShare).clicked(productDetailsPageClickListener);
            aq.id(R.id.ButtonInfo).clicked(productDetailsPageClickListener);
            // Add to Cart becomes usable only here, after a successful parse.
            aq.id(R.id.ButtonAddToCart).clickable(true);
            aq.id(R.id.ButtonAddToCart).clicked(productDetailsPageClickListener);
            
            StatsManager.addStat(product.getActivityObjectId(), ViewName.PDP, 1);
            
            // A new listener built from this fragment alone opens the blurb, and the stats are
            // flushed right after recording the view.
            if(openBlurbNeeded){
            	new ProductDetailsPageClickListener(this).blurbButtonClicked(null,"Perfect Match");
                StatsManager.flush();
            }

            // Config holds a comma-separated list of blocked analytics kits. An empty value splits
            // into a list holding one empty string.
            List<String> blockedAnalyticsSDKs = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks","").split(","));
            if (!blockedAnalyticsSDKs.contains("evnolia")) {
            }

            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Data Loaded","");
            onDataLoaded();
            // The carousel is filled from the reply only on the first successful load; later
            // replies leave it as it is.
            if(first){
            	refreshUI(product.getViusalRecommendationsJsonArray());
            	first = false;
            }
                mSpinner.setVisibility(View.GONE);
        }
        else{
            Toast.makeText(getActivity().getApplicationContext(), "Network Error. Please try again later.", Toast.LENGTH_LONG).show();
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Data Load Error",slugOrId);
        }
 
    }


    @Override
    public void onError(final String url, String message, AjaxStatus status) {
        String errorMsg = null;
        String btnTitle = null;
        int errorCode = status.getCode();
        if(errorCode < 0){
            errorMsg = "Please check your internet connection ";
            btnTitle = "Retry";
        }else{

                switch (errorCode) {
                    case 503:
                        errorMsg = "Something went wrong.We are working on it";
                        break;
                    case 553:
                        errorMsg = "Heavy traffic! we'll clear the queue for you";
                        btnTitle = "Retry now";
                        break;
                    default:
                        errorMsg = "Looks like something went wrong";
                        btnTitle = "Retry";
                        break;
                }
        }

        HomeActivity activity = (HomeActivity) getActivity();
        // The last argument is false only when no button title was chosen, which is the 503 case.
        // The retry action sends the same URL back to this fragment.
        activity.showSnackBar(errorMsg, btnTitle, new SnackBarButtonListener() {
            @Override
            public void onActionButtonClick() {
                HttpClientHelper.getInstance().request(0, url, null, null, ProductDetailsFragment.this);
            }
        },btnTitle != null);
    }
	
	/**
	 * Shows or hides the complete-look button by the number of looks, builds the image pager,
	 * swaps out the placeholder, updates the like icons and styles the stamp. The looks count is
	 * read through getProduct while the rest uses the parameter, and callback passes the same
	 * object.
	 */
	public void renderProductData(Product product) {
        AQuery aq =new AQuery(getView());
        if(getProduct().getLooks().length == 0){
            aq.id(R.id.ButtonCompleteLook).gone();
            aq.id(R.id.LineAfterButtonCompleteLook).gone();
        }else{
            aq.id(R.id.ButtonCompleteLook).visible();
            aq.id(R.id.LineAfterButtonCompleteLook).visible();
        }
		renderImagePager();
		aq.id(R.id.image_duing_load).gone();

        adjustLikeButton(product);

        if(product.getBlurb()!=null && product.getBlurb().trim().length()>0){
        }

        if(!StringUtils.isEmpty(product.getStamp())) {
			aq.id(R.id.product_stamp).visible().text(product.getStamp());
			// Two stamp texts get their own colours by exact match; any other non-empty stamp
			// keeps the default colour.
			if("PURE SILK".equals(product.getStamp())) {
				aq.id(R.id.product_stamp).textColor(Color.parseColor("#3232FF"));
			}else if("FACTORY PRICE".equals(product.getStamp())) {
				aq.id(R.id.product_stamp).textColor(Color.parseColor("#FF0000"));
			}
		}else{
			aq.id(R.id.product_stamp).gone();
		}
	}
	
	/**
	 * Needs both product and sizeSelectionFragment to be non-null; it records the size on the
	 * product before telling the size fragment.
	 */
	public void selectSize(String sizeVariant){
		product.setSelectedSize(sizeVariant);
		getSizeSelectionFragment().selectSize(sizeVariant);
	}
	
	/**
	 * Chooses the request from the current liked state. A liked product sends request type 2 to
	 * the activity's own path, and an unliked one sends type 1 to the collection path. Neither
	 * request has a receiver, and this method does not change isLiked itself before the button is
	 * redrawn from the product.
	 */
	public void likeDislike() {
        if (product != null) {
            Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            if (product.isLiked()) {
                String url = "user_activities/"+product.getActivityObjectId()+"?verb=like&object_id="+product.getActivityObjectId();
            	HttpClientHelper.getInstance().request(2, url, headers, null, null);
            } else {
                String url = "user_activities?verb=like&object_id="+product.getActivityObjectId();
            	HttpClientHelper.getInstance().request(1, url, headers, null, null);
            }
            DisplayUtils.adjustLikeButton(product, getView());
        }
    }
	
	/**
	 * Both the bar button and the inline like image are set from the product's state, so they
	 * always match after this call.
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
	
	
	/**
	 * Moves the pager by shift pages with wrap-around. With 4 images, page 3 plus 1 gives 4, which
	 * becomes 4 % 4 = 0; page 0 minus 1 gives -1, which becomes -1 + 4 = 3. Only wrapped moves
	 * switch the duration to 1500 before the page change, then back to 500.
	 */
	private void slideImage(int shift) {
		if(mPager!=null){
			int size = product.getImagesProduct().length;
			int currentPage = mPager.getCurrentItem();
			int newItem = currentPage + shift;
			boolean rollOver = false;
			if(newItem<0 || newItem>=size ){
				rollOver = true;
				mPager.setAnimationDuration(1500);
			}
			if(newItem<0)
				newItem = newItem + size;
			if(newItem >= size)
				newItem = newItem%size;
			circlePageIndicator.setCurrentItem(newItem);
            if(rollOver){
				mPager.setAnimationDuration(500);
			}
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach(){
		// Clears the feed's pointer so the feed no longer reaches a detached fragment.
		super.onDetach();
        if(feedView!=null){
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


	@Override
	public void onClick(android.view.View v) {
		// The arrows slide the pager. "similarity" opens the recommendations carousel and
		// "closeSimilar" hides it; each action also sends an analytics event.
		switch(v.getId()){
			case R.id.left_arrow:
				((HomeActivity) getActivity()).showClickIndication(v);
				slideImage(-1);
				GoogleAPIUtil.getInstance().trackEvent("Details Page","Left Arrow","");
		        break;
			case R.id.right_arrow:
                ((HomeActivity) getActivity()).showClickIndication(v);
				slideImage(1);
				GoogleAPIUtil.getInstance().trackEvent("Details Page","Right Arrow","");
		        break;
			case R.id.similarity:
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mParams.setMargins(0,0,0,DisplayUtils.pxToDp(getActivity(),recoMarginHeight));
				// The parent is cached on the first open and refreshed on each close, so the list
				// can be re-added if it is no longer a child.
				if(mViewParent==null){
					mViewParent = (ViewGroup) mView.getParent();
				}
				
				if(mViewParent.findViewById(mView.getId()) == null){
	                mViewParent.addView(mView);
	           }
				mView.setVisibility(View.VISIBLE);
				mViewWithClose.findViewById(R.id.closeSimilar).bringToFront();
				// The carousel slides in from 80% of the list's width to the left. For a list 500
				// px wide it starts at -400 and reaches 0 in 400 ms, with fillAfter holding the
				// final position.
				int left = (int) (mView.getMeasuredWidth()*.8);
	            Animation anim =  new TranslateAnimation(-left, 0, 0, 0);

                anim.setDuration(400);  
                anim.setAnimationListener(this); 
                anim.setFillAfter( true );
                mViewWithClose.startAnimation(anim);
                mClose.setVisibility(View.VISIBLE);
                GoogleAPIUtil.getInstance().trackEvent("Details Page","showCarousel",""+slugOrId);
		        break;
			case R.id.closeSimilar:
                // Slides the whole panel left by its own measured width, then makes it invisible.
                int right = mViewWithClose.getMeasuredWidth();
	            Animation anim1 =  new TranslateAnimation(0, -right, 0, 0);
	            anim1.setDuration(400);  
	            anim1.setAnimationListener(this);
	            anim1.setFillAfter(true);
				mViewParent = (ViewGroup) mView.getParent();
	            mViewWithClose.startAnimation(anim1);
                anim1.setFillAfter(false);
				mViewWithClose.setVisibility(View.INVISIBLE);
				GoogleAPIUtil.getInstance().trackEvent("Details Page","hideCarousel",""+slugOrId);
				// When openedNew holds, the carousel is refilled from the product's stored
				// recommendations on close.
				if(openedNew){
					first = true;
					refreshUI(product.getViusalRecommendationsJsonArray());
				}
		        break;
			default:
				break;
		}
	}
		
	public View.OnClickListener getClickListener(){
		return productDetailsPageClickListener;
	}
	
	public void remove(){
		// Commits the removal through the activity's support fragment manager.
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pager, its adapter, the size fragment and the click listener. Any code running
		// after destroy must not rely on them.
		mPager = null;
		mPagerAdapter = null;
		sizeSelectionFragment = null;
		productDetailsPageClickListener = null;
	}
	

	/**
	 * Only takes effect if called before a successful reply arrives, since callback reads the flag
	 * then.
	 */
	public void openBlurbFragment() {
		openBlurbNeeded = true;
	}
	
	public String getSlugOrId(){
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
		return SCREEN_NAME;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Only the slug is saved, so a recreated fragment must fetch the product again.
		outState.putString(PRODUCT_SLUG, slugOrId);
	}

	/**
	 * Resets every size chip to the default look and hides its price-changed note. It then
	 * rewrites price, original price and discount from the chosen option, but only when the shown
	 * price does not already contain the rounded new price.
	 */
	public void reDrawSize(SizeOption sz,View v,View parentView){
		AQuery aQuery = new AQuery(parentView);
		ViewGroup parent = (ViewGroup) parentView.findViewById(R.id.size_list);
	    int sizes = parent.getChildCount();
	    for(int i=0;i<sizes;i++) {
	        View child = parent.getChildAt(i);
	        if (child.findViewById(R.id.size_value) != null) {
	            child.findViewById(R.id.size_value).setBackgroundResource(R.drawable.rounded_corner_rect_size);
	            ((TextView) child.findViewById(R.id.size_value)).setTextColor(Color.parseColor("#001000"));
	        }
	        if(child.findViewById(R.id.price_changed_text) != null) {
	            child.findViewById(R.id.price_changed_text).setVisibility(View.INVISIBLE);
	        }
	    }

		// Compares digits as text. For example, a price of 599.6 rounds to 600; if the label
		// already reads "Rs. 600", nothing is rewritten.
		if(!aQuery.id(R.id.price).getText().toString().contains(""+((int)Math.round(sz.getPrice())))){
			aQuery.id(R.id.price).text("Rs. "+(int)Math.round(sz.getPrice()));
			aQuery.id(R.id.original_price).text("Rs. "+(int)Math.round(sz.getOriginalPrice()));
			// For price 600 and original 1000 the ratio is 0.6, and the label shows "(Save 40%)".
			Double discount = sz.getPrice()/sz.getOriginalPrice();
			aQuery.id(R.id.discount).text("(Save "+ (int)Math.round((1-discount)*100) + "%)");
			TextView originalPrice = aQuery.id(R.id.original_price).getTextView();
			// Adds strike-through to the existing paint flags so other flags on the original price
			// stay set.
			originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			v.findViewById(R.id.price_changed_text).setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected boolean appIndexingEnabled() {
        return true;
    }

    @Override
    protected String getSeoTitle() {
        // Reads from product, so it needs a product to exist before this is called.
        return product.getSeoTitle();
    }

    @Override
    protected String getRelativeUrl() {
        // Builds the page path from the product's slug, the same prefix loadProductDetails uses.
        return "recommendations/" + product.getSlug();
    }

	/**
	 * Wires up the recommendations carousel. It must run after aq is set in onViewCreated, because
	 * the adapter is given that same AQuery.
	 */
	private void initializeForVisualRecommendation(View view) {
		mSpinner = (ProgressBar)view.findViewById(R.id.progressSpinner);
		mView = (HorizontalListView) view.findViewById(R.id.recomendList);
		mViewWithClose = view.findViewById(R.id.visual_similar_with_close);
		mClose =(LinearLayout)view.findViewById(R.id.closeSimilar);
		adapter.aq = aq;
        mView.setAdapter(adapter);

        mView.setOnScrollListener(new HorizontalListView.OnScrollListener() {
			@Override
			public void onScroll(int pos) {
				if(isBrowseValid){
				}
			}
		});

    	mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
				isBrowseValid = true;
    			// Positions beyond the current list are ignored. A valid click opens a new detail
    			// fragment for that slug and hides the carousel panel.
    			if(position<recoList.size()){
					GoogleAPIUtil.getInstance().trackEvent("Details Page", "clickOnCarousel", slugOrId + "--" + recoList.get(position).slug);
					// A local, so this fragment keeps its own product when the user comes back.
					String slugOrId = recoList.get(position).slug;
					Fragment mFragment = new ProductDetailsFragment(slugOrId);
					mViewWithClose.setVisibility(View.INVISIBLE);
					DisplayUtils.showFragment(getActivity(), mFragment, slugOrId);
    			}
    		}
    	});
	}

}
