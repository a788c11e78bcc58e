/*
 * Sends one request and returns the whole response body as UTF-8 text. A null entity means a GET;
 * otherwise the entity is POSTed under its own content type. A connection failure or timeout
 * surfaces as IOException, and the connection is closed on every path.
 */
package com.fanzhou.util;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The one HTTP helper behind every loader and task: GET, or POST of an entity. */
public class HttpUtils {
    public static String fetch(String url, HttpEntity entity) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            // Output must be enabled and the method set before getOutputStream, or the request
            // goes out as a GET.
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            // Status 400 and above read the error stream, so an error reply comes back as the
            // returned string and not as an exception; a missing stream yields an empty string.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
