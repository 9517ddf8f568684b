/*
 * Drives a search screen's SearchView. Each non-empty text change sends an HTTP request for
 * suggestions, and callback parses the JSON reply into a MatrixCursor that replaces the cursor of
 * the view's suggestions adapter. A reply is shown only if its URL ends with the path of the most
 * recent request, so older replies are dropped. A submitted query is saved to shared preferences
 * and logged as an analytics event. It is then returned to the calling activity in a RESULT_OK
 * intent, and that activity is finished.
 */
package com.evlanix.android.listener;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListener implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, CallbackWrapperStack.CallbackWrapper{
    static final int SEARCH_INTENT = 10001;
    SearchView searchView;
    Activity activity;
    /**
     * This Handler belongs to the thread that built the listener; onQueryTextChange uses it only
     * to remove a pending delay runnable.
     */
    Handler h = new Handler();
    Runnable delay;
    /**
     * Holds the relative path of the newest suggestion request; callback compares reply URLs to it
     * by suffix, so the request helper can prefix a host.
     */
    String latestUrl;

    public SearchListener(Activity ac, SearchView searchView){
        this.activity = ac;
        this.searchView = searchView;
    }

    @Override
    public boolean onQueryTextChange(String qString) {
        // An empty query sends no request and leaves the current suggestions cursor in place.
        if(qString.length() > 0){
            if(delay != null){
                h.removeCallbacks(delay);
            }
            // Uri.encode escapes the term, so "red top" becomes red%20top and spaces or ampersands
            // cannot break the query string.
            String searchPageUrl = "search_terms/search_suggestion.json?term="+Uri.encode(qString);
            // Every change issues its own request with this listener as the callback; nothing here
            // cancels an earlier one, and callback shows only the reply to the latest.
            latestUrl = searchPageUrl;
            HttpClientHelper.getInstance().request(0,searchPageUrl,null,null,this);
        }
        // Returning true marks the text change as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String qString) {
        Intent data = new Intent();
        // The result intent carries "Search" under the suggestion intent-data key and the raw
        // query under SearchManager.QUERY, for the caller's onActivityResult to read.
        data.putExtra(SearchManager.SUGGEST_COLUMN_INTENT_DATA, "Search");
        data.putExtra(SearchManager.QUERY,qString);
        SharedPref.getInstance().setPref("search_query",qString);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Submit", qString);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        Log.d(null, "onClick");
    }

    @Override
    public boolean onSuggestionClick(int pos) {
        // CursorAdapter.getItem moves the adapter's cursor to pos and returns it, so the next line
        // reads that row's query column.
        Cursor c = (Cursor)searchView.getSuggestionsAdapter().getItem(pos);
        String value = c.getString(c.getColumnIndex("suggest_intent_query"));
        // Passing true submits the chosen text. When this object is the view's query listener, the
        // flow ends in onQueryTextSubmit, which finishes the activity.
        searchView.setQuery(value, true);
        GoogleAPIUtil.getInstance().trackEvent("Search", "Suggestion Click", value);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int pos) {
        Cursor c = (Cursor)searchView.getSuggestionsAdapter().getItem(pos);
        String searchTerm = c.getString(c.getColumnIndex("suggest_intent_query"));
        Log.d("SearchActivity", "onSuggestionSelect: "+searchTerm);
        // Selecting a suggestion submits it just like a click does, but without the analytics
        // event.
        searchView.setQuery(searchTerm, true);
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        Log.d(null, "onItemClick");
    }

   

    @Override
    public void callback(String URL, String result, AjaxStatus status, Properties headers) {
        // Stale replies are ignored: if "ab" was typed after "a", the reply URL ending in term=a
        // does not end with the latest path ...term=ab and returns here.
        if (URL == null || !URL.endsWith(latestUrl)) {
            return;
        }
        try {
            // CursorAdapter requires an _id column, which each row fills with its index in the
            // reply; the other columns hold the shown text, the kind of row, a slug and an image
            // URL.
            String[] columns = new String[] {
                "suggest_intent_query",
                "_id",
                "suggest_intent_data", "suggest_intent_extra_data",
                "image"};
            MatrixCursor searchSuggestionCursor = new MatrixCursor(columns);
            int productsNum = 0;
            int categoriesNum = 0;
            int searchTermsNum = 0;
            // Text that is not a JSON array throws JSONException, which skips changeCursor and
            // leaves the old suggestions on screen.
            JSONArray items  =JSONArrayInstrumentation.init(result);
            for(int i=0;i<items.length();i++) {
                JSONObject searchSuggestionObject = items.getJSONObject(i);
                // An entry is read as a search term if it has search_term, as a category if it has
                // display_category, and as a product otherwise.
                if(searchSuggestionObject.has("search_term")){
                    JSONObject searchTermObject = searchSuggestionObject.optJSONObject("search_term");
                    searchSuggestionCursor.addRow(new Object[]{searchTermObject.optString("term"),i,"Search",null,null});
                }else if(searchSuggestionObject.has("display_category")){
                    JSONObject category = searchSuggestionObject.optJSONObject("display_category");
                    String brand = category.optString("label");
                    String image = "http://images1.shop.example/sub-categories/"+category.optString("slug")+".jpg";
                    // optString gives the text "null" for a JSON null ancestry. Example: label
                    // "Tops" with categories ["women-tops"] loses its quotes, hyphen, brackets and
                    // "women", producing "Tops  tops".
                    if(category.has("ancestry") && !category.optString("ancestry").equals("null")){
                        brand += " "+ category.optString("categories").replaceAll("[\"]", "").replace("-"," ").replace("[","").replace("]","").replace("women","");
                    }
                    searchSuggestionCursor.addRow(new Object[]{brand,i,"Category",category.optString("slug"),image});
                }else{
	               searchSuggestionCursor.addRow(new Object[]{searchSuggestionObject.optString("title"),i,"Product",searchSuggestionObject.optString("slug"),searchSuggestionObject.optString("m_image")});
                }
            }
            if(searchSuggestionCursor.getCount() > 0){
            }
            Log.d("number of results", items.length()+"");
            Log.d("search cursor", searchSuggestionCursor+"");
            // changeCursor closes the previous cursor, so only the newest suggestion cursor stays
            // open.
            searchView.getSuggestionsAdapter().changeCursor(searchSuggestionCursor);
            searchView.getSuggestionsAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onError(String URL, String result, AjaxStatus status) {
    }
}
