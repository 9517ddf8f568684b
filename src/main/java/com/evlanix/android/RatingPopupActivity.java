/*
 * Shows a popup for a five-star rating alongside a Google +1 button, and hands the outcome back to
 * the launching activity through setResult. The intent extra "starsClickable" picks the mode. With
 * stars enabled, the user picks a rating. With stars disabled, the rating is fixed at 5 and the
 * after-purchase wording from AppConfig is shown. Cancel returns "Cancel" in "starRating". Submit
 * with a rating returns "Submit" and the value as a string in "starRatingValue". Tapping the outer
 * container closes the popup without setting a result.
 */
package com.evlanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.google.android.gms.plus.PlusOneButton;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.SharedPref;

public class RatingPopupActivity extends VoonikActivity implements View.OnClickListener {

    private final static int PLUS_ONE_REQUEST_CODE = 0;
    
    PlusOneButton mPlusOneButton = null;
    PlusOneButton.OnPlusOneClickListener mPlusOneClickListener = null;
    /**
     * Taken from the launching intent in onStart; when false, star taps are ignored.
     */
    boolean starsClickable = true;
    /**
     * Stays 0 until a star is chosen or preset, and Submit only closes the popup when it is above
     * 0.
     */
    int starRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_popup);
    }

    @Override
    public void onStart() {
        super.onStart();
        View rating_view = findViewById(R.id.ask_only_rating);
        View plus_one_view = findViewById(R.id.plus_one_button);
        boolean ask_rating_and_gplus = getIntent().getBooleanExtra("ask_rating_and_gplus", false);
        // Unless the caller asks for rating and +1 together, the rating-only view is made visible.
        if ( !ask_rating_and_gplus ) {
            String gplus = SharedPref.getInstance().getPrefString("gplus_given");
            String gplus_cancel = SharedPref.getInstance().getPrefString("rscg");
            rating_view.setVisibility(View.VISIBLE);
        }

        starsClickable = getIntent().getBooleanExtra("starsClickable", true);

        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        String market_url = AppConfig.getInstance().get("voonik_app_store_url", "https://play.google.com/store/apps/details?id=com.evlanix.android");
        mPlusOneClickListener =
                new PlusOneButton.OnPlusOneClickListener() {
                    @Override
                    public void onPlusOneClick(Intent i) {
                        try{
                            // Records that +1 was given before launching the +1 intent with
                            // request code 10005. A failed launch is only printed.
                            SharedPref.getInstance().setPref("gplus_given", "gplusdone");
                            startActivityForResult(i, 10005);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
        mPlusOneButton.initialize(market_url, mPlusOneClickListener);

        AQuery aq = new AQuery(findViewById(R.id.ask_rating_container));

        if(starsClickable){
            aq.id(R.id.ask_rating_message).text(AppConfig.getInstance().get("ask_rating_message", "Help us by rating the app"));
        }
        else{
            // Preset to 5 so that every star is drawn full and Submit returns 5 without any tap.
            starRating = 5;
            adjustStarColor();
            aq.id(R.id.ask_rating_message).text(AppConfig.getInstance().get("ask_rating_message_after_purchase", "Help us by rating the app in play store"));
            aq.id(R.id.ask_rating_submit).text(AppConfig.getInstance().get("ask_rating_submit_text_after_purchase", "RATE NOW"));
            aq.id(R.id.ask_rating_cancel).text(AppConfig.getInstance().get("ask_rating_cancel_text_after_purchase", "LATER"));
            // Compared case-insensitively, so "TRUE" also hides the cancel button.
            if(AppConfig.getInstance().get("ask_rating_popup_no_cancel_option", "false").equalsIgnoreCase("true") ){
                aq.id(R.id.ask_rating_cancel).gone();
            }
        }
        findViewById(R.id.ask_rating_submit).setOnClickListener(this);
        findViewById(R.id.ask_rating_cancel).setOnClickListener(this);
        findViewById(R.id.star_1).setOnClickListener(this);
        findViewById(R.id.star_2).setOnClickListener(this);
        findViewById(R.id.star_3).setOnClickListener(this);
        findViewById(R.id.star_4).setOnClickListener(this);
        findViewById(R.id.star_5).setOnClickListener(this);
        findViewById(R.id.ask_rating_container).setOnClickListener(this);
        // This id has no case in onClick, so taps on it fall to the default branch and do nothing
        // there.
        findViewById(R.id.ask_rating).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ask_rating_container:
                finish();
                break;
            case R.id.star_1:
            case R.id.star_2:
            case R.id.star_3:
            case R.id.star_4:
            case R.id.star_5:
                if( starsClickable ) {
                    // Each star's tag holds its number as text. Tag "3" gives starRating 3, and
                    // stars 1 to 3 turn full.
                    starRating = Integer.parseInt(v.getTag().toString());
                    adjustStarColor();
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Star Click", "" + starRating);
                }
                break;
            case R.id.ask_rating_cancel:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("starRating","Cancel");

                setResult(RESULT_OK,returnIntent);
                finish();
                break;
            case R.id.ask_rating_submit:
                // With no star chosen, the popup stays open, but the submit event below is still
                // tracked with value 0.
                if(starRating>0){
                    returnIntent = new Intent();
                    returnIntent.putExtra("starRating","Submit");
                    returnIntent.putExtra("starRatingValue",""+starRating);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                // The event label tells the free-choice "Submit" apart from the preset "Rate Now"
                // mode.
                if(starsClickable)
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Submit", "" + starRating);
                else
                    GoogleAPIUtil.getInstance().trackEvent("Rating", "Rate Now", "" + starRating);
                break;
            default:
                break;
        }
    }

    private void adjustStarColor(){
        ViewGroup ll = (ViewGroup) findViewById(R.id.stars);
        // Star i is child i-1 of the stars layout. With starRating 3, children 0 to 2 get the full
        // image and 3 to 4 the empty one. This needs five ImageButton children.
        for (int i = 1; i <= 5; i++) {
            ImageButton imgBtn = (ImageButton) ll.getChildAt(i - 1);
            imgBtn.setImageResource(starRating>=i ? R.drawable.star_full : R.drawable.star_empty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String market_url = AppConfig.getInstance().get("play_store_url", "https://play.google.com/store/apps/details?id=com.evlanix.android");
        // onResume follows onStart, so mPlusOneButton is already assigned. This re-initialises it
        // from play_store_url with the click listener set up in onStart.
        mPlusOneButton.initialize(market_url, mPlusOneClickListener);
    }

}
