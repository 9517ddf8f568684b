/*
 * Turns server JSON into the app's model objects through static methods that share no state.
 * Methods that take a String parse it themselves with JSONObjectInstrumentation.init, while
 * parseBlogFeed, parseBollywoodStyleCheck and the pin-code methods take an already parsed
 * JSONObject. Most fields are read with opt* getters, so an absent key falls back to the org.json
 * default (0, empty string, false, NaN or null). Keys read with get* are mandatory, and a missing
 * one throws JSONException. parseProduct builds a new Product, while parseProductFull fills an
 * existing Product in place and reports success as a boolean instead of throwing.
 */
package com.evlanix.android.util;

import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.HomePageBanner;
import com.evlanix.android.model.Look;
import com.evlanix.android.model.Lovelist;
import com.evlanix.android.model.PinCodeAddress;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.model.User;
import com.evlanix.android.model.VariantData;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUtil {

    /**
     * Builds a new Product from a JSON string. title, image and sizes are mandatory because they
     * are read with get*, so a missing one throws JSONException before a Product is returned.
     */
    public static Product parseProduct(String productJson) throws JSONException {
        JSONObject row = JSONObjectInstrumentation.init(productJson);

        String title = row.getString("title");
        String image = row.getString("image");

        Product product = new Product(title, image);
        // brand is set only when the key exists, so without it the Product keeps whatever its
        // constructor gave it.
        if (row.has("brand")) {
            product.setBrand(row.getString("brand"));
        }

        product.setWelcomeText(row.optString("welcome_text"));
        product.setActivityObjectId(row.optInt("activity_object_id"));
        product.setSlug(row.optString("slug"));
        product.setLikeCount(row.optString("like_count"));
        product.setLiked(row.optBoolean("liked"));
        product.setPrice(row.optString("price"));
        product.setLook(row.optBoolean("look"));
        product.setCategory(row.optString("category"));
        product.setCode(row.optInt("code"));
        // The three lovelist fields form one group gated on the message key; when the message is
        // present but the slug or name is not, the User gets empty strings for them.
        if (row.has("from_lovelist_message")) {
            product.setFromWishListMessage(row.optString("from_lovelist_message"));
            String userSlug = row.optString("from_lovelist_user_slug");
            String userName = row.optString("from_lovelist_user_name");
            product.setFromWishListOf(new User(userSlug, userName));
        }
        product.setHighlight(row.optString("highlight"));
        product.setOriginalPrice(row.optString("original_price"));
        product.setDiscount(row.optInt("discount"));
        // image_height and image_width must be numeric strings: optString yields an empty string
        // when the key is absent, and Integer.parseInt then throws NumberFormatException, which is
        // not the declared JSONException.
        product.setImageHeight(Integer.parseInt(row.optString("image_height")));
        product.setImageWidth(Integer.parseInt(row.optString("image_width")));
        product.setCouponOffer(row.optJSONObject("coupon_offer"));
        product.setAccessory(row.optBoolean("is_accessory"));
        product.setProductId(row.optInt("product_id"));
        product.setStamp(row.optString("product_stamp"));
        product.setPurchasesCount(row.optInt("purchases_count"));
        product.setReturnsCount(row.optInt("returns_count"));
        // optDouble yields NaN, not 0, when the rating is absent or not numeric.
        product.setQualityRating(row.optDouble("product_quality_rating"));

        // Each size entry must be an object with an integer id, because getInt throws
        // JSONException otherwise; the prices default to NaN and are boxed into Double.
        JSONArray sizesJsonArray = row.getJSONArray("sizes");
        SizeOption[] sizes = new SizeOption[sizesJsonArray.length()];
        for (int i = 0; i < sizes.length; i++) {
            JSONObject sizeObject = sizesJsonArray.optJSONObject(i);
            int sizeId = sizeObject.getInt("id");
            String sizeName = sizeObject.optString("name");
            Double price = sizeObject.optDouble("price");
            Double originalPrice = sizeObject.optDouble("original_price");
            sizes[i] = new SizeOption(sizeId, sizeName, price, originalPrice);
        }
        product.setSizes(sizes);
        return product;
    }

    /**
     * Builds a Promotion from a JSON string; every field is optional, so even an empty object
     * yields a Promotion with default values.
     */
    public static Promotion parsePromotion(String couponJSON) throws JSONException {
        JSONObject couponObject = JSONObjectInstrumentation.init(couponJSON);
        Promotion coupon = new Promotion();
        coupon.setId(couponObject.optInt("id"));
        coupon.setTitle(couponObject.optString("title"));
        coupon.setImage(couponObject.optString("image"));
        coupon.setDesccription(couponObject.optString("description"));
        coupon.setURL(couponObject.optString("url"));
        coupon.setPosition(couponObject.optInt("position"));
        coupon.setPromotionType(couponObject.optInt("promotion_type"));
        coupon.setDiscount(couponObject.optString("discount"));
        coupon.setExpiresIn(couponObject.optString("expires_in"));
        coupon.setCondition(couponObject.optString("condition"));
        coupon.setPromotionText(couponObject.optString("coupon_text"));
        // trim removes surrounding whitespace from collection_type; an absent key becomes an empty
        // string, so trim never sees null.
        coupon.setCollectionType(couponObject.optString("collection_type").trim());
        return coupon;
    }

    /**
     * Only wraps the two given strings in a HomePageBanner; no JSON is read.
     */
    public static HomePageBanner parseHomePageBanner(String url, String image) throws JSONException {
        HomePageBanner banner = new HomePageBanner();
        banner.setImage(image);
        banner.setUrl(url);
        return banner;
    }

    /**
     * Maps an already parsed feed object; category is kept as the raw JSONArray (null when
     * absent), and the like and comment counts stay strings.
     */
    public static BlogFeed parseBlogFeed(JSONObject blogFeedJson) throws JSONException {
        BlogFeed blog = new BlogFeed();
        blog.setId(blogFeedJson.optInt("id"));
        blog.setTitle(blogFeedJson.optString("title"));
        blog.setImage(blogFeedJson.optString("title_image_url"));
        blog.setDescription(blogFeedJson.optString("description"));
        blog.setLink(blogFeedJson.optString("link"));
        blog.setCategory(blogFeedJson.optJSONArray("category"));
        blog.setLikeCount(blogFeedJson.optString("like_count"));
        blog.setLiked(blogFeedJson.optBoolean("isliked"));
        blog.setActivityObjectId(blogFeedJson.optInt("activity_object_id"));
        blog.setPostedBy(blogFeedJson.optString("posted_by"));

        blog.setPostTime(blogFeedJson.optString("posted_time"));
        blog.setPostCommentCount(blogFeedJson.optString("comments_count"));
        return blog;
    }

    /**
     * Maps an already parsed style-check object; the hash_tags array is stored through
     * setCategory, and the like and dislike flags are read from their own keys.
     */
    public static BollywoodStyleCheck parseBollywoodStyleCheck(JSONObject bollywoodStyleCheckJson) throws JSONException {
        BollywoodStyleCheck bollywoodStyleCheck = new BollywoodStyleCheck();
        bollywoodStyleCheck.setId(bollywoodStyleCheckJson.optInt("id"));
        bollywoodStyleCheck.setTitle(bollywoodStyleCheckJson.optString("title"));
        bollywoodStyleCheck.setImage(bollywoodStyleCheckJson.optString("image_url"));
        bollywoodStyleCheck.setLikeCount(bollywoodStyleCheckJson.optString("like_count"));
        bollywoodStyleCheck.setLiked(bollywoodStyleCheckJson.optBoolean("isliked"));
        bollywoodStyleCheck.setDisLiked(bollywoodStyleCheckJson.optBoolean("isdisliked"));
        bollywoodStyleCheck.setActivityObjectId(bollywoodStyleCheckJson.optInt("activity_object_id"));
        bollywoodStyleCheck.setCategory(bollywoodStyleCheckJson.optJSONArray("hash_tags"));
        bollywoodStyleCheck.setDisLikeCount(bollywoodStyleCheckJson.optString("dislike_count"));
        bollywoodStyleCheck.setActivityObjectId(bollywoodStyleCheckJson.optInt("activity_object_id"));
        bollywoodStyleCheck.setPostedTime(bollywoodStyleCheckJson.optString("time"));
        bollywoodStyleCheck.setPostedBy(bollywoodStyleCheckJson.optString("posted_by"));
        bollywoodStyleCheck.setPostCommentCount(bollywoodStyleCheckJson.optString("comments_count"));
        return bollywoodStyleCheck;
    }

    /**
     * Parses a lovelist string; the owner is built from the slug and name keys, and product_images
     * is passed through as a single string.
     */
    public static Lovelist parseLoveList(String lovelistString) throws JSONException {
        JSONObject lovelistObject = JSONObjectInstrumentation.init(lovelistString);
        Lovelist lovelist = new Lovelist();
        lovelist.setPosition(lovelistObject.optInt("position"));
        lovelist.setOwner(lovelistObject.optString("slug"),lovelistObject.optString("name"));
        lovelist.setImage(lovelistObject.optString("user_image"));
        lovelist.setImages(lovelistObject.optString("product_images"));
        return lovelist;
    }

    /**
     * Fills the given product in place and returns true only if every step runs; a null jsonStr
     * returns false and leaves the product untouched. On a JSONException the fields already set
     * before the failing key stay changed, so the product can be left partly updated.
     */
    public static boolean parseProductFull(Product product, String jsonStr) {
        boolean result = false;
        if (jsonStr != null) {
            try {
                JSONObject productJSON = JSONObjectInstrumentation.init(jsonStr);
                product.setTitle(productJSON.optString("title"));
                // The fallback reads the title set on the line above, so seo_title must be handled
                // after title.
                if (productJSON.has("seo_title")) {
                    product.setSeoTitle(productJSON.optString("seo_title"));
                }
                else {
                    product.setSeoTitle(product.getTitle());
                }
                product.setImage(productJSON.optString("image"));
                product.setSlug(productJSON.optString("slug"));
                product.setPrice(productJSON.optString("price"));
                product.setOriginalPrice(productJSON.optString("original_price"));
                product.setDiscount(productJSON.optInt("discount"));
                product.setProductId(productJSON.optInt("product_id"));
                product.setActivityObjectId(productJSON.optInt("activity_object_id"));
                // stylist and productTitle use getString, so a missing one aborts the whole parse
                // and the method returns false.
                product.setStylist(productJSON.getString("stylist"));
                product.setProductTitle(productJSON.getString("productTitle"));
                product.setBlurb(productJSON.optString("blurb"));
                product.setDescription(productJSON.optString("description"));
                product.setCode(productJSON.optInt("code"));
                product.setBrand(productJSON.optString("brand"));
                product.setCategory(productJSON.optString("category"));
                product.setSeller(productJSON.optString("seller"));
                product.setSellerDisplayStr(productJSON.optString("seller_display_str"));
                product.setWelcomeText(productJSON.optString("welcome_text"));
                product.setPermalink(productJSON.optString("permalink"));
                product.setLiked(productJSON.optBoolean("liked"));
                product.setAccessory(productJSON.optBoolean("is_accessory"));
                product.setCouponOffer(productJSON.optJSONObject("coupon_offer"));
                product.setStamp(productJSON.optString("product_stamp"));
                product.setReturnExchangePolicy(productJSON.optString("return_exchange_message"));
                product.setBrandSlug(productJSON.optString("brand_slug"));
                product.setPurchasesCount(productJSON.optInt("purchases_count"));
                product.setReturnsCount(productJSON.optInt("returns_count"));
                product.setQualityRating(productJSON.optDouble("product_quality_rating"));
                product.setLikeCount(productJSON.optString("like_count"));

                // Set Product Images
                JSONArray imagesJsonArray = productJSON.getJSONArray("images");
                String imagesProduct[] = new String[imagesJsonArray.length()];
                for (int i = 0; i < imagesJsonArray.length(); i++) {
                    JSONObject imageObj = imagesJsonArray.getJSONObject(i);
                    // Removes square brackets, double quotes and backslashes from each image
                    // string; for example the string ["a\/b.jpg"] becomes a/b.jpg.
                    imagesProduct[i] = imageObj.getString("product").replaceAll("[\\[\\]\"]", "").replaceAll("\\\\", "");
                }
                product.setImagesProduct(imagesProduct);

                // Set Visual Recommendations
                product.setViusalRecommendationsJsonArray(productJSON.optJSONArray("visual_similar_products"));

                // Set Look Images
                JSONArray looksJsonArray = productJSON.getJSONArray("looks");
                Look looks[] = new Look[looksJsonArray.length()];
                for (int i = 0; i < looks.length; i++) {
                    // Each look object is handed to Look.createLook, and the array keeps the
                    // server's order.
                    looks[i] = Look.createLook(looksJsonArray.getJSONObject(i));
                }
                product.setLooks(looks);

                // Set Product sizes
                JSONArray sizesJsonArray = productJSON.getJSONArray("sizes");
                SizeOption[] sizes = new SizeOption[sizesJsonArray.length()];
                for (int i = 0; i < sizes.length; i++) {
                    JSONObject sizeObject = sizesJsonArray.optJSONObject(i);
                    // Unlike parseProduct, the size id is read with optInt, so a missing id gives
                    // 0 instead of throwing.
                    int sizeId = sizeObject.optInt("id");
                    String sizeName = sizeObject.optString("name");
                    Double price = sizeObject.optDouble("price");
                    Double originalPrice = sizeObject.optDouble("original_price");
                    sizes[i] = new SizeOption(sizeId, sizeName, price, originalPrice);
                }
                product.setSizes(sizes);

                // Set Variant Options
                LinkedHashMap<String, VariantData> variantsData;
                JSONArray temp1, temp2;
                JSONObject temp;
                String variantType;
                ArrayList<String> variantOptionArray;
                LinkedHashMap<String, ArrayList<String>> extraVariantOptionsValues = new LinkedHashMap<String, ArrayList<String>>();
                JSONObject extraVariantOptions = productJSON.optJSONObject("extra_variant_options");
                JSONArray variantTypes = productJSON.optJSONArray("extra_variant_options_keys");
                // An explicit key list takes precedence and sets the order of variant types;
                // otherwise the option object's own key names are used.
                if (variantTypes == null && extraVariantOptions != null) variantTypes = extraVariantOptions.names();
                if (variantTypes != null) {
                    for (int i = 0; i < variantTypes.length(); i++) {
                        // Concatenating with an empty string turns any key value into its string
                        // form.
                        variantType = "" + variantTypes.get(i);
                        temp1 = extraVariantOptions.optJSONArray(variantType);
                        // Variant types whose option array is empty are skipped and never reach
                        // the product.
                        if (temp1.length() > 0) {
                            variantOptionArray = new ArrayList<String>();
                            for (int j = 0; j < temp1.length(); j++) {
                                // Option values must be JSON strings; any other type makes the
                                // cast throw ClassCastException, which the catch below does not
                                // handle.
                                variantOptionArray.add((String) temp1.get(j));
                            }
                            product.setExtraVaraiantOption(variantType, variantOptionArray);
                        }
                    }

                    // The variant data map is read only inside this block, so a product without
                    // variant types gets no variantsData.
                    temp2 = productJSON.optJSONArray("variant_data_map");
                    if (temp2 != null && temp2.length() > 0) {
                        variantsData = new LinkedHashMap<String, VariantData>();
                        VariantData variantDataItem;
                        for (int i = 0; i < temp2.length(); i++) {
                            temp = temp2.getJSONObject(i);
                            variantDataItem = new VariantData();
                            // Each item whose parseJsonData returns true becomes the selected
                            // variant, so if several do, the last one wins. Every item is stored
                            // whether or not it is selected, and a repeated variant_key replaces
                            // the earlier value while keeping its first position in the
                            // LinkedHashMap.
                            if (variantDataItem.parseJsonData(temp.getJSONObject("variant_data"), temp.optString("variant_key"))) {
                                product.setSelectedVariantData(variantDataItem);
                            }
                            variantsData.put(temp.optString("variant_key"), variantDataItem);
                        }
                        product.setVariantsData(variantsData);
                    }
                }

                // Set Checkout Options
                String checkoutOptions = productJSON.optString("checkout_options");
                // Comma-separated options become an array, for example cod,prepaid gives two
                // entries; an absent key gives a one-element array holding an empty string.
                if (checkoutOptions.contains(",")) {
                    product.setCheckoutOptions(checkoutOptions.split(","));
                }
                else {
                    product.setCheckoutOptions(new String[]{checkoutOptions});
                }
                result = true;
            }
            catch (JSONException e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns only the city, or an empty string when the key is absent.
     */
    public static String parsePinCodeAddress(JSONObject jsonObject) throws JSONException {
        return jsonObject.optString("city");
    }

    /**
     * Builds a PinCodeAddress from id, state and city, defaulting to 0 and empty strings.
     */
    public static PinCodeAddress parsePinCodeAddressAsModel(JSONObject jsonObject) throws JSONException {
        PinCodeAddress codeAddress = new PinCodeAddress();
        codeAddress.setId(jsonObject.optInt("id"));
        codeAddress.setState(jsonObject.optString("state"));
        codeAddress.setCity(jsonObject.optString("city"));
        return codeAddress;
    }

}
