/*
 * Exposes the Primo screen's navigation actions to React Native under the name "primo": closing
 * the screen, opening the cart or search, and handing a feed URL back. Each action reads the
 * current activity from the bridge and acts only when one exists. Several actions also check
 * whether it is a MrPrimoActivity, which is then finished or given a result so the screen that
 * started it can resume. goToCart and openCart share showCart, and goToCart first stores a
 * preference flag.
 */
package com.evlanix.android.native_modules;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.MrPrimoActivity;
import com.evlanix.android.cart.ReactCartActivity;
import com.evlanix.android.search.NewSearchActivity;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.UrlUtil;

import especial.core.util.SharedPref;

public class PrimoModule extends ReactContextBaseJavaModule {

    public PrimoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "primo";
    }

    @ReactMethod
    public void finish() {
        // Only closes a MrPrimoActivity that is not already finishing, so a call made while
        // another screen is in front does nothing.
        if (getCurrentActivity() != null && getCurrentActivity() instanceof MrPrimoActivity && !getCurrentActivity().isFinishing()) {
            getCurrentActivity().finish();
        }

    }

    @ReactMethod
    public void goToCart ()  {
        // Stores the string "true", not a boolean, under "optPrimo" before opening the cart;
        // openCart skips this step.
        SharedPref.getInstance().setPref("optPrimo","true");
        showCart(null);
    }

    @ReactMethod
    public void openCart() {
        showCart(null);
    }

    public void showCart(String url) {
            if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
                Intent intent = new Intent(getCurrentActivity(), ReactCartActivity.class);
                getCurrentActivity().startActivity(intent);
                // The cart is started before the Primo screen is finished, so it launches from the
                // current activity; any other activity stays on the back stack under the cart.
                if (getCurrentActivity() instanceof MrPrimoActivity) {
                    getCurrentActivity().finish();
                }
            }

    }


    @ReactMethod
    public void search() {

        Intent searchIntent;
        // Both branches start the same search screen with request code 10012, which comes back to
        // that activity's onActivityResult; only the Primo branch also tags the analytics feed and
        // product-page sources as "Primo".
        if (getCurrentActivity()!=null && getCurrentActivity() instanceof MrPrimoActivity){
            searchIntent = new Intent(getCurrentActivity(), NewSearchActivity.class);
            searchIntent.putExtra("source", "search");
            searchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            CommonAnalyticsUtil.getInstance().setFeedSource("Primo");
            CommonAnalyticsUtil.getInstance().setSourceofPDP("Primo");
            getCurrentActivity().startActivityForResult(searchIntent, 10012);
        }
        else if (getCurrentActivity() != null) {
            searchIntent = new Intent(getCurrentActivity(), NewSearchActivity.class);
            searchIntent.putExtra("source", "search");
            searchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getCurrentActivity().startActivityForResult(searchIntent, 10012);
        }

    }

    @ReactMethod
    public void goToFeed(String url) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("url", url);
        // From the Primo screen the URL goes back to its caller with result code 100 and type
        // "primotourl". From HomeActivity it is opened in place, and from any other activity, or
        // with none, nothing happens.
        if (getCurrentActivity() != null && getCurrentActivity() instanceof MrPrimoActivity && !getCurrentActivity().isFinishing()) {
            intent.putExtra("type", "primotourl");
            intent.putExtra("url", url);
            getCurrentActivity().setResult(100, intent);
            getCurrentActivity().finish();
        } else if (getCurrentActivity() != null && getCurrentActivity() instanceof HomeActivity) {
            UrlUtil.openUrl(url, ((HomeActivity)getCurrentActivity()));
        }
    }
}
