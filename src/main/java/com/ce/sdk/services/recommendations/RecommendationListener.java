/*
 * Callbacks that deliver either a RecommendationResponse or the IncentivioException describing why
 * none was obtained.
 */
package com.ce.sdk.services.recommendations;

import com.ce.sdk.domain.recommendations.RecommendationResponse;
import com.ce.sdk.exception.IncentivioException;

public interface RecommendationListener {
	public void onRecommendationSuccess(RecommendationResponse recommendationResponse);
	public void onRecommendationError(IncentivioException exception);

}
