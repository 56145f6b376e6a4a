package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * This listener can be used to get the result of a gift card request.
 */

public interface GiftCardListener {

    /**
     * This method will be called on any error
     * @param e the exception that holds the details of the error
     */
    void onGiftCardError(IncentivioException e);

    /**
     * This method will return the giftCardResponse objects in case of success
     * @param giftCardResponse the response from server
     */
    void onGiftCardSuccess(GiftCardResponse giftCardResponse);
}
