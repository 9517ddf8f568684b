/*
 * Exercises both search entry points against the local store server. The first test starts the
 * search activity from home for a result and types a term. It checks the suggestions, and checks
 * that a late reply for a shorter prefix does not replace them. It then hands the tapped
 * suggestion back to home and waits for a results feed fragment tagged with the search path. The
 * second test opens the newer search screen through the React native module and waits for its
 * suggestion list to fill.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.fragment.FeedView;
import com.evlanix.android.listener.SearchListener;
import com.evlanix.android.model.Product;
import com.evlanix.android.native_modules.PrimoModule;
import com.evlanix.android.search.NewSearchActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void typedTermSuggestsAndATappedSuggestionOpensItsResultsFeed() throws Exception {
        HomeActivity home = SignedIn.home();
        home.showSearchActivity();
        // The same intent object is kept because receiveResult below matches the result against
        // the request that started the activity.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        Await.until(() -> search.searchView != null);

        // The empty query goes first so the assertion below can check that no suggestion request
        // was sent with an empty term.
        search.searchView.setQuery("", false);
        search.searchView.setQuery("silk", false);
        Await.until(() -> search.searchView.getSuggestionsAdapter().getCount() > 0);
        Cursor first = (Cursor) search.searchView.getSuggestionsAdapter().getItem(0);
        assertEquals("red silk saree", first.getString(0));
        // Request entries are "METHOD path" strings; this is the exact form an empty-term request
        // would take.
        assertFalse(StoreServer.requests.contains("GET search_terms/search_suggestion.json?term="));
        // A late reply to an earlier, shorter query leaves the latest suggestions.
        SearchListener listener = ReflectionHelpers.getField(search.searchView, "mOnQueryChangeListener");
        // Hands the listener a reply for "sil" directly, with the remaining arguments null, while
        // the adapter already holds the results for "silk".
        listener.callback(StoreServer.url() + "search_terms/search_suggestion.json?term=sil", "[{\"title\":\"Silver Anklet\",\"slug\":\"silver-anklet\"}]", null, null);
        // The first row still reads the "silk" result, so the reply for the shorter prefix was not
        // shown.
        assertEquals("red silk saree", ((Cursor) search.searchView.getSuggestionsAdapter().getItem(0)).getString(0));

        AutoCompleteTextView box = search.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Calls the box's item-click listener for row 0 directly, with null parent and view, as a
        // tap on the first suggestion would.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Passes the search activity's result intent back to home as the reply to the request
        // started above.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The feed fragment is tagged with the request path, including the term with its spaces
        // unencoded.
        String url = "search_terms/search_for_user.json?term=red silk saree";
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag(url) instanceof FeedView
                && ((FeedView) home.getSupportFragmentManager().findFragmentByTag(url)).getItem(0) != null);
        assertEquals("Red Silk Saree", ((Product) ((FeedView) home.getSupportFragmentManager().findFragmentByTag(url)).getItem(0)).getTitle());
    }

    @Test
    public void newSearchFromAReactScreenSuggestsFromTheCatalogue() throws Exception {
        HomeActivity home = SignedIn.home();
        // A React context resumed with home as its host gives PrimoModule.search an activity to
        // start the search screen from.
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        react.onHostResume(home);
        new PrimoModule(react).search();
        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();

        ((EditText) search.findViewById(R.id.etSearch)).setText("silk");
        RecyclerView suggestions = (RecyclerView) search.findViewById(R.id.suggestions_recycler);
        // Suggestions arrive after the typed text triggers a lookup, so the test waits for the
        // first row before reading it.
        Await.until(() -> suggestions.getChildCount() > 0);
        assertEquals("red silk saree", ((TextView) suggestions.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }
}
