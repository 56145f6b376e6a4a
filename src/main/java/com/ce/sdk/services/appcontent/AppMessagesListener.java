/*
 * Callbacks that AppContentService uses to report a messages response, or a failure as an
 * exception.
 */
package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.exception.IncentivioException;

public interface AppMessagesListener {

    void onAppMessagesServiceSuccess(AppMessagesResponse appMessagesResponse);

    void onAppMessagesServiceError(IncentivioException exc);
}
