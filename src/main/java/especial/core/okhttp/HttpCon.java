/*
 * Sends JSON HTTP requests through OkHttp and returns the results asynchronously to a callback on
 * the Android main thread. initialize must run first: it creates the shared instance and sets
 * ROOT_HOST, and getInstance returns null until then. Each verb method passes through fetch, which
 * serializes the JSONObject body, builds a new OkHttpClient with the cookie interceptors and
 * enqueues the call. The response handler decodes a 2xx body as a raw String or through Moshi with
 * the custom adapters, and reports any other status as error(code). Network and parse failures go
 * to failed(), and errors are also logged as GAUtil events.
 */
package especial.core.okhttp;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import especial.core.analytics.GAUtil;
import especial.core.model.FilterNewAdapter;
import especial.core.model.MainMenuAdapter;
import especial.core.model.SearchSuggestionAdapter;
import especial.core.model.SortAdapter;
import especial.core.performancemonitor.MonitorOkhttpInterceptor;
import especial.core.util.Logger;
import especial.core.util.URLs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpCon<T> {

    /**
     * This is the shared instance; it is written only by initialize and stays null until
     * initialize gets a non-null context.
     */
    private static HttpCon httpCon = null;
    public static final MediaType CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * A host-less request URL has this value put in front of it by plain string concatenation,
     * with no separator added.
     */
    public static String ROOT_HOST = "";
    private Context context = null;
    /**
     * fetch reads this flag each time it builds a client, so a change made with enableCookieSave
     * affects only calls made afterward.
     */
    private boolean save_cookie = false;

    /**
     * OkHttp delivers results on its own worker threads; every callback is posted through this
     * main-looper handler so that callers can touch the UI.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This is built once per instance and used for every response type except String, which is
     * returned raw.
     */
    private final Moshi moshi = new Moshi.Builder()
            .add(new FilterNewAdapter())
            .add(new SearchSuggestionAdapter())
            .add(new MainMenuAdapter())
            .add(new SortAdapter())
            .build();

    /**
     * Entries are compared by exact string equality with the final request URL; a 401 from a
     * matching URL produces no callback at all.
     */
    String[] WHITELISTED_URLS_SESSION_CHECK = {
            "users/sign_out.json", "users/fb_sign_in.json",
            "users/password.json", "users/sign_up.json",
            "user_notifications/pull.json", "mobile_app_users.json",
            "users/sign_in.json"};

    public enum METHOD {

        GET,
        POST,
        PUT,
        PATCH,
        DELETE
    }

    /**
     * On a 2xx response, success receives the decoded body; any other status goes to error with
     * that status code, and transport or decoding failures go to failed. All three run on the main
     * thread.
     */
    public interface HttpConCallback<Type> {

        void success(int code, Type result, Request request);

        void error(int code);

        void failed();
    }

    /**
     * The constructor neither registers the instance nor sets ROOT_HOST; only initialize does
     * that.
     */
    public HttpCon(Context context) {

        this.context = context;
    }

    /**
     * Double-checked creation: only the first call with a non-null context creates the instance. A
     * null context returns the current instance, which may be null, and later contexts are
     * ignored.
     */
    public static HttpCon initialize(Context context) {

        if (null == httpCon & null != context) {

            synchronized (HttpCon.class) {

                if (null == httpCon & null != context) {

                    httpCon = new HttpCon(context);
                    ROOT_HOST = URLs.HOST;
                }
            }
        }

        return httpCon;
    }

    public static HttpCon getInstance() {

        return httpCon;
    }

    /**
     * This reports only whether initialize has created the instance; it performs no network check.
     */
    public static synchronized boolean isConnectionEstablished() {

        return httpCon != null;
    }

    public void enableCookieSave(boolean save) {

        this.save_cookie = save;
    }

    public void post(Uri url, JSONObject object, final HttpConCallback callback, final java.lang.reflect.Type type) {

        fetch(url, HttpCon.METHOD.POST, object, callback, type, null);
    }

    public void put(Uri url, JSONObject object, final HttpConCallback callback, final java.lang.reflect.Type type) {

        fetch(url, HttpCon.METHOD.PUT, object, callback, type, null);
    }

    public void get(Uri url, final HttpConCallback callback, final java.lang.reflect.Type type) {

        fetch(url, METHOD.GET, null, callback, type, null);
    }

    /**
     * The tag is stored on the GET request and can be read back from the Request that success
     * receives.
     */
    public void get(Uri url, final HttpConCallback callback, final java.lang.reflect.Type type, Integer tag) {

        fetch(url, METHOD.GET, null, callback, type, tag);
    }

    public void patch(Uri url, JSONObject object, final HttpConCallback callback, final java.lang.reflect.Type type) {

        fetch(url, METHOD.PATCH, object, callback, type, null);
    }

    public void delete(Uri url, JSONObject object, final HttpConCallback callback, final java.lang.reflect.Type type) {

        fetch(url, METHOD.DELETE, object, callback, type, null);
    }

    /**
     * This method only builds and enqueues the call and returns before any response arrives; being
     * synchronized serializes request building across threads, not the network calls themselves.
     */
    private synchronized void fetch(final Uri url, METHOD method, JSONObject object, final HttpConCallback callback, final java.lang.reflect.Type type, Integer tag) {

        // For a Uri with a host, this string is used as-is; for a Uri without one, it is appended
        // to ROOT_HOST.
        String URL = url.toString();
        Call call = null;
        Request request = null;
        // Relative URLs are resolved against the configured host
        final String finalUrl = url.getHost() == null ? ROOT_HOST + URL : URL;
        RequestBody body;
        Logger.d("URL: " + finalUrl);

        switch (method) {

            case GET:

                if (tag != null)
                    request = new Request.Builder().tag(tag).url(finalUrl).build();
                else
                    request = new Request.Builder().url(finalUrl).build();
                break;

            case POST:

                // POST, PUT and PATCH need a non-null body in OkHttp, so a null object becomes an
                // empty string sent with the JSON content type; DELETE below does the same.
                if (object != null) {

                    // The JSON is serialized through the New Relic instrumentation wrapper rather
                    // than by calling toString directly.
                    String s = object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString();
                    body = RequestBody.create(CONTENT_TYPE, s);
                } else {

                    body = RequestBody.create(CONTENT_TYPE, "");
                }

                request = new Request.Builder().url(finalUrl).post(body).build();
                break;

            case PUT:

                if (object != null) {

                    String s = object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString();
                    body = RequestBody.create(CONTENT_TYPE, s);
                } else {

                    body = RequestBody.create(CONTENT_TYPE, "");
                }

                request = new Request.Builder().url(finalUrl).put(body).build();
                break;

            case PATCH:

                if (object != null) {

                    String s = object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString();
                    body = RequestBody.create(CONTENT_TYPE, s);
                } else {

                    body = RequestBody.create(CONTENT_TYPE, "");
                }

                request = new Request.Builder().url(finalUrl).patch(body).build();
                break;

            case DELETE:

                if (object != null) {

                    String s = object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString();
                    body = RequestBody.create(CONTENT_TYPE, s);
                } else {

                    body = RequestBody.create(CONTENT_TYPE, "");
                }
                request = new Request.Builder().url(finalUrl).delete(body).build();
                break;
        }

        OkHttpClient client;
        // With cookie saving on, the client also gets ReceivedCookiesInterceptor, which stores the
        // returned session cookie, and its write timeout is 2 minutes instead of 1. Interceptors
        // run in the order they are added, so the received-cookies step sees the response first.
        if (save_cookie) {

            client = new OkHttpClient.Builder()
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .addInterceptor(new AddCookiesInterceptor(context))
                    .addInterceptor(new MonitorOkhttpInterceptor())
                    .addInterceptor(new ReceivedCookiesInterceptor(save_cookie))
                    .build();
        } else {

            client = new OkHttpClient.Builder()
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .addInterceptor(new AddCookiesInterceptor(context))
                    .addInterceptor(new MonitorOkhttpInterceptor())
                    .build();
        }

        client.retryOnConnectionFailure();
        call = client.newCall(request);
        final String s = finalUrl;
        // The enqueued call runs on OkHttp's dispatcher thread; both callback methods below run
        // there and hand their results to the main thread through handler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                Logger.d("Failed: " + e.getMessage());
                if (callback != null) {

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            callback.failed();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                // With a null callback the response is only closed, and its body is never read.
                if (callback != null) {

                    final int code = response.code();
                    Log.i("HTTP RESPONSE", "CODE/" + code);

                    // isSuccessful covers codes 200 to 299; a successful response with a null type
                    // produces no callback.
                    if (response.isSuccessful()) {

                        if (type != null) {

                            // The whole body is read on the worker thread, so the posted runnable
                            // carries only the finished string.
                            if (type.equals(String.class)) {

                                try {

                                    final String responsebody = response.body().string();
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            callback.success(code, responsebody, response.request());
                                        }
                                    });

                                } catch (IOException e) {

                                    e.printStackTrace();
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            callback.failed();
                                        }
                                    });
                                }

                            } else {

                                // The body is decoded as a stream, straight from its source; each
                                // exception kind is logged under its own GA label before failed()
                                // is posted.
                                JsonAdapter<T> jsonadapter = moshi.adapter(type);
                                try {

                                    final T t = jsonadapter.fromJson(response.body().source());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            callback.success(code, t, response.request());
                                        }
                                    });

                                } catch (IOException e) {
                                    e.printStackTrace();

                                    GAUtil.getInstance().trackEvent("DATA_ERROR", "IOEXCEPTION", response.request().url().toString());

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            callback.failed();
                                        }
                                    });

                                } catch (NullPointerException e) {
                                    e.printStackTrace();

                                    GAUtil.getInstance().trackEvent("DATA_ERROR", "NULL POINTER EXCEPTION", response.request().url().toString());

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            callback.failed();
                                        }
                                    });

                                } catch (Exception exceptione) {
                                    exceptione.printStackTrace();

                                    GAUtil.getInstance().trackEvent("DATA_ERROR", "GENERALEXCEPTION", response.request().url().toString());

                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            callback.failed();
                                        }
                                    });
                                }
                            }
                        }
                    }

                    else if (code >= 500 && code < 600) {

                        // For a 5xx status, error is called first and the GA event is sent
                        // afterward, both on the main thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                callback.error(code);
                                GAUtil.getInstance().trackEvent("CONNECTION_ERROR", "" + code, response.request().url().toString());
                            }
                        });

                    }

                    else if (code == 401) {

                        // For example, a 401 from "users/sign_in.json" matches the list, so
                        // nothing is posted; a 401 from any URL not on the list gets error(401).
                        if (sessionExpiredWhiteListCheck(s)) {

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    GAUtil.getInstance().trackEvent("CONNECTION_ERROR", "" + code, response.request().url().toString());

                                    callback.error(code);
                                }
                            });
                        }
                    }

                    else {
                        // Every other non-2xx status, such as 404, reaches error with that code.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                callback.error(code);
                                GAUtil.getInstance().trackEvent("CONNECTION_ERROR", "" + code, response.request().url().toString());
                            }
                        });
                    }
                }
                // The body has already been consumed on this thread by this point, so the posted
                // runnables use only the values that were already read.
                response.close();
            }
        });
    }

    /**
     * Returns false when the URL exactly equals a listed path and true otherwise; true means the
     * 401 should be reported.
     */
    private boolean sessionExpiredWhiteListCheck(String url) {

        for (String temp: WHITELISTED_URLS_SESSION_CHECK) {

            if (temp.equals(url)) {
                return false;
            }
        }
        return true;
    }
}
