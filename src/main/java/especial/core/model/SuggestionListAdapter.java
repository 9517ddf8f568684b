/*
 * Moshi adapter that reads a JSON array of objects, each mapping a title to a string list, into
 * one flat SuggestionList of Term objects. Writing is not supported, since toJson returns null.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuggestionListAdapter implements Serializable{

    // Flattens each non-empty group into a title term followed by its entries
    @FromJson
    SuggestionList fromJson(List<Map<String,List<String>>> suggestionList){
        List<Term> termList = new ArrayList<>();
        for (Map<String,List<String>> suggestionEntry:suggestionList){
            for (String title:suggestionEntry.keySet()) {
                List<String> innerSuggAry = suggestionEntry.get(title);
                // For [{"Brands":["A","B"]},{"Colors":[]}] the result is Term("Brands",true),
                // Term("A",false), Term("B",false). "Colors" adds nothing because its list is
                // empty, and the true flag marks a title term.
                if(innerSuggAry.size() > 0){
                    termList.add(new Term(title,true));
                    for (String listOfNames:suggestionEntry.get(title)){
                        termList.add(new Term(listOfNames,false));
                    }

                }
            }
        }
        return new SuggestionList(termList);
    }


    @ToJson
    String toJson(SuggestionList suggestionList) {
        return null;
    }

}
