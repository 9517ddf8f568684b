/*
 * Shows a popup image that closes itself after a timeout and returns a landing URL to the caller
 * when the image is tapped. onStart reads the timeout and URL from the Intent, restarts the
 * dismissal timer, starts an asynchronous download of the main image and registers this activity
 * as click listener on the image and cancel views. The timer field is shared by onStart, onClick
 * and onDestroy, and each cancels it so a pending finish cannot fire after the user has acted or
 * the activity is destroyed.
 */
package com.evlanix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evlanix.android.gcm.MultiImageDownloadTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@Instrumented
public class InAppNotificationActivity extends VoonikActivity implements View.OnClickListener{

    /**
     * Timer.schedule treats this value as milliseconds, so the 15000 default is 15 seconds.
     */
    private long EXPIRE_AT;
    private String url;
    private Timer timer = new Timer();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_in_app_notification);
    }

    @Override
    public void onStart(){
        super.onStart();
        this.EXPIRE_AT = getIntent().getLongExtra("expire_in_seconds",15000);
        this.url       = getIntent().getStringExtra("url");

        // onStart can run again after the activity returns from the background; a cancelled Timer
        // cannot schedule new tasks, so a fresh instance replaces it.
        this.timer.cancel();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own background thread, not on the main thread.
                finish();
            }
        }, this.EXPIRE_AT);

        // Only one URL is passed in, so the callback reads the downloaded map at key 0.
        String[] image_urls = {getIntent().getStringExtra("main_image")};

        Log.e("ALEX","BEFORE IMAGE DOWNLOAD");
        MultiImageDownloadTask task = new MultiImageDownloadTask(new MultiImageDownloadTask.ImageDownloadListener() {
            @Override
            public void onImageDownloaded(HashMap<Integer, Bitmap> result) {
                // The close icon is assigned in the same callback as the popup image, once the
                // download has finished.
                Log.e("ALEX","INSIDE IMAGE DOWNLOAD");
                ((ImageView)findViewById(R.id.in_app_popup_image)).setImageBitmap(result.get(0));
                ((ImageView)findViewById(R.id.in_app_cancel)).setImageResource(R.drawable.com_facebook_close);
            }
        });
        Log.e("ALEX","AFTER IMAGE DOWNLOAD");
        // Touches outside the window do not close it, so only the two views or the timer end the
        // popup.
        this.setFinishOnTouchOutside(false);
        String[][] params = {image_urls};
        if (!(task instanceof AsyncTask)) {
            task.execute(params);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) task, params);
        }
        View popupImage = findViewById(R.id.in_app_popup_image);
        if (!(popupImage instanceof View)) {
            popupImage.setOnClickListener(this);
        } else {
            ViewInstrumentation.setOnClickListener(popupImage, this);
        }
        View cancelButton = findViewById(R.id.in_app_cancel);
        if (!(cancelButton instanceof View)) {
            cancelButton.setOnClickListener(this);
        } else {
            ViewInstrumentation.setOnClickListener(cancelButton, this);
        }
        findViewById(R.id.in_app_home).setClickable(false);
    }

    @Override
    public void onDestroy(){
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.in_app_popup_image:
                Log.e("ALEX","CLICK IMAGE");
                timer.cancel();
                Intent data = new Intent();
                // The tap returns the stored url under "landing-url" with RESULT_OK.
                data.putExtra("landing-url", this.url);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.in_app_cancel:
                // No result is set on this path, so the caller gets the default cancelled result,
                // the same as when the timer expires.
                timer.cancel();
                finish();
                break;
        }
    }
}
