/*
 * Feeds a grid or list with mixed feed rows (products, home-page banners, promotions, blog posts
 * and hot-or-not style checks), choosing a layout and binding data by the runtime type of each
 * item in doGetView. Three boolean lists run parallel to the adapter's items: addAll fills them
 * and clear empties them. They record, per position, whether that row's images were already
 * rendered, so a first render and a later re-render take different image paths. Click listeners
 * built inside doGetView update the model objects, the row's views and analytics. Hot-or-not
 * clicks share two adapter-wide counters and play a speedometer animation built from drawables
 * looked up by the name "red_" plus a number.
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
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.PostCommentFragment;
import com.evlanix.android.listener.CollectionListener;
import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.HomePageBanner;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewAdapter extends EndlessListAdapter<FeedItem> {

    private static final String HOT_NOT_SCREEN = "HOT_NOT_EVENTS";
    private static final String BLOG_SCREEN_NAME = "BLOG_EVENTS";
    /**
     * Set true when the last row rendered was a banner and false for product rows; other item
     * types leave it unchanged.
     */
    protected boolean isBanner = true;
    /**
     * One flag per adapter position saying whether the product image at that position was already
     * loaded once; indexes line up with positions only because addAll appends one entry per added
     * item.
     */
    private ArrayList<Boolean> loadedImages = new ArrayList<Boolean>();
    /**
     * Same per-position flags for hot-or-not rows, used to pass the first-render flag to
     * DisplayUtils.renderBollywoodStyleCheck.
     */
    private ArrayList<Boolean> loadedImagesBollywood = new ArrayList<Boolean>();
    /**
     * Same per-position flags for blog rows, used to pass the first-render flag to
     * DisplayUtils.renderFeedBlog.
     */
    private ArrayList<Boolean> loadedImagesBlog = new ArrayList<Boolean>();
    public CollectionListener collectionListener = null;
    private FragmentActivity fragmentActivity;
    public View anotherHeaderView;
    private LayoutInflater layoutInflater;
    /**
     * Last url passed to addAll; doGetView checks it for "recently-viewed" to stretch product
     * cells.
     */
    private  String url;
    private Boolean setHeight;
    /**
     * Hot clicks across all rows of this adapter, not per item; it wraps back to zero once it
     * reaches the configured hot_count_value, and its current value is passed to
     * likeDislikeBollywood.
     */
    private int likeClickCount;
    /**
     * Not clicks across all rows, wrapping at the configured not_count_value the same way the hot
     * counter does.
     */
    private int disLikeClickCount;

    /**
     * Builds the adapter over a plain ListView with the loading footer layout, passing only the
     * superclass arguments; it leaves collectionListener null and fragmentActivity and
     * layoutInflater unset.
     */
    @SuppressWarnings("deprecation")
	public GridViewAdapter(Activity context, ListView listView) {
        super(context, listView, R.layout.loading, true);
    }
    
    /**
     * Main constructor: keeps the activity, used for share intents, comment fragments and resource
     * lookups, and the inflater, used for row layouts and as the context for like calls. It also
     * starts both hot and not click counters at zero.
     */
    public GridViewAdapter(LayoutInflater layoutInflater, GridViewWithHeaderAndFooter productsGridView, FragmentActivity activity) {
        super(layoutInflater, productsGridView, R.layout.loading, true);
        collectionListener = new CollectionListener(layoutInflater);
        this.fragmentActivity = activity;
        this.layoutInflater = layoutInflater;
        likeClickCount = 0;
        disLikeClickCount = 0;
    }

    /**
     * Appends a batch of items and, for each one, a false flag to all three loaded-image lists, so
     * a new position always renders as a first load. For example, adding 4 items to 10 existing
     * ones gives flag lists of size 14, with indexes 10 to 13 false.
     */
    public void addAll(List<FeedItem> data, String url) {
        super.addAll(data, url);
        for (int i = 0; i < data.size(); i++) {
            loadedImages.add(false);
            loadedImagesBollywood.add(false);
            loadedImagesBlog.add(false);
        }
        this.url = url;
        // Reset on every batch so the recently-viewed height rule in doGetView applies again to
        // newly inflated cells.
        this.setHeight = false;
    }

    /**
     * Only asks the views to redraw; it does not change the items or the flag lists.
     */
    public void flushAndNotify() {
        notifyDataSetChanged();
    }

    /**
     * Empties the items and all three flag lists together, keeping their sizes equal so later
     * addAll calls line up again.
     */
    public void clear() {
        super.clear();
        loadedImages.clear();
        loadedImagesBollywood.clear();
        loadedImagesBlog.clear();
    }

    @Override
    protected View doGetView(final int position, View convertView, ViewGroup parent) {
        final View view = convertView;
        final FeedItem item = getItem(position);
        if (item instanceof Product) {
            final Product product = (Product) item;
            // A recycled view is kept unless it is tagged "banner_item". With no recycled view, or
            // a banner one, a fresh grid item is inflated.
            if (view != null && !view.getTag().equals("banner_item")) {
                isBanner = false;
            } else {
                LayoutInflater inflater = LayoutInflater.from(getListView().getContext());
                convertView = inflater.inflate(R.layout.item_grid_view, parent, false);
                // Only freshly inflated cells get this rule, and only while the current feed url
                // contains "recently-viewed": the inner layout is set to MATCH_PARENT height.
                if(!setHeight && url.contains("recently-viewed")){
                	LinearLayout relativeLayout = (LinearLayout) convertView.findViewById(R.id.grid_view_linear_layout);
                    AbsListView.LayoutParams param = (AbsListView.LayoutParams)relativeLayout.getLayoutParams();
                    param.height = AbsListView.LayoutParams.MATCH_PARENT;
                    relativeLayout.setLayoutParams(param);
                }
            }
            isBanner = false;
            renderProductData(convertView, product, layoutInflater);

            final AQuery aq = new AQuery(convertView);
            // Read before the image branch below sets the flag, so the first render at a position
            // takes the full display path and every later render takes the reload path.
            final boolean firstTimeLoad = !loadedImages.get(position);

            /*
             * Show the product stamp, coloured by its kind.
             */
            if (!StringUtils.isEmpty(product.getStamp())) {
                aq.id(R.id.product_stamp_feed).visible().text(product.getStamp());
                // "PURE SILK" and "FACTORY PRICE" get their own text colours; any other stamp
                // leaves the colour as it already was on the view.
                if ("PURE SILK".equals(product.getStamp())) {
                    aq.id(R.id.product_stamp_feed).textColor(Color.parseColor("#3232FF"));
                } else if ("FACTORY PRICE".equals(product.getStamp())) {
                    aq.id(R.id.product_stamp_feed).textColor(Color.parseColor("#FF0000"));
                }
            } else {
                aq.id(R.id.product_stamp_feed).gone();
            }
            if (aq.id(R.id.like_details_container).getView() != null) {
                // The listener captures this row's product and AQuery. The icon is chosen from
                // isLiked before DisplayUtils.likeDislike runs, so a liked product shows the plain
                // flag at once. The count text is then read from the product after that call; a
                // null count leaves the text null.
                aq.id(R.id.like_details_container).getView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AQuery aqNew = new AQuery(view);
                        String likeCount = null;
                        if (product.isLiked()) {
                            aqNew.id(R.id.like_image).image(R.drawable.flag);
                        } else {
                            aqNew.id(R.id.like_image).image(R.drawable.flag_selected);
                        }
                        DisplayUtils.likeDislike(layoutInflater.getContext(), product, view);

                        if (product.getLikeCount() != null) {
                            // Throws NumberFormatException if the like count is not a plain
                            // integer string.
                            likeCount = DisplayUtils.getFormattedCount(Integer.parseInt(product.getLikeCount()));
                        }

                        aq.id(R.id.like_count_text).text(likeCount);
                    }
                });
            }

            if (firstTimeLoad) {
                if (aq.id(R.id.image).isExist()) {
                    // Float.MAX_VALUE is passed straight through to ImageUtil.displayProductImage
                    // on the first render only.
                    ImageUtil.displayProductImage(aq.id(R.id.image), product, Float.MAX_VALUE);
                }
                loadedImages.set(position, true);
            } else {
                // On a re-render, positions 0 and 1 do not reload the image on devices older than
                // KitKat. For example, position 1 on API 18 skips the load, while position 2, or
                // any position on KitKat or newer, reloads it.
                boolean skip = position <= 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
                if (!skip) {
                    ImageUtil.loadImage(aq.id(R.id.image), ImageUtil.getBigImageUrl(product));
                }
            }
        } else if (item instanceof HomePageBanner) {
            isBanner = true;
            final HomePageBanner banner = (HomePageBanner) item;
            // A banner reuses the recycled view unless there is none or it is tagged "grid_item",
            // in which case the banner layout is inflated.
            if (view == null || view.getTag().equals("grid_item")) {
                LayoutInflater inflater = LayoutInflater.from(getListView().getContext());
                convertView = inflater.inflate(R.layout.banner_image_layout, null);
            }
            AQuery aq = new AQuery(convertView);
            aq.id(R.id.banner_image).image(banner.getImage());

            // Each click records the banner url and its position with both analytics services,
            // then opens the url. The list view's context must be a HomeActivity, or the cast
            // throws ClassCastException.
            aq.id(R.id.banner_image).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //Save Home Page Banner opened event
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Banner opened", banner.getUrl());
                    map.put("Position", position + "");
                    CommonAnalyticsUtil.getInstance().trackEvent("HomePageBanner", map);
                    GoogleAPIUtil.getInstance().trackEvent("Home Page", "HomePageBanner clicked url:", banner.getUrl());
                    GoogleAPIUtil.getInstance().trackEvent("Home Page", "HomePageBanner clicked position:", position+"");
                    UrlUtil.openUrl(banner.getUrl(), (HomeActivity) getListView().getContext());
                }
            });
        } else if (item instanceof Promotion) {
            Promotion promotion = (Promotion) item;
            LayoutInflater inflater = LayoutInflater.from(getListView().getContext());
            // A collection type of "3" selects the flash-sale layout; any other value selects the
            // coupon layout. A promotion row is always inflated fresh and never reuses the
            // recycled view.
            if (promotion.getCollectionType().equals("3")) {
                convertView = inflater.inflate(R.layout.partial_feed_view_flash_sale, parent, false);
                DisplayUtils.renderFlashPromotion(convertView, promotion);
            } else {
                //Save Coupons&Offers-Clicked event
                Map<String, String> map = new HashMap<String, String>();
                // The coupon analytics event fires each time a coupon row is rendered, not on a
                // click.
                map.put("Coupons&Offers-Clicked", null);
                CommonAnalyticsUtil.getInstance().trackEvent("Coupons&Offers", map);
                convertView = inflater.inflate(R.layout.partial_feed_view_coupon, parent, false);
                DisplayUtils.renderPromotion(convertView, promotion);
            }
            // The tag is the boxed position, so a promotion view holds an Integer tag rather than
            // a String.
            convertView.setTag((Integer) position);
        } else if(item instanceof BlogFeed){
        	final BlogFeed bog = (BlogFeed) item;
    		// Reuses the recycled view when there is one, whatever layout it came from; otherwise
    		// the blog layout is inflated.
    		if(convertView == null)
    			convertView = layoutInflater.inflate(R.layout.feed_blog, parent, false);
    		else
    			convertView = view;
    		
    		final AQuery aq = new AQuery(convertView);
    		
    		// Placeholder icons are reset first so a recycled view does not keep the previous
    		// item's images while this one loads.
    		aq.id(R.id.blog_logo).image(R.drawable.app_icon);
    		aq.id(R.id.blog_big_image_layout).background(R.drawable.border);
    		aq.id(R.id.blog_big_image).image(R.drawable.app_icon);
    		aq.id(R.id.blog_like).image(R.drawable.flag);
    		aq.id(R.id.blog_share).image(R.drawable.share_social);
    		aq.id(R.id.blog_comments).image(R.drawable.comments_icon);
    		if(bog.isLiked()){
    			aq.id(R.id.blog_like).image(R.drawable.flag_selected);
            } else {
            	aq.id(R.id.blog_like).image(R.drawable.flag);
            }
    		
    		// One listener serves every clickable part of the blog row, switching on the id of the
    		// clicked view.
    		View.OnClickListener clickListener = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				switch (v.getId()) {
    				case R.id.blog_big_image:
    				case R.id.title_category_layout:
    					GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Visit",bog.getTitle());
                        HomeActivity homeActivity = (HomeActivity) fragmentActivity;
                        homeActivity.openLink(bog.getLink());
    					break;
    					
    				case R.id.blog_like_info:
    					// The count comes from the model; a null or blank value counts as zero. A
    					// liked post goes down by one and becomes unliked; otherwise it goes up by
    					// one, becomes liked and logs a like event.
    					int blogLikeCount = 0;
    					AQuery aqNew = new AQuery(v);
    					
    					if(bog.getLikeCount() != null && !bog.getLikeCount().trim().isEmpty()){
    						blogLikeCount = Integer.parseInt(bog.getLikeCount());
                        }
    					
    					if (bog.isLiked()) {
    						blogLikeCount--;
                            aq.id(R.id.blog_like_count).text(blogLikeCount  + " Likes");
                            aqNew.id(R.id.blog_like).image(R.drawable.flag);
                            DisplayUtils.likeDislike(layoutInflater.getContext(), bog, v);
                            bog.setLiked(false);
                        } else {
                        	blogLikeCount++;
                        	aqNew.id(R.id.blog_like).image(R.drawable.flag_selected);
                        	DisplayUtils.likeDislike(layoutInflater.getContext(), bog, v);
                            bog.setLiked(true);
                            GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME, "Blog_Like", bog.getTitle());
                        }
    					// The new count is written back to the model and then shown below it. For
    					// example, "1" unliked becomes 2, shown as "2 Likes"; "1" liked becomes 0
    					// and the label is hidden. Exactly 1 uses the singular "Like".
    					bog.setLikeCount(""+blogLikeCount);
    					if(blogLikeCount > 0){
    						aq.id(R.id.blog_like_count).getView().setVisibility(View.VISIBLE);
    						if(blogLikeCount == 1)
    							aq.id(R.id.blog_like_count).text(blogLikeCount  + " Like");
    						else
    							aq.id(R.id.blog_like_count).text(blogLikeCount  + " Likes");
    					}else
    						aq.id(R.id.blog_like_count).getView().setVisibility(View.GONE);
    					break;
    					
    				case R.id.blog_share:
    					Intent shareIntent = new Intent();
    			        shareIntent.setAction(Intent.ACTION_SEND);
    			        shareIntent.setType("text/plain");
    			        // Subject and text come from remote config. The text defaults to the
    			        // post's link when no "blog_share_description" is set.
    			        shareIntent.putExtra(Intent.EXTRA_SUBJECT,AppConfig.getInstance().get("blog_share_title", "Loved reading about it."));
    			        shareIntent.putExtra(Intent.EXTRA_TEXT,AppConfig.getInstance().get("blog_share_description", bog.getLink()));
    			        fragmentActivity.startActivity(Intent.createChooser(shareIntent, "Share via social"));
    			        GoogleAPIUtil.getInstance().trackEvent(BLOG_SCREEN_NAME,"Blog_Share",bog.getTitle());
    			        break;
    			        
    				case R.id.blog_comment_info:
                        // Opens the comment screen for this post with the content type
                        // "BlogPostContent", shown under the fragment tag "postcommentfragment".
                        final PostCommentFragment postCommentFragment = new PostCommentFragment(bog, "BlogPostContent", fragmentActivity, v);
                        DisplayUtils.showFragment(fragmentActivity, postCommentFragment, "postcommentfragment");
    					break;
    					
    				default:
    					break;
    				}
    			}
    		};
    		
    		aq.id(R.id.blog_like_info).getView().setOnClickListener(clickListener);
    		aq.id(R.id.blog_share).getView().setOnClickListener(clickListener);
    		aq.id(R.id.blog_big_image).getView().setTag(bog.getLink());
    		aq.id(R.id.blog_big_image).getView().setOnClickListener(clickListener);
    		aq.id(R.id.title_category_layout).getView( ).setOnClickListener(clickListener);
    		aq.id(R.id.blog_comment_info).getView().setOnClickListener(clickListener);
    		
    		// Same first-render rule as product images. Here the flag is set before rendering, and
    		// the pre-KitKat skip for positions 0 and 1 applies only on later renders.
    		final boolean firstTimeLoadBlog = !loadedImagesBlog.get(position);
	        if (firstTimeLoadBlog) {
	    		loadedImagesBlog.set(position, true);
	    		DisplayUtils.renderFeedBlog(convertView, bog, true);
	    	} else {
	    		boolean skip = position <= 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	    		if (!skip)
	    			DisplayUtils.renderFeedBlog(convertView, bog, false);
	    	}
        } else if(item instanceof BollywoodStyleCheck){
        	final BollywoodStyleCheck bollywoodStyleCheckFeed = (BollywoodStyleCheck) item;
    		// Reuses any recycled view, or else inflates the hot-or-not layout.
    		if(convertView == null)
    			convertView = layoutInflater.inflate(R.layout.feed_bollywood_check_item, parent, false);
    		else
    			convertView = view;
    		
    		final AQuery aq = new AQuery(convertView);
    		aq.id(R.id.bollywood_big_image).image(R.drawable.app_icon);
    		aq.id(R.id.bollywood_speedometer).image(R.drawable.bwood_center);
    		aq.id(R.id.hot_not_share).image(R.drawable.share_icon);
    		// Sets the static speedometer frame from the item's current counts before any click,
    		// overriding the centre image set just above.
    		setSpeedometerImage(aq, bollywoodStyleCheckFeed);
    		
    		// Liked shows a ticked hot button and disliked shows a ticked not button; if neither
    		// is set, both buttons show plain.
    		if(bollywoodStyleCheckFeed.isLiked()){
    			aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot_tick);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
            } else if(bollywoodStyleCheckFeed.isDisLiked()){
            	aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not_tick);
            } else{
            	aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
            }
    		
    		// Thresholds at which the adapter-wide click counters wrap, read from config with
    		// defaults 6 and 8. A non-numeric config value throws NumberFormatException while the
    		// row is being built.
    		final int hotCountValue = Integer.parseInt(AppConfig.getInstance().get("hot_count_value","6"));
    		final int notCountValue = Integer.parseInt(AppConfig.getInstance().get("not_count_value","8"));
    		
    		View.OnClickListener clickListener = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				int totalRedCount = 0;
    				int hotCount = 0;
    				int notCount = 0;
    				// The wrap happens before the increment below, so the values passed on cycle
    				// from 1 to the threshold. With the default 6, the seventh hot click finds 6,
    				// resets to 0 and passes 1.
    				if(likeClickCount >= hotCountValue)
						likeClickCount = 0;
					if(disLikeClickCount >= notCountValue)
						disLikeClickCount = 0;
    				final ImageView animationImageView =  aq.id(R.id.bollywood_speedometer).getImageView();
    				
    				// Counts are parsed from the model strings on every click, treating null or
    				// blank as zero.
    				if(bollywoodStyleCheckFeed.getLikeCount() != null && !bollywoodStyleCheckFeed.getLikeCount().trim().isEmpty()){
    					hotCount = Integer.parseInt(bollywoodStyleCheckFeed.getLikeCount());
                    }
    				
    				if(bollywoodStyleCheckFeed.getDisLikeCount() != null && !bollywoodStyleCheckFeed.getDisLikeCount().trim().isEmpty()){
    					notCount = Integer.parseInt(bollywoodStyleCheckFeed.getDisLikeCount());
                    }
    				
    				switch (v.getId()) {
    				case R.id.bollywood_hot:
    					// A click on hot does nothing if the item is already hot and not marked
    					// not. Otherwise it adds a hot vote, and if the item was marked not,
    					// removes that vote and clears the mark.
    					if (bollywoodStyleCheckFeed.isLiked() && !bollywoodStyleCheckFeed.isDisLiked()){
    						// Already marked hot
                        } else {
			    			hotCount++;
			    			likeClickCount++;
			    			bollywoodStyleCheckFeed.setLikeCount(""+hotCount);
			    			aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot_tick);
                            bollywoodStyleCheckFeed.setLiked(true);
			    			DisplayUtils.likeDislikeBollywood(layoutInflater.getContext(), bollywoodStyleCheckFeed, "hot_event",likeClickCount);
                            GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN, "Hot_Clicked",bollywoodStyleCheckFeed.getTitle());
				
    						if(bollywoodStyleCheckFeed.isDisLiked()) {
    							notCount--;
    							bollywoodStyleCheckFeed.setDisLikeCount(""+notCount);
                                bollywoodStyleCheckFeed.setDisLiked(false);
                                aq.id(R.id.bollywood_not).image(R.drawable.bwood_not);
    						}
    						// While both counts are under 5, the needle target is fixed at frame
    						// 3; otherwise DisplayUtils.getHotNotProportion chooses it. For
    						// example, 2 hot and 3 not goes to 3 hot and 3 not after a hot click,
    						// so the target stays 3.
    						if(hotCount < 5 && notCount < 5)
    							totalRedCount = 3;
    						else
    							totalRedCount = DisplayUtils.getHotNotProportion(hotCount,notCount);
    						startMeterAnimation("hot_event",animationImageView,totalRedCount);
                        }
    					break;
    				case R.id.bollywood_not:
    					// Mirror of the hot case: already-not items ignore the click, and a
    					// previous hot vote is taken back when a not vote is added.
    					if (!bollywoodStyleCheckFeed.isLiked() && bollywoodStyleCheckFeed.isDisLiked()){
    					// Already marked not
                        } else {
			    			notCount++;
			    			disLikeClickCount++;
			    			bollywoodStyleCheckFeed.setDisLikeCount(""+notCount);
			    			aq.id(R.id.bollywood_not).image(R.drawable.bwood_not_tick);
			    			DisplayUtils.likeDislikeBollywood(layoutInflater.getContext(), bollywoodStyleCheckFeed, "not_event",disLikeClickCount);
			    			GoogleAPIUtil.getInstance().trackEvent(HOT_NOT_SCREEN, "Not_Clicked",bollywoodStyleCheckFeed.getTitle());
                            bollywoodStyleCheckFeed.setDisLiked(true);
				    		if(bollywoodStyleCheckFeed.isLiked()) {
				    			hotCount--;
				    			bollywoodStyleCheckFeed.setLikeCount(""+hotCount);
                                bollywoodStyleCheckFeed.setLiked(false);
                                aq.id(R.id.bollywood_hot).image(R.drawable.bwood_hot);
				    		}
				    		if(hotCount < 5 && notCount < 5)
								totalRedCount = 3;
			    			else
			    				totalRedCount = DisplayUtils.getHotNotProportion(hotCount,notCount);
			    			startMeterAnimation("not_event",animationImageView,totalRedCount);
                        }
    					break;
    				case R.id.hot_not_comments_info:
                        final PostCommentFragment postCommentFragment = new PostCommentFragment(bollywoodStyleCheckFeed, "BollywoodStyleCheck", fragmentActivity, v);
                        DisplayUtils.showFragment(fragmentActivity, postCommentFragment, "postcommentfragment");
    					break;
    				case R.id.hot_not_share:
    					Intent shareIntent = new Intent();
    			        shareIntent.setAction(Intent.ACTION_SEND);
    			        shareIntent.setType("text/plain");
    			        shareIntent.putExtra(Intent.EXTRA_SUBJECT,AppConfig.getInstance().get("bollywood_share_title", "Loved reading about it."));
    			        // Unlike the blog share, the default share text here is empty, not a link.
    			        shareIntent.putExtra(Intent.EXTRA_TEXT,AppConfig.getInstance().get("bollywood_share_description", ""));
    			        fragmentActivity.startActivity(Intent.createChooser(shareIntent, "Share via social"));
    			        break;
    				default:
    					break;
    				}

    			}
    		};
    		
    		// Hot, not, comments and share get the listener here.
    		aq.id(R.id.bollywood_hot).getView().setOnClickListener(clickListener);
    		aq.id(R.id.hot_not_share).getView().setOnClickListener(clickListener);
    		aq.id(R.id.bollywood_not).getView().setOnClickListener(clickListener);
    		aq.id(R.id.hot_not_comments_info).getView().setOnClickListener(clickListener);
    		
    		// Same first-render rule as the blog branch, passing the flag to
    		// DisplayUtils.renderBollywoodStyleCheck.
    		final boolean firstTimeLoadBollywood = !loadedImagesBollywood.get(position);
	        if (firstTimeLoadBollywood) {
	    		loadedImagesBollywood.set(position, true);
	    		DisplayUtils.renderBollywoodStyleCheck(convertView, bollywoodStyleCheckFeed, true);
	    	} else {
	    		boolean skip = position <= 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	    		if (!skip)
	    			DisplayUtils.renderBollywoodStyleCheck(convertView, bollywoodStyleCheckFeed, false);
	    	}
        }
        return convertView;
    }    
    
	/**
	 * Shows the resting speedometer frame for an item using the same rule as the click handler:
	 * frame 3 while both counts are under 5, otherwise getHotNotProportion of the two counts.
	 */
	private void setSpeedometerImage(final AQuery aq, BollywoodStyleCheck bollywoodStyleCheck) {
		int totalRedCount = 0;
		int hotCount = 0;
		int notCount = 0;

		if(bollywoodStyleCheck.getLikeCount() != null && !bollywoodStyleCheck.getLikeCount().trim().isEmpty()){
			hotCount = Integer.parseInt(bollywoodStyleCheck.getLikeCount());
        }
		
		if(bollywoodStyleCheck.getDisLikeCount() != null && !bollywoodStyleCheck.getDisLikeCount().trim().isEmpty()){
			notCount = Integer.parseInt(bollywoodStyleCheck.getDisLikeCount());
        }
		
		if(hotCount < 5 && notCount < 5)
			totalRedCount = 3;
		else
			totalRedCount = DisplayUtils.getHotNotProportion(hotCount,notCount);
		
		
		// "%01d" never pads or cuts, so the name is "red_" plus the plain number: 3 gives "red_3"
		// and 10 gives "red_10". A name with no matching drawable makes getIdentifier return 0.
		String globeStr = "red_" + String.format("%01d", totalRedCount);
    	int globeId = fragmentActivity.getApplicationContext().getResources().getIdentifier(globeStr, "drawable", fragmentActivity.getPackageName());
		aq.id(R.id.bollywood_speedometer).image(globeId);
	}
	
	/**
	 * Builds a one-shot animation in 200 ms frames. A hot event sweeps red_0 up to red_5, and any
	 * other event sweeps red_5 down to red_0. A final frame red_<end> follows, so there are seven
	 * frames, about 1.4 seconds in total.
	 */
	private void  startMeterAnimation(final String event,final ImageView animationView, final int end) {
		Resources res = fragmentActivity.getApplicationContext().getResources();
        final AnimationDrawable hot_not_animation = new AnimationDrawable();
        hot_not_animation.setOneShot(true);
        String globeStr;
        int globeId;
        int from = 5;
        int to = 0;
        if(event.equals("hot_event")){
        	to = 0;
            from = 5;
        	for(int i = to; i <= from; i++){
        		globeStr = "red_" + String.format("%01d", i);
        		globeId = res.getIdentifier(globeStr, "drawable", fragmentActivity.getPackageName());
        		hot_not_animation.addFrame(res.getDrawable(globeId), 200);    
			}
        } else{
        	to = 0;
            from = 5;
        	for(int i = from; i >= to; i--){
        		globeStr = "red_" + String.format("%01d", i);
        		globeId = res.getIdentifier(globeStr, "drawable", fragmentActivity.getPackageName());
        		hot_not_animation.addFrame(res.getDrawable(globeId), 200);    
			}
        }

        // The last frame holds the target value; because the animation is one-shot, it stays on
        // screen when playback ends.
        globeStr = "red_" + String.format("%01d", end);
		globeId = res.getIdentifier(globeStr, "drawable", fragmentActivity.getPackageName());
        hot_not_animation.addFrame(res.getDrawable(globeId), 200);       

        animationView.setImageDrawable(hot_not_animation);
        // Starting is posted to the view's queue so it runs after the new drawable is attached.
        // Calling stop before start makes a one-shot animation that already ran play again from
        // its first frame.
        animationView.post(new Runnable() {
            public void run() {
                hot_not_animation.stop();
                hot_not_animation.start();
            }
        });
	}

    /**
     * Stores the given header view in the public anotherHeaderView field.
     */
    public void setFirstElement(View anotherHeaderView) {
        this.anotherHeaderView = anotherHeaderView;
    }

    /**
     * Fills the product cell through DisplayUtils.renderBasicProductDetails_grid with the
     * "category" mode; the inflater is passed through for that call.
     */
    private void renderProductData(View view, Product product, LayoutInflater layoutInflater) {
        //Render product Details
        //Render Product Price details
        DisplayUtils.renderBasicProductDetails_grid(view, product, layoutInflater, "category");
        view.findViewById(R.id.product_price_details);
    }

}
