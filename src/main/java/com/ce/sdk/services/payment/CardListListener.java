/*
 * Callbacks receiving the fetched card list, or the error, from a card-list request.
 */
package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.exception.IncentivioException;

public interface CardListListener {
    void onGetOCardListSuccess(CardListResponse response);

    void onGetCardListError(IncentivioException exception);
}
