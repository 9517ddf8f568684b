/*
 * Builds a two-column product grid whose rows come from a paginated data manager created from the
 * url argument, with an adapter fed by that same manager. Two scroll listeners share the
 * fragment's state: one asks the manager for the next page, the other passes the visible range to
 * calculateViewTime, which stamps positions as they appear and reports time on screen as they
 * leave. The filter screen writes its selection back into selectedFilters and reloads the manager
 * with it.
 */
package com.evlanix.android.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.data.DataLoadingSubject;
import com.evlanix.android.data.FeedItemPaginatedManager;
import com.evlanix.android.data.InfiniteScrollListener;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.stats.StatsManager;
import com.evlanix.android.stats.ViewName;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.view.CrashLessGridLayoutManager;

import especial.core.model.ProductList;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category's product feed in a grid, loading further pages while scrolling. Tapping the in-feed
 * filter row opens the full filter screen; each product's time on screen is reported.
 */
@SuppressLint("ValidFragment")
public class RecyclerFeedFragment extends VoonikFragment implements View.OnClickListener {

    /**
     * The sort sent with a filter change, as the in-feed filters send it.
     */
    private static final String DEFAULT_SORT = "1";
    /**
     * Created in onCreateView; the span lookup and onExit read them, so they are null until the
     * view exists.
     */
    RecyclerFeedAdapter recyclerAdapter;
    FeedItemPaginatedManager<ProductList> paginatedDataManager;
    RecyclerView recyclerView;
    /**
     * Columns of the grid: grid products take one, single products and other rows the full width.
     */
    int spanSize = 2;
    /**
     * The filter selection last applied, created empty on the first filter tap and replaced by
     * each apply.
     */
    ArrayMap<String, List<String>> selectedFilters;
    /**
     * Entry timestamps in a ring of 12 slots, position p in slot (p - 1) % 12, so position 13
     * reuses position 1's slot.
     */
    private long[] time_viewed = new long[12];
    /**
     * The visible range seen at the previous scroll event, compared with the new range to find
     * positions that entered.
     */
    private int oldFirstVisibleItem = 0, oldLastVisibleItem = 0;

    public RecyclerFeedFragment() {
    }

    public RecyclerFeedFragment(String url, String source) {
        // Kept as arguments, so a fragment the system re-creates loads the same feed.
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("source", source);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The empty constructor sets no arguments, so this needs the two-argument constructor to
        // have run.
        String url = getArguments().getString("url");
        String source = getArguments().getString("source");
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setBackgroundColor(0xffffffff);
        CrashLessGridLayoutManager layoutManager = new CrashLessGridLayoutManager(getActivity(), spanSize);
        layoutManager.setSpanSizeLookup(new FeedSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        CommonAnalyticsUtil.getInstance().setFeedSource(source);
        paginatedDataManager = new FeedItemPaginatedManager<>(getActivity(), url, null);
        recyclerAdapter = new RecyclerFeedAdapter(getActivity(), paginatedDataManager, paginatedDataManager, this, source);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, layoutManager, paginatedDataManager));
        recyclerView.addOnScrollListener(new ViewTimeScrollListener(this, layoutManager));
        return recyclerView;
    }

    /**
     * The in-feed filter row: opens the full filter screen with the current selection.
     */
    @Override
    public void onClick(View v) {
        if (selectedFilters == null) {
            selectedFilters = new ArrayMap<>();
        }
        FiltersNewFeed filtersNewFeed = FiltersNewFeed.newInstance(paginatedDataManager, selectedFilters);
        filtersNewFeed.setCallback(new FiltersNewFeed.FilterCallback() {
            @Override
            public void applyFilter(ArrayMap<String, List<String>> selectedFiltersData) {
                // The new selection replaces the old one and the feed reloads with it, always with
                // DEFAULT_SORT.
                selectedFilters = selectedFiltersData;
                paginatedDataManager.reloadWithFilterData(selectedFilters, DEFAULT_SORT);
            }
        });
        DisplayUtils.showFragment(getActivity(), filtersNewFeed, "filters_new_feed");
    }

    /**
     * Scrolling up enters each newly shown position i and exits i + 2; scrolling down enters each
     * new last position i and exits i - 2 once i is at least 3. Example: range 0..3 moving to 2..5
     * enters 4 and 5 and exits 2 and 3.
     */
    public void calculateViewTime(int firstVisibleItem, int visibleItemCount) {
        if (firstVisibleItem < oldFirstVisibleItem) {
            for (int i = firstVisibleItem; i < oldFirstVisibleItem; i++) {
                onEnter(i);
                onExit(i + 2);
            }
        }
        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        if (lastVisibleItem > oldLastVisibleItem) {
            for (int i = oldLastVisibleItem + 1; i <= lastVisibleItem; i++) {
                onEnter(i);
                if (i - 1 >= 2) {
                    onExit(i - 2);
                }
            }
        }
        // Stored after both passes, so a repeated event with the same range does nothing.
        oldFirstVisibleItem = firstVisibleItem;
        oldLastVisibleItem = lastVisibleItem;
    }

    private void onEnter(int pos) {
        // Position 0 is never timed, and pos - 1 keeps slot indexes starting at 0.
        if (pos > 0) {
            time_viewed[(pos - 1) % 12] = System.currentTimeMillis();
        }
    }

    private void onExit(int pos) {
        List<ProductList.Product> products = paginatedDataManager.getList();
        if (pos > 0) {
            // Whole seconds since the slot's stamp; a stay under one second rounds to 0 and is not
            // reported.
            long timespent = (System.currentTimeMillis() - time_viewed[(pos - 1) % 12]) / 1000;
            if (timespent >= 1 && products != null && products.size() > pos && products.get(pos) instanceof ProductList.Product) {
                ProductList.Product product = products.get(pos);
                JSONObject eventData = CommonAnalyticsUtil.getInstance().eventObjectData(product);
                try {
                    eventData.put("item_type", "Product");
                    eventData.put("event_action", "ProductSeenOnScreen");
                    eventData.put("landing_action", "FeedPage");
                    eventData.put("time_spent", timespent);
                    eventData.put("position", pos);
                    eventData.put("feed_view_type", recyclerAdapter.feedViewType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommonAnalyticsUtil.getInstance().sendVtapEvent("FeedPage", eventData);
                // The id goes through Integer.parseInt, so it must be a decimal integer string or
                // this throws NumberFormatException.
                if (product.getActivity_object_id() != null) {
                    StatsManager.addStat(Integer.parseInt(product.getActivity_object_id()), ViewName.FEED, (int) timespent);
                }
            }
        }
    }

class FeedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	FeedSpanSizeLookup(RecyclerFeedFragment fragment) {
		super();
		this.feedFragment = fragment;
	}

	public int getSpanSize(final int position) {
		int positionA = position;
		// Only the view type decides: 3 takes spanSize, 9 takes 1, anything else 2, so with
		// spanSize 2 only type 9 shares a row.
		if (this.feedFragment.recyclerAdapter.getItemViewType(positionA) == 3) {
			positionA = feedFragment.spanSize;
		} else {
			if (this.feedFragment.recyclerAdapter.getItemViewType(positionA) == 9) {
				positionA = 1;
			} else {
				positionA = 2;
			}
		}

		return positionA;
	}

	final RecyclerFeedFragment feedFragment;
}

class LoadMoreScrollListener extends InfiniteScrollListener {
	LoadMoreScrollListener(RecyclerFeedFragment fragment,
			CrashLessGridLayoutManager manager, DataLoadingSubject subject) {
		super(manager, subject);
		this.feedFragment = fragment;
	}

	public void onLoadMore() {
		// Posted to the list's queue rather than run inside the scroll callback, so loading starts
		// after the current scroll pass.
		this.feedFragment.recyclerView.post(new Runnable() {
			public void run() {
				feedFragment.paginatedDataManager.loadmoreData();
			}
		});
	}

	final RecyclerFeedFragment feedFragment;
}

class ViewTimeScrollListener extends RecyclerView.OnScrollListener {
	ViewTimeScrollListener(RecyclerFeedFragment fragment,
			CrashLessGridLayoutManager manager) {
		super();
		this.feedFragment = fragment;
		this.layoutManager = manager;
	}

	public void onScrolled(final RecyclerView recyclerView, final int dx,
			final int dy) {
		super.onScrolled(recyclerView, dx, dy);
		int firstVisiblePosition = this.layoutManager
				.findFirstVisibleItemPosition();
		int childCount = recyclerView.getChildCount();
		// With no children there is no range to measure; childCount stands in as the visible
		// count, so the last position is first + childCount - 1.
		if (childCount > 0) {
			this.feedFragment.calculateViewTime(firstVisiblePosition,
					childCount);
		}
	}

	final RecyclerFeedFragment feedFragment;
	final CrashLessGridLayoutManager layoutManager;
}
}
