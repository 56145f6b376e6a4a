/*
 * Drives the delivery half of the order screen, taking the user from a delivery address through a
 * delivery time and an optional delivery option to continuing into the menu. An address comes from
 * a saved-address list, from the Google Places autocomplete screen, or from the Mapbox dropdown,
 * and is turned into an Address by geocoding or by parsing the Mapbox feature. Each picked address
 * is stored in OrderManager and sent to checkOrderAvailability, and onCheckAvailabilityReceived
 * then decides whether delivery is possible and may preselect ASAP or a single slot. The Continue
 * button checks address, suite, time and option text in that order, then either saves the address
 * through AddressesService or calls continueOrdering. The flags addressIsEmpty,
 * isInDeliveryDistance, addressHasStreetNumber and addressIsReceived are set by isAddressValid and
 * the callbacks, and they choose which error dialog the user sees.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.EasyCodeActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.AddressAutocompleteAdapter;
import com.ce.android.base.app.adapters.DeliveryOrderOptionAdapter;
import com.ce.android.base.app.adapters.DeliveryWheretoAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.model.ScheduleTimeSlotData;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.domain.addresses.AddressOption;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.OrderOptions;
import com.ce.sdk.domain.stores.OrderOptionsKeys;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class OrdersDeliveryFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener, AddressesListener, AddressActionsListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {
    private static final String TAG = OrdersDeliveryFragment.class.getSimpleName();
    /**
     * Held weakly so the fragment does not keep its host activity alive; it is filled in onCreate,
     * and every activity.get() call later assumes the fragment is still attached.
     */
    private WeakReference<Activity> activity;
    /**
     * Stays null until setOrdersFragmentListener is called. The Continue handlers check it for
     * null, but continueOrdering calls it directly.
     */
    private OrdersBaseFragment.OrdersFragmentListener ordersFragmentListener = null;
    /**
     * The time the user chose in the classic picker, or one that was preselected (ASAP, the single
     * available slot, or an easy-order preset). continueOrdering reads its itemDate, and
     * showTimePickerDialog passes it back in as the current selection.
     */
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;

    /**
     * Two bindings of the same AddressesService class with different listeners. This one fetches
     * the saved-address list, and addressesActionService adds a new address. Each is null until
     * its ServiceConnection reports that it is connected.
     */
    private AddressesService addressesService;
    private AddressesService addressesActionService;
    private EditText deliveryTimeEditText;
    private ImageView imgMoreOrderMethod;
    private EditText deliveryAddressEdit;
    private EditText aptOrSuiteEditText;
    private LinearLayout layoutDeliveryTime;
    private ProgressBar deliveryTimeProgressBar;
    private AutoCompleteTextView autoCompleteAddress;
    private MaterialCheckBox chkBoxSaveAddress;
    private LinearLayout layoutStreetNo;
    private LinearLayout layoutPostalCode;
    /**
     * Captured from the address form only while the street-number or postal-code row is visible.
     * They are later merged into the Address by setAddressData and into the full address text by
     * setFullAddressPostalStreetNo.
     */
    private String addressStreetNo;
    private String addressPostalCode;
    /**
     * isCheckedSaveAddress follows the save checkbox across reopenings of the form, while
     * isCheckedAddress is captured when Apply is pressed and decides whether Continue saves the
     * address before moving on.
     */
    private boolean isCheckedSaveAddress;
    private boolean isCheckedAddress;
    private boolean isAddressApplied;
    /**
     * Error-selection flags. The Continue and time-slot handlers test them in the order empty, out
     * of distance, missing street number, not geocoded, so the first one that is set decides the
     * message shown.
     */
    private boolean addressHasStreetNumber = true;
    private boolean isInDeliveryDistance = true;
    private boolean addressIsEmpty = false;
    private boolean addressIsReceived = false;
    /**
     * The Address used for ordering. Continue reloads it from OrderManager, and the geocode
     * callback or a saved-address pick overwrites it.
     */
    private Address address = null;
    private LatLng latLng = null;
    private boolean isChangePickupTimeFlow = false;
    /**
     * Index into deliveryOptions, which is sorted by display rank, and therefore also into the
     * parallel optionsKeys list. It is reset to 0 whenever order options are loaded.
     */
    private int selectedOrderOptionId;
    private List<OrderOptionsKeys> optionsKeys;
    private List<OrderOptions> deliveryOptions;
    /**
     * Set by DeliveryTextWatcher when the user types or deletes a single character, and cleared
     * when an address is picked from autocomplete or the saved list. While it is true,
     * isAddressValid always fails, so hand-typed text cannot be used without being resolved.
     */
    private boolean isTextWatcherEdited;
    private TextView savedAddressesTextView;
    /**
     * addressDisplayList holds only the aliases shown in the where-to sheet. addressesList holds
     * the full Address objects, with a "no selection" placeholder inserted at index 0.
     */
    private List<AddressOption> addressDisplayList;
    private List<Address> addressesList;
    private AddressAutocompleteAdapter addressAutocompleteAdapter;
    /**
     * Index chosen in the where-to sheet, read by selectAddress. A value of 0 means the
     * placeholder, which clears the address.
     */
    private int whereToAddressId;
    /**
     * When true, the next successful availability response binds OrderLocationService and reopens
     * the time picker instead of preselecting a time. It is set by the arguments or by
     * orderTimeErrorPopupClick.
     */
    private boolean isOrderPreparationErrorFlow;
    private boolean isEasyOrder = false;
    /**
     * Request code used to match the Places autocomplete result in onActivityResult.
     */
    private final int AUTOCOMPLETE_REQUEST_CODE = 1;
    PresetOrderConfig presetOrderConfig;
    /**
     * Remembers a Continue tap made while the catalog was still loading, so setCatalogLoaded can
     * resume continueOrdering afterwards.
     */
    private boolean isContinueButtonTapped = false;
    /**
     * Slot index inside the schedule sheet for today's list. A value of -1 means nothing is chosen
     * yet, and it becomes 0 (the inserted ASAP row) when ASAP is available.
     */
    private int selectedScheduleTimeSlotItemIndex = -1;
    /**
     * Date and time returned by the schedule sheet. It is used as the scheduled time for stores
     * with seven-plus-day delivery ordering.
     */
    private Calendar selectedSchedulerTimeCalender;
    /**
     * Bound only in the order-preparation-error flow. Once connected, it loads the store detail so
     * the right time picker can be reopened.
     */
    private final ServiceConnection orderLocationDetailServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
            if(null != orderLocationService){
                requestStoreDetail();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            orderLocationService = null;
        }
    };

    /**
     * Asks the bound OrderLocationService for this store's details behind a progress dialog,
     * which either callback of orderLocationDetailListener closes; a request that throws is
     * handled as an error reply.
     */
    private void requestStoreDetail() {
        orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
        try {
            showCustomProgressDialog(null);
            orderLocationService.getOrderLocationsDetail(getStore().getStoreId());
        } catch (IncentivioException e) {
            e.printStackTrace();
            orderLocationDetailListener.onOrderLocationDetailError(e);
        }
    }

    /**
     * Chooses the picker from the freshly loaded store rather than the cached one: the schedule
     * sheet for seven-plus-day delivery, otherwise the classic time picker.
     */
    private final OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
        @Override
        public void onOrderLocationDetailSuccess(Store store) {
            closeCustomProgressDialog();
            if (store.isDeliverySevenPlusDaysOrdering()) {
                showScheduleOrderingTimePicker(store.getDeliveryMaxDaysOut(), orderAvailabilityResponse.getFirstAvailableDeliveryTime());
            } else {
                showTimePickerDialog();
            }

        }

        @Override
        public void onOrderLocationDetailError(IncentivioException exception) {
            closeCustomProgressDialog();
        }
    };
    private OrderLocationService orderLocationService;
    /**
     * When it connects, it registers this fragment as the list listener and calls getAddressesList
     * again, which now reaches the bound service instead of binding a second time.
     */
    private final ServiceConnection getAddressesServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            addressesService = (AddressesService) ((LocalBinder) service).getService();
            if (addressesService != null) {
                addressesService.setAddressesListener(OrdersDeliveryFragment.this);
                getAddressesList();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            addressesService = null;
        }

    };
    /**
     * Mirrors the list binding. When it connects, addNewAddress runs again and this time sends the
     * address to the service.
     */
    private final ServiceConnection actionsServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            addressesActionService = (AddressesService) ((LocalBinder) service).getService();
            if (addressesActionService != null) {
                addressesActionService.setAddressActionsListener(OrdersDeliveryFragment.this);
                addNewAddress();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            addressesActionService = null;
        }

    };
    /**
     * The last response that was in delivery range. The time pickers are built from its slots, off
     * days and ASAP flag, so they must not be opened while it is null.
     */
    private OrderAvailabilityResponse orderAvailabilityResponse = null;
    /**
     * Header rows reported by TimePickerFragment through onTimePickerListItemCreated. They are fed
     * back in on the next open, and orderTimeErrorPopupClick resets them to null so the list is
     * rebuilt.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;

    /**
     * The picker currently shown, kept so that onTimeSelected can push the chosen slot back into
     * it.
     */
    private TimePickerFragment timePickerFragment;
    private LinearLayout orderOptionsLayout;
    private EditText orderOptionsEditText;
    private TextView orderOptionsTextView;
    private TextView orderOptionsTitleTextView;
    /**
     * Non-null only when the chosen option has both an information field and an error message for
     * it. In that case Continue refuses to go on while the option text is blank.
     */
    private String orderOptionsErrorMessage;
    private LinearLayout viewOrderOption;
    /**
     * Recreated each time the address form opens, and attached to that form's autocomplete field.
     */
    private DeliveryTextWatcher textWatcher;
    /**
     * Both are turned off for a preset easy-order address. The address one is also turned off when
     * saving addresses is disabled or there is no signed-in session.
     */
    private boolean isVisibleAddressOpton = true;
    private boolean isVisibleSaveOpton = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate, before any view or dialog code runs, so helpers that need the
        // application context can reach it through the weak reference.
        activity = new WeakReference<>(getActivity());
    }

    /**
     * Wires the address row, the saved-addresses link, the order-option row and the
     * pickup-location row of the main layout. Each row opens its bottom sheet or switches tab.
     */
    private void inits(final View thisFragmentView) {
        viewOrderOption = thisFragmentView.findViewById(R.id.layout_order_options);
        LinearLayout layoutWhereToDeliver = thisFragmentView.findViewById(R.id.layout_whereto_delivery);

        savedAddressesTextView = thisFragmentView.findViewById(R.id.saved_addresses_text_view);
        savedAddressesTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        CommonUtils.setTextViewStyle(getActivity(), savedAddressesTextView, TextViewUtils.TextViewTypes.BUTTON);

        LinearLayout pickupLocationLayout = thisFragmentView.findViewById(R.id.layout_delivery_location);
        deliveryAddressEdit = thisFragmentView.findViewById(R.id.delivery_address_edit);
        imgMoreOrderMethod = thisFragmentView.findViewById(R.id.img_more_order_method);
        // Tapping the option row opens the option sheet, which does nothing unless more than one
        // option exists.
        viewOrderOption.setOnClickListener(view -> openOrderOptionBottomSheet());

        // Saved addresses exist only for a signed-in user, so the link is hidden when there is no
        // authentication session.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
            savedAddressesTextView.setVisibility(View.GONE);
        }

        savedAddressesTextView.setOnClickListener(view -> openWhereToOptions());
        layoutWhereToDeliver.setOnClickListener(view -> openWhereToAddressForm());
        // Tapping either the row or the address text opens the same address form.
        deliveryAddressEdit.setOnClickListener(v -> openWhereToAddressForm());
        pickupLocationLayout.setOnClickListener(view -> ((OrdersTabActivity) requireActivity()).openStoreTabView(getActivity()));
        // A tap records tab 1 in the shared static SELECTED_TAB_ID before asking the host
        // OrdersTabActivity to show the store tab; a host of any other type would fail the cast.
        pickupLocationLayout.setOnClickListener(view -> {
            OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_DELIVERY;
            ((OrdersTabActivity) requireActivity()).openStoreTabView(getActivity());
        });
    }

    /**
     * Shows a bottom sheet listing the delivery options. The adapter callback only records the
     * tapped index in selectedOrderOptionId, and the choice takes effect when the sheet is applied
     * or dismissed.
     */
    private void openOrderOptionBottomSheet() {

        if (!optionsKeys.isEmpty() && optionsKeys.size() > 1) {

            CommonUtils.announceScreensAccessibility(requireActivity(), getString(R.string.accessibility_order_option_delivery));
            final BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
            View contentView = getLayoutInflater().inflate(R.layout.bottom_sheet_order_option, null);
            dialog.setContentView(contentView);
            MaterialButton btnOrderOptionApply = contentView.findViewById(R.id.btn_order_option_apply);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), btnOrderOptionApply, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
            RecyclerView recyclerViewPickupMethod = contentView.findViewById(R.id.recycler_view_order_option);
            recyclerViewPickupMethod.setHasFixedSize(true);
            recyclerViewPickupMethod.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
                btnOrderOptionApply.setAllCaps(true);
            }
            // The lambda stores the tapped row's position, which matches deliveryOptions because
            // both lists were built in the same rank order.
            DeliveryOrderOptionAdapter optionAdapter = new DeliveryOrderOptionAdapter(optionsKeys, selectedOption -> selectedOrderOptionId = selectedOption);

            recyclerViewPickupMethod.setAdapter(optionAdapter);

            btnOrderOptionApply.setOnClickListener(view -> {
                selectOrderOption();
                dialog.dismiss();
            });

            // Any dismissal, including a swipe or back press, also applies the current choice.
            // Pressing Apply therefore runs selectOrderOption once from the button and once more
            // from this listener.
            dialog.setOnDismissListener(dialogInterface -> selectOrderOption());

            dialog.show();
        }
    }

    /**
     * Applies the option at selectedOrderOptionId. It saves its name and instructions in
     * OrderManager, shows or hides the information field and the instruction text, sets the error
     * message that Continue checks, and updates the title. It assumes deliveryOptions holds that
     * index and that the option views were found by checkForOrderOptions.
     */
    private void selectOrderOption() {
        OrderOptionInfo orderOption = new OrderOptionInfo();
        orderOption.setOptionName(deliveryOptions.get(selectedOrderOptionId).getOptionName());
        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOption);
        OrderManager.getOrderManagerInstance().setOrderOptionDeliveryInstructions(deliveryOptions.get(selectedOrderOptionId).getInstructions());
        // An option with an information field shows the text box. With a field called "Vehicle"
        // and an error message present, the hint reads "Vehicle*" to mark the field as required.
        if (deliveryOptions.get(selectedOrderOptionId).getInformationField() != null && !deliveryOptions.get(selectedOrderOptionId).getInformationField().isEmpty()) {

            if (deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null && !deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {

                orderOptionsEditText.setHint(deliveryOptions.get(selectedOrderOptionId).getInformationField() + "*");
            } else {

                orderOptionsEditText.setHint(deliveryOptions.get(selectedOrderOptionId).getInformationField());
            }
            // The lower-cased field name is stored as the option title, and the OrderOptionInfo is
            // saved again so that OrderManager holds the version with the title.
            orderOption.setOptionTitle(deliveryOptions.get(selectedOrderOptionId).getInformationField().toLowerCase(Locale.ROOT));
            OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOption);
            // Switching option always clears text typed for the previous option.
            orderOptionsEditText.setText("");
            orderOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            orderOptionsLayout.setVisibility(View.GONE);
        }

        if (deliveryOptions.get(selectedOrderOptionId).getInstructions() != null && !deliveryOptions.get(selectedOrderOptionId).getInstructions().isEmpty()) {
            orderOptionsTextView.setText(deliveryOptions.get(selectedOrderOptionId).getInstructions());
            orderOptionsTextView.setVisibility(View.VISIBLE);
        } else {
            orderOptionsTextView.setVisibility(View.GONE);
        }

        // Required means both a field name and an error message are present. Either one missing
        // makes the field optional, and the message is then null.
        if (deliveryOptions.get(selectedOrderOptionId).getInformationField() != null && !deliveryOptions.get(selectedOrderOptionId).getInformationField().isEmpty() && deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null && !deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {

            orderOptionsErrorMessage = deliveryOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty();
        } else {

            orderOptionsErrorMessage = null;
        }

        // With a single option the title is that option's own name and the row stops responding to
        // taps. With several options it shows the current option's title.
        if (optionsKeys.size() == 1) {

            orderOptionsTitleTextView.setText(CommonUtils.getFormattedText(optionsKeys.get(0).getOptionName().toUpperCase()));
            viewOrderOption.setClickable(false);

        } else {
            orderOptionsTitleTextView.setText(CommonUtils.getFormattedText(deliveryOptions.get(selectedOrderOptionId).getTitle().toUpperCase()));
        }
    }

    /**
     * Builds the address-entry bottom sheet. It prefills the sheet from the main screen, attaches
     * the autocomplete source chosen by the place client type, and on Apply validates the entry
     * and copies it back to the main fields. The street-number and postal-code rows are shown
     * later by the geocode callback, so their fields are validated only while those rows are
     * visible.
     */
    private void openWhereToAddressForm() {
        final BottomSheetDialog dialog = new BottomSheetDialog(requireActivity(), R.style.DialogStyle);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.bottomDialogAnimation;

        // Expansion is posted rather than done inline, so it runs after the dialog has laid out
        // its design_bottom_sheet container. This way the sheet opens fully expanded instead of
        // half-collapsed.
        dialog.setOnShowListener(dialog1 -> new Handler().postDelayed(() -> {
            FrameLayout bottomSheet = dialog.findViewById(com.ce.android.base.app.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 0));

        View contentView = getLayoutInflater().inflate(R.layout.bottom_sheet_address_form, null);
        dialog.setContentView(contentView);
        LinearLayout layoutAddress = contentView.findViewById(R.id.layout_address);
        LinearLayout layoutApartmentSuite = contentView.findViewById(R.id.layout_apartment_suite);
        layoutStreetNo = contentView.findViewById(R.id.layout_street_no);
        layoutPostalCode = contentView.findViewById(R.id.layout_postal_code);
        LinearLayout layoutSaveCheckbox = contentView.findViewById(R.id.save_delivery_address_layout);
        chkBoxSaveAddress = contentView.findViewById(R.id.save_delivery_address_checkbox);
        TextView tvSaveCheckboxLabel = contentView.findViewById(R.id.save_delivery_address);
        MaterialButton btnAddressApply = contentView.findViewById(R.id.btn_address_apply);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
            btnAddressApply.setAllCaps(true);
        }
        CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), btnAddressApply, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
        autoCompleteAddress = contentView.findViewById(R.id.order_delivery_address_auto_complete_text_view);
        EditText etApartmentSuite = contentView.findViewById(R.id.edit_apartment_suite);
        EditText etAddressNo = contentView.findViewById(R.id.edit_street_no);
        EditText etPostalCode = contentView.findViewById(R.id.edit_postal_code);

        String deliveryAddress = deliveryAddressEdit.getText().toString();
        String aptSuite = aptOrSuiteEditText.getText().toString();

        // Reopening the form shows the address already applied. The address and apartment fields
        // are made visible in that case.
        if (deliveryAddress.length() > 0) {

            autoCompleteAddress.setText(deliveryAddress);
            setTextDeliveryAddressEditText(deliveryAddress);
            setVisibilityEditsFields(autoCompleteAddress, etApartmentSuite);
        }

        if (aptSuite.length() > 0) {
            etApartmentSuite.setText(aptSuite);
        }

        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), tvSaveCheckboxLabel, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), etApartmentSuite, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), autoCompleteAddress, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), etAddressNo, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), etPostalCode, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // A fresh watcher is bound to this dialog's field. onActivityResult and the Mapbox click
        // handler reset its edited flag after they fill the field programmatically.
        textWatcher = new DeliveryTextWatcher(autoCompleteAddress);
        autoCompleteAddress.addTextChangedListener(textWatcher);

        layoutSaveCheckbox.setVisibility(isVisibleSaveOpton ? View.VISIBLE : View.GONE);
        if (isVisibleSaveOpton) {
            // Tapping the whole row toggles the checkbox, and isCheckedSaveAddress mirrors it so
            // the state survives the form being reopened.
            layoutSaveCheckbox.setOnClickListener(view -> {
                if (!chkBoxSaveAddress.isChecked()) {

                    chkBoxSaveAddress.setChecked(true);
                    isCheckedSaveAddress = true;
                } else {

                    chkBoxSaveAddress.setChecked(false);
                    isCheckedSaveAddress = false;
                }
            });
        }

        // The final visibility depends only on the brand's save-address setting and a signed-in
        // session, and it applies after the visibility set from isVisibleSaveOpton.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            layoutSaveCheckbox.setVisibility(View.VISIBLE);
        } else {
            layoutSaveCheckbox.setVisibility(View.GONE);
        }

        // The checkbox keeps its earlier state only once an address has been applied. Before that
        // it always starts unchecked.
        if (isAddressApplied) {
            chkBoxSaveAddress.setChecked(isCheckedSaveAddress);
        } else {
            chkBoxSaveAddress.setChecked(false);
        }

        // Tapping the address row clears a previous "address required" error.
        layoutAddress.setOnClickListener(view -> {
            autoCompleteAddress.setError(null);
            setVisibilityEditsFields(autoCompleteAddress, etApartmentSuite);
        });
        layoutApartmentSuite.setOnClickListener(view -> setVisibilityEditsFields(autoCompleteAddress, etApartmentSuite));

        btnAddressApply.setOnClickListener(view -> {
            // The checks run with short-circuit evaluation, so only the first failing field gets
            // its error set. The street-number and postal-code checks pass straight away while
            // their rows are hidden.
            if (isValidAutoCompleteAddress() && isValidStreetNo(etAddressNo) && isValidPostalCode(etPostalCode)) {
                isAddressApplied = true;
                // Copies the form into the main screen and records whether the save box was
                // ticked, which Continue reads through isCheckedAddress.
                setAutocompleteAddress(autoCompleteAddress, etAddressNo, etApartmentSuite, chkBoxSaveAddress);

                // Re-renders an already chosen time, using upper case when the brand asks for it,
                // so the time field matches the newly applied address.
                if (selectedTimePickerItem != null) {
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderScreenSelectedTimeUpperCaseEnable()) {
                        deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTimePickerItem.displayTitle).toUpperCase());
                    } else {
                        deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTimePickerItem.displayTitle));
                    }
                }

                dialog.dismiss();
            }
        });
        // Created even for the Google client, but attached to the field only on the Mapbox path.
        addressAutocompleteAdapter = new AddressAutocompleteAdapter(requireActivity());

        // With Google geocoding the field cannot be focused, so a tap launches the Places
        // autocomplete screen and the result comes back through onActivityResult. If Places was
        // never initialized, an error dialog is shown instead.
        if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE)) {

            autoCompleteAddress.setFocusable(false);
            autoCompleteAddress.setOnClickListener(view -> {

                if (Places.isInitialized()) {
                    startAutocompleteActivity();
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_places_api_key_empty));
                }
            });
        } else if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {

            // Mapbox suggestions appear inline. Picking one runs
            // addressAutoCompleteOnItemClickListener, which decodes the feature without a network
            // geocode.
            autoCompleteAddress.setFocusable(true);
            autoCompleteAddress.setAdapter(addressAutocompleteAdapter);
            autoCompleteAddress.setOnItemClickListener(addressAutoCompleteOnItemClickListener);
        } else {
            // No supported place client is configured, so the form opens without any autocomplete
            // source and an error dialog is shown.
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
        }

        dialog.show();
    }

    /**
     * Joins the typed street number and the autocomplete text into the main address field: "12"
     * and "Oak Rd, Town" become "12 Oak Rd, Town". It also copies the apartment text and the
     * save-checkbox state.
     */
    private void setAutocompleteAddress(AutoCompleteTextView autoCompleteTextView, EditText etStreetNo, EditText etApartmentSuite, CheckBox chkBoxSaveAddress) {
        String autoCompleteTextViewText = autoCompleteTextView.getText().toString();

        if (autoCompleteTextViewText.length() > 0) {
            setTextDeliveryAddressEditText(etStreetNo.getText().toString() + " " + autoCompleteTextViewText);
        }
        aptOrSuiteEditText.setText(etApartmentSuite.getText().toString());
        isCheckedAddress = chkBoxSaveAddress.isChecked();
    }

    /**
     * Only an empty field fails here; whether the text was geocoded is checked later by
     * isAddressValid.
     */
    private boolean isValidAutoCompleteAddress() {
        if (autoCompleteAddress.getText().length() == 0) {
            autoCompleteAddress.setError(getString(R.string.req_addr));
            return false;
        }
        return true;
    }

    private boolean isValidStreetNo(EditText etStreetNo) {
        // Checked only while the row is visible, which happens when the geocoded street1 has no
        // digit. As a side effect the value entered is stored in addressStreetNo.
        if (layoutStreetNo.getVisibility() == View.VISIBLE) {
            addressStreetNo = etStreetNo.getText().toString();
            if (addressStreetNo.isEmpty()) {
                etStreetNo.setError(getString(R.string.street_no_is_required));
                return false;
            } else if (addressStreetNo.length() > (getResources().getInteger(R.integer.max_length_for_address_street_number))) {
                etStreetNo.setError(getString(R.string.adress_street_number_validation_error));
                return false;
            }
        }
        return true;
    }

    /**
     * Same pattern as the street-number check. The row is shown only when the geocoded address had
     * an empty postal code, and the maximum length comes from max_length_for_zip_code.
     */
    private boolean isValidPostalCode(EditText etPostalCode) {
        if (layoutPostalCode.getVisibility() == View.VISIBLE) {
            addressPostalCode = etPostalCode.getText().toString();
            if (addressPostalCode.isEmpty()) {
                etPostalCode.setError(getString(R.string.postal_code_is_required));
                return false;
            } else if (addressPostalCode.length() > (getResources().getInteger(R.integer.max_length_for_zip_code))) {
                etPostalCode.setError(getString(R.string.postal_code_validation_error));
                return false;
            }
        }
        return true;
    }

    private void setVisibilityEditsFields(AutoCompleteTextView autoCompleteTextView, EditText etApartmentSuite) {
        autoCompleteTextView.setVisibility(View.VISIBLE);
        etApartmentSuite.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the saved-address sheet. It does nothing for easy-order presets or when saving is
     * disabled, and shows an error if the address list has not been loaded.
     */
    private void openWhereToOptions() {
        if (isVisibleAddressOpton) {

            if (null != addressDisplayList) {

                if (null != getActivity()) {

                    CommonUtils.announceScreensAccessibility(getActivity(), getString(R.string.accessibility_saved_address_list));
                    final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                    wmlp.windowAnimations = R.style.bottomDialogAnimation;

                    // Posted so the container exists before it is forced to the expanded state, as
                    // in the address form.
                    dialog.setOnShowListener(dialog1 -> new Handler().postDelayed(() -> {
                        FrameLayout bottomSheet = dialog.findViewById(com.ce.android.base.app.R.id.design_bottom_sheet);

                        if (bottomSheet != null) {
                            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }, 0));

                    View contentView = getLayoutInflater().inflate(R.layout.bottom_sheet_whereto_option, null);
                    dialog.setContentView(contentView);
                    MaterialButton btnWhereToApply = contentView.findViewById(R.id.btn_whereto_apply);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
                        btnWhereToApply.setAllCaps(true);
                    }
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), btnWhereToApply, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
                    RecyclerView recyclerViewWhereto = contentView.findViewById(R.id.recycler_view_whereto);
                    recyclerViewWhereto.setHasFixedSize(true);
                    recyclerViewWhereto.setLayoutManager(new LinearLayoutManager(getActivity()));
                    // The adapter callback only records the tapped index; the address is applied
                    // by selectAddress when Apply is pressed.
                    final DeliveryWheretoAdapter whereToAdapter = new DeliveryWheretoAdapter(addressDisplayList, selectedOption -> whereToAddressId = selectedOption);

                    recyclerViewWhereto.setAdapter(whereToAdapter);

                    btnWhereToApply.setOnClickListener(view -> {
                        selectAddress();
                        dialog.dismiss();
                    });
                    dialog.show();
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No where to address found!");
            }
        }
    }

    /**
     * Inflates the delivery layout and reads the fragment arguments (change-pickup-time,
     * easy-order preset, preparation-error flow). It applies brand styling and labels, loads saved
     * addresses, and wires the time, Continue and browse-menu buttons. It then restores any
     * earlier delivery address and sets up order options and the store header.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View thisFragmentLayout = inflater.inflate(
                R.layout.order_delivery_layout_material, container, false);

        // For stores that order externally, the delivery form is hidden and the store's text is
        // shown as HTML, with newlines turned into <br> so line breaks survive parsing. The
        // compact HTML mode is used from API 24 on.
        if (getStore() != null && getStore().isExternalOrderingEnabled()) {
            thisFragmentLayout.findViewById(R.id.deliveryDetails).setVisibility(View.GONE);
            TextView textView = thisFragmentLayout.findViewById(R.id.externalLocationText);
            CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), textView, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(getStore().getExternalOrderingText().replace("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(getStore().getExternalOrderingText().replace("\n", "<br>")));
            }
            textView.setVisibility(View.VISIBLE);
        }
        inits(thisFragmentLayout);

        LinearLayout titleLayout = thisFragmentLayout
                .findViewById(R.id.order_delivery_main_layout);
        // The change-pickup-time argument is honoured only for brands whose default order type is
        // pickup; it later hides the browse-menu button.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
            if (getArguments() != null && getArguments().containsKey("intent_extra_change_pickup_time")) {
                isChangePickupTimeFlow = this.getArguments().getBoolean(
                        "intent_extra_change_pickup_time", false);
            }
        }

        layoutDeliveryTime = thisFragmentLayout.findViewById(R.id.layout_delivery_time);
        deliveryTimeEditText = thisFragmentLayout
                .findViewById(R.id.order_delivery_time_edit_text);
        aptOrSuiteEditText = thisFragmentLayout
                .findViewById(R.id.order_delivery_apt_or_suite_edit_text);
        deliveryTimeProgressBar = thisFragmentLayout.findViewById(R.id.delivery_time_progress_bar);

        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // When the app config has a delivery label for the current language, the time hint uses it
        // through a format string; otherwise the layout's default hint remains.
        if (appConfigs != null && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {

            String currentLangDelivery = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

            if (currentLangDelivery != null && !currentLangDelivery.isEmpty()) {

                deliveryTimeEditText.setHint(getResources().getString(R.string.order_delivery_time_hint_config, currentLangDelivery));
            }
        }

        if (getArguments() != null && getArguments().containsKey("is_easy_order")) {

            isEasyOrder = getArguments().getBoolean("is_easy_order", false);
            presetOrderConfig = getArguments().getParcelable("easy_order_key");

            // A preset easy order of delivery type with a delivery address fills in that address,
            // locks the field and hides the saved-address and save options. A null order type
            // counts as delivery.
            if (isEasyOrder && presetOrderConfig != null && (presetOrderConfig.getOrderType() == null || presetOrderConfig.getOrderType().equals(OrderType.ORDER_TYPE_DELIVERY.toString())) && presetOrderConfig.getDeliveryInfo() != null && presetOrderConfig.getDeliveryInfo().getDeliveryAddress() != null) {

                setTextDeliveryAddressEditText(getFormattedDevilryAddress(presetOrderConfig.getDeliveryInfo()));
                deliveryAddressEdit.setEnabled(false);
                isVisibleAddressOpton = false;
                isVisibleSaveOpton = false;

                if (presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite() != null && !TextUtils.isEmpty(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite())) {

                    aptOrSuiteEditText.setText(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getAptSuite());
                    aptOrSuiteEditText.setEnabled(false);
                }

                // The preset counts as already geocoded: its coordinates and Address go straight
                // into OrderManager and the application, so isAddressValid can pass without a
                // lookup.
                addressIsReceived = true;
                OrderManager.getOrderManagerInstance().setDeliveryLatLng(new LatLng(presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLat(), presetOrderConfig.getDeliveryInfo().getDeliveryAddress().getLon()));
                OrderManager.getOrderManagerInstance().setAddress(presetOrderConfig.getDeliveryInfo().getDeliveryAddress());
                IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(OrderManager.getOrderManagerInstance().getDeliveryLatLng());

                // With both date and time fixed and a fulfil time present, the time is locked and
                // built from that string. Otherwise an availability check runs so the picker has
                // slots.
                if (presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) && presetOrderConfig.getRequestedFulfillTime() != null) {

                    deliveryTimeEditText.setEnabled(false);
                    layoutDeliveryTime.setEnabled(false);
                    selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                    // The preset fulfil time is parsed as local date-time text such as
                    // yyyy-MM-dd'T'HH:mm:ss; a parse failure is only logged, which leaves itemDate
                    // unset.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                    try {
                        Calendar calDate = Calendar.getInstance();
                        calDate.setTime(Objects.requireNonNull(df.parse(presetOrderConfig.getRequestedFulfillTime())));
                        selectedTimePickerItem.itemDate = calDate;
                        // The time text is shown only once the address passes isAddressValid,
                        // matching how onTimeSelected renders times.
                        if (isAddressValid()) {
                            deliveryTimeEditText.setText(CommonUtils.getFormattedText(OfficeOrderingActivity.getItemDisplayTitle(selectedTimePickerItem.itemDate, getActivity())));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkDeliveryAvailability();
                }
            } else if (isEasyOrder && presetOrderConfig != null &&
                    (((presetOrderConfig.getDateSelectionMode().equals("FIXED") || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                            && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) && presetOrderConfig.getRequestedFulfillTime() != null) || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))) {

                // For a fixed or today date with a fixed time, or for ASAP, the field shows the
                // formatted preset time. When there is no fulfil time it shows the raw
                // time-selection mode text instead, and the time is locked.
                deliveryTimeEditText.setText(CommonUtils.getFormattedText(presetOrderConfig.getRequestedFulfillTime() != null ? OfficeOrderingActivity.getFormattedTime(presetOrderConfig.getRequestedFulfillTime(), getActivity()) : presetOrderConfig.getTimeSelectionMode()));
                deliveryTimeEditText.setEnabled(false);
                layoutDeliveryTime.setEnabled(false);
                selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                // The item's date comes from the preset kept in OrderManager, not from the
                // arguments parsed above.
                selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());
            }

        }

        // This flag makes the next in-range availability response reopen the picker through
        // OrderLocationService.
        if (getArguments() != null && getArguments().containsKey("intent_extra_order_prep_error")) {
            isOrderPreparationErrorFlow = this.getArguments().getBoolean("intent_extra_order_prep_error", false);
        }

        CommonUtils.setupSurface(titleLayout, getActivity());
        final TextView timeTextView = thisFragmentLayout.findViewById(R.id.order_delivery_time_text_view);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), timeTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);

        if (appConfigs != null && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {

            String currentLangDelivery = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

            if (currentLangDelivery != null && !currentLangDelivery.isEmpty()) {

                timeTextView.setText(getResources().getString(R.string.order_delivery_time_text_config, currentLangDelivery));
            }
        }

        if (null != getStore() && null != getStore().getDeliveryOrderValueLimits() && null != getStore().getDeliveryOrderValueLimits().getDisplayMessage() && !getStore().getDeliveryOrderValueLimits().getDisplayMessage().isEmpty()) {
            final TextView tvDeliveryMinLimit = thisFragmentLayout.findViewById(R.id.order_delivery_limit_text_view);
            CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), tvDeliveryMinLimit, TextViewUtils.TextViewTypes.LABELS);

            tvDeliveryMinLimit.setText(CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), true));
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
                tvDeliveryMinLimit.setTypeface(timeTextView.getTypeface(), Typeface.BOLD);
            }
        }

        // Saved addresses are fetched only when the brand allows saving and a user is signed in.
        // Otherwise the where-to sheet is disabled for the rest of this fragment's life.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSaveDeliveryAddressesEnabled() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            getAddressesList();
        } else {

            isVisibleAddressOpton = false;
        }

        final TextView addressTextView = thisFragmentLayout
                .findViewById(R.id.delivery_address_text_view);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), addressTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {

            timeTextView.setTypeface(timeTextView.getTypeface(), Typeface.BOLD);
            addressTextView.setTypeface(addressTextView.getTypeface(), Typeface.BOLD);
        }
        final TextView orTextView = thisFragmentLayout.findViewById(R.id.order_delivery_or_text_view);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), orTextView, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setContentDescriptionWithOutHint(deliveryTimeEditText, getString(R.string.accessibility_delivery_time), getActivity());
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), deliveryTimeEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);
        // Both the row and the text open the time slots. onCheckAvailabilityReceived removes these
        // listeners when it fixes the time to ASAP or to a single slot.
        layoutDeliveryTime.setOnClickListener(v -> openDelvieryTimeSlots());
        deliveryTimeEditText.setOnClickListener(v -> openDelvieryTimeSlots());
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), deliveryAddressEdit, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);
        final Button orderDeliveryButton = thisFragmentLayout
                .findViewById(R.id.order_delivery_continue_button);
        CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), orderDeliveryButton, TextViewUtils.TextViewTypes.BUTTON);
        // Continue runs these checks in order: address (must be valid and held in OrderManager),
        // suite, time, then the order-option text. It ends either by saving the address, which
        // continues after the save callback, or by copying form data into the address and
        // continuing at once. A failed address check shows the message chosen by the error flags.
        orderDeliveryButton.setOnClickListener(view -> {

            address = OrderManager.getOrderManagerInstance().getAddress();
            if (isAddressValid() && address != null) {
                // The full address text, with the postal code appended when one was entered, is
                // stored before the other checks run.
                OrderManager.getOrderManagerInstance().setFullAddress(setFullAddressPostalStreetNo());
                if (isSuiteAvailable()) {
                    if (!TextUtils.isEmpty(aptOrSuiteEditText.getText())) {
                        address.setAptSuite(aptOrSuiteEditText.getText().toString());
                        OrderManager.getOrderManagerInstance().setAptSuite(aptOrSuiteEditText.getText().toString());
                    } else {
                        OrderManager.getOrderManagerInstance().setAptSuite("");
                    }

                    if ((isTimeValid())) {
                        if (null != orderOptionsLayout && orderOptionsLayout.getVisibility() == View.VISIBLE) {
                            // A required option field blocks Continue while it is blank or only
                            // whitespace, showing the option's own error message.
                            if (null != orderOptionsErrorMessage) {

                                if (!orderOptionsEditText.getText().toString().trim().isEmpty()) {

                                    saveOrderOptionInfo();
                                    if (null != ordersFragmentListener) {
                                        // Saving happens only if the box was ticked on Apply and a
                                        // user is signed in. addNewAddress merges the form data
                                        // itself, and success or failure of the save then
                                        // continues the order.
                                        if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {

                                            addNewAddress();
                                        } else {

                                            setAddressData();
                                            continueOrdering();
                                        }
                                    }
                                } else {
                                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, orderOptionsErrorMessage);
                                }
                            } else {

                                // An optional field is saved only when it has text, so an empty
                                // optional field leaves the option without information.
                                if (!orderOptionsEditText.getText().toString().isEmpty()) {
                                    saveOrderOptionInfo();
                                }
                                if (null != ordersFragmentListener) {
                                    if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {

                                        addNewAddress();
                                    } else {

                                        setAddressData();
                                        continueOrdering();
                                    }
                                }
                            }
                        } else if (null != ordersFragmentListener) {

                            if (isCheckedAddress && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {

                                addNewAddress();
                            } else {

                                setAddressData();
                                continueOrdering();
                            }
                        }
                    }
                }
            } else {
                // The error is chosen in priority order from the flags last set by isAddressValid
                // and the availability callback. When none of them is set, the generic
                // empty-address message is used.
                if (addressIsEmpty) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                } else if (!isInDeliveryDistance) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
                } else if (!addressHasStreetNumber) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_street_number_error_text));
                } else if (!addressIsReceived) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_wrong_address_error));
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                }
            }
        });

        Button browseMenuButton = thisFragmentLayout
                .findViewById(R.id.order_delivery_browse_menu_button);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
            browseMenuButton.setVisibility(View.GONE);
            thisFragmentLayout.findViewById(R.id.or_layout).setVisibility(View.GONE);
        } else {
            CommonUtils.setTextViewStyle(requireActivity().getApplicationContext(), browseMenuButton, TextViewUtils.TextViewTypes.BUTTON);
            browseMenuButton.setOnClickListener(v -> {

                if (null != ordersFragmentListener) {

                    ordersFragmentListener.onBrowseMenuClicked();
                }
            });
        }
        // The change-time flow only adjusts the time, so the browse-menu choice and its "or"
        // divider are hidden.
        if (isChangePickupTimeFlow) {
            browseMenuButton.setVisibility(View.GONE);
            thisFragmentLayout.findViewById(R.id.or_layout).setVisibility(View.GONE);
        }

        // Returning to this screen with a delivery location already in OrderManager restores the
        // address text and suite and rechecks availability. Presets are excluded because their
        // branch above already did this.
        if (OrderManager.getOrderManagerInstance().getDeliveryLatLng() != null && !isEasyOrder) {

            setTextDeliveryAddressEditText(OrderManager.getOrderManagerInstance().getFullAddress());
            aptOrSuiteEditText.setText(OrderManager.getOrderManagerInstance().getAptSuite());
            checkDeliveryAvailability();
            addressIsReceived = true;
        }
        // The order options are set up after all main views exist, because selectOrderOption
        // writes into the option views found there.
        checkForOrderOptions(thisFragmentLayout);
        getLocationStoreTitleImage(thisFragmentLayout);
        return thisFragmentLayout;
    }

    private void setTextDeliveryAddressEditText(String text) {
        deliveryAddressEdit.setText(text);
    }

    /**
     * Appends the postal code entered in the form to the main address text, turning "12 Oak Rd,
     * Town" into "12 Oak Rd, Town, 12345". Without a postal code the text is returned unchanged.
     */
    private String setFullAddressPostalStreetNo() {
        String fullAddress = deliveryAddressEdit.getText().toString();

        if (addressPostalCode != null && !addressPostalCode.isEmpty() && addressStreetNo != null && !addressStreetNo.isEmpty()) {
            fullAddress = fullAddress + ", " + addressPostalCode;
        } else if (addressPostalCode != null && !addressPostalCode.isEmpty()) {
            fullAddress = fullAddress + ", " + addressPostalCode;
        }
        return fullAddress;
    }

    /**
     * Opens a time picker only when availability is known, the address is valid, and either server
     * slots exist or the brand generates slots from a first available time. Otherwise it explains
     * why, using the same error order as Continue, or says delivery is unavailable.
     */
    private void openDelvieryTimeSlots() {

        if (null != orderAvailabilityResponse && isAddressValid() && (null != orderAvailabilityResponse.getDeliveryTimeSlots() && orderAvailabilityResponse.getDeliveryTimeSlots().size() > 0 || IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots() && null != orderAvailabilityResponse.getFirstAvailableDeliveryTime())) {
            // A failed suite check has already shown its own dialog, so no picker opens in that
            // case.
            if (isSuiteAvailable()) {
                // Stores with seven-plus-day delivery ordering use the date-and-slot schedule
                // sheet; other stores use the classic list picker.
                if (getStore().isDeliverySevenPlusDaysOrdering()) {
                    showScheduleOrderingTimePicker(getStore().getDeliveryMaxDaysOut(), orderAvailabilityResponse.getFirstAvailableDeliveryTime());
                } else {
                    showTimePickerDialog();
                }
            }
        } else {

            if (!isAddressValid()) {
                if (addressIsEmpty) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                } else if (!isInDeliveryDistance) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message));
                } else if (!addressHasStreetNumber) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_street_number_error_text));
                } else if (!addressIsReceived) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_wrong_address_error));
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_address_error_text));
                }

            } else {

                // The address is valid but no slots can be shown, so delivery is reported as
                // unavailable.
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.orders_delivery_not_available_error_message));
            }
        }
    }

    /**
     * Builds the data for the schedule sheet. It lists future days up to deliveryMaxDaysOut that
     * are not off days and not before the first available date, adds today's slots when the
     * response has them (with an ASAP row first when allowed), and restores the earlier selection.
     * firstAvailableDate must be ISO local date-time text for LocalDateTime.parse.
     */
    private void showScheduleOrderingTimePicker(int deliveryMaxDaysOut, String firstAvailableDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate firstAcceptedDate = LocalDateTime.parse(firstAvailableDate).toLocalDate();
        LocalDate currentDate = LocalDate.now();
        String formattedTodayDate = currentDate.format(formatter);
        List<String> offDays = orderAvailabilityResponse.getDeliveryOffDays();
        Map<String, TimeSlot[]> deliveryTimeSlots = orderAvailabilityResponse.getDeliveryTimeSlots();
        ArrayList<String> availableDatesArray = new ArrayList<>();
        // Days start at tomorrow (i = 1), because today's choices come from the slot map. With a
        // maximum of 3 days out, the candidates are D+1, D+2 and D+3.
        for (int i = 1; i <= deliveryMaxDaysOut; i++) {
            LocalDate localDate = currentDate.plusDays(i);
            String formattedDate = localDate.format(formatter);
            // If the first available date falls within D+1 to D+max+1, days before it are dropped.
            // With a maximum of 3 and a first date of D+2, only D+2 and D+3 remain, minus any off
            // days.
            if (firstAcceptedDate.isEqual(currentDate.plusDays(deliveryMaxDaysOut + 1)) || firstAcceptedDate.isBefore(currentDate.plusDays(deliveryMaxDaysOut + 1))) {
                if (!offDays.contains(formattedDate) && (localDate.isEqual(firstAcceptedDate) || localDate.isAfter(firstAcceptedDate))) {
                    availableDatesArray.add(formattedDate);
                }
            } else {
                // If the first available date lies beyond the window, every non-off day in the
                // window is still listed.
                if (!offDays.contains(formattedDate)) {
                    availableDatesArray.add(formattedDate);
                }
            }
        }
        // The first key in the slot map's iteration order is taken as today's candidate, and its
        // slots are used only if that key equals today's yyyy-MM-dd.
        String todayDateString = (deliveryTimeSlots == null || deliveryTimeSlots.isEmpty()) ? null : (String) deliveryTimeSlots.keySet().toArray()[0];
        TimeSlot[] timeSlotsArrayToday = todayDateString == null ? null : deliveryTimeSlots.get(todayDateString);
        if (timeSlotsArrayToday != null && todayDateString.equals(formattedTodayDate)) {
            ArrayList<TimeSlot> todayTimeSlotsList = new ArrayList<>(Arrays.asList(timeSlotsArrayToday));

            // ASAP is inserted at index 0. This is why onFinishScheduleTimeSelection reads index 0
            // on today as ASAP, and why the default selection below becomes 0.
            if (orderAvailabilityResponse.isDeliveryAsapAvailable()) {
                String itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
                TimeSlot currentItem = new TimeSlot();
                currentItem.setTime(itemTitle);
                currentItem.setValid(true);
                todayTimeSlotsList.add(0, currentItem);
            }
            ScheduleTimeSlotData scheduleTimeSlotData = new ScheduleTimeSlotData(todayDateString, todayTimeSlotsList, availableDatesArray, orderAvailabilityResponse.isDeliveryAsapAvailable());
            if (orderAvailabilityResponse.getDeliveryDelayedMessage() != null) {
                scheduleTimeSlotData.setDelayMessage(orderAvailabilityResponse.getDeliveryDelayedMessage());
            }
            scheduleTimeSlotData.setAsapAvailable(orderAvailabilityResponse.isDeliveryAsapAvailable());
            if (orderAvailabilityResponse.isDeliveryAsapAvailable() && selectedScheduleTimeSlotItemIndex == -1) {
                selectedScheduleTimeSlotItemIndex = 0;
            }
            scheduleTimeSlotData.setDefaultSelectedPosition(selectedScheduleTimeSlotItemIndex);
            // With no earlier choice the sheet opens on today; otherwise it opens on the date
            // already chosen.
            if (selectedSchedulerTimeCalender == null) {
                scheduleTimeSlotData.setDefaultSelectedDate(formattedTodayDate);
            } else {
                scheduleTimeSlotData.setDefaultSelectedDate(dateFormat.format(selectedSchedulerTimeCalender.getTime()));
            }
            FragmentManager fm = getFragmentManager();
            // The current address and store id are handed to the sheet, and this fragment receives
            // the result in onFinishScheduleTimeSelection.
            ScheduleOrderBottomSheet scheduleBottomSheetDialog = ScheduleOrderBottomSheet.newInstance(false, scheduleTimeSlotData, address, getStore().getStoreId());
            if (fm != null) {
                scheduleBottomSheetDialog.setTimeSlotSelectListener(this);
                scheduleBottomSheetDialog.show(fm, "time_picker_fragment_tag");
            }
        } else {
            // Without slots for today, only the future dates are offered and nothing is
            // preselected.
            setUpScheduleOrderingWithoutTodayData(availableDatesArray);
        }

    }

    /**
     * Opens the schedule sheet with future dates only. There is no today key or slot list, ASAP is
     * turned off in the constructor and then reset from the response, and the selected position is
     * -1. Unlike the today path, it passes a null address.
     */
    private void setUpScheduleOrderingWithoutTodayData(ArrayList<String> availableDatesArray) {
        ScheduleTimeSlotData scheduleTimeSlotData = new ScheduleTimeSlotData(null, null, availableDatesArray, false);
        if (orderAvailabilityResponse.getDeliveryDelayedMessage() != null) {
            scheduleTimeSlotData.setDelayMessage(orderAvailabilityResponse.getDeliveryDelayedMessage());
        }
        scheduleTimeSlotData.setAsapAvailable(orderAvailabilityResponse.isDeliveryAsapAvailable());
        scheduleTimeSlotData.setDefaultSelectedPosition(-1);

        FragmentManager fm = getFragmentManager();
        ScheduleOrderBottomSheet scheduleBottomSheetDialog = ScheduleOrderBottomSheet.newInstance(false, scheduleTimeSlotData, null, getStore().getStoreId());
        if (fm != null) {
            scheduleBottomSheetDialog.setTimeSlotSelectListener(this);
            scheduleBottomSheetDialog.show(fm, "time_picker_fragment_tag");
        }
    }

    /**
     * Fills the store header from the host OrdersTabActivity's title and image when the activity
     * is available. Uppercasing and text styles follow the brand settings.
     */
    private void getLocationStoreTitleImage(View thisFragmentLayout){

        final OrdersTabActivity activity = (OrdersTabActivity) getActivity();

        ProgressBar progressImage = thisFragmentLayout.findViewById(R.id.progress_image_view);
        TextView imageStoreTitleLbl = thisFragmentLayout.findViewById(R.id.text_store_title_lbl);
        TextView imageStoreTitle = thisFragmentLayout.findViewById(R.id.text_store_title);
        ImageView storeImage = thisFragmentLayout.findViewById(R.id.image_view_store);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase()) {
            imageStoreTitle.setAllCaps(true);
        }
        if (null != activity) {

            imageStoreTitle.setText(CommonUtils.getFormattedText(activity.getStoreTitle()));
            setStoreImage(activity.getStoreImage(), storeImage, progressImage);
        }

        CommonUtils.setTextViewStyle(this.activity.get().getApplicationContext(), imageStoreTitleLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
        CommonUtils.setTextViewStyle(this.activity.get().getApplicationContext(), imageStoreTitle, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
    }

    /**
     * Loads the store image through Universal Image Loader and swaps the spinner for the image
     * when loading completes. With no URL it shows the bundled default image at once.
     */
    private void setStoreImage(String url, ImageView imageView, ProgressBar progressBar) {

        if (null != url) {

            ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String loadedImageUrl, View view, Bitmap loadedImage) {

                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

            });
        } else {

            imageView.setImageResource(R.drawable.default_image);
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the typed option text to the OrderOptionInfo already in OrderManager, which keeps the
     * name and title set by selectOrderOption, or to a new one if none exists.
     */
    private void saveOrderOptionInfo() {
        OrderOptionInfo orderOption = OrderManager.getOrderManagerInstance().getOrderOptionDelivery();
        if (orderOption == null) {
            orderOption = new OrderOptionInfo();
        }
        orderOption.setInformation(orderOptionsEditText.getText().toString());
        OrderManager.getOrderManagerInstance().setOrderOptionDelivery(orderOption);

    }

    /**
     * Sets up delivery options when the store has any. It sorts them by display rank, builds the
     * row list for the sheet, finds and styles the option views, and applies the first option. The
     * more-options icon and the row are shown only when there are at least two options.
     */
    private void checkForOrderOptions(View fragmentView) {
        if (null != getStore() && null != getStore().getDeliveryOrderOptions() && !getStore().getDeliveryOrderOptions().isEmpty()) {

            deliveryOptions = getStore().getDeliveryOrderOptions();
            if (null != deliveryOptions && !deliveryOptions.isEmpty()) {

                // Sorted in ascending rank, so rank 1 comes before rank 3 and index 0 is the
                // lowest rank. Every index into deliveryOptions relies on this order.
                Collections.sort(deliveryOptions, (option1, option2) -> Integer.valueOf(option1.getDisplayRank())
                        .compareTo(option2.getDisplayRank()));

                optionsKeys = new ArrayList<>();
                int order = 0;

                for (OrderOptions options : deliveryOptions) {
                    // One row per option in the same order. The boolean is true only for the first
                    // row, matching the default selectedOrderOptionId of 0.
                    optionsKeys.add(new OrderOptionsKeys(options.getTitle(), order == 0));
                    ++order;
                }

                if (!optionsKeys.isEmpty()) {

                    TextView orderOptionsLbl = fragmentView.findViewById(R.id.orderOptionsLbl);
                    orderOptionsTextView = fragmentView.findViewById(R.id.orderOptionsTextLbl);
                    orderOptionsTitleTextView = fragmentView.findViewById(R.id.orderOptionsTxtSelection);
                    orderOptionsEditText = fragmentView.findViewById(R.id.orderOptionsEditText);
                    orderOptionsLayout = fragmentView.findViewById(R.id.layout_order_options_vehicle_info);

                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
                    AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

                    if (appConfigs != null && appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {

                        String currentLangDelivery = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

                        if (currentLangDelivery != null && !currentLangDelivery.isEmpty()) {

                            orderOptionsLbl.setText(getResources().getString(R.string.order_delivery_order_instructions_config, currentLangDelivery));
                        }
                    }

                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextView, TextViewUtils.TextViewTypes.LABELS);
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_VEHICLE_DETAILS);
                    CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTitleTextView, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);

                    // The lowest-ranked option is applied by default, so the option fields are
                    // correct before the user opens the sheet.
                    selectedOrderOptionId = 0;
                    selectOrderOption();
                    if (optionsKeys.size() > 1) {
                        viewOrderOption.setVisibility(View.VISIBLE);
                    }
                    viewHideMoreIcon();
                }
            }

        }
    }

    /**
     * The more icon hints that the option row opens a sheet, so it appears only when there are two
     * or more options.
     */
    private void viewHideMoreIcon() {
        if (!optionsKeys.isEmpty() && optionsKeys.size() > 1) {
            imgMoreOrderMethod.setVisibility(View.VISIBLE);
        } else {
            imgMoreOrderMethod.setVisibility(View.GONE);
        }
    }

    /**
     * Publishes the requested time and weekday to the application, then hands the address and time
     * to the listener. If the host's catalog is still loading, it instead records the tap and
     * shows progress, and setCatalogLoaded resumes later.
     */
    private void continueOrdering() {

        if (((OrdersTabActivity) requireActivity()).isCatalogLoadingDone()) {
            Calendar scheduledDateTime;
            // Seven-plus-day stores take the time from the schedule sheet; other stores take it
            // from the classic picker item.
            if (getStore().isDeliverySevenPlusDaysOrdering()) {
                scheduledDateTime = selectedSchedulerTimeCalender;
            } else {
                scheduledDateTime = selectedTimePickerItem != null ? selectedTimePickerItem.itemDate : null;
            }
            // Finds "ASAP" anywhere in the displayed time, ignoring case, so a label such as "asap
            // (20 min)" counts as ASAP.
            boolean caseInsensitiveAsap = Pattern.compile(Pattern.quote("ASAP"), Pattern.CASE_INSENSITIVE).matcher(deliveryTimeEditText.getText().toString()).find();
            if (null != scheduledDateTime && (selectedTimePickerItem != null && null != selectedTimePickerItem.itemTitle && selectedTimePickerItem.itemTitle.equalsIgnoreCase("ASAP")) || caseInsensitiveAsap) {
                scheduledDateTime = Calendar.getInstance();
            } else if (null == scheduledDateTime) {
                scheduledDateTime = Calendar.getInstance();
            }

            // The requested time is four digits, zero-padded: 9:05 becomes "0905" and 14:30
            // becomes "1430". The requested date is the weekday name from CommonUtils.
            int hours = scheduledDateTime.get(Calendar.HOUR_OF_DAY);
            int minutes = scheduledDateTime.get(Calendar.MINUTE);

            String strHourOfDay = hours < 10 ? "0" + hours : "" + hours;
            String strHourOfMinute = minutes < 10 ? "0" + minutes : "" + minutes;
            String requestedDate = CommonUtils
                    .getDayOfTheWeek(scheduledDateTime.get(Calendar.DAY_OF_WEEK));
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(
                    strHourOfDay + strHourOfMinute);
            IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(requestedDate);
            // Easy orders pass the time chosen in the schedule sheet when there is one (null for
            // ASAP), and otherwise the classic picker's itemDate.
            if (isEasyOrder) {
                ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_DELIVERY, address, (selectedSchedulerTimeCalender != null || selectedTimePickerItem == null) ? (caseInsensitiveAsap ? null : selectedSchedulerTimeCalender) : selectedTimePickerItem.itemDate);
            } else {
                // Seven-plus-day stores send a null time for ASAP and the scheduled calendar
                // otherwise. Other stores send the picker item's date, and nothing is sent if no
                // item was chosen.
                if (getStore().isDeliverySevenPlusDaysOrdering()) {
                    if (caseInsensitiveAsap) {
                        ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, null);
                    } else {
                        ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, selectedSchedulerTimeCalender);
                    }
                }
                if (!getStore().isDeliverySevenPlusDaysOrdering()) {
                    if (null != selectedTimePickerItem) {
                        ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_DELIVERY, address, selectedTimePickerItem.itemDate);
                    }
                }
            }
        } else {
            // The tap is remembered and the host shows a progress dialog; setCatalogLoaded runs
            // continueOrdering again once the host reports that loading is done.
            isContinueButtonTapped = true;
            ((OrdersTabActivity) requireActivity()).showProgressDialogOrderTab(getString(R.string.prog_title_cont_order));
        }

    }

    /**
     * Builds the classic time picker from the current availability response. It uses the server's
     * slot map when one exists; otherwise the picker generates slots from the first time, off
     * days, order hours, interval and processing time. orderAvailabilityResponse must be set
     * before this is called.
     */
    private void showTimePickerDialog() {

        final FragmentManager fm = getFragmentManager();
        this.timePickerFragment = new TimePickerFragment();
        timePickerFragment.setOrderType(OrderType.ORDER_TYPE_DELIVERY);
        timePickerFragment.setEasyOrder(isEasyOrder);
        timePickerFragment.setIsAsapSupported(orderAvailabilityResponse.isDeliveryAsapAvailable());
        timePickerFragment.setDelayedMessage(orderAvailabilityResponse.getDeliveryDelayedMessage());
        if (getStore() != null)
            timePickerFragment.setIsShowTimeSlots(getStore().isShowDeliveryTimeSlots());

        // Server slots take priority; the generation inputs are passed only when the slot map is
        // null or empty.
        if (null != orderAvailabilityResponse.getDeliveryTimeSlots() && orderAvailabilityResponse.getDeliveryTimeSlots().size() > 0) {

            timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getDeliveryTimeSlots());
        } else {

            timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailableDeliveryTime());
            timePickerFragment.setOffDays(orderAvailabilityResponse.getDeliveryOffDays());

            if (getStore() != null) {
                if (getStore().getDeliveryOrderHours() != null && !getStore().getDeliveryOrderHours().isEmpty()) {
                    timePickerFragment.setOrderHours(getStore().getDeliveryOrderHours());
                }
                timePickerFragment.setAvailabilityInterval(getStore().getDeliveryAvailabilityInterval());
                timePickerFragment.setProcessTime(getStore().getDeliveryProcessingTime());
            }
        }

        // Cached header rows and the current selection are passed back in so the picker reopens in
        // the same state.
        if (timePickerHeaderItems != null) {
            timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);
        }

        if (selectedTimePickerItem != null) {
            timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
        }

        // Setting the target fragment lets the picker deliver appliedSelectedTime and
        // onTimePickerListItemCreated back to this fragment.
        timePickerFragment.setTargetFragment(this, 0);
        if (fm != null) {
            timePickerFragment.show(fm, "time_picker_fragment_tag");
        }
    }

    /**
     * Counts slots across all days and skips null arrays: {day1: 2 slots, day2: null, day3: 1
     * slot} gives 3. A null map counts as 0.
     */
    private int getTimeSlotCount(Map<String, TimeSlot[]> deliveryTimeSlots) {
        int slotCount = 0;
        if (deliveryTimeSlots == null) return 0;
        for (TimeSlot[] timeSlotsArray : deliveryTimeSlots.values()) {
            if (timeSlotsArray != null) {
                slotCount += timeSlotsArray.length;
            }
        }

        return slotCount;
    }

    /**
     * Builds a picker item from the first day key in the map's iteration order and that day's
     * first slot. It returns null when the map, the first entry or its slot array is empty.
     */
    private TimePickerAdaptor.TimePickerItem getFirstAvailableTimeSlot(Map<String, TimeSlot[]> deliveryTimeSlots) {

        if (deliveryTimeSlots == null || !deliveryTimeSlots.entrySet().iterator().hasNext())
            return null;
        Map.Entry<String, TimeSlot[]> firstEntry = deliveryTimeSlots.entrySet().iterator().next();
        if (firstEntry.getValue() == null || firstEntry.getValue().length <= 0)
            return null;
        TimePickerAdaptor.TimePickerItem defaultTimePickerItem = new TimePickerAdaptor.TimePickerItem();
        // A temporary TimePickerFragment is created only to use its instance helpers for parsing
        // the date and making the title; it is never shown.
        TimePickerFragment tpFragment = new TimePickerFragment();
        // The key and slot time are joined with "T", for example a day key plus "T" plus "14:30",
        // into the date-time text that getDate parses.
        Calendar itemDate = tpFragment.getDate(firstEntry.getKey() + "T" + firstEntry.getValue()[0].getTime());
        defaultTimePickerItem.itemDate = itemDate;
        defaultTimePickerItem.itemTitle = tpFragment.getItemTitle(itemDate);
        defaultTimePickerItem.displayTitle = TimePickerFragment.getItemDisplayTitle(itemDate, (AppCompatActivity) getActivity());
        return defaultTimePickerItem;
    }

    @Override
    public void appliedSelectedTime(TimePickerAdaptor.TimePickerItem selectedTime) {
        // Both the picker callback and the automatic preselections go through onTimeSelected, so
        // they share one rendering path.
        onTimeSelected(selectedTime);
    }

    // Stores the selected time and shows it in the delivery time field
    private void onTimeSelected(TimePickerAdaptor.TimePickerItem selectedTime) {

        // A null item is stored as "no selection" and nothing else happens.
        selectedTimePickerItem = selectedTime;
        if (null != selectedTimePickerItem) {
            // For easy orders, the field is rewritten only when the preset lets the user choose
            // the date or the time; fixed presets keep the text set in onCreateView.
            if (isEasyOrder) {
                if (presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()) || presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue()))) {

                    if (isAddressValid()) {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                            deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTime.displayTitle).toUpperCase());
                        } else {
                            deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTime.displayTitle));
                        }
                    }

                    // An exact "ASAP" title clears the preset's requested fulfil time in
                    // OrderManager, so the order is not sent with a fixed time.
                    if (selectedTime.displayTitle.equalsIgnoreCase("ASAP")) {
                        OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
                    }
                }
            } else if (isAddressValid()) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
                    deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTime.displayTitle).toUpperCase());
                } else {
                    deliveryTimeEditText.setText(CommonUtils.getFormattedText(selectedTime.displayTitle));
                }
            }
            // Keeps an open picker's highlighted row in step with this selection.
            if (null != timePickerFragment) {
                timePickerFragment.updateSelectedTimeSlot(selectedTime);
            }

            // A time chosen with no address entered is dropped from OrderManager, and the
            // selection is then broadcast through sendBroadcast.
            clearTimeOnEmptyAddress();
            sendBroadcast();
        }
    }

    @Override
    public void onBackPressed() {
        // Going back from the picker broadcasts the current state, in the same way a time
        // selection does.
        sendBroadcast();
    }

    @Override
    public void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems) {

        // Kept so the next showTimePickerDialog can reuse the header rows built by the picker.
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    public void setOrdersFragmentListener(
            OrdersBaseFragment.OrdersFragmentListener orderFragmentListener) {
        this.ordersFragmentListener = orderFragmentListener;
    }

    /**
     * Decides whether the main address text can be ordered to, and records the reason in the error
     * flags as a side effect. The order is: hand-edited text, empty text, a missing street number
     * in the part before the first comma, out of delivery range, then not geocoded. Each failure
     * sets its flags before returning false.
     */
    private boolean isAddressValid() {
        // Text typed by hand, one character at a time, has not been geocoded, so it always fails.
        // isInDeliveryDistance is reset to true so a distance error does not show for text that
        // was never checked.
        if (!isTextWatcherEdited) {

            if (deliveryAddressEdit.getText().toString().trim().isEmpty()) {
                addressIsEmpty = true;
                addressIsReceived = false;
                return false;
            }
            // The part before the first comma must contain a digit: "12 Oak Rd, Town" passes, and
            // "Oak Rd, Town" passes only if a street number was entered in the form.
            if (!deliveryAddressEdit.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                // When the form gave a street number, the address counts as valid right away,
                // without the distance and geocode checks below.
                if (null != addressStreetNo) {
                    if (addressStreetNo.isEmpty()) {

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

            }

            if (!isInDeliveryDistance) {
                addressIsEmpty = false;
                return false;
            }

            // A non-empty address with a street number that never came back from geocoding or a
            // saved pick fails with the wrong-address message.
            if (!addressIsReceived) {
                addressIsEmpty = false;
                addressHasStreetNumber = true;
                return false;
            }

            addressHasStreetNumber = true;
            addressIsEmpty = false;
            return true;
        } else {
            isInDeliveryDistance = true;
            return false;
        }
    }

    /**
     * When the brand requires a suite number, an empty suite field shows its error dialog and
     * returns false; every other case passes.
     */
    private boolean isSuiteAvailable() {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSuiteNoRequired()) {
            if (null != aptOrSuiteEditText && aptOrSuiteEditText.getText().toString().equalsIgnoreCase("")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_suite_no_required_error));
                return false;
            }
        }
        return true;
    }

    private boolean isTimeValid() {

        // An empty time fails. The message uses the language-specific delivery label from the app
        // config when one exists, and the generic text otherwise.
        if (deliveryTimeEditText.getText().toString().trim().isEmpty()) {

            AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            if (appConfigs != null) {
                if (appConfigs.getOrderTypeLabels() != null && appConfigs.getOrderTypeLabels().getDelivery() != null && !appConfigs.getOrderTypeLabels().getDelivery().isEmpty()) {

                    String currentLangDelivery = appConfigs.getOrderTypeLabels().getDelivery().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());

                    if (currentLangDelivery != null && !currentLangDelivery.isEmpty()) {

                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_time_error_text_config, currentLangDelivery));
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_time_error_text));
                    }
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_time_error_text));
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.order_delivery_empty_time_error_text));
            }
            return false;
        }
        return true;
    }

    /**
     * Called when an order-time error popup is acknowledged. It drops the cached picker headers,
     * clears the time field, and switches on the preparation-error flow, so the availability check
     * started here ends by reloading store details and reopening a picker.
     */
    public void orderTimeErrorPopupClick() {

        timePickerHeaderItems = null;
        isOrderPreparationErrorFlow = true;
        deliveryTimeEditText.setText(null);
        // The preset config id is sent only for easy orders that have a preset; otherwise it is an
        // empty string. The order id is sent only when one exists.
        String precoOrderid = (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null) ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";
        String orderId = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
        OrderManager.getOrderManagerInstance().setOrderType(OrderType.ORDER_TYPE_DELIVERY);
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), precoOrderid, orderId);
    }

    /**
     * Sends the address held in OrderManager to the availability check, with the preset id and the
     * order id, after setting the order type to delivery. A delivery LatLng must already be in
     * OrderManager, since its coordinates are read directly.
     */
    private void checkDeliveryAvailability() {

        LatLng defaultLatLng = OrderManager.getOrderManagerInstance().getDeliveryLatLng();
        Location selectedLocation = new Location("");
        selectedLocation.setLatitude(defaultLatLng.latitude);
        selectedLocation.setLongitude(defaultLatLng.longitude);

        String precoOrderid;
        if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null) {
            precoOrderid = OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId();
        } else {
            precoOrderid = "";
        }

        String orderId = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
        OrderManager.getOrderManagerInstance().setOrderType(OrderType.ORDER_TYPE_DELIVERY);
        checkOrderAvailability(OrderManager.getOrderManagerInstance().getAddress(), precoOrderid, orderId);
    }

    @Override
    protected void onOrderTimeProgressListener(boolean isError) {

        if (isError) {
            layoutDeliveryTime.setEnabled(false);
            deliveryTimeProgressBar.setVisibility(View.VISIBLE);
            deliveryTimeEditText.setVisibility(View.GONE);

        } else {
            layoutDeliveryTime.setEnabled(true);
            deliveryTimeProgressBar.setVisibility(View.GONE);
            deliveryTimeEditText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCheckAvailabilityReceived(OrderAvailabilityResponse response) {

        if (response.isDeliveryAvailable() && response.isWithinDeliveryDistance()) {
            Log.v(TAG, "In the delivery Distance.");
            isInDeliveryDistance = true;
            orderAvailabilityResponse = response;
            if (isOrderPreparationErrorFlow) {

                // Binding starts OrderLocationService if needed;
                // orderLocationDetailServiceConnection then fetches the store detail and opens the
                // matching picker. The field meanwhile shows the fulfil time already in
                // OrderManager.
                if (null != orderLocationService) {
                    requestStoreDetail();
                } else {
                    Intent serviceIntent = new Intent(requireActivity(), OrderLocationService.class);
                    requireContext().bindService(serviceIntent, orderLocationDetailServiceConnection, ContextWrapper.BIND_AUTO_CREATE);
                }
                deliveryTimeEditText.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().getOrderFulfillTime()));
            } else {
                if (null != getStore()) {
                    // ASAP is available but the store hides slots, so ASAP becomes the fixed
                    // choice and the time row stops opening a picker.
                    if (orderAvailabilityResponse.isDeliveryAsapAvailable() && !getStore().isShowDeliveryTimeSlots()) {
                        TimePickerAdaptor.TimePickerItem defaultTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                        defaultTimePickerItem.itemDate = null;
                        defaultTimePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
                        defaultTimePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
                        defaultTimePickerItem.isValid = true;
                        onTimeSelected(defaultTimePickerItem);
                        deliveryTimeEditText.setOnClickListener(null);
                        layoutDeliveryTime.setOnClickListener(null);
                    } else if (orderAvailabilityResponse.isDeliveryAsapAvailable() && getTimeSlotCount(orderAvailabilityResponse.getDeliveryTimeSlots()) > 1 && getStore().isDeliveryAsapSupported()) {
                        TimePickerAdaptor.TimePickerItem defaultTimePickerItem = new TimePickerAdaptor.TimePickerItem();
                        defaultTimePickerItem.itemDate = null;
                        defaultTimePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
                        defaultTimePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
                        defaultTimePickerItem.isValid = true;
                        onTimeSelected(defaultTimePickerItem);
                    } else if (!orderAvailabilityResponse.isDeliveryAsapAvailable() && getStore().isShowDeliveryTimeSlots() && getTimeSlotCount(orderAvailabilityResponse.getDeliveryTimeSlots()) == 1) {
                        onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse.getDeliveryTimeSlots()));
                        deliveryTimeEditText.setOnClickListener(null);
                        layoutDeliveryTime.setOnClickListener(null);
                    } else if (isEasyOrder && getStore().isShowDeliveryTimeSlots() && getTimeSlotCount(orderAvailabilityResponse.getDeliveryTimeSlots()) > 1) {
                        onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse.getDeliveryTimeSlots()));
                    }
                }

            }
        } else {
            Log.v(TAG, "Not in the delivery Distance.");
            // Any out-of-range or unavailable answer clears the delivery data held in OrderManager
            // before the message is shown.
            isInDeliveryDistance = false;
            OrderManager.getOrderManagerInstance().clearDeliveryData();
            // When delivery is not offered at all, acknowledging the dialog returns to
            // MainActivity with CLEAR_TOP and finishes this activity.
            if (!response.isDeliveryAvailable()) {
                String noDeliveryAvailableError = getResources().getString(R.string.delivery_not_avalable_for_loc);

                CommonUtils.displayAlertDialog(getFragmentManager(), (reason, actionType) -> {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    requireActivity().finish();

                }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, noDeliveryAvailableError);
            } else {
                // When the address is merely out of range, the form and main field are cleared and
                // the save box is unticked, but only if the address form has been opened at least
                // once.
                if (null != autoCompleteAddress && null != chkBoxSaveAddress) {
                    isCheckedSaveAddress = false;
                    autoCompleteAddress.setText("");
                    setTextDeliveryAddressEditText("");
                    chkBoxSaveAddress.setChecked(isCheckedSaveAddress);
                }
                String outOfDeliveryZoneError = getResources().getString(R.string.orders_delivery_not_in_delivery_distance_error_message);

                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, outOfDeliveryZoneError);

            }
        }
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so returning with an empty address drops any stale delivery
        // time first.
        clearTimeOnEmptyAddress();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Unbinding addressesServiceConnection
        try {
            // Each unbind sits in its own try block because unbinding a connection that was never
            // bound throws. A failure for the list service must not stop the actions service from
            // being unbound.
            requireActivity().unbindService(getAddressesServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            requireActivity().unbindService(actionsServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            requireActivity().unbindService(orderLocationDetailServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With a blank address, the delivery time in OrderManager is cleared. The visible time text is
     * cleared as well only for easy-order presets that have neither a fixed fulfil time nor ASAP
     * mode.
     */
    public void clearTimeOnEmptyAddress(){

        if(deliveryAddressEdit.getText().toString().trim().isEmpty()){

            OrderManager.getOrderManagerInstance().setDeliveryTime(null);
            if(isEasyOrder && presetOrderConfig != null && presetOrderConfig.getRequestedFulfillTime() == null && !presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue())){
                deliveryTimeEditText.setText(null);
            }
        }
    }

    /**
     * Formats a preset delivery address as "street1 street2, city, state, postal". It returns an
     * empty string when the info or the address is null.
     */
    public static String getFormattedDevilryAddress(DeliveryInfo deliveryInfo) {

        Address deliveryAddress = null;
        if (deliveryInfo != null) {
            deliveryAddress = deliveryInfo.getDeliveryAddress();
        }

        StringBuilder addressBuilder = new StringBuilder();

        if (deliveryAddress != null) {

            addressBuilder.append(deliveryAddress.getStreet1()).append(deliveryAddress.getStreet2() == null ? "" : " " + deliveryAddress.getStreet2()).append(", ").append(deliveryAddress.getCity()).append(", ").append(deliveryAddress.getState()).append(", ").append(deliveryAddress.getPostalCode());
        }

        // Null parts after a comma are removed as text: a null state turns "12 Oak Rd, Town, null,
        // 12345" into "12 Oak Rd, Town, 12345".
        return addressBuilder.toString().replace(", null", "");
    }

    /**
     * The intent comes from CommonUtils and is built around the address field. The result is
     * matched by AUTOCOMPLETE_REQUEST_CODE in onActivityResult.
     */
    private void startAutocompleteActivity() {

        Intent intent = CommonUtils.startAutocompleteActivity(requireActivity(), autoCompleteAddress);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * Handles the Places autocomplete result. Success stores the coordinates, starts a background
     * geocode for the full Address, fills both address fields and ticks the save box. An error
     * unticks the box and shows a generic error, and a cancel is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place details received: " + place.getName());
                Log.i(TAG, "Place details: " + place.getId() + "," + place.getAddress() + "," + place.getPhoneNumber() + "," + place.getWebsiteUri() + "," + place.getLatLng());

                latLng = place.getLatLng();

                OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
                IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);

                // The geocoder gets the place's own address text as the main query and the
                // coordinates as a fallback. Its listener later stores the Address and runs the
                // availability check.
                new RetrieveAddressFromLatLng((AppCompatActivity) getActivity(), latLng, place.getAddress(), retrieveAddressFromLatLngListener).execute();
                // Both edited flags are cleared because the field now holds a resolved address, so
                // isAddressValid can pass.
                textWatcher.setEdited(false);
                isTextWatcherEdited = false;
                autoCompleteAddress.setText(place.getAddress());
                setTextDeliveryAddressEditText(place.getAddress());
                chkBoxSaveAddress.setChecked(true);
                isCheckedSaveAddress = true;

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                chkBoxSaveAddress.setChecked(false);
                isCheckedSaveAddress = false;
                Status status = Autocomplete.getStatusFromIntent(data);
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e(TAG, "user cancelled opertion");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a pick from the Mapbox dropdown. It stores the feature's centre as the delivery
     * location, fills both fields, clears the edited flags, and parses the feature into an Address
     * without a network geocode. The feature must have a centre and a context list, which
     * requireNonNull enforces.
     */
    private final AdapterView.OnItemClickListener addressAutoCompleteOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            CarmenFeature selectedFeature = (CarmenFeature) addressAutocompleteAdapter.getItem(position);
            latLng = new LatLng(Objects.requireNonNull(selectedFeature.center()).latitude(), selectedFeature.center().longitude());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);

            autoCompleteAddress.setText(selectedFeature.placeName());
            setTextDeliveryAddressEditText(selectedFeature.placeName());
            textWatcher.setEdited(false);
            isTextWatcherEdited = false;

            // The Mapbox path calls the same listener as the geocoder, so both sources then behave
            // the same from this point on.
            Address address = decodeAddressFromMapBox(selectedFeature);
            retrieveAddressFromLatLngListener.onAddressReceived(address);
        }
    };

    /**
     * The shared endpoint for a resolved address. It marks the address as received, saves it and
     * the last known LatLng in the fragment, OrderManager and the application, starts the
     * availability check, and decides which extra rows the address form must show.
     */
    private final RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {

            Log.v(TAG, "Address Received:" + address);
            addressIsReceived = true;
            OrdersDeliveryFragment.this.address = address;
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(address);
            checkDeliveryAvailability();

            String address1 = address.getStreet1();
            // An empty postal code reveals the postal-code row, which isValidPostalCode then
            // requires.
            if (address.getPostalCode().length() == 0) {
                layoutPostalCode.setVisibility(View.VISIBLE);
            } else {
                layoutPostalCode.setVisibility(View.GONE);
            }
            // A street1 with no digit, such as "Oak Rd", reveals the street-number row, so the
            // user must enter the number before Apply succeeds.
            if (address1 != null && !address1.matches(".*\\d.*")) {
                layoutStreetNo.setVisibility(View.VISIBLE);
            } else {
                layoutStreetNo.setVisibility(View.GONE);
            }
        }
    };

    public interface RetrieveAddressFromLatLngListener {

        void onAddressReceived(Address address);
    }

    /**
     * Watches the autocomplete field and flags hand edits. Only single-character changes count, so
     * programmatic fills and multi-character pastes leave the flags untouched, while typing or
     * deleting one character forces isAddressValid to fail until an address is picked.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        private final String TAG = DeliveryTextWatcher.class.getSimpleName();

        private final View view;

        private boolean isEdited;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + charSequence + "::Count:" + count);
            // before and count are the replaced and inserted lengths: typing one character (0 to
            // 1) or deleting one (1 to 0) gives a difference of 1, while replacing 10 characters
            // with 14 gives 4 and is ignored.
            if (Math.abs(count - before) == 1) {
                //Text is added or deleted
                isEdited = true;
                isTextWatcherEdited = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:" + editable.toString() + "::Count:" + editable.length());
            // The watcher is attached only to the address field, so in practice afterTextChanged
            // runs isAddressValid to refresh the error flags.
            int viewId = view.getId();
            if (viewId == R.id.order_delivery_address_auto_complete_text_view) {
                isAddressValid();
            } else if (viewId == R.id.order_delivery_time_edit_text) {
                isTimeValid();
            }
        }

        public void setEdited(boolean edited) {
            isEdited = edited;
        }

        public boolean getEdited() {
            return isEdited;
        }
    }

    /**
     * Resolves a full Address off the main thread with the platform Geocoder, showing the
     * fragment's progress dialog while it runs. It reports to the listener on success and shows an
     * address error dialog when nothing is found.
     */
    private class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {

        private final LatLng latLng;

        private final AppCompatActivity activity;

        private final String fullAddress;

        private RetrieveAddressFromLatLngListener listener;

        public RetrieveAddressFromLatLng(AppCompatActivity activity, LatLng latLng, String fullAddress, RetrieveAddressFromLatLngListener listener) {

            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialogGetAddress(getString(R.string.prog_title_retrieve_address));
        }

        /**
         * Tries a forward geocode of the address text first and falls back to a reverse geocode of
         * the coordinates when that returns nothing. An IOException triggers one more forward
         * attempt. When no geocoder is present, addresses stays null and the result is null.
         */
        @Override
        protected Address doInBackground(Void... params) {

            Geocoder geocoder;
            List<android.location.Address> addresses = null;
            geocoder = new Geocoder(activity, Locale.getDefault());

            if (Geocoder.isPresent()) {
                try {

                    addresses = geocoder.getFromLocationName(fullAddress, 1);
                    if (addresses == null || addresses.size() == 0) {

                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    }

                } catch (IOException e) {

                    Log.v(TAG, "[getFromLocation:Exception]Exception Occurred:" + e.getMessage());

                    try {
                        addresses = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException e1) {
                        Log.v(TAG, "[getFromLocationName:Exception]Exception Occurred:" + e1.getMessage());
                        e1.printStackTrace();
                    }
                }
            }

            return decodeAddressFromGeoCoder(addresses);
        }

        /**
         * Runs on the main thread, where it closes the progress dialog before calling back or
         * showing the error.
         */
        @Override
        protected void onPostExecute(final Address address) {
            super.onPostExecute(address);
            stopProgressDialogGetAddress();
            if (address != null) {
                if (listener != null) {
                    listener.onAddressReceived(address);
                }
            } else {
                CommonUtils.displayAlertDialog(activity.getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.order_delivery_address_error));
            }
        }

        /**
         * Builds an Address from the first geocoder result. It splits a leading house number out
         * of the address line, prefers the feature name and thoroughfare when present, and turns
         * every null part into an empty string so later string checks do not fail on null.
         */
        private Address decodeAddressFromGeoCoder(List<android.location.Address> addresses) {

            Address address = null;

            if (addresses != null && !addresses.isEmpty()) {

                String addressLine = addresses.get(0).getAddressLine(0);
                String streetNo1 = addressLine;
                String streetNo2 = null;
                // When the line has a digit, its first word is street1: "12 Oak Rd, Town" gives
                // "12", and street2 becomes the line with "12" replaced by a space. Otherwise a
                // number found before the comma in the typed text is used as street1.
                if (addressLine.matches(".*\\d+.*")) {

                    streetNo1 = addressLine.split(" ")[0];
                    streetNo2 = addressLine.replaceFirst(Pattern.quote(streetNo1), " ");
                } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {

                    streetNo1 = fullAddress.split(",")[0];
                    streetNo2 = addressLine;
                }

                // The geocoder's own feature name and thoroughfare, when not null, replace the
                // values split from the text.
                if (addresses.get(0).getFeatureName() != null)
                    streetNo1 = addresses.get(0).getFeatureName();
                if (addresses.get(0).getThoroughfare() != null)
                    streetNo2 = addresses.get(0).getThoroughfare();

                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();
                String postalCode = addresses.get(0).getPostalCode();

                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:" + streetNo1 + "::AddressLine2:" + streetNo2 + "::City:" + city + "::State:" + state + "::Country:" + country + "::PostalCode:" + postalCode);
                address = new Address();
                address.setStreet1(streetNo1 == null ? "" : streetNo1);
                address.setStreet2(streetNo2 == null ? "" : streetNo2);
                address.setCity(city == null ? "" : city);
                address.setState(state == null ? "" : state);
                address.setCountry(country == null ? "" : country);
                address.setPostalCode(postalCode == null ? "" : postalCode);
                address.setLat(addresses.get(0).getLatitude());
                address.setLon(addresses.get(0).getLongitude());
            }

            return address;
        }

        protected void showProgressDialogGetAddress(String titleResId) {
            OrdersDeliveryFragment.this.showCustomProgressDialog(titleResId);
        }

        protected void stopProgressDialogGetAddress() {
            OrdersDeliveryFragment.this.closeCustomProgressDialog();
        }
    }

    /**
     * Loads saved addresses through AddressesService. Without a bound service it binds first, and
     * the connection callback calls this method again to make the request. With no connection it
     * shows the no-internet dialog instead.
     */
    public void getAddressesList() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    addressesService.getAddressList();
                    // The progress dialog opens after the request is sent, and it is closed in
                    // both the success and the error callback.
                    showProgressDialogBaseFrag(getString(R.string.prog_title_get_addresses_list));
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                requireActivity().bindService(new Intent(getActivity(), AddressesService.class),
                        getAddressesServiceConnection, ContextWrapper.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Saved addresses come from the response's delivery list and are turned into sheet rows by
     * setUpAddressesList.
     */
    @Override
    public void onAddressListServiceSuccess(AddressListResponse response) {

        stopProgressDialogBaseFrag();
        addressesList = response.getDeliveryAddressList();
        setUpAddressesList();
    }

    @Override
    public void onAddressListError(IncentivioException exception) {
        stopProgressDialogBaseFrag();
        // An "invalid_token" or "unauthorized" error, in any case, sends the user back through the
        // auth-failure flow. Other errors show their localized description, or a generic error
        // when none exists.
        if (null != exception && null != exception.getErrorDescription() && (exception.getErrorDescription().equalsIgnoreCase("invalid_token") || exception.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else if (null != exception && null != exception.getErrorDescription(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Puts a "no selection" placeholder at index 0 and builds display rows from every alias that
     * is not null. An empty or null list, or an easy order, hides the saved-addresses link
     * instead.
     */
    private void setUpAddressesList() {
        if (null != addressesList && !addressesList.isEmpty() && !isEasyOrder) {
            Address address = new Address();
            address.setAddressAlias(getString(R.string.address_no_selection));
            address.setAddressId(getString(R.string.address_no_selection));

            addressesList.add(0, address);
            addressDisplayList = new ArrayList<>();

            for (Address item : addressesList) {
                if (item.getAddressAlias() != null) {
                    addressDisplayList.add(new AddressOption(item.getAddressAlias(), false));
                }
            }
        } else {//No address added for this user or easyorder flow
            savedAddressesTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the saved address at whereToAddressId. Index 0, the placeholder, clears the address,
     * the location and every related flag. Any other index fills the fields from the stored
     * Address, treats it as already received and checks availability.
     */
    private void selectAddress() {

        if (whereToAddressId == 0) {
            setTextDeliveryAddressEditText("");
            aptOrSuiteEditText.setText("");
            addressIsReceived = false;
            address = null;
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(null);
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(null);
            OrderManager.getOrderManagerInstance().setAddress(null);
            isCheckedSaveAddress = false;
            addressIsEmpty = true;
            addressHasStreetNumber = false;
            addressIsReceived = false;
            isTextWatcherEdited = false;
        } else {

            Address deliveryAddress = getAddressForDisplayIndex(whereToAddressId);
            // The main field shows "street1 street2, city, country", for example "12 Oak Rd, Town,
            // Country", and the address's suite fills the apartment field.
            setTextDeliveryAddressEditText(deliveryAddress.getStreet1() + (deliveryAddress.getStreet2() == null ? "" : " " + deliveryAddress.getStreet2()) + ", " + deliveryAddress.getCity() + ", " + deliveryAddress.getCountry());
            aptOrSuiteEditText.setText(deliveryAddress.getAptSuite());
            addressIsReceived = true;
            address = deliveryAddress;
            latLng = new LatLng(deliveryAddress.getLat(), deliveryAddress.getLon());
            OrderManager.getOrderManagerInstance().setDeliveryLatLng(latLng);
            OrderManager.getOrderManagerInstance().setAddress(address);
            IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);
            checkDeliveryAvailability();
            isCheckedSaveAddress = true;
            addressIsEmpty = false;
            addressHasStreetNumber = true;
            addressIsReceived = true;
            isTextWatcherEdited = false;
        }
    }
    private Address getAddressForDisplayIndex(int displayIndex) {
        int count = 0;
        for (Address item : addressesList) {
            if (item.getAddressAlias() != null && count++ == displayIndex) {
                return item;
            }
        }
        return null;
    }

    /**
     * Merges the form input into the address before saving or continuing. It drops the id so the
     * record counts as new, applies the typed street number and postal code, sets the alias to the
     * street lines, copies the suite, and uses the state as city when the city is empty. address
     * must not be null.
     */
    private void setAddressData() {

        address.setAddressId(null);

        if (null != addressStreetNo && !addressStreetNo.isEmpty()) {

            // For Mapbox the typed number goes in front of the decoded street: "12" with "Oak Rd"
            // gives "12 Oak Rd". For Google it replaces street1, because the geocoder's street1
            // then held no number.
            if (AppConfigs.getPlaceClientType().equals(IBrandProperties.PlaceClientType.MAP_BOX)) {

                if (address.getStreet1() != null && !address.getStreet1().isEmpty()) {

                    address.setStreet1(addressStreetNo + " " + address.getStreet1());
                } else {

                    address.setStreet1(addressStreetNo);
                }
            } else {

                address.setStreet1(addressStreetNo);
            }
        }

        if (null != addressPostalCode && !addressPostalCode.isEmpty()) {

            address.setPostalCode(addressPostalCode);
        }

        // With street1 "12 Oak Rd" and street2 "Town", the alias becomes "12 Oak Rd Town".
        address.setAddressAlias(address.getStreet1() + " " + address.getStreet2());
        address.setAptSuite(aptOrSuiteEditText.getText().toString());
        if (address.getCity() == null || address.getCity().isEmpty()) {
            address.setCity(address.getState());
        }
    }

    /**
     * Saves the current address as a new saved address. It binds the actions service first if
     * needed, and the connection callback calls this method again. Success or failure is reported
     * through onAddAddressSuccess or onAddAddressError.
     */
    private void addNewAddress() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesActionService != null) {
                try {
                    // The form data is merged right before sending, so the saved record includes
                    // the street number, postal code and suite.
                    setAddressData();
                    addressesActionService.addNewAddress(address);
                    showProgressDialogBaseFrag(getString(R.string.prog_title_add_new_address));
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                requireActivity().bindService(new Intent(getActivity(), AddressesService.class),
                        actionsServiceConnection, ContextWrapper.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Called by the host once its catalog has loaded. It resumes a Continue tap that
     * continueOrdering deferred, and the flag is cleared first so the tap is handled only once.
     */
    public void setCatalogLoaded() {
        if (isContinueButtonTapped) {
            isContinueButtonTapped = false;
            continueOrdering();
        }
    }

    /**
     * After a successful save, the keyboard is hidden and ordering continues.
     */
    @Override
    public void onAddAddressSuccess() {
        stopProgressDialogBaseFrag();
        CommonUtils.hideSoftKeyboard(getActivity());
        continueOrdering();
    }

    @Override
    public void onEditAddressSuccess() {
        //not in use
    }

    @Override
    public void onDeleteAddressSuccess() {
        //not in use
    }

    @Override
    public void onAddAddressError(IncentivioException exception) {
        stopProgressDialogBaseFrag();
        if (null != exception && null != exception.getErrorDescription(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exception.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        // A failed save does not block the order: after the error dialog, ordering continues with
        // the address that was not saved.
        continueOrdering();
    }

    @Override
    public void onEditAddressError(IncentivioException exception) {
        //not in use
    }

    @Override
    public void onDeleteAddressError(IncentivioException exception) {
        //not in use
    }

    /**
     * Turns a Mapbox feature into an Address. A leading number in the place name is split out as
     * street1 and the rest becomes street2. City, state, country and postal code are taken from
     * context entries whose id contains "place", "region", "country" or "postcode", and the
     * coordinates come from the feature's centre.
     */
    private Address decodeAddressFromMapBox(CarmenFeature selectedFeature) {

        String address = selectedFeature.placeName();
        String address1 = selectedFeature.placeName();
        String address2 = null;
        if (address1 != null) {
            // "12 Oak Rd, Town" splits into "12" and "Oak Rd, Town". A name with no digit is kept
            // whole as street1, which later shows the street-number row in the form.
            if (address1.matches(".*\\d+.*")) {
                String streetNo = address1.split(" ")[0];
                address2 = address1.substring(address1.indexOf(" ") + 1);
                address1 = streetNo;
            } else if (address != null) {
                if (address.split(",")[0].matches(".*\\d+.*")) {
                    address2 = address1;
                    address1 = address.split(",")[0];
                }
            }
        }

        String city = null;
        String state = null;
        String postalCode = null;
        String country = null;

        // The id checks run in order. An id containing "place" is taken as the city before the
        // other checks run, and only the last match of each kind is kept.
        for (CarmenContext context : Objects.requireNonNull(selectedFeature.context())) {
            if (context.id() != null && context.id().contains("place")) {
                city = context.text();
            } else if (context.id() != null && context.id().contains("region")) {
                state = context.text();
            } else if (context.id() != null && context.id().contains("country")) {
                country = context.text();
            } else if (context.id() != null && context.id().contains("postcode")) {
                postalCode = context.text();
            }
        }

        Address deliveryAddress = new Address();
        // Parts that were not found become empty strings, so later checks such as
        // getPostalCode().length() never see null.
        deliveryAddress.setStreet1(address1 == null ? "" : address1);
        deliveryAddress.setStreet2(address2 == null ? "" : address2);
        deliveryAddress.setCity(city == null ? "" : city);
        deliveryAddress.setState(state == null ? "" : state);
        deliveryAddress.setCountry(country == null ? "" : country);
        deliveryAddress.setPostalCode(postalCode == null ? "" : postalCode);
        deliveryAddress.setLat(Objects.requireNonNull(selectedFeature.center()).latitude());
        deliveryAddress.setLon(selectedFeature.center().longitude());

        return deliveryAddress;
    }

    /**
     * Stores the slot index and calendar returned by the schedule sheet for the next time it opens
     * and for continueOrdering. The field shows the ASAP label for index 0 on today when ASAP is
     * available, and the formatted time otherwise.
     */
    @Override
    public void onFinishScheduleTimeSelection(Calendar selectedCalenderTime, int selectedTimeSlotItemIndex) {
        selectedScheduleTimeSlotItemIndex = selectedTimeSlotItemIndex;
        selectedSchedulerTimeCalender = selectedCalenderTime;
        // Index 0 means ASAP only for today, because the ASAP row is inserted only into today's
        // slot list; index 0 on a later date is an ordinary slot.
        if (orderAvailabilityResponse.isDeliveryAsapAvailable() && selectedTimeSlotItemIndex == 0 && isToday(selectedSchedulerTimeCalender)) {

            String requestedTimeAsap = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
            deliveryTimeEditText.setText(requestedTimeAsap);
        } else {
            String itemDisplayTitle = TimePickerFragment.getItemDisplayTitle(selectedCalenderTime, (AppCompatActivity) getActivity());
            deliveryTimeEditText.setText(CommonUtils.getFormattedText(itemDisplayTitle));
        }
    }

    /**
     * Tells whether the calendar falls on today's date in the default time zone. A null calendar
     * returns false.
     */
    public static boolean isToday(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (calendar != null) {
            // A clone is truncated to midnight so the caller's calendar keeps its time of day.
            Calendar lhs = (Calendar) calendar.clone();
            lhs.set(Calendar.HOUR_OF_DAY, 0);
            lhs.set(Calendar.MINUTE, 0);
            lhs.set(Calendar.SECOND, 0);
            lhs.set(Calendar.MILLISECOND, 0);
            // Calendar.equals compares both the instant and the calendar's settings, so two
            // midnights with different time zones or leniency are not equal.
            return lhs.equals(today);
        }
        return false;
    }
}
