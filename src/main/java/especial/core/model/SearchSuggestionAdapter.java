/*
 * Moshi adapter that reads a top-level JSON array of SearchSuggestion objects into a
 * SearchSuggestionList that wraps that same list.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;

public class SearchSuggestionAdapter {
    @FromJson
    SearchSuggestionList fromJson(List<SearchSuggestion> s) {
        SearchSuggestionList searchSuggestionList = new SearchSuggestionList();
        searchSuggestionList.setSearchSuggestionList(s);
        return searchSuggestionList;
    }

    @ToJson
    String toJson(SearchSuggestionList s) {
        return null;
    }
}
