/*
 * Downloads an image by id on a worker thread, keeps the bytes only when the server reports a GIF,
 * and tells listeners through a local broadcast. CommonUtils turns the id into a URL, and the
 * response content type decides whether the body is read. The resulting GIFImageResponse is stored
 * under the id in the SDK context's GIF image map before the broadcast goes out. Receivers get the
 * id and a flag saying whether the image was a GIF, so they can look up the entry by id in that
 * map.
 */
package com.ce.sdk.core.services.imageutil;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.imageutil.GIFImageResponse;
import com.ce.sdk.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RetrieveGIFImageIntentService extends IntentService {

    private static final String TAG = RetrieveGIFImageIntentService.class.getSimpleName();

    public static final String BROADCAST_ACTION_RETRIEVE_GIF_IMAGE = "com.incentivio.sdk.core.imageutil.retrieve_gif_image";
    /**
     * This extra is required. Without it no request is made and the broadcast carries an Empty
     * Request error.
     */
    public static final String EXTRA_IMAGE_ID = "extra_image_id";

    public static final String KEY_IS_GIF = "is_it_a_gif_image";
    public static final String KEY_IMAGE_ID = "image_response_id";

    public RetrieveGIFImageIntentService() {
        super("RetrieveGIFImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Starting Retrieve GIF Image Intent Service.");

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ACTION_RETRIEVE_GIF_IMAGE);

        if (intent.hasExtra(EXTRA_IMAGE_ID)) {

            final String imageId = intent.getStringExtra(EXTRA_IMAGE_ID);
            // The id goes on the broadcast before the request, so receivers can match even an
            // error reply to the image they asked for.
            broadcastIntent.putExtra(KEY_IMAGE_ID, imageId);

            String imageUrl;
            HttpURLConnection urlConnection = null;
            GIFImageResponse gifImageResponse;

            try {
                imageUrl = CommonUtils.generateImageUri(imageId);
                URL url = new URL(imageUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                gifImageResponse = new GIFImageResponse();
                gifImageResponse.setImageID(imageId);
                // Calling getContentType makes HttpURLConnection connect and read the response
                // headers, so the type is known before any body is read.
                gifImageResponse.setFileType(urlConnection.getContentType());

                // A null content type makes contains throw, and the generic catch turns that into
                // an error broadcast. Images that are not GIFs are still stored in the map, but
                // without image data.
                if (urlConnection.getContentType().contains("image/gif")) {
                    broadcastIntent.putExtra(KEY_IS_GIF, true);
                    urlConnection.connect();
                    gifImageResponse.setImageData(convertInputStreamToByteArray(urlConnection.getInputStream()));
                } else {
                    broadcastIntent.putExtra(KEY_IS_GIF, false);
                }
                SDKContext.getContextInstance().getGifImageMap().put(imageId, gifImageResponse);
                broadcastIntent.putExtra(KEY_IMAGE_ID, imageId);
            } catch (IOException ioException) {
                Log.d(TAG, "IOException:: " + ioException.getMessage());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ioException.getMessage());
            } catch (Exception ex) {
                Log.d(TAG, "Exception:: " + ex.getMessage());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            } finally {
                // The connection is released on every path, including after an exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Point Request is Empty.");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Convert InputStream to byte array
     *
     * @param inputStream InputStream we received.
     * @return byte array.
     */
    private byte[] convertInputStreamToByteArray(InputStream inputStream) throws IOException {

        // Returns null if an exception other than IOException occurs, because only IOException is
        // rethrown to the caller.
        byte[] bytes = null;

        try {
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            // Reads in 1024-byte chunks until the end of the stream; a 2500-byte body takes reads
            // of 1024, 1024 and 452 bytes before read returns -1.
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteBuffer.flush();
            byteBuffer.close();

            inputStream.close();
            bytes = byteBuffer.toByteArray();
        } catch (IOException ioException) {
            Log.v(TAG, "[convertInputStreamToByteArray]" + ioException.getMessage());
            ioException.printStackTrace();
            throw ioException;
        } catch (Exception e) {
            Log.v(TAG, "[convertInputStreamToByteArray]" + e.getMessage());
            e.printStackTrace();
        }
        return bytes;
    }
}
