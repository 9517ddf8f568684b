/*
 * A feed item for one product, holding what a product screen shows: titles, text prices, seller,
 * brand, sizes, images, looks, coupon offer, counts, rating, variant data and checkout options.
 * Nearly every member is a plain getter and setter pair. The exceptions are getFacebookProductId,
 * which renders the numeric id as text; setExtraVaraiantOption, which builds an insertion-ordered
 * map on first use; and isLook, which unboxes a Boolean. One constructor leaves everything at
 * defaults, and the other fills the title and image inherited from FeedItem.
 */
package com.evlanix.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product extends FeedItem {
    private String[] imagesProduct;
    
    private String blurb;
    private String highlight;
    private String seller;
    /**
     * Prices are kept as the strings they were given, with no parsing, rounding or currency
     * handling.
     */
    private String price;
    private String originalPrice;
    private String fromWishListMessage;
    private SizeOption[] sizes;
    private String selectedSize;
    private int code;
    private String stylist;
    private String description;
    private User fromWishListOf;
    private String productTitle;
    private String permalink;
    private String brand;
    private String brandSlug;
    private String stamp;
    private boolean liked;
    /**
     * Stays 0 until setProductId runs, so a product without an id reports "0" from
     * getFacebookProductId.
     */
    private int productId; 
    private double qualityRating;
    private String returnExchangePolicy;
    private String sellerDisplayStr;
    private Look[] looks;
    private String category;
    private VariantData selectedVariantData;
    private JSONObject couponOffer;
    private int purchasesCount;
    private int returnsCount;
    private boolean isAccessory;
    private String welcomeText;
    private String seoTitle;
    private JSONArray viusalRecommendationsJsonArray;
    /**
     * The discount is protected rather than private, so subclasses and same-package classes can
     * write it without the setter.
     */
    protected int discount;
    /**
     * Maps an option name to its list of values. It stays null until one of the two extra-variant
     * setters runs, so readers must allow for null.
     */
    private HashMap<String,ArrayList<String>> extraVariantOptions;
    
    /**
     * Replaced whole by setVariantsData. selectedVariantData is set separately and is not checked
     * against this map's values.
     */
    private HashMap<String,VariantData> variantsData;
    
    
    private String[] checkoutOptions;
    private int imageHeight;
    private int imageWidth;
    /**
     * The look flag is a boxed Boolean that starts null, not false.
     */
    private Boolean look;
    
    
    public String getFacebookProductId() {
        // String.valueOf turns an id of 1234 into "1234".
        return String.valueOf(productId);
    }

    public String getBrandSlug() {
		return brandSlug;
	}

	public void setBrandSlug(String brandSlug) {
		this.brandSlug = brandSlug;
	}

	public int getDiscount() {
        return discount;
    }
    public void setDiscount(int discount) {
        this.discount = discount;
    }
    
   public Product(){
   }
   
    /**
     * Look.createLook uses this constructor with a null title, passing only the recommendation
     * image.
     */
    public Product(String title,String imageURL){
		this.title = title;
		this.image = imageURL;
	}
    
    public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public Look[] getLooks() {
        return looks;
    }
    public void setLooks(Look[] looks) {
        // The array is stored by reference, so later changes the caller makes to it show up in
        // this product.
        this.looks = looks;
    }
    public String[] getImagesProduct() {
        return imagesProduct;
    }
    public void setImagesProduct(String[] imagesProduct) {
        this.imagesProduct = imagesProduct;
    }
    public String getReturnExchangePolicy() {
        return returnExchangePolicy;
    }
    public void setReturnExchangePolicy(String returnExchangePolicy) {
        this.returnExchangePolicy = returnExchangePolicy;
    }
    public String getStylist() {
        return stylist;
    }
    public void setStylist(String stylist) {
        this.stylist = stylist;
    }
    public String getBlurb() {
        return blurb;
    }
    public void setBlurb(String blurb) {
        this.blurb = blurb;
    }
    public String getProductTitle() {
        return productTitle;
    }
    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getBrand() {
        return brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    public String getSeller() {
        return seller;
    }
    public void setSeller(String seller) {
        this.seller = seller;
    }
    public void setSellerDisplayStr(String sDS) {
        sellerDisplayStr = sDS;
    }
    public String getSellerDisplayStr() {
        return sellerDisplayStr;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public SizeOption[] getSizes() {
        return sizes;
    }
    public void setSizes(SizeOption[] sizes) {
        this.sizes = sizes;
    }
    public String getSelectedSize() {
        return selectedSize;
    }
    public void setSelectedSize(String selectedSize) {
        this.selectedSize = selectedSize;
    }
    public String getPermalink() {
        return permalink;
    }
    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isAccessory() {
        return isAccessory;
    }

    public void setAccessory(boolean isAccessory) {
        this.isAccessory = isAccessory;
    }

    public int getPurchasesCount() {
        return purchasesCount;
    }

    public void setPurchasesCount(int purchasesCount) {
        this.purchasesCount = purchasesCount;
    }

    public int getReturnsCount() {
        return returnsCount;
    }

    public void setReturnsCount(int returnsCount) {
        this.returnsCount = returnsCount;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getFromWishListMessage() {
        return fromWishListMessage;
    }

    public void setFromWishListMessage(String fromWishListMessage) {
        this.fromWishListMessage = fromWishListMessage;
    }

    public User getFromWishListOf() {
        return fromWishListOf;
    }

    public void setFromWishListOf(User fromWishListOf) {
        this.fromWishListOf = fromWishListOf;
    }

	public JSONObject getCouponOffer() {
		return couponOffer;
	}

	public void setCouponOffer(JSONObject couponOffer) {
		this.couponOffer = couponOffer;
	}

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }
    public String getWelcomeText(){
        return this.welcomeText;
    }
    
    public String getCategory(){
    	return this.category;
    }

	public void setLook(Boolean look) {
		this.look=look;
	}

	public boolean isLook() {
		// Unboxing throws NullPointerException if setLook was never called or was given null.
		return look;
	}

	public void setCategory(String category) {
		this.category = category;
	}

    public String getSeoTitle() {
        return seoTitle;
    }
    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }
    public String getStamp() {
        return stamp;
    }
    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setViusalRecommendationsJsonArray(JSONArray vR) {
        viusalRecommendationsJsonArray = vR;
    }
    public JSONArray getViusalRecommendationsJsonArray(){
        return viusalRecommendationsJsonArray;
    }

	/**
	 * The live map is returned, so edits through it change this product's options.
	 */
	public HashMap<String,ArrayList<String>> getExtraVariantOptions() {
		return extraVariantOptions;
	}

	/**
	 * Replaces the whole map. A plain HashMap passed in here does not keep insertion order, unlike
	 * the map built by setExtraVaraiantOption.
	 */
	public void setExtraVariantOptions(HashMap<String, ArrayList<String>> extraVariantOptions) {
		this.extraVariantOptions = extraVariantOptions;
	}
	
	/**
	 * The first call creates a LinkedHashMap, so options list in the order they were first added.
	 * Putting "Color" a second time replaces its list but keeps it in its original place.
	 */
	public void setExtraVaraiantOption(String name,ArrayList<String> val) {
		if(null == extraVariantOptions){
			extraVariantOptions = new LinkedHashMap<String, ArrayList<String>>();
		}
		extraVariantOptions.put(name, val);
	}
	
	public void setVariantsData(HashMap<String,VariantData> variantData) {
		variantsData = variantData;
	}
	
	public String[] getCheckoutOptions() {
		return checkoutOptions;
	}

	public void setCheckoutOptions(String[] checkoutOptions) {
		this.checkoutOptions = checkoutOptions;
	}

	/**
	 * Returns the stored map itself, or null if setVariantsData never ran.
	 */
	public HashMap<String,VariantData> getVariantsData() {
		return variantsData;
	}
	
	public void setSelectedVariantData(VariantData variantData) {
		this.selectedVariantData = variantData;
	}
	
	public VariantData getSelectedVariantData() {
		return this.selectedVariantData;
	}

	/**
	 * Stays 0.0 until set; no range is enforced.
	 */
	public double getQualityRating() {
		return qualityRating;
	}

	public void setQualityRating(double qualityRating) {
		this.qualityRating = qualityRating;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
		
	}

	public String getHighlight() {
		return highlight;
	}

	
	
	
}
