/*
 * Callbacks that AppContentService uses to deliver an offers response on success, or an exception
 * on failure.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AppOffersListener {

    void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse);

    void onAppOffersServiceError(IncentivioException incentivioException);
}
