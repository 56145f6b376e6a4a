package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

public interface DistributedMessageUpdateStatusListener {
    /**
     * Triggered on success of updating distributed message status.
     *
     * @param response {@link MessageStatusUpdateResponse}
     */
    void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse response);

    /**
     * Triggered when error occurs on updating distributed message status.
     */
    void onDistributedMessageUpdateStatusError(IncentivioException exception);
}
