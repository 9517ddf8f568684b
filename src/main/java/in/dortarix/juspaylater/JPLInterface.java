/*
 * JavaScript bridge for the pay-later flow. Page scripts call it to hide or cancel the dialog,
 * cancel the payment, start the flow, report timeouts, query eligibility and responses, track
 * analytics and store small string values. Methods that change the UI post to the host activity's
 * UI thread, while the query methods run on the bridge thread and return straight to JavaScript.
 * Most calls reach the pay-later object through browserFragment.getDortarixLater() at call time,
 * but hideDialog uses the instance passed to the constructor. Key/value data lives in a
 * KeyValueStore built from the host activity.
 */
package in.dortarix.juspaylater;

import android.webkit.JavascriptInterface;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.KeyValueStore;

import java.util.Date;

public class JPLInterface
{
  private static final String className = JPLInterface.class.getName();
  private DortarixBrowserFragment browserFragment;
  /**
   * Fixed at construction and used only by hideDialog; the other methods ask the fragment for its
   * current instance on each call.
   */
  private DortarixLater dortarixLater;
  private KeyValueStore keyValueStore;
  
  public JPLInterface(DortarixBrowserFragment browserFragment, DortarixLater dortarixLater)
  {
    this.browserFragment = browserFragment;
    this.dortarixLater = dortarixLater;
    this.keyValueStore = new KeyValueStore(browserFragment.getHostActivity());
  }
  
  @JavascriptInterface
  public void hideDialog()
  {
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (JPLInterface.this.dortarixLater != null)
        {
          JPLInterface.this.dortarixLater.hideDialog();
          return;
        }
        // With no pay-later object, nothing is hidden and the failure is only reported to the
        // tracker.
        GodelTracker.getInstance().trackError("Couldn't hide jplDialog as dortarixLater was null in JPLInterface");
      }
    });
  }
  
  @JavascriptInterface
  public void showCancelTransactionDialog()
  {
    // The show event is tracked on the bridge thread before the dialog is requested on the UI
    // thread.
    Event event = new Event().setLabel("jpl_dialog_cancel").setValue("show").setAction(Event.Action.INFO).setCategory(Event.Category.UI);
    GodelTracker.getInstance().trackEvent(event);
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (JPLInterface.this.browserFragment != null)
        {
          JPLInterface.this.browserFragment.showCancelTransactionDialog();
          return;
        }
        GodelTracker.getInstance().trackError("Couldn't show backbutton dialog as browserFragment was null in JPLInterface");
      }
    });
  }
  
  @JavascriptInterface
  public void cancelPayment()
  {
    // hideDialog posts its own UI task first, and the cancel task below is posted after it, so the
    // dialog hide is attempted before the fragment cancels the payment.
    hideDialog();
    Event event = new Event().setLabel("jpl").setValue("jpl_cancel_payment").setAction(Event.Action.INFO).setCategory(Event.Category.UI);
    GodelTracker.getInstance().trackEvent(event);
    this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
    {
      public void run()
      {
        DortarixLogger.log(JPLInterface.className, "Backbutton - Showing Dialog from AcsInterface");
        JPLInterface.this.browserFragment.cancelPayment();
      }
    });
  }
  
  @JavascriptInterface
  public String getJPLResponse(String step)
  {
    // Runs on the bridge thread, not the UI thread. Returns null to JavaScript when there is no
    // fragment or no pay-later object.
    if ((this.browserFragment == null) || (this.browserFragment.getDortarixLater() == null)) {
      return null;
    }
    return this.browserFragment.getDortarixLater().getResponse(step);
  }
  
  @JavascriptInterface
  public void loadPaylaterFlow()
  {
    // If any link in the chain is null, the call is silently ignored.
    if ((this.browserFragment != null) && (this.browserFragment.getHostActivity() != null) && (this.browserFragment.getDortarixLater() != null)) {
      this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          JPLInterface.this.browserFragment.getDortarixLater().loadPaylaterFlow();
        }
      });
    }
  }
  
  @JavascriptInterface
  public void getTimeout(final String stage)
  {
    // Forwards the stage name to onTimeout on the UI thread; nothing is returned to JavaScript.
    if ((this.browserFragment != null) && (this.browserFragment.getHostActivity() != null) && (this.browserFragment.getDortarixLater() != null)) {
      this.browserFragment.getHostActivity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          JPLInterface.this.browserFragment.getDortarixLater().onTimeout(stage);
        }
      });
    }
  }
  
  @JavascriptInterface
  public boolean isEligibleForJPL()
  {
    // Reports false instead of failing when the pay-later object is not available.
    if ((this.browserFragment == null) || (this.browserFragment.getDortarixLater() == null)) {
      return false;
    }
    return this.browserFragment.getDortarixLater().isEligible();
  }
  
  @JavascriptInterface
  public boolean isShowingJPLDialog()
  {
    if ((this.browserFragment == null) || (this.browserFragment.getDortarixLater() == null)) {
      return false;
    }
    return this.browserFragment.getDortarixLater().isShowingDialog();
  }
  
  @JavascriptInterface
  public void trackJsInfo(String label, String value)
  {
    // Unlike the uber bridge, events from this bridge are filed under the GODEL category.
    Event event = new Event().setCategory(Event.Category.GODEL).setAction(Event.Action.INFO).setLabel(label).setValue(value);
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void trackJsError(String stackTrace)
  {
    DortarixLogger.e(className, stackTrace);
    GodelTracker.getInstance().trackStackTrace(new Date(), stackTrace);
  }
  
  @JavascriptInterface
  public void trackEvent(String action, String label, String value)
  {
    Event event = new Event().setCategory(Event.Category.GODEL).setActionName(action).setLabel(label).setValue(value);
    GodelTracker.getInstance().trackEvent(event);
  }
  
  @JavascriptInterface
  public void addDataToSharedPrefs(String key, String value)
  {
    if (this.keyValueStore != null) {
      this.keyValueStore.put(key, value);
    }
  }
  
  @JavascriptInterface
  public String getDataFromSharedPrefs(String key)
  {
    if (this.keyValueStore != null) {
      // A missing key comes back as the empty string, not null.
      return this.keyValueStore.get(key, "");
    }
    return null;
  }
  
  @JavascriptInterface
  public void clearLogStore()
  {
    GodelTracker.getInstance().clearLogStore();
  }
}
