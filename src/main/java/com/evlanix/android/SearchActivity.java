/*
 * Hosts an action-bar search field that opens expanded, is filled in with the last query, and is
 * wired to a SearchListener and a suggestion adapter. When a search intent comes back to this
 * activity, onNewIntent sends the query to analytics, stores it in the search_query preference,
 * returns the intent as the result and finishes. The activity also finishes whenever it stops, so
 * it does not stay in the back stack.
 */
package com.evlanix.android;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlanix.android.adapter.SearchSuggestionAdapter;
import com.evlanix.android.listener.SearchListener;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.HashMap;
import java.util.Map;

@Instrumented
@SuppressWarnings("deprecation")
public class SearchActivity extends AppCompatActivity {
    SearchView searchView;
    MenuItem searchMenuItem;
    boolean extended = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            if (intent.hasExtra(SearchManager.QUERY)) {
                // Html.fromHtml turns markup and entities in the query into plain text before it
                // is tracked and stored.
                String query = Html.fromHtml(intent.getStringExtra(SearchManager.QUERY)).toString();
                GoogleAPIUtil.getInstance().trackEvent("Search",
                        "Submit", query);
                // Intent data is present when the search came from a suggestion row, which adds a
                // second, suggestion-click event.
                boolean fromSuggestion = intent.getData() != null;
                if (fromSuggestion)
                    GoogleAPIUtil.getInstance()
                            .trackEvent("Search",
                                    "Suggestion Click", query);
                // One attribute map carries the submit value, the optional suggestion value, the
                // traffic source and the notification source in a single event.
                Map<String,String> attr = new HashMap<String,String>();
                attr.put("Search" + " " + "Submit", query);
                if (fromSuggestion)
                    attr.put("Search" + " " + "Suggestion Click", query);
                attr.put("Traffic_Source", HomeActivity.getAppSource());
                attr.put("Notification_Source", CommonAnalyticsUtil.getInstance().getNotification());
                CommonAnalyticsUtil.getInstance().trackEvent("Search",attr);
                SharedPref.getInstance()
                        .setPref("search_query",
                                Html.fromHtml(intent.getStringExtra(SearchManager.QUERY)).toString());
                // Later product and feed screens get the query-labelled source set here.
                CommonAnalyticsUtil.getInstance().setSourceofPDP("SEARCH RESULT : "+ query);
                CommonAnalyticsUtil.getInstance().setFeedSource("SEARCG RESULT : "+ query);

            }
            // The search intent itself is handed back to the caller, even when it has no query
            // extra, so the caller can read SearchManager.QUERY.
            setResult(RESULT_OK, intent);

            finish();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_activity_menu, menu);
        com.androidquery.AQuery mAq = new com.androidquery.AQuery(this);
        searchMenuItem = menu.findItem(R.id.action_search);
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("");
        if (searchMenuItem != null) {
                searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

                SearchListener listener = new SearchListener(this, searchView);
                // Three source columns (query, intent data and image) are mapped onto the title
                // and image views of each suggestion row.
                SearchSuggestionAdapter adapter =
                        new SearchSuggestionAdapter(
                                getApplicationContext(),
                                R.layout.search_suggestion_item,
                                null,
                                new String[] {SearchManager.SUGGEST_COLUMN_QUERY,
                                        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                                        "image"},
                                new int[] {R.id.search_suggestion_item_title,
                                        R.id.search_suggestion_item_image});
                if (searchView != null) {
                    searchView.setSubmitButtonEnabled(true);
                    searchView.setOnQueryTextListener(listener);
                    searchView.setOnSuggestionListener(listener);
                    if(searchView instanceof View)
                        ViewInstrumentation.setOnClickListener(searchView, listener);
                    else
                        searchView.setOnClickListener(listener);
                    searchView.setSuggestionsAdapter(adapter);
                    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    // Searchable info for this component makes submissions come back as
                    // ACTION_SEARCH intents handled in onNewIntent.
                    searchView.setSearchableInfo(searchManager
                            .getSearchableInfo(getComponentName()));
                    // Fills in the last stored query; false shows it without submitting it.
                    searchView.setQuery(SharedPref.getInstance().getPrefString("search_query"), false);
                    searchView.setFocusable(true);
                    // Opens expanded and focused and asks for the soft keyboard, so typing can
                    // start at once.
                    searchView.setIconified(false);
                    searchView.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchView, 0);

                    supportActionBar.setIcon(android.R.color.transparent);
                    supportActionBar.setDisplayShowTitleEnabled(false);
                    searchView.setIconifiedByDefault(false);

                    // Stretches the field to the full display width and the full height of its
                    // parent.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),FrameLayout.LayoutParams.MATCH_PARENT);

                    searchView.setLayoutParams(lp);
                }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
