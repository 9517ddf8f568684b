/*
 * Posts a JSON body on a background thread and yields the HTTP status code. The arguments are
 * positional: the URL, then the bearer token, then the body.
 */
package com.evlanix.android.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SendAsyncRequest extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // Any IOException, from opening the URL through reading the response, makes the result
            // null instead of a status code.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + params[1]);
            // The stream is closed before getResponseCode, which completes the request and reads
            // the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[2].getBytes("UTF-8"));
            }
            return connection.getResponseCode();
        } catch (IOException e) {
            Log.e("SendAsyncRequest", "post failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
