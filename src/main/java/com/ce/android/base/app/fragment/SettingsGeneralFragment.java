/*
 * Shows the signed-in user's profile settings form, lets the user edit it and sends the changes
 * back through the bound UserManagementService. onResume binds the service when no settings
 * response is cached. onServiceConnected registers this fragment as the listener and calls
 * getUserDetails, and onGetUserDetailsSuccess fills the form through setValues. Save runs
 * isUserDataValid, builds a request in generateUserUpdateData and calls updateUserDetails;
 * onUpdateUserDetailsSuccess then either rebinds to reload the details or leaves the screen. Brand
 * flags decide which fields exist, and static date fields are shared with the nested
 * DobPickerFragment.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AddressesActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.AllergiesDietaryUtil;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServerUtilities;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.ClientConfig;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings form fragment that handles its own clicks, receives the user-management service
 * callbacks and receives allergy/dietary choices from the bottom sheet. Many view fields stay null
 * when a brand flag hides their section, and the rest of the class null-checks them or branches on
 * the same flag before using them.
 */
public class SettingsGeneralFragment extends BaseFragment implements View.OnClickListener, UserManagementListener,
        AllergiesDietaryBottomSheetFragment.SelectionListener {

    private static final String TAG = "SettingsFragment";
    /**
     * Cache key under which a successful details load is stored. While it holds a non-null value,
     * onResume skips rebinding. Update success and onDestroy remove it, so the next visit fetches
     * fresh data.
     */
    private static final String CACHE_KEY_SETTINGS_RESPONSE = "cache_key_settings_response";
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText optionalGenderEditText;
    /**
     * Static so the static DobPickerFragment can write the chosen date into it. It is only
     * assigned when birth-month mode is off, so it stays null in that mode.
     */
    private static EditText dobEditText;
    private EditText emailEditText;
    private EditText phoneNumberMaskedEditText;
    private EditText postalCodeEditText;
    private TextView termsOfUse;
    private Switch pushNotificationToggleButton;
    private Switch switchEmlMkt;
    private Switch switchSmsMkt;
    private Switch switchSmsOrder;
    private LinearLayout phoneLayout;
    private LinearLayout postalCodeLinearLayout;
    private TextView saveButton;
    private TextView changePwdButton;
    private TextView myAddressesBtn;
    /**
     * Created on first use in openDatePicker and reused for later taps.
     */
    private DobPickerFragment datePickerFragment;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. getUserDetails and
     * updateUserDetails call it directly, so they rely on the connection having been made first.
     */
    private UserManagementService userManagementService;
    /**
     * Assigned in onResume and used for binding, unbinding, starting activities and going back.
     */
    private AppCompatActivity thisActivity;
    private Switch genderSwitch;
    private LinearLayout genderLayout;
    /**
     * Receives activity results that are not the terms-of-use result, so the login button's
     * callbacks can fire.
     */
    private CallbackManager callbackManager = null;
    private Switch locationServicesToggleButton;
    private TextView locationServicesLbl;
    private IBrandProperties iBrandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
    /**
     * True from a valid Save press until an update succeeds. It tells the retry handler whether to
     * repeat the update or the details fetch.
     */
    private boolean isUpdatingUserDetails = false;
    /**
     * Set only when an update returns status 200. The next successful details load then presses
     * back to leave the screen.
     */
    private boolean isUserUpdatedSuccessfully = false;
    private CheckBox categoryListOptionOneCheckBox;
    private CheckBox categoryListOptionTwoCheckBox;
    private CheckBox categoryListOptionThreeCheckBox;
    private CheckBox categoryListOptionFourCheckBox;
    private CheckBox categoryListOptionFiveCheckBox;
    private EditText optionOneEditText;
    private EditText favoriteMovieEditText;
    private EditText favoriteMovieQuoteEditText;
    private LinearLayout referralCodeLinearLayout;
    private CheckBox termsOfUseCheckBox;
    private ProgressBar progressGeneral;
    private LinearLayout parentLayout;
    private boolean isGettingUserDetails;
    private CheckBox barDisplayCheckBox;
    private TextView barDisplay;
    private TextView barDisplayYesLable;
    private TextView emailSubscribeLable;
    private TextView pushNotificationLbl;
    /**
     * Set when the gender dialog's rather-not-say item is chosen. On Save it is persisted as a
     * preference, which setGender reads when the server sends no gender.
     */
    private boolean isIdRatherNotSaySelectedForGender = false;
    /**
     * Date string that getDOBSelected sends to the server. It holds either the server's value or a
     * picker value such as "1990-3-7". An empty string means no date is available.
     */
    private static String dateOfBirth = "";
    // Set this as true when updating the month in edittext
    private boolean isAMonthAvailable = false;
    private LinearLayout deliveryAddressesLinearLayout;
    /**
     * Static copy of the root view's context, set in onCreateView and used for styling, dialogs
     * and resource lookups throughout the class.
     */
    private static Context context;
    /**
     * Read from the cached app config in initSwitches and left null when no config is cached.
     * setupSmsSwitchVisibility checks it before reading the SMS attributes.
     */
    private ClientConfig clientConfig;
    private AllergiesDietaryUtil alleDietUtil;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    private SharedPreferences sharedPreferences;
    /**
     * Static birth-month field, assigned only in birth-month mode and null otherwise.
     */
    private static EditText dobMonthEditText;
    /**
     * Upper-cased month name chosen in MonthPickerDialog. getExtendedAttributes sends it whenever
     * the month field is not blank.
     */
    private static String birthMonth = "";
    private EditText editAllergies;
    private EditText editDietary;
    /**
     * Static because DobPickerFragment sets it from its rather-not-say button. onDestroy resets
     * it, because a static field outlives the fragment instance.
     */
    private static boolean isIdRatherNotSaySelectedForDOB = false;
    /**
     * Taken from AllergiesDietaryUtil in setupSignupPreferences. When true, the allergy and
     * dietary section is hidden and its attributes are neither read nor sent.
     */
    private boolean isDisableSignupPreferences;

    /**
     * Shared by every error dialog in the class. Only RETRY on a non-CUSTOM_ERROR dialog does
     * anything, so custom server messages offer no retry.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            // isUpdatingUserDetails is still true after a failed update because only update
            // success clears it. That sends the retry to updateUserDetails; otherwise the details
            // fetch is repeated.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR && buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
                if (isUpdatingUserDetails) {
                    // retry user update
                    updateUserDetails();

                } else {
                    // Get user details
                    getUserDetails();
                }
            }
        }
    };
    /**
     * Last known state of system location services. The click listener puts the switch back to
     * this value, so a tap never changes the switch by itself.
     */
    private boolean previousCheckedState;

    /**
     * Parses dateStr with the given pattern in the US locale and returns a Calendar, or null when
     * parsing fails. Callers must check for null. For example, "1990-03-07" with "yyyy-MM-dd"
     * gives 7 March 1990, and the unpadded picker form "1990-3-7" parses the same way.
     */
    public static Calendar getParseDateCalendar(String dateStr, String pattern) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        Calendar calendar = null;

        try {
            Date date = simpleDateFormat.parse(dateStr);
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Reloads user details only when no non-null settings response is cached, so coming back from
     * another screen keeps the form's edits. It also re-reads location services, because the user
     * may have just changed them in system settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        thisActivity = (AppCompatActivity) getActivity();
        if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains
                (CACHE_KEY_SETTINGS_RESPONSE)) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get(CACHE_KEY_SETTINGS_RESPONSE) == null) {
                loadUserDetailsFromService();
            }
        } else {
            loadUserDetailsFromService();
        }
        // Undoes the disable done by the location switch's click listener, which sent the user to
        // system settings.
        locationServicesToggleButton.setEnabled(true);
        if (LocationUtil.getInstance().isLocationServicesEnabled()) {
            locationServicesToggleButton.setChecked(true);
            previousCheckedState = true;
        } else {
            locationServicesToggleButton.setChecked(false);
            previousCheckedState = false;
        }
    }

    /**
     * Binding is asynchronous: the fetch starts in onServiceConnected. BIND_AUTO_CREATE starts the
     * service if it is not already running.
     */
    private void loadUserDetailsFromService() {
        Intent intent = new Intent(thisActivity.getApplicationContext(), UserManagementService.class);
        thisActivity.bindService(intent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the form. The order matters: the Facebook SDK is set up before inflation, and context
     * is set before the helpers that style views with it. Brand flags choose which optional fields
     * are found, shown and wired; fields that are not chosen stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_settings_general, container, false);
        inflater.getContext().setTheme(R.style.AppThemeMaterialTranslucentStatus);
        progressGeneral = (ProgressBar) rootView.findViewById(R.id.progress_general);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.settingsRootView);
        parentLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        CommonUtils.setupSurface(parentLayout, getActivity());

        // The static context must be set here, before any styling call or setupSignupPreferences
        // uses it.
        context = rootView.getRootView().getContext();

        // Exactly one of the month field and the full date field is set up. Later code branches on
        // the same flag before touching either one.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {

            LinearLayout dobLayout = (LinearLayout) rootView.findViewById(R.id.dob_layout);
            LinearLayout dobMonthLayout = (LinearLayout) rootView.findViewById(R.id.dob_month_layout);
            dobLayout.setVisibility(View.GONE);

            dobMonthLayout.setVisibility(View.VISIBLE);
            // DOB Month
            TextView dobMonthLbl = (TextView) rootView.findViewById(R.id.dob_month_lbl);
            applyLabelFonts(dobMonthLbl);
            dobMonthEditText = (EditText) rootView.findViewById(R.id.dob_month);
            CommonUtils.setTextViewStyle(context, dobMonthEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            // Not focusable, so a tap reaches onClick and opens the month picker instead of the
            // keyboard.
            dobMonthEditText.setFocusable(false);
            dobMonthEditText.setClickable(true);
            dobMonthEditText.setOnClickListener(this);
        } else {
            // DOB
            TextView dobLbl = (TextView) rootView.findViewById(R.id.dobLbl);
            applyLabelFonts(dobLbl);
            dobEditText = (EditText) rootView.findViewById(R.id.dob);
            dobEditText.setHint(R.string.default_date_of_birth);
            CommonUtils.setTextViewStyle(context, dobEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            // Same pattern as the month field: a tap opens the date picker instead of allowing
            // typed input.
            dobEditText.setFocusable(false);
            dobEditText.setClickable(true);
            dobEditText.setOnClickListener(this);
        }


        // Terms And Conditions
        termsOfUseCheckBox = (CheckBox) rootView.findViewById(R.id.termsAndCondition);
        termsOfUseCheckBox.setContentDescription(getString(R.string.accessibility_terms));

        // Needs the static context assigned above, because it styles the allergy and dietary views
        // with it.
        setupSignupPreferences(rootView);

        // First name
        TextView firstNameLbl = (TextView) rootView.findViewById(R.id.firstNameLbl);
        applyLabelFonts(firstNameLbl);
        firstNameEditText = (EditText) rootView.findViewById(R.id.firstName);
        CommonUtils.setTextViewStyle(context, firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Last Name
        TextView lastNameLbl = (TextView) rootView.findViewById(R.id.lastNameLbl);
        applyLabelFonts(lastNameLbl);
        lastNameEditText = (EditText) rootView.findViewById(R.id.lastName);
        lastNameEditText.setAllCaps(true);
        CommonUtils.setTextViewStyle(context, lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Email
        TextView emailLbl = (TextView) rootView.findViewById(R.id.emailLbl);
        applyLabelFonts(emailLbl);
        emailEditText = (EditText) rootView.findViewById(R.id.email);
        CommonUtils.setContentDescriptionWithOutHint(emailEditText, getString(R.string.accessability_email_mandatory), getActivity());
        CommonUtils.setTextViewStyle(context, emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);


        // Favorite Movie
        TextView favoriteMovieLbl = (TextView) rootView.findViewById(R.id.sign_up_favorite_movie_lbl);
        applyLabelFonts(favoriteMovieLbl);
        favoriteMovieEditText = (EditText) rootView.findViewById(R.id.sign_up_favorite_movie_value);
        // Null-checked because not every layout contains the movie fields.
        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        // Favorite Quote from the Movie
        TextView favoriteMovieQuoteLbl = (TextView) rootView.findViewById(R.id.sign_up_favorite_movie_quote_lbl);
        applyLabelFonts(favoriteMovieQuoteLbl);
        favoriteMovieQuoteEditText = (EditText) rootView.findViewById(R.id.sign_up_favorite_movie_quote_value);
        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieQuoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        // The bar-display checkbox is optional in the layout, so it is styled only when found.
        barDisplayCheckBox = (CheckBox)
                rootView.findViewById(R.id.barDisplayCheckBox);
        if (barDisplayCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayCheckBox, TextViewUtils.TextViewTypes.LABELS);
        }

        barDisplayYesLable = (TextView) rootView.findViewById(R.id.barDisplayCheckBoxYesLabel);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayYesLable, TextViewUtils.TextViewTypes.LABELS);

        // Gender
        genderSwitch = (Switch) rootView.findViewById(R.id.gender);
        CommonUtils.setTextViewStyle(context, genderSwitch, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Catches NoSuchFieldError, so a missing resource field only logs instead of ending view
        // creation.
        try {
            // Phone
            phoneLayout = (LinearLayout) rootView.findViewById(R.id.phone_layout);
            TextView phoneNumberLbl = (TextView) rootView.findViewById(R.id.phone_number_lbl);
            applyLabelFonts(phoneNumberLbl);
            phoneNumberMaskedEditText = (EditText) rootView.findViewById(R.id.phone_number);
            if (phoneNumberMaskedEditText != null) {
                // The hint tells the user whether a phone number is required or optional.
                if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                    phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_required);
                } else {
                    phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_optional);
                }
                // In the mask, each [000] group takes three digits and [0000] takes four. Typing
                // 5551234567 shows "(555) 123-4567". The value callback is empty: validation
                // counts digits again through getPhoneNumbersCount.
                MaskedTextChangedListener listener = new MaskedTextChangedListener(
                        "([000]) [000]-[0000]",
                        true,
                        phoneNumberMaskedEditText,
                        null,
                        new MaskedTextChangedListener.ValueListener() {
                            @Override
                            public void onTextChanged(boolean maskFilled, final String extractedValue) {
                            }
                        }
                );
                // The same listener is used as text watcher and focus listener, because the mask
                // library handles both events.
                phoneNumberMaskedEditText.addTextChangedListener(listener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
                CommonUtils.setTextViewStyle(context, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneLayout.setVisibility(View.VISIBLE);
            }
            // When the brand requires a phone number, the field and its layout are set up here
            // regardless of the earlier null check.
            if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                phoneNumberMaskedEditText = (EditText) rootView.findViewById(R.id.phone_number);
                CommonUtils.setTextViewStyle(context, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                MaskedTextChangedListener listener = new MaskedTextChangedListener(
                        "([000]) [000]-[0000]",
                        true,
                        phoneNumberMaskedEditText,
                        null,
                        new MaskedTextChangedListener.ValueListener() {
                            @Override
                            public void onTextChanged(boolean maskFilled, final String extractedValue) {
                            }
                        }
                );
                phoneNumberMaskedEditText.addTextChangedListener(listener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneLayout.setVisibility(View.VISIBLE);

            }
        } catch (NoSuchFieldError e) {
            Log.v(TAG, "Exception");
            e.printStackTrace();
        }


        // The postal code view is only looked up when the brand shows it. Otherwise
        // postalCodeEditText stays null, which the validation and request code check.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            postalCodeLinearLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_postal_code);
            TextView postalCodeTextViewLbl = (TextView) rootView.findViewById(R.id.settings_postal_code_lbl);
            applyLabelFonts(postalCodeTextViewLbl);
            postalCodeEditText = (EditText) rootView.findViewById(R.id.settings_postal_code_value);
            if (incentivioAplication.getBrand().isPostalCodeMandatory()) {
                postalCodeEditText.setHint(R.string.sign_up_postal_code_label_caption_required);
            }
            CommonUtils.setTextViewStyle(context, postalCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            postalCodeLinearLayout.setVisibility(View.VISIBLE);
        }

        pushNotificationToggleButton = (Switch) rootView.findViewById(R.id.pushNotification);
        pushNotificationToggleButton.setContentDescription(CommonUtils.getFormattedText(getString(R.string.accessability_push_notification_text)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pushNotificationToggleButton, TextViewUtils.TextViewTypes.TOGGLE_BUTTONS_TEXT);

        locationServicesToggleButton = (Switch) rootView.findViewById(R.id.locationServices);
        locationServicesToggleButton.setContentDescription(CommonUtils.getFormattedText(getString(R.string.accessability_location_service)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), locationServicesToggleButton, TextViewUtils.TextViewTypes.TOGGLE_BUTTONS_TEXT);

        initSwitches(rootView);

        genderLayout = (LinearLayout) rootView.findViewById(R.id.gender_layout);
        LinearLayout genderLinearlayout = (LinearLayout) rootView.findViewById(R.id.settings_fragment_gender_layout);
        TextView settingsGenderLbl = (TextView) rootView.findViewById(R.id.settings_fragment_edit_text_gender_lbl);
        applyLabelFonts(settingsGenderLbl);
        optionalGenderEditText = (EditText) rootView.findViewById(R.id.settings_fragment_edit_text_gender);
        optionalGenderEditText.setHint(R.string.default_gender_caption);
        CommonUtils.setTextViewStyle(context, optionalGenderEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // The terms checkbox starts checked, so validation only fails if the user unchecks it or
        // the terms screen returns it unchecked.
        termsOfUseCheckBox.setChecked(true);
        termsOfUse = (TextView) rootView.findViewById(R.id.termOfUse);
        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
        CommonUtils.setTextViewStyle(context, termsOfUse, TextViewUtils.TextViewTypes.LABELS);
        // Highlights the caption and disables it while the terms screen is open, so repeated taps
        // do not open it twice. onActivityResult restores the caption and the click.
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(Html.fromHtml
                        (getString(R.string.sign_up_terms_caption)));
                // The highlight start offset comes from a string resource. A non-numeric value
                // there would throw NumberFormatException.
                int startPos = Integer.parseInt(getString(R.string.span_text_start_position));
                wordtoSpan.setSpan(new BackgroundColorSpan(0xFF00A3CC), startPos, wordtoSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordtoSpan.toString();
                termsOfUse.setText(wordtoSpan);
                termsOfUse.setClickable(false);
                Intent touIntent = new Intent(context, TermsOfUseActivity.class);
                // The current checkbox state is passed to the terms screen and read back from the
                // result under the same key.
                touIntent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                // This request code must match the check in onActivityResult, or the result goes
                // to the Facebook callback manager instead.
                startActivityForResult(touIntent, TermsOfUseActivity.TOU_REQUEST_CODE);
            }
        });

        saveButton = (TextView) rootView.findViewById(R.id.saveButton);
        saveButton.setContentDescription(CommonUtils.getFormattedText(getString(R.string.settings_save_button_caption)));
        CommonUtils.setTextViewStyle(context, saveButton, TextViewUtils.TextViewTypes.BUTTON);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSettingsPageSaveButtonUpperCase()) {
            saveButton.setAllCaps(true);
        }
        saveButton.setOnClickListener(this);

        changePwdButton = (TextView) rootView.findViewById(R.id.change_pwd_button);
        changePwdButton.setText(Html.fromHtml(getResources().getString(R.string.settings_change_pwd_button_caption_html)));
        changePwdButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(context, changePwdButton, TextViewUtils.TextViewTypes.SETTINGS_CHANGE_PASSWORD);
        changePwdButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Private preference file. setDOBReceived and setGender later read the rather-not-say
        // flags from it.
        sharedPreferences = getActivity().getSharedPreferences("myPreference",
                Context.MODE_PRIVATE);

        // The stored push preference is applied, then replaced right away by the registration
        // flag. Both calls run before the listener is attached, so neither one starts a
        // registration task.
        boolean isPushEnabled = sharedPreferences.getBoolean("isGCMEnabled", true);
        pushNotificationToggleButton.setChecked(isPushEnabled);
        if (isGCMRegistered()) {
            pushNotificationToggleButton.setChecked(true);
        } else {
            pushNotificationToggleButton.setChecked(false);
        }
        // Every user toggle starts a background register or unregister and disables the switch.
        // GCMServiceManageAsyncTask.onPostExecute enables it again.
        pushNotificationToggleButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        GCMServiceManageAsyncTask gcmServiceManageAsyncTask = new GCMServiceManageAsyncTask();
                        gcmServiceManageAsyncTask.execute(isChecked);
                        buttonView.setEnabled(false);
                    }
                });

        // Sets the initial location state before the click listener is attached. onResume repeats
        // this after returning from settings.
        if (LocationUtil.getInstance().isLocationServicesEnabled()) {
            locationServicesToggleButton.setChecked(true);
            previousCheckedState = true;
        } else {
            locationServicesToggleButton.setChecked(false);
            previousCheckedState = false;
        }
        // locationServicesToggleButton
        locationServicesToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationServicesToggleButton.setChecked(previousCheckedState);
                locationServicesToggleButton.setEnabled(false);

                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                thisActivity.startActivity(callGPSSettingIntent);
            }
        });

        // Category checkboxes and the option-one field exist only under this flag. In the other
        // branch their layouts are hidden and the fields stay null.
        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {
            LinearLayout categoryListLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_option_category_list);
            categoryListLayout.setVisibility(View.VISIBLE);
            TextView categoryListLabel = (TextView) rootView.findViewById(R.id.settings_option_category_list_label);
            CommonUtils.setTextViewStyle(context, categoryListLabel, TextViewUtils.TextViewTypes.EDIT_TEXT);
            // Option One
            categoryListOptionOneCheckBox = (CheckBox) rootView.findViewById(R.id.settings_option_category_list_option_one);
            CommonUtils.setTextViewStyle(context, categoryListOptionOneCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            //Option Two
            categoryListOptionTwoCheckBox = (CheckBox) rootView.findViewById(R.id.settings_option_category_list_option_two);
            CommonUtils.setTextViewStyle(context, categoryListOptionTwoCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            //Option Three
            categoryListOptionThreeCheckBox = (CheckBox) rootView.findViewById(R.id.settings_option_category_list_option_three);
            CommonUtils.setTextViewStyle(context, categoryListOptionThreeCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
            //Option Four
            categoryListOptionFourCheckBox = (CheckBox) rootView.findViewById(R.id.settings_option_category_list_option_four);
            CommonUtils.setTextViewStyle(context, categoryListOptionFourCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            //Option Five
            categoryListOptionFiveCheckBox = (CheckBox) rootView.findViewById(R.id.settings_option_category_list_option_five);
            CommonUtils.setTextViewStyle(context, categoryListOptionFiveCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            // Option One
            LinearLayout optionOneLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_option_one);
            optionOneLayout.setVisibility(View.VISIBLE);
            TextView optionOneLbl = (TextView) rootView.findViewById(R.id.settings_layout_option_one_lbl);
            applyLabelFonts(optionOneLbl);
            optionOneEditText = (EditText) rootView.findViewById(R.id.settings_layout_option_one_value);
            CommonUtils.setTextViewStyle(context, optionOneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        } else {
            // Hiding is wrapped so a missing resource field or view only logs.
            try {
                LinearLayout categoryListLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_option_category_list);
                categoryListLayout.setVisibility(View.GONE);
                LinearLayout optionOneLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_option_one);
                optionOneLayout.setVisibility(View.GONE);
            } catch (NoSuchFieldError e) {
                Log.d(TAG, "Exception Occurred: " + e.getMessage());
            } catch (Exception e) {
                Log.v(TAG, "Exception Occurred::" + e.getMessage());
                e.printStackTrace();
            }
        }

        //facebook person id update
        LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.authButton);
        loginButton.setReadPermissions(Arrays.asList("public_profile"));
        callbackManager = CallbackManager.Factory.create();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                Log.v(TAG, "[Facebook] Logged In: " + loginResult.getAccessToken().getUserId());
            }

            public void onCancel() {
                Log.v(TAG, "[Facebook] Log-in Canceled");
            }

            public void onError(FacebookException exception) {
                Log.v(TAG, "[Facebook]Exception: " + exception.toString());
            }
        });

        // Clears the validation error as soon as the user edits the field.
        firstNameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                firstNameEditText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        lastNameEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                lastNameEditText.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The month watcher is attached only if the month field already has text at this point.
        // The full date field always gets its watcher.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {

            if (!dobMonthEditText.getText().toString().trim().isEmpty()) {

                dobMonthEditText.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        dobMonthEditText.setError(null);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }
        } else {
            dobEditText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    dobEditText.setError(null);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // When gender is not required, the switch is hidden. The read-only gender text field is
        // shown if the brand enables gender, and a tap on it opens the selection dialog.
        if (!iBrandProperties.isGenderRequired()) {
            genderSwitch.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            if (incentivioAplication.getBrand().isGenderEnabled()) {
                genderLinearlayout.setVisibility(View.VISIBLE);
            }
            optionalGenderEditText.setFocusable(false);
            optionalGenderEditText.setClickable(true);
            optionalGenderEditText.setOnClickListener(this);

        }

        // A brand flag can turn on the tap-to-pick gender field even when gender is required.
        if (incentivioAplication.getBrand().isSettingsGenaralOptionalGenderEditTextEnable()) {
            if (incentivioAplication.getBrand().isGenderEnabled()) {
                genderLinearlayout.setVisibility(View.VISIBLE);
            }
            optionalGenderEditText.setFocusable(false);
            optionalGenderEditText.setClickable(true);
            optionalGenderEditText.setOnClickListener(this);
        }

        // Optional name fields get the plain caption as hint instead of the required one.
        if (!iBrandProperties.isLastNameRequired()) {
            lastNameEditText.setHint(R.string.sign_up_last_name_caption);
        }

        if (!iBrandProperties.isFirstNameRequired()) {
            firstNameEditText.setHint(R.string.sign_up_first_name_caption);
        }


        return rootView;
    }

    /**
     * Creates the allergy and dietary helper and either hides the whole section or wires it up.
     * Every view in each row opens the same bottom sheet for its option, so a tap anywhere on the
     * row works.
     */
    private void setupSignupPreferences(View rootView) {

        alleDietUtil = new AllergiesDietaryUtil(getContext());
        isDisableSignupPreferences = alleDietUtil.isDisableOption();
        if (!isDisableSignupPreferences) {

            LinearLayout allergiesLayout = rootView.findViewById(R.id.layout_allergies_sett);
            LinearLayout dietaryLayout = rootView.findViewById(R.id.layout_dietary_sett);
            LinearLayout dropdownLayoutAll = rootView.findViewById(R.id.layout_dropdown_allergies_sett);
            LinearLayout dropdownLayoutDiet = rootView.findViewById(R.id.layout_dropdown_dietary_sett);
            TextView signupPrefHeaderTxt = rootView.findViewById(R.id.txt_allergies_dietary_header);
            TextView allergiesLabel = rootView.findViewById(R.id.lbl_allergies_sett);
            TextView dietaryLabel = rootView.findViewById(R.id.lbl_dietary_sett);
            editAllergies = rootView.findViewById(R.id.edit_allergies_sett);
            editDietary = rootView.findViewById(R.id.edit_dietary_sett);

            CommonUtils.setTextViewStyle(context, editAllergies, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(context, editDietary, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(context, allergiesLabel, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(context, dietaryLabel, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(context, signupPrefHeaderTxt, TextViewUtils.TextViewTypes.LABELS);


            // Prepares the preference data for both options before the label texts are read from
            // the helper.
            alleDietUtil.generatePreferenceData(AllergiesDietaryUtil.OPTION_VIEW_ALL);
            String allString = alleDietUtil.getPrefAllergies();
            String dietString = alleDietUtil.getPrefDietary();


            // getExtendedAttributes compares the field text with these same helper strings,
            // ignoring case, to tell whether the user picked anything.
            allergiesLabel.setText(allString.toLowerCase());
            dietaryLabel.setText(dietString.toLowerCase());


            editAllergies.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));
            allergiesLabel.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));
            allergiesLayout.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));
            dropdownLayoutAll.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));


            editDietary.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));
            dietaryLabel.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));
            dietaryLayout.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));
            dropdownLayoutDiet.setOnClickListener(v -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));

        } else {
            //sign up pref layout
            rootView.findViewById(R.id.layout_signup_pref).setVisibility(View.GONE);
        }
    }

    /**
     * The SMS switches are looked up only when the cached client config enables them. Otherwise
     * they stay null, and neither their state nor their attributes are read or sent. The
     * email-marketing switch is always set up.
     */
    private void initSwitches(View rootView) {
        LinearLayout smsOrderLayout = (LinearLayout) rootView.findViewById(R.id.layout_sms_order_switch);
        LinearLayout smsMktLayout = (LinearLayout) rootView.findViewById(R.id.layout_sms_mkt_switch);


        AppConfigResponse cachedResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        if (cachedResponse != null) {
            clientConfig = cachedResponse.getClientConfig();
            if (clientConfig != null) {
                // getSms() is dereferenced without a null check, so a client config without an SMS
                // section would fail here.
                if (clientConfig.getSms().isEnabledOrdering()) {
                    smsOrderLayout.setVisibility(View.VISIBLE);
                    switchSmsOrder = rootView.findViewById(R.id.switch_sms_order);
                    CommonUtils.setTextViewStyle(requireContext(), switchSmsOrder, TextViewUtils.TextViewTypes.TOGGLE_BUTTONS_TEXT);
                }

                if (clientConfig.getSms().isEnabledMarketing()) {
                    smsMktLayout.setVisibility(View.VISIBLE);
                    switchSmsMkt = rootView.findViewById(R.id.switch_sms_mkt);
                    CommonUtils.setTextViewStyle(requireContext(), switchSmsMkt, TextViewUtils.TextViewTypes.TOGGLE_BUTTONS_TEXT);
                }

            }
        }

        switchEmlMkt = (Switch) rootView.findViewById(R.id.switch_eml_mkt);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), switchEmlMkt, TextViewUtils.TextViewTypes.TOGGLE_BUTTONS_TEXT);
    }

    /**
     * Passes the field's current text so the sheet can preselect it. The chosen list comes back
     * through selectedOptionAllergiesDietary.
     */
    private void openBottomSheet(String option) {

        String listString = alleDietUtil.getEditString(option, editAllergies, editDietary);

        alleDietUtil.openAllergiesDietaryBottomSheet(SettingsGeneralFragment.this, option, listString);

    }

    /**
     * Stores the returned list in the helper and refreshes only the field that matches the option.
     * Any option other than allergies is treated as dietary.
     */
    @Override
    public void selectedOptionAllergiesDietary(String option, List<String> optionList) {

        if (option.equals(AllergiesDietaryUtil.OPTION_ALLERGIES)) {
            alleDietUtil.setSelectedAllegeList(optionList);
            alleDietUtil.updateEditTextViews(option, editAllergies, null);

        } else {
            alleDietUtil.setSelectedDieatList(optionList);
            alleDietUtil.updateEditTextViews(option, null, editDietary);
        }
    }

    /**
     * Gives a label the shared label style, using the static context.
     */
    private void applyLabelFonts(TextView tr) {
        CommonUtils.setTextViewStyle(context, tr, TextViewUtils.TextViewTypes.LABELS);
    }


    /**
     * Reads the flag recording registration with the server. It decides the push switch's starting
     * state, overriding the stored user preference.
     */
    private boolean isGCMRegistered() {
        return CommonUtils.getBooleanPreference(getActivity().getApplicationContext(),
                "gcmRegisteredWithServer");
    }

    /**
     * A RESULT_OK result for the terms request restores the checkbox from the returned extra and
     * makes the caption clickable again. Every other result is handed to the Facebook callback
     * manager when one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TermsOfUseActivity.TOU_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isTouChecked = data.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(isTouChecked);
            }
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        } else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Unbinding throws when the connection is not bound, which happens when onResume found a
     * cached response and never bound. The exception is logged and ignored.
     */
    @Override
    public void onStop() {
        try {
            thisActivity.unbindService(userManagementServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Error Occurred: " + e.getMessage());
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes the cached response so a new instance loads again, and resets the static
     * rather-not-say flag, which would otherwise carry over to the next instance.
     */
    @Override
    public void onDestroy() {
        IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_SETTINGS_RESPONSE);
        isIdRatherNotSaySelectedForDOB = false;
        super.onDestroy();
    }

    /**
     * On connect, the binder is cast to the service's LocalBinder, this fragment is registered as
     * its listener and the details fetch starts. Because of this, every bind, including the rebind
     * after an update, reloads the form.
     */
    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            userManagementService = ((LocalBinder<UserManagementService>) service).getService();
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(SettingsGeneralFragment.this);
            }

            getUserDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            userManagementService = null;
        }
    };

    /**
     * Chooses the action by view identity or id. Some views are matched by id, and the month case
     * also requires that no month was loaded from the server.
     */
    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            Log.d(TAG, "Save button pressed");
            if (isUserDataValid()) {
                // The flag is set before the request, so a failure dialog's retry repeats the
                // update.
                isUpdatingUserDetails = true;
                clearErrorText();
                updateUserDetails();
                IncentivioAplication.getContext().getSharedPreferences("myPreference",
                        Context.MODE_PRIVATE).edit().putBoolean("isGCMEnabled", pushNotificationToggleButton.isChecked()).apply();
                // The rather-not-say choices are saved only when made. setGender and
                // setDOBReceived show them again when the server returns no value.
                if (isIdRatherNotSaySelectedForGender) {
                    CommonUtils.saveBooleanPreference(getActivity(), "id_rather_not_say_gender_pref_key", true);
                }
                if (isIdRatherNotSaySelectedForDOB) {
                    CommonUtils.saveBooleanPreference(getActivity(), "id_rather_not_say_dob_pref_key", true);
                }
            }
        } else if (v.getId() == R.id.dob) {
            openDatePicker();
        } else if (v == changePwdButton) {
            Log.d(TAG, "Change Password button clicked.");
            // Highlights the link and disables it. openChangePwdActivity restores both after one
            // second.
            Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
            wordtoSpan.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            changePwdButton.setText(wordtoSpan);
            changePwdButton.setClickable(false);
            openChangePwdActivity();
        } else if (v == myAddressesBtn) {
            Log.d(TAG, "My Addresses button clicked.");
            Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.settings_my_addresses_button_caption_html)));
            wordtoSpan.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            myAddressesBtn.setText(wordtoSpan);
            myAddressesBtn.setClickable(false);
            openMyAddressesActivity();
        } else if (v.getId() == R.id.settings_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        } else if (v.getId() == R.id.dob_month && !isAMonthAvailable) {
            MonthPickerDialog();
        }
    }

    /**
     * Single-choice dialog over the gender array. The chosen text is written into the field, and
     * getGenderSelected maps it back to "FEMALE", "MALE" or null when building the request.
     */
    private void openGenderSelectionDialog() {
        final String[] genderItems = getResources().getStringArray(R.array.optional_gender_selection);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderItems);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sign_up_optional_gender_dialog_title).setSingleChoiceItems(genderAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isIdRatherNotSaySelectedForGender = genderItems[which].equalsIgnoreCase(getString(R.string.gender_optional_selection_i_d_rather_not_say_text));
                optionalGenderEditText.setText(genderItems[which]);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears the errors on every validated field. It branches on the birth-month flag because only
     * one of the two date fields exists.
     */
    private void clearErrorText() {
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        emailEditText.setError(null);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            dobMonthEditText.setError(null);
        } else {
            dobEditText.setError(null);
        }
        termsOfUseCheckBox.setError(null);
        if (phoneNumberMaskedEditText != null) {
            phoneNumberMaskedEditText.setError(null);
        }
        if (postalCodeEditText != null) {
            postalCodeEditText.setError(null);
        }
    }

    /**
     * Reuses one picker and shows it only when it is not already added, so two fast taps cannot
     * add it twice. resetSelection only allows a date to be set again, so cancelling the picker
     * keeps the stored date.
     */
    private void openDatePicker() {
        if (datePickerFragment == null) {
            datePickerFragment = new DobPickerFragment();
        }
        if (!datePickerFragment.isAdded()) {
            datePickerFragment.resetSelection();
            // Changes the process-wide default locale before the picker shows, so the dialog is
            // built with the app's locale.
            Locale.setDefault(CommonUtils.getLocale());
            datePickerFragment.show(thisActivity.getFragmentManager(), "datePicker");
        }
    }

    /**
     * Shows the change-password sheet, then after 1000 ms restores the link caption and
     * clickability. The isAdded check avoids calling getString on a detached fragment.
     */
    private void openChangePwdActivity() {
        ChangePasswordBottomFragment withOldPass = ChangePasswordBottomFragment.newInstance();
        withOldPass.show(getFragmentManager(), "openfragment");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    changePwdButton.setText(Html.fromHtml(getString(R.string.settings_change_pwd_button_caption_html)));
                changePwdButton.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Opens the addresses screen and, like the password link, restores the caption and click state
     * after one second.
     */
    private void openMyAddressesActivity() {

        Intent intent = new Intent(getActivity(), AddressesActivity.class);
        thisActivity.startActivity(intent);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    myAddressesBtn.setText(Html.fromHtml(getString(R.string.settings_my_addresses_button_caption_html)));
                myAddressesBtn.setClickable(true);
            }
        }, 1000);
    }

    /**
     * Runs every check without stopping early, so all failing fields show their errors together,
     * and returns false if any check that blocks saving failed. An empty email always fails. The
     * email format is only checked when the brand requires an email.
     */
    private boolean isUserDataValid() {
        boolean isValid = true;
        String emailId = emailEditText.getText().toString().toLowerCase();
        if (iBrandProperties.isFirstNameRequired()) {
            if (firstNameEditText.getText() == null || Validator.isEmpty(firstNameEditText.getText().toString().trim())) {
                isValid = false;
                firstNameEditText.setError(getString(R.string.first_name_empty_error));
            }
        }
        if (iBrandProperties.isLastNameRequired()) {
            if (lastNameEditText.getText() == null || Validator.isEmpty(lastNameEditText.getText().toString().trim())) {
                isValid = false;
                lastNameEditText.setError(getString(R.string.last_name_empty_error));
            }
        }
        if (emailId.matches("")) {
            isValid = false;
            emailEditText.setError(getString(R.string.email_empty_error));
        } else if (iBrandProperties.isEmailRequired()) {
            if (emailId == null || !Validator.isValidEmail(emailId.trim())) {
                isValid = false;
                emailEditText.setError(getString(R.string.email_invalid_error));
            }
        }

        // A missing date of birth blocks saving; month mode has no date field
        if (iBrandProperties.isDOBRequired() && dobEditText != null) {
            if (dobEditText.getText() == null || Validator.isEmpty(dobEditText.getText().toString().trim())) {
                isValid = false;
                dobEditText.setError("Please select your date of birth");
            }
        }
        // Optional phone: with nothing entered, getPhoneNumber returns " " and no error is set. A
        // partial entry such as "(555) 12" has 5 digits, fewer than 10, and is flagged.
        if (phoneNumberMaskedEditText != null) {
            if (!iBrandProperties.isPhoneNumberRequired()) {
                if (phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10) {
                    if (!getPhoneNumber().equalsIgnoreCase(" ")) {
                        isValid = false;
                        phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                    }
                }
            }
        }

        // Required phone: anything under 10 digits fails, including an empty field.
        if (phoneNumberMaskedEditText != null) {
            if (iBrandProperties.isPhoneNumberRequired()) {
                if (phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10) {
                    isValid = false;
                    phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                }
            }
        }

        // Postal checks run in order and the first failure wins. A blank field is an error only
        // when the code is mandatory; a filled field must first pass the length check against the
        // integer resource, then the postal format check.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            if (postalCodeEditText != null) {
                if (postalCodeEditText.getText() == null || Validator.isEmpty(postalCodeEditText.getText().toString().trim())) {
                    if (incentivioAplication.getBrand().isPostalCodeMandatory()) {
                        isValid = false;
                        postalCodeEditText.setError(getString(R.string.postal_code_empty_error));
                    } else {
                        postalCodeEditText.setError(null);
                    }
                } else if (!Validator.isValidZipCode(postalCodeEditText.getText().toString().trim(), getResources().getInteger(R.integer.max_length_for_zip_code))) {
                    isValid = false;
                    postalCodeEditText.setError(getString(R.string.postal_code_validation_error));
                } else if (!Validator.isValidPostalCode(postalCodeEditText.getText().toString().trim())) {
                    isValid = false;
                    postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
                } else {
                    postalCodeEditText.setError(null);
                }
            }
        }
        // An unchecked terms box blocks saving and shows a dialog whose OK button only closes it.
        if (!termsOfUseCheckBox.isChecked()) {
            isValid = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.terms_of_use_not_accept_error));
            builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        return isValid;
    }

    /**
     * Keeps only the digits, so "(555) 123-4567" becomes "5551234567". An empty result becomes a
     * single space. Validation treats that space as "nothing entered", and it is also what the
     * update request carries.
     */
    private String getPhoneNumber() {
        String phoneNumber = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        phoneNumber = phoneNumber.matches("") ? " " : phoneNumber;
        return phoneNumber;
    }

    /**
     * Counts only digits, so the mask's parentheses, space and dash do not count towards the
     * 10-digit minimum.
     */
    private int getPhoneNumbersCount() {
        String phoneNumber = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        return phoneNumber.length();
    }

    /**
     * Returns the trimmed postal code, or an empty string when the field is hidden, missing or
     * blank.
     */
    private String getPostalCode() {
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            if (postalCodeEditText != null && !postalCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                return postalCodeEditText.getText().toString().trim();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Builds the update request from the form. Blank names become null, the email is trimmed and
     * lower-cased, and phone and address are set only when their fields exist. Language and
     * acquisition source are fixed. The profile image URL is copied from the cached details
     * response so the request carries the existing value.
     */
    private UpdateUserDetailsRequest generateUserUpdateData() {
        UpdateUserDetailsRequest updateUserDetailsRequest = new UpdateUserDetailsRequest();
        updateUserDetailsRequest.setFirstName(firstNameEditText.getText().toString().trim().equalsIgnoreCase("") ? null : firstNameEditText.getText().toString().trim());
        updateUserDetailsRequest.setLastName(lastNameEditText.getText().toString().trim().equalsIgnoreCase("") ? null : lastNameEditText.getText().toString().trim());
        updateUserDetailsRequest.setGender(getGenderSelected());
        updateUserDetailsRequest.setEmail(emailEditText.getText().toString().trim().toLowerCase());
        if (phoneNumberMaskedEditText != null) {
            updateUserDetailsRequest.setPhoneNumber(getPhoneNumber());
        }
        if (postalCodeEditText != null) {
            Address address = new Address();
            address.setPostalCode(getPostalCode());
            updateUserDetailsRequest.setAddress(address);
        }
        updateUserDetailsRequest.setDateOfBirth(getDOBSelected());
        updateUserDetailsRequest.setBaseLanguagePrefrerence("EN");
        updateUserDetailsRequest.setHowAcquired("THROUGH_AN_ANDROID");
        updateUserDetailsRequest.setExtendedAttributes(getExtendedAttributes());
        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                .get("user_details_cache");
        if (userDetailsResponse != null) {
            updateUserDetailsRequest.setUserProfileImageUrl(userDetailsResponse.getUserProfileImageUrl());
        }
        return updateUserDetailsRequest;
    }

    /**
     * Returns null when no date is stored or the field shows the rather-not-say text. The
     * short-circuit means dobEditText is only read when dateOfBirth is not empty.
     */
    private String getDOBSelected() {
        if (!dateOfBirth.equalsIgnoreCase("") && !dobEditText.getText().toString().trim().equalsIgnoreCase(getString(R.string.dob_optional_selection_i_d_rather_not_say_text))) {
            return dateOfBirth;
        }
        return null;
    }

    /**
     * A server date such as "1990-03-07" is stored as is and shown as "03-07-1990". If parsing
     * fails, the stored value is kept and the field is left unchanged. A null date clears both and
     * shows rather-not-say only if that preference was saved earlier.
     */
    private void setDOBReceived(String dob) {
        if (dob != null) {
            SettingsGeneralFragment.dateOfBirth = dob;
            Calendar cal = getParseDateCalendar(dob, "yyyy-MM-dd");
            if (cal != null) {
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                dobEditText.setText(formatDate(year, month, day));
            }
        } else {
            SettingsGeneralFragment.dateOfBirth = "";

            if (sharedPreferences.getBoolean("id_rather_not_say_dob_pref_key", false)) {
                dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
            } else {
                dobEditText.setText("");
            }
        }
    }

    /**
     * In the DEFAULT login flow, a checked switch means "FEMALE" and an unchecked one "MALE". In
     * other flows, the field text is compared with the localized female and male captions, and
     * anything else, including rather-not-say or blank, gives null.
     */
    private String getGenderSelected() {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            return genderSwitch.isChecked() ? "FEMALE" : "MALE";
        } else {
            if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(context.getResources().getString(R.string.optional_gender_selection_female_text))) {
                return "FEMALE";
            } else if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(context.getResources().getString(R.string.optional_gender_selection_male_text))) {
                return "MALE";
            } else {
                return null;
            }
        }
    }

    /**
     * Reverse of getGenderSelected. In the DEFAULT flow only "FEMALE" changes the switch, to
     * checked. In other flows, an unknown or null gender shows rather-not-say when that preference
     * is set, or clears the field.
     */
    private void setGender(String gender) {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            if (gender != null && gender.equals("FEMALE")) {
                genderSwitch.setChecked(true);
            }
        } else {
            if (gender != null && gender.equalsIgnoreCase("FEMALE")) {
                optionalGenderEditText.setText(getString(R.string.optional_gender_selection_female_text));
            } else if (gender != null && gender.equalsIgnoreCase("MALE")) {
                optionalGenderEditText.setText(getString(R.string.optional_gender_selection_male_text));
            } else {
                if (sharedPreferences.getBoolean("id_rather_not_say_gender_pref_key", false)) {
                    optionalGenderEditText.setText(getString(R.string.gender_optional_selection_i_d_rather_not_say_text));
                } else {
                    optionalGenderEditText.setText("");
                }
            }
        }
    }

    /**
     * Hides the loading spinner before anything else. A non-null response is cached under both
     * keys: "user_details_cache" feeds generateUserUpdateData, and the settings key stops onResume
     * from reloading. When this load follows a successful update, the screen is left.
     */
    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse response) {
        hideInnerProgress();
        if (response == null) {
            Log.d(TAG, "Empty result received for User account details");

        } else {
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                    .put("user_details_cache", response);
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                    .put(CACHE_KEY_SETTINGS_RESPONSE, response);
            setValues(response);

            if (isUserUpdatedSuccessfully) {
                thisActivity.onBackPressed();
            }
        }
    }

    /**
     * Copies a details response into the form. Which date field is filled depends on the
     * birth-month flag, and the extended-attribute, employee, movie, switch and allergy sections
     * each run only when their flag or field allows.
     */
    private void setValues(UserDetailsResponse response) {

        firstNameEditText.setText(getFirstName(response));
        lastNameEditText.setText(getLastName(response));
        if (iBrandProperties.isSelectBirthMonthEnabled()) {
            // The month comes from the extended attributes map under a key read from a string
            // resource.
            String birthOfMonth = response.getExtendedAttributes().get(getString(R.string.sign_up_user_birth_month_attribute_value));
            if (birthOfMonth != null && !birthOfMonth.equalsIgnoreCase("")) {
                // Set this as true when update the month with the old info
                isAMonthAvailable = true;
                // Capitalize first letter
                String newMonth = birthOfMonth.substring(0, 1).toUpperCase() + birthOfMonth.substring(1).toLowerCase();
                dobMonthEditText.setText(newMonth);
                // Shows the loaded month in a fixed grey colour.
                dobMonthEditText.setTextColor(Color.parseColor("#808080"));
            }
        } else {
            String dob = response.getDateOfBirth();
            setDOBReceived(dob);
        }

        emailEditText.setText(response.getEmail());

        setGender(response.getGender());

        if (iBrandProperties.isUserInfoExtendedAttributesEnabled()) {
            setExtendedAttributes(response.getExtendedAttributes());
        }
        if (phoneNumberMaskedEditText != null) {
            if (!CommonUtils.isStringEmpty(response.getPhoneNumber())) {
                phoneNumberMaskedEditText.setText(response.getPhoneNumber());
            }
        }
        if (postalCodeEditText != null) {
            if (response.getAddress() != null && response.getAddress().getPostalCode() != null) {
                postalCodeEditText.setText(response.getAddress().getPostalCode());
            }
        }
        // When the brand forbids name edits, users whose "EMPLOYEE" attribute equals "TRUE",
        // ignoring case, get both name fields disabled and shaded.
        if (!iBrandProperties.isFirstNameLastNameEditable()) {
            if (response.getExtendedAttributes() != null) {
                if ("TRUE".equalsIgnoreCase(response.getExtendedAttributes().get("EMPLOYEE"))) {
                    firstNameEditText.setEnabled(false);
                    lastNameEditText.setEnabled(false);
                    firstNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                    lastNameEditText.setBackgroundResource(R.color.edit_text_disabled_color);
                }
            }
        }

        if (iBrandProperties.isMovieDetailsRequired() && response.getExtendedAttributes() != null) {
            if (favoriteMovieEditText != null) {
                favoriteMovieEditText.setText(response.getExtendedAttributes().get(getString(R.string.sign_up_favorite_movie_attribute_key)));
                InputFilter[] FilterArray = new InputFilter[1];
                // The length limit comes from an integer resource. Input filters apply to later
                // edits, so the text set above is not cut.
                FilterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
                favoriteMovieEditText.setFilters(FilterArray);
            }

            if (favoriteMovieQuoteEditText != null) {
                favoriteMovieQuoteEditText.setText(response.getExtendedAttributes().get(getString(R.string.sign_up_favorite_movie_quote_attribute_key)));
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
                favoriteMovieQuoteEditText.setFilters(FilterArray);
            }

            if (barDisplayCheckBox != null) {
                // The stored flag is inverted for the checkbox: "true" unchecks it, while a
                // missing or other value parses as false and checks it. getExtendedAttributes
                // writes the inverse back, "FALSE" when checked.
                boolean bardisplay = Boolean.parseBoolean(response.getExtendedAttributes().get(getString(R.string.sign_up_bar_display_check_box_value_attribute_key)));
                barDisplayCheckBox.setChecked(!bardisplay);
            }
        }
        setupSmsSwitchVisibility(response.getExtendedAttributes());
        if (!isDisableSignupPreferences) {
            setExtendAttrUserAllergiesDietary(response.getExtendedAttributes());

        }

    }


    /**
     * Despite its name, it sets switch states rather than visibility. Boolean.parseBoolean turns a
     * missing key into false. The SMS switches are touched only when the client config enables SMS
     * and the switch was created in initSwitches.
     */
    private void setupSmsSwitchVisibility(HashMap<String, String> attributeMap) {

        boolean emaildisplay = attributeMap != null && Boolean.parseBoolean(attributeMap.get(getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key)));
        if (attributeMap != null && clientConfig != null && clientConfig.getSms().isEnabled()) {
            boolean isSmsOrder = Boolean.parseBoolean(attributeMap.get(getString(R.string.attribute_key_transactional_sms)));
            boolean isSmsMkt = Boolean.parseBoolean(attributeMap.get(getString(R.string.attribute_key_marketing_sms)));
            if (switchSmsOrder != null) {
                switchSmsOrder.setChecked(isSmsOrder);
            }
            if (switchSmsMkt != null) {
                switchSmsMkt.setChecked(isSmsMkt);
            }
        }

        if (switchEmlMkt != null) {
            switchEmlMkt.setChecked(emaildisplay);
        }

    }

    /**
     * Passes the stored allergy and dietary strings to the helper when the map exists, then always
     * refreshes both fields from the helper.
     */
    private void setExtendAttrUserAllergiesDietary(HashMap<String, String> attribMap) {
        if (attribMap != null) {
            String allergies = attribMap.get(getResources().getString(R.string.sign_up_user_allergies_attribute_value));
            String dietary = attribMap.get(getResources().getString(R.string.sign_up_user_dietary_attribute_value));
            alleDietUtil.setExtendAttrUserAllergies(allergies);
            alleDietUtil.setExtendAttrUserDietary(dietary);
        }
        alleDietUtil.updateEditTextViews(editAllergies, editDietary);

    }


    /**
     * A literal "null" string from the server is treated like a missing name and shown as empty.
     */
    private String getLastName(UserDetailsResponse response) {
        return response.getLastName() != null && !response.getLastName().equalsIgnoreCase("null") ? response.getLastName() : "";
    }

    private String getFirstName(UserDetailsResponse response) {
        return response.getFirstName() != null && !response.getFirstName().equalsIgnoreCase("null") ? response.getFirstName() : "";
    }

    /**
     * Builds the extended attributes map for the update request. Each section is added only under
     * its brand flag or when its view exists. Blank texts become null or "" depending on the key,
     * and switches become "TRUE" or "FALSE".
     */
    private HashMap<String, String> getExtendedAttributes() {
        HashMap<String, String> extendedAttributes = new HashMap<>();
        if (iBrandProperties.isUserInfoExtendedAttributesEnabled()) {
            if (optionOneEditText != null && !optionOneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), optionOneEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), null);
            }
            List<String> selectedOptions = new ArrayList<>();
            if (categoryListOptionOneCheckBox != null && categoryListOptionOneCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_one));
            }
            if (categoryListOptionTwoCheckBox != null && categoryListOptionTwoCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_two));
            }
            if (categoryListOptionThreeCheckBox != null && categoryListOptionThreeCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_three));
            }
            if (categoryListOptionFourCheckBox != null && categoryListOptionFourCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_four));
            }
            if (categoryListOptionFiveCheckBox != null && categoryListOptionFiveCheckBox.isChecked()) {
                selectedOptions.add(getResources().getString(R.string.sign_up_option_category_list_option_five));
            }
            // Builds a single-quoted list: options one and three checked gives
            // "['<one>','<three>']" with their resource texts, and none checked gives "[]".
            // setExtendedAttributes reads this back with JSONArray.
            String optionsList = "[";
            for (int i = 0; i < selectedOptions.size(); i++) {
                optionsList += "'" + selectedOptions.get(i) + "'";
                if (i < selectedOptions.size() - 1) {
                    optionsList += ",";
                }
            }
            optionsList += "]";
            extendedAttributes.put(getResources().getString(R.string.sign_up_option_category_list_option_value), optionsList);
        }
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            extendedAttributes.put(getResources().getString(R.string.sign_up_postal_code_attribute_key), getPostalCode());
        }
        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {
            if (favoriteMovieEditText != null && !favoriteMovieEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), favoriteMovieEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), "");
            }
            if (favoriteMovieQuoteEditText != null && !favoriteMovieQuoteEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), favoriteMovieQuoteEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), "");
            }
            if (barDisplayCheckBox != null) {
                if (barDisplayCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "FALSE");
                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "TRUE");
                }
            }
        }

        if (switchSmsOrder != null) {
            extendedAttributes.put(getResources().getString(R.string.attribute_key_transactional_sms), getCheckBoxStatus(switchSmsOrder.isChecked()));
        }
        if (switchSmsMkt != null) {
            extendedAttributes.put(getResources().getString(R.string.attribute_key_marketing_sms), getCheckBoxStatus(switchSmsMkt.isChecked()));
        }
        if (switchEmlMkt != null) {
            extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), getCheckBoxStatus(switchEmlMkt.isChecked()));
        }
        // A non-blank month field sends birthMonth, which is set only by MonthPickerDialog. A
        // blank field sends "".
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {

            if (dobMonthEditText != null && !dobMonthEditText.getText().toString().trim().equalsIgnoreCase("")) {

                extendedAttributes.put(getResources().getString(R.string.sign_up_user_birth_month_attribute_value), birthMonth);
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_user_birth_month_attribute_value), "");
            }
        }
        // An allergy or dietary value is sent only when the field text differs, ignoring case,
        // from the helper's default label. It is sent upper-cased.
        if (!isDisableSignupPreferences) {
            if (editAllergies != null) {
                String allString = editAllergies.getText().toString();
                if (!allString.equalsIgnoreCase(alleDietUtil.getPrefAllergies())) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_user_allergies_attribute_value), allString.toUpperCase());
                }
            }
            if (editDietary != null) {
                String dietString = editDietary.getText().toString();
                if (!dietString.equalsIgnoreCase(alleDietUtil.getPrefDietary())) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_user_dietary_attribute_value), dietString.toUpperCase());
                }
            }
        }

        return extendedAttributes;
    }

    /**
     * Fills the option-one field and checks each category box whose resource text appears in the
     * stored list. Boxes are only checked, never unchecked here. Parse errors and missing resource
     * fields are logged and skipped, so the rest of the form still loads.
     */
    private void setExtendedAttributes(HashMap<String, String> extendedAttributes) {
        if (extendedAttributes != null && extendedAttributes.containsKey(getResources().getString(R.string.sign_up_layout_option_one_value))) {
            if (optionOneEditText != null) {
                optionOneEditText.setText(extendedAttributes.get(getResources().getString(R.string.sign_up_layout_option_one_value)));
            }
        }
        if (extendedAttributes != null && extendedAttributes.containsKey(getResources().getString(R.string.sign_up_option_category_list_option_value))) {
            Log.v(TAG, "Extended Attributes:CategoryList::" + extendedAttributes.get(getResources().getString(R.string.sign_up_option_category_list_option_value)));
            try {
                // JSONArray parsing accepts the single-quoted list that getExtendedAttributes
                // writes.
                JSONArray optionsJsonArray = new JSONArray(extendedAttributes.get(getResources().getString(R.string.sign_up_option_category_list_option_value)));
                for (int i = 0; i < optionsJsonArray.length(); i++) {
                    String optionValue = optionsJsonArray.getString(i);
                    if (optionValue != null) {
                        if (optionValue.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_one))) {
                            if (categoryListOptionOneCheckBox != null) {
                                categoryListOptionOneCheckBox.setChecked(true);
                            }
                        }
                        if (optionValue.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_two))) {
                            if (categoryListOptionTwoCheckBox != null) {
                                categoryListOptionTwoCheckBox.setChecked(true);
                            }
                        }
                        if (optionValue.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_three))) {
                            if (categoryListOptionThreeCheckBox != null) {
                                categoryListOptionThreeCheckBox.setChecked(true);
                            }
                        }
                        if (optionValue.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_four))) {
                            if (categoryListOptionFourCheckBox != null) {
                                categoryListOptionFourCheckBox.setChecked(true);
                            }
                        }
                        if (optionValue.equalsIgnoreCase(getResources().getString(R.string.sign_up_option_category_list_option_five))) {
                            if (categoryListOptionFiveCheckBox != null) {
                                categoryListOptionFiveCheckBox.setChecked(true);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.v(TAG, "Extended Attributes:JSONException::" + e.getMessage());
                e.printStackTrace();
            } catch (NoSuchFieldError e) {
                Log.v(TAG, "Extended Attributes:NoSuchFieldError::" + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.v(TAG, "Extended Attributes:Exception::" + e.getMessage());
                e.printStackTrace();
            }
        }
        // The month is shown only when the key exists and the month field was created. The same
        // capitalising as in setValues applies.
        if (extendedAttributes != null && extendedAttributes.containsKey(getResources().getString(R.string.sign_up_user_birth_month_attribute_value))
                && dobMonthEditText != null) {

            String setBirthMonth = extendedAttributes.get(getResources().getString(R.string.sign_up_user_birth_month_attribute_value));
            if (setBirthMonth != null && !setBirthMonth.isEmpty()) {
                // Set this as true when update the month with the old info
                isAMonthAvailable = true;
                // Capitalize first letter
                String newMonth = setBirthMonth.substring(0, 1).toUpperCase() + setBirthMonth.substring(1).toLowerCase();
                dobMonthEditText.setText(newMonth);
                dobMonthEditText.setTextColor(Color.parseColor("#808080"));
            }
        }
    }

    /**
     * Token errors go back through the auth-failure helper. Other errors with a description show
     * it as a custom error, which has no retry. Errors without a description show the generic
     * error, whose retry calls getUserDetails again.
     */
    @Override
    public void onGetUserDetailsError(IncentivioException incentivioException) {
        hideInnerProgress();
        if (incentivioException != null && incentivioException.getErrorDescription() != null &&
                (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else if (incentivioException != null && incentivioException.getErrorDescription() != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    incentivioException.getErrorDescription());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * A null response only toasts a failure and leaves isUpdatingUserDetails false. A non-null
     * response always clears the cached settings, but only status 200 shows the success toast and
     * allows leaving the screen.
     */
    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
        stopProgressDialog();
        isUpdatingUserDetails = false;
        if (updateUserDetailsResponse == null) {
            Toast.makeText(getActivity(), R.string.message_user_account_update_failed, Toast.LENGTH_LONG).show();
        } else {
            if (updateUserDetailsResponse.getStatusCode() == 200) {
                Toast.makeText(getActivity(), R.string.message_user_account_update_success, Toast.LENGTH_LONG).show();
                isUserUpdatedSuccessfully = true;
            }
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().remove(CACHE_KEY_SETTINGS_RESPONSE);

            // refreshing the drawer profile
            if (incentivioAplication.getBrand().isDrawerProfileEnabled()) {
                try {
                    thisActivity.unbindService(userManagementServiceConnection);
                } catch (Exception e) {
                    Log.v(TAG, "Error Occurred: " + e.getMessage());
                }
                loadUserDetailsFromService();
            } else {
                if (isUserUpdatedSuccessfully) {
                    // Without a drawer profile, the screen is left straight away: back when bottom
                    // tabs are on, otherwise the host activity loads its home fragment.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
                        thisActivity.onBackPressed();
                    } else {
                        FragmentManager fragmentManager = getFragmentManager();
                        ((MainActivity) getActivity()).loadHomeFragment(fragmentManager);
                    }
                }
            }
        }
    }

    /**
     * Sorts update failures. Token errors request the sign-in screen. A meaningful message and
     * description shows the description. "Exception Occurred." with an SSLException in the
     * description shows the no-internet dialog. Everything else shows the generic dialog. Every
     * non-custom dialog's retry repeats the update.
     */
    @Override
    public void onUpdateUserDetailsError(IncentivioException incentivioException) {
        stopProgressDialog();
        if (incentivioException != null) {
            if (incentivioException.getErrorDescription() != null && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
                }
            } else if (incentivioException.getErrorMessage() != null &&
                    !incentivioException.getErrorMessage().equalsIgnoreCase("Error") &&
                    !incentivioException.getErrorMessage().equalsIgnoreCase("Exception Occurred.") &&
                    incentivioException.getErrorDescription() != null &&
                    !incentivioException.getErrorDescription().equalsIgnoreCase("Error")) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        incentivioException.getErrorDescription());
            } else if (incentivioException.getErrorMessage() != null &&
                    incentivioException.getErrorMessage().equalsIgnoreCase("Exception Occurred.") &&
                    incentivioException.getErrorDescription() != null &&
                    incentivioException.getErrorDescription().contains("javax.net.ssl.SSLException")) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                        null);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Swaps the loading spinner for the form after any details response, success or error.
     */
    private void hideInnerProgress() {
        progressGeneral.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the asynchronous details fetch when a connection is available. The result arrives in
     * onGetUserDetailsSuccess or onGetUserDetailsError. A synchronous failure or a missing
     * connection shows a dialog whose retry calls this method again.
     */
    private void getUserDetails() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            isGettingUserDetails = true;
            try {
                userManagementService.getUserAccountDetails();
            } catch (IncentivioException incentivioException) {
                incentivioException.printStackTrace();
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * The progress dialog is shown before the request and closed by the success or error callback,
     * or here when the call throws at once. Both failure dialogs are NO_INTERNET, and their retry
     * calls this method again.
     */
    private void updateUserDetails() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            showProgressDialog(getString(R.string.prog_title_update_user_details));
            try {
                userManagementService.updateUserAccountDetails(generateUserUpdateData());
            } catch (IncentivioException incentivioException) {
                stopProgressDialog();
                incentivioException.printStackTrace();
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                        null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * Every activity started for a result from this fragment, including the terms screen, also
     * gets the slide-up transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(thisActivity);
    }

    /**
     * Date-of-birth picker. It is static, so it reaches the form only through the static
     * dobEditText, dateOfBirth and isIdRatherNotSaySelectedForDOB fields.
     */
    public static class DobPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Created on the first onCreateDialog and kept for later showings.
         */
        Calendar calendar;
        /**
         * onDateSet stores a date only while this is true. Cancelling or choosing rather-not-say
         * sets it false, and resetSelection sets it true before each showing.
         */
        boolean setDate = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            try {
                // Reads the field's shown date with the device's short date pattern after changing
                // '-' to '/'. For example, "03-07-1990" becomes "03/07/1990". If parsing fails,
                // for example with an empty field or the rather-not-say text, the calendar keeps
                // its previous or current date.
                SimpleDateFormat sdf = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateFormat(getActivity())).toPattern(), Locale.US);
                calendar.setTime(sdf.parse(dobEditText.getText().toString().trim().replace('-', '/')));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);
            // Dates after today cannot be picked.
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            // When a date of birth is optional, the negative button becomes rather-not-say. It
            // shows that text in the field, clears dateOfBirth and sets the static flag that Save
            // persists.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDOBRequired()) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dob_optional_selection_i_d_rather_not_say_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDate = false;
                        isIdRatherNotSaySelectedForDOB = true;
                        dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                        SettingsGeneralFragment.dateOfBirth = "";
                        dialog.dismiss();
                    }
                });
            }
            return dialog;
        }

        /**
         * Called before each showing: allows a date to be set again and keeps the stored date.
         */
        public void resetSelection() {
            setDate = true;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            setDate = false;
            super.onCancel(dialog);
        }

        /**
         * Requires onCreateDialog to have run first, because calendar is null until then.
         */
        public void setDate(int year, int month, int day) {
            calendar.set(year, month, day);
        }

        /**
         * Month is zero-based. (1990, 2, 7) stores "1990-3-7", unpadded, and shows "03-07-1990".
         * When setDate is false, the stored date is cleared instead.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (setDate) {
                dateOfBirth = year + "-" + ((month) + 1) + "-" + day;
                dobEditText.setText(formatDate(year, month, day));
                dobEditText.setError(null);
            } else {
                SettingsGeneralFragment.dateOfBirth = "";
            }

        }

    }

    /**
     * Formats a zero-based month date as "MM-dd-yyyy" in the US locale. For example, (1990, 2, 7)
     * gives "03-07-1990". Starting the calendar from time 0 means the fields not set here have the
     * same fixed values on every call.
     */
    private static String formatDate(int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0L);
        calendar.set(year, month, day);
        return sdf.format(calendar.getTime());
    }

    /**
     * Runs push registration or unregistration off the main thread, then re-enables the push
     * switch.
     */
    class GCMServiceManageAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The single parameter is the switch's new checked state. The stored device id is sent
            // with the register or unregister call, and the choice is then saved as
            // "isGCMEnabled". The returned value is not read.
            boolean register = params[0];

            String deviceId = CommonUtils.getStringPreference(getActivity().getApplicationContext(),
                    "gcmDeviceId");
            if (register)

                ServerUtilities.register(getActivity(), deviceId);
            else {
                ServerUtilities.unregister(getActivity(), deviceId);
            }
            CommonUtils.saveBooleanPreference(getActivity(), "isGCMEnabled", register);

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The switch is re-enabled only while the activity window has focus; otherwise it
            // stays disabled.
            Activity activity = getActivity();
            if (activity != null && activity.hasWindowFocus()) {
                pushNotificationToggleButton.setEnabled(true);
            }
        }
    }

    /**
     * Single-choice month dialog. The displayed name goes into the field, and its upper-cased form
     * goes into birthMonth, which getExtendedAttributes sends. Choosing a month also clears any
     * error on the field.
     */
    public void MonthPickerDialog() {
        final String[] month = getResources().getStringArray(R.array.month_selection);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, month);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.birth_month_dialog_title).setSingleChoiceItems(monthAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                birthMonth = month[which].toUpperCase();
                dobMonthEditText.setText(month[which]);
                dobMonthEditText.setError(null);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Turns a switch state into "TRUE" or "FALSE", the strings that setupSmsSwitchVisibility reads
     * back with Boolean.parseBoolean.
     */
    private String getCheckBoxStatus(boolean status) {
        return (status ? "TRUE" : "FALSE");
    }
}
