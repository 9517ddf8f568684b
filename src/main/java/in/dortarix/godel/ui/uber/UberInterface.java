/*
 * Exposes native calls to JavaScript running in a WebView. Page scripts can run code in the ACS
 * web view, hide or tear down the uber overlay, hand back a result, navigate, ask for a soft
 * keyboard type and report analytics. Bridge calls arrive on a WebView background thread, so
 * methods that touch the web view or the uber controller hop onto the UI thread with
 * runOnUiThread. The tracking methods build an Event and pass it to the GodelTracker singleton
 * directly from the calling thread. All UI work goes through the fragment given to the constructor
 * and its uberController.
 */
package in.dortarix.godel.ui.uber;

import android.webkit.JavascriptInterface;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.ui.DortarixWebView;
import in.dortarix.godel.util.DortarixLogger;

import java.util.Date;

import org.json.JSONObject;

public class UberInterface
{
  private static final String className = UberInterface.class.getName();
  private DortarixBrowserFragment browserFragment;
  /**
   * Captured once in the constructor; later calls keep using this instance even if the fragment's
   * getWebView would return a different one afterwards.
   */
  private DortarixWebView webView;
  
  public UberInterface(DortarixBrowserFragment browserFragment)
  {
    this.browserFragment = browserFragment;
    this.webView = browserFragment.getWebView();
  }
  
  @JavascriptInterface
  public void callAcsFunction(String js)
  {
    // Turns the script into a javascript: URL so that loadUrl runs it in the current page, e.g. js
    // "foo()" gives "javascript: foo()".
    final String url = "javascript: " + js;
    // WebView methods must be called on the UI thread, so the load is posted there instead of
    // running on the bridge thread.
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.webView.loadUrl(url);
      }
    });
  }
  
  @JavascriptInterface
  public void hideUber()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.setUberVisible(false);
      }
    });
  }
  
  @JavascriptInterface
  public void destroyUber()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.destroyUber();
      }
    });
  }
  
  @JavascriptInterface
  public void sendResponseToAcs(final String result)
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        // JSONObject.quote wraps the result in double quotes and escapes it, so any text reaches
        // GK.resultFromUber as one string literal, e.g. a"b becomes "a\"b".
        String str = String.format("javascript:GK.resultFromUber(%s);", JSONObject.quote(result));
        UberInterface.this.webView.loadUrl(str);
        // Runs only after the result load has been issued, inside the same UI-thread task.
        UberInterface.this.browserFragment.uberController.destroyUber();
      }
    });
  }
  
  @JavascriptInterface
  public void loadUrlInAcsWebView(final String url)
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Both steps run in one UI-thread task, so the overlay is hidden before the ACS web view
        // starts navigating to the given URL.
        UberInterface.this.browserFragment.uberController.setUberVisible(false);
        UberInterface.this.webView.loadUrl(url);
      }
    });
  }
  
  @JavascriptInterface
  public void trackJsInfo(String label, String value)
  {
    // Unlike the UI methods, tracking runs directly on the calling bridge thread because only the
    // tracker is touched.
    Event event = new Event().setCategory(Event.Category.UBER).setAction(Event.Action.INFO).setLabel(label).setCategory(Event.Category.UBER).setValue(value);
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void trackJsError(String stackTrace)
  {
    DortarixLogger.e(className, stackTrace);
    // The trace is logged locally and also sent to the tracker, stamped with the current time.
    GodelTracker.getInstance().trackStackTrace(new Date(), stackTrace);
  }
  
  @JavascriptInterface
  public void trackFallback(String reason)
  {
    // The reason is logged first, then tracked with the fixed label "reason" and the reason text
    // as its value.
    DortarixLogger.log(className, "Backing off: " + reason);
    Event event = new Event().setCategory(Event.Category.ACS).setAction(Event.Action.FALLBACK).setLabel("reason").setCategory(Event.Category.UBER).setValue(reason);
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void trackUserError(String reason)
  {
    Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel("user_errors").setCategory(Event.Category.UBER).setValue(reason);
    GodelTracker.getInstance().trackEvent(event);
    DortarixLogger.d(className, "User error: " + reason);
  }
  
  @JavascriptInterface
  public void trackDomCheckFailure(String path)
  {
    Event event = new Event().setCategory(Event.Category.ACS).setAction(Event.Action.CHECK).setLabel("dom_check_failure").setCategory(Event.Category.UBER).setValue(path);
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void trackJsOnPageLoad()
  {
    // The value is the current time in milliseconds since the epoch, written as a decimal string.
    Event event = new Event().setCategory(Event.Category.ACS).setAction(Event.Action.INFO).setLabel("js_page_load").setCategory(Event.Category.UBER).setValue(String.valueOf(new Date().getTime()));
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void trackEvent(String category, String action, String label, String value)
  {
    // Category and action arrive from JavaScript as names and go through setCategoryName and
    // setActionName instead of fixed enum constants.
    Event event = new Event().setCategoryName(category).setActionName(action).setLabel(label).setCategory(Event.Category.UBER).setValue(value);
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void requestKeyboardShow()
  {
    // Keyboard requests are forwarded to the uber controller on the UI thread. The numeric,
    // password and phone variants also log the request after making it.
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.showKeyboard();
      }
    });
  }
  
  @JavascriptInterface
  public void requestNumericKeyboardShow()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.showNumericKeyboard();
        DortarixLogger.log(UberInterface.className, "Requesting to show Numeric keyboard in uberInterface");
      }
    });
  }
  
  @JavascriptInterface
  public void requestPasswordKeyboardShow()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.showPasswordKeyboard();
        DortarixLogger.log(UberInterface.className, "Requesting to show Password keyboard in uberInterface");
      }
    });
  }
  
  @JavascriptInterface
  public void requestKeyboardHide()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.hideKeyboard();
      }
    });
  }
  
  @JavascriptInterface
  public void requestPhoneKeyboardShow()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        UberInterface.this.browserFragment.uberController.showPhoneKeyboard();
        DortarixLogger.log(UberInterface.className, "Requesting to show Phone keyboard in uberInterface");
      }
    });
  }
}
