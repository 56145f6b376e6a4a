package com.ce.sdk.services.giftcard;

import com.ce.sdk.exception.IncentivioException;

/**
 * This listener can be used to keep track on the status of the purchase.
 */
public interface GiftCardPurchaseListener {

    /**
     * This method will be called on any error
     * @param e the exception that holds the details of the error
     */
    void onGiftCardPurchaseError(IncentivioException e);

    /**
     * This method will return the giftCardResponse objects in case of success
     * @param giftCardResponse given response object
     */
    void onGiftCardPurchaseSuccess(GiftCardResponse giftCardResponse);
}
