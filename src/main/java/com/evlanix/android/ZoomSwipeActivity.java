/*
 * Shows a full-screen, swipeable set of images passed in through the launching Intent, starting at
 * a chosen page. onCreate reads the "images" array and the "index" extra, gives the array to
 * MyPagerAdapter for the ViewPager, and wires a CirclePageIndicator and the close, left and right
 * buttons to that same pager. At either end the arrow handlers wrap around by handing the opposite
 * end's index to the indicator instead of stepping the pager. onResume logs a screen view each
 * time the activity comes to the front.
 */
package com.evlanix.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evlanix.android.adapter.MyPagerAdapter;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.view.CirclePageIndicator;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class ZoomSwipeActivity extends VoonikActivity {

    /**
     * Image URLs, one page each; the array's length drives the indicator visibility and the arrow
     * bounds.
     */
    private String[] images;
    /**
     * Starting page; stays 0 when the "index" extra is absent.
     */
    private int index;
    public static final String SCREEN_NAME = "Details Page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_swipe);

        Intent i = getIntent();
        if(i.hasExtra("images")){
            images = i.getStringArrayExtra("images");
        }

        if(i.hasExtra("index")){
            index = i.getIntExtra("index",0);
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.zoom_image_pager_indicator);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), images);
        // Keeps two pages on each side of the current one alive, so nearby zoom pages are not
        // rebuilt on every swipe.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.setCurrentItem(index, true);

        pageIndicator.setViewPager(pager);
        pageIndicator.setFillColor(Color.parseColor("#51576f"));
        pageIndicator.setPageColor(Color.parseColor("#ffffff"));
        pageIndicator.setStrokeColor(Color.parseColor("#51576f"));
        pageIndicator.setStrokeWidth(2);
        // A single image needs no dots, so the indicator is removed from the layout.
        pageIndicator.setVisibility(images.length > 1 ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_close_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page, stepping left jumps to the last index, e.g. page 0 of 4
                // images goes to 3.
                if(pager.getCurrentItem()!=0){
                    pager.setCurrentItem(pager.getCurrentItem()-1);
                }
                else{
                    pageIndicator.setCurrentItem(images.length-1);
                }
            }
        });

        findViewById(R.id.btn_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page, e.g. page 3 of 4 images, stepping right goes back to 0.
                if(pager.getCurrentItem() < images.length-1){
                    pager.setCurrentItem(pager.getCurrentItem()+1);
                }
                else{
                    pageIndicator.setCurrentItem(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final CommonAnalyticsUtil cau = CommonAnalyticsUtil.getInstance();
        cau.trackScreen(SCREEN_NAME+"-zoom");
    }
}
