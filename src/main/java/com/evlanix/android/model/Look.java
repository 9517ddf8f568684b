/*
 * Models an outfit built from JSON. createLook copies the title, occasion, variants array, trimmed
 * main image URL and look price, then makes one Product per recommendations entry with its image,
 * slug and price. createLook never sets price.
 */
package com.evlanix.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Look {
	private String title;
	private Product[] products;
	private String occasion;
	private int price;
	private String mainImageUrl;
	private int lookPrice;
	private JSONArray variants;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Product[] getProducts() {
		return products;
	}
	public void setProducts(Product[] products) {
		this.products = products;
	}
	public String getOccasion() {
		return occasion;
	}
	public int getPrice() {
		return price;
	}
	public JSONArray getVariants() {
		return variants;
	}
	public int getLookPrice() {
		return lookPrice;
	}
	public void setOccasion(String occasion) {
		this.occasion = occasion;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public void setMainImageUrl(String imageUrl) {
		this.mainImageUrl = imageUrl;
	}
	public String getMainImageUrl() {
		return mainImageUrl;
	}
	public void setLookPrice(int price) {
		lookPrice=price;
	}
	public void setVariants(JSONArray jsonArray) {
		variants=jsonArray;
	}
	public static Look createLook(JSONObject jsonObj){
		Look look = new Look();
		try {
			look.setTitle(jsonObj.optString("title"));
			look.setOccasion(jsonObj.optString("occasion"));
			// optJSONArray returns null when recommendations is absent. The length call below then
			// throws NullPointerException, which the JSONException catch does not handle.
			JSONArray productsJsonArray 		= jsonObj.optJSONArray("recommendations");
			JSONArray variants 		= jsonObj.optJSONArray("variants");
			look.setVariants(variants);
			// optString gives an empty string when the key is missing, so trim never receives
			// null.
			look.setMainImageUrl(jsonObj.optString("main_image_url").trim());
			look.setLookPrice(jsonObj.optInt("look_price"));
			look.setProducts(new Product[productsJsonArray.length()]);
			// setup product
			for(int i=0;i<productsJsonArray.length();i++){
				JSONObject productJsonObj = productsJsonArray.getJSONObject(i);
				Product product = new Product(null,productJsonObj.optString("image"));
				product.setSlug(productJsonObj.optString("slug"));
				product.setPrice(productJsonObj.optString("price"));
				look.getProducts()[i]=product;
			}
		} catch (JSONException e) {
			// A malformed product entry stops the loop, and the look is returned with that slot
			// and all later product slots left null.
			e.printStackTrace();
		}
		return look;
	}
}
