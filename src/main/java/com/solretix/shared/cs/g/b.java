/*
 * Loads an image for a CCAImageView on a background thread and sets it on the view when done. A
 * source starting with http, in any case, is fetched over HTTP. Any other source is treated as a
 * string whose part after the first comma is base64 image data. The view is held weakly, so a view
 * that is gone by completion is skipped.
 */
package com.solretix.shared.cs.g;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import com.solretix.shared.cs.userinterfaces.uielements.CCAImageView;
import com.solretix.shared.cs.utils.c;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class b extends AsyncTask<String, Integer, Bitmap> {
    private final WeakReference<CCAImageView> viewRef;
    private final boolean isHttp;
    private final String source;
    private final c logger;
    private final String tag = "b";

    public b(CCAImageView view, String source) {
        logger = c.a();
        viewRef = new WeakReference<>(view);
        this.source = source;
        // source must be non-null and at least four characters long, or this throws. A source
        // starting with HTTPS also counts as http.
        this.isHttp = (source.substring(0, 4).toLowerCase().equals("http"));
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return decodeBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        setBitmap(b);
    }

    protected void setBitmap(Bitmap bitmap) {
        // A cancelled task sets nothing, even if decoding finished.
        if (isCancelled()) {
            bitmap = null;
        }
        if (viewRef != null) {
            CCAImageView view = viewRef.get();
            if (view != null && bitmap != null) {
                view.setCCAImageBitmap(bitmap);
                view.setAdjustViewBounds(true);
            }
        }
    }

    /**
     * The execute arguments are ignored, and the source given to the constructor is always used.
     */
    protected Bitmap decodeBitmap(String... urls) {
        return decodeBitmap();
    }

    private Bitmap decodeBitmap() {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        Bitmap bitmap = null;
        try {
            if (this.isHttp) {
                URL url = new URL(source);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200 returns null without reading the body, and the finally
                // block still disconnects.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = urlConnection.getInputStream();
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                    return bitmap;
                }
            } else {
                // Non-http sources carry base64 image data after the first comma.
                int i = source.indexOf(",");
                String string64 = source.substring(i + 1);
                byte[] decodedString = Base64.decode(string64, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }
        } catch (Exception e) {
            // A bad URL, a network error or bad base64 all yield null.
            c.a().b(tag, "URLCONNECTIONERROR " + e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            logger.a("ImageDownloader", "Error downloading image from " + source);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
