/*
 * Moshi adapter that builds a ProductList.SizeInfo from a JSON object of string values. Writing is
 * not supported, since toJson returns null.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import especial.core.util.StringUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class SizeInfoAdapter implements Serializable {
    // Only the first entry of the map is used as label and value
    @FromJson
    ProductList.SizeInfo fromJson(Map<String,String> sizeInfo){
        ProductList.SizeInfo info = new ProductList.SizeInfo();
        Iterator<String> keyIterator = sizeInfo.keySet().iterator();
        if (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // Underscores become spaces before capitalizing, so a key of "bust_size" is passed on
            // as "bust size". An empty map returns a SizeInfo with no label or value.
            info.setLabel(StringUtils.capitalize(key.replace("_"," ")));
            info.setValue(sizeInfo.get(key));
        }
        return info;
    }


    @ToJson
    String toJson(ProductList.SizeInfo suggestionList) {
        return null;
    }

}
