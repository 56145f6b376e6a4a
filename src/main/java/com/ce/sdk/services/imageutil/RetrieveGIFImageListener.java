package com.ce.sdk.services.imageutil;

import com.ce.sdk.exception.IncentivioException;

public interface RetrieveGIFImageListener {

    /**
     * Indicator to determine if API call is returning GIF image or not.
     *
     * @param isGIF true if IT IS GIF image otherwise false.
     */
    void onImageTypeReceived(boolean isGIF);

    /**
     * The API response will provide {@link #onRetrieveGIFImageSuccess(String id, byte[] imageData)}, or
     * if any error occurs, this method will be called.
     *
     * @param imageException Refer {@link IncentivioException} for further help message.
     */
    void onRetrieveGIFImageError(IncentivioException imageException);

    /**
     * The API response will be delivered via this call, hence make sure the callback is implemented and used
     * even if you might not be doing anything.
     *
     * @param imageId   ID of the Image that was used as request param.
     * @param imageData Byte array of Image Data.
     */
    void onRetrieveGIFImageSuccess(String imageId, byte[] imageData);
}
