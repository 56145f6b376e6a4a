package com.ce.sdk.services.externallinks;

import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Listener if SDK client is interested on the external links on a partner store
 */
public interface ExternalLinksListener {

    /**
     * Called when the external links have been retrieved successfully
     * @param externalLinksResponse the external links response
     */
    void onExternalLinksSuccess(ExternalLinksResponse externalLinksResponse);

    /**
     * Called in case of errors in retrieving the external links
     * @param e the error
     */
    void onExternalLinksError(IncentivioException e);
}
