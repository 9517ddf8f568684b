/*
 * Hosts the search screen. It sets the layout and initializes SharedPref and AppConfig if needed.
 * Then it adds FragmentAdvancedSearch when the "enable_new_search_suggestion_app" config value is
 * exactly "true", which is also the default.
 */
package com.evlanix.android.search;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;

import especial.core.util.SharedPref;

public class NewSearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SharedPref.getInstance().init(this);

        if (!AppConfig.getInstance().isInitialized()) {
            AppConfig.getInstance().init(getApplicationContext());
        }

        boolean isNewSuggestionSearch = AppConfig.getInstance().get("enable_new_search_suggestion_app", "true").equals("true");
        // On recreation the fragment manager restores the existing fragment, so adding only when
        // savedInstanceState is null avoids a second copy.
        if(isNewSuggestionSearch && savedInstanceState == null){
            FragmentAdvancedSearch fragment = new FragmentAdvancedSearch();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }

    }
}
