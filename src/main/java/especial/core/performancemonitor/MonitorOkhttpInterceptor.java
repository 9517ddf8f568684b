/*
 * OkHttp interceptor that passes each request on unchanged and reports the resulting response's
 * latency and status to Monitor before returning it.
 */
package especial.core.performancemonitor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class MonitorOkhttpInterceptor  implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Monitor.getInstance().statsdForOkhttpResponse(response);
        return response;
    }
}
