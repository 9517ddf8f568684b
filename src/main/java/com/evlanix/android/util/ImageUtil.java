/*
 * Loads images into views through Picasso on KitKat and later, and through AQuery on older
 * releases, and derives product image URLs from a style name. loadImageWithPreset shows a small
 * image first and then loads the big one over it, using the small result as placeholder or preset.
 * Feature flags are read from AppConfig once and kept in static Booleans, and a shared Picasso
 * instance and a preloader bitmap are created lazily and reused. Several Picasso loads report
 * their duration or failure through GoogleAPIUtil.trackEvent. Other helpers fetch or decode
 * bitmaps synchronously from URLs or content URIs.
 */
package com.evlanix.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.model.Product;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImageUtil {
    private static final int MAX_HEIGHT = 300;
    private static final int MAX_WIDTH = 300;
    /**
     * Built lazily by initPacketZoom and used by the String overload of picasso while its
     * AppConfig flag is on.
     */
    private static Picasso packetZoomPicasso;
    /**
     * Decoded once from R.drawable.preloader on the pre-KitKat path and reused as the preset
     * bitmap.
     */
    private static Bitmap preloader = null;
    /**
     * These three flags stay null until first read from AppConfig and are then kept for the life
     * of the process, so later config changes do not reach them.
     */
    private static Boolean enableProgressiveLoading = null;
    private static Boolean enablePreloader = null;
    private static Boolean enablePacketZoom = null;
    /**
     * Side of the square resize in loadBigImage: ceil(sqrt(300*300)) = 300.
     */
    private static int size = (int)Math.ceil(Math.sqrt(MAX_HEIGHT*MAX_WIDTH));

    /**
     * Derives both URLs from the product's image by style name, then loads the small image before
     * the big one.
     */
    public static void displayProductImage(final AQuery imageView, Product product, float imageAspectRatio) {
        String bigImageUrl = getBigImageUrl(product);
        String smallImageUrl = getSmallImageUrl(product);
        loadImageWithPreset(imageView, bigImageUrl, smallImageUrl, imageAspectRatio);
    }

    /**
     * Below KitKat the URL goes to AQuery; otherwise the wrapped view must be an ImageView for the
     * Picasso path.
     */
    public static void loadImage( final AQuery imageView, final String imageUrl){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            imageView.image(imageUrl, false, true, 0, 0, null, 0, Float.MAX_VALUE);
        }
        else{
            loadImage((ImageView) imageView.getView(), imageUrl);
        }
    }

    public static void initPacketZoom(Context context){
        // Only the first call builds the instance and later Context arguments are ignored; picasso
        // passes the application context here.
        if (packetZoomPicasso == null) {
            packetZoomPicasso = new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context)).build();
        }
    }

    public static void loadImage(final AQuery imageView, int drawableId){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            imageView.image(drawableId);
        }
        else{
            loadImage((ImageView) imageView.getView(), drawableId);
        }
    }

    /**
     * Chooses the loader on each call: with the AppConfig flag at its default "true", the shared
     * instance built with UrlConnectionDownloader; otherwise Picasso.with. The flag itself is read
     * only once.
     */
    public static RequestCreator picasso(ImageView view, String imageUrl){
        if (enablePacketZoom == null){
            enablePacketZoom = Boolean.valueOf(AppConfig.getInstance().get("enable_packet_zoom", "true"));
        }

        RequestCreator creator;
        if(enablePacketZoom) {
            if (packetZoomPicasso == null) {
                initPacketZoom(view.getContext().getApplicationContext());
            }
            creator = packetZoomPicasso.load(imageUrl);
        }
        else {
            creator = Picasso.with(view.getContext()).load(imageUrl);
        }
        return creator;
    }

    /**
     * Resource loads always use the default Picasso singleton, whatever the flag says.
     */
    public static RequestCreator picasso(final ImageView view, int drawableId){
        return Picasso.with(view.getContext()).load(drawableId);
    }

    public static void loadImage(final ImageView view, String imageUrl) {

        if (view != null) {
            final long before = System.currentTimeMillis();
            picasso(view, imageUrl).into(view, new Callback() {
                @Override
                public void onSuccess() {
                    // Elapsed time is counted in 100 ms buckets, so 1,250 ms gives 12 and is sent
                    // as the event's second argument; a failure sends "Fail" instead.
                    int timeBucket = (int) ((System.currentTimeMillis() - before) / 100);
                    GoogleAPIUtil.getInstance().trackEvent("Image Download", timeBucket + "", "");
                }

                @Override
                public void onError() {
                    GoogleAPIUtil.getInstance().trackEvent("Image Download", "Fail", "");
                }
            });
        }
    }

    static class BitmapTransform implements Transformation {

        int maxWidth;
        int maxHeight;

        public BitmapTransform(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth, targetHeight;
            double aspectRatio;

            if (source.getWidth() > source.getHeight()) {
                targetWidth = maxWidth;
                aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                targetHeight = (int) (targetWidth * aspectRatio);
            } else {
                targetHeight = maxHeight;
                aspectRatio = (double) source.getWidth() / (double) source.getHeight();
                targetWidth = (int) (targetHeight * aspectRatio);
            }

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso requires a transformation to recycle its input when it returns a different
            // bitmap. createScaledBitmap may return the source itself, and that bitmap must stay
            // alive.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // This string is part of Picasso's cache key, so transforms with equal limits share
            // cached results.
            return maxWidth+"x"+maxHeight;
        }
    }

    public static void loadQuizImage(final ImageView view, String imageUrl) {
        loadImage(view, imageUrl);
    }

    public static void loadBigImage(final ImageView view, String imageUrl) {
        if (view != null) {
            // BitmapTransform scales the longer side to 300, then resize with centerInside fits
            // the result in a 300x300 box. This path calls Picasso.with directly, so neither the
            // shared instance nor its flag applies.
            Picasso.with(view.getContext()).load(imageUrl).transform(new BitmapTransform(MAX_WIDTH, MAX_HEIGHT)).resize(size, size).centerInside().into(view);
        }
    }

    public static void loadImage(final ImageView view, int drawableId) {
        if (view != null) {
            picasso(view, drawableId).into(view);
        }
    }

    /**
     * The caller's callback receives the outcome, and no timing event is sent on this path.
     */
    public static void loadImage(final ImageView view, String imageUrl, ImageLoadCallback callback) {
        if (view != null) {
            picasso(view, imageUrl).into(view, callback);
        }
    }

    public static void loadImage(final ImageViewFresco view, String imageUrl, float aspectRatio) {
        if (view != null) {
            view.setAspectRatio(aspectRatio);
            view.setImageURI(imageUrl);
        }
    }

    public static String getBigImageUrl(Product product){
        // Style names come from AppConfig and default to "product" for the big image and "small"
        // for the small one.
        String bigImageStyle = AppConfig.getInstance().get("app_product_image_style","product");
        return getImageUrl(product, bigImageStyle);
    }

    public static String getSmallImageUrl(Product product){
        String smallImageStyle = AppConfig.getInstance().get("app_small_image_style","small");
        return getImageUrl(product, smallImageStyle);
    }

    public static String getImageUrl(Product product, String style){
        String imageUrl =  product.getImage();
        // Swaps the style segment of the file name: ".../shoe-product.jpg" with style small gives
        // ".../shoe-small.jpg". Every occurrence is replaced, a URL without "-product." comes back
        // unchanged, and a null image throws.
        String newImageUrl = imageUrl.replace("-product.", "-" + style + ".");
        return newImageUrl;
    }

    /**
     * With progressive loading on, the small image is shown and then replaced by the big one; with
     * it off, the big image loads directly through loadImage.
     */
    public static void loadImageWithPreset(final AQuery aqImageView, final String bigImageUrl, final String smallImageUrl, final float imageAspectRatio) {
        if(enableProgressiveLoading == null) {
            enableProgressiveLoading = Boolean.valueOf(AppConfig.getInstance().get("enable_app_small_image_loading", "true"));
        }
        if(enablePreloader == null) {
            enablePreloader = Boolean.valueOf(AppConfig.getInstance().get("enable_app_image_preloader", "true"));
        }
        if (enableProgressiveLoading) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                // The preset bitmap shows while the small image downloads.
                if (enablePreloader && preloader == null) {
                    preloader = BitmapFactoryInstrumentation.decodeResource(aqImageView.getContext().getResources(), R.drawable.preloader);
                }
                aqImageView.image(smallImageUrl, true, true, 0, 0, preloader, 0, imageAspectRatio);

                // A cached small image becomes the preset for the big load at once. Otherwise the
                // big load waits for the callback of a separate small-image fetch and uses
                // whatever bitmap that fetch returned as its preset.
                Bitmap smallImageCache = aqImageView.getCachedImage(smallImageUrl);

                // if small image is available then load big image on top of it
                if (smallImageCache != null) {
                    aqImageView.image(bigImageUrl, false, true, 0, 0, smallImageCache, 0, imageAspectRatio);
                } else {
                    aqImageView.ajax(smallImageUrl, Bitmap.class, new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap object, AjaxStatus status) {
                            // set big image as soon as small image is loaded
                            aqImageView.image(bigImageUrl, false, true, 0, 0, object, 0, imageAspectRatio);
                        }
                    });
                }
            }else{
                // Unlike the other flags, this one is read from AppConfig on every call, and it
                // defaults to off.
                boolean enablePreloaderPicasso = Boolean.valueOf(AppConfig.getInstance().get("enable_app_image_preloader_picasso", "false"));
                final ImageView imageView = (ImageView) aqImageView.getView();
                final RequestCreator requestCreator = picasso(imageView, smallImageUrl);
                if (enablePreloaderPicasso) {
                    requestCreator.placeholder(R.drawable.preloader);
                }
                // The big load starts only after the small one succeeds. Its placeholder is the
                // drawable shown at that moment, so the small image stays visible until the big
                // one arrives. If the small load fails, the big image is never requested.
                requestCreator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Timing starts at the big request, so the event measures only the big
                        // download.
                        final long before = System.currentTimeMillis();
                        picasso(imageView, bigImageUrl)
                                .placeholder(imageView.getDrawable())
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        int timeBucket = (int) ((System.currentTimeMillis() - before) / 100);
                                        GoogleAPIUtil.getInstance().trackEvent("Image Download", timeBucket + "", "");
                                    }

                                    @Override
                                    public void onError() {
                                        GoogleAPIUtil.getInstance().trackEvent("Image Download", "Fail", "");
                                    }
                                });
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        } else{
            loadImage(aqImageView, bigImageUrl);
        }
    }


    /**
     * Blocking download on the calling thread. It returns null for a null or malformed URL, on an
     * IOException, or when BitmapFactory cannot decode the data. The stream is closed in finally
     * even if decoding throws.
     */
    public static Bitmap getBitmapFromUrl(String urlString) {
        try {
            if (urlString != null) {
                URL url = new URL(urlString);

                URLConnection urlConnection = HttpInstrumentation.openConnection(url.openConnection());
                InputStream in = urlConnection.getInputStream();
                try {
                    return BitmapFactoryInstrumentation.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (MalformedURLException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
        } catch (IOException e) {
            GoogleAPIUtil.getInstance().logCaughtException(e);
        }
        return null;
    }

    /**
     * Blocking fetch that returns null on any exception, after printing it; the second argument to
     * createFromStream is only a source name.
     */
    public static Drawable loadImage(String url){
        Drawable d = null;
        try {
            InputStream in = (InputStream)new URL(url).getContent();
            try {
                d = Drawable.createFromStream(in, "src name");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads the URI twice. The first pass, with inJustDecodeBounds, reads only the size; the URI
     * is then reopened because the first stream has been consumed. Throws FileNotFoundException
     * when the resolver cannot open the URI.
     */
    public static Bitmap decodeUri(Uri selectedImage, Context context) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream boundsStream = context.getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactoryInstrumentation.decodeStream(boundsStream, null, o);
        } finally {
            closeQuietly(boundsStream);
        }

        // The new size we want to scale to
        final int REQUIRED_SIZE = 150;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves while both halves stay at least 150. For 1000x800, 500x400 gives scale 2, 250x200
        // gives 4, and 125x100 stops the loop, so the result is about 250x200. An image under 300
        // on either side keeps scale 1.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // A sample size of scale keeps one pixel in scale along each side, so memory drops by
        // scale squared.
        o2.inSampleSize = scale;
        InputStream decodeStream = context.getContentResolver().openInputStream(selectedImage);
        try {
            return BitmapFactoryInstrumentation.decodeStream(decodeStream, null, o2);
        } finally {
            closeQuietly(decodeStream);
        }

    }

    /**
     * Tolerates null, and prints an IOException instead of throwing it, so the result or exception
     * of the caller's try is not replaced.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
