package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * This interface is used to retrieve the group details of a particular product and stores.
 **/
public interface GroupRetrievalListener {

    public void onSuccess(GroupResponse groupResponse);

    public void onError(IncentivioException incentivioException);
}
