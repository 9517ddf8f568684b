/*
 * Shows an endless, scrollable feed of products in a RecyclerView, mixes ad placeholders into it
 * and reports how long each product stayed on screen. onViewCreated builds the list and fires the
 * first fetchFeed; after that the scroll listener asks for more pages near the end and feeds the
 * visible range to calculateViewTime. fetchFeed gets its URL from setPageCountInURL, which reads
 * and writes a 24-hour bookmark in SharedPref and advances virtualPage on every call. Each
 * successful page is appended to products, run through addAds, and pushed to the shared adapter.
 * InMobi ads are requested by adsLoad and become usable once onAdLoadSucceeded stores them.
 */
package com.evlanix.android.instagram;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.evlanix.android.R;
import com.evlanix.android.fragment.TinderViewFragment;
import com.evlanix.android.model.ProductAds;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import okhttp3.Request;

import especial.core.model.ProductList;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class FragmentInstagram extends TinderViewFragment implements InMobiNative.NativeAdListener {

	int page_count = 1;
	/**
	 * Ring buffer of entry timestamps in milliseconds, indexed by (position - 1) % 12, so
	 * positions twelve apart share a slot.
	 */
	private long[] time_viewed = new long[12];
	private int oldFirstVisibleItem = 0, oldLastVisibleItem = 0;
	/**
	 * Set before each request and cleared on every callback outcome, so the scroll listener starts
	 * at most one fetch at a time.
	 */
	boolean loading = false;
	InMobiNative inMobiNative = null;
	/**
	 * The placement ID is picked by comparing two package-name literals, so it is fixed when the
	 * class loads.
	 */
	static final long PLACEMENT_ID = "com.evlanix.android".equals("com.voonik.android") ? 1509313545079L : 1510018363848L;
	/**
	 * Index of the most recently inserted ad in products; addAds starts its next search one offset
	 * past it.
	 */
	int last_ads_position = 0;

	InstagramAdapter adapter;
	int pastVisiblesItems, visibleItemCount, totalItemCount;
	CrashLessLinearLayoutManager layoutManager;
	List<ProductList.Product> products;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_instagram, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// An InMobi ad is requested before the first page arrives, so it may be ready by the time
		// addAds runs.
		adsLoad();
		// The list is created only if absent, so products already loaded survive the view being
		// rebuilt.
		if (products == null) {
			products = new ArrayList<ProductList.Product>();
		}

		CommonAnalyticsUtil.getInstance().setFeedSource("Instagram_Feed");

		RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);

		layoutManager = new CrashLessLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		adapter = new InstagramAdapter();
		adapter.setProducts(products);

		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Only downward scrolls are handled, so neither paging nor view timing reacts to
				// scrolling up.
				if(dy > 0) {
					visibleItemCount = layoutManager.getChildCount();
					totalItemCount = layoutManager.getItemCount();
					pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
					if (visibleItemCount > 0) {
						calculateViewTime(pastVisiblesItems, visibleItemCount);
					}

					// Prefetches once the last visible position is within 8 items of the end, e.g.
					// 5 visible from position 30 with 42 items gives 35 >= 34.
					if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount - 8) {
						// The URL actually requested is built by setPageCountInURL from feedUrl
						// and virtualPage.
						fetchFeed(URLs.HOST + "home.json?page=1&offset=0", page_count);
					}
				}
			}
		});
		fetchFeed(URLs.HOST + "home.json?page=1&offset=0", page_count);

		// The tutorial overlay appears only while the preference is unset, and the preference is
		// written right after it is shown rather than on dismissal.
		if (SharedPref.getInstance().getPref("feedInstructionShown") == null && getView() != null) {
			getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.VISIBLE);
			View btnOKTutorial = getView().findViewById(R.id.btnOKTutorial);

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A 500 ms linear fade to zero alpha, after which the overlay is set to GONE
					// so it no longer takes touches.
					ObjectAnimator fadeOut = ObjectAnimator.ofFloat(getView().findViewById(R.id.RLPDPTutorial), View.ALPHA, 1f, 0f);
					fadeOut.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							getView().findViewById(R.id.RLPDPTutorial).setVisibility(View.GONE);
						}

						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
					fadeOut.setInterpolator(new LinearInterpolator());
					fadeOut.setDuration(500);
					fadeOut.start();
				}
			};

			if (btnOKTutorial instanceof View) {
				ViewInstrumentation.setOnClickListener(btnOKTutorial, onClickListener);
			} else {
				btnOKTutorial.setOnClickListener(onClickListener);
			}

			SharedPref.getInstance().setPref("feedInstructionShown", "true");
		}
	}

	/**
	 * Builds the next feed URL and advances virtualPage on every call, so it must run only once
	 * per request; adapter must already be set. Within 24 hours of the stored bookmark time,
	 * paging resumes from the larger of the saved page and the current virtualPage; otherwise it
	 * restarts at 1 and stores a new time. A stored time or page that is not a number throws
	 * NumberFormatException here.
	 */
	public String setPageCountInURL(int page) {
		String feed_bookmark_time = SharedPref.getInstance().getPrefString("feed_bookmark_time");
		String viewed_aoidjson = SharedPref.getInstance().getPrefString("viewed_aoids");
		String feed_bookmark_page = SharedPref.getInstance().getPrefString("feed_bookmark_page");
		int initial_page = 1;
		JSONArray viewedAOIDsArray = new JSONArray();
		if (viewed_aoidjson != null) {
			try {
				// A malformed stored array is logged and the empty array is kept, so it adds
				// nothing to the offset.
				viewedAOIDsArray = new JSONArray(viewed_aoidjson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//has stored timer and time is less than 24 hr
		int totalProducts = 0;

		if (feed_bookmark_time == null || (((System.currentTimeMillis() - Long.parseLong(feed_bookmark_time)) / 1000) > (24 *  60 * 60))) {
			virtualPage = 1;
			SharedPref.getInstance().setPref("feed_bookmark_time", System.currentTimeMillis());
		} else {
			initial_page = (feed_bookmark_page == null) ? 1 : Integer.parseInt(feed_bookmark_page);
			virtualPage = (initial_page > virtualPage) ? initial_page : virtualPage;
		}

		// On every fifth virtual page the offset resets to 0. Example: virtualPage 3, 40 items,
		// first visible 30, 5 viewed IDs gives offset 15, and with a feedUrl that has no query the
		// URL ends "?page=2&virtual_page=3&offset=15", after which virtualPage becomes 4.
		totalProducts = (virtualPage % 5 != 0) ? ((adapter.getItemCount() - pastVisiblesItems) + viewedAOIDsArray.length()) : 0;
		// The bookmark stores the page being requested, before the increment below.
		SharedPref.getInstance().setPref("feed_bookmark_page", virtualPage);
		String queryParamter = (feedUrl.contains("?")) ? "&" : "?";
		String pageString = feedUrl + queryParamter + "page=" + page + "&virtual_page=" + virtualPage + "&offset=" + ((totalProducts > 0) ? totalProducts : 0);
		virtualPage++;
		return pageString;
	}


	private void fetchFeed(String url, int page) {
		Uri.Builder builder = Uri.parse(setPageCountInURL(page)).buildUpon();
		loading = true;
		HttpCon.getInstance().get(builder.build(),
				new HttpCon.HttpConCallback<ProductList>() {
					@Override
					public void success(int statusCode, ProductList resp,
									Request response) {
						// An empty or null result leaves page_count unchanged, so the next request
						// uses the same page number while virtualPage has still advanced.
						if(resp != null && resp.getResults() != null && resp.getResults().size() > 0) {
							products.addAll(resp.getResults());
							// Ads are inserted into the same list the adapter displays, before the
							// adapter is notified.
							addAds(products);
							// The load-more footer stays on only when the page returned more than
							// one product.
							adapter.setShow_loadmore(resp.getResults().size() > 1);
							adapter.setProducts(products);
							adapter.notifyDataSetChanged();
							page_count++;
						}
						loading = false;
					}

					@Override
					public void error(int statusCode) {
						loading = false;
					}

					@Override
					public void failed() {
						loading = false;
					}
				}, ProductList.class);
	}

	/**
	 * Inserts ProductAds entries into modelList every getAdsOffset() items, starting one offset
	 * past the last inserted ad. With offset 7, last_ads_position 0 and 20 items, ads go in at 7
	 * and 15; the list grows to 22, the next index, 23, ends the loop, and last_ads_position
	 * becomes 15. Offsets below 5 disable insertion.
	 */
	private void addAds(List<ProductList.Product> modelList) {
		boolean isInmobi = "true".equals(AppConfig.getInstance().get("enable_inmobi_ads_tinder_new", "false"));
		boolean isAdmob = "true".equals(AppConfig.getInstance().get("enable_admob_tinder", "true"));
		//If both are false then ads would not be added.
		if (!isInmobi && !isAdmob) {
			return;
		}

		int adsPosition = getAdsOffset();
		int lastPosition = last_ads_position + adsPosition;
		if (adsPosition < 5) {
			return;
		}
		for (int index = lastPosition; index < modelList.size(); index += adsPosition) {
			android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
			ProductAds productAds = new ProductAds();
			// With InMobi enabled but not ready and AdMob disabled, nothing is inserted and the
			// step is unchanged, yet the analytics event below is still sent.
			if (isInmobi && inMobiNative != null && inMobiNative.isReady()) {
				productAds.setInMobiNative(inMobiNative);
				modelList.add(index, productAds);
				// Increasing the step because of ads added
				adsPosition = getAdsOffset() + 1;

				last_ads_position = index;
				// Each placed ad starts a fresh InMobi request, so the next insertion waits for a
				// new ready ad.
				adsLoad();
			} else if (isAdmob) {
				modelList.add(index, productAds);
				// Increasing the step because of ads added
				adsPosition = getAdsOffset() + 1;

				last_ads_position = index;
				adsLoad();
			}
			params.put("Action", "InMobiAd added");
			params.put("Traffic_Source", CommonAnalyticsUtil.getInstance().getFeedSource());
			CommonAnalyticsUtil.getInstance().trackEvent("InmobiAd", params);
		}
	}

	private void adsLoad() {
		if ("true".equals(AppConfig.getInstance().get("enable_inmobi_ads_tinder_new", "false"))) {
			// A new InMobiNative replaces the previous reference each time; onAdLoadSucceeded
			// stores the one that finishes loading.
			inMobiNative = new InMobiNative(getContext(), PLACEMENT_ID, this);
			inMobiNative.load();
		}
	}

	private int getAdsOffset() {
		// The config value is cast to Integer, so a stored value of another type throws
		// ClassCastException; 7 is the default.
		return (Integer) AppConfig.getInstance().getObject("ads_tinder_offset_postion", 7);
	}

	@Override
	public void onAdLoadSucceeded(InMobiNative inMobiNative) {
		this.inMobiNative = inMobiNative;
	}

	/**
	 * Called in case of any kind of failure when the InMobi SDK is requesting for a native ad. The reason for the failure can be obtained by inspecting the InMobiAdRequestStatus object.
	 */
	@Override
	public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {

	}

	/**
	 * Called when the fullscreen part of the ad has been dismissed
	 */
	@Override
	public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

	}

	/**
	 * Called when there is an interaction wherein a user is about to be shown the fullscreen part of the ad
	 */
	@Override
	public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

	}

	/**
	 * Called when there is an interaction wherein a user has been shown the fullscreen part of the ad
	 */
	@Override
	public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

	}

	/**
	 * Called when there is an interaction wherein user is going to leave the application.
	 */
	@Override
	public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

	}

	/**
	 * Called when the native ad has been impressed
	 */
	@Override
	public void onAdImpressed(InMobiNative inMobiNative) {

	}

	/**
	 * Called when there is an interaction wherein a user tapped on the ad.
	 */
	@Override
	public void onAdClicked(InMobiNative inMobiNative) {

	}

	/**
	 * Called when video playback finishes
	 */
	@Override
	public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

	}

	/**
	 * Called on status change that happens when the ad status is updated from previously fetched ad.
	 */
	@Override
	public void onAdStatusChanged(InMobiNative inMobiNative) {

	}

	/**
	 * The first parameter is the new first visible position and shadows the field of the same
	 * name. Scrolling down, each newly visible last position is entered and the item two above it
	 * is exited. Example: old last 4, now first 2 with 4 visible gives current 5, so onEnter(5)
	 * and onExit(3). Scrolling up, each newly revealed position is entered and the one two below
	 * is exited.
	 */
	public void calculateViewTime(int oldFirstVisibleItem, int visibleItemCount) {
		if(oldFirstVisibleItem < this.oldFirstVisibleItem) {
			for(int i = oldFirstVisibleItem; i < this.oldFirstVisibleItem; i++) {
				onEnter(i);
				onExit(i + 2);
			}
		}

		int currentItem = oldFirstVisibleItem + visibleItemCount - 1;
		if(currentItem > oldLastVisibleItem) {
			for(int i = oldLastVisibleItem + 1; i <= currentItem; i++) {

				onEnter(i);
				if(i-1 >= 2) {
					onExit(i-2);
				}
			}
		}

		this.oldFirstVisibleItem = oldFirstVisibleItem;
		this.oldLastVisibleItem = currentItem;
	}


	/**
	 * Position 0 is never timed; other positions overwrite their ring slot.
	 */
	public void onEnter(int pos) {
		if(pos > 0) {
			time_viewed[(pos-1)%12] = System.currentTimeMillis();
		}
	}

	/**
	 * Reports a product only if it stayed at least one whole second, its position is inside
	 * products and it is not an ad. time_spent is in whole seconds.
	 */
	public void onExit(int pos) {
		if(pos > 0) {
			long timespent = (System.currentTimeMillis() - time_viewed[(pos-1)%12]) / 1000;
			if(timespent >= 1l && products != null && products.size() > pos) {
				Object object = products.get(pos);
				// Inserted ads are product subtypes and are skipped.
				if(object instanceof ProductList.Product && !(object instanceof ProductAds)) {
					ProductList.Product product = (ProductList.Product)object;
					JSONObject eventData = CommonAnalyticsUtil.getInstance().eventObjectData(product);
					try {
						eventData.put("item_type", "Product");
						eventData.put("event_action", "ProductSeenOnScreen");
						eventData.put("landing_action", "InstagramPage");
						eventData.put("time_spent", timespent);
						eventData.put("position", pos);
						eventData.put("feed_view_type", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommonAnalyticsUtil.getInstance().sendVtapEvent("InstagramPage", eventData);

					if (product.getActivity_object_id() != null) {
						// The activity object ID is parsed as an int, so a non-numeric ID throws
						// NumberFormatException.
						StatsManager.addStat(Integer.parseInt(product.getActivity_object_id()), ViewName.FEED, (int) timespent);
					}
				}
			}
		}
	}
}
