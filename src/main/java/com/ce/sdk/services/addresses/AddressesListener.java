package com.ce.sdk.services.addresses;

import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Use this listener to get the addresses service state.
 */
public interface AddressesListener {
    public void onAddressListServiceSuccess(AddressListResponse addressListResponse);
    public void onAddressListError(IncentivioException exception);
}
