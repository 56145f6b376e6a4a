/*
 * Callback pair that PointService uses to hand a point balance reply, or its failure, to the
 * caller.
 */
package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;

public interface PointBalanceListener {

    void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse);

    void onPointBalanceServiceError(IncentivioException incentivioException);
}
