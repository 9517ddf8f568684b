/*
 * Moshi adapter methods that turn a list of org.json objects into a list of VoonikTv links and a
 * list of ProductList sort items into a string; both return null.
 */
package especial.core.model.adapter;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import especial.core.model.ProductList;
import especial.core.model.VoonikTv;

import java.util.List;

import org.json.JSONObject;

public class LinksAdapter {

    @FromJson
    List<VoonikTv.Link> fromJson(List<JSONObject> jsonObject){
        return null;
    }

    @ToJson
    String toJson(List<ProductList.SortEachItem> sortEachItem){
        return null;
    }
}
