/*
 * OkHttp interceptor that copies each outgoing request and adds JSON content headers, the auth
 * token from HomeAnalyticsClient and, when one is stored, the session value from SharedPref before
 * passing it on.
 */
package especial.core.okhttp;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import especial.core.homeanalytics.HomeAnalyticsClient;
import especial.core.util.SharedPref;

import java.io.IOException;

public class AddContentInterceptor implements Interceptor {


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder tempBuilder = chain.request().newBuilder();
        tempBuilder.addHeader("Content-Type", "application/json");
        tempBuilder.addHeader("Accept","application/json");
        tempBuilder.addHeader("Vibe-Auth",HomeAnalyticsClient.getInstance().getAuth_token());
        String voonik_session_cookie= SharedPref.getInstance().getPrefString("_voonik_session");
        // The session header is only added when SharedPref holds a value; addHeader appends, so a
        // header already on the request is kept beside the new one.
        if(voonik_session_cookie!=null)
            tempBuilder.addHeader("_voonik_session",voonik_session_cookie);
        return chain.proceed(tempBuilder.build());
    }
}
