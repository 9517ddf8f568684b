/*
 * Reads the Set-Cookie headers of each response and stores two cookie values in SharedPref, where
 * AddCookiesInterceptor reads them back into later requests. A non-empty vntm value is always
 * stored. The _voonik_session value is stored only when the save flag is set.
 */
package especial.core.okhttp;

import especial.core.util.SharedPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ReceivedCookiesInterceptor implements Interceptor {

    /**
     * The no-argument constructor leaves this false, so an interceptor built that way never stores
     * the session.
     */
    private boolean save = false;

    public ReceivedCookiesInterceptor() {
    }

    public ReceivedCookiesInterceptor(boolean save) {
        this.save = save;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        final Response originalResponse = chain.proceed(chain.request());

        if (!originalResponse.headers("Set-Cookie").isEmpty()) {

            String voonik_session = null, vigeon_cookie = null;
            // Each header is scanned on its own, and a match in a later header overwrites one
            // found in an earlier header, so the last match wins.
            for (String header : originalResponse.headers("Set-Cookie")) {

                // Segments after the first keep their leading space (" Path=/"), so in practice a
                // name matches only in the first segment of the header.
                String[] split = header.split(";");

                for (String item: split) {

                    // A value holding "=" is kept whole: "vntm=a=b" stores "a=b".
                    String[] split_temp = item.split("=", 2);
                    if (split_temp[0].equals("_voonik_session") && split_temp.length > 1) {

                        voonik_session = split_temp[1];
                        break;
                    }
                }

                for (String item: split) {

                    String[] split_temp = item.split("=", 2);
                    if (split_temp[0].equals("vntm") && split_temp.length > 1) {

                        vigeon_cookie = split_temp[1];
                        break;
                    }
                }
            }

            // An empty value, as in "vntm=; Path=/", leaves the previously stored cookie
            // unchanged.
            if (vigeon_cookie != null && !vigeon_cookie.equals("")) {

                SharedPref.getInstance().setPref("vigeon_cookie", vigeon_cookie);
            }

            if (save && voonik_session != null) {

                SharedPref.getInstance().setPref("_voonik_session", voonik_session);
            }
        }

        // The response passes on unchanged; reading its headers does not consume the body.
        return originalResponse;
    }
}
