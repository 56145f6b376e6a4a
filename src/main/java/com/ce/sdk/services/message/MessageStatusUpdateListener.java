package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageStatusUpdateResponse;

/**
 * Interface for Update Status response callbacks.
 *
 */
public interface MessageStatusUpdateListener {
    void onSuccessStatusUpdate(MessageStatusUpdateResponse resonse);
}
