/*
 * Hosts the chat screen: onCreate places a FragmentChat, fetches the customer's contact phone, and
 * turns chat item clicks into a product details fragment plus a "Buy now" toolbar item. Buying
 * pops the details fragment through onBackPressed, then posts a place-order request; on success a
 * confirmation line is added to the chat. The toolbar item (id 1) is kept in step with the back
 * stack: it is removed when the last details fragment is popped. With an empty back stack, back
 * restarts HomeActivity as a fresh task.
 */
package com.evlanix.android.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.NewProductDetailsFragment;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import okhttp3.Request;

import especial.core.okhttp.HttpCon;
import especial.core.util.AppConfig;
import especial.core.util.URLs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends HomeActivity {

    private final String TAG = "ChatActivity";
    private FragmentChat chatFragment;
    /**
     * Set by the details fragment through setDetails and read by both buy paths; stays null until
     * a product has reported itself.
     */
    private Product last_selected_product;
    /**
     * Fallback phone from the contact request; null until that request succeeds with a phone
     * field.
     */
    private String user_contact_phone;
    private Toolbar myToolbar;

    @Override
    public void onBackPressed() {
        // 0 means only the chat is showing; 1 means a single details fragment sits on top.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            Intent in = new Intent(ChatActivity.this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK discards this task, so back from the chat lands on a fresh
            // HomeActivity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(in);
        } else {
            // Popping the last details fragment leaves nothing to buy, so Buy now is removed
            // before the pop.
            if (count == 1 && myToolbar.getMenu().findItem(1) != null) {
                myToolbar.getMenu().removeItem(1);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setToolbar();
        chatFragment = new FragmentChat();
        chatFragment.setCallback(new ItemClickCallback() {
                                     @Override
                                     public void itemClick(String slug) {
                                         FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                                         // Each clicked slug stacks a new details fragment on the
                                         // back stack, so back returns to the chat.
                                         NewProductDetailsFragment fragment = new NewProductDetailsFragment(slug);
                                         fragment.setPlaceOrderCallback(new ItemBuyCallback() {
                                             @Override
                                             public void setDetails(Product p) {
                                                 last_selected_product = p;
                                             }

                                             @Override
                                             public void buy() {
                                                 if (last_selected_product != null) {
                                                     // Pops the details fragment first, removing Buy now
                                                     // when it was the only one, then orders the
                                                     // remembered product.
                                                     onBackPressed();
                                                     initiatePlaceOrder(last_selected_product.getProductId());
                                                 }
                                             }
                                         });
                                         f.add(R.id.contentContainer, fragment,
                                                 "_fragment_").addToBackStack("_fragment_").commitAllowingStateLoss();
                                         // Id 1 is the item onBackPressed looks for. The listener
                                         // returns false, leaving the click unhandled, when no
                                         // product has reported itself yet.
                                         myToolbar.getMenu().add(Menu.NONE, 1, 101, "Buy now").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                             @Override
                                             public boolean onMenuItemClick(MenuItem menuItem) {
                                                 if (last_selected_product != null) {
                                                     onBackPressed();
                                                     initiatePlaceOrder(last_selected_product.getProductId());
                                                     return true;
                                                 }
                                                 return false;
                                             }
                                         }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                         myToolbar.invalidate();
                                     }

                                     @Override
                                     public void scrolltobottom() {

                                     }

                                     @Override
                                     public void retry(Chats.Inputs chat) {

                                     }
                                 }
        );
        // A phone field in the reply fills user_contact_phone. Empty or non-JSON replies leave it
        // unchanged, and the error and failure callbacks do nothing.
        HttpCon.getInstance().get(Uri.parse("chat/get_customer_contact.json"),
                new HttpCon.HttpConCallback<String>() {
                    @Override
                    public void success(int statusCode, String responseBody, Request response) {
                        Log.e(TAG, responseBody);
                        if (responseBody != null && !responseBody.isEmpty()) {
                            try {
                                JSONObject resObj = JSONObjectInstrumentation.init(responseBody);
                                if (resObj.has("phone")) {
                                    user_contact_phone = resObj.optString("phone");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void error(int code) {

                    }

                    @Override
                    public void failed() {

                    }
                }, String.class);
        // commitAllowingStateLoss lets the transaction proceed even after the activity state has
        // been saved.
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.add(R.id.frame_container, chatFragment, "_fragment_chat_");
        f.commitAllowingStateLoss();
    }

    public void setToolbar() {
        myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setContentInsetsAbsolute(0, 0);
        // Title comes from AppConfig under chat_assistant_title, with ShopChat as the fallback.
        myToolbar.setTitle(AppConfig.getInstance().get("chat_assistant_title", "ShopChat"));
        myToolbar.inflateMenu(R.menu.chat_home_menu);
        myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_chat_settings:
                        ChatSettings chatSettings = new ChatSettings();
                        chatSettings.show(getSupportFragmentManager(), "CHAT_SETTINGS");
                        return true;
                    default:
                        return false;
                }
            }
        });
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_2x);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Prefers the phone saved in preferences and falls back to the fetched contact phone, which
     * may still be null. The chat shows a product-selected line before anything is sent. For
     * product 42 the body carries campaign_name ShopChat, the phone, product_id 42, and lang from
     * the chat_language preference or the device language, such as "en".
     */
    public void initiatePlaceOrder(int product_id) {
        String phone = SharedPref.getInstance().getPrefString("phone");
        if (phone == null)
            phone = user_contact_phone;
        chatFragment.addChat("LEFT", getString(R.string.chat_product_selected), null, null, false, false);
        try {
            JSONObject objMain = new JSONObject();
            objMain.put("campaign_name", "ShopChat");
            objMain.put("phone", phone);
            objMain.put("product_id", product_id);
            objMain.put("lang", (String) SharedPref.getInstance().getPref("chat_language", Locale.getDefault().getLanguage()));
            HttpCon.getInstance().post(Uri.parse(URLs.HOST + "chat/place_order.json"),
                    objMain, new HttpCon.HttpConCallback<String>() {
                        @Override
                        public void success(int statusCode, String responseBody, Request response) {
                            Log.e(TAG, "success:  " + responseBody);
                            // Only success adds this message; error and failure leave the chat
                            // unchanged.
                            chatFragment.addChat("LEFT", getString(R.string.chat_order_callback_message), null, null, false, false);
                        }

                        @Override
                        public void error(int code) {

                        }

                        @Override
                        public void failed() {

                        }
                    }, String.class);

        } catch (JSONException e) {
            // On a JSON error nothing is posted, so only the product-selected line remains.
            Log.e(TAG, "onClick: ", e);
        }
    }

}
