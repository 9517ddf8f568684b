package in.dortarix.godel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import in.dortarix.godel.ui.DortarixBrowserFragment;
import in.dortarix.godel.util.DortarixLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The "secure payment" info dialog of the payment browser; its picture is downloaded once the
 * dialog shows (DortarixSafeDialogManager$1).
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
        if (instance == null || instance.browserFragment != browserFragment) {
            instance = new DortarixSafeDialogManager(browserFragment);
        }
        return instance;
    }

    public void show() {
        Activity activity = browserFragment.getHostActivity();
        infoImage = new ImageView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Secure payment")
                .setMessage("Your card details go to the bank over an encrypted connection and are not stored in this app.")
                .setView(infoImage)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnShowListener(new DortarixSafeDialogManager$1(this));
        dialog.show();
    }

    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        private final Activity activity;

        ImageDownloader(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                DortarixLogger.logException(TAG, "Info image not downloaded", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && infoImage != null) {
                infoImage.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            }
        }
    }
}
