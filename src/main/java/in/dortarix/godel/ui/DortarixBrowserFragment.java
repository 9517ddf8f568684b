/*
 * Runs one payment in a web view and reports its single end to the BrowserCallback stored by
 * DortarixSafeBrowser.start. onCreate feeds the arguments into PaymentDetails, SessionInfo and the
 * optional DortarixLater, and onCreateView feeds them into the page load. The web view client
 * calls endUrlReached, the chrome client and the back-press handling call cancelPayment, and
 * onDestroy aborts. The finished flag and the one-time takeCallback make the first of these the
 * only end reported. close pops this fragment's back-stack entry when a callback was taken, and
 * otherwise finishes the host activity.
 */
package in.dortarix.godel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.browser.DortarixWebChromeClient;
import in.dortarix.godel.browser.DortarixWebViewClient;
import in.dortarix.godel.core.PaymentDetails;
import in.dortarix.godel.core.RestClient;
import in.dortarix.godel.ui.uber.UberController;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;
import in.dortarix.juspaylater.DortarixLater;
import in.dortarix.juspaylater.DortarixLaterParams;
import in.dortarix.juspaysafe.BrowserCallback;
import in.dortarix.juspaysafe.DortarixSafeBrowser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * The payment browser: a web view that loads the arguments' "url" (posting "postData" when given)
 * and ends at an end URL of DortarixSafeBrowser, or when the user cancels.
 */
public class DortarixBrowserFragment extends Fragment {

    public static final String TAG = DortarixBrowserFragment.class.getName();

    public UberController uberController;
    private DortarixWebView webView;
    private PaymentDetails paymentDetails;
    private DortarixLater dortarixLater;
    /**
     * Set by the first of endUrlReached or abort and never reset, so one fragment reports at most
     * one end.
     */
    private boolean finished;

    public static void openDortarixConnection() {
        // the gateway keeps its session in cookies, which the web view must accept
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * The context is not used; both forms only turn on cookie acceptance.
     */
    public static void openDortarixConnection(Context context) {
        openDortarixConnection();
    }

    /**
     * Posts the payload to the gateway and returns the response body, or null when the call fails.
     * Blocks, so it must run off the main thread.
     */
    public static String loadOrderStatus(Map<String, Object> payload, String url) {
        try {
            return new String(new RestClient().postData(url, payload), "UTF-8");
        } catch (IOException e) {
            DortarixLogger.logException(TAG, "Order status call failed", e);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentDetails = new PaymentDetails(getArguments());
        // Replaces the previous session's values with this payment's String arguments.
        SessionInfo.getInstance().setSession(getArguments());
        if (getArguments() != null && getArguments().getSerializable("dortarixLaterParams") != null) {
            // dortarixLater is left null when the "dortarixLaterParams" argument is missing, so
            // callers of getDortarixLater must check for null.
            dortarixLater = new DortarixLater(new Dialog(getActivity()), (DortarixLaterParams) getArguments().getSerializable("dortarixLaterParams"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The web view exists only from onCreateView onwards, so getWebView returns null before
        // that.
        webView = new DortarixWebView(getActivity());
        // The clients come from protected factory methods, so a subclass can supply its own
        // clients, and both clients keep a reference to this fragment.
        webView.setWebViewClient(newWebViewClient(webView));
        webView.setWebChromeClient(newWebChromeClient());
        uberController = new UberController(webView, null);
        String url = getArguments() == null ? null : getArguments().getString("url");
        String postData = getArguments() == null ? null : getArguments().getString("postData");
        DortarixLogger.log(TAG, "Opening payment page " + url);
        // When post data is given, the page is opened with a POST of its bytes; otherwise the URL
        // is loaded with a GET.
        if (postData != null) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
        return webView;
    }

    protected DortarixWebViewClient newWebViewClient(DortarixWebView wView) {
        return new DortarixWebViewClient(wView, this);
    }

    protected DortarixWebChromeClient newWebChromeClient() {
        return new DortarixWebChromeClient(this);
    }

    public DortarixWebView getWebView() {
        return webView;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getFragmentContext() {
        return getActivity();
    }

    public PaymentDetails getPaymentDetails() {
        return paymentDetails;
    }

    public DortarixLater getDortarixLater() {
        return dortarixLater;
    }

    /**
     * Builds the JSON handed to the callbacks. For example, status("cancelled", u) gives
     * {"status":"cancelled","url":u}, and a null url leaves the "url" key out.
     */
    private static JSONObject status(String state, String url) {
        JSONObject status = new JSONObject();
        try {
            status.put("status", state);
            status.put("url", url);
        } catch (JSONException e) {
            DortarixLogger.logException(TAG, "Status not built", e);
        }
        return status;
    }

    public void endUrlReached(String url) {
        if (finished) return;
        finished = true;
        GodelTracker.getInstance().trackEvent(new Event().setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO).setLabel("end_url_reached").setValue(url));
        // takeCallback clears the stored callback, so a later abort finds null and reports
        // nothing.
        BrowserCallback callback = DortarixSafeBrowser.takeCallback();
        if (callback != null) {
            // Both overloads are called: first the status form, whose default body in
            // BrowserCallback is empty, and then the plain URL form.
            callback.endUrlReached(webView, status("end_url_reached", url));
            callback.endUrlReached(url);
            close(true);
        }
    }

    /**
     * True asks the user first; false cancels at once.
     */
    public void dortarixBackPressedHandler(boolean showDialog) {
        if (showDialog) {
            showCancelTransactionDialog();
        } else {
            cancelPayment();
        }
    }

    public void showCancelTransactionDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("Do you want to cancel this transaction?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelPayment();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public void cancelPayment() {
        // The cancel is tracked on every call, even after the payment has already ended.
        GodelTracker.getInstance().trackEvent(new Event().setCategory(Event.Category.UI)
                .setAction(Event.Action.CLICK).setLabel("payment").setValue("cancelled"));
        // abort returns true only when it took a callback, which close reads as "opened by
        // DortarixSafeBrowser" and answers by popping the back stack instead of finishing the
        // activity.
        close(abort());
    }

    private boolean abort() {
        if (finished) return false;
        finished = true;
        BrowserCallback callback = DortarixSafeBrowser.takeCallback();
        if (callback != null) {
            // The web view is null when the cancel comes before onCreateView, so the url is sent
            // as null.
            callback.onTransactionAborted(status("cancelled", webView == null ? null : webView.getUrl()));
        }
        return callback != null;
    }

    /**
     * Opened by DortarixSafeBrowser the browser leaves its host's back stack, else it ends its own
     * activity.
     */
    private void close(boolean safeBrowser) {
        FragmentManager manager = getFragmentManager();
        if (safeBrowser && manager != null) {
            // The inclusive pop by TAG removes the entry added by DortarixSafeBrowser.start, and
            // with it this fragment.
            manager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // leaving the browser (back) before an end URL aborts the payment
        Activity activity = getActivity();
        // A fragment destroyed for a configuration change such as a rotation is recreated, so it
        // does not abort. Because of the finished flag, abort does nothing once the payment has
        // already ended.
        if (activity == null || !activity.isChangingConfigurations()) {
            abort();
        }
        super.onDestroy();
    }
}
