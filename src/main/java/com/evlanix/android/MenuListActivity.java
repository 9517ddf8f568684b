/*
 * Shows a slide-in side menu built from a string array in the Intent and returns the index of the
 * tapped row as the activity result. onCreate dims the window behind, copies the "user_items"
 * extra into a list and inflates one row per entry. Each row gets a click listener that returns
 * its own index. dispatchTouchEvent treats a touch in the strip of screen left of the panel as a
 * back press, so tapping beside the menu closes it. onItemClick produces a result in the same
 * shape as the row listeners.
 */
package com.evlanix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;

@Instrumented
public class MenuListActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    String[] user_items = null;
    ArrayList<String> menuItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition and the dimming of the content behind are set before super.onCreate so
        // they apply as this window opens; 0.55 darkens the screen behind by a little over half.
        overridePendingTransition(R.anim.style_right_to_left, R.anim.style_left_to_right);
        getWindow().getAttributes().dimAmount = 0.55f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_list_items);
        // The extra must be present, because a null array makes the copy loop throw on its length.
        user_items = getIntent().getStringArrayExtra("user_items");
        menuItemList = new ArrayList<>();
        for (int i=0; i<user_items.length ;i++) {
            menuItemList.add(user_items[i]);
        }
        ViewGroup itemContainer = (ViewGroup)findViewById(R.id.menu_list_items);
        for (int i=0; i<menuItemList.size() ; i++) {
            View view = getLayoutInflater().inflate(R.layout.each_item_of_list,null);
            View view1 = view;

            // Each listener captures its own final copy of the index, so for example the third row
            // returns position 2.
            final int position = i;
            // Every row is full width and 56 dp high, converted to pixels for the device's screen
            // density.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixel(56, getApplicationContext()));
            view1.setLayoutParams(layoutParams);

            TextView textView = (TextView) view.findViewById(R.id.feed_title_of_menu);
            textView.setText(""+menuItemList.get(i));

            // The stored notification count is compared as a string with "0", so any other value
            // shows the badge; the badge is looked up in the activity's content view, not in the
            // inflated row.
            if(menuItemList.get(i).equalsIgnoreCase("My Notifications") && !String.valueOf(SharedPref.getInstance().getPrefInt("notification_count")).equalsIgnoreCase("0")){
                ImageView imageView = (ImageView)findViewById(R.id.actionbar_notifcation_count);
                imageView.setVisibility(View.VISIBLE);
            }
             View.OnClickListener onClickListener = new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     Intent intent = new Intent();
                     intent.putExtra("position", position);
                     // The caller reads "position" as an index into the user_items array it sent.
                     setResult(RESULT_OK, intent);
                     finish();
                 }
             };
            if (!(view1 instanceof View)) {
                view1.setOnClickListener(onClickListener);
            } else {
                ViewInstrumentation.setOnClickListener(view1, onClickListener);
            }
            itemContainer.addView(view1);
        }


    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied again on exit so that closing the menu is animated too.
        overridePendingTransition(R.anim.style_right_to_left, R.anim.style_left_to_right);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().findViewById(R.id.menu_list_items).getHitRect(rect);

        WindowManager windowManager = getWindowManager();
        @SuppressWarnings("deprecation")
        int deviceWidth = windowManager.getDefaultDisplay().getWidth();
        int menuWidth = rect.width();
        // For example, on a screen 1080 px wide with an 800 px panel, any touch with x below 280
        // closes the menu.
        int screenOtherSide = deviceWidth - menuWidth;

        // a touch left of the menu panel closes the menu
        int eventX = (int) ev.getX();
        if(eventX < screenOtherSide) onBackPressed();
        // The event is still dispatched after a close, so views can go on receiving it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // The same "position" key as the row listeners is used, so the caller handles both the
        // same way.
        intent.putExtra("position", i);
        setResult(RESULT_OK, intent);
        finish();
    }
}
