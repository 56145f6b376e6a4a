/*
 * A dialog for adding, editing or deleting a saved delivery address, where the location is picked
 * through Google Places autocomplete or a Mapbox suggestion list, depending on the configured
 * place client. A picked place becomes an Address in one of two ways: it is decoded straight from
 * the Mapbox feature, or looked up with Geocoder on a background task for Places. Either way it
 * reaches the address field through retrieveAddressFromLatLngListener. Done and Delete record the
 * chosen action and call the addresses service; if the service isn't bound yet, they bind it and
 * the connection callback replays the recorded action. The service answers through the
 * AddressActionsListener callbacks, and onDismiss tells the caller only after one of them
 * succeeded.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddNewAddressFragment extends DialogFragment implements AddressActionsListener {
    public static final String TAG = AddNewAddressFragment.class.getName();
    private ProgressDialog progressDialog = null;
    private EditText addressAliasEditText;
    private EditText aptSuiteEditText;
    /**
     * Index into addresses of the entry being edited; the edit path overwrites that element before
     * sending the whole list.
     */
    private int position = 0;
    /**
     * Working address: it starts as addresses.get(position), is replaced by each place lookup, and
     * gets alias and apt/suite copied from the fields just before saving. Done refuses to save
     * while it is null.
     */
    private Address address = null;
    private List<Address> addresses = null;
    private AddressesService addressesService;
    /**
     * Set only by the three success callbacks, and read in onDismiss to decide whether the caller
     * is notified.
     */
    private boolean isUpdated;
    private Context context;
    /**
     * Besides showing the delete button, this decides EDIT versus ADD on Done, and whether a newly
     * looked-up address keeps the old address id.
     */
    private boolean isDeleteBtnShown;
    private boolean titleNameChange;
    private DismissListener dismissListener;
    /**
     * Cached so that later onCreateView calls reuse the inflated layout instead of inflating it
     * again.
     */
    private View rootView;
    private AutoCompleteTextView enterAddressAutoCompleteTextView;
    private AddressAutocompleteAdapter addressAutocompleteAdapter;
    private DeliveryTextWatcher textWatcher;
    /**
     * Passed to startActivityForResult in startAutocompleteActivity and matched in
     * onActivityResult to recognise the Places result.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Ordinal of the ACTION picked by the last button press; the service connection reads it to
     * replay that action once binding completes. Its default of 0 equals ADD's ordinal.
     */
    private int action;

    // Used to Add, Edit and Delete
    private enum ACTION {ADD, EDIT, DELETE}

    /**
     * Copies the arguments into fields. When addresses is non-null and non-empty, the entry at
     * position becomes the address being edited, so position must be a valid index or get throws
     * IndexOutOfBoundsException. With a null or empty list, address stays null until the user
     * picks a place.
     */
    public static AddNewAddressFragment getInstance(Context context, List<Address> addresses, int position, boolean isDeleteBtnShown, boolean titleNameChange, DismissListener dismissListener) {
        AddNewAddressFragment addNewAddressFragment = new AddNewAddressFragment();
        addNewAddressFragment.context = context;
        addNewAddressFragment.position = position;
        if (addresses != null && !addresses.isEmpty()) {
            addNewAddressFragment.addresses = addresses;
            addNewAddressFragment.address = addresses.get(position);
        }
        addNewAddressFragment.isDeleteBtnShown = isDeleteBtnShown;
        addNewAddressFragment.titleNameChange = titleNameChange;
        addNewAddressFragment.dismissListener = dismissListener;
        return addNewAddressFragment;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.windowAnimations = R.style.dialogAnimation;
        // Taps outside the dialog don't close it, so it closes through the close button, the back
        // key or a successful service call.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller is notified only after a successful add, edit or delete, so closing without a
        // change causes no reload.
        if (isUpdated && dismissListener != null)
            dismissListener.onDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws for a connection that was never bound, which happens when no
        // service call was made; the catch keeps that from failing onDestroy.
        try {
            getActivity().unbindService(actionsServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-null address, which the Done handler checks. When the service is bound, the
     * alias and apt/suite text are copied in and the request is sent; otherwise the method only
     * binds, and onServiceConnected calls it again. Offline, it shows a no-internet alert and
     * sends nothing.
     */
    private void addEditNewAddress() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    address.setAddressAlias(addressAliasEditText.getText().toString());
                    address.setAptSuite(aptSuiteEditText.getText().toString());
                    // ADD sends the single address; EDIT writes it back into the full list at
                    // position and sends the whole list.
                    if (action == ACTION.ADD.ordinal()) {
                        // An empty city falls back to the state. For example, a Mapbox result with
                        // region "Texas" and no place entry has city "", so it is saved with city
                        // "Texas".
                        if ((address.getCity() == null) || (address.getCity().isEmpty())) {
                            address.setCity(address.getState());
                        }
                        addressesService.addNewAddress(address);
                    } else {
                        if ((address.getCity() == null) || (address.getCity().isEmpty())) {
                            address.setCity(address.getState());
                        }
                        // Needs addresses to be non-null, which holds only when getInstance
                        // received a non-empty list; EDIT is chosen only while the delete button
                        // is shown.
                        addresses.set(position, address);
                        addressesService.editAddress(addresses);
                    }
                    // The progress dialog appears only after the request was issued without an
                    // exception, and one of the listener callbacks closes it.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                // BIND_AUTO_CREATE starts the service if needed. action is already set, so the
                // connection callback repeats this call once the service is available.
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), actionsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Uses the same bind-then-replay pattern as addEditNewAddress and deletes by the current
     * address's id. A failure here is only logged, with no alert shown.
     */
    private void deleteAddress() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    addressesService.deleteAddress(address.getAddressId());
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), actionsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must run before content is added, so the title bar is removed only on the
        // first inflation of the cached layout.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.address_edit_dialog_layout, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        TextView titleView = rootView.findViewById(R.id.title_view);
        if (titleNameChange) {
            titleView.setText(R.string.edit_address_title);
        } else {
            titleView.setText(R.string.address_title);
        }
        addressAliasEditText = rootView.findViewById(R.id.address_alias);
        enterAddressAutoCompleteTextView = rootView.findViewById(R.id.enter_address);
        addressAutocompleteAdapter = new AddressAutocompleteAdapter(getActivity());
        // GOOGLE_GEO_CODE makes the field non-focusable, so typing is impossible and a tap opens
        // Places autocomplete, or shows an error if the Places SDK isn't initialized. MAP_BOX
        // keeps the field editable with the suggestion adapter. Any other value shows an error,
        // and the field gets neither.
        if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE)) {
            enterAddressAutoCompleteTextView.setFocusable(false);
            enterAddressAutoCompleteTextView.setOnClickListener((View v) -> {
                if(Places.isInitialized()) {
                    startAutocompleteActivity();
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_places_api_key_empty));
                }
            });
        } else if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {
            enterAddressAutoCompleteTextView.setFocusable(true);
            enterAddressAutoCompleteTextView.setAdapter(addressAutocompleteAdapter);
            enterAddressAutoCompleteTextView.setOnItemClickListener(addressAutoCompleteOnItemClickListener);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
        }

        aptSuiteEditText = rootView.findViewById(R.id.address_apt_or_suite_edit_text);
        TextView nameThisAddressTextView = rootView.findViewById(R.id.name_this_address_label);
        TextView enterYourAddressTextView = rootView.findViewById(R.id.enter_your_address_label);
        TextView aptSuiteLabel = rootView.findViewById(R.id.apt_suite_label);
        // Prefills the form when editing. For example, street1 "12", street2 "Main St", city
        // "Springfield" and country "US" show as "12, Main St, Springfield, US"; a null street2
        // drops its segment.
        if (address != null) {
            addressAliasEditText.setText(address.getAddressAlias());
            aptSuiteEditText.setText(address.getAptSuite());
            StringBuilder addressName = new StringBuilder().append(address.getStreet1()).append(address.getStreet2() == null ? "" : ", " + address.getStreet2()).append(", ").append(address.getCity()).append(", ").append(address.getCountry());
            enterAddressAutoCompleteTextView.setText(addressName);
        }
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when the alias is non-empty, an address has been picked or prefilled,
                // and the address text hasn't been typed over since then. Each failed check shows
                // its own error instead.
                if (!addressAliasEditText.getText().toString().isEmpty()) {
                    if (address != null && !textWatcher.getEdited()) {
                        if (isDeleteBtnShown) {
                            action = ACTION.EDIT.ordinal();
                        } else {
                            action = ACTION.ADD.ordinal();
                        }
                        addEditNewAddress();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_when_address_field_empty));
                    }
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_when_address_alias_field_empty));
                }
            }
        });
        Button deleteButton = rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded before the call so that a bind triggered inside
                // deleteAddress replays the delete, not an add or edit.
                action = ACTION.DELETE.ordinal();
                deleteAddress();
            }
        });

        // The delete button appears only in edit mode, which matches how isDeleteBtnShown picks
        // EDIT on Done.
        if (isDeleteBtnShown) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // Setting different Styles
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), nameThisAddressTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterYourAddressTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptSuiteLabel, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), addressAliasEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterAddressAutoCompleteTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptSuiteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), deleteButton, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setContentDescriptionWithOutHint(addressAliasEditText, "Name this address mandatory", getActivity());
        // With TalkBack on, the address field gets a different hint and an explicit content
        // description.
        if (CommonUtils.isTalkBackEnabled(getActivity())) {
            enterAddressAutoCompleteTextView.setHint(getResources().getString(R.string.address_hint_optional));
            enterAddressAutoCompleteTextView.setContentDescription("Enter your address mandatory");
        }
        // The watcher is attached after the prefill above, so the prefilled text doesn't count as
        // a user edit; Done consults this watcher.
        textWatcher = new DeliveryTextWatcher(enterAddressAutoCompleteTextView);
        enterAddressAutoCompleteTextView.addTextChangedListener(textWatcher);

        return rootView;
    }

    /**
     * Builds an Address from a Mapbox feature. If placeName contains a digit, street1 is its first
     * space-separated token and street2 is everything after the first space: "12 Main St,
     * Springfield" gives "12" and "Main St, Springfield". Without a digit, the whole placeName
     * becomes street1. Latitude and longitude come from the feature's center.
     */
    private Address decodeAddressFromMapBox(@NonNull CarmenFeature feature) {
        String street1 = null;
        String street2 = null;
        String country = null;
        String postcode = null;
        String state = null;
        String city = null;
        Address address = null;

        String fullAddress = feature.placeName();

        if (feature != null) {
            String streetNumber = feature.placeName();

            if (streetNumber.matches(".*\\d+.*")) {
                street1 = streetNumber.split(" ")[0];
                street2 = streetNumber.substring(streetNumber.indexOf(" ") + 1);
            } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {
                street1 = fullAddress.split(",")[0];
                street2 = streetNumber;
            } else {
                street1 = streetNumber;
            }
            // Context entries are classified by substring of their id: "place" becomes the city,
            // "region" the state, "country" the country and "postcode" the postcode. A later entry
            // of the same kind overwrites an earlier one.
            for (CarmenContext carmenContext : feature.context()) {
                if (carmenContext.id() != null && carmenContext.id().contains("place")) {
                    city = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("region")) {
                    state = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("country")) {
                    country = carmenContext.text();
                } else if (carmenContext.id() != null && carmenContext.id().contains("postcode")) {
                    postcode = carmenContext.text();
                }
            }
            // Missing parts are stored as "" rather than null, so callers such as the city
            // fallback can test isEmpty.
            address = new Address();
            address.setStreet1(street1 == null ? "" : street1);
            address.setStreet2(street2 == null ? "" : street2);
            address.setCity(city == null ? "" : city);
            address.setState(state == null ? "" : state);
            address.setCountry(country == null ? "" : country);
            address.setPostalCode(postcode == null ? "" : postcode);
            address.setLat(feature.center().latitude());
            address.setLon(feature.center().longitude());
        }
        return address;
    }

    @Override
    public void onAddAddressSuccess() {
        stopProgressDialog();
        isUpdated = true;
        CommonUtils.hideSoftKeyboard(getActivity());
        dismiss();
    }

    @Override
    public void onAddAddressError(IncentivioException exception) {
        stopProgressDialog();
        if (exception != null && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onEditAddressSuccess() {
        // Same success handling as the add case.
        stopProgressDialog();
        isUpdated = true;
        CommonUtils.hideSoftKeyboard(getActivity());
        dismiss();
    }

    @Override
    public void onEditAddressError(IncentivioException exception) {
        // Same error handling as the add case.
        stopProgressDialog();
        if (exception != null && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onDeleteAddressSuccess() {
        // Same success handling; the caller's listener fires once the dismiss completes.
        stopProgressDialog();
        isUpdated = true;
        CommonUtils.hideSoftKeyboard(getActivity());
        dismiss();
    }

    @Override
    public void onDeleteAddressError(IncentivioException exception) {
        // Same error handling as the add and edit cases.
        stopProgressDialog();
        if (exception != null && exception.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Implemented by the caller and invoked from onDismiss only after a successful add, edit or
     * delete.
     */
    public interface DismissListener {
        public void onDismiss();
    }

    /**
     * On connect, stores the service and registers this fragment for its callbacks, then replays
     * the pending action. DELETE goes to deleteAddress; any other value goes to addEditNewAddress.
     */
    private ServiceConnection actionsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LocalBinder binder = (LocalBinder) iBinder;
            addressesService = (AddressesService) binder.getService();
            if (addressesService != null) {
                addressesService.setAddressActionsListener(AddNewAddressFragment.this);
            }
            if (action == ACTION.DELETE.ordinal()) {
                deleteAddress();
            } else {
                addEditNewAddress();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field makes the next action bind again instead of calling a dead
            // service.
            addressesService = null;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // getAttributes returns WindowManager.LayoutParams, so the cast back is to the same
        // object. The dialog fills the screen width and wraps its content height.
        ViewGroup.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);

    }

    /**
     * Creates and shows a dialog only when none is held, so repeated calls don't stack dialogs. It
     * can't be cancelled, so the user waits for a service callback.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getActivity().getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Skipped when the activity is gone or finishing. The field is cleared only after a real
     * dismiss, so the next show creates a fresh dialog.
     */
    protected void stopProgressDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Handles a tap on a Mapbox suggestion. It stores the coordinates in the order manager, shows
     * the place name, decodes the feature, and passes the result through the same listener as the
     * Places path. If decoding gives null, an error alert is shown.
     */
    private AdapterView.OnItemClickListener addressAutoCompleteOnItemClickListener = (parent, view, position, id) -> {
        CarmenFeature carmenFeature = (CarmenFeature) addressAutocompleteAdapter.getItem(position);
        LatLng latLng = new LatLng(carmenFeature.center().latitude(), carmenFeature.center().longitude());
        OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
        enterAddressAutoCompleteTextView.setText(carmenFeature.placeName());
        // This must follow setText, because setText fires onTextChanged, which would mark the
        // field as edited whenever the length changes by exactly one.
        textWatcher.setEdited(false);
        Address deliverToAddress = decodeAddressFromMapBox(carmenFeature);
        if (deliverToAddress != null) {
            if (this.retrieveAddressFromLatLngListener != null) {
                this.retrieveAddressFromLatLngListener.onAddressReceived(deliverToAddress);
            }
        } else {
            CommonUtils.displayAlertDialog(getActivity().getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.order_delivery_address_error));
        }
    };

    /**
     * On RESULT_OK, stores the place's coordinates in the application, starts geocoding its
     * address text, shows that text and resets the edited flag. On RESULT_ERROR, shows a generic
     * error. Any other result, such as a cancel, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                LatLng latLng = place.getLatLng();
                IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);
                String fullAddress = place.getAddress();
                // The task shows its own non-cancelable progress dialog, and the working address
                // changes only when the task finishes and calls the listener.
                new RetrieveAddressFromLatLng((AppCompatActivity) getActivity(), latLng, fullAddress, retrieveAddressFromLatLngListener).execute();
                enterAddressAutoCompleteTextView.setText(place.getAddress());
                textWatcher.setEdited(false);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ADDRESS and LAT_LNG are the fields onActivityResult reads. The current field text seeds the
     * search, and the ADDRESS type filter limits results to addresses. The intent is built with
     * the context given to getInstance.
     */
    private void startAutocompleteActivity() {
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setInitialQuery(enterAddressAutoCompleteTextView.getText().toString()).setTypeFilter(TypeFilter.ADDRESS).build(context).putExtra("primary_color", getResources().getColor(R.color.action_bar_background_color));
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * In edit mode, the existing address id is copied onto the new address so that editAddress
     * updates the same record. The new address then replaces the working one. Alias and apt/suite
     * aren't set here; they are read from the fields at save time.
     */
    private RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {
            Log.v(TAG, "Address Received:" + address);
            if (isDeleteBtnShown && AddNewAddressFragment.this.address != null) {
                address.setAddressId(AddNewAddressFragment.this.address.getAddressId());
            }
            AddNewAddressFragment.this.address = address;
        }
    };

    /**
     * Turns a picked Places result into an Address off the main thread. onPreExecute shows a
     * progress dialog, doInBackground geocodes and decodes, and onPostExecute closes the dialog
     * and either hands the result to the listener or shows an error alert.
     */
    private static class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {
        private LatLng latLng;
        private AppCompatActivity activity;
        private String fullAddress;
        private RetrieveAddressFromLatLngListener listener = null;
        private ProgressDialog progressDialog = null;

        public RetrieveAddressFromLatLng(AppCompatActivity activity, LatLng latLng, String fullAddress, RetrieveAddressFromLatLngListener listener) {
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Address doInBackground(Void... params) {
            // A forward lookup by the address text runs first; when it finds nothing, a reverse
            // lookup by coordinates runs. An IOException retries the forward lookup once. Without
            // a Geocoder backend the list stays null, the decode returns null and the user sees
            // the error alert.
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<android.location.Address> addresses = null;
            if (Geocoder.isPresent()) {
                try {
                    addresses = geocoder.getFromLocationName(fullAddress, 1);
                    if(addresses == null || addresses.size() == 0) {
                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    }
                } catch (IOException e) {
                    try {
                        addresses = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            return decodeAddressFromGeoCoder(addresses);
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Runs on the UI thread, so closing the dialog and showing alerts is allowed here.
            stopProgressDialog();
            if(address != null) {
                if(listener != null) {
                    listener.onAddressReceived(address);
                }
            } else {
                CommonUtils.displayAlertDialog(activity.getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.order_delivery_address_error));
            }
        }

        /**
         * Only the first geocoder result is used. For the line "12 Main St, Springfield", street1
         * becomes "12" and street2 becomes " " plus " Main St, Springfield", which starts with two
         * spaces. A non-null feature name or thoroughfare then overrides street1 or street2.
         */
        private Address decodeAddressFromGeoCoder(List<android.location.Address> addresses) {
            String street1 = null;
            String street2 = null;
            String city = null;
            String country = null;
            String state = null;
            String postcode = null;
            Address address = null;
            if (addresses != null && !addresses.isEmpty()) {
                street1 = addresses.get(0).getAddressLine(0);
                if (street1.matches(".*\\d+.*")) {
                    String streetNumber = street1.split(" ")[0];
                    street2 = " " + street1.substring(streetNumber.length());
                    street1 = streetNumber;
                } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {
                    street2 = street1;
                    street1 = fullAddress.split(",")[0];
                }
                if (addresses.get(0).getFeatureName() != null) {
                    street1 = addresses.get(0).getFeatureName();
                }
                if (addresses.get(0).getThoroughfare() != null) {
                    street2 = addresses.get(0).getThoroughfare();
                }

                // City, state, country and postcode come straight from the first result, with
                // nulls stored as "".
                city = addresses.get(0).getLocality();
                state = addresses.get(0).getAdminArea();
                country = addresses.get(0).getCountryName();
                postcode = addresses.get(0).getPostalCode();
                address = new Address();
                address.setStreet1(street1 == null ? "" : street1);
                address.setStreet2(street2 == null ? "" : street2);
                address.setCity(city == null ? "" : city);
                address.setState(state == null ? "" : state);
                address.setCountry(country == null ? "" : country);
                address.setPostalCode(postcode == null ? "" : postcode);

                address.setLat(addresses.get(0).getLatitude());
                address.setLon(addresses.get(0).getLongitude());
            }
            return address;
        }

        /**
         * Same single-instance, non-cancelable progress dialog as the fragment's, but tied to the
         * activity held by the task.
         */
        protected void showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getString(R.string.progress_dialog_default_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        protected void stopProgressDialog() {
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        public interface RetrieveAddressFromLatLngListener {
            public void onAddressReceived(Address address);
        }
    }

    /**
     * Tracks whether the address field was typed in since the last pick or prefill. Done refuses
     * to save while the flag is set, so the saved address matches a looked-up place rather than
     * free text.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        private View view;
        private boolean isEdited;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a net length change of exactly one sets the flag. Typing or deleting one
            // character gives a difference of ±1, and replacing "ab" with "xyz" also gives 1.
            // Pasting several characters or a same-length replacement doesn't set it. Once set,
            // the flag stays until setEdited(false).
            int phoneDelta = Math.abs(count - before);
            boolean isCharacterChanged = (phoneDelta == 1);
            if (isCharacterChanged) {
                isEdited = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The validity check runs only for the address field.
            if (view.getId() == R.id.enter_address) {
                isAddressValid();
            }
        }

        public void setEdited(boolean edited) {
            isEdited = edited;
        }

        private boolean getEdited() {
            return isEdited;
        }
    }

    /**
     * True only when the field isn't marked as edited, its text isn't blank, and its first comma
     * segment contains a digit. "12 Main St, Springfield" gives true; "Main St, Springfield" gives
     * false.
     */
    private boolean isAddressValid() {
        boolean result = false;
        if (!textWatcher.getEdited()) {
            if(!enterAddressAutoCompleteTextView.getText().toString().trim().isEmpty()) {
                if (!enterAddressAutoCompleteTextView.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

}
