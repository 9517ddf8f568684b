/*
 * Moshi adapter that reads a JSON object mapping a filter name to its list of FilterEachItem
 * values into one ProductList.FilterNew.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;
import java.util.Map;

public class FilterNewAdapter {

    @FromJson
    ProductList.FilterNew fromJson(Map<String, List<ProductList.FilterEachItem>> s) {
        ProductList.FilterNew filterNew = new ProductList.FilterNew();
        // For {"size": [...]}, the name becomes "size" and the values become that list.
        for (String key : s.keySet()) {
            filterNew.setFilterName(key);
            filterNew.setFilterValues(s.get(key));
        }
        return filterNew;
    }

    @ToJson
    String toJson(ProductList.FilterNew provider) {
        return null;
    }
}
