/*
 * Callbacks for MessageService's new-messages request: the response on success, otherwise an
 * exception.
 */
package com.ce.sdk.services.message;

import com.ce.sdk.domain.message.MessageResponse;
import com.ce.sdk.exception.IncentivioException;

public interface NewMessageRetrieveListener {
    void onSuccessNewMessages(MessageResponse response);


    void onErrorNewMessagesLoading(IncentivioException exception);
}
