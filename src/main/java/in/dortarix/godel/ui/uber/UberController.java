package in.dortarix.godel.ui.uber;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * The assist overlay ("uber") over the bank page, and the keyboard the page asks for. The plain
 * browser has no overlay view, so only the keyboard requests take effect there.
 */
public class UberController {

    private final View webView;
    private View uberView;

    public UberController(View webView, View uberView) {
        this.webView = webView;
        this.uberView = uberView;
    }

    public void setUberVisible(boolean visible) {
        if (uberView != null) uberView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void destroyUber() {
        if (uberView != null && uberView.getParent() instanceof ViewGroup) {
            ((ViewGroup) uberView.getParent()).removeView(uberView);
        }
        uberView = null;
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showKeyboard() {
        webView.requestFocus();
        inputMethodManager().showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
    }

    // the web view takes the keyboard kind from the page's focused input field
    public void showNumericKeyboard() {
        showKeyboard();
    }

    public void showPasswordKeyboard() {
        showKeyboard();
    }

    public void showPhoneKeyboard() {
        showKeyboard();
    }

    public void hideKeyboard() {
        inputMethodManager().hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }
}
