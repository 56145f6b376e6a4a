package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * This interface is used to retrieve the Catalog details of a particular store or global catalog details.
 **/
public interface CatalogRetrievalListener {

	public void onSuccess(CatalogResponse[] catalogResponse);

	public void onError(IncentivioException incentivioException);
}
