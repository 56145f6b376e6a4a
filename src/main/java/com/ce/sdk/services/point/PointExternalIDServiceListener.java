/*
 * Callback pair that PointService uses for both external ID and loyalty card id replies, whether
 * they succeed or fail.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;

public interface PointExternalIDServiceListener {
    void onPointExternalIDServiceSuccess(PointExternalIDResponse pointExternalIDResponse);

    void onPointExternalIDServiceError(IncentivioException incentivioException);
}
