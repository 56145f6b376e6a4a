/*
 * The one call both card tokenizers make: a form POST of the card to the provider's tokenizing URL,
 * whose JSON answer (a token or an error, with a success or an error status) is handed back as read.
 */
package com.ce.android.base.app.util.payment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class TokenRequest {

    private TokenRequest() {
    }

    /** One form field, name=value, URL-encoded; a null value is sent empty. */
    public static String field(String name, Object value) throws IOException {
        return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
    }

    /** Posts the form (fields joined by "&") and reads the JSON answer, whatever the status. */
    public static JSONObject post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Unreadable answer from " + url, e);
        } finally {
            connection.disconnect();
        }
    }
}
