package especial.core.performancemonitor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * Passes each response to Monitor for URL metrics and returns it unchanged.
 */
public class MonitorOkhttpInterceptor  implements u {

    @Override
    public ae intercept(u.a_2 chain) throws IOException {
        ac request = chain.a();
        ae response = chain.a(request);
        Monitor.getInstance().statsdForOkhttpResponse(response);
        return response;
    }
}
