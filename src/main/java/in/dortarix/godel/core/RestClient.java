/*
 * Sends one blocking HTTP POST with form-encoded parameters and reads the whole response body into
 * memory, whatever the response's status code.
 */
package in.dortarix.godel.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RestClient {

    /**
     * Posts the params form-encoded and returns the response body.
     */
    public byte[] postData(String url, Map<String, Object> params) throws IOException {
        // Each key and value is URL-encoded and the pairs are joined by '&' in the map's iteration
        // order. For example {a=1, b="x y"} gives "a=1&b=x+y", and a null value is sent as the
        // text "null".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Try-with-resources closes the request stream before the response is read, which ends
            // the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // A status of 400 or more reads the error stream, so an error page's body is returned
            // just like a success body. When that stream is null, the result is an empty array.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) data.write(buffer, 0, n);
                in.close();
            }
            return data.toByteArray();
        } finally {
            // The finally block disconnects even when writing or reading throws.
            connection.disconnect();
        }
    }
}
