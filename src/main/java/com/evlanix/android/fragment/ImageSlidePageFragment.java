/*
 * Shows one image in a slide pager and reacts to a tap on it. The image list and index come in
 * through a constructor and stay in fields. onStart sizes the image view and starts the load, and
 * onTouch turns a finished tap into onClickTouch. On a store page a tap opens the URL stored as
 * the image's tag; otherwise it opens ZoomActivity with the whole list and the current index.
 * imageLoadingFinished is an empty hook, run after every load whether it succeeds or fails, for
 * subclasses to override.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.ZoomActivity;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageLoadCallback;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ImageSlidePageFragment extends VoonikFragment implements View.OnTouchListener {

    public static final String SCREEN_NAME = "Details Page Image";

    /**
     * images and index pick the picture shown. urls, set only by the four-argument constructor, is
     * a parallel array of tap targets for store pages.
     */
    String[] images;
    String[] urls;

    /**
     * Only the six-argument constructor sets these; every other constructor leaves them at 0.
     */
    int imageHeight, imageWidth;
    int index;

    boolean isStorePage;
    String page;

    /**
     * Leaves urls null, so store pages built here get no tap target tag.
     */
    public ImageSlidePageFragment(String[] images, int index, int imageHeight, int imageWidth, boolean isStorePage, String page){
        this.images = images;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.index = index;
        this.isStorePage = isStorePage;
        this.page = page;
    }

    /**
     * The system uses this constructor when it recreates the fragment. That leaves images null, so
     * onStart shows nothing.
     */
    public ImageSlidePageFragment(){

    }

    /**
     * Leaves imageHeight and imageWidth at 0. A non-store page built here always takes the
     * FIT_CENTER branch and keeps its height, because 0 is not above 10.
     */
    public ImageSlidePageFragment(String[] images, int index, boolean isStorePage, String[] urls){
        this.index = index;
        this.images = images;
        this.isStorePage = isStorePage;
        this.urls = urls;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When inflating the page, ViewGroup.LayoutParams.MATCH_PARENT is essential
        // in ensuring that it takes up the full screen size and aligns everything with the pager.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.image_slide_page_fragment, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Image setup runs in onStart, so it repeats every time the fragment starts, not just once
        // when the view is made.
        final AQuery aq = new AQuery(getView());

        // nothing to show when the image for this page is missing
        if(images == null || index >= images.length || images[index] ==null) return;

        final ImageView i = aq.id(R.id.image_slide_page).getImageView();

        if(isStorePage){
            // Store images are half the window width tall plus 15dp, cropped to fill. For example,
            // a 1080-pixel-wide window gives 540 pixels plus 15dp converted to pixels.
            i.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtils.getWindowWidth(getActivity())/2 + DisplayUtils.dpToPixel(15,getActivity())));
            i.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(urls != null) {
                // onClickTouch reads this tag back as the URL to open.
                i.setTag(urls[index]);
            }
        }else{
            // Images shorter than 500 or narrower than the window minus 10dp are centred, and when
            // imageHeight - 10 is positive the page height is set from it treated as dp.
            if( imageHeight < 500 ||
                    imageWidth < (DisplayUtils.getWindowWidth(getActivity()) - DisplayUtils.dpToPixel(10,i.getContext()))){
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (imageHeight > 10) {
                    getView().getLayoutParams().height = DisplayUtils.dpToPixel(imageHeight-10, getView().getContext());
                }
            }

        }
        // Success and error both call the same hook, so subclasses are told loading ended even
        // when it failed.
        ImageUtil.loadImage(i, images[index],
            new ImageLoadCallback() {
                @Override
                public void onSuccess() {
                    imageLoadingFinished();
                }

                @Override
                public void onError() {
                    imageLoadingFinished();
                }
            });
        // This fragment's onTouch decides which touches are consumed and when a tap counts.
        i.setOnTouchListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only the first time the page is shown.
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    protected void imageLoadingFinished() {

    }
    public void onClickTouch(View v){

        final Map<String, String> values = new HashMap<String, String>();
        // Store taps open the tagged link and are tracked. All other taps start the zoom screen.
        // The store branch needs a HomeActivity host for the cast.
        if(isStorePage){
            UrlUtil.openUrl("" + v.getTag(), (HomeActivity)getActivity());
            GoogleAPIUtil.getInstance().trackEvent("Category Page", "STORE CLICK", "" + v.getTag());

            values.clear();
            values.put("STORE CLICK",""+ v.getTag());
            CommonAnalyticsUtil.getInstance().trackEvent("Category Store clicks", values);
        }else if(images !=null){
            Intent intent = new Intent(getActivity(), ZoomActivity.class);
            // The full array and the index are passed so the zoom screen can open on the same
            // picture.
            intent.putExtra("images", images);
            intent.putExtra("index", index);
            startActivity(intent);

            values.clear();
            values.put("Photo Click", ""+images[index]);
            CommonAnalyticsUtil.getInstance().trackEvent("Category Store clicks", values);
            GoogleAPIUtil.getInstance().trackEvent("Details Page", "Photo Click", images[index]);
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The mask strips the pointer index bits. DOWN is consumed so the later events arrive, a
        // second finger is consumed, and the final lift calls onClickTouch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                onClickTouch(v);
                return true;

        }
        // Moves, cancels and the lift of a finger that is not the last all fall through here and
        // are not consumed.
        return false;
    }
}
