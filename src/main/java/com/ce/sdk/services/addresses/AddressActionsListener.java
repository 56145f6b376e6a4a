/*
 * Callbacks through which AddressesService reports the outcome of add, edit and delete requests,
 * with one success and one error method per operation.
 */
package com.ce.sdk.services.addresses;

import com.ce.sdk.exception.IncentivioException;

/**
 * Use this listener to get the addresses service state.
 */
public interface AddressActionsListener {
    public void onAddAddressSuccess();
    public void onAddAddressError(IncentivioException exception);
    public void onEditAddressSuccess();
    public void onEditAddressError(IncentivioException exception);
    public void onDeleteAddressSuccess();
    public void onDeleteAddressError(IncentivioException exception);
}
