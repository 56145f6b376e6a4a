package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedMessageListener {

    /**
     * Triggered on success of retrieving a distributed message.
     *
     * @param response {@link DistributedMessageResponse} object.
     */
    void onDistributedMessageServiceSuccess(DistributedMessageResponse response);

    /**
     * Triggered on failure of retrieving a distributed message.
     *
     * @param error {@link IncentivioException} object with name and error message.
     */
    void onDistributedMessageServiceError(IncentivioException error);
}
