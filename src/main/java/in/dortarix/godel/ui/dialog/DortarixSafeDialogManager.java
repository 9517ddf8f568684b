/*
 * Builds an info AlertDialog around an empty ImageView. When the dialog shows, a posted runnable
 * starts an AsyncTask that fetches the picture on a worker thread and sets it into that ImageView
 * on the main thread. Only one manager is kept at a time, and it is tied to the fragment last
 * passed to getInstance.
 */
package in.dortarix.godel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.DortarixLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The "secure payment" info dialog of the payment browser; its picture is downloaded once the
 * dialog shows (InfoImageLoader).
 */
public class DortarixSafeDialogManager {

    private static final String TAG = DortarixSafeDialogManager.class.getName();
    private static DortarixSafeDialogManager instance;
    final DortarixBrowserFragment browserFragment;
    private ImageView infoImage;

    private DortarixSafeDialogManager(DortarixBrowserFragment browserFragment) {
        this.browserFragment = browserFragment;
    }

    public static synchronized DortarixSafeDialogManager getInstance(DortarixBrowserFragment browserFragment) {
        // The check compares identity: any other fragment, such as a recreated one, gets a fresh
        // manager bound to its own host activity.
        if (instance == null || instance.browserFragment != browserFragment) {
            instance = new DortarixSafeDialogManager(browserFragment);
        }
        return instance;
    }

    public void show() {
        Activity activity = browserFragment.getHostActivity();
        // infoImage is replaced on each show, and onPostExecute reads the field when it runs, so a
        // download started by an earlier show fills the latest dialog's image.
        infoImage = new ImageView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Secure payment")
                .setMessage("Your card details go to the bank over an encrypted connection and are not stored in this app.")
                .setView(infoImage)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnShowListener(new InfoImageLoader());
        dialog.show();
    }

    /**
     * Once the info dialog shows, starts its picture download (DownloadStarter).
     */
    class InfoImageLoader implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialog) {
            browserFragment.getHostActivity().runOnUiThread(new DownloadStarter());
        }
    }

    class DownloadStarter
        implements Runnable
    {
        public void run()
        {
            // A new task is built on each run because an AsyncTask instance can be executed only
            // once.
            DortarixSafeDialogManager.ImageDownloader downloader = new ImageDownloader(browserFragment.getHostActivity());
            String[] urls = { "https://assets.example/imageResources/info/info_dialog.png", null, null };
            // AsyncTask execution goes through the New Relic instrumentation
            if (!(downloader instanceof AsyncTask)) {
                downloader.execute(urls);
            } else {
                AsyncTaskInstrumentation.execute(downloader, urls);
            }
        }
    }

    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        /**
         * The activity supplies the resources for building the drawable.
         */
        private final Activity activity;

        ImageDownloader(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL of the array is read, and try-with-resources closes the stream.
            // decodeStream returns null for data it cannot decode.
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                DortarixLogger.logException(TAG, "Info image not downloaded", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // This runs on the main thread. A null bitmap from a failed or undecodable download
            // leaves the image empty.
            if (bitmap != null && infoImage != null) {
                infoImage.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            }
        }
    }
}
