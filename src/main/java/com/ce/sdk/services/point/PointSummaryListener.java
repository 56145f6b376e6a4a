/*
 * Callback pair that PointService uses to hand a point summary reply, or its failure, to the
 * caller.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;

public interface PointSummaryListener {
    void pointSummarySuccess(PointSummaryResponse pointSummaryResponse);

    void pointSummaryError(IncentivioException incentivioException);
}
