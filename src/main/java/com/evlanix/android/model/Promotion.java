/*
 * A feed item for a promotion: text, a numeric type, a discount kept as text, a URL, a
 * description, a position, expiry text, a condition and a collection type. Each is set and read
 * through plain accessors with no validation.
 */
package com.evlanix.android.model;

public class Promotion extends FeedItem{
	private String promotionText;
	/**
	 * An int type whose values are not listed here; it is 0 until setPromotionType runs.
	 */
	private int promotionType;
	private String discount;
	private String url;
	private String description;
	private int position;
	private String expiresIn;
	private String condition;
	private String collectionType;
	
	public void setPromotionType(int promtype){
		promotionType = promtype; 
	}
	public int getPromotionType(){
		return promotionType;
	}
	
	public void setURL(String u){
		url = u;
	}
	public String getURL(){
		return url;
	}
	
	public void setPromotionText(String promotionText){
		this.promotionText = promotionText;
	}
	public String getPromotionText(){
		return promotionText;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public void setPosition(int position) {
		this.position = position;
		
	}
	/**
	 * This spelling is the only setter for description, and getDescription returns what it stores.
	 */
	public void setDesccription(String string) {
		this.description = string;
		
	}
	public void setExpiresIn(String string) {
		this.expiresIn = string;
		
	}
	public void setCondition(String string) {
		this.condition = string;
	}
	public String getExpiresIn() {
		return expiresIn;
	}
	public String getDescription() {
		return description;
	}
	public int getPosition() {
		return position;
	}
	public String getCondition() {
		return condition;
	}
	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
		
	}
	public String getCollectionType() {
		return collectionType;
	}
}
