/*
 * Bound service that sends address list, add, edit and delete requests to AddressesIntentService
 * and relays the results to the listener the caller set. Each public request method checks its
 * listener, registers one shared local broadcast receiver through a counter, and starts the intent
 * service with a request tag naming the operation. The receiver switches on the broadcast action,
 * turns the result bundle into a success callback or an IncentivioException, and counts down, so
 * it stays registered until every outstanding request has answered. Listeners must be set before
 * the matching request method is called.
 */
package com.ce.sdk.services.addresses;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.addresses.AddressesIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddEditAddressRequest;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a service class which runs in background and provides the client's addresses.
 * Requests are handed to AddressesIntentService and the results come back as local broadcasts.
 */
public class AddressesService extends Service {
    /**
     * Created in onCreate and returned from onBind, giving bound clients in the same process this
     * service instance.
     */
    private LocalBinder<? extends Service> binder;
    /**
     * Receives list results; the receiver calls it without a null check, so it must stay set while
     * a list request is outstanding.
     */
    private AddressesListener addressesListener;
    /**
     * Receives add, edit and delete outcomes; like the list listener it is called without a null
     * check.
     */
    private AddressActionsListener addressActionsListener;
    /**
     * Number of requests still waiting for a broadcast; the receiver is registered while this is
     * above zero.
     */
    private int numberOfActionsRegistered = 0;

    /**
     * One receiver handles all four actions, and any answered broadcast counts down the shared
     * counter whichever request it belongs to.
     */
    private BroadcastReceiver addressesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras may be null; every branch reports a RESULT_IS_EMPTY error in that case.
            Bundle bundle = intent.getExtras();
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list":
                        if (bundle != null) {
                            // A present list response means success; otherwise the bundle is
                            // checked for an error flag.
                            if (bundle.get("address_list_response") != null) {
                                AddressListResponse addressListResponse = (AddressListResponse) bundle
                                        .get("address_list_response");

                                if (addressListResponse != null) {
                                    addressesListener.onAddressListServiceSuccess(addressListResponse);
                                    // The count is released only after the non-null response has
                                    // been delivered to the listener.
                                    unregisterGetAddressReceiver();
                                }
                            } else {
                                if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                                    // A server error carries incentivio_code, which is passed on
                                    // with its message under INCENTIVIO_REST_CLIENT_EXCEPTION; an
                                    // error flag without a code becomes a RESULT_IS_EMPTY error.
                                    if (bundle.containsKey("incentivio_code")) {
                                        addressesListener.onAddressListError(
                                                new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                        unregisterGetAddressReceiver();
                                    } else {
                                        addressesListener.onAddressListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                "No Address Response", "Address Response is not available."));
                                        unregisterGetAddressReceiver();
                                    }
                                } else {
                                    // A bundle with neither a response nor an error flag is
                                    // treated as an empty result.
                                    addressesListener.onAddressListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response", "Address response is empty."));

                                    unregisterGetAddressReceiver();
                                }
                            }
                        } else {
                            // With no extras at all there is nothing to inspect, so an
                            // empty-response error is reported.
                            addressesListener.onAddressListError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Server response is empty."));

                            unregisterGetAddressReceiver();
                        }
                        break;
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address":
                        if (bundle != null) {
                            // Success is signalled by a true address_response_add flag; a missing
                            // key reads as false and falls into the error checks.
                            if (bundle.getBoolean("address_response_add", false)) {
                                addressActionsListener.onAddAddressSuccess();
                            } else {
                                // Error decoding follows the same order as the list branch: error
                                // flag, then presence of a server code.
                                if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                                    if (bundle.containsKey("incentivio_code")) {
                                        addressActionsListener.onAddAddressError(
                                                new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    } else {
                                        addressActionsListener.onAddAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                "No add Address Response", "Add Address Response is not available."));
                                    }
                                } else {
                                    addressActionsListener.onAddAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response", "Server response is empty."));
                                }
                            }
                        } else {
                            addressActionsListener.onAddAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Server response is empty."));
                        }
                        // Runs after every outcome of the add branch, success or error, so each
                        // answered add request releases exactly one count.
                        unregisterGetAddressReceiver();
                        break;
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address":
                        if (bundle != null) {
                            // Same decision order as the add branch, keyed on
                            // address_response_edit.
                            if (bundle.getBoolean("address_response_edit", false)) {
                                addressActionsListener.onEditAddressSuccess();
                            } else {
                                if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                                    if (bundle.containsKey("incentivio_code")) {
                                        addressActionsListener.onEditAddressError(
                                                new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    } else {
                                        addressActionsListener.onEditAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                "No edit Address Response", "Add Address Response is not available."));
                                    }
                                } else {
                                    addressActionsListener.onEditAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response", "Server response is empty."));
                                }
                            }
                        } else {
                            addressActionsListener.onEditAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Server response is empty."));
                        }
                        // Released after every edit outcome, matching the single registration made
                        // in editAddress.
                        unregisterGetAddressReceiver();
                        break;
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address":
                        if (bundle != null) {
                            // Same decision order as the add branch, keyed on
                            // address_response_delete.
                            if (bundle.getBoolean("address_response_delete", false)) {
                                addressActionsListener.onDeleteAddressSuccess();
                            } else {
                                if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                                    if (bundle.containsKey("incentivio_code")) {
                                        addressActionsListener.onDeleteAddressError(
                                                new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                                        bundle.getString("incentivio_code"),
                                                        bundle.getString("incentivio_message")));
                                    } else {
                                        addressActionsListener.onDeleteAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                                "No delete Address Response", "Add Address Response is not available."));
                                    }
                                } else {
                                    addressActionsListener.onDeleteAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                            "Empty Response", "Server response is empty."));
                                }
                            }
                        } else {
                            addressActionsListener.onDeleteAddressError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                    "Empty Response", "Server response is empty."));
                        }
                        // Released after every delete outcome, matching the single registration
                        // made in deleteAddress.
                        unregisterGetAddressReceiver();
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Forcing the counter to zero first makes the next call unregister however many requests
        // were still outstanding: the decrement gives -1, which is reset to 0 and unregisters.
        numberOfActionsRegistered = 0;
        unregisterGetAddressReceiver();
        super.onDestroy();
    }

    private void unregisterGetAddressReceiver() {
        // Pre-decrement: with two outstanding requests the count goes 2 to 1 and the receiver
        // stays; the next answer takes it from 1 to 0 and unregisters. Values below zero are
        // clamped back to 0.
        if (--numberOfActionsRegistered <= 0) {
            numberOfActionsRegistered = 0;
            LocalBroadcastManager.getInstance(AddressesService.this).unregisterReceiver(addressesBroadcastReceiver);
        }
    }

    private void registerAddressReceiver() {
        // Post-increment: only the call that finds the count at zero or below registers the
        // receiver, so 0 becomes 1 and registers, then 1 becomes 2 without adding the receiver a
        // second time.
        if (numberOfActionsRegistered++ <= 0) {
            // The filter lists all four actions so a single registration serves every request
            // type.
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list");
            filter.addAction("com.ce.sdk.core.services.addresses.AddressesIntentService.new_address");
            filter.addAction("com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address");
            filter.addAction("com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address");
            LocalBroadcastManager.getInstance(AddressesService.this).registerReceiver(addressesBroadcastReceiver, filter);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder holds this instance so bound callers can invoke the request methods directly.
        binder = new LocalBinder<AddressesService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Use Address Listener to get Address Service Response.
     */
    public void setAddressesListener(AddressesListener addressesListener) {
        this.addressesListener = addressesListener;
    }

    /**
     * Use Address Listener to get Address Service Response.
     */
    public void setAddressActionsListener(AddressActionsListener addressActionsListener) {
        this.addressActionsListener = addressActionsListener;
    }

    /**
     * call this method to get the client's address list.
     * before you need to set addressesListener to get Service response.
     */
    public void getAddressList() throws IncentivioException {
        // Throws before registering, so a missing listener leaves the counter and receiver
        // untouched.
        if (addressesListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AddressesListener is null", "addressesListener is not set.");
        }

        // Registering before startService ensures the receiver is listening by the time the result
        // can be broadcast.
        registerAddressReceiver();

        Intent intent = new Intent(this, AddressesIntentService.class);
        // The request tag uses the same string the receiver matches as the list action.
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list");
        startService(intent);
    }

    /**
     * call this method to add a new address for client.
     * before you need to set addressActionsListener to get Service response.
     */
    public void addNewAddress(Address address) throws IncentivioException {
        if (addressActionsListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AddressesActionListener is null", "AddressesActionListener is not set.");
        }

        // The request type takes a list, so the single address is wrapped in a one-element list.
        List<Address> addresses = new ArrayList<>();
        addresses.add(address);

        // The client id is read from the SDK-wide context at the moment of the request.
        AddEditAddressRequest addEditAddressRequest = new AddEditAddressRequest(
                SDKContext.getContextInstance().getClientId(),
                addresses
        );


        registerAddressReceiver();

        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address");
        // The request object travels as an intent extra, so its type must be storable in a Bundle.
        intent.putExtra("address_request", addEditAddressRequest);
        startService(intent);
    }

    /**
     * call this method to edit existing address for client.
     * before you need to set addressActionsListener to get Service response.
     */
    public void editAddress(List<Address> addresses) throws IncentivioException {
        // Edit checks the same actions listener as add and delete, since all three report through
        // it.
        if (addressActionsListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AddressesActionListener is null", "AddressesActionListener is not set.");
        }

        // Unlike add, the caller's list is passed on as given, so several addresses can be edited
        // in one request.
        AddEditAddressRequest addEditAddressRequest = new AddEditAddressRequest(
                SDKContext.getContextInstance().getClientId(),
                addresses
        );

        registerAddressReceiver();

        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address");
        intent.putExtra("address_request", addEditAddressRequest);
        startService(intent);
    }

    /**
     * call this method to delete existing address for client.
     * before you need to set addressActionsListener to get Service response.
     */
    public void deleteAddress(String addressId) throws IncentivioException {
        if (addressActionsListener == null) {
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "AddressesActionListener is null", "AddressesActionListener is not set.");
        }

        registerAddressReceiver();

        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address");
        // Delete sends only the address id, not an address object or the client id.
        intent.putExtra("address_id", addressId);
        startService(intent);
    }
}
