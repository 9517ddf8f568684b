/*
 * Toggleable bookmark icon that keeps a liked flag in step with an optional product and reports
 * each click through a callback. A click flips the flag through setBooked, which writes it to the
 * product and redraws without network traffic. setImage(true) then redraws again and sends a like
 * or unlike request for the product. Every redraw first runs a shrink-and-regrow animation. With
 * no product set, the flag changes only locally and no request is sent.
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

import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;

import java.util.Properties;

@Instrumented
public class BookMark extends AppCompatImageView implements View.OnClickListener {

    /**
     * Starts false. setProduct overwrites it from product.isLiked() when a product is given, and
     * setBooked and clicked change it afterwards.
     */
    private boolean booked = false;

    /**
     * Package-visible. When it is null, clicks are ignored and the flag does not change.
     */
    Callback callback;

    private final OvershootInterpolator interpolator = new OvershootInterpolator(1f);

    /**
     * May be null; setProduct, setBooked and both request methods check it before use.
     */
    private ProductList.Product product;

    public BookMark(Context context) {
        super(context);
        init();
    }

    public BookMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookMark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if(!(this instanceof View)){
            setOnClickListener(this);
        }else{
            ViewInstrumentation.setOnClickListener(this,this);
        }
        setImage(false);
    }

    /**
     * Only copies the liked flag into booked. The drawable is not redrawn here, so the icon keeps
     * its previous look until the next setBooked or click.
     */
    public void setProduct(ProductList.Product product) {
        this.product = product;
        if(product != null)
            booked = product.isLiked();   }

    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean Booked) {
        booked = Booked;
        if(product != null)
            product.setLiked(Booked);
        setImage(false);
    }

    /**
     * Example: with booked false, setBooked(true) marks the product liked and shows the filled
     * icon. setImage(true) then shows it again and calls likeAPI, and the method returns true.
     */
    public boolean clicked() {
        setBooked(!booked);
        setImage(true);
        return booked;
    }

    /**
     * With callApi false this only redraws; with true it also sends the request matching the new
     * state. Both states use the black tint, so only the drawable differs.
     */
    private void setImage(boolean callApi) {
        animateView();
        if(booked) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_filled));
            setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            if(callApi)
                likeAPI();
        }
        else {
            setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark_outline));
            setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            if(callApi)
                disLikeAPI();
        }
    }

    private void animateView() {
        // The two axes run as separate animations of equal 150 ms length, so they shrink to zero
        // together with overshoot.
        ViewCompat.animate(this).scaleX(0).setDuration(150).setInterpolator(interpolator).start();
        ViewCompat.animate(this).scaleY(0).setDuration(150).setInterpolator(interpolator).start();
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread. After 150 ms the view grows back to full size over another
        // 150 ms with the default interpolator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(BookMark.this).scaleX(1).setDuration(150).start();
                ViewCompat.animate(BookMark.this).scaleY(1).setDuration(150).start();
            }
        }, 150);
    }

    private void likeAPI(){
        if(product != null){
            Properties properties = new Properties();
            properties.setProperty("Content-Type", "application/json");
            // The activity object id appears twice, once in the path and once as object_id.
            // Request type 2 is passed as is, and the last two arguments are null.
            String url = "user_activities/"+product.getActivity_object_id()+"?verb=like&object_id="+product.getActivity_object_id();
            HttpClientHelper.getInstance().request(2, url, properties, null, null);
        }

    }

    private void disLikeAPI(){

        if(product != null){
            Properties properties = new Properties();
            properties.setProperty("Content-Type","application/json");

            // Removal targets the collection path with only query parameters, using request type
            // 1.
            String vsLikeUrl = "user_activities?verb=like&object_id="+product.getActivity_object_id();
            HttpClientHelper.getInstance().request(1, vsLikeUrl , properties, null, null);
        }

    }

    @Override
    public void onClick(View v) {
        if (callback != null)
            callback.onClick(clicked());
    }

    public void setCallback(Callback clickCallback) {
        callback = clickCallback;
    }

    public interface Callback {
        void onClick(boolean booked );
    }

}
