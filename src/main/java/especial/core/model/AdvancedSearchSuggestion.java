/*
 * Serializable wrapper for one SuggestionList. The no-argument constructor leaves results null
 * until setResults is called.
 */
package especial.core.model;

import java.io.Serializable;

public class AdvancedSearchSuggestion implements Serializable{

    private SuggestionList results;

    public AdvancedSearchSuggestion(SuggestionList results) {
        this.results = results;
    }

    public AdvancedSearchSuggestion() {
    }

    public SuggestionList getResults() {
        return results;
    }

    public void setResults(SuggestionList results) {
        this.results = results;
    }

}
