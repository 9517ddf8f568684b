/*
 * Runs a search screen that hands the chosen query back to its host activity instead of showing
 * results itself. At creation it loads recent searches from the "fus_ro_dah" preference as Moshi
 * JSON, or a fixed popular list when none are stored. Once the view exists, it shows that list
 * beside a recently viewed carousel fetched over HTTP. Each non-blank edit of the field requests
 * suggestions, and only a response for the text still in the field is shown. The search button,
 * the keyboard search action and any tapped term all end in searchClicked, which sends analytics,
 * sets the activity result, may save the term and finishes the activity.
 */
package com.evlanix.android.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.adapter.FeedCarouselAdapter;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.Request;

import especial.core.analytics.BranchTracker;
import especial.core.model.AdvancedSearchSuggestion;
import especial.core.model.ProductList;
import especial.core.model.SuggestionList;
import especial.core.model.Term;
import especial.core.okhttp.HttpCon;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class FragmentAdvancedSearch extends VoonikFragment{
    private static final String TAG = "FragmentAdvancedSearch";
    private EditText searchEditText;
    private ImageView searchBtn;
    private ImageView backBtn;
    private RecyclerView suggestionsRecycler;
    private RecyclerView suggestionsRecyclerRecent;
    /**
     * Set in onViewCreated; the clear listener, text watcher and suggestion callback use it
     * without a null check, so it must exist before they fire.
     */
    private SearchAdapter suggestionadapter;
    private SearchAdapter recentadapter;
    private ImageView imgClear;
    /**
     * One Moshi instance both reads the stored recent list and writes it back.
     */
    private Moshi moshi = new Moshi.Builder().build();
    /**
     * Built once in onCreate from the preference; searches saved later are not reflected in it for
     * the rest of this fragment's life.
     */
    private AdvancedSearchSuggestion suggestionListRecent = null;
    private View toggledView;
    private Toolbar toolbar;
    /**
     * Shared by the suggestion and recent-search adapters, so a term tapped in either list reaches
     * searchClicked with the flag and source that the adapter supplies.
     */
    private SearchAdapter.SearchItemCallBack searchItemCallBack = new SearchAdapter.SearchItemCallBack() {
        @Override
        public void searchTerm(final String term, final int isSuggestion, final String source) {
            // The search and its analytics event run 100 ms after the tap, on the looper of the
            // thread that created this Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchClicked(term, isSuggestion, source);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("event_action", "SearchSuggestionClick");
                        jsonObject.put("term", term);
                        // search_text records what was typed at tap time, which can differ from
                        // the tapped term.
                        jsonObject.put("search_text", searchEditText.getText().toString());
                        jsonObject.put("is_suggestion", isSuggestion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonObject);
                }
            }, 100);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before any view exists, so the list is ready when onViewCreated renders it.
        suggestionListRecent = initRecentAndPopularSearches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_advanced_search, null);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // Zero insets let the custom search row span the toolbar's full width, without the default
        // start and end gaps.
        toolbar.setContentInsetsAbsolute(0,0);
        searchEditText = (EditText) rootView.findViewById(R.id.etSearch);
        imgClear = (ImageView) rootView.findViewById(R.id.imgClear);
        searchBtn = (ImageView) rootView.findViewById(R.id.btnSearch);
        backBtn = (ImageView) rootView.findViewById(R.id.btnBack);
        suggestionsRecycler = (RecyclerView) rootView.findViewById(R.id.suggestions_recycler);
        suggestionsRecyclerRecent = (RecyclerView) rootView.findViewById(R.id.suggestions_recycler_recent);
        toggledView = rootView.findViewById(R.id.content_container);


        View.OnClickListener clearClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText also fires the text watcher, whose blank branch hides the clear icon;
                // the lines below hide and empty the suggestion list as well.
                searchEditText.setText("");
                suggestionsRecycler.setVisibility(View.GONE);
                // Adapter data is null until the first suggestion response, so every level is
                // checked before the term list is cleared in place.
                if (suggestionadapter.getData() != null && suggestionadapter.getData().getResults() != null && suggestionadapter.getData().getResults().getTerms() != null) {
                    suggestionadapter.getData().getResults().getTerms().clear();
                    suggestionadapter.notifyDataSetChanged();
                }
            }
        };
        if (!(imgClear instanceof View)) {
            imgClear.setOnClickListener(clearClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) imgClear, clearClickListener);
        }

        View.OnClickListener searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input does nothing; otherwise the untrimmed text is searched
                // with isSuggestion 1, so it is also saved to recent searches.
                if (searchEditText.getText() != null && searchEditText.getText().toString().trim().length() > 0) {
                    searchClicked(searchEditText.getText().toString(), 1, "search button");

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("event_action", "SearchButtonClick");
                        jsonObject.put("is_suggestion", 0);
                        jsonObject.put("search_text", searchEditText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonObject);
                }
            }
        };
        if (!(searchBtn instanceof View)) {
            searchBtn.setOnClickListener(searchClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) searchBtn, searchClickListener);
        }

        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        };
        if (!(backBtn instanceof View)) {
            backBtn.setOnClickListener(backClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) backBtn, backClickListener);
        }


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed, even with blank text, so the keyboard
                // runs no default action for it; other actions return false. Unlike the button,
                // this path sends no SearchPage event.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        searchClicked(searchEditText.getText().toString(), 1, "search keyboard button");
                    }
                    handled = true;
                }
                return handled;
            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit with non-blank text starts a request, so typing "shoe" sends four,
                // for "s", "sh", "sho" and "shoe"; fetchSuggestions applies only the response
                // matching the field.
                if (s.toString().trim().length() > 0) {
                    imgClear.setVisibility(View.VISIBLE);
                    String inputText = s.toString();
                    fetchSuggestions(inputText);
                } else {
                    // Blank text hides the clear icon and the suggestions; the recent-search list
                    // is left visible.
                    imgClear.setVisibility(View.GONE);
                    suggestionsRecycler.setVisibility(View.GONE);
                    if (suggestionadapter.getData() != null && suggestionadapter.getData().getResults() != null && suggestionadapter.getData().getResults().getTerms() != null) {
                        suggestionadapter.getData().getResults().getTerms().clear();
                        suggestionadapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText.requestFocus();
        suggestionadapter = new SearchAdapter(getActivity());
        suggestionadapter.setCallBack(searchItemCallBack);
        suggestionsRecycler.setAdapter(suggestionadapter);
        suggestionsRecycler.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        // Both render methods call getView(), which returns the root only after onCreateView has
        // returned, so they are called here.
        renderCarousels();
        renderRecentAndPopularSearches();

    }

    /**
     * If the stored JSON cannot be parsed, the IOException is only printed and an empty
     * AdvancedSearchSuggestion is returned.
     */
    private AdvancedSearchSuggestion initRecentAndPopularSearches() {
        AdvancedSearchSuggestion suggestionList = new AdvancedSearchSuggestion();

        // Without stored recent searches, fall back to a fixed list of popular terms
        if (SharedPref.getInstance().getPrefString("fus_ro_dah") == null) {
            List<Term> termlist = new ArrayList<Term>();
            // Each fixed term becomes a Term with false as its second argument, the same value
            // used for saved recent terms.
            String[] popularsearch = new String[]{"Casual Shoes", "T-Shirts", "Sports Shoes", "Watches", "Shirts"};
            for (int i=0; i<popularsearch.length; i++) {
                termlist.add(new Term(popularsearch[i], false));
            }
            suggestionList = new AdvancedSearchSuggestion(new SuggestionList(termlist));
        } else {
            try {
                String jsonString = SharedPref.getInstance().getPrefString("fus_ro_dah");
                JsonAdapter jsonAdapter = moshi.adapter(AdvancedSearchSuggestion.class);
                suggestionList = (AdvancedSearchSuggestion) jsonAdapter.fromJson(jsonString);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return suggestionList;
    }

    private void renderRecentAndPopularSearches() {
        // The heading uses the same preference test as initRecentAndPopularSearches, so RECENT
        // SEARCHES appears exactly when stored terms are listed.
        if (SharedPref.getInstance().getPrefString("fus_ro_dah") != null) {
            ((TextView) getView().findViewById(R.id.trending)).setText("RECENT SEARCHES");
        } else {
            ((TextView) getView().findViewById(R.id.trending)).setText("TRENDING SEARCHES");
        }

        recentadapter = new SearchAdapter(getActivity(), 5);
        // suggestionListRecent comes from onCreate, which runs before onViewCreated.
        recentadapter.setData(suggestionListRecent);
        recentadapter.setCallBack(searchItemCallBack);
        suggestionsRecyclerRecent.setAdapter(recentadapter);
        suggestionsRecyclerRecent.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
    }

    private void renderCarousels() {
        View recentViewContainer = getView().findViewById(R.id.recently_viewed_card);
        RecyclerView recentViewRecycler = (RecyclerView) getView().findViewById(R.id.recyclerRecentlyViewed);
        // Any config value other than the exact string "false" shows the carousel; a missing value
        // defaults to "true".
        boolean isShowRecentViewed = !AppConfig.getInstance().get("show_recently_viewed_in_search", "true").equals("false");

        if (!isShowRecentViewed) {
            recentViewContainer.setVisibility(View.GONE);
        }
        else {
            // The request sets per_page=12; the progress bar and container are passed in so the
            // callback can settle the carousel's visibility.
            String recentlyViewedApiUrl = URLs.HOST + "recently-viewed.json?per_page=12";
            fetchCarousels(Uri.parse(recentlyViewedApiUrl), recentViewRecycler,
                    getView().findViewById(R.id.progressbar_recently_viewed),
                    recentViewContainer, "Recently Viewed - Search");
        }

    }

    private void fetchSuggestions(final String inputText) {
        // The untrimmed text goes in the term query parameter; inputText is final so the callback
        // can compare it with the field when the response arrives.
        Uri fetchSuggestionsUri = Uri.parse(URLs.ADVANCED_SEARCH);
        Uri.Builder fetchSuggestionUriBuilder = fetchSuggestionsUri.buildUpon();
        fetchSuggestionUriBuilder.appendQueryParameter("term", inputText);
        HttpCon.getInstance().get(fetchSuggestionUriBuilder.build(), new HttpCon.HttpConCallback<AdvancedSearchSuggestion>() {
            @Override
            public void success(int statusCode, AdvancedSearchSuggestion advancedSearchSuggestion, Request rawResponse) {
                // A response for text other than what the field holds now is ignored.
                // If the user has cleared the text meanwhile, the results are dropped too; the text
                // watcher has already hidden the list.
                if (!inputText.equals(searchEditText.getText().toString())) {
                    return;
                }
                // A matching non-empty response replaces the adapter data and shows the list.
                if (advancedSearchSuggestion.getResults().getTerms().size() > 0) {
                    if (searchEditText.getText().toString().length() <= 0) {
                        suggestionsRecycler.setVisibility(View.GONE);
                        if(suggestionadapter.getData() != null && suggestionadapter.getData().getResults() != null && suggestionadapter.getData().getResults().getTerms() != null) {
                            suggestionadapter.getData().getResults().getTerms().clear();
                            suggestionadapter.notifyDataSetChanged();
                        }
                    } else {
                        suggestionsRecycler.setVisibility(View.VISIBLE);
                        suggestionadapter.setData(advancedSearchSuggestion);
                    }
                } else {
                    // An empty response hides the list and clears the previous terms, so stale
                    // suggestions cannot come back when the list is shown again.
                    suggestionsRecycler.setVisibility(View.GONE);
                    if(suggestionadapter.getData() != null && suggestionadapter.getData().getResults() != null && suggestionadapter.getData().getResults().getTerms() != null)  {
                        suggestionadapter.getData().getResults().getTerms().clear();
                        suggestionadapter.notifyDataSetChanged();
                    }
                }
            }

            // An error status or a failed request leaves the list as it was.
            @Override
            public void error(int statusCode) {

            }

            @Override
            public void failed() {

            }
        }, AdvancedSearchSuggestion.class);
    }

    /**
     * Loads a product list from carouselUri and shows it as a horizontal carousel in recycler;
     * widgetName labels both the adapter source and the analytics events.
     */
    private void fetchCarousels(Uri carouselUri, final RecyclerView recycler,
                                final View progressBar, final View carouselContainer,
                                final String widgetName) {
        HttpCon.getInstance().get(carouselUri, new HttpCon.HttpConCallback<ProductList>() {
            @Override
            public void success(int statusCode, ProductList productList, Request rawResponse) {
                CrashLessLinearLayoutManager recentViewLayoutManager = new CrashLessLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

                FeedCarouselAdapter feedCarouselAdapter = new FeedCarouselAdapter(getContext(), productList.getResults(), widgetName);

                feedCarouselAdapter.setSource(widgetName);

                // One WidgetView event is sent per product, with its index as position, before the
                // list is checked for emptiness; three products send positions 0, 1 and 2.
                for (int indexPosition=0; indexPosition < productList.getResults().size(); indexPosition++) {
                    JSONObject jsonObject = CommonAnalyticsUtil.getInstance().eventObjectData(productList.getResults().get(indexPosition));
                    try {
                        jsonObject.put("event_action", "WidgetView");
                        jsonObject.put("message", "fetch success");
                        jsonObject.put("widget_type", widgetName);
                        jsonObject.put("position", indexPosition);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("SearchPage", jsonObject);
                }

                // An empty list hides the whole card. Otherwise the card is shown and gets its
                // layout manager and adapter. The progress bar is hidden in both cases.
                if(productList.getResults() !=null && productList.getResults().size()<1) {
                    carouselContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else {
                    carouselContainer.setVisibility(View.VISIBLE);
                    recycler.setLayoutManager(recentViewLayoutManager);
                    recycler.setAdapter(feedCarouselAdapter);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(int statusCode) {
                // On an error status the card is hidden.
                carouselContainer.setVisibility(View.GONE);
            }

            @Override
            public void failed() {
                // On a failed request the card is hidden as well.
                carouselContainer.setVisibility(View.GONE);
            }
        }, ProductList.class);
    }

    /**
     * Builds the result for the calling activity and reports the search before closing. text is
     * the raw term, isSuggestion 1 marks it for recent searches, and source names the trigger for
     * analytics.
     */
    private void searchClicked(String text, int isSuggestion, String source) {
        Intent resultIntent = new Intent();
        String encodedText = null;
        try {
            // URL encoding turns "T Shirts" into "T+Shirts"; if UTF-8 were unsupported, the raw
            // text would be used instead.
            encodedText = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedText = text;
            Log.e(TAG, "" + e);
        }
        // The result carries the search-result URL with the encoded term under "url", and
        // "Search_Fragment" under "from".
        resultIntent.putExtra("url", Uri.parse(URLs.SEARCH_RESULT).buildUpon().appendQueryParameter("term", encodedText).toString());
        resultIntent.putExtra("from", "Search_Fragment");
        // Both Google events are sent for every search, whether it was typed or tapped.
        GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", text);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", text);

        Map<String, String> eventProperties = new android.support.v4.util.ArrayMap<String, String>();
        eventProperties.put("Search Submit", text);
        eventProperties.put("Search Suggestion Click", text);
        eventProperties.put("Source", source);
        CommonAnalyticsUtil.getInstance().trackEvent("Search", eventProperties);
        BranchTracker.getInstance().search(text);
        // The map is emptied only after both trackers have been called with it.
        eventProperties.clear();

        // The result must be set before finish for it to reach the calling activity; both steps
        // are skipped once the fragment is detached.
        if(getActivity()!=null)
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        // Typed searches pass 1; tapped terms pass whatever value the adapter gives.
        if(isSuggestion==1) {
            addToRecentSearches(text);
        }

        if(getActivity()!=null)
        getActivity().finish();
    }

    // Stores the term first in the recent-search list, keeping at most five entries
    private void addToRecentSearches(String text) {
        JsonAdapter jsonAdapter = moshi.adapter(AdvancedSearchSuggestion.class);

        try {
            if (SharedPref.getInstance().getPrefString("fus_ro_dah") != null) {
                // The stored list is read, edited and written back whole. With five stored terms,
                // the last is dropped, the new term goes to index 0, and five remain. A term
                // already in the list is added again, not moved.
                AdvancedSearchSuggestion list = (AdvancedSearchSuggestion) jsonAdapter.fromJson(SharedPref.getInstance().getPrefString("fus_ro_dah"));
                List<Term> recentlist = list.getResults().getTerms();
                if (recentlist.size() > 4) {
                    recentlist.remove(recentlist.size() - 1);
                }
                recentlist.add(0, new Term(text, false));
                list.getResults().setTerms(recentlist);

                String jsonString = jsonAdapter.toJson(list);
                SharedPref.getInstance().setPrefString("fus_ro_dah", jsonString);
            } else {
                // With nothing stored yet, a one-term list starts the preference.
                List<Term> termlist = new ArrayList<Term>();
                termlist.add(new Term(text, false));
                String jsonString = jsonAdapter.toJson(new AdvancedSearchSuggestion(new SuggestionList(termlist)));
                SharedPref.getInstance().setPrefString("fus_ro_dah", jsonString);
            }
        } catch (IOException e) {
            // A JSON parse failure is only printed, and the preference is then left unchanged.
            e.printStackTrace();
        }
    }
}
