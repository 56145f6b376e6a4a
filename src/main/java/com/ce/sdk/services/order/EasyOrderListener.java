/*
 * Callbacks for a preset order lookup: the PresetOrderConfig on success, or an IncentivioException
 * on failure.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;

public interface EasyOrderListener {
    void onEasyOrderRetrieveSuccess(PresetOrderConfig presetOrderConfig);

    void onEasyOrderError(IncentivioException ex);
}
