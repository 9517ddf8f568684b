/*
 * Downloads a batch of image URLs on a background thread and hands the results to the listener on
 * the main thread. doInBackground fetches each URL in turn, and onPostExecute passes the finished
 * map to the listener given at construction.
 */
package com.evlanix.android.gcm;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evlanix.android.util.ImageUtil;

import java.util.HashMap;

public class MultiImageDownloadTask extends AsyncTask<String[], Void, HashMap<Integer, Bitmap>> {
    private final ImageDownloadListener listener;

    public MultiImageDownloadTask(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected HashMap<Integer, Bitmap> doInBackground(String[]... params) {
        HashMap<Integer, Bitmap> images = new HashMap<>();
        // Only the first array passed to execute is read. Keys are positions in that array, and a
        // URL whose bitmap comes back null is left out: for three URLs where the second fails, the
        // map holds keys 0 and 2.
        for (int i = 0; i < params[0].length; i++) {
            Bitmap bitmap = ImageUtil.getBitmapFromUrl(params[0][i]);
            if (bitmap != null) {
                images.put(i, bitmap);
            }
        }
        return images;
    }

    @Override
    protected void onPostExecute(HashMap<Integer, Bitmap> images) {
        listener.onImageDownloaded(images);
    }

    public interface ImageDownloadListener {
        void onImageDownloaded(HashMap<Integer, Bitmap> images);
    }
}
