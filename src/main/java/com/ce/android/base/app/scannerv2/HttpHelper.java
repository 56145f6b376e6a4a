package com.ce.android.base.app.scannerv2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * HTTP helpers for scanned links.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * Asks the server for the URI without following redirects and returns where a redirect
     * points, or the same URI when there is none.
     */
    public static URI unredirect(URI uri) throws IOException {
        URL url = uri.toURL();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("HEAD");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status >= 300 && status < 400) {
                String location = connection.getHeaderField("Location");
                if (location != null) {
                    try {
                        return uri.resolve(location);
                    } catch (IllegalArgumentException e) {
                        return uri;
                    }
                }
            }
            return uri;
        } finally {
            connection.disconnect();
        }
    }
}
