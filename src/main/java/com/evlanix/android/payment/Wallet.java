/*
 * Holds one wallet payment option for display and selection: its image URL, its payment code,
 * whether it is currently selected, and an offer message. The constructor sets every field, and
 * plain getters and setters read and replace each one. The selection flag is read through
 * getSelected.
 */
package com.evlanix.android.payment;

public class Wallet {
	String imageUrl;
	String paymentCode;
	boolean isSelected;
	String offerMsg;

	public Wallet(String image_url, String payment_code, boolean isSelected, String offerMsg) {
		this.imageUrl = image_url;
		this.paymentCode = payment_code;
		this.isSelected = isSelected;
		this.offerMsg = offerMsg;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String image_url) {
		this.imageUrl = image_url;
	}

	public String getPaymentCode() {
		return paymentCode;
	}

	public void setPaymentCode(String payment_code) {
		this.paymentCode = payment_code;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean getSelected() {
		return this.isSelected;
	}
	
	public String getOfferMsg() {
		return offerMsg;
	}

	public void setOfferMsg(String offerMsg) {
		this.offerMsg = offerMsg;
	}
}
