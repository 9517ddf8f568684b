/*
 * Heart icon that keeps a hearted flag, mirrors it into an optional product and keeps a like count
 * shown in a separate text view in step. Each setHearted call, from a click or from outside,
 * redraws with an animation. When a product is set, it also sends a request, shifts the product's
 * like count by one and writes the new number to the text view. Clicks count only when both a
 * product and a callback are set.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;

import java.util.Properties;

@Instrumented
public class Heart extends AppCompatImageView implements View.OnClickListener {

    /**
     * Starts false; setProduct loads it from product.isLiked().
     */
    private boolean hearted = false;

    Callback callback;

    private final OvershootInterpolator interpolator = new OvershootInterpolator(1f);

    private ProductList.Product product;
    /**
     * Must be a TextView whenever a product is set, because the count methods cast it. Any other
     * view type makes the cast throw ClassCastException.
     */
    private View textLike;

    public Heart(Context context) {
        super(context);
        init();
    }

    public Heart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Heart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if(!(this instanceof View)){
            setOnClickListener(this);
        }else{
            ViewInstrumentation.setOnClickListener(this,this);
        }
        // At construction product is null, so this only animates and draws the outline icon; no
        // request or count change happens.
        setImage();
    }

    /**
     * Does not redraw, so the icon shows the loaded flag only after the next setHearted or click.
     */
    public void setProduct(ProductList.Product product, View textLike) {
        this.product = product;
        if(product != null)
            hearted = product.isLiked();
        this.textLike= textLike;
    }

    public boolean isHearted() {
        return hearted;
    }

    /**
     * Any call, even with an unchanged value, redraws and adjusts the count. For example,
     * setHearted(true) twice raises the count by two.
     */
    public void setHearted(boolean hearted) {
        this.hearted = hearted;
        if(product != null)
            product.setHearted(hearted);
        setImage();
    }

    public boolean clicked() {
        setHearted(!hearted);
        return hearted;
    }

    /**
     * Hearted shows the filled icon with red tint, otherwise the outline with black tint. The
     * request and count update always follow the drawable change.
     */
    private void setImage() {
        animateView();
        if(this.hearted) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_filled));
            setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
            likedAPI();
        }
        else {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_heart_outline));
            setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            disLikedAPI();

        }
    }

    private void animateView() {
        ViewCompat.animate(this).scaleX(0).setDuration(150).setInterpolator(interpolator).start();
        ViewCompat.animate(this).scaleY(0).setDuration(150).setInterpolator(interpolator).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(Heart.this).scaleX(1).setDuration(150).start();
                ViewCompat.animate(Heart.this).scaleY(1).setDuration(150).start();
            }
        }, 150);
    }

    private void disLikedAPI(){
        if(product != null){
            Properties properties = new Properties();
            properties.setProperty("Content-Type", "application/json");
            String url = "user_activities/" + product.getActivity_object_id() + "?verb=like&object_id=" + product.getActivity_object_id();
            HttpClientHelper.getInstance().request(2, url, properties, null, null);
            // like_count is stored as a string, and parseInt throws NumberFormatException if it is
            // not a whole number. Example: "5" becomes 4, is stored back as "4" and shown in the
            // text view.
            int likeCount = Integer.parseInt(product.getLike_count()) - 1;
            product.setLike_count(likeCount + "");
            ((TextView) textLike).setText(likeCount + "");
        }
    }

    private void likedAPI(){

        if(product != null){
            Properties properties = new Properties();
            properties.setProperty("Content-Type","application/json");

                // Example for a count of "5": request type 1 is sent, the count becomes 6 and "6"
                // is shown.
                String vsLikeUrl = "user_activities?verb=like&object_id="+product.getActivity_object_id();
                HttpClientHelper.getInstance().request(1, vsLikeUrl , properties, null, null);
            int likeCount = Integer.parseInt(product.getLike_count()) + 1;
            product.setLike_count(likeCount + "");
            ((TextView) textLike).setText(likeCount + "");

        }
    }

    @Override
    public void onClick(View v) {
        // Without a product or a callback the click is dropped and the flag stays as it was.
        if (product != null && callback != null)
            callback.onClick(clicked());
    }

    public void setCallback(Callback clickCallback) {
        callback = clickCallback;
    }

    public interface Callback {
        void onClick(boolean hearted );
    }
}
