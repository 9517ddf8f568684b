/*
 * Wraps a list of SearchSuggestion so a bare JSON array can be handled as one object;
 * SearchSuggestionAdapter builds it.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class SearchSuggestionList implements Serializable {
    private List<SearchSuggestion> searchSuggestionList;

    public List<SearchSuggestion> getSearchSuggestionList() {
        return searchSuggestionList;
    }

    public void setSearchSuggestionList(List<SearchSuggestion> searchSuggestionList) {
        this.searchSuggestionList = searchSuggestionList;
    }
}
