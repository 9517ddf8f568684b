/*
 * Moshi adapter that turns a JSON array of objects into a list of ProductList.SortEachItem, one
 * per object, in array order.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SortAdapter {
    @FromJson
    List<ProductList.SortEachItem> fromJson(List<Map<String, String>> s) {
        List<ProductList.SortEachItem> sortEachItemList = new ArrayList<>();
        ProductList.SortEachItem eachItem;
        for (Map<String, String> maps : s) {
            eachItem = new ProductList.SortEachItem();
            // For {"new": "Newest"}, the item gets id "new" and value "Newest". An empty object
            // still adds an item whose setters were never called.
            for (String key : maps.keySet()) {
                eachItem.setId(key);
                eachItem.setValue(maps.get(key));
            }
            sortEachItemList.add(eachItem);
        }
        return sortEachItemList;
    }

    @ToJson
    String toJson(List<ProductList.SortEachItem> products) {
        return null;
    }
}
