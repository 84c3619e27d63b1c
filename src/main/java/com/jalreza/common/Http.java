package com.jalreza.common;

import android.content.Context;
import android.webkit.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {
    public static String getUA(Context context) {
        // This is the system web view's default agent string.
        return WebSettings.getDefaultUserAgent(context);
    }

    // GET; returns the body, or null when the request fails or the answer is not 2xx
    public static String getHttp(String url, int timeoutSeconds, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds: 10 seconds becomes 10000. A value of 0 means no
            // timeout.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestProperty("User-Agent", userAgent);
            int status = connection.getResponseCode();
            // Integer division keeps only the hundreds digit: 204 / 100 is 2 and passes, 302 / 100
            // is 3 and fails.
            if (status / 100 != 2) {
                Log.d("Http::getHttp::status " + status + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.d(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
