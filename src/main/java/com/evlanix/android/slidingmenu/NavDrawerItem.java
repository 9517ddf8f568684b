/*
 * Holds one navigation drawer entry: title, icon or image URL, counter, category flags, and an
 * optional list of SubCategory children so it can act as a parent row in an expandable list. Each
 * constructor sets a different subset of flags. Only the category constructor turns the counter on
 * by default.
 */
package com.evlanix.android.slidingmenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NavDrawerItem implements Serializable, ParentListItem {

	private String title;
	private String imgUrl;
	private int icon;
	private boolean isExtra = false;
	private String position;
	/**
	 * These are boxed Booleans defaulting to false/true. The getters unbox them, so they must not
	 * be set to null.
	 */
	private Boolean isMainCategory = false;
	private Boolean isCategory = true;
	private String count = "0";
	private boolean isCounterVisible = false;
	/**
	 * This stays null until the first addLisitem call, so leaf items return null from
	 * getChildItemList, not an empty list.
	 */
	private List<SubCategory> childItemList;
	

	public NavDrawerItem() {

	}

	public NavDrawerItem(String title, int icon, boolean isCounterVisible,
			String count) {
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}

	public NavDrawerItem(String title, int icon, boolean isMainCategory,boolean isCategory,
			String count) {
		this.title = title;
		this.icon = icon;
		this.isMainCategory = isMainCategory;
		this.isCategory = isCategory;
		this.count = count;
		// The category constructor always makes the counter visible, whatever the count.
		this.isCounterVisible = true;
	}

	public NavDrawerItem(String title,  String imgUrl, int icon, boolean isMainCategory, boolean isCategory) {
		this.title = title;
		this.imgUrl = imgUrl;
		this.icon = icon;
		this.isMainCategory = isMainCategory;
		this.isCategory = isCategory;
	}

	public String getTitle() {
		return this.title;
	}
	
	public String getImgUrl() {
		return this.imgUrl;
	}

	public int getIcon() {
		return this.icon;
	}

	public String getCount() {
		return this.count;
	}

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}
	
	public boolean getIsMainCategory() {
		return this.isMainCategory;
	}
	
	public boolean getIsCategory() {
		return this.isCategory;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
	/**
	 * Once called, isExtra stays true. No method resets it.
	 */
	public void setExtra(String position) {
		this.isExtra = true;
		this.position = position;
	}
	
	public boolean isExtra() {
		return isExtra;
	}
	
	public String getPosition() {
		return position;
	}

	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}

	/**
	 * The list is created lazily on the first child, and duplicates are kept.
	 */
	public void addLisitem(SubCategory subCategory) {
		if (childItemList == null) childItemList = new ArrayList<>();
		childItemList.add(subCategory);
	}

	@Override
	public List<SubCategory> getChildItemList() {
		return childItemList;
	}

	@Override
	public boolean isInitiallyExpanded() {
		return false;
	}

	/**
	 * True only for a main category with no children yet. For example, a main category becomes
	 * false once one SubCategory is added.
	 */
	@Override
	public boolean isTittle() {
		return isMainCategory && childItemList == null;
	}
}
