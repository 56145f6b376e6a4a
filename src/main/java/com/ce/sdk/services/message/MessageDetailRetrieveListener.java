/*
 * Callbacks through which MessageService delivers a message's detail: the parsed response on
 * success, otherwise an exception.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageDetailResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Interface for MessageDetail response callbacks.
 *
 */
public interface MessageDetailRetrieveListener {

    void onMessageDetailSuccess(MessageDetailResponse response);

    void onMessageDetailError(IncentivioException exception);
}
