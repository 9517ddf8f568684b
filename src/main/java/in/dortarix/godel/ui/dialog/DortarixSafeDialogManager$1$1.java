package in.dortarix.godel.ui.dialog;

import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

class DortarixSafeDialogManager$1$1
  implements Runnable
{
  final DortarixSafeDialogManager$1 this$1;
  
  DortarixSafeDialogManager$1$1(DortarixSafeDialogManager$1 this$1)
  {
    this.this$1 = this$1;
  }
  
  public void run()
  {
    DortarixSafeDialogManager.ImageDownloader downloader = this.this$1.this$0.new ImageDownloader(this.this$1.this$0.browserFragment.getHostActivity());
    String[] urls = { "https://assets.example/imageResources/info/info_dialog.png", null, null };
    // AsyncTask execution goes through the New Relic instrumentation
    if (!(downloader instanceof AsyncTask)) {
      downloader.execute(urls);
    } else {
      AsyncTaskInstrumentation.execute((AsyncTask) downloader, urls);
    }
  }
}
