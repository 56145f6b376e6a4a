package com.ce.sdk.services.language;

import com.ce.sdk.exception.IncentivioException;

public interface RetrieveMessageListener {

    /**
     * Triggered on error retrieving error messages
     *
     * @param exception {@link IncentivioException}
     */
    void onMessageRetrieveError(IncentivioException exception);

    /**
     * Triggered on success of retrieving available error messages.
     */
    void onMessageRetrieveSuccess();
}
