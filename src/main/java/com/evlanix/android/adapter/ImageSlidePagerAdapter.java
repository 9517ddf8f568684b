/*
 * Feeds a ViewPager with fragments that are all built in the constructor: one per image, or one
 * per pair of images in the carousel form. getItem returns the prebuilt fragment at a position,
 * and getCount returns how many were built. openPagerImage passes a touch to the fragment of a
 * chosen page.
 */
package com.evlanix.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.evlanix.android.fragment.CategoryLooksCarouselFragment;
import com.evlanix.android.fragment.ImageSlidePageFragment;
import com.evlanix.android.fragment.ImageSlidePageFragmentZoom;

public class ImageSlidePagerAdapter extends FragmentStatePagerAdapter{

	int productImageHeight,productImageWidth;
	String [] images;
	String page;
	ImageSlidePageFragment[] fragmentArray;

	public ImageSlidePagerAdapter(FragmentManager fm, String[] i , int productImageHeight,int productImageWidth) {
		this(fm, i, null, productImageHeight, productImageWidth);
	}
	
	public ImageSlidePagerAdapter(FragmentManager fm, String[] i, String page, int productImageHeight,  int productImageWidth) {
		super(fm);
		images = i;
		this.page = page;
		this.productImageHeight = productImageHeight;
		this.productImageWidth = productImageWidth;
	    // Only the page value "zoom" builds zoomable fragments; a null page or any other value
	    // builds plain fragments, with false and null as their last two arguments.
	    if (page != null && page.equals("zoom")) {
			fragmentArray = new ImageSlidePageFragmentZoom[images.length];		 	
			for(int j=0;j<images.length;j++){
					fragmentArray[j] = new ImageSlidePageFragmentZoom(images,j, productImageHeight, productImageWidth);
			}	
	    } else {
			fragmentArray = new ImageSlidePageFragment[images.length];		 	
			for(int j=0;j<images.length;j++){
					fragmentArray[j] = new ImageSlidePageFragment(images,j, productImageHeight, productImageWidth, false, null);
			}
	    }
	}

	/**
	 * Each page gets the whole URL array plus its own index, the forWebview flag and the items
	 * array.
	 */
	public ImageSlidePagerAdapter(FragmentManager fm, String[] imageUrls,boolean forWebview,String[] items) {
		super(fm);
		this.images = imageUrls;
		fragmentArray = new ImageSlidePageFragment[images.length];
		for(int j=0;j<images.length;j++){
			fragmentArray[j] = new ImageSlidePageFragment(images,j, forWebview, items);
		}	
	}

	// Each carousel page shows two images, so there are half as many pages as images
	public ImageSlidePagerAdapter(String[] images, String[] ids, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.images = images;
		// Integer division: 5 images give 2 pages, so with an odd count the last image gets no
		// page.
		fragmentArray = new CategoryLooksCarouselFragment[images.length/2];		 	
		for(int i=0; i< (images.length/2); i++){
			fragmentArray[i] = new CategoryLooksCarouselFragment(images,i,ids);
		}	
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentArray[position];
	}

	@Override
	public int getCount() {
		// Every constructor fills fragmentArray, so the count is its length.
		return fragmentArray != null ? fragmentArray.length : images.length;
	}

    public void openPagerImage(int index, View v) {
    	// index must lie within fragmentArray; the view is passed to that page's onClickTouch.
    	fragmentArray[index].onClickTouch(v);
    }


}
