package com.evnolia.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Downloads the notification images, sized for the screen; a picture fetched once is kept for the
 * next frame of the same push.
 */
public class ImageUtil {

    private static ImageUtil instance;
    // Up to this many carousel pictures stay, so the frames of one push reuse them.
    private static final int MAX_CAROUSEL_IMAGES = 10;
    private final Map<String, Bitmap> cache = new LinkedHashMap<>(16, 0.75f, true);

    public static synchronized ImageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }

    /**
     * The image at url, scaled to the width one of frames side-by-side pictures gets on the
     * screen; null when it can't be loaded.
     */
    public synchronized Bitmap getImageBitmap(String url, int frames, Context context) {
        String key = frames + ":" + url;
        if (!cache.containsKey(key)) {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                Iterator<String> it = cache.keySet().iterator();
                while (cache.size() >= (frames <= 1 ? 1 : MAX_CAROUSEL_IMAGES) && it.hasNext()) {
                    it.next();
                    it.remove();
                }
                cache.put(key, bitmap == null || frames <= 1 ? bitmap
                        : scale(bitmap, context.getResources().getDisplayMetrics().widthPixels / frames));
            } catch (Exception e) {
                VizLog.error("getImageBitmap. Could not load " + url + " " + e);
                return null;
            }
        }
        return cache.get(key);
    }

    public Bitmap scaleBitmapToDeviceSpecs(Bitmap bitmap, Context context) {
        return scale(bitmap, context.getResources().getDisplayMetrics().widthPixels);
    }

    private static Bitmap scale(Bitmap bitmap, int width) {
        int height = Math.max(1, bitmap.getHeight() * width / Math.max(1, bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), height, true);
    }
}
