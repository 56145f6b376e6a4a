/*
 * Callbacks for MessageService's read-messages request: the response on success, otherwise an
 * exception.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.exception.IncentivioException;

public interface ReadMessageRetrieveListener {

    void onSuccessReadMessages(MessageResponse response);


    void onErrorReadMessagesLoading(IncentivioException exception);
}
