/*
 * Fetches image data by id and reports to a RetrieveGIFImageListener whether it is a GIF and, if
 * so, its bytes. An id already in the SDK-wide GIF image map is answered at once, on the calling
 * thread. Otherwise the service starts RetrieveGIFImageIntentService and waits for a local
 * broadcast that names the image id. The receiver then reads the bytes from that same shared map.
 * Listeners waiting for a reply are kept per image id in listenerMap. The field-level listener is
 * the one that gets error and id-less callbacks.
 */
package com.ce.sdk.services.imageutil;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.imageutil.RetrieveGIFImageIntentService;
import com.ce.sdk.domain.imageutil.GIFImageResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Service for wrapping the retrieveGIF functionality where the response will be return and the callback is used
 * by subscribers to know when the response is ready.
 */
public class RetrieveGIFImageService extends Service {
    private static final String TAG = "RetrieveGIFImageService";

    private LocalBinder<? extends Service> binder;
    private RetrieveGIFImageListener retrieveGIFImageListener = null;
    /**
     * Goes up by one for each started request and down by one for each broadcast that has
     * image_response_id or has no extras.
     */
    private int numberOfActionsRegistered = 0;

    /**
     * Holds requests still waiting for a reply, keyed by image id. Asking again for the same id
     * before the reply arrives replaces the earlier listener.
     */
    private Map<String, RetrieveGIFImageListener> listenerMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setRetrieveGIFImageListener(RetrieveGIFImageListener retrieveGIFImageListener) {
        this.retrieveGIFImageListener = retrieveGIFImageListener;
    }

    private BroadcastReceiver retrieveGIFServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                // A broadcast counts as a result only when it has this action and carries
                // image_response_id, which ties it back to an entry in listenerMap.
                if (intent.getAction().equals("com.incentivio.sdk.core.imageutil.retrieve_gif_image") && bundle.containsKey("image_response_id")) {
                    boolean isGIF = bundle.getBoolean("is_it_a_gif_image");
                    String responseID = (String) bundle.get("image_response_id");
                    if( responseID != null) {
                        // The broadcast carries only the id and a GIF flag. The bytes come from
                        // the shared map under the same id.
                        GIFImageResponse gifImageResponse = SDKContext.getContextInstance().getGifImageMap().get(responseID);

                        if (listenerMap.containsKey(responseID) && listenerMap.get(responseID) != null) {
                            // The waiting listener always gets the type flag first. It gets bytes
                            // only if the stored entry's file type contains image/gif. For
                            // example, if the flag is true but the map has no entry, only
                            // onImageTypeReceived(true) is called.
                            listenerMap.get(responseID).onImageTypeReceived(isGIF);
                            if (gifImageResponse != null && gifImageResponse.getFileType() != null && gifImageResponse.getFileType().contains("image/gif")) {
                                listenerMap.get(responseID).onRetrieveGIFImageSuccess(gifImageResponse.getImageID(),
                                        gifImageResponse.getImageData());
                            }
                        }
                        // Removed even when no listener was found, so each reply clears its id.
                        listenerMap.remove(responseID);
                    }else{
                        if(retrieveGIFImageListener!= null) {
                            retrieveGIFImageListener.onRetrieveGIFImageError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "GIF Image Response is empty."));
                        }
                    }
                    numberOfActionsRegistered--;
                } else if (retrieveGIFImageListener != null) {
                    // The action does not match or the id key is missing. The default listener is
                    // told the image is not a GIF, and the counter is left unchanged.
                    retrieveGIFImageListener.onImageTypeReceived(false);
                }
            } else {
                // With no extras at all, the default listener gets an empty-response error.
                IncentivioException incentivioException = new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "GIF Image Response is empty.");
                if(retrieveGIFImageListener!= null) {
                    retrieveGIFImageListener.onRetrieveGIFImageError(incentivioException);
                }
                numberOfActionsRegistered--;
            }
        }
    };

    /**
     * Validation comes first: a null id or a missing listener throws before anything else. On a
     * cache hit, success is reported before onImageTypeReceived(true).
     */
    public void getImageData(String imageId) throws IncentivioException {
        if (imageId == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "Image ID params should not be empty.", "Image ID parameter should be provided.");
        } else if (retrieveGIFImageListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "RetrieveGIFImageListener is null.", "RetrieveGIFImageListener must be set to get the response.");
        } else if (SDKContext.getContextInstance().getGifImageMap().containsKey(imageId)) {
            // A null file type, or one without image/gif, leads only to
            // onImageTypeReceived(false).
            if (SDKContext.getContextInstance().getGifImageMap().get(imageId).getFileType() != null && SDKContext.getContextInstance().getGifImageMap().get(imageId).getFileType().contains("image/gif")) {
                retrieveGIFImageListener.onRetrieveGIFImageSuccess(imageId,
                        SDKContext.getContextInstance().getGifImageMap().get(imageId).getImageData());
                retrieveGIFImageListener.onImageTypeReceived(true);
            } else {
                retrieveGIFImageListener.onImageTypeReceived(false);
            }
        } else {
            listenerMap.put(imageId, retrieveGIFImageListener);
            // Unregistering before registering keeps a single registration of the receiver,
            // however many requests are waiting.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(retrieveGIFServiceBroadcastReceiver);
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(retrieveGIFServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.imageutil.retrieve_gif_image"));
            numberOfActionsRegistered++;
            Intent intent = new Intent(this, RetrieveGIFImageIntentService.class);
            intent.putExtra("extra_image_id", imageId);
            startService(intent);
        }
    }

    /**
     * Works like the overload above but with an explicit listener. On a cache miss, that listener
     * also becomes the default one.
     */
    public void getImageData(String imageId, RetrieveGIFImageListener retrieveGIFImageListener) throws IncentivioException {
        if (imageId == null) {
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED, "Image ID params should not be empty.", "Image ID parameter should be provided.");
        } else if (retrieveGIFImageListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "RetrieveGIFImageListener is null.", "RetrieveGIFImageListener must be set to get the response.");
        } else if (SDKContext.getContextInstance().getGifImageMap().containsKey(imageId)) {
            if (SDKContext.getContextInstance().getGifImageMap().get(imageId).getFileType().contains("image/gif")) {
                retrieveGIFImageListener.onRetrieveGIFImageSuccess(imageId,
                        SDKContext.getContextInstance().getGifImageMap().get(imageId).getImageData());
                retrieveGIFImageListener.onImageTypeReceived(true);
            } else {
                retrieveGIFImageListener.onImageTypeReceived(false);
            }
        } else {
            listenerMap.put(imageId, retrieveGIFImageListener);
            // After this, id-less or empty broadcasts go to whichever caller started the latest
            // request.
            this.retrieveGIFImageListener = retrieveGIFImageListener;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(retrieveGIFServiceBroadcastReceiver);
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(retrieveGIFServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.imageutil.retrieve_gif_image"));
            numberOfActionsRegistered++;
            Intent intent = new Intent(this, RetrieveGIFImageIntentService.class);
            intent.putExtra("extra_image_id", imageId);
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still in listenerMap get no callbacks after this.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(retrieveGIFServiceBroadcastReceiver);
    }
}
