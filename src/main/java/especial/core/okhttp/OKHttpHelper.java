/*
 * Keeps one lazily built OkHttpClient that adds the cookie headers and logs each call at BASIC
 * level, and it can also build separate clients that store received cookies. The static client is
 * created on first use and reused after that.
 */
package especial.core.okhttp;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OKHttpHelper {
    private static OkHttpClient okHttpClient;

    /**
     * The context from the first call is the one captured in the cached client; the null check is
     * not synchronized.
     */
    public static OkHttpClient getInstanceOf(Context context) {

        if (okHttpClient == null) {
            okHttpClient = getOkHttpClient(context);
        }
        return okHttpClient;
    }

    private static OkHttpClient getOkHttpClient(final Context context) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(new AddCookiesInterceptor(context))
                .addInterceptor(logging)
                .build();

        okHttpClient.retryOnConnectionFailure();
        return okHttpClient;
    }

    /**
     * This builds a fresh, uncached client on every call; with save_cookie false, its interceptor
     * still stores the vntm value but not the session.
     */
    public OkHttpClient getOkHttpClient(final Context context, boolean save_cookie) {

        final OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(new AddCookiesInterceptor(context))
                .addInterceptor(new ReceivedCookiesInterceptor(save_cookie))
                .build();

        okHttpClient.retryOnConnectionFailure();
        return okHttpClient;
    }
}
