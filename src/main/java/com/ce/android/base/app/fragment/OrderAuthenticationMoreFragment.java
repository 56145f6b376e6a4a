package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.util.HashMap;

/**
 * Order Authentication More Detail fragment, with gift card integration.
 * This fragment gets the user details and displays them.
 * If the user updates the First Name, Last Name or Phone in this fragment, the API is called to update the user details.
 * After that, if the gift card is active in the app config, the API is called to get the gift card.
 * @see BaseFragment
 */
public class OrderAuthenticationMoreFragment extends BaseFragment implements GiftCardListener
{
	/**
	 * This is the TAG for this fragment class.
	 */
	private static final String TAG		= OrderAuthenticationMoreFragment.class.getSimpleName();

	/**
	 * This is unique code for OrderAuthenticationMoreFragment class.
	 */
	public static final String ORDER_AUTH_MORE_INFO_FRG_TAG = "order_auth_more_info_frg_tag";

	/**
	 * This is listener used for communication between the host and {@link OrderAuthenticationMoreFragment}
	 */
	private OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener  = null;

	/**
	 * This is used to hold User Details response.
	 */
	private UserDetailsResponse userDetailsResponse = null;


	    /**
	     * This is interface contains definition for method called from {@link OrderAuthenticationMoreFragment} to communicate with its host.
	     * Its used for callback methods.
	     */
	public interface OrderAuthenticationMoreInfoListener
		{
			/**
			 * This method is called from {@link OrderAuthenticationMoreFragment} to communicate with its host<br>
			 * when done button clicked.
			 */
			void onDoneButtonClicked();
		}

		/**
		 * First Name Edit text this is used to hold First Name of User.
		 */
		private EditText firstNameEditText;
		/**
		 * Last name Edit Text used to hold last name of user.
		 */
		private EditText lastNameEditText;
		/**
		 * This is Phone Number masked Edit Text used to holds phone number of user.
		 */
		private EditText phoneNumberMaskedEditText;

		/**
		 * This is used to holds Linear layout element, used in this Xml file.
		 */
		private LinearLayout llContainer;

		/**
		 * Device screen height in pixels, passed to the chat registration.
		 */
		private int deviceHeight;

		/**
		 * This is instance of User Management Service.<br>
		 * if it is not null then directly call methods of User Management  service.<br>
		 * if it is null then Call Binding of User Management service,on Service connected listener of binding we will call get user detail.
		 */
		private UserManagementService userManagementService;
		/**
		 * This is Instance of application environment String like Developer,sandbox,production.
		 */
		private String appEnv;
		/**
		 * This is variable used to hold Boolean status of Get User details
		 */
		private boolean isGetUserDetailsError = false;
		/**
		 * This is variable used to hold Boolean status of Update User details
		 */
		private boolean isUpdateUserDetailsError = false;

	/*Listener for Custom Alert Dialog, retries the failed user details request.*/
	private final CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener()
	{
		@Override
		public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType)
	{
		if(customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR && buttonEvent == ButtonEvent.RETRY)
			{
			if(isGetUserDetailsError)
				getUserDetails();
			else if(isUpdateUserDetailsError)
				{
					if(isValidData())
					{
						if(isUpdated())
							updateUserDetails();
					}

				}

			}

		}
	};

	/**
	 * User Management Listener ,used for call back of User Management Service methods.
	 */
	private UserManagementListener userManagementListener = new UserManagementListener()
	{
		@Override
		public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse)
	{
		isGetUserDetailsError = false;
		Log.v(TAG, "Received User Detail:" + userDetailsResponse);
		if(userDetailsResponse != null)
			{
				IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", userDetailsResponse);
				setUserValues(userDetailsResponse);
				/*Checking if all the user details are available then directly go for payment, otherwise show the UI for user details*/
				if(isUserDetailsAvailable(userDetailsResponse))
				{
					/*Checking if all the user details are valid then directly go for payment, otherwise show the UI for user details*/
					if(isValidData())
					{
						proceedToPaymentWithGiftCardIntegration();
					}
					else
					{
						stopProgressDialog();
					}
				}
				else
					{
						stopProgressDialog();
						llContainer.setVisibility(View.VISIBLE);
					}

				if( IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData() != null)
					{
						IntercomManager.registerIntercomChat(appEnv,userDetailsResponse , IncentivioAplication.getIncentivioAplicationInstance().getBrand().getIntercomChatData(),deviceHeight);
					}

					//Segment track events for SignIn event
					if( IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled())
					{
						SegmentEvents.getInstance().callSignIn(getContext(),userDetailsResponse.getEmail());
					}

			}
		else
			{
				stopProgressDialog();
				CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.GENERIC_ERROR, null);
			}
	}

		@Override
		public void onGetUserDetailsError(IncentivioException e)
		{
			isGetUserDetailsError = true;
			stopProgressDialog();
			if(e != null && e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized")))
				CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
			else
				CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.GENERIC_ERROR, null);
		}

		@Override
		public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
			isUpdateUserDetailsError = false;
			if(updateUserDetailsResponse != null)
				proceedToPaymentWithGiftCardIntegration();
			else
				{
					stopProgressDialog();
					CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.GENERIC_ERROR, null);
				}

		}

		@Override
		public void onUpdateUserDetailsError(IncentivioException e)
		{
			isUpdateUserDetailsError = true;
			stopProgressDialog();
			if(e != null && e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized")))
			{
				CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
			}
			else if(e != null && e.getErrorDescription() != null)
			{
				CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.CUSTOM_ERROR,e.getErrorDescription());
			}
			else
			{
				CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}
	};

	/**
	 * This is service connection that handles binding and unbinding of User management service.
	 */
	private ServiceConnection userManagementServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
	{
		userManagementService = (UserManagementService) ((LocalBinder) binder).getService();
		if(userManagementService != null)
		{
			/*Set listener , then fetch and set user details */
			userManagementService.setUserManagementListener(userManagementListener);
			if(isGetUserDetailsError)
				getUserDetails();
			else if(isUpdateUserDetailsError)
			{
				if(isValidData())
				{
					if(isUpdated())
						updateUserDetails();
				}

			}
		}
	}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			userManagementService = null;
		}
	};

	/**
	 * Gift card service instance,first binds to gift card service and then call get gift card details.
	 */
	private GiftCardService giftCardService;

	/**
	 * This is service connection we bind this connection with GiftCard Service, used bind and unbind of gift card service.
	 */
	private final ServiceConnection giftCardConnection = new ServiceConnection() {
		/**
		 * Called when a connection to the Service has been established, with the
		 * {@link IBinder} of the communication channel to the Service.
		 *
		 * @param className The concrete component name of the service that has
		 *                  been connected.
		 * @param service   The IBinder of the Service's communication channel,
		 *                  which you can now make calls on.
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			giftCardService = (GiftCardService) ((LocalBinder) service).getService();
			if(giftCardService != null)
			{
				/*Set Listener , then fetch and set Gift card details */
				giftCardService.setGiftCardListener(OrderAuthenticationMoreFragment.this);
				getGiftCard();
			}
		}

		/**
		 * Called when a connection to the Service has been lost.
		 *
		 * @param className The concrete component name of the service whose
		 *                  connection has been lost.
		 */
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			giftCardService = null;
		}

	};

	/**
	 * This method is used to get gift card from server.
	 */
	private void getGiftCard()
	{
		if(CommonUtils.isConnectionAvailable(getActivity()))
		{
			if(giftCardService != null)
			{
				try {
					giftCardService.setGiftCardListener(OrderAuthenticationMoreFragment.this);
					giftCardService.getMyGiftCard(null);

				} catch (IncentivioException e)
				{
					Log.e(TAG, e.getErrorMessage());
					proceedWithDone();
				}
			}else
				{
					Intent geGiftCardIntent = new Intent(getActivity() , GiftCardService.class);
					getActivity().bindService(geGiftCardIntent, giftCardConnection, Context.BIND_AUTO_CREATE);
				}

		}
		else
		{
			Log.e(TAG, "No internet");
			proceedWithDone();
		}
	}

	@Override
	public void onGiftCardSuccess(GiftCardResponse giftCardResponse)
	{
		if(giftCardResponse != null && giftCardResponse.getCardIdentifier() != null)
		OrderManager.getOrderManagerInstance().setDefaultGiftCard(giftCardResponse);

		proceedWithDone();
	}

	@Override
	public void onGiftCardError(IncentivioException incentivioException)
	{
		proceedWithDone();
	}

	/**
	 * Set order authentication more info listener.
	 *
	 * @param orderAuthenticationMoreInfoListener the order authentication more info listener
	 */
		public void setOrderAuthenticationMoreInfoListener(OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener){
			this.orderAuthenticationMoreInfoListener = orderAuthenticationMoreInfoListener;
		}

	/**
	 * This method is called to know that all details are available or not.
	 * @param userDetailsResponse pass Current user detail response.
	 * @return true if all details are available then return true otherwise false.
	 */
	private boolean isUserDetailsAvailable(UserDetailsResponse userDetailsResponse){
		return (userDetailsResponse != null && userDetailsResponse.getLastName() != null && !userDetailsResponse.getLastName().trim().equalsIgnoreCase("") &&
				userDetailsResponse.getFirstName() != null && !userDetailsResponse.getFirstName().trim().equalsIgnoreCase("") &&
				userDetailsResponse.getPhoneNumber() != null && !userDetailsResponse.getPhoneNumber().trim().equalsIgnoreCase(""));
	}

	/**
	 * Set user values.
	 *
	 * @param userDetailsResponse the user details response
	 */
		private void setUserValues(UserDetailsResponse userDetailsResponse)
		{
			if(userDetailsResponse != null)
			{
				this.userDetailsResponse = userDetailsResponse;
				firstNameEditText.setText(userDetailsResponse.getFirstName());
				lastNameEditText.setText(userDetailsResponse.getLastName());

			if(!CommonUtils.isStringEmpty(userDetailsResponse.getPhoneNumber()))
				phoneNumberMaskedEditText.setText(userDetailsResponse.getPhoneNumber());

				if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFirstNameLastNameEditable() && userDetailsResponse.getExtendedAttributes() != null){
					String employee = userDetailsResponse.getExtendedAttributes().get("EMPLOYEE");
					if("TRUE".equalsIgnoreCase(employee))
					{
						firstNameEditText.setEnabled(false);
						lastNameEditText.setEnabled(false);
						firstNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
						lastNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
					}
				}
			}
		}

	/**
	 * Get user details.
	 */
		private void getUserDetails()
		{
			if(CommonUtils.isConnectionAvailable(getActivity()))
				{
					if(userManagementService != null)
					{
						/*Set Listener , then get and set user details */
						userManagementService.setUserManagementListener(userManagementListener);
						try {

							showProgressDialog(getString(R.string.prog_title_get_user_data));
							userManagementService.getUserAccountDetails();
						} catch (IncentivioException e) {

							stopProgressDialog();
							isGetUserDetailsError = true;
							e.printStackTrace();
							CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.GENERIC_ERROR, null);
						}
					}
					else
						{
							isGetUserDetailsError = true;

							Intent bindService = new Intent(getActivity().getApplicationContext(),UserManagementService.class);
							getActivity().bindService(bindService, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
						}


				}
			else
				{
					isGetUserDetailsError = true;
					CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.NO_INTERNET, null);
				}

		}

	/**
	 * Show progress dialog.
	 * @param message pass Message to display in progress bar.
	 */
		private void showProgressDialog(String  message)
		{
			showCustomProgressDialog(message);
		}
		/**
		 * Stop progress dialog.
		 */
		private void stopProgressDialog()
		{
			closeCustomProgressDialog();
		}

		/**
		 * This is used to get Phone Number Count.
		 * @return returns Number phone number size.
		 */
		//Getter for  get only Phone digit count of Phone Number.
		private int getPhoneNumbersCount()
		{
			String cleanValueString = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
			return cleanValueString.length();
		}

	/**
	 * This is used to get Phone Number.
	 * @return returns Phone Number string
	 */
//Getter for get cleaned phone number string.
		private String getPhoneNumber()
		{
			return phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
		}

//On Destroy callback which gets call before Exit,we unbind services that is been Bind.
		@Override
		public void onDestroy(){
			try{
				getActivity().unbindService(userManagementServiceConnection);
			} catch (Exception e){
				Log.v(TAG,"Exception Occurred:" + e.getMessage());
				e.printStackTrace();
			}

			try{
				getActivity().unbindService(giftCardConnection);
			}catch (Exception e) {
				Log.v(TAG,"Exception Occurred:" + e.getMessage());
				e.printStackTrace();
			}
			super.onDestroy();
		}

//On create Callback.updating some initial values like device size app environment.
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			//Initializing Device Size
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			deviceHeight = displayMetrics.heightPixels;

			//Getting app environment string .
			SharedPreferences preferences=  getActivity().getSharedPreferences("myPreference",Context.MODE_PRIVATE);
			appEnv = preferences.getString("app_environment", "Production");
			if(appEnv == null)
				appEnv = "Production";
		}

//Callback for view create.
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View rootView =  inflater.inflate(R.layout.fragment_order_authentication_more_card, container, false);

			TextView headerTextView = (TextView) rootView.findViewById(R.id.description_text);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),headerTextView,TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

			CommonUtils.setupSurface(rootView, getActivity());
			llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
			Button doneButton = (Button)rootView.findViewById(R.id.fragment_auth_more_info_done_button);
			CommonUtils.setTextViewStyle(getActivity(),doneButton,TextViewUtils.TextViewTypes.BUTTON);

			doneButton.setOnClickListener(new View.OnClickListener()
			{
				/**
				 * on click for done button.
				 * @param v pass the instance of view
				 * if all data is valid then check below conditions.
				 * if data is updated then call update user detail method.
				 * else proceed to payment with gift card integration.
				 */
				@Override
				public void onClick(View v)
				{
					Log.v(TAG, "Done Button Clicked.");
					if(isValidData())
					{
						if(isUpdated())
							updateUserDetails();
						else
							proceedToPaymentWithGiftCardIntegration();
					}
				}
			});


			firstNameEditText = (EditText) rootView.findViewById(R.id.fragment_auth_more_info_first_name_edit_text);

			TextView firstNameLabel = (TextView) rootView.findViewById(R.id.firstNameLbl);

			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), firstNameEditText,TextViewUtils.TextViewTypes.EDIT_TEXT);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),firstNameLabel,TextViewUtils.TextViewTypes.LABELS);

			lastNameEditText = (EditText) rootView.findViewById(R.id.fragment_auth_more_info_last_name_edit_text);

			TextView lastNameLabel = (TextView) rootView.findViewById(R.id.lastNameLbl);

			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), lastNameEditText,TextViewUtils.TextViewTypes.EDIT_TEXT);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),lastNameLabel,TextViewUtils.TextViewTypes.LABELS);

			phoneNumberMaskedEditText = (EditText) rootView.findViewById(R.id.fragment_auth_more_info_phone_number_masked_edit_text);

			TextView phoneNumberLabel = (TextView) rootView.findViewById(R.id.phone_number_label);

			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), phoneNumberMaskedEditText,TextViewUtils.TextViewTypes.EDIT_TEXT);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),phoneNumberLabel,TextViewUtils.TextViewTypes.LABELS);

			//setting input type and hints, and initializing MaskedEditTextChanged listener
			phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(R.string.sign_up_phone_number_hint_text));

			MaskedTextChangedListener listener = new MaskedTextChangedListener(
					"([000]) [000]-[0000]",
					true,
					phoneNumberMaskedEditText,
					null,
					new MaskedTextChangedListener.ValueListener() {
						@Override
						public void onTextChanged(boolean b, String s) {
						}
					}
			);

			phoneNumberMaskedEditText.addTextChangedListener(listener);
			phoneNumberMaskedEditText.setOnFocusChangeListener(listener);



			getUserDetails();

			return rootView;
		}

	/**
	 * this method is used to proceed to payment with gift card integration.
	 */
		private void proceedToPaymentWithGiftCardIntegration()
		{
			AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

			if(appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive())
				getGiftCard();
			else
				proceedWithDone();
		}

	/**
	 * This method is used to call Update User detail service
	 * with the entered name and phone number.
	 */
		private void updateUserDetails()
		{
			Log.v(TAG, "Updating User data.");
			if(CommonUtils.isConnectionAvailable(getActivity()))
			{
				if(userManagementService != null)
				{
					/*Set Listener , then update user details */
					userManagementService.setUserManagementListener(userManagementListener);
					try {
						showProgressDialog(getString(R.string.prog_title_update_user_details));
						UpdateUserDetailsRequest updateUserDetailsRequest = new UpdateUserDetailsRequest();
						updateUserDetailsRequest.setFirstName(firstNameEditText.getText().toString());
						updateUserDetailsRequest.setLastName(lastNameEditText.getText().toString());
						updateUserDetailsRequest.setPhoneNumber(getPhoneNumber());
						updateUserDetailsRequest.setGender(userDetailsResponse.getGender());
						updateUserDetailsRequest.setEmail(userDetailsResponse.getEmail());
						updateUserDetailsRequest.setDateOfBirth(userDetailsResponse.getDateOfBirth());
						updateUserDetailsRequest.setBaseLanguagePrefrerence("EN");
						updateUserDetailsRequest.setHowAcquired("THROUGH_AN_ANDROID");
						updateUserDetailsRequest.setExtendedAttributes(new HashMap<>());
						userManagementService.updateUserAccountDetails(updateUserDetailsRequest);

					} catch (IncentivioException e) {
						stopProgressDialog();
						isUpdateUserDetailsError = true;
						e.printStackTrace();
						CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.GENERIC_ERROR, null);
					}

				}
				else
					{
						isUpdateUserDetailsError = true;
						Intent bindService = new Intent(getActivity().getApplicationContext(),UserManagementService.class);
						getActivity().bindService(bindService, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
					}

			}

			else
			{
				isUpdateUserDetailsError = true;
				CommonUtils.displayAlertDialog(getFragmentManager(),customAlertDialogListener,CustomAlertDialogType.NO_INTERNET, null);
			}
		}

	/**
	 * This method is used to check user details are changed or not
	 * if user detail is changed then return true another wise return false.
	 * @return return true if updated otherwise return false.
	 */
		private boolean isUpdated()
		{
			boolean updated = false;
			if(!firstNameEditText.getText().toString().equalsIgnoreCase(userDetailsResponse.getFirstName()) ||
					!lastNameEditText.getText().toString().equalsIgnoreCase(userDetailsResponse.getLastName()))
				updated =  true;
			if(!phoneNumberMaskedEditText.getText().toString().replace("(", "").
					replace(")", "").
					replace("-", "").
					replace(" ", "").
					equalsIgnoreCase(userDetailsResponse.getPhoneNumber()))
				updated = true;
			return updated;
		}

	/**
	 * This is used to check validations of data; every field is checked so that all errors are shown.
	 * @return returns true when data is valid otherwise return false
	 */
		private boolean isValidData()
		{
			boolean firstNameValid = isFirstNameValid();
			boolean lastNameValid = isLastNameValid();
			boolean phoneNumberValid = isPhoneNumberValid();
			return firstNameValid && lastNameValid && phoneNumberValid;
		}

	/**
	 * Is first name valid boolean.
	 *
	 * @return the boolean
	 */
//Method for check if first name is valid ,then return true else show error and return false.
		private boolean isFirstNameValid()
		{
			boolean hasError = false;
			if(firstNameEditText.getText().toString().trim().isEmpty())
			{
				firstNameEditText.setError(getString(R.string.first_name_empty_error));
			}
			else
			{
				firstNameEditText.setError(null);
				hasError = true;
			}
			return hasError;
		}

	/**
	 * Is last name valid boolean.
	 *
	 * @return the boolean
	 */
//Method for check if Last Name is valid ,then return true else show error and return false.
		private boolean isLastNameValid()
		{
			boolean hasError = false;
			if(lastNameEditText.getText().toString().trim().isEmpty())
			{
				lastNameEditText.setError(getString(R.string.last_name_empty_error));
			}
			else
			{
				lastNameEditText.setError(null);
				hasError = true;
			}
			return hasError;
		}

	/**
	 * Is phone number valid boolean.
	 *
	 * @return the boolean
	 */
//Method for check if Phone Number is valid ,then return true else show error and return false.
		private boolean isPhoneNumberValid()
		{
			boolean hasError = false;
			if(phoneNumberMaskedEditText.getText().toString().trim().isEmpty() || getPhoneNumbersCount() < 10)
			{
				phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
			}
			else
			{
				phoneNumberMaskedEditText.setError(null);
				hasError = true;
			}
			return hasError;
		}

	/**
	 * Stores the entered customer data in the order and notifies the listener that done was clicked.
	 */
		private void proceedWithDone()
		{
			Customer customer = new Customer();
			customer.setEmail(userDetailsResponse.getEmail());
			customer.setFirstName(firstNameEditText.getText().toString());
			customer.setLastName(lastNameEditText.getText().toString());
			customer.setPhone(getPhoneNumber());
			customer.setCustomerId(userDetailsResponse.getUserId());
			OrderManager.getOrderManagerInstance().setCustomer(customer);

			if(orderAuthenticationMoreInfoListener != null)
			{
				orderAuthenticationMoreInfoListener.onDoneButtonClicked();
			}
			else
				stopProgressDialog();

		}

	}
