/*
 * Fetches a URL with a plain HttpURLConnection GET and returns the body as UTF-8 text, or throws.
 */
package com.calrivik.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetUtils {

    /**
     * The body of a GET (UTF-8). Throws on a network failure or an answer other than 200.
     */
    public static String httpGet2(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 15 seconds each for connecting and for reading; a timeout surfaces as an
            // IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            // Only 200 passes; even another 2xx status such as 204 is thrown as an IOException
            // naming the code and URL.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies in 4 KB chunks until the end of the stream, so a body of any length is read
            // whole before it is decoded.
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            is.close();
            return bos.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, releasing the connection.
            conn.disconnect();
        }
    }
}
