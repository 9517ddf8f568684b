/*
 * Hides the soft keyboard for the SearchListener's search view. It gets the input method service
 * through the listener's activity, and it reads both fields only when it runs.
 */
package com.evlanix.android.listener;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {
    final SearchListener searchListener;

    HideKeyboardRunnable(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) searchListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchListener.searchView.getWindowToken(), 0);
    }
}
