/*
 * Builds one product recommendation from a JSON object and a category name. It copies the id,
 * image, landing page and name, then derives a small thumbnail URL, a slug, a description prefixed
 * with the position, and a score.
 */
package com.evlanix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationBean {
    public String id;
    public String thumbUrl;
    public String miniThumbUrl;
    public String description;
    public String category;
    public String productPage;
    public String brand;
    public String slug;
    double Score;
    public RecommendationBean(JSONObject obj,String catName) throws JSONException{
        category = catName;
        // getString throws JSONException when productId, productImage, landingPage or productName
        // is missing, so no half-built bean is returned.
        id = obj.getString("productId");
        thumbUrl = obj.getString("productImage");
        productPage = obj.getString("landingPage");
        // Keeps the text before the first "product.jpg" and appends small.jpg, so
        // .../12/product.jpg becomes .../12/small.jpg. A URL without that text gets small.jpg
        // appended to the whole URL.
        miniThumbUrl = thumbUrl.split("product.jpg")[0]+"small.jpg";
        // landingPage must contain "recommendations/", or this throws
        // ArrayIndexOutOfBoundsException; with nothing after it the slug is empty.
        slug = productPage.split("recommendations/", -1)[1];
        description = obj.getString("productName");
        int pos = obj.optInt("pos");
        // optInt gives 0 when pos is missing, so the name "Red Kurta" becomes "0Red Kurta", and a
        // pos of 3 gives "3Red Kurta".
        description = pos+description;
        brand = obj.getString("productName");
        // optDouble gives NaN when Score is absent.
        Score = obj.optDouble("Score");
    }
}
