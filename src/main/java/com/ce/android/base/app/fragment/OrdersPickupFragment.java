/*
 * Shows the pickup tab of the order screen: store title and image, a choice of pickup method with
 * an optional information field, and a pickup time, followed by a continue action. Each resume
 * asks the base class for order availability, and onCheckAvailabilityReceived may then pick a time
 * on its own or leave it to the user. The user picks a time from a TimePickerFragment, or from a
 * ScheduleOrderBottomSheet when the store allows seven-plus-day ordering. The choice is kept in
 * selectedTimePickerItem or selectedSchedulerTimeCalender and shown in pickupTimeEditText.
 * Continue checks the time and any required information, waits for the catalog if it is still
 * loading, writes the requested time and day to the application singleton and hands off to
 * OrdersFragmentListener. Pickup option details are written to the shared OrderManager singleton.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.ce.android.base.app.activity.OfficeOrderingActivity;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.PickupMethodAdapter;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.model.ScheduleTimeSlotData;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.domain.order.TimeSlot;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.OrderOptionInfo;
import com.ce.sdk.domain.stores.OrderMethods;
import com.ce.sdk.domain.stores.OrderOptions;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderLocationDetailListener;
import com.ce.sdk.services.order.OrderLocationService;
import com.ce.sdk.util.LocalBinder;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

public class OrdersPickupFragment extends OrdersBaseFragment implements TimePickerFragment.TimePickerFragmentListener, ScheduleOrderBottomSheet.TimeSlotSelectListener {

	/**
	 * Log tag used for the availability messages in onCheckAvailabilityReceived.
	 */
	private static final String TAG = "OrdersPickupFragment";

	/** OrdersFragmentListener is listener. */
	private OrdersFragmentListener ordersFragmentListener = null;
	/** orderAvailabilityResponse is holder for the availability response. */
	private OrderAvailabilityResponse orderAvailabilityResponse = null;

	/** timePickerHeaderItems is holder for the list<item> adapter elements. */
	private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;

	/** timePickerFragment is holder for the time picker dialog fragment. */
	private TimePickerFragment timePickerFragment;

	/** isChangePickupTimeFlow determines whether or not flow is for Change Pickup Time or not */
	private boolean isChangePickupTimeFlow = false;

	/** isOrderPreparationErrorFlow determines whether or not flow is for the order preparation error or not */
	private boolean isOrderPreparationErrorFlow = false;

	/** selectedTimePickerItem is the item that's seleced in time picker dialog. */
	private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;

	/**
	 * Set once in onCreate; every style call and resource lookup below reads activity.get(), so
	 * those run only after onCreate and while the activity is alive.
	 */
	private WeakReference<Activity> activity;

	private EditText pickupTimeEditText;

	private LinearLayout layoutPickupTime;
	private ProgressBar pickupTimeProgressBar;
	/**
	 * Read from the "fulfillmentTime_key" argument; when present it replaces the raw time
	 * selection mode as the text shown for a locked easy-order time.
	 */
	private String easyOrderFullFillTime;

	/**
	 * Pickup options from the store, sorted ascending by display rank; positions in this list
	 * match positions in orderMethodsList and the value of selectedOrderOptionId.
	 */
	private List<OrderOptions> pickupOptions;
	/**
	 * Built only when the store has at least one pickup option, one entry per option with just the
	 * first marked checked; otherwise it stays null.
	 */
	private List<OrderMethods> orderMethodsList;
	private TextView pickupLbl;
	private LinearLayout vehicleDetailsLayout;
	private TextView vehicleDetailsLbl;
	private EditText vehicleDetailsEdit;
	private TextView orderOptionsTxtSelection;
	private TextView orderOptionsTextView;
	/**
	 * Non-null only when the selected option has an information field and a non-empty error
	 * message for it; in that case the continue button requires the field to be filled.
	 */
	private String orderOptionsErrorMessage;
	private boolean isEasyOrder = false;
	/**
	 * Set when continue is tapped before the catalog has loaded; setCatalogLoaded clears it and
	 * finishes the continue that was left pending.
	 */
	private boolean isContinueButtonTapped = false;
	/**
	 * Index into pickupOptions; 0 matches the option that is checked first. The bottom-sheet
	 * adapter updates it, but the view and OrderManager change only when updatedPickupMethodView
	 * runs.
	 */
	private int selectedOrderOptionId;
	/**
	 * Set only by onFinishScheduleTimeSelection; continueOrdering reads it instead of
	 * selectedTimePickerItem when the store allows seven-plus-day ordering.
	 */
	private Calendar selectedSchedulerTimeCalender;
	/**
	 * -1 means no slot chosen. When ASAP is offered for today, index 0 is the ASAP slot that
	 * showScheduleOrderingTimePicker adds to the front of the list.
	 */
	private int selectedScheduleTimeSlotItemIndex = -1;
	/**
	 * Assigned from the binder when the service connects and set to null when it disconnects.
	 */
	private OrderLocationService orderLocationService;

	/** True once orderLocationDetailServiceConnection has been bound and not yet unbound. */
	private boolean isOrderLocationServiceBound = false;

	/**
	 * Bound only in the order-preparation-error flow. On connect it registers the detail listener
	 * and requests this store's details behind a progress dialog; the reply reopens the time
	 * selection.
	 */
	private final ServiceConnection orderLocationDetailServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the SDK LocalBinder to reach the service instance itself.
			orderLocationService = (OrderLocationService) ((LocalBinder) service).getService();
			if (orderLocationService != null) {
				orderLocationService.setOrderLocationDetailListener(orderLocationDetailListener);
				try {
					showCustomProgressDialog(null);
					// A thrown IncentivioException is printed and handled like an error reply
					// to orderLocationDetailListener.
					orderLocationService.getOrderLocationsDetail(getStore().getStoreId());
				} catch (IncentivioException ex) {
					ex.printStackTrace();
					orderLocationDetailListener.onOrderLocationDetailError(ex);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			orderLocationService = null;
		}

	};

	/**
	 * Handles the store-detail reply during the order-preparation-error flow. It opens the
	 * schedule sheet or the plain time picker according to the freshly fetched store's flag, not
	 * getStore().
	 */
	private final OrderLocationDetailListener orderLocationDetailListener = new OrderLocationDetailListener() {
		@Override
		public void onOrderLocationDetailSuccess(Store store) {
			closeCustomProgressDialog();
			if (store.isPickupSevenPlusDaysOrdering()) {
				// orderAvailabilityResponse is stored before the service is bound, so it is set
				// when this reply arrives.
				showScheduleOrderingTimePicker(store.getPickupMaxDaysOut(), orderAvailabilityResponse.getFirstAvailablePickupTime());
			} else {
				showTimePickerDialog();
			}
		}

		@Override
		public void onOrderLocationDetailError(IncentivioException e) {
			// On error only the progress dialog closes; no picker opens and no message is shown.
			closeCustomProgressDialog();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the host activity weakly so this fragment does not keep it alive.
		activity = new WeakReference<>(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Arguments are read in a set order below: isEasyOrder and isChangePickupTimeFlow before
		// setupPickupMethodOptions, isOrderPreparationErrorFlow and the fulfil time after it.
		// Every flag must be known before onResume starts the availability request.
		View view = inflater.inflate(R.layout.order_pickup_layout_material, container, false);
		CommonUtils.setupSurface(view.findViewById(R.id.container) ,getActivity());
		
		LinearLayout layoutPickupLocation = view.findViewById(R.id.layout_pickup_location);
		LinearLayout layoutPickupMethod = view.findViewById(R.id.layout_pickup_method);

		pickupTimeProgressBar = view.findViewById(R.id.pickup_time_progress_bar);

		layoutPickupLocation.setOnClickListener(view1 -> {
			((OrdersTabActivity) requireActivity()).openStoreTabView(getActivity());
		});

		// Opens the bottom sheet of pickup methods; it shows only when more than one method
		// exists.
		layoutPickupMethod.setOnClickListener(view12 -> {
			openPickupMethod();
		});

		// A View holds one click listener, so this one replaces the listener set just above.
		// Tapping the location row resets OrdersTabActivity.SELECTED_TAB_ID to 0, which
		// orderTimeErrorPopupClick reads later, and then opens the store tab.
		layoutPickupLocation.setOnClickListener(v -> {
			OrdersTabActivity.SELECTED_TAB_ID = OrdersTabActivity.TAB_ID_PICKUP;
			((OrdersTabActivity)requireActivity()).openStoreTabView(getActivity());  
		});

		// For stores that order externally, the pickup details are hidden and the store's own text
		// is shown as HTML instead.
		if (getStore() != null && getStore().isExternalOrderingEnabled()) {
			view.findViewById(R.id.pickupDetails).setVisibility(View.GONE);
			TextView externalOrderingLabel = view.findViewById(R.id.externalLocationText);
			CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), externalOrderingLabel, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				// Newlines become <br> because HTML rendering collapses plain line breaks. The
				// flags overload of Html.fromHtml is used from API level N, the older
				// single-argument form before it.
				externalOrderingLabel.setText(Html.fromHtml(getStore().getExternalOrderingText().replace("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT));
			} else {
				externalOrderingLabel.setText(Html.fromHtml(getStore().getExternalOrderingText().replace("\n", "<br>")));
			}
			externalOrderingLabel.setVisibility(View.VISIBLE);
		}

		pickupLbl = view.findViewById(R.id.pickupTextLbl);
		CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);

		// A pickup label from app config, keyed by language code, replaces the layout's default
		// wording here, in the time hint, in the options label and in the empty-time error. When
		// the map has no entry for the current language, the defaults stay.
		AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

		if(appConfigResponse != null
				&&appConfigResponse.getOrderTypeLabels() != null
				&& appConfigResponse.getOrderTypeLabels().getPickup() != null
				&& !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
			String pickupLabel = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
			if (pickupLabel != null && !pickupLabel.isEmpty()) {
				pickupLbl.setText(getResources().getString(R.string.order_pickup_time_text_from_config,pickupLabel));
			}
		}

		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
			pickupLbl.setTypeface(pickupLbl.getTypeface(), Typeface.BOLD);
		}

		// Order value limits are shown only when the store defines them for pickup; the message is
		// localised by language code.
		if (getStore() != null && getStore().getPickupOrderValueLimits() != null){
			TextView minMaxPriceLabel = view.findViewById(R.id.pickupOptionsLimitLbl);
			minMaxPriceLabel.setText(CommonUtils.getOrderMinMaxDisplayInfoMessage(getStore().getPickupOrderValueLimits().getDisplayMessage(),
					IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), true));
			CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), minMaxPriceLabel, TextViewUtils.TextViewTypes.LABELS);
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
				minMaxPriceLabel.setTypeface(pickupLbl.getTypeface(), Typeface.BOLD);
			}
		}

		if (getArguments() != null && getArguments().containsKey("is_easy_order")) {
			isEasyOrder = getArguments().getBoolean("is_easy_order", false);
		}

		// The change-pickup-time argument counts only for brands whose default is pickup; for
		// other brands the flag stays false.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup()) {
			if (getArguments() != null && getArguments().containsKey("intent_extra_change_pickup_time")) {
				isChangePickupTimeFlow = getArguments().getBoolean("intent_extra_change_pickup_time", false);
			}
		}

		// Needs the view and the activity reference; it also writes the first option's details
		// into OrderManager at once.
		setupPickupMethodOptions(view);

		if (getArguments() != null && getArguments().containsKey("intent_extra_order_prep_error")) {
			isOrderPreparationErrorFlow = getArguments().getBoolean("intent_extra_order_prep_error", false);
		}

		if(getArguments()!=null && getArguments().containsKey("fulfillmentTime_key")) {
			easyOrderFullFillTime = getArguments().getString("fulfillmentTime_key");
		}
		//Style the "or" separator text
		TextView orPickupTextView = view.findViewById(R.id.order_pickup_or_text_view);
		CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orPickupTextView, TextViewUtils.TextViewTypes.BUTTON);

		pickupTimeEditText = view.findViewById(R.id.pickupTime);
		layoutPickupTime = view.findViewById(R.id.layout_pickup_time);

		if(appConfigResponse != null
				&& appConfigResponse.getOrderTypeLabels() != null
				&& appConfigResponse.getOrderTypeLabels().getPickup() != null
				&& !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
			String pickupLabel = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
			if (pickupLabel != null && !pickupLabel.isEmpty()) {
				pickupTimeEditText.setHint(getResources().getString(R.string.pickupTime_hint_config,pickupLabel));
			}
		}

		// Sets an accessibility description marking the time as mandatory, without reading out the
		// hint.
		CommonUtils.setContentDescriptionWithOutHint(pickupTimeEditText,getString(R.string.accessibility_pickup_time_mandatory),getActivity());
		CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupTimeEditText, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);
		//Setup time selection callBack
		layoutPickupTime.setOnClickListener(v -> {
			// Both the row and the text field open the selector. onCheckAvailabilityReceived
			// clears these listeners when it fixes the time on its own, which leaves the time
			// locked.
			openTimeSelector();
		});

		//Setup time selection callBack
		pickupTimeEditText.setOnClickListener(v -> {
			openTimeSelector();
		});

		MaterialButton pickupButton = view.findViewById(R.id.order_pickup_continue_button);
		CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), pickupButton, TextViewUtils.TextViewTypes.BUTTON);
		// When the information field is shown and required, its trimmed text must not be empty, so
		// "  " brings up the option's error. When it is optional, it is saved only if its
		// untrimmed text is not empty, so "  " is saved. In all other cases the check moves on to
		// the time.
		pickupButton.setOnClickListener(v -> {
			if (vehicleDetailsLayout != null && vehicleDetailsLayout.getVisibility() == View.VISIBLE) {
				if (orderOptionsErrorMessage != null) {
					if (!vehicleDetailsEdit.getText().toString().trim().isEmpty()) {
						// Runs after updatedPickupMethodView has stored a fresh OrderOptionInfo,
						// so the typed text is added to the current option.
						saveOrderOptionInfo();
						checkOrderingRequiredSettings();
					} else {
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, orderOptionsErrorMessage);
					}
				} else {
					if (!vehicleDetailsEdit.getText().toString().isEmpty()) {
						saveOrderOptionInfo();
					}
					checkOrderingRequiredSettings();
				}
			} else {
				checkOrderingRequiredSettings();
			}
		});

		MaterialButton browseMenuButton = view.findViewById(R.id.order_pickup_browse_menu_button);

		// The brand can hide the browse-menu button together with its "or" separator.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideBrowseMenu()) {
			browseMenuButton.setVisibility(View.GONE);
			view.findViewById(R.id.or_layout).setVisibility(View.GONE);
		} else {
			CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), browseMenuButton, TextViewUtils.TextViewTypes.BUTTON);
			browseMenuButton.setOnClickListener(v -> {
				if(ordersFragmentListener != null){
					ordersFragmentListener.onBrowseMenuClicked();
				}
			});
		}

		// The change-pickup-time flow always hides browse-menu, whatever the brand setting.
		if (isChangePickupTimeFlow) {
			browseMenuButton.setVisibility(View.GONE);
			view.findViewById(R.id.or_layout).setVisibility(View.GONE);
		}

		getLocationStoreTitleImage(view);

		return view;
	}

	/**
	 * Runs on each resume. For an easy order whose preset config fixes the time, the field is
	 * locked and filled with no server call. In every other case it marks the order as pickup and
	 * asks the base class for availability, whose answer arrives in onCheckAvailabilityReceived.
	 */
	private void checkOrderAvailability() {
		PresetOrderConfig easyOrderConfig = null;

		if(getArguments()!=null) {
			easyOrderConfig = getArguments().getParcelable("easy_order_key");
		}

		// By operator precedence this reads (FIXED or TODAY date, FIXED time and a requested time)
		// OR ASAP time. A config with any date mode and ASAP time is therefore locked too, while
		// FIXED time without a requested time is not.
		if (isEasyOrder && easyOrderConfig != null
				&& ((easyOrderConfig.getDateSelectionMode().equals("FIXED")
				|| easyOrderConfig.getDateSelectionMode().equals("TODAY"))
				&& easyOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.getValue()) && easyOrderConfig.getRequestedFulfillTime()!=null
				|| easyOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.ASAP.getValue()))){
			// Shows the formatted fulfil time from the arguments; if it is missing, the raw time
			// selection mode string is shown instead.
			pickupTimeEditText.setText(easyOrderFullFillTime != null ? OfficeOrderingActivity.getFormattedTime(easyOrderFullFillTime,getActivity()) : easyOrderConfig.getTimeSelectionMode());
			pickupTimeEditText.setEnabled(false);
			layoutPickupTime.setEnabled(false);
			selectedTimePickerItem = new TimePickerAdaptor.TimePickerItem();
			// The date comes from the preset config held by OrderManager, not from the one passed
			// in the arguments.
			selectedTimePickerItem.itemDate = EasyCodeActivity.getFormattedTime(OrderManager.getOrderManagerInstance().getPresetOrderConfig());
		} else {
			// presetOrderConfigID is the preset config id for an easy order and an empty string
			// otherwise; the existing order id is passed only when OrderManager has one.
			String presetOrderConfigID = isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig()!=null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";
			String orderID = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
			OrderManager.getOrderManagerInstance().setOrderType(OrderType.ORDER_TYPE_PICK_UP);
			checkOrderAvailability(null, presetOrderConfigID, orderID);
		}
	}

	/**
	 * Proceeds only when a response exists and either has at least one pickup slot date, or the
	 * brand builds slots itself and a first available time is known. For example, an empty slot
	 * map under a brand that does not build slots brings up the not-available error.
	 */
	private void openTimeSelector() {
		if (orderAvailabilityResponse == null || (
				!(orderAvailabilityResponse.getPickupTimeSlots() != null && orderAvailabilityResponse.getPickupTimeSlots().size() > 0)
						&& !(IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldApplicationGenerateAvailableTimeSlots()
						&& orderAvailabilityResponse.getFirstAvailablePickupTime() != null))) {
			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
			return;
		}
		// Stores with seven-plus-day ordering use the schedule bottom sheet; all others use the
		// plain time picker.
		if (getStore().isPickupSevenPlusDaysOrdering()) {
			showScheduleOrderingTimePicker(getStore().getPickupMaxDaysOut(), orderAvailabilityResponse.getFirstAvailablePickupTime());
		} else {
			showTimePickerDialog();
		}
	}

	private void getLocationStoreTitleImage(View view) {
		// This local name hides the WeakReference field, so the style calls below reach the field
		// through this.activity.
		OrdersTabActivity activity = ((OrdersTabActivity)getActivity());
		final ProgressBar progressImage = view.findViewById(R.id.progress_image_view);
		TextView textLocationStoreLatLong = view.findViewById(R.id.text_store_title_lbl);
		TextView textStoreTitle = view.findViewById(R.id.text_store_title);
		ImageView imageView = view.findViewById(R.id.image_view_store);
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase()){
			textStoreTitle.setAllCaps(true);
		}

		// Title and image come from the host tab activity; if the fragment is not attached to one,
		// both are left as in the layout.
		if (activity != null ) {
			textStoreTitle.setText(CommonUtils.getFormattedText(activity.getStoreTitle()));
		}

		if (activity != null ) {
			setStoreImage(activity.getStoreImage(), imageView,progressImage);
		}
		CommonUtils.setTextViewStyle(this.activity.get().getApplicationContext(), textLocationStoreLatLong, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
		CommonUtils.setTextViewStyle(this.activity.get().getApplicationContext(), textStoreTitle, TextViewUtils.TextViewTypes.ORDER_SCREEN_PICKUP_LOCATION);
	}
	
	/**
	 * With a URL, only onLoadingComplete is overridden, so the spinner stays and the image stays
	 * as in the layout until a load completes. With no URL, the default drawable is shown at once.
	 */
	private void setStoreImage(String imageUrl, final ImageView imageView, final ProgressBar progressImage) {
		if (imageUrl != null) {
			ImageLoader.getInstance().displayImage(imageUrl, imageView,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressImage.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
						}
					});
		} else {
			imageView.setImageResource(R.drawable.default_image);
			imageView.setVisibility(View.VISIBLE);
			progressImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the pickup-method section only when the store has options. With none, pickupOptions
	 * and orderMethodsList stay null and the section stays as inflated.
	 */
	private void setupPickupMethodOptions(View view){
		if (getStore() !=null && getStore().getPickupOrderOptions() != null) {
			pickupOptions = getStore().getPickupOrderOptions();
		}

		if(pickupOptions != null && !pickupOptions.isEmpty()) {

			// Sorts ascending by display rank; ranks 3, 1, 2 become 1, 2, 3, and the option ranked
			// 1 becomes the default.
			Collections.sort(pickupOptions, (o1, o2) -> Integer.valueOf(o1.getDisplayRank()).compareTo(o2.getDisplayRank()));

			orderMethodsList = new ArrayList<>();
			int i = 0;
			for (OrderOptions options : pickupOptions) {
				// Only the first sorted option starts checked, matching selectedOrderOptionId's
				// starting value of 0.
				boolean isChecked = i == 0;
				orderMethodsList.add(new OrderMethods(options.getTitle(), isChecked));
				i++;
			}

			if(!orderMethodsList.isEmpty() && view != null){
				TextView orderOptionsLbl = view.findViewById(R.id.orderOptionsLbl);

				// A brand flag can hide the options label. Otherwise the label gets the FlyPie
				// label style or the order-options title style.
				if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderOptionLabelHidden()){
					orderOptionsLbl.setVisibility(View.GONE);
				} else {
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
						CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsLbl, TextViewUtils.TextViewTypes.LABELS);
					} else {
						CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_ORDER_OPTIONS_TITLE);
					}
				}
				AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
				if(appConfigResponse != null
						&& appConfigResponse.getOrderTypeLabels() != null
						&& appConfigResponse.getOrderTypeLabels().getPickup() != null
						&& !appConfigResponse.getOrderTypeLabels().getPickup().isEmpty()) {
					String pickupLabel = appConfigResponse.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
					if (pickupLabel != null && !pickupLabel.isEmpty()) {
						orderOptionsLbl.setText(getResources().getString(R.string.order_pickup_order_instructions_config,pickupLabel));
					}
				}
				orderOptionsTxtSelection = view.findViewById(R.id.orderOptionsTxtSelection);
				orderOptionsTextView = view.findViewById(R.id.orderOptionsTextLbl);
				vehicleDetailsEdit = view.findViewById(R.id.vehileDetailsEditText);
				vehicleDetailsLbl = view.findViewById(R.id.vehileDetailsLbl);
				vehicleDetailsLayout = view.findViewById(R.id.layout_order_options_vehicle_info);
				CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTextView, TextViewUtils.TextViewTypes.LABELS);
				CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), vehicleDetailsLbl, TextViewUtils.TextViewTypes.ORDER_SCREEN_VEHICLE_DETAILS);
				CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), vehicleDetailsEdit, TextViewUtils.TextViewTypes.EDIT_TEXT);
				CommonUtils.setTextViewStyle(activity.get().getApplicationContext(), orderOptionsTxtSelection, TextViewUtils.TextViewTypes.ORDER_SCREEN_OPTIONS);

				// Applies the default option (index 0) to the views and to OrderManager before any
				// user choice.
				updatedPickupMethodView();

				// The information field is revealed, focused and given the keyboard when its row
				// is tapped.
				vehicleDetailsLayout.setOnClickListener(v -> {
					vehicleDetailsEdit.setVisibility(View.VISIBLE);
					vehicleDetailsEdit.requestFocus();
					showKeyboard();
				});

				// The method row is shown only when there is more than one option to choose from.
				if (orderMethodsList.size() > 1) {
					view.findViewById(R.id.layout_pickup_method).setVisibility(View.VISIBLE);
				}

				ImageView moreOrderOptionImageView = view.findViewById(R.id.img_more_order_method_pickup);
				viewHideMoreIcon(moreOrderOptionImageView);

			}
		}
	}

	/**
	 * Uses the window token of the currently focused view. The requestFocus call made before this
	 * call gives focus to the edit text.
	 */
	private void showKeyboard() {
		InputMethodManager keyboard = (InputMethodManager)
				requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.toggleSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 2, 0);
	}

	/**
	 * Applies the option at selectedOrderOptionId. It stores a new OrderOptionInfo with the option
	 * name, plus the option's instructions, in OrderManager, and shows the title in upper case. It
	 * shows or hides the information field and instructions, and refreshes
	 * orderOptionsErrorMessage. Each run clears the typed information and replaces the stored
	 * OrderOptionInfo, so the info is saved only later, by saveOrderOptionInfo.
	 */
	private void updatedPickupMethodView() {
		OrderOptionInfo orderOptionInfo = new OrderOptionInfo();
		orderOptionInfo.setOptionName(pickupOptions.get(selectedOrderOptionId).getOptionName());
		OrderManager.getOrderManagerInstance().setOrderOptionPickup(orderOptionInfo);
		OrderManager.getOrderManagerInstance().setOrderOptionPickupInstructions(pickupOptions.get(selectedOrderOptionId).getInstructions());
		orderOptionsTxtSelection.setText(CommonUtils.getFormattedText(pickupOptions.get(selectedOrderOptionId).getTitle().toUpperCase()));
		if (pickupOptions.get(selectedOrderOptionId).getInformationField() != null && !pickupOptions.get(selectedOrderOptionId).getInformationField().isEmpty()) {
			vehicleDetailsEdit.setText("");
			if (pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null && !pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
				// An asterisk marks the field as required exactly when the option has a non-empty
				// error message, the same rule used to set orderOptionsErrorMessage below.
				vehicleDetailsLbl.setText(pickupOptions.get(selectedOrderOptionId).getInformationField() + "*");
			} else {
				vehicleDetailsLbl.setText(pickupOptions.get(selectedOrderOptionId).getInformationField());
			}
			// The information field name is stored in lower case using Locale.ROOT, so the result
			// does not depend on the device language.
			orderOptionInfo.setOptionTitle(pickupOptions.get(selectedOrderOptionId).getInformationField().toLowerCase(Locale.ROOT));
			OrderManager.getOrderManagerInstance().setOrderOptionPickup(orderOptionInfo);
			vehicleDetailsLayout.setVisibility(View.VISIBLE);
		} else {
			vehicleDetailsLayout.setVisibility(View.GONE);
		}
		if (pickupOptions.get(selectedOrderOptionId).getInstructions() != null && !pickupOptions.get(selectedOrderOptionId).getInstructions().isEmpty()) {
			orderOptionsTextView.setText(pickupOptions.get(selectedOrderOptionId).getInstructions());
			orderOptionsTextView.setVisibility(View.VISIBLE);
		} else {
			orderOptionsTextView.setVisibility(View.GONE);
		}
		if (pickupOptions.get(selectedOrderOptionId).getInformationField() != null && !pickupOptions.get(selectedOrderOptionId).getInformationField().isEmpty() && pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty() != null && !pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty().isEmpty()) {
			orderOptionsErrorMessage = pickupOptions.get(selectedOrderOptionId).getErrorMessageIfInformationFieldIsEmpty();
		} else {
			orderOptionsErrorMessage = null;
		}
	}

	/**
	 * More than one entry already implies a non-empty list, so the icon shows only when there is a
	 * choice.
	 */
	private void viewHideMoreIcon(ImageView moreOrderOptionImageView) {
		if (!orderMethodsList.isEmpty() && orderMethodsList.size() > 1) {
			moreOrderOptionImageView.setVisibility(View.VISIBLE);
		} else {
			moreOrderOptionImageView.setVisibility(View.GONE);
		}

	}

	private void openPickupMethod() {
		showBottomDialogPickupMethod();
	}

	/**
	 * With zero or one method the sheet is not shown. Tapping a row only records its index; the
	 * choice is applied on Apply and on any dismiss, including swiping the sheet away.
	 */
	private void showBottomDialogPickupMethod() {
		if(orderMethodsList.isEmpty() || orderMethodsList.size() <= 1) return;
		CommonUtils.announceScreensAccessibility(requireActivity(), getString(R.string.accessibility_order_option_pickup));
		final BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
		View view = getLayoutInflater().inflate(R.layout.bottom_sheet_pickup_method, null);
		dialog.setContentView(view);

		MaterialButton btnApply = view.findViewById(R.id.btn_pickup_method_apply);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view_pickup_method);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomSheetButtonUpperCase()) {
			btnApply.setAllCaps(true);
		}
		CommonUtils.setTextViewStyle(FacebookSdk.getApplicationContext(), btnApply, TextViewUtils.TextViewTypes.ORDER_FLOW_BOTTOM_SHEET_APPLY_BUTTON);
		// The callback only stores the index; the views and OrderManager do not change until
		// updatedPickupMethodView runs.
		PickupMethodAdapter pickupMethodAdapter = new PickupMethodAdapter(orderMethodsList, selectedOrderOptionId -> OrdersPickupFragment.this.selectedOrderOptionId = selectedOrderOptionId);
		recyclerView.setAdapter(pickupMethodAdapter);

		btnApply.setOnClickListener(view1 -> {
			// click apply then call method to setup selected design
			updatedPickupMethodView();
			dialog.dismiss();

		});

		dialog.setOnDismissListener(dialogInterface -> updatedPickupMethodView());

		dialog.show();

	}

	/**
	 * Takes the OrderOptionInfo already in OrderManager, so the option name and title set by
	 * updatedPickupMethodView are kept, and adds the typed text. A new object is created only if
	 * none was stored.
	 */
	private void saveOrderOptionInfo() {
		OrderOptionInfo orderOptionInfo = OrderManager.getOrderManagerInstance().getOrderOptionPickup();
		if (orderOptionInfo == null) {
			orderOptionInfo = new OrderOptionInfo();
		}
		orderOptionInfo.setInformation(vehicleDetailsEdit.getText().toString());
		OrderManager.getOrderManagerInstance().setOrderOptionPickup(orderOptionInfo);
	}

	/**
	 * A time must be shown in the field first. If the host's catalog is still loading, it marks
	 * the tap and shows a progress dialog, and setCatalogLoaded continues later. Without a time,
	 * it shows the empty-time error, using the config pickup label when one exists for the current
	 * language.
	 */
	private void checkOrderingRequiredSettings() {
		if (!pickupTimeEditText.getText().toString().isEmpty()) {
			if (((OrdersTabActivity) requireActivity()).isCatalogLoadingDone()) {
				continueOrdering();
			} else {
				isContinueButtonTapped = true;
				((OrdersTabActivity) requireActivity()).showProgressDialogOrderTab(getString(R.string.prog_title_chk_order_settings));
			}
		} else {
			AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
			if(appConfigs != null) {
				if (appConfigs.getOrderTypeLabels() != null
						&& appConfigs.getOrderTypeLabels().getPickup() != null
						&& !appConfigs.getOrderTypeLabels().getPickup().isEmpty()) {
					String pickupLabel = appConfigs.getOrderTypeLabels().getPickup().get(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
					if (pickupLabel != null && !pickupLabel.isEmpty()) {
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
								activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text_config, pickupLabel));
					} else {
						CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
								activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
					}
				} else {
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
							activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
				}
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, 
					activity.get().getResources().getString(R.string.order_pickup_empty_time_error_text));
			}
		}
	}

	/**
	 * Clears the delivery address, suite and delivery time, then works out the requested time. The
	 * time is stored as HHmm together with a day-of-week string, and the flow passes the chosen
	 * time to the listener. Nothing happens when no listener is set.
	 */
	private void continueOrdering() {
		if(ordersFragmentListener != null) {
			OrderManager.getOrderManagerInstance().setFullAddress(null);
			OrderManager.getOrderManagerInstance().setAptSuite(null);
			OrderManager.getOrderManagerInstance().setDeliveryTime(null);

			Calendar calendar;
			// Stores with seven-plus-day ordering take the schedule sheet's calendar; others take
			// the time picker item's date.
			if (getStore().isPickupSevenPlusDaysOrdering()) {
				calendar = selectedSchedulerTimeCalender;
			} else {
				calendar = selectedTimePickerItem != null ? selectedTimePickerItem.itemDate : null;
			}

			// Pattern.quote makes "ASAP" a literal, matched anywhere in the shown text regardless
			// of case, so a text that starts with ASAP and has a duration after it still counts.
			Pattern asapLabelPattern = Pattern.compile(Pattern.quote("ASAP"), Pattern.CASE_INSENSITIVE);
			boolean isAsapLabel = asapLabelPattern.matcher(pickupTimeEditText.getText().toString()).find();

			// An ASAP choice, or no calendar at all, falls back to the current time. For example,
			// an auto-selected ASAP item has a null itemDate and gets the time of now.
			if (calendar == null || (selectedTimePickerItem != null && selectedTimePickerItem.itemTitle != null && selectedTimePickerItem.itemTitle.equalsIgnoreCase("ASAP")) || isAsapLabel) {
				calendar = Calendar.getInstance();
			}

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);
			// Hours and minutes are zero-padded to two digits, so 9:05 becomes "09" and "05",
			// stored as "0905", while 14:30 becomes "1430".
			String timeMM = hour < 10 ? ("0" + hour) : (hour + "");
			String timeSS = minutes < 10 ? ("0" + minutes) : (minutes + "");
			String dateStr = CommonUtils.getDayOfTheWeek(calendar.get(Calendar.DAY_OF_WEEK));

			IncentivioAplication.getIncentivioAplicationInstance().setRequestedTime(timeMM + timeSS);
			IncentivioAplication.getIncentivioAplicationInstance().setRequestedDate(dateStr);
			// Easy orders pass the schedule sheet's time when there is one (null for ASAP), and
			// otherwise the picker item's date even when the requested time above was set to now;
			// they call back only when one of the two exists.
			if (isEasyOrder) {
				if (ordersFragmentListener != null && (selectedSchedulerTimeCalender != null || selectedTimePickerItem != null)) {
					ordersFragmentListener.onEasyOrderContinue(OrderType.ORDER_TYPE_PICK_UP, null, selectedSchedulerTimeCalender != null ? (isAsapLabel ? null : selectedSchedulerTimeCalender) : selectedTimePickerItem.itemDate);
				}
			} else {
				if (ordersFragmentListener != null) {
					if (getStore().isPickupSevenPlusDaysOrdering()) {
						// In seven-plus-day stores, ASAP is passed as a null time; otherwise the
						// scheduled calendar is passed.
						if (isAsapLabel) {
							ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, null);
						} else {
							ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, selectedSchedulerTimeCalender);
						}
					} else if (!getStore().isPickupSevenPlusDaysOrdering() && selectedTimePickerItem != null) {
						ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);
					}
				}
			}
		}
	}

	/**
	 * Builds a fresh picker each time. When the response has pickup slots, the picker gets them
	 * directly. When it has none, the picker gets the store hours, interval, first available time,
	 * off days and processing time. It also gets the cached header items and the current selection
	 * back, so it reopens the way it was.
	 */
	private void showTimePickerDialog() {
		FragmentManager fm = getFragmentManager();
		timePickerFragment = new TimePickerFragment();
		timePickerFragment.setOrderType(OrderType.ORDER_TYPE_PICK_UP);
		// ASAP support and the delay message always come from the last availability response,
		// which openTimeSelector or the location reply needs before this runs.
		timePickerFragment.setIsAsapSupported(this.orderAvailabilityResponse.isPickupAsapAvailable());
		timePickerFragment.setDelayedMessage(this.orderAvailabilityResponse.getPickupDelayedMessage());
		timePickerFragment.setEasyOrder(isEasyOrder);
		timePickerFragment.setIsShowTimeSlots(getStore().isShowPickupTimeSlots());
		if(orderAvailabilityResponse.getPickupTimeSlots() != null && orderAvailabilityResponse.getPickupTimeSlots().size() > 0) {
			timePickerFragment.setOrderAvailableTimes(orderAvailabilityResponse.getPickupTimeSlots());
		} else {
			timePickerFragment.setOrderHours(getStore().getPickupOrderHours());
			timePickerFragment.setAvailabilityInterval(getStore().getPickupAvailabilityInterval());
			timePickerFragment.setFirstAvailableTime(orderAvailabilityResponse.getFirstAvailablePickupTime());
			timePickerFragment.setOffDays(this.orderAvailabilityResponse.getPickupOffDays());
			timePickerFragment.setProcessTime(getStore().getPickupProcessingTime());
		}
		if (timePickerHeaderItems != null) {
			timePickerFragment.setTimePickerHeaderItems(timePickerHeaderItems);
		}
		if (selectedTimePickerItem != null) {
			timePickerFragment.setSelectedTimePickerItem(selectedTimePickerItem);
		}

		// Sets this fragment as the dialog's target; this class implements
		// TimePickerFragmentListener, which the picker's selections reach. The picker is shown
		// only while a fragment manager is available.
		timePickerFragment.setTargetFragment(this, 0);
		if (fm != null) {
			timePickerFragment.show(fm, "time_picker_fragment_tag");
		}
	}

	/**
	 * Builds the days for the schedule sheet and, when the first slot date is today, today's slot
	 * list with ASAP in front. It then opens the sheet with the previous selection restored.
	 * firstAvailableTime must be an ISO local date-time, and the response must have at least one
	 * slot date.
	 */
	private void showScheduleOrderingTimePicker(int availableDays, String firstAvailableTime) {
		// Both formatters use yyyy-MM-dd, so the strings built here compare equal to the off-day
		// entries and slot keys. SimpleDateFormat is for the Calendar selection and
		// DateTimeFormatter for LocalDate values.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");

		LocalDate firstAvailableLocalDate = LocalDateTime.parse(firstAvailableTime).toLocalDate();
		LocalDate currentDate = LocalDate.now();
		String currentDateString = currentDate.format(dtf);

		List<String> dates = orderAvailabilityResponse.getPickupOffDays();
		Map<String, TimeSlot[]> timeSlots = orderAvailabilityResponse.getPickupTimeSlots();
		final ArrayList<String> daysOperation = new ArrayList<>();

		//Enable days relative to the first available date, skipping off days
		for (int i = 1; i <= availableDays; i++) {
			// Only days 1 to availableDays after today are listed; today is covered by the slot
			// list below instead.
			LocalDate availableDate = currentDate.plusDays(i);
			String availableDateString = availableDate.format(dtf);

			// If the first available date falls on or before today plus availableDays plus one,
			// days before it are skipped; otherwise every day in range is allowed. With
			// availableDays 3, a first available date of today+2 and today+3 as an off day, only
			// today+2 is listed.
			if (firstAvailableLocalDate.isEqual(currentDate.plusDays(availableDays + 1)) ||
					firstAvailableLocalDate.isBefore(currentDate.plusDays(availableDays + 1))) {
				if (!dates.contains(availableDateString) && (availableDate.isEqual(firstAvailableLocalDate) || availableDate.isAfter(firstAvailableLocalDate))) {
					daysOperation.add(availableDateString);
				}
			} else {
				if (!dates.contains(availableDateString)) {
					daysOperation.add(availableDateString);
				}
			}
		}

		//Creating an array of the time slot date keys
		Object[] arr = timeSlots != null ? timeSlots.keySet().toArray() : new Object[0];
		//Fetching the first object in string array containing date slots
		Object timeSlotsDate = arr.length > 0 ? arr[0] : null;
		// Only the first key in the map's iteration order is examined; today's slots are used only
		// when that key equals today's date string and its array is not null.
		TimeSlot[] timeSlotTodayArrayList = timeSlotsDate != null ? timeSlots.get(timeSlotsDate) : null;
		
		if (timeSlotTodayArrayList == null || !timeSlotsDate.equals(currentDateString)) {
			setUpScheduleOrderingWithoutTodayData(daysOperation);
		} else {
			// Copied into an ArrayList so the ASAP entry can be added at index 0 without changing
			// the response's array.
			ArrayList<TimeSlot> todayTimeSlotList = new ArrayList<>(Arrays.asList(timeSlotTodayArrayList));
			
			if (orderAvailabilityResponse.isPickupAsapAvailable()) {
				String asapSlotTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
				TimeSlot asapTimeSlot = new TimeSlot();
				asapTimeSlot.setTime(asapSlotTitle);
				asapTimeSlot.setValid(true);
				// Adding ASAP in front moves the real slots down by one, which is why index 0
				// means ASAP in onFinishScheduleTimeSelection.
				todayTimeSlotList.add(0, asapTimeSlot);
			}
			
			ScheduleTimeSlotData scheduleTimeSlotData = new ScheduleTimeSlotData(
					timeSlotsDate.toString(),
					todayTimeSlotList,
					daysOperation,
					orderAvailabilityResponse.isPickupAsapAvailable()
			);
			if (orderAvailabilityResponse.getPickupDelayedMessage() != null) {
				scheduleTimeSlotData.setDelayMessage(orderAvailabilityResponse.getPickupDelayedMessage());
			}
			scheduleTimeSlotData.setAsapAvailable(orderAvailabilityResponse.isPickupAsapAvailable());
			// With ASAP offered and no earlier choice, the sheet opens with ASAP (index 0)
			// selected.
			if (orderAvailabilityResponse.isPickupAsapAvailable() && selectedScheduleTimeSlotItemIndex == -1) {
				selectedScheduleTimeSlotItemIndex = 0;
			}
			scheduleTimeSlotData.setDefaultSelectedPosition(selectedScheduleTimeSlotItemIndex);
			// The sheet opens on today unless a date was already chosen, in which case that date
			// is reselected.
			if (selectedSchedulerTimeCalender == null) {
				scheduleTimeSlotData.setDefaultSelectedDate(currentDateString);
			} else {
				scheduleTimeSlotData.setDefaultSelectedDate(simpleDateFormat.format(selectedSchedulerTimeCalender.getTime()));
			}
			FragmentManager fm = getFragmentManager();
			ScheduleOrderBottomSheet scheduleOrderBottomSheet = ScheduleOrderBottomSheet.newInstance(
					true, scheduleTimeSlotData, null, getStore().getStoreId());
			if (fm != null) {
				scheduleOrderBottomSheet.setTimeSlotSelectListener(this);
				scheduleOrderBottomSheet.show(fm, "time_picker_fragment_tag");
			}
		}
	}

	/**
	 * Opens the schedule sheet without a today date or slots, so only the listed future days can
	 * be picked. No slot is selected by default, though the ASAP flag still follows the response.
	 */
	private void setUpScheduleOrderingWithoutTodayData(ArrayList<String> daysOperation) {
		ScheduleTimeSlotData scheduleTimeSlotData = new ScheduleTimeSlotData(
				null,
				null,
				daysOperation,
				false
		);
		if (orderAvailabilityResponse.getPickupDelayedMessage() != null) {
			scheduleTimeSlotData.setDelayMessage(orderAvailabilityResponse.getPickupDelayedMessage());
		}
		scheduleTimeSlotData.setAsapAvailable(orderAvailabilityResponse.isPickupAsapAvailable());
		scheduleTimeSlotData.setDefaultSelectedPosition(-1);
		FragmentManager fm = getFragmentManager();
		ScheduleOrderBottomSheet scheduleOrderBottomSheet = ScheduleOrderBottomSheet.newInstance(
				true, scheduleTimeSlotData, null, getStore().getStoreId());
		if (fm != null) {
			scheduleOrderBottomSheet.setTimeSlotSelectListener(this);
			scheduleOrderBottomSheet.show(fm, "time_picker_fragment_tag");
		}
	}
	
	/**
	 * Acts only when the time field is empty. With no picker item at all it shows the
	 * not-available error, whose OK leaves the screen; with a picker item it shows the empty-time
	 * error, whose OK does nothing more.
	 */
	private void isTimeValid() {
		String time = pickupTimeEditText.getText().toString().trim();

		if (time.isEmpty()) {
			if (selectedTimePickerItem == null) {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
						(activity.get().getResources().getString((R.string.order_pickup_empty_time_error_text))));
			}
		}
	}

	/**
	 * Returns true when the application's client ID is an empty string.
	 */
	public boolean getDetails() {
		return IncentivioAplication.getIncentivioAplicationInstance().getClientID().isEmpty();
	}

	/**
	 * Stores the sheet's calendar and slot index. ASAP is shown only for index 0 on today's date,
	 * because ASAP is added in front only for today; on other days index 0 is a real slot.
	 * selectedTimePickerItem is left unchanged.
	 */
	@Override
	public void onFinishScheduleTimeSelection(Calendar selectedSchedulerTimeCalender, int selectedScheduleTimeSlotItemIndex) {
		this.selectedScheduleTimeSlotItemIndex = selectedScheduleTimeSlotItemIndex;
		this.selectedSchedulerTimeCalender = selectedSchedulerTimeCalender;

		if (orderAvailabilityResponse.isPickupAsapAvailable() && selectedScheduleTimeSlotItemIndex == 0 && isToday(this.selectedSchedulerTimeCalender)) {
			String asapTimeStr = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
			pickupTimeEditText.setText(asapTimeStr);
		} else {
			String timeText = TimePickerFragment.getItemDisplayTitle(selectedSchedulerTimeCalender, (AppCompatActivity) getActivity());
			pickupTimeEditText.setText(CommonUtils.getFormattedText(timeText));
		}
	}

	/**
	 * Selections applied in the time picker go through the same path as automatic selections.
	 */
	@Override
	public void appliedSelectedTime(TimePickerAdaptor.TimePickerItem timePickerItem) {
		onTimeSelected(timePickerItem);
	}

	/**
	 * Stores the item, even a null one, which clears the selection without touching the text. For
	 * an easy order, an item titled exactly "ASAP" clears OrderManager's requested fulfil time.
	 * The item then fills the field, upper-cased when the brand asks for it, and updates the
	 * label's accessibility text. It also sends the base-class broadcast and updates the open
	 * picker's selection.
	 */
	private void onTimeSelected(TimePickerAdaptor.TimePickerItem timePickerItem) {
		selectedTimePickerItem = timePickerItem;
		if (selectedTimePickerItem != null) {
			if (isEasyOrder && selectedTimePickerItem.displayTitle.equalsIgnoreCase("ASAP")) {
				OrderManager.getOrderManagerInstance().setRequestedFulFillTime(null);
			}
			String timeType = CommonUtils.getFormattedText(timePickerItem.displayTitle);
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderScreenSelectedTimeUpperCaseEnable()) {
				pickupTimeEditText.setText(CommonUtils.getFormattedText(timePickerItem.displayTitle).toUpperCase());
			} else {
				pickupTimeEditText.setText(CommonUtils.getFormattedText(timePickerItem.displayTitle));
			}
			// Pairs the time label's text with the chosen time so screen readers announce both
			// together.
			CommonUtils.setContentDescriptionForView(pickupLbl, pickupLbl.getText().toString() + " " + timeType, FacebookSdk.getApplicationContext());
			sendBroadcast();
			if (timePickerFragment != null) {
				timePickerFragment.updateSelectedTimeSlot(timePickerItem);
			}
		}
	}

	/**
	 * Sends the same broadcast that a time selection sends.
	 */
	@Override
	public void onBackPressed() {
		sendBroadcast();
	}

	@Override
	public void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems) {
		// Cached so the next picker reuses the built headers; orderTimeErrorPopupClick clears the
		// cache so they are built again.
		this.timePickerHeaderItems = timePickerHeaderItems;
	}

	public void setOrdersFragmentListener(OrdersFragmentListener ordersFragmentListener){
		this.ordersFragmentListener = ordersFragmentListener;
	}

	@Override
	protected void onOrderTimeProgressListener(boolean isProgreesing) {
		if(isProgreesing) {
			layoutPickupTime.setEnabled(false);

			pickupTimeProgressBar.setVisibility(View.VISIBLE);
			pickupTimeEditText.setVisibility(View.GONE);

		} else {
			layoutPickupTime.setEnabled(true);
			pickupTimeProgressBar.setVisibility(View.GONE);
			pickupTimeEditText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCheckAvailabilityReceived(OrderAvailabilityResponse orderAvailabilityResponse) {
		if (orderAvailabilityResponse != null && orderAvailabilityResponse.isPickupAvailable()) {
			Log.v(TAG, "Pickup available");
			this.orderAvailabilityResponse = orderAvailabilityResponse;

			if (isOrderPreparationErrorFlow) {
				Intent intent = new Intent(requireActivity(), OrderLocationService.class);
				// In the preparation-error flow the store details are fetched again, and their
				// reply opens the picker. Meanwhile the field shows the fulfil time OrderManager
				// already holds.
				isOrderLocationServiceBound |= requireContext().bindService(intent, orderLocationDetailServiceConnection, Context.BIND_AUTO_CREATE);

				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderDetailsContainerTimeAmPmUpperCaseEnable()) {
					pickupTimeEditText.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().getOrderFulfillTime().toUpperCase()));
				} else {
					pickupTimeEditText.setText(CommonUtils.getFormattedText(OrderManager.getOrderManagerInstance().getOrderFulfillTime()));
				}

			} else if (orderAvailabilityResponse.isPickupAsapAvailable() && !getStore().isShowPickupTimeSlots()) {
				TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
				timePickerItem.itemDate = null;
				timePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
				timePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
				timePickerItem.isValid = true;
				onTimeSelected(timePickerItem);
				// Removing both listeners locks the automatic ASAP choice; the listeners return
				// only when the view is created again.
				pickupTimeEditText.setOnClickListener(null);
				layoutPickupTime.setOnClickListener(null);
			} else  if ( this.orderAvailabilityResponse.isPickupAsapAvailable() &&
					getTimeSlotCount(this.orderAvailabilityResponse.getPickupTimeSlots()) > 1
					&&getStore().isPickupAsapSupported()) {
				TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
				timePickerItem.itemDate = null;
				timePickerItem.itemTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
				timePickerItem.displayTitle = activity.get().getResources().getString(R.string.time_picker_item_as_soon_as_possible_text) + CommonUtils.getFormattedAsapDuration(getContext(), false);
				timePickerItem.isValid = true;
				onTimeSelected(timePickerItem);
			} else if (!this.orderAvailabilityResponse.isPickupAsapAvailable() && getStore().isShowPickupTimeSlots()
					&&getTimeSlotCount(this.orderAvailabilityResponse.getPickupTimeSlots()) == 1) {
				onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupTimeSlots()));
				pickupTimeEditText.setOnClickListener(null);
				layoutPickupTime.setOnClickListener(null);
			} else if (isEasyOrder && getStore().isShowPickupTimeSlots() && getTimeSlotCount(this.orderAvailabilityResponse.getPickupTimeSlots())>1) {
				onTimeSelected(getFirstAvailableTimeSlot(this.orderAvailabilityResponse.getPickupTimeSlots()));
			}

			// For brands whose default is pickup, a missing selection takes the first slot and is
			// locked, or falls through to isTimeValid. Any selection is then sent to the listener
			// at once, without waiting for the continue button. The change-pickup-time flow skips
			// this.
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDefaultPickup() && !isChangePickupTimeFlow) {
				if (selectedTimePickerItem == null && orderAvailabilityResponse.getPickupTimeSlots() != null && !orderAvailabilityResponse.getPickupTimeSlots().isEmpty()) {
					onTimeSelected(getFirstAvailableTimeSlot(orderAvailabilityResponse.getPickupTimeSlots()));
					pickupTimeEditText.setOnClickListener(null);
					layoutPickupTime.setOnClickListener(null);
				} else {
					isTimeValid();
				}
				if (ordersFragmentListener != null && selectedTimePickerItem != null) {
					ordersFragmentListener.onOrderMenuClicked(OrderType.ORDER_TYPE_PICK_UP, null, selectedTimePickerItem.itemDate);
				}
			}

		} else {
			Log.v(TAG, "Pickup not available");
			// Pickup unavailable, or no response: OK on the alert goes back through the activity.
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.get().getResources().getString(R.string.orders_pickup_not_available_error_message));
		}
	}

	/**
	 * Adds up array lengths over every date, counting null arrays as zero; {d1: [a, b], d2: null,
	 * d3: [c]} gives 3, and a null map gives 0.
	 */
	private int getTimeSlotCount(final Map<String, TimeSlot[]>timeSlotMap) {
		int count = 0;

		if( timeSlotMap == null) {
			return count;
		}

		for (Map.Entry entry : timeSlotMap.entrySet()) {
			TimeSlot[] timeSlots = (TimeSlot[])entry.getValue();
			if( timeSlots != null) {
				count += timeSlots.length;
			}
		}

		return count;
	}

	/**
	 * Looks only at the first entry in the map's iteration order, and only if that entry's first
	 * slot is valid. It does not search later dates and returns null otherwise. The slot time is
	 * joined to its date key with "T" and parsed by a temporary TimePickerFragment used only for
	 * its helpers.
	 */
	private TimePickerAdaptor.TimePickerItem getFirstAvailableTimeSlot(final Map<String, TimeSlot[]>timeSlotMap) {

		if( timeSlotMap == null) {
			return null;
		}

		if (timeSlotMap.entrySet().iterator().hasNext() && timeSlotMap.entrySet().iterator().next().getValue() != null
				&& timeSlotMap.entrySet().iterator().next().getValue().length > 0
				&& timeSlotMap.entrySet().iterator().next().getValue()[0].getValid()) {
			Map.Entry entry = timeSlotMap.entrySet().iterator().next();
			if ((TimeSlot[])entry.getValue() != null && ((TimeSlot[])entry.getValue()).length > 0) {
				TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
				TimePickerFragment timePickerFragment = new TimePickerFragment();
				Calendar calendar = timePickerFragment.getDate(((String)entry.getKey()) + "T" + ((TimeSlot[])entry.getValue())[0].getTime());
				timePickerItem.itemDate = calendar;
				timePickerItem.itemTitle = timePickerFragment.getItemTitle(calendar);
				timePickerItem.displayTitle = TimePickerFragment.getItemDisplayTitle(calendar, (AppCompatActivity) getActivity());
				return timePickerItem;
			}
		}

		return null;
	}

	/**
	 * Called after an order time error. It clears the cached picker headers, switches to the
	 * preparation-error flow and empties the time field. It asks for availability again only when
	 * SELECTED_TAB_ID is 0, or is 1 with no existing order id; the answer then binds the location
	 * service.
	 */
	public void orderTimeErrorPopupClick() {
		timePickerHeaderItems = null;
		isOrderPreparationErrorFlow = true;
		pickupTimeEditText.setText(null);
		String presetOrderConfigID = isEasyOrder && OrderManager.getOrderManagerInstance().getPresetOrderConfig()!=null ? OrderManager.getOrderManagerInstance().getPresetOrderConfig().getPresetOrderConfigId() : "";
		String orderID = OrderManager.getOrderManagerInstance().hasOrderID() ? OrderManager.getOrderManagerInstance().getOrderID() : null;
		if ((OrdersTabActivity.SELECTED_TAB_ID == OrdersTabActivity.TAB_ID_DELIVERY && orderID == null)
				|| (OrdersTabActivity.SELECTED_TAB_ID == OrdersTabActivity.TAB_ID_PICKUP)) {
			OrderManager.getOrderManagerInstance().setOrderType(OrderType.ORDER_TYPE_PICK_UP);
			checkOrderAvailability(null, presetOrderConfigID, orderID);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume asks for availability again, so times are refreshed whenever the screen
		// comes back.
		checkOrderAvailability();
	}

	@Override
	public void onDestroy() {
		if (isOrderLocationServiceBound) {
			isOrderLocationServiceBound = false;
			requireContext().unbindService(orderLocationDetailServiceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Finishes a continue that was left pending while the catalog loaded; it does nothing if
	 * continue was not tapped.
	 */
	public void setCatalogLoaded() {
		if (isContinueButtonTapped) {
			isContinueButtonTapped = false;
			continueOrdering();
		}
	}

	/**
	 * Compares a cleared-to-midnight copy of the given calendar with today at midnight; the clone
	 * keeps the caller's calendar unchanged. Calendar.equals also compares time zone and week
	 * settings, so a calendar with different settings does not match. Null gives false.
	 */
	public static boolean isToday(Calendar calendar) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		if(calendar != null) {
			Calendar givenDate = (Calendar)calendar.clone();
			givenDate.set(Calendar.HOUR_OF_DAY, 0);
			givenDate.set(Calendar.MINUTE, 0);
			givenDate.set(Calendar.SECOND, 0);
			givenDate.set(Calendar.MILLISECOND, 0);
			return givenDate.equals(today);
		}
		return false;
	}

	public static boolean isTomorrow(Calendar calendar) {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		// Adding the day after truncation lets Calendar roll over month and year ends.
		tomorrow.add(Calendar.DATE, 1);

		if(calendar != null) {
			Calendar givenDate = (Calendar)calendar.clone();
			givenDate.set(Calendar.HOUR_OF_DAY, 0);
			givenDate.set(Calendar.MINUTE, 0);
			givenDate.set(Calendar.SECOND, 0);
			givenDate.set(Calendar.MILLISECOND, 0);
			return givenDate.equals(tomorrow);
		}
		return false;
	}

	/**
	 * Parses a yyyy-MM-dd string to a calendar at local midnight. If parsing fails, the exception
	 * is printed and today's date at midnight is returned instead.
	 */
	private Calendar getCalenderDateFromString(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar calender = Calendar.getInstance();
		try {
			calender.setTime(Objects.requireNonNull(sdf.parse(date)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calender.set(Calendar.HOUR_OF_DAY, 0);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		return calender;
	}

	/**
	 * Shared by the not-available alerts. Only the OK button sends a back press to the host
	 * activity; any other button does nothing.
	 */
	private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (event, source) -> {
		if(event.ordinal() == CustomAlertDialog.ButtonEvent.OK.ordinal()){
			requireActivity().onBackPressed();
		}
	};
}
