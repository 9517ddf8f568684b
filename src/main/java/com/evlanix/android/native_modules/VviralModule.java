/*
 * Exposes navigation actions to React Native JavaScript under the module name "vviral": closing
 * the screen, opening cart or search, sharing text through the system chooser, and routing a URL.
 * The bridge methods act on getCurrentActivity() and skip their navigation when it is null.
 * Several of them treat a VviralActivity in front differently, finishing it or returning a result
 * instead of only stacking a new screen.
 */
package com.evlanix.android.native_modules;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.VviralActivity;
import com.evlanix.android.cart.ReactCartActivity;
import com.evlanix.android.search.NewSearchActivity;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.UrlUtil;

public class VviralModule extends ReactContextBaseJavaModule {

    public VviralModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "vviral";
    }

    @ReactMethod
    public void finish(){
        // Only a VviralActivity that is not already finishing is closed; any other screen in front
        // stays open.
        if(getCurrentActivity() != null && getCurrentActivity() instanceof VviralActivity && !getCurrentActivity().isFinishing()){
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void openCart() {

        showCart(null);
    }

    @ReactMethod
    public void share(String title, String msg, String src) {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        // Message and source are joined with no separator, e.g. "Read " and "more" give "Read
        // more".
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg + src);
        if(getCurrentActivity() != null) {
            getCurrentActivity().startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }
    }

    public void showCart(String refSource){

        if(getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            Intent cartIntent = new Intent(getCurrentActivity(), ReactCartActivity.class);
            getCurrentActivity().startActivity(cartIntent);
            // The cart starts before the VviralActivity finishes, so that activity leaves the back
            // stack and pressing back from the cart skips it.
            if(getCurrentActivity() instanceof VviralActivity){
                getCurrentActivity().finish();
            }
        }
    }

    @ReactMethod
    public void search(){

        // Both branches start the same search intent with request code 10012; only the
        // VviralActivity branch also records "Vviral" as the analytics feed and product-page
        // source.
        if(getCurrentActivity() != null && getCurrentActivity() instanceof VviralActivity){

            Intent newsearchIntent = new Intent(getCurrentActivity(), NewSearchActivity.class);
            newsearchIntent.putExtra("source","search");
            newsearchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            CommonAnalyticsUtil.getInstance().setFeedSource("Vviral");
            CommonAnalyticsUtil.getInstance().setSourceofPDP("Vviral");
            getCurrentActivity().startActivityForResult(newsearchIntent, 10012);
        }
        else if(getCurrentActivity() != null){
            Intent newsearchIntent = new Intent(getCurrentActivity(), NewSearchActivity.class);
            newsearchIntent.putExtra("source","search");
            newsearchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getCurrentActivity().startActivityForResult(newsearchIntent, 10012);
        }
    }

    @ReactMethod
    public void openUrl(String url){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("url", url);
        // From a VviralActivity the URL is returned as result code 100 with type "vviraltourl" and
        // the activity closes, leaving whatever started it for a result to handle it; from
        // HomeActivity the URL opens directly; from any other activity nothing happens.
        if(getCurrentActivity() != null && getCurrentActivity() instanceof VviralActivity && !getCurrentActivity().isFinishing()){

            intent.putExtra("type", "vviraltourl");
            intent.putExtra("url", url);
            getCurrentActivity().setResult(100,intent);
            getCurrentActivity().finish();
        }
        else if(getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity){

            UrlUtil.openUrl(url, (HomeActivity) getCurrentActivity());
        }
    }
}
