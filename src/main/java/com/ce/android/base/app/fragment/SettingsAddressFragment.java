/*
 * Manages the user's saved delivery addresses: binds to AddressesService, loads the list into a
 * RecyclerView, and opens a bottom-sheet form for adding or editing entries. In the form, an
 * address comes from one of two sources. With the Google place client, the Places autocomplete
 * activity returns a place that a background Geocoder task turns into an Address. With the Mapbox
 * client, a suggestion's feature is decoded directly. Saving validates the form, merges street
 * number, postal code and suite into deliveryAddress, and calls the service. When the service is
 * not yet bound, the request binds first and onServiceConnected replays it from eventAction.
 * Results arrive through the listener callbacks, which close the progress dialog and refresh the
 * list.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.AddressAdapter;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Shows the saved delivery addresses received from the API and lets the user add, edit or delete
 * addresses on the remote server through the API.
 */

public class SettingsAddressFragment extends RootFragment implements AddressesListener, AddressActionsListener {

    //Key variables
    private static final String TAG = "AppLogSettAddr";
    /**
     * Read by isAddressValid and addNewDeliveryAddress; a false value makes saving fail with the
     * not-in-delivery-distance message.
     */
    private boolean isInDeliveryDistance = true;
    /**
     * Passed to startActivityForResult and matched in onActivityResult, so only the Places
     * autocomplete result is handled there.
     */
    private final int AUTOCOMPLETE_REQUEST_CODE = 1;

    //Address Fields
    private EditText editStreetNo, editPostalCode, editAddrName;
    /**
     * The address being saved. The place listener sets it after a pick, and the edit row callback
     * sets it to that row's address. addEditAddressNow then mutates it in place before sending it
     * to the service.
     */
    private Address deliveryAddress = null;
    /**
     * Snapshot of the form fields taken when save is tapped. callAddressesAddEditService later
     * rewrites addressAutoComplete into the full display line. deleteAddressId is set by the row
     * delete callback and read by deleteAddressNow.
     */
    private String addressAutoComplete, addressSuite, addressStreetNo, addressPostalCode, addressName, deleteAddressId;
    /**
     * isAddressClicked marks that the address row was tapped. isTextWatcherEdited marks typed
     * rather than picked text. addressIsReceived turns true once a place has been decoded.
     * addressHasStreetNumber and addressIsEmpty record why isAddressValid failed, so
     * addNewDeliveryAddress can pick the matching error message.
     */
    private boolean isAddressClicked, isTextWatcherEdited, addressIsReceived = false, addressHasStreetNumber = true, addressIsEmpty = false;
    /**
     * Recreated for every form and attached to that form's address field.
     */
    private DeliveryTextWatcher textWatcher;
    /**
     * Coordinates of the last picked place. They are handed to OrderManager and to the geocoding
     * task.
     */
    private LatLng latLng;

    //Action Variables
    private enum ACTION {
        /**
         * Only the ordinals are stored, in eventAction.
         */
        ADD, EDIT, DELETE;
    }

    /**
     * eventAction holds the pending operation as an ACTION ordinal, or -1 when none is pending.
     * addressPosition is the index in addressesList of the row being edited or deleted.
     */
    private int eventAction = -1, addressPosition;

    //Address List Fields
    private RecyclerView recyclerAddress;
    /**
     * Both layouts belong to the most recently opened bottom sheet. The place listener toggles
     * them, and isGoodAddressData checks their visibility.
     */
    private LinearLayout layoutStreetNo, layoutPostalCode;
    /**
     * Replaced as a whole by each list response. It is changed in place when an entry is edited or
     * deleted.
     */
    private List<Address> addressesList;

    private ProgressBar progressAddr;
    private TextView txtEmptyAddrList;

    /**
     * Created once by setupAdapter; later responses only update it.
     */
    private AddressAdapter adapterAddresses; // Adapter to show address list on screen

    //SDK
    private AddressesService addressesService;

    /**
     * Address field of the current form. openAddressForm reassigns it each time the form opens.
     */
    private AutoCompleteTextView autoCompleteTxt;
    private AddressAutocompleteAdapter addressAutocompleteAdapter;

    /**
     * Handles a Mapbox suggestion tap. The feature's center becomes latLng and is stored in
     * OrderManager. The feature is decoded directly, without the Geocoder, and passed to the same
     * listener the Google path uses.
     */
    private final AdapterView.OnItemClickListener addressAutoCompleteOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            // The adapter's items are Mapbox features, so each position is cast to CarmenFeature.
            CarmenFeature item = (CarmenFeature) addressAutocompleteAdapter.getItem(position);
            latLng = new LatLng(item.center().latitude(), item.center().longitude());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);

            // setText runs the text watcher, which flags a change whose length differs by exactly
            // one as typing. The two flags are therefore cleared after this call, so the chosen
            // place counts as picked.
            autoCompleteTxt.setText(item.placeName());
            autoCompleteTxt.setError(null);

            textWatcher.setEdited(false); // Once a place is selected, it will be valid address
            isTextWatcherEdited = false;
            // A null result means the feature could not be decoded, and the error dialog is shown
            // instead.
            Address address = decodeAddressFromMapBox(item);
            if (address != null) {
                if (null != retrieveAddressFromLatLngListener) {
                    retrieveAddressFromLatLngListener.onAddressReceived(address);
                }
            } else {
                CommonUtils.displayAlertDialog((getActivity()).getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.order_delivery_address_error));
            }
        }
    };

    /**
     * Shared result handler for both place sources. It stores the decoded address as
     * deliveryAddress and in OrderManager, marks the address as received, and shows only the extra
     * fields that the decoded data leaves empty.
     */
    private final RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {
            autoCompleteTxt.setError(null);

            addressIsReceived = true;//Once GeoCodes places the address then we know it has a receiving address
            deliveryAddress = address;
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(address);

            // Street number field visibility, by example: street1 "Main Street" has no digit, so
            // the field is shown. "123" is digits only, so it is hidden. "12B" has a digit but is
            // not all digits, so it is shown.
            String street1 = deliveryAddress.getStreet1();
            //Street number maybe are not included into the street1 so check this
            if (deliveryAddress.getPostalCode().length() == 0) {
                layoutPostalCode.setVisibility(View.VISIBLE);
            } else {
                layoutPostalCode.setVisibility(View.GONE);
            }
            if (street1 != null && !street1.matches(".*\\d.*")){
                layoutStreetNo.setVisibility(View.VISIBLE);
            }else if(TextUtils.isDigitsOnly(street1)){
                layoutStreetNo.setVisibility(View.GONE);
            }else {
                layoutStreetNo.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Places is initialised before any form can open the autocomplete activity. getAddressesList
     * binds the service on the first call, and the list arrives later through
     * onAddressListServiceSuccess.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_address, container, false);
        initializePlacesApiInDelivery();
        inits(v);
        getAddressesList();
        return v;
    }

    /**
     * Obtaining ServiceConnection object.
     * That object will provide us connection to the service. We will pass it as last argument
     * when calling method bindService().
     */
    private final ServiceConnection addressesServiceConnection = new ServiceConnection() {
        // Executes when the system connects to the service
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The unchecked cast assumes the service returns a LocalBinder typed for
            // AddressesService.
            addressesService = ((LocalBinder<AddressesService>) binder).getService();

            if (addressesService != null) {
                // Set the listener to receive call backs when various operations executed in the service are completed for the user.
                addressesService.setAddressesListener(SettingsAddressFragment.this);

                // Set the listener to receive call backs when add/edit/delete address related actions are executed for the user.
                addressesService.setAddressActionsListener(SettingsAddressFragment.this);

                // The list is fetched on every connection, because the first getAddressesList call
                // only started the bind.
                getAddressesList();

                //Add a new address to database server
                if (eventAction == ACTION.ADD.ordinal() || eventAction == ACTION.EDIT.ordinal()) {
                    addEditAddressNow();
                }
                //Delete an address from database server
                else if (eventAction == ACTION.DELETE.ordinal()) {
                    deleteAddressNow();
                }
            }
        }

        // Clearing the reference makes the next request bind again instead of calling a dead
        // service.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected
            // -- that is, its process crashed
            addressesService = null;
        }
    };

    /**
     * This will manage our Adapter
     */
    private void setupAdapter() {
        // The first call creates the adapter and its row callbacks. Later calls reuse it and
        // switch between the list and the empty view by list size.
        if (adapterAddresses == null) {
            // Create the instance of AddressAdapter to display addresses on screen
            recyclerAddress.setHasFixedSize(true);
            recyclerAddress.setLayoutManager(new LinearLayoutManager(getActivity()));
            //instance of adapter
            adapterAddresses = new AddressAdapter(addressesList, new AddressAdapter.AddressActionsListener() {
                @Override
                public void editAddress(Address address, int position) {
                    addressPosition = position;
                    // Stays true until isAddressValid sets it false. An edit whose validation ends
                    // before that therefore reports the empty-address message.
                    addressIsEmpty = true;
                    //Set our current event
                    eventAction = ACTION.EDIT.ordinal();
                    deliveryAddress = address;
                    openAddressForm(address);
                }

                @Override
                public void deleteAddress(String addressId, int position) {
                    deleteAddressId = addressId;
                    addressPosition = position;
                    eventAction = ACTION.DELETE.ordinal();
                    // Deletion starts right away, with no confirmation step. If the service is
                    // unbound, the DELETE action is replayed after binding.
                    deleteAddressNow();
                }
            });

            recyclerAddress.setAdapter(adapterAddresses);
            // The adapter is only created from loadAddressesList for a non-empty list, so the list
            // view is shown here.
            goneNoAddressView();

        } else {
            //Check to see if there are still available objects in our list if items list are greater than 0
            if (addressesList.size() > 0) {
                adapterAddresses.updateAdapterView(addressesList);
                goneNoAddressView();
            } else {
                showNoAddressView();
            }
        }
    }

    /**
     * Removes the deleted address from the list and refreshes the view.
     * Reloads the list from the server if that fails.
     */

    private void updateAdapter() {
        try {
            // addressPosition comes from the delete row callback. If the removal throws, for
            // example on an index that no longer exists, the catch reloads the whole list instead.
            addressesList.remove(addressPosition);//Remove it from our list
            //Check if still data in our list
            if (addressesList.size() > 0) {
                adapterAddresses.notifyDataSetChanged();
            } else {
                showNoAddressView();
            }
        } catch (Exception e) {
            // Falls back to showing the spinner and fetching the full list from the server.
            addressReloadViewVisibility();
            getAddressesList();
        }
    }

    /**
     * Delete selected address from database
     */
    private void deleteAddressNow() {
        // The service is called only when connected and bound. When unbound, it binds, and
        // onServiceConnected calls this again because eventAction is DELETE.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // Call to the service to delete the address if the service is bind
            if (addressesService != null) {
                try {
                    addressesService.deleteAddress(deleteAddressId);
                    // The progress dialog is closed by onDeleteAddressSuccess or
                    // onDeleteAddressError.
                    showProgressDialog(getString(R.string.prog_title_delete_address));
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                // Bind to the service
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), addressesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Show progress bar whenever reload of address is required
     */
    private void addressReloadViewVisibility() {
        // This and the next two helpers switch between three mutually exclusive states: loading,
        // empty and list.
        recyclerAddress.setVisibility(View.GONE);
        txtEmptyAddrList.setVisibility(View.GONE);
        progressAddr.setVisibility(View.VISIBLE);
    }

    private void showNoAddressView() {
        recyclerAddress.setVisibility(View.GONE);
        progressAddr.setVisibility(View.GONE);
        txtEmptyAddrList.setVisibility(View.VISIBLE);
    }

    private void goneNoAddressView() {
        progressAddr.setVisibility(View.GONE);
        txtEmptyAddrList.setVisibility(View.GONE);
        recyclerAddress.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the list screen views. The add button records ADD as the pending action and opens an
     * empty form.
     */
    private void inits(View view) {

        MaterialButton btnPlus;

        recyclerAddress = view.findViewById(R.id.recycler_address);
        btnPlus = view.findViewById(R.id.btn_add_address);

        progressAddr = view.findViewById(R.id.progress_address);
        txtEmptyAddrList = view.findViewById(R.id.txt_empty_address_list);


        btnPlus.setContentDescription(CommonUtils.getFormattedText(getString(R.string.add_a_new_address)));

        CommonUtils.setTextViewStyle(getContext(), btnPlus, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getContext(), txtEmptyAddrList, TextViewUtils.TextViewTypes.EDIT_TEXT);

        btnPlus.setOnClickListener((view1) -> {
            eventAction = ACTION.ADD.ordinal();
            openAddressForm(null);
        });
    }

    /**
     * Builds a new bottom sheet on every call. A null address opens the add form; a non-null
     * address opens the edit form prefilled from it. The shared field references are pointed at
     * this sheet's views, so earlier sheets are no longer read.
     */
    private void openAddressForm(Address address) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Objects.requireNonNull(getActivity()), R.style.DialogStyle);
        bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        bottomSheetDialog.setOnShowListener((dialogInterface) -> {
            // Posting with zero delay runs the expansion after the show callback returns, when the
            // sheet container can be found and expanded.
            new Handler().postDelayed(() -> {
                // design_bottom_sheet is the container id that the Material bottom sheet dialog
                // uses.
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) bottomSheetDialog.findViewById(com.ce.android.base.app.R.id.design_bottom_sheet));
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }, 0);

        });
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_address_form, null);
        bottomSheetDialog.setContentView(dialogView);
        LinearLayout layoutAddrName = dialogView.findViewById(R.id.layout_name_of_address);
        LinearLayout layoutAddress = dialogView.findViewById(R.id.layout_address);
        layoutStreetNo = dialogView.findViewById(R.id.layout_street_no);
        layoutPostalCode = dialogView.findViewById(R.id.layout_postal_code);
        LinearLayout layoutSuite = dialogView.findViewById(R.id.layout_apartment_suite);
        LinearLayout layoutSaveDelivery = dialogView.findViewById(R.id.save_delivery_address_layout);

        MaterialButton btnAddressSave = dialogView.findViewById(R.id.btn_address_apply);
        autoCompleteTxt = dialogView.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        EditText getEditSuite = dialogView.findViewById(R.id.edit_apartment_suite);
        editStreetNo = dialogView.findViewById(R.id.edit_street_no);
        editPostalCode = dialogView.findViewById(R.id.edit_postal_code);
        editAddrName = dialogView.findViewById(R.id.edit_name_of_address);


        //After we add a new address, this will open with visibility to the layout name of address where user will provide
        //a custom name for the address/ For example is: My Home, My Office, My Friends House
        layoutAddrName.setVisibility(View.VISIBLE);

        // Prefills the edit form. Each value is also copied to the matching field, so validation
        // sees it even before save is tapped.
        if (address != null) {
            String getAddAlias = address.getAddressAlias();
            String addressAutoComplete = getFullAddress(address);
            String addressSuite = address.getAptSuite();
            // The whole street1 value goes into the street number field.
            String addressStreetNo = address.getStreet1();
            String addressPostalCode = address.getPostalCode();

            //Just assign text to address alias/Name of address
            editAddrName.setText(getAddAlias);

            if (addressAutoComplete.length() > 0) {
                this.addressAutoComplete = addressAutoComplete;
                autoCompleteTxt.setText(addressAutoComplete);

                setVisibilityEditsFields(autoCompleteTxt, getEditSuite);
            }

            if (addressSuite != null) {
                this.addressSuite = addressSuite;
                getEditSuite.setText(addressSuite);
            }

            // In edit mode both extra fields are shown whenever a value exists. isGoodAddressData
            // then requires them to be non-empty and within the length limits.
            if (addressStreetNo != null) {
                layoutStreetNo.setVisibility(View.VISIBLE);
                this.addressStreetNo = addressStreetNo;
                editStreetNo.setText(addressStreetNo);
            }
            if (addressPostalCode != null) {
                layoutPostalCode.setVisibility(View.VISIBLE);
                this.addressPostalCode = addressPostalCode;
                editPostalCode.setText(addressPostalCode);
            }
        } else {
            // Only these two are reset here; every form field is read again when save is tapped.
            addressAutoComplete = null;
            addressSuite = null;
        }

        // A new watcher is created for each form, so setEdited always targets the current field's
        // watcher.
        textWatcher = new DeliveryTextWatcher(autoCompleteTxt);
        autoCompleteTxt.addTextChangedListener(textWatcher);

        //The save delivery address option is not used in this form
        layoutSaveDelivery.setVisibility(View.GONE);

        layoutAddrName.setOnClickListener((view) -> {
            //move cursor to our edit text inside layout pane and focus
            editAddrName.setError(null);
            editAddrName.requestFocus();
            CommonUtils.showSoftKeyboard(getActivity(), editAddrName);
        });

        //Get address from google request //Just focusing inside google places widget view.
        layoutAddress.setOnClickListener((view) -> {
            isAddressClicked = true;
            autoCompleteTxt.setError(null);

            if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE)) {
                openGoogleAddressView();
            } else {
                autoCompleteTxt.requestFocus();
            }
        });

        layoutSuite.setOnClickListener((view) -> {
            //move cursor to our edit text inside layout pane and focus
            getEditSuite.requestFocus();
            CommonUtils.showSoftKeyboard(getActivity(), getEditSuite);
        });

        // Save snapshots all fields, then validates them. The sheet closes once those checks pass,
        // so failures found later in addNewDeliveryAddress or isSuiteAvailable appear as dialogs
        // after it has closed.
        btnAddressSave.setOnClickListener((view) -> {
            addressAutoComplete = autoCompleteTxt.getText().toString();
            addressSuite = getEditSuite.getText().toString();
            addressStreetNo = editStreetNo.getText().toString();
            addressPostalCode = editPostalCode.getText().toString();
            addressName = editAddrName.getText().toString();

            if (isGoodAddressData()) {
                addNewDeliveryAddress();
                bottomSheetDialog.dismiss();
            }
        });

        // A new suggestion adapter is created per form. Only the Mapbox branch attaches it.
        addressAutocompleteAdapter = new AddressAutocompleteAdapter(getActivity());
        // With Google, both clicking and focusing the field open the Places activity instead of
        // allowing free typing. An unknown client type shows an error, but the sheet still opens.
        if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE)) {
            autoCompleteTxt.setOnClickListener((view) -> {
                //trigger google places
                openGoogleAddressView();
            });

            autoCompleteTxt.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    openGoogleAddressView();
                }
            });
        } else if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {
            autoCompleteTxt.setFocusable(true);
            autoCompleteTxt.setAdapter(addressAutocompleteAdapter);
            autoCompleteTxt.setOnItemClickListener(addressAutoCompleteOnItemClickListener);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
        }

        CommonUtils.setTextViewStyle(getContext(), btnAddressSave, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
        CommonUtils.setTextViewStyle(getContext(), editAddrName, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getContext(), getEditSuite, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getContext(), editStreetNo, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getContext(), editPostalCode, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getContext(), autoCompleteTxt, TextViewUtils.TextViewTypes.EDIT_TEXT);

        bottomSheetDialog.show();
    }

    private void openGoogleAddressView() {
        // Places is uninitialised when the brand has no API key, because
        // initializePlacesApiInDelivery then skips initialisation.
        if (Places.isInitialized()) {
            autoCompleteTxt.setError(null);
            startAutocompleteActivity();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_places_api_key_empty));
        }
    }


    /**
     * Checks every field before returning, so all invalid fields get an error at once rather than
     * only the first. Street number and postal code are checked only when their layouts are
     * visible. Their maximum lengths come from integer resources.
     */
    private boolean isGoodAddressData() {
        boolean addressDataVerified = true;
        if (addressAutoComplete.isEmpty()) {
            autoCompleteTxt.setError(getString(R.string.address_is_required));
            addressDataVerified = false;
        }
        if (addressName.isEmpty()) {
            editAddrName.setError(getString(R.string.address_name_is_required));
            addressDataVerified = false;
        }
        // The length check applies only when the value is non-empty; an empty value gets the
        // required-field error instead.
        if (layoutStreetNo.getVisibility() == View.VISIBLE) {
            if (addressStreetNo != null && addressStreetNo.isEmpty()) {
                editStreetNo.setError(getString(R.string.street_no_is_required));
                addressDataVerified = false;
            } else if (this.addressStreetNo.length() > getResources().getInteger(R.integer.max_length_for_address_street_number)) {
                editStreetNo.setError(getString(R.string.adress_street_number_validation_error));
                addressDataVerified = false;
            }
        }
        if (layoutPostalCode.getVisibility() == View.VISIBLE) {
            if (addressPostalCode != null && addressPostalCode.isEmpty()) {
                editPostalCode.setError(getString(R.string.postal_code_is_required));
                addressDataVerified = false;
            } else if (this.addressPostalCode.length() > getResources().getInteger(R.integer.max_length_for_zip_code)) {
                editPostalCode.setError(getString(R.string.postal_code_validation_error));
                addressDataVerified = false;
            }
        }
        return addressDataVerified;
    }

    /**
     * To add or edit new address to the database
     */
    private void addEditAddressNow() {
        // Requires deliveryAddress, addressName and addressSuite to be non-null; they are set by
        // the place listener or edit callback and by the save snapshot. When unbound, it binds,
        // and onServiceConnected replays the ADD or EDIT action.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // Call to the service to add / edit the address
            if (addressesService != null) {
                showProgressDialog(getProgressTitle());
                try {
                    // Call to add/edit address service.
                    deliveryAddress.setAddressId(null);
                    if (addressName.isEmpty()) {
                        if (!addressSuite.isEmpty()) {
                            // Example: an empty name with suite "4B", street1 "12" and street2
                            // "Main St" gives the alias "4B,12,Main St".
                            deliveryAddress.setAddressAlias(addressSuite + "," + deliveryAddress.getStreet1() + "," + deliveryAddress.getStreet2()); // Setting alias
                        } else {
                            deliveryAddress.setAddressAlias(deliveryAddress.getStreet1() + "," + deliveryAddress.getStreet2()); // Setting alias
                        }
                    } else {
                        deliveryAddress.setAddressAlias(addressName); // Setting alias
                    }

                    // Setting the street number if we found any change or otherwise used old data from API
                    if (addressStreetNo != null && !addressStreetNo.isEmpty()) {
                        if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {
                            if (deliveryAddress.getStreet1() != null && !deliveryAddress.getStreet1().isEmpty()) {
                                deliveryAddress.setStreet1(addressStreetNo + " " + deliveryAddress.getStreet1());
                            } else {
                                deliveryAddress.setStreet1(addressStreetNo);
                            }
                        } else {
                            deliveryAddress.setStreet1(addressStreetNo);
                        }
                    }

                    // Setting the postal code if we found any change or otherwise used old data from API
                    if (addressPostalCode != null && !addressPostalCode.isEmpty()) {
                        deliveryAddress.setPostalCode(addressPostalCode);
                    }

                    deliveryAddress.setAptSuite(addressSuite);

                    // Example: a place decoded with an empty city and state "Ontario" is saved
                    // with city "Ontario".
                    if (deliveryAddress.getCity() == null || deliveryAddress.getCity().isEmpty()) {
                        deliveryAddress.setCity(deliveryAddress.getState()); // Set state as city if city not available
                    }

                    // For an edit, the local list entry is replaced first and then the whole list
                    // is sent. This is why onEditAddressError reloads the list from the server.
                    if (eventAction == ACTION.EDIT.ordinal()) {
                        addressesList.set(addressPosition, deliveryAddress);
                        addressesService.editAddress(addressesList);
                    } else if (eventAction == ACTION.ADD.ordinal()) {
                        addressesService.addNewAddress(deliveryAddress);
                    }
                } catch (Exception e) {
                    stopProgressDialog();
                    Log.e(TAG, "addEditAddressNow", e);
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
                // Reset after each attempt, including one that threw, so a later bind does not
                // replay it. It is not reset on the bind path, because the replay needs it.
                eventAction = -1;
            } else {
                // Bind to the service
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), addressesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * @return generate required progress dialog title for add/edit address event.
     */
    private String getProgressTitle() {
        // Any value other than EDIT, including ADD, gets the add title.
        if (eventAction == ACTION.EDIT.ordinal()) {
            return getString(R.string.prog_title_address_edit);
        } else {
            return getString(R.string.prog_title_address_add_new);
        }
    }

    private void addNewDeliveryAddress() {
        // An edit where the address row was never tapped keeps the stored address and skips the
        // place checks. Otherwise the picked place must pass isAddressValid and deliveryAddress
        // must be set. On failure, the flags left by isAddressValid are checked in this order to
        // choose the message.
        if (eventAction == ACTION.EDIT.ordinal() && !isAddressClicked) {
            callAddressesAddEditService();
        } else {
            if (isAddressValid() && deliveryAddress != null) {
                callAddressesAddEditService();
            } else if (addressIsEmpty) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
            } else if (!isInDeliveryDistance) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
            } else if (!addressHasStreetNumber) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_street_number_error_text));

            } else if (!addressIsReceived) {
                // addressIsReceived is set true whenever an address is received for the selected place.
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_wrong_address_error));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
            }
        }
    }

    private void callAddressesAddEditService() {
        // Builds the full display line. Example: street number "12", text "Main St, Springfield"
        // and postal code "62701" give "12, Main St, Springfield, 62701". Empty parts are left out
        // with their separators.
        if (addressPostalCode != null && !addressPostalCode.isEmpty() && addressStreetNo != null && !addressStreetNo.isEmpty()) {
            addressAutoComplete = addressStreetNo + ", " + addressAutoComplete + ", " + addressPostalCode;
        } else {
            if (addressStreetNo != null && !addressStreetNo.isEmpty()) {
                addressAutoComplete = addressStreetNo + ", " + addressAutoComplete;
            }
            if (addressPostalCode != null && !addressPostalCode.isEmpty()) {
                addressAutoComplete = addressAutoComplete + ", " + addressPostalCode;
            }
        }
        // The full line is stored in OrderManager even when the suite check below then blocks
        // saving.
        OrderManager.getOrderManagerInstance().setFullAddress(addressAutoComplete);

        // If the brand requires a suite and none was given, an error is shown and nothing is sent.
        if (isSuiteAvailable()) {
            // An empty suite is stored in OrderManager as "", replacing any earlier suite.
            if (!addressSuite.isEmpty()) {
                deliveryAddress.setAptSuite(addressSuite);
                OrderManager.getOrderManagerInstance().setAptSuite(addressSuite);
            } else {
                OrderManager.getOrderManagerInstance().setAptSuite("");
            }
            addEditAddressNow();
        }
    }

    private boolean isSuiteAvailable() {
        // The suite check applies only when the brand marks the suite number as required.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSuiteNoRequired()) {
            if (addressSuite.isEmpty()) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_suite_no_required_error));
                return false;
            }
        }

        return true;
    }

    /**
     * Initializing Google Places API.
     */

    private void initializePlacesApiInDelivery() {

        // Places is initialised at most once per process. With a missing or empty key it stays
        // uninitialised, and openGoogleAddressView later shows the key error.
        String placesApiKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPlacesApiKey();

        if (placesApiKey != null && !placesApiKey.isEmpty()) {
            if (!Places.isInitialized()) {

                Places.initialize(getContext(), placesApiKey);
            }
        } else {
            Log.d(TAG, getString(R.string.error_message_places_api_key_empty));
        }
    }

    //Builds a single line address from the saved address parts
    private String getFullAddress(Address address) {
        // Example: street1 "12", street2 "Main St", city "Springfield" and country "Canada" give
        // "12 Main St, Springfield, Canada". A null street2 is left out together with its space.
        return address.getStreet1() + (address.getStreet2() == null ? "" : " " + address.getStreet2()) + ", " + address.getCity() + ", " + address.getCountry();
    }

    /**
     * Building an Autocomplete WidgetIntent and start Activity for the result of executing the autocomplete intent for the particular clicked widget by passing autocomplete widget view
     */
    private void startAutocompleteActivity() {
        // Throws NullPointerException when the fragment is detached, before any activity is
        // launched.
        Objects.requireNonNull(getActivity());
        startActivityForResult(CommonUtils.startAutocompleteActivity(getActivity(), autoCompleteTxt), AUTOCOMPLETE_REQUEST_CODE);
    }


    private void setVisibilityEditsFields(AutoCompleteTextView autoCompleteTxt, EditText getEditSuite) {
        // Makes both fields visible when the edit form is prefilled with a non-empty address line.
        autoCompleteTxt.setVisibility(View.VISIBLE);
        getEditSuite.setVisibility(View.VISIBLE);
    }

    /**
     * A listener that will call when an address successfully added to the database.
     */
    @Override
    public void onAddAddressSuccess() {
        // After a successful add, the list is fetched again from the server instead of inserting
        // the entry locally.
        Log.d(TAG, "onAddAddressSuccess");
        stopProgressDialog();
        CommonUtils.hideSoftKeyboard(getActivity());
        addressReloadViewVisibility();
        getAddressesList();
    }

    /**
     * A listener that will call when the operation of adding new address to database has been failed.
     *
     * @param ex : Exception with error message.
     */
    @Override
    public void onAddAddressError(IncentivioException ex) {
        // Shows the exception's description when it has one; otherwise a generic error.
        Log.d(TAG, "onAddAddressError");
        stopProgressDialog();

        if (ex != null && ex.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ex.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * A listener that will call when an address successfully added or modified the address in the database.
     */
    @Override
    public void onEditAddressSuccess() {
        // The list is fetched again so it shows the server's saved version.
        Log.d(TAG, "onEditAddressSuccess");
        stopProgressDialog();
        CommonUtils.hideSoftKeyboard(getActivity());
        addressReloadViewVisibility();
        getAddressesList();
    }

    /**
     * A listener that will call when the operation of editing the address has been failed.
     *
     * @param ex : Exception with error message.
     */
    @Override
    public void onEditAddressError(IncentivioException ex) {
        Log.d(TAG, "onEditAddressError");
        stopProgressDialog();
        CommonUtils.hideSoftKeyboard(getActivity());
        if (ex != null && ex.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ex.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        // The list is reloaded even on failure, because addEditAddressNow already replaced the
        // local entry before calling the service.
        addressReloadViewVisibility();
        getAddressesList();
    }

    /**
     * A listener that will call when an address is successfully deleted.
     */
    @Override
    public void onDeleteAddressSuccess() {
        // Unlike add and edit, a successful delete updates the local list without fetching it
        // again.
        Log.d(TAG, "onDeleteAddressSuccess");
        stopProgressDialog();
        CommonUtils.hideSoftKeyboard(getActivity());
        updateAdapter();
    }

    /**
     * A listener that will call when the operation of deleting the address has been failed.
     *
     * @param ex : Exception with error message.
     */
    @Override
    public void onDeleteAddressError(IncentivioException ex) {
        Log.d(TAG, "onDeleteAddressError");
        stopProgressDialog();
        if (ex != null && ex.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ex.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * A listener that will call when user successfully received the list of delivery addresses from the database.
     *
     * @param addressListResponse : Object will contain list of delivery addresses.
     */

    @Override
    public void onAddressListServiceSuccess(AddressListResponse addressListResponse) {
        Log.d(TAG, "onAddressListServiceSuccess");
        stopProgressDialog();
        // The response replaces the whole local list, and with it any earlier local edits.
        addressesList = addressListResponse.getDeliveryAddressList();
        loadAddressesList();
    }

    /**
     * A listener that will call when the operation of receiving the list of addresses has  been failed.
     *
     * @param ex : Exception with error message.
     */
    @Override
    public void onAddressListError(IncentivioException ex) {
        Log.d(TAG, "onAddressListError");
        stopProgressDialog();
        if (ex != null && ex.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ex.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void loadAddressesList() {
        // A null or empty list shows the empty view and leaves any existing adapter unchanged.
        if (addressesList != null && !addressesList.isEmpty()) {
            setupAdapter();
        } else {
            showNoAddressView();
        }
    }

    private boolean isAddressValid() {
        // Typed text always fails, and only a picked place can pass. For picked text, the first
        // comma-separated part must contain a digit, unless the visible street number field holds
        // a value. The address must also be within delivery distance and already decoded. Each
        // failing branch sets the flags that addNewDeliveryAddress reads to choose its message.
        if (!isTextWatcherEdited) {
            if (autoCompleteTxt.getText().toString().isEmpty()) {
                addressIsEmpty = true;
                addressIsReceived = false;
                return false;
            } else if (!autoCompleteTxt.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                if (layoutStreetNo.getVisibility() == View.VISIBLE) {
                    // addressStreetNo is the value from the last save snapshot, or the value
                    // prefilled for an edit.
                    if (addressStreetNo != null && addressStreetNo.isEmpty()) {
                        addressHasStreetNumber = false;
                        addressIsEmpty = false;
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    addressHasStreetNumber = false;
                    addressIsEmpty = false;
                    return false;
                }
            } else if (!isInDeliveryDistance) {
                addressIsEmpty = false;
                return false;
            } else if (!addressIsReceived) {
                // addressIsReceived is set true whenever an address is received for the selected place.
                addressIsEmpty = false;
                addressHasStreetNumber = true;
                return false;
            } else {
                addressHasStreetNumber = true;
                addressIsEmpty = false;
                return true;
            }
        } else {
            // The distance flag is reset to true for typed text; the typed text itself still
            // fails.
            isInDeliveryDistance = true;
            return false;
        }
    }

    /**
     * Splits a Mapbox feature into an Address. Example: "12 Main Street, Springfield, Illinois
     * 62701, United States" has a digit, so street1 becomes "12" and street2 the rest after the
     * first space. A name without any digit goes whole into street1.
     */
    private Address decodeAddressFromMapBox(CarmenFeature feature) {
        Address address = null;
        String streetName = null;
        String streetNum = null;
        String addressLine = feature.placeName();
        String cityName = null;
        String provinceName = null;
        String countryName = null;
        String postalCode = null;

        if (feature != null) {
            streetName = feature.placeName();
            if (streetName.matches(".*\\d+.*")) {
                String strs[] = streetName.split(" ");
                // The first space-separated token is taken as the street number.
                streetNum = strs[0];
                streetName = streetName.substring(streetName.indexOf(" ") + 1);
            } else {
                String strs[] = addressLine.split(",");
                if (strs[0].matches(".*\\d+.*")) {
                    streetNum = strs[0];
                } else {
                    // Without a street number the whole place name goes into the first street line
                    streetNum = streetName;
                    streetName = null;
                }
            }
            // Context entries are matched by substring of their id: "place" gives the city,
            // "region" the state, "country" the country and "postcode" the postal code. A later
            // entry of the same kind overwrites an earlier one.
            List<CarmenContext> actualLocation = feature.context();
            for (CarmenContext place : actualLocation) {
                if (place.id() != null && place.id().contains("place")) {
                    cityName = place.text();
                } else if (place.id() != null && place.id().contains("region")) {
                    provinceName = place.text();
                } else if (place.id() != null && place.id().contains("country")) {
                    countryName = place.text();
                } else if (place.id() != null && place.id().contains("postcode")) {
                    postalCode = place.text();
                }
            }

            // Missing parts become empty strings, so the place listener's length checks work
            // without null checks.
            address = new Address();
            address.setStreet1(streetNum == null ? "" : streetNum);
            address.setStreet2(streetName == null ? "" : streetName);
            address.setCity(cityName == null ? "" : cityName);
            address.setState(provinceName == null ? "" : provinceName);
            address.setCountry(countryName == null ? "" : countryName);
            address.setPostalCode(postalCode == null ? "" : postalCode);
            address.setLat(feature.center().latitude());
            address.setLon(feature.center().longitude());
        }

        return address;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful Places result starts the geocoding task, which calls the place listener
        // later. An error result shows a generic dialog, and any other result, such as a cancel,
        // is ignored.
        switch (requestCode) {
            case AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    latLng = place.getLatLng();
                    OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
                    // The task runs in the background; onPostExecute later passes the decoded
                    // address to the listener on the main thread.
                    new RetrieveAddressFromLatLng((AppCompatActivity) getActivity(), latLng, place.getAddress(), retrieveAddressFromLatLngListener).execute(); //Retrieve address from latitude and longitude values.
                    textWatcher.setEdited(false); // Once google place is selected, it will be valid address
                    // Cleared after setText for the same reason as in the Mapbox handler: setText
                    // runs the watcher, which can mark the text as typed.
                    isTextWatcherEdited = false;
                    autoCompleteTxt.setText(place.getAddress());
                    autoCompleteTxt.setError(null);
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    Autocomplete.getStatusFromIntent(data);
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getAddressesList() {
        // Same bind-then-call pattern as add and delete. The first call only binds, and
        // onServiceConnected calls this method again once the service is available.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            // Call to the service to get the addresses if the service is bind
            if (addressesService != null) {
                try {
                    addressesService.getAddressList();
                } catch (IncentivioException e) {
                    // The failure is only logged, so the screen keeps its current state.
                    e.printStackTrace();
                }
            } else {
                // Bind to the service
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), addressesServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * To show our in process progress.
     *
     * @param title : Show title of the process
     */
    private void showProgressDialog(String title) {
        showCustomProgressDialog(title);
    }

    /**
     * To ask to hide our progress when complete.
     */
    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unbinding throws IllegalArgumentException when the connection was never bound, for
            // example without network at creation, so the exception is caught.
            getActivity().unbindService(addressesServiceConnection);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Looks up the delivery address for the given full address text or LatLng value
    @SuppressWarnings("deprecation")
    private class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {
        /**
         * These values are captured when the task is built on the main thread, so the background
         * work does not read the fragment's fields.
         */
        private final LatLng latLng;
        private final AppCompatActivity activity;
        private final String fullAddress;
        private RetrieveAddressFromLatLngListener listener = null;

        public RetrieveAddressFromLatLng(AppCompatActivity activity, LatLng latLng, String fullAddress,
                                         RetrieveAddressFromLatLngListener listener) {
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;

            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Start doing progress dialog, bringing a loading screen
            showProgressDialog(getString(R.string.prog_title_retrieve_address));
        }

        //Decodes the address in the background using the Geocoder
        @Override
        protected Address doInBackground(Void... params) {

            // Uses the device's default locale for the result text.
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

            List<android.location.Address> addressList = null;

            // Without a Geocoder backend the list stays null, the decoder returns null, and
            // onPostExecute shows the address error.
            if (Geocoder.isPresent()) {
                try {
                    // At most one result is requested, and only that first result is decoded.
                    addressList = geocoder.getFromLocationName(fullAddress, 1);
                    //Fall back to the coordinates when the name gives no result
                    addressList = ((addressList == null) || (addressList.size() == 0)) ? geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1) : addressList;
                } catch (IOException e) {
                    //The geocoder may be unreachable, so try the location name once more
                    try {
                        // Retries the name lookup once. A second failure leaves the list null,
                        // which leads to the address error.
                        addressList = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            //decode the address list and return that Address
            return decodeAddressFromGeoCoder(addressList);
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Runs on the main thread, so it can update the UI and call the listener directly.
            stopProgressDialog(); //Stop doing the current progress where loading address

            //Error message when no address was found
            if (address != null) {
                if (null != listener) {
                    listener.onAddressReceived(address);
                }
            } else {
                CommonUtils.displayAlertDialog((activity).getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.order_delivery_address_error));
            }
        }

        //Builds the delivery address from the first geocoder result
        private Address decodeAddressFromGeoCoder(List<android.location.Address> address) {
            // Example: the line "12 Main St, Springfield, ON" contains a digit, so street1 becomes
            // "12" and street2 the rest of the line. A non-null feature name then overrides
            // street1, and a non-null thoroughfare such as "Main St" overrides street2.
            Address deliveryAddress = null;
            String streetNum = null;
            String addressLine = null;
            String cityName = null;
            String provinceName = null;
            String countryName = null;
            String postalCode = null;
            String nonStreetNumber = null;


            if (address != null && !address.isEmpty()) {
                //Get address is a list, we only want to particularly decide on its first element, in case we only found one specific place
                addressLine = address.get(0).getAddressLine(0);
                // With no digit anywhere, the whole line stays in street1 unless the first comma
                // part of the place text holds a number.
                streetNum = addressLine;
                if (addressLine.matches(".*\\d+.*")) {

                    //Sorting out the new line, array of substring
                    String strs[] = addressLine.split(" ");
                    streetNum = strs[0];//Getting the house building number is the same value of the first element inside our strs

                    // The rest of the line keeps the space that follows the number token.
                    nonStreetNumber = " " + addressLine.substring(strs[0].length());//Rest of the line without the street number
                } else {
                    String strs[] = fullAddress.split(",");

                    if (strs[0].matches(".*\\d+.*")) {
                        streetNum = strs[0];
                        nonStreetNumber = addressLine;
                    }
                }

                //Check if there is especific geographic name
                if (address.get(0).getFeatureName() != null) {
                    // The feature name overrides any street number found earlier from the address
                    // line.
                    streetNum = address.get(0).getFeatureName();
                }

                //The thoroughfare holds the street name
                if (address.get(0).getThoroughfare() != null) {
                    // The thoroughfare overrides whatever was derived from the address line.
                    nonStreetNumber = address.get(0).getThoroughfare();
                }

                cityName = address.get(0).getLocality();
                provinceName = address.get(0).getAdminArea();
                countryName = address.get(0).getCountryName();
                postalCode = address.get(0).getPostalCode();

                // Missing parts become empty strings, as in the Mapbox decoder, so the listener's
                // length checks hold.
                deliveryAddress = new Address();
                deliveryAddress.setStreet1(streetNum == null ? "" : streetNum);
                deliveryAddress.setStreet2(nonStreetNumber == null ? "" : nonStreetNumber);
                deliveryAddress.setCity(cityName == null ? "" : cityName);
                deliveryAddress.setState(provinceName == null ? "" : provinceName);
                deliveryAddress.setCountry(countryName == null ? "" : countryName);
                deliveryAddress.setPostalCode(postalCode == null ? "" : postalCode);
                deliveryAddress.setLat(address.get(0).getLatitude());
                deliveryAddress.setLon(address.get(0).getLongitude());
            }

            return deliveryAddress;
        }
    }

    /**
     * Callback shared by the geocoding task and the Mapbox handler to deliver a decoded address.
     */
    public interface RetrieveAddressFromLatLngListener {
        void onAddressReceived(Address address);
    }

    /**
     * Marks the address field as typed when a change adds or removes exactly one character. Picked
     * places, whose setText usually changes many characters at once, are not marked this way.
     * After each change it runs isAddressValid to refresh the failure flags.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        private final String TAG = DeliveryTextWatcher.class.getSimpleName();
        private final View view;
        private boolean isEdited;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]" + "Text:" + s + "::Count:" + count);
            // Example: typing one letter gives before 0 and count 1, so the change is flagged.
            // Deleting one gives before 1 and count 0, also flagged. Pasting "Main" into an empty
            // field gives count 4, not flagged.
            boolean isSingleDiff = (Math.abs(count - before) == 1);
            if (isSingleDiff) {
                isEdited = true;
                isTextWatcherEdited = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]" + "Text:" + s.toString() + "::Count:" + s.length());
            // The id check limits the validation to the address field.
            if (view.getId() == R.id.order_delivery_address_auto_complete_text_view) {
                // The return value is ignored; the call runs only for the flags it sets.
                isAddressValid();
            }
        }

        public void setEdited(boolean isEdited) {
            // Resets only the watcher's own flag; callers clear isTextWatcherEdited separately.
            this.isEdited = isEdited;
        }

        public boolean getEdited() {
            return isEdited;
        }
    }
}
