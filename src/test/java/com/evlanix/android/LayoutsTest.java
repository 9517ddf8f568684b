/*
 * Inflates every file under the app's layout resource directory with AppTheme applied and collects
 * each failure. One run therefore reports all broken layouts rather than stopping at the first.
 */
package com.evlanix.android;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutOfTheAppInflatesInItsTheme() {
        // The launcher sets up the Facebook SDK before any screen shows its login button.
        FacebookSdk.setApplicationId(especial.core.util.Constants.fb_id);
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // The theme is set before the inflater is taken, so layouts resolve theme attributes
        // against AppTheme.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // A relative File path resolves against the working directory of the test process.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // The resource id is looked up by file name. A parent is passed so that layout
                // params resolve, but attachToRoot is false.
                inflater.inflate(activity.getResources().getIdentifier(name, "layout", "com.evlanix.android"),
                        new FrameLayout(activity), false);
            } catch (Exception | Error e) {
                // Catching Error as well as Exception keeps one layout's failure from ending the
                // loop.
                failed.add(name + ": " + e);
            }
        }
        // The message gives the layout count and one line per failure.
        assertTrue(files.length + " layouts, failed:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
