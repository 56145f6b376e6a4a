/*
 * Callback pair that PointService uses to hand a point history reply, or its failure, to the
 * caller.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

public interface PointHistoryListener {
    void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse);

    void onPointHistoryServiceError(IncentivioException incentivioException);
}
