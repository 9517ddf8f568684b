/*
 * Routes view clicks to a FeedView. The product-info and size-guide close buttons and thumbnail
 * taps call its onBackPressed, and like taps call likeDislike.
 */
package com.evlanix.android.listener;

import android.util.Log;
import android.view.View;

import com.evlanix.android.R;
import com.evlanix.android.fragment.FeedView;

public class VoonikClickListener implements View.OnClickListener{
	FeedView feedView = null;
    public VoonikClickListener(FeedView v){
    	feedView = v;
    }
    public FeedView getFeedView(){
    	return feedView;
    }
    @Override
    public void onClick(View v) {
    	Log.d(null, "Clicked : "+v.getId());
        switch (v.getId()) {
        case R.id.product_info_close:
        case R.id.size_guide_close:
        	closeProductInfo(v);
        	break;
        }
    }
    
    public void thumbnailClicked(View v){
    	// The parsed number is discarded. A tag that is non-numeric throws NumberFormatException,
    	// and a null tag throws NullPointerException, before onBackPressed runs.
    	Integer.parseInt(v.getTag().toString());
    	feedView.onBackPressed();
    }
    public void likeButtonClicked(View v){
    	getFeedView().likeDislike();
    }
    public void closeProductInfo(View v){
    	getFeedView().onBackPressed();
    }
}
