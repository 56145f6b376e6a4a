/*
 * Builds and runs a sign-up form. onCreateView inflates the card, shows or hides each section
 * according to brand flags and the fragment mode, and binds UserSignUpService, whose callbacks
 * (onSignUpSuccess, onSignUpError) and the access-code listener report back here. A tap on the
 * sign-up button runs the password-pattern check and field validation, then either verifies the
 * access code first or calls signUp directly. signUp builds a SignUpRequest from the fields and
 * extended attributes and sends it, with a reCAPTCHA token when one is available. On success the
 * credentials may be stored and the user goes to sign-in, to account verification or to the host
 * listener; failures show alert dialogs whose Retry re-runs the step that failed, as tracked by
 * two error flags.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.AllergiesDietaryUtil;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserSignUpListener;
import com.ce.sdk.services.user.UserSignUpService;
import com.ce.sdk.services.user.VerifyAccessCodeListener;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for user registration through Sign Up
 */
public class SignUpFragment extends BaseFragment implements View.OnClickListener, UserSignUpListener, AllergiesDietaryBottomSheetFragment.SelectionListener {

    public static final String SIGN_UP_FRG_TAG = "SignUpFragment";
    /**
     * Argument keys read only in ORDER_AUTHENTICATION mode for delivery orders, where a non-empty
     * value fills the address or apartment field and disables it.
     */
    public static final String EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS = "extras_sign_up_frg_order_address";
    public static final String EXTRAS_SIGN_UP_FRG_ORDER_APT = "extras_sign_up_frg_order_apt";
    private static final String TAG = "SignUpFragment";
    /**
     * Static so the static nested DatePickerFragment can reach them without a fragment reference;
     * onCreateView assigns dobMonthEditText when birth-month selection is enabled and dobEditText
     * otherwise.
     */
    private static EditText dobEditText;
    private static EditText dobMonthEditText;
    /**
     * Date of birth sent with the request, as year-month-day with a one-based, unpadded month and
     * day: 5 January 1990 becomes "1990-1-5". Empty means no date, which getDOBSelected turns into
     * null.
     */
    private static String dateOfBirth = "";
    /**
     * Set by the date picker's "rather not say" button; onClick saves it as a boolean preference
     * after validation passes, and onDestroy resets it to false.
     */
    private static boolean isIdRatherNotSaySelectedForDOB;
    /**
     * Upper-cased month name chosen in MonthPickerDialog, sent as an extended attribute only while
     * the month field shows non-blank text.
     */
    private static String birthMonth = "";
    /**
     * Application context stored by onCreateView and used by most of the styling calls there and
     * in setupSignupPreferences.
     */
    private static Context appContext;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private Button signUpButton;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneNumberMaskedEditText;
    private EditText passwordEditText;
    private EditText referralCodeEditText;
    private EditText confirmPasswordEditText;
    private EditText postalCodeEditText;
    private EditText optionOneEditText;
    private EditText accessCodeEditText;
    private EditText addressEditText;
    private EditText aptSuiteEditText;
    private CheckBox termsOfUseCheckBox;
    private TextView signUpPasswordPatternValidationErrorMessage;
    /**
     * True while the password field holds focus; passwordPatternStateChecker uses it to decide
     * whether a pattern failure is shown now or only once focus leaves the field.
     */
    private Boolean isPasswordEditTextHasFocus = false;
    private TextView termsOfUse;
    private TextView barDisplay;
    private TextView barDisplayYesLable;
    private CheckBox barDisplayCheckBox;
    private TextView emailSubscribe;
    private TextView emailSubscribeYesLable;
    private CheckBox emailSmsSubscribeCheckBox;
    private EditText favoriteMovieEditText;
    private EditText favoriteMovieQuoteEditText;
    private CheckBox categoryListOptionOneCheckBox;
    private CheckBox categoryListOptionTwoCheckBox;
    private CheckBox categoryListOptionThreeCheckBox;
    private CheckBox categoryListOptionFourCheckBox;
    private CheckBox categoryListOptionFiveCheckBox;
    private LinearLayout optionOneLinearLayout;
    private LinearLayout categoryListLinearLayout;
    private LinearLayout referralCodeLinearLayout;
    private LinearLayout postalCodeLinearLayout;
    private LinearLayout accessCodeLinearLayout;
    private LinearLayout phoneNumberLinearLayout;
    private LinearLayout orderAdditionalValuesLinearLayout;
    private OrdersBaseFragment.OrderType orderType;
    /**
     * Address and apartment strings taken from the arguments for delivery orders in
     * ORDER_AUTHENTICATION mode.
     */
    private String addreFromDelivery;
    private String aptFromDelivery;
    private ScrollView parentLayout;
    private Switch genderSwitch;
    private EditText optionalGenderEditText;
    private DatePickerFragment datePickerFragment;
    /**
     * Raw masked phone text, punctuation included, as last read by getPhoneNumber; passed to
     * SegmentEvents on sign-up success.
     */
    private String formattedPhoneNo;
    /**
     * The last request built by signUp, stored before the asynchronous call so onSignUpSuccess can
     * report it to SegmentEvents.
     */
    private SignUpRequest signUpRequestData;
    /**
     * Receives the bound UserSignUpService; once connected, the fragment registers itself as the
     * sign-up listener, which is how onSignUpSuccess and onSignUpError reach this class.
     */
    private ServiceConnection userSignUpServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The service is handed back inside a LocalBinder, from which the service instance is
            // read.
            LocalBinder binder = (LocalBinder) service;
            userSignUpService = (UserSignUpService) binder.getService();
            // A null service leaves the listener unregistered, so no sign-up callbacks arrive.
            if (userSignUpService != null) {
                userSignUpService.setUserSignUpListener(SignUpFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect; verifyAccessCode checks for null before using the service.
            userSignUpService = null;
        }
    };
    private UserSignUpService userSignUpService;
    /**
     * These two flags decide what Retry re-runs. isSignUpError is checked first, so when both are
     * true the sign-up is retried. Each flag is set true on its own failure paths and set back to
     * false only in its own success callback.
     */
    private boolean isSignUpError = false;
    private boolean isVerifyAccessCodeError = false;
    /**
     * True when the last gender dialog choice matched the "rather not say" text; onClick saves it
     * as a preference.
     */
    private boolean isIdRatherNotSaySelectedForGender = false;
    /**
     * Handles Retry and Dismiss from the alert dialogs shown here. CUSTOM_ERROR dialogs are
     * ignored entirely, so server-supplied messages and the invalid-access-code message offer no
     * retry through this listener.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent button, CustomAlertDialog.CustomAlertDialogType dialogType) {

            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (button) {

                    case RETRY:

                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // A sign-up retry validates the form again first; an invalid form stops
                        // the retry and leaves the field errors showing.
                        if (isSignUpError) {
                            if (isSignInDataValid()) {
                                signUp();
                            }
                        } else if (isVerifyAccessCodeError) {
                            // An access-code retry calls verifyAccessCode at once, without
                            // validating the form; validation happens again in the success
                            // callback.
                            verifyAccessCode();
                        }

                        break;

                    case DISMISS:

                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private VerifyAccessCodeListener verifyAccessCodeListener = new VerifyAccessCodeListener() {

        /**
         * This is a callback method, invoked by verifyAccessCode Service after successful
         * completion of business logic. This methods checks response param to figure out
         * is Access Code Correct or not.
         *
         * @param response {@link VerifyAccessCodeResponse}
         */
        @Override
        public void onVerifyAccessCodeSuccess(VerifyAccessCodeResponse response) {

            stopProgressDialog();
            isVerifyAccessCodeError = false;
            Log.v(TAG, "[onVerifyAccessCodeSuccess]Response:" + response);
            // The form is validated again before sending, so the fields are checked as they stand
            // when the reply arrives, and signUp runs only if they pass.
            if (isSignInDataValid()) {
                signUp();
            }
        }

        /**
         * This is a callback method, invoked by verifyAccessCode Service if any exception
         * occurred during business logic.
         * Stop progress bar and show custom error dialog.
         *
         * @param ie {@link IncentivioException}
         */
        @Override
        public void onVerifyAccessCodeError(IncentivioException ie) {

            stopProgressDialog();
            isVerifyAccessCodeError = true;

            Log.v(TAG, "[onVerifyAccessCodeError]Exception Occurred:" + ie);

            // Only the exact USER_ACCESS_CODE_NOT_FOUND message, compared case-insensitively, gets
            // the invalid-code text as CUSTOM_ERROR; a null exception or any other message falls
            // through to the generic error dialog, which the retry listener does handle.
            if (ie != null && ie.getErrorMessage() != null && ie.getErrorMessage().equalsIgnoreCase("USER_ACCESS_CODE_NOT_FOUND")) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.custom_dialog_alert_invalid_access_code_text));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }

    };
    /**
     * Allergy and dietary selectors, assigned only when sign-up preferences are enabled;
     * getExtendedAttributes checks them for null before reading them.
     */
    private EditText editAllergies;
    private EditText editDietary;
    private AllergiesDietaryUtil alleDietUtil;
    /**
     * Read from AllergiesDietaryUtil in setupSignupPreferences; when true, the whole preferences
     * layout is hidden and no allergy or dietary attributes are sent.
     */
    private boolean isDisableSignupPreferences;
    /**
     * Set asynchronously by initRecaptcha when reCAPTCHA is configured for account creation; while
     * it is null, signUp sends the request with a null token.
     */
    private RecaptchaHandle recaptchaHandle;

    /**
     * Formats a picker date for display as MM-dd-yyyy in the US locale. Clearing the calendar to
     * zero milliseconds first removes the current time-of-day fields, so only the given date is
     * set. The month is zero-based as in Calendar, so formatDate(1990, 0, 5) returns "01-05-1990".
     */
    private static String formatDate(int y, int m, int d) {
        //Create a SimpleDateFormat instance with the specified format
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(y, m, d);
        return sdf.format(cal.getTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // reCAPTCHA setup starts in onCreate, before the view exists; the handle arrives later
        // through a callback, and any sign-up sent before then carries a null token.
        initRecaptcha();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Get view from layout file
        View view = inflater.inflate(R.layout.sign_up_card, container, false);

        Log.d(TAG, "Creating Sign-Up View.");

        // The same scroll view is used by isSignInDataValid, which scrolls it to its bottom when
        // validation fails.
        parentLayout = (ScrollView) view.findViewById(R.id.signUpRootView);
        CommonUtils.setupSurface(parentLayout, getActivity());
        //Bind User Sign Up Service
        Intent svcIntent = new Intent(getActivity().getApplicationContext(), UserSignUpService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection registers this
        // fragment as its listener, and onDestroy unbinds it.
        getActivity().bindService(svcIntent, userSignUpServiceConnection, Context.BIND_AUTO_CREATE);
        //Get application context
        appContext = getActivity().getApplicationContext();

        // Birth-month mode and full date-of-birth mode are alternatives: only the matching edit
        // text is looked up and styled here, and onClick routes taps to MonthPickerDialog or
        // openDatePicker by view id.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            LinearLayout dobMonthLinearLayout = (LinearLayout) view.findViewById(R.id.dob_month_layout);
            dobMonthLinearLayout.setVisibility(View.VISIBLE);
            dobMonthEditText = (EditText) view.findViewById(R.id.dob_month);
            TextView dobMonthLbl = (TextView) view.findViewById(R.id.dobMonthLbl);

            if (dobMonthEditText != null) {
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dobMonthEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dobMonthLbl, TextViewUtils.TextViewTypes.LABELS);
            }
        } else {
            dobEditText = (EditText) view.findViewById(R.id.dob);
            if (dobEditText != null) {
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dobEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            }
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSignUpCardRewardsProgramTextEnabled()) {
            LinearLayout rewardsProgramLinearLayout = (LinearLayout) view.findViewById(R.id.rewards_program_LinearLayout);
            rewardsProgramLinearLayout.setVisibility(View.VISIBLE);
        }

        // The date-of-birth section becomes visible only under this brand flag; the edit text
        // inside it was looked up above according to the birth-month flag.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDateOfBirthEnabled()) {
            LinearLayout dobLinearLayout = (LinearLayout) view.findViewById(R.id.dobLinearLayout);
            TextView dobLbl = (TextView) view.findViewById(R.id.dobLbl);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dobLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);
            dobLinearLayout.setVisibility(View.VISIBLE);
        }

        termsOfUseCheckBox = (CheckBox) view.findViewById(R.id.termsAndCondition);
        termsOfUseCheckBox.setContentDescription(getString(R.string.accessibility_terms));

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), termsOfUseCheckBox, TextViewUtils.TextViewTypes.LABELS);

        firstNameEditText = (EditText) view.findViewById(R.id.firstName);
        TextView firstNameLabel = (TextView) view.findViewById(R.id.firstNameLbl);
        if (firstNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), firstNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), firstNameLabel, TextViewUtils.TextViewTypes.LABELS);
        }
        lastNameEditText = (EditText) view.findViewById(R.id.lastName);
        TextView lastNameLabel = (TextView) view.findViewById(R.id.lastNameLbl);
        if (lastNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), lastNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), lastNameLabel, TextViewUtils.TextViewTypes.LABELS);
        }
        favoriteMovieEditText = (EditText) view.findViewById(R.id.sign_up_favorite_movie_value);
        TextView favoriteMovieLabel = (TextView) view.findViewById(R.id.favouriteMovieValueLbl);
        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieLabel, TextViewUtils.TextViewTypes.LABELS);
            //Set maximum limit for entering text in to this field.
            InputFilter[] filterArray = new InputFilter[1];
            // Both favourite-movie fields share one maximum length taken from an integer resource;
            // setFilters replaces any input filters defined in the layout.
            filterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
            favoriteMovieEditText.setFilters(filterArray);
        }
        favoriteMovieQuoteEditText = (EditText) view.findViewById(R.id.sign_up_favorite_movie_quote_value);
        TextView favoriteMovieQuoteLabel = (TextView) view.findViewById(R.id.favouriteMovieQuoteLbl);
        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieQuoteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), favoriteMovieQuoteLabel, TextViewUtils.TextViewTypes.LABELS);
            //Set maximum limit for entering text in to this field.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(R.integer.extended_attributes_text_length));
            favoriteMovieQuoteEditText.setFilters(filterArray);
        }


        // Starts checked. getExtendedAttributes reads it only when movie details are required,
        // sending "FALSE" for the bar-display key while it is checked and "TRUE" when it is
        // unchecked.
        barDisplayCheckBox = (CheckBox) view.findViewById(R.id.barDisplayCheckBox);
        barDisplayCheckBox.setChecked(true);
        barDisplayCheckBox.setContentDescription(getString(R.string.accessibility_emailsub));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayCheckBox, TextViewUtils.TextViewTypes.LABELS);

        emailSmsSubscribeCheckBox = (CheckBox) view.findViewById(R.id.emailSubscribeCheckBox);
        emailSmsSubscribeCheckBox.setContentDescription(getString(R.string.accessibility_emailsub));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSmsSubscribeCheckBox, TextViewUtils.TextViewTypes.LABELS);

        phoneNumberLinearLayout = (LinearLayout) view.findViewById(R.id.phone_number_layout);
        phoneNumberMaskedEditText = (EditText) view.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);
        final TextView phoneNumberLabel = (TextView) view.findViewById(R.id.phone_number_label);

        // When the brand hides the phone number, the whole row collapses; otherwise the field gets
        // a phone keyboard and an input mask.
        if (!incentivioAplication.getBrand().isPhoneNumberHiddenOnSignUp()) {

            phoneNumberLinearLayout.setVisibility(View.VISIBLE);

            if (phoneNumberMaskedEditText != null) {
                CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(appContext, phoneNumberLabel, TextViewUtils.TextViewTypes.LABELS);
                phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);

                // The mask "([000]) [000]-[0000]" has ten digit slots, matching the ten-digit
                // minimum in isSignInDataValid. The value callback does nothing, because the
                // digits are read back later by getPhoneNumber and getPhoneNumbersCount, which
                // strip every non-digit.
                MaskedTextChangedListener maskedTextChangedListener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {
                    @Override
                    public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {
                        //return value is not necessary here, give back the original value if required extractedValue
                    }
                });
                phoneNumberMaskedEditText.addTextChangedListener(maskedTextChangedListener);
                phoneNumberMaskedEditText.setOnFocusChangeListener(maskedTextChangedListener);
            }
        } else {
            phoneNumberLinearLayout.setVisibility(View.GONE);
        }

        // Order-authentication mode makes first and last name mandatory: labels and hints get a
        // trailing asterisk and the accessibility texts say so, matching the name checks that
        // isSignInDataValid runs unconditionally in this mode.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {

            phoneNumberMaskedEditText.setVisibility(View.VISIBLE);

            String firstName = getActivity().getResources().getString(R.string.sign_up_first_name_caption) + " *";
            String lastName = getActivity().getResources().getString(R.string.sign_up_last_name_caption) + " *";
            firstNameLabel.setText(firstName);
            lastNameLabel.setText(lastName);
            firstNameEditText.setHint(firstName);
            lastNameEditText.setHint(lastName);

            CommonUtils.setContentDescriptionWithOutHint(lastNameEditText, getString(R.string.accessibilty_lastname_mandatory), getActivity());
            CommonUtils.setContentDescriptionWithOutHint(firstNameEditText, getString(R.string.accessibility_fistname_mandatory), getActivity());

            if (phoneNumberMaskedEditText != null) {
                phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(R.string.sign_up_phone_number_hint_text));
                // Clearing the text lets the new hint show.
                phoneNumberMaskedEditText.setText(null);
            }
        }

        emailEditText = (EditText) view.findViewById(R.id.email);

        TextView emailLabel = (TextView) view.findViewById(R.id.emailLbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailLabel, TextViewUtils.TextViewTypes.LABELS);

        //Get references of all UI Controls and initialize needed objects
        genderSwitch = (Switch) view.findViewById(R.id.gender);
        // With gender required, the row holding the gender edit text is shown and tapping it opens
        // the gender dialog through onClick, while getGenderSelected reads the switch instead of
        // that text.
        if (incentivioAplication.getBrand().isGenderRequired()) {
            LinearLayout genderLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_fragment_gender_layout);
            optionalGenderEditText = (EditText) view.findViewById(R.id.sign_up_fragment_edit_text_gender);
            optionalGenderEditText.setOnClickListener(this);
            TextView genderLabel = (TextView) view.findViewById(R.id.gender_lbl);

            if (optionalGenderEditText != null) {
                CommonUtils.setTextViewStyle(appContext, optionalGenderEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(appContext, genderLabel, TextViewUtils.TextViewTypes.LABELS);
            }
            genderLinearLayout.setVisibility(View.VISIBLE);
        }

        passwordEditText = (EditText) view.findViewById(R.id.password);
        TextView passwordLabel = (TextView) view.findViewById(R.id.passwordLbl);
        signUpPasswordPatternValidationErrorMessage = (TextView) view.findViewById(R.id.sign_up_password_validation_error_text);
        CommonUtils.setTextViewStyle(appContext, passwordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(appContext, passwordLabel, TextViewUtils.TextViewTypes.LABELS);

        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirmPassword);
        TextView confirmPasswordLabel = (TextView) view.findViewById(R.id.confirmPasswordLbl);
        CommonUtils.setTextViewStyle(appContext, confirmPasswordEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(appContext, confirmPasswordLabel, TextViewUtils.TextViewTypes.LABELS);

        termsOfUse = (TextView) view.findViewById(R.id.termOfUse);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), termsOfUse, TextViewUtils.TextViewTypes.LABELS);

        barDisplay = (TextView) view.findViewById(R.id.barDisplayLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplay, TextViewUtils.TextViewTypes.LABELS);

        barDisplayYesLable = (TextView) view.findViewById(R.id.barDisplayCheckBoxYesLable);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayYesLable, TextViewUtils.TextViewTypes.LABELS);

        emailSubscribe = (TextView) view.findViewById(R.id.emailSubscribeLable);
        String labelVal = getResources().getString(R.string.sign_up_email_subscribe_label_caption, getResources().getString(R.string.app_name));
        emailSubscribe.setText(labelVal);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribe, TextViewUtils.TextViewTypes.LABELS);


        // Installs the password focus listener and text watcher. They call
        // passwordPatternStateChecker only when they fire, and by then signUpButton, assigned just
        // below, is already set.
        passwordEditTextFocusableChecker();
        onPasswordTextChanged();

        signUpButton = (Button) view.findViewById(R.id.sighUpButton);
        signUpButton.setContentDescription(CommonUtils.getFormattedText(getString(R.string.sign_up_button_caption)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signUpButton, TextViewUtils.TextViewTypes.BUTTON);
        signUpButton.setOnClickListener(this);

        if (incentivioAplication.getBrand().isSignUpHelpTextAvailable()) {
            TextView brandLevelHelpText = (TextView) view.findViewById(R.id.brand_level_text);
            if (brandLevelHelpText != null) {
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), brandLevelHelpText, TextViewUtils.TextViewTypes.LABELS);
            }
        }

        LinearLayout signUpLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_main_linear_layout);
        // Touching the form's background takes focus away from the confirm-password field;
        // returning false lets the touch continue to other handlers.
        signUpLinearLayout.setOnTouchListener((view1, motionEvent) -> {
            confirmPasswordEditText.clearFocus();
            return false;
        });

        // Show the plain terms caption, without the highlight span.
        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));

        //Terms of Use Handling
        termsOfUse.setOnClickListener(view1 -> {
            // A tap rebuilds the caption with a background highlight running from a resource-given
            // position to the end and makes the caption unclickable. The current check box states
            // go to TermsOfUseActivity under the same keys that onActivityResult reads back.
            Spannable termsOfUseForBackgroundColor = Spannable.Factory.getInstance().newSpannable(Html
                    .fromHtml(getString(R.string.sign_up_terms_caption)));
            // The position resource must hold a plain integer no larger than the caption length,
            // or parseInt or setSpan throws.
            int termsOfUSeTextStartPosition = Integer.parseInt(getString(R.string.span_text_start_position));
            termsOfUseForBackgroundColor.setSpan(new BackgroundColorSpan(0xFF00A3CC), termsOfUSeTextStartPosition,
                    termsOfUseForBackgroundColor.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsOfUse.setText(termsOfUseForBackgroundColor);
            termsOfUse.setClickable(false);

            Intent termsOfUseIntent = new Intent(getActivity(), TermsOfUseActivity.class);
            termsOfUseIntent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());

            if (emailSmsSubscribeCheckBox != null) {
                termsOfUseIntent.putExtra("es_key_is_checked", emailSmsSubscribeCheckBox.isChecked());
            }

            startActivityForResult(termsOfUseIntent, TermsOfUseActivity.TOU_REQUEST_CODE);
        });

        // Ticking the box clears the error set by isSignInDataValid; unticking it leaves the error
        // state unchanged.
        termsOfUseCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                termsOfUseCheckBox.setError(null);
            }
        });

        // The date fields are made unfocusable but clickable, so a tap opens a picker through
        // onClick rather than the keyboard.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            if (dobMonthEditText != null) {
                dobMonthEditText.setFocusable(false);
                dobMonthEditText.setClickable(true);
                dobMonthEditText.setOnClickListener(this);
            }
        } else {
            if (dobEditText != null) {
                dobEditText.setFocusable(false);
                dobEditText.setClickable(true);
                dobEditText.setOnClickListener(this);
            }
        }

        final TextView linkToSignInScreen = (TextView) view.findViewById(R.id.sign_up_link_to_sign_in);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToSignInScreen, TextViewUtils.TextViewTypes.LINKS);

        if (linkToSignInScreen != null) {

            // Same highlight-and-disable treatment as the terms caption, but over the whole text,
            // then asks the host listener to load the sign-in screen.
            linkToSignInScreen.setOnClickListener(v -> {
                Spannable termsOfUseForBackgroundColor = Spannable.Factory.getInstance().newSpannable(Html
                        .fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
                int termsOfUSeTextStartPosition = 0;
                termsOfUseForBackgroundColor.setSpan(new BackgroundColorSpan(0xFF00A3CC), termsOfUSeTextStartPosition,
                        termsOfUseForBackgroundColor.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                linkToSignInScreen.setText(termsOfUseForBackgroundColor);
                linkToSignInScreen.setClickable(false);

                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
                }
            });
        }

        final TextView linkToResetPasswordScreen = (TextView) view.findViewById(R.id.sign_up_link_to_reset_password_link);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToResetPasswordScreen, TextViewUtils.TextViewTypes.LINKS);

        if (linkToResetPasswordScreen != null) {

            linkToResetPasswordScreen.setText(Html.fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));

            // The reset-password link highlights its whole text, becomes unclickable, and asks the
            // host listener for the forgot-password screen.
            linkToResetPasswordScreen.setOnClickListener(v -> {
                Spannable termsOfUseForBackgroundColor = Spannable.Factory.getInstance().newSpannable(Html
                        .fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));
                int termsOfUSeTextStartPosition = 0;
                termsOfUseForBackgroundColor.setSpan(new BackgroundColorSpan(0xFF00A3CC), termsOfUSeTextStartPosition,
                        termsOfUseForBackgroundColor.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                linkToResetPasswordScreen.setText(termsOfUseForBackgroundColor);
                linkToResetPasswordScreen.setClickable(false);

                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD);
                }
            });
        }

        // The DEFAULT login flow hides the sign-in link; other flows set its HTML text here, since
        // the click handler above only sets it again once the link is tapped.
        if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            if (linkToSignInScreen != null) {
                linkToSignInScreen.setVisibility(View.GONE);
            }
        } else {
            if (linkToSignInScreen != null) {
                linkToSignInScreen.setText(Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
            }
        }

        // Referral, postal and access code rows follow one pattern: with the brand flag on, the
        // row is shown and its field looked up and styled; otherwise only the row is hidden and
        // the field is not looked up, and the matching getter and checks are skipped under the
        // same flag.
        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {
            referralCodeLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_referral_code);
            referralCodeLinearLayout.setVisibility(View.VISIBLE);
            referralCodeEditText = (EditText) view.findViewById(R.id.sign_up_referral_code_value);

            TextView referralLbl = (TextView) view.findViewById(R.id.referralLbl);
            CommonUtils.setTextViewStyle(appContext, referralCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, referralLbl, TextViewUtils.TextViewTypes.LABELS);
        } else {
            // A NoSuchFieldError around the id lookup is only logged.
            try {
                referralCodeLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_referral_code);
                referralCodeLinearLayout.setVisibility(View.GONE);
            } catch (NoSuchFieldError e) {
                Log.d(TAG, "Exception Occurred: " + e.getMessage());
            }
        }

        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            postalCodeLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_postal_code);
            postalCodeLinearLayout.setVisibility(View.VISIBLE);
            postalCodeEditText = (EditText) view.findViewById(R.id.sign_up_postal_code_value);

            TextView postalLbl = (TextView) view.findViewById(R.id.postalCodeLbl);
            // A mandatory postal code switches to the required hint; isSignInDataValid enforces
            // the rule itself.
            if (incentivioAplication.getBrand().isPostalCodeMandatory()) {
                postalCodeEditText.setHint(R.string.sign_up_postal_code_label_caption_required);
            }
            CommonUtils.setTextViewStyle(appContext, postalCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, postalLbl, TextViewUtils.TextViewTypes.LABELS);
        } else {
            try {

                postalCodeLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_postal_code);
                if (postalCodeLinearLayout != null) {
                    postalCodeLinearLayout.setVisibility(View.GONE);
                }
            } catch (NoSuchFieldError e) {
                Log.d(TAG, "Exception Occurred: " + e.getMessage());
            }
        }

        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
            accessCodeLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_access_code);
            accessCodeLinearLayout.setVisibility(View.VISIBLE);
            accessCodeEditText = (EditText) view.findViewById(R.id.sign_up_access_code_value);
            TextView accessCodeLbl = (TextView) view.findViewById(R.id.accessCodeLbl);
            CommonUtils.setTextViewStyle(appContext, accessCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, accessCodeLbl, TextViewUtils.TextViewTypes.LABELS);
        } else {
            try {
                accessCodeLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_access_code);
                if (accessCodeLinearLayout != null) {
                    accessCodeLinearLayout.setVisibility(View.GONE);
                }
            } catch (NoSuchFieldError e) {
                Log.d(TAG, "Exception Occurred: " + e.getMessage());
            }
        }

        // Extended attributes add five category check boxes and a free-text option;
        // getExtendedAttributes reads them only under the same brand flag.
        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {

            categoryListLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_option_category_list);
            categoryListLinearLayout.setVisibility(View.VISIBLE);

            TextView categoryListLbl = (TextView) view.findViewById(R.id.sign_up_option_category_list_label);
            CommonUtils.setTextViewStyle(appContext, categoryListLbl, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionOneCheckBox = (CheckBox) view.findViewById(R.id.sign_up_option_category_list_option_one);
            CommonUtils.setTextViewStyle(appContext, categoryListOptionOneCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionTwoCheckBox = (CheckBox) view.findViewById(R.id.sign_up_option_category_list_option_two);
            CommonUtils.setTextViewStyle(appContext, categoryListOptionTwoCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionThreeCheckBox = (CheckBox) view.findViewById(R.id.sign_up_option_category_list_option_three);
            CommonUtils.setTextViewStyle(appContext, categoryListOptionThreeCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionFourCheckBox = (CheckBox) view.findViewById(R.id.sign_up_option_category_list_option_four);
            CommonUtils.setTextViewStyle(appContext, categoryListOptionFourCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            categoryListOptionFiveCheckBox = (CheckBox) view.findViewById(R.id.sign_up_option_category_list_option_five);
            CommonUtils.setTextViewStyle(appContext, categoryListOptionFiveCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);

            optionOneLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_option_one);
            optionOneLinearLayout.setVisibility(View.VISIBLE);
            optionOneEditText = (EditText) view.findViewById(R.id.sign_up_layout_option_one_value);
            CommonUtils.setTextViewStyle(appContext, optionOneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        } else {
            try {
                categoryListLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_option_category_list);
                if (categoryListLinearLayout != null) {
                    categoryListLinearLayout.setVisibility(View.GONE);
                }

                optionOneLinearLayout = (LinearLayout) view.findViewById(R.id.sign_up_layout_option_one);
                if (optionOneLinearLayout != null) {
                    optionOneLinearLayout.setVisibility(View.GONE);
                }

            } catch (NoSuchFieldError e) {
                Log.d(TAG, "Exception Occurred: " + e.getMessage());
            }
        }

        // Order-authentication mode shows the extra order block, sets up the phone field again
        // with its mask, hint and mandatory description, and fills in the address data from the
        // arguments.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {

            //Init/Show order sign up scr related views
            orderAdditionalValuesLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_sign_up_additional_order_items_layout);
            orderAdditionalValuesLinearLayout.setVisibility(View.VISIBLE);

            phoneNumberMaskedEditText = (EditText) view.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);
            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

            MaskedTextChangedListener maskedTextChangedListener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText,
                    null, new MaskedTextChangedListener.ValueListener() {
                @Override
                public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {
                    //return value is not necessary here, give back the original value if required extractedValue
                }
            });
            phoneNumberMaskedEditText.addTextChangedListener(maskedTextChangedListener);
            phoneNumberMaskedEditText.setOnFocusChangeListener(maskedTextChangedListener);
            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text);
            phoneNumberMaskedEditText.setText(null);
            CommonUtils.setContentDescriptionWithOutHint(phoneNumberMaskedEditText, getString(R.string.accessibility_phone_mandatory),
                    getActivity());

            addressEditText = (EditText) view.findViewById(R.id.fragment_sign_up_address_edit_text);
            TextView orderAddressLbl = (TextView) view.findViewById(R.id.addressLbl);
            CommonUtils.setTextViewStyle(appContext, addressEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, orderAddressLbl, TextViewUtils.TextViewTypes.LABELS);

            aptSuiteEditText = (EditText) view.findViewById(R.id.fragment_sign_up_apt_suite_edit_text);
            TextView orderAptLbl = (TextView) view.findViewById(R.id.aptSuiteLbl);
            CommonUtils.setTextViewStyle(appContext, aptSuiteEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, orderAptLbl, TextViewUtils.TextViewTypes.LABELS);

            TextView sighUpOrLabel = (TextView) view.findViewById(R.id.sign_up_or_text);

            //Get values from bundle
            Bundle bundle = getArguments();
            // Without arguments nothing below runs, so the address and apartment fields stay
            // visible and editable.
            if (bundle != null) {
                // The order type comes from OrderManager, not from the bundle; the bundle only
                // carries the address strings.
                orderType = OrderManager.getOrderManagerInstance().getOrderType();

                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                    if (bundle.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS)) {

                        addreFromDelivery = bundle.getString(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS);
                        // A non-empty address from the delivery flow is shown and the field
                        // disabled; a missing or empty value leaves the field editable. The
                        // apartment value is handled the same way.
                        if (addreFromDelivery != null && !addreFromDelivery.equals("")) {
                            addressEditText.setText(addreFromDelivery);
                            addressEditText.setEnabled(false);
                        }

                    }
                    if (bundle.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_APT)) {

                        aptFromDelivery = bundle.getString(EXTRAS_SIGN_UP_FRG_ORDER_APT);
                        if (aptFromDelivery != null && !aptFromDelivery.equals("")) {
                            aptSuiteEditText.setText(aptFromDelivery);
                            aptSuiteEditText.setEnabled(false);
                        }
                    }
                } else {
                    //Hide Address and Apt/Suit EditText in case of other then ORDER_TYPE_DELIVERY
                    addressEditText.setVisibility(View.GONE);
                    aptSuiteEditText.setVisibility(View.GONE);
                    orderAdditionalValuesLinearLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Outside order authentication, the phone hint and accessibility text depend on
            // whether the brand requires the number, and the field is cleared so the hint shows.
            try {
                phoneNumberMaskedEditText = (EditText) view.findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);

                if (!incentivioAplication.getBrand().isPhoneNumberHiddenOnSignUp()) {
                    phoneNumberLinearLayout.setVisibility(View.VISIBLE);

                    if (phoneNumberMaskedEditText != null) {
                        CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                        CommonUtils.setTextViewStyle(appContext, phoneNumberLabel, TextViewUtils.TextViewTypes.LABELS);
                        phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);

                        if (incentivioAplication.getBrand().isPhoneNumberRequired()) {

                            phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_required);
                            CommonUtils.setContentDescriptionWithOutHint(phoneNumberMaskedEditText, getString(R.string.accessibility_phone_loyalty_mandatory),
                                    getActivity());
                        } else {

                            phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text_optional);
                        }

                        phoneNumberMaskedEditText.setText(null);

                        MaskedTextChangedListener maskedTextChangedListener = new MaskedTextChangedListener("([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null, new MaskedTextChangedListener.ValueListener() {
                            @Override
                            public void onTextChanged(boolean maskFilled, @NonNull final String extractedValue) {
                                //return value is not necessary here, give back the original value if required extractedValue
                            }
                        });
                        phoneNumberMaskedEditText.addTextChangedListener(maskedTextChangedListener);
                        phoneNumberMaskedEditText.setOnFocusChangeListener(maskedTextChangedListener);
                    }
                } else {
                    phoneNumberLinearLayout.setVisibility(View.GONE);
                }
            } catch (NoSuchFieldError e) {
                Log.v(TAG, "Exception");
                e.printStackTrace();
            }
        }

        // With gender optional, the switch is hidden, and the optional gender edit text, if it was
        // looked up, becomes a tap target for the gender dialog.
        if (!incentivioAplication.getBrand().isGenderRequired()) {
            if (genderSwitch != null) {
                genderSwitch.setVisibility(View.GONE);
            }
            if (optionalGenderEditText != null) {
                optionalGenderEditText.setFocusable(false);
                optionalGenderEditText.setClickable(true);
                optionalGenderEditText.setOnClickListener(this);
            }
        }

        // The accessibility descriptions mark email and both passwords as mandatory, matching the
        // checks isSignInDataValid always runs on them.
        CommonUtils.setContentDescriptionWithOutHint(emailEditText, getString(R.string.accessability_email_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithHint(passwordEditText, getString(R.string.accessibility_paasword_mandatory), getString(R.string.sign_up_password_label_caption_ada), getActivity());
        CommonUtils.setContentDescriptionWithHint(confirmPasswordEditText, getString(R.string.accessibility_confirm_paasword_mandatory), getString(R.string.sign_up_confirm_password_label_caption_ada), getActivity());

        // Preference setup runs last and relies on appContext having been set above, which its
        // styling calls use.
        setupSignupPreferences(view);

        return view;
    }

    /**
     * Shows the allergy and dietary selectors unless AllergiesDietaryUtil reports them disabled,
     * in which case the whole preferences layout is hidden and editAllergies and editDietary stay
     * unassigned. Each section is hidden separately by its own brand flag, and the shared header
     * is hidden only when both are off.
     */
    private void setupSignupPreferences(View view) {

        alleDietUtil = new AllergiesDietaryUtil(getContext());
        isDisableSignupPreferences = alleDietUtil.isDisableOption();
        if (!isDisableSignupPreferences) {
            //--View Allergies and Dietary Options--

            //layouts
            LinearLayout allergiesLayout = view.findViewById(R.id.layout_allergies);
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAllergiesEnabled()) {
                allergiesLayout.setVisibility(View.GONE);
            }

            LinearLayout dietaryLayout = view.findViewById(R.id.layout_dietary);
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDietaryPreferencesEnabled()) {
                dietaryLayout.setVisibility(View.GONE);
            }

            LinearLayout allergiesBtnLayout = view.findViewById(R.id.layout_dropdown_allergies);
            LinearLayout dietaryBtnLayout = view.findViewById(R.id.layout_dropdown_dietary);
            TextView allerDietHeaderLbl = view.findViewById(R.id.txt_allergies_dietary_header);

            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDietaryPreferencesEnabled() &&
                    !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAllergiesEnabled()) {
                allerDietHeaderLbl.setVisibility(View.GONE);
            }

            //textViews
            TextView allergiesLabel = view.findViewById(R.id.lbl_allergies);
            TextView dietaryLabel = view.findViewById(R.id.lbl_dietary);

            //editViews
            editAllergies = view.findViewById(R.id.edit_allergies);
            editDietary = view.findViewById(R.id.edit_dietary);

            CommonUtils.setTextViewStyle(appContext, editAllergies, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, editDietary, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(appContext, allergiesLabel, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(appContext, dietaryLabel, TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(appContext, allerDietHeaderLbl, TextViewUtils.TextViewTypes.LABELS);

            // The util's preference data is generated with OPTION_VIEW_ALL before the label
            // strings are read from it.
            alleDietUtil.generatePreferenceData(AllergiesDietaryUtil.OPTION_VIEW_ALL);

            // The lowercased labels serve as both caption and hint; getExtendedAttributes compares
            // each field's text to the same label, ignoring case, and skips it when they match.
            String allerLabel = alleDietUtil.getPrefAllergies().toLowerCase();
            String dietLabel = alleDietUtil.getPrefDietary().toLowerCase();

            allergiesLabel.setText(allerLabel);
            dietaryLabel.setText(dietLabel);

            editAllergies.setHint(allerLabel);
            editDietary.setHint(dietLabel);

            // The edit text, label, section layout and dropdown layout all open the same bottom
            // sheet for their option.
            editAllergies.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));

            allergiesLabel.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));

            allergiesLayout.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));

            allergiesBtnLayout.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_ALLERGIES));

            editDietary.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));

            dietaryLabel.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));

            dietaryLayout.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));

            dietaryBtnLayout.setOnClickListener(view1 -> openBottomSheet(AllergiesDietaryUtil.OPTION_DIETARY));

        } else {
            //--Do not show allergies and dietary options--
            View prefLayout = view.findViewById(R.id.layout_signup_pref);
            prefLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current text of the matching field through the util and passes it as the previous
     * selection when opening the bottom sheet, with this fragment as its SelectionListener.
     */
    private void openBottomSheet(String option) {
        String prevSelection = alleDietUtil.getEditString(option, editAllergies, editDietary);
        alleDietUtil.openAllergiesDietaryBottomSheet(SignUpFragment.this,
                option, prevSelection);
    }

    //callback //selected value(s) by user for respected option(allergy,dietary)
    @Override
    public void selectedOptionAllergiesDietary(String option, List<String> listSelectedValues) {

        // Called back by the bottom sheet; any option other than OPTION_ALLERGIES is treated as
        // dietary. The chosen list is stored in the util and only the matching field is refreshed,
        // with the other field passed as null.
        if (option.equals(AllergiesDietaryUtil.OPTION_ALLERGIES)) {
            alleDietUtil.setSelectedAllegeList(listSelectedValues);
            alleDietUtil.updateEditTextViews(option, editAllergies, null);
        } else {
            alleDietUtil.setSelectedDieatList(listSelectedValues);
            alleDietUtil.updateEditTextViews(option, null, editDietary);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Returning from the Terms of Use screen: restore the check box states it sent back.
        if (requestCode == TermsOfUseActivity.TOU_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A null intent leaves both check boxes as they were; a missing extra defaults to
            // false, which unticks that box.
            if (data != null) {
                boolean status = data.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(status);

                boolean status1 = data.getBooleanExtra("es_key_is_checked", false);
                if (emailSmsSubscribeCheckBox != null) {
                    emailSmsSubscribeCheckBox.setChecked(status1);

                }
            }
            // Show the plain terms caption, without the highlight span.
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any progress dialog when the fragment stops.
        stopProgressDialog();
    }

    @Override
    public void onDestroy() {

        try {

            // unbindService throws IllegalArgumentException when the connection is not bound; the
            // catch prints it and destruction continues.
            getActivity().unbindService(userSignUpServiceConnection);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The static "rather not say" DOB flag is reset here, since static fields outlive the
        // fragment instance.
        isIdRatherNotSaySelectedForDOB = false;

        // Releases the reCAPTCHA handle if initRecaptcha obtained one.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
        }

        super.onDestroy();
    }


    @Override
    public void onClick(View view) {

        // The sign-up path first repeats the password pattern check: a password that passes
        // isValidPassword but fails the pattern only shows the pattern message, with no field
        // errors and no request. Otherwise the form is validated, stale errors are cleared,
        // "rather not say" choices are saved as preferences, and the request goes through
        // verifyAccessCode when the brand requires an access code, or straight to signUp
        // otherwise.
        if (view == signUpButton) {

            if (Validator.isValidPassword(passwordEditText.getText().toString()) && !Validator.isValidPasswordPattern(passwordEditText.getText().toString())) {
                signUpPasswordPatternValidationErrorMessage.setVisibility(View.VISIBLE);
            } else {
                if (isSignInDataValid()) {

                    clearErrorText();

                    if (isIdRatherNotSaySelectedForGender) {
                        CommonUtils.saveBooleanPreference(getActivity(), "id_rather_not_say_gender_pref_key", true);
                    }

                    if (isIdRatherNotSaySelectedForDOB) {
                        CommonUtils.saveBooleanPreference(getActivity(), "id_rather_not_say_dob_pref_key", true);
                    }

                    if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
                        verifyAccessCode();
                    } else {
                        signUp();
                    }
                }
            }
        } else if (view.getId() == R.id.dob) {
            openDatePicker();
        } else if (view.getId() == R.id.dob_month) {
            MonthPickerDialog();
        } else if (view.getId() == R.id.sign_up_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        }
    }

    /**
     * Removes error marks from the name, email, date, password and terms fields after validation
     * passes; the date field is chosen by the same birth-month flag as in onCreateView.
     */
    private void clearErrorText() {

        if (firstNameEditText != null) {
            firstNameEditText.setError(null);
        }

        if (lastNameEditText != null) {
            lastNameEditText.setError(null);
        }

        emailEditText.setError(null);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSelectBirthMonthEnabled()) {
            if (dobMonthEditText != null) {
                dobMonthEditText.setError(null);
            }

        } else {
            if (dobEditText != null) {
                dobEditText.setError(null);
            }
        }

        confirmPasswordEditText.setError(null);
        passwordEditText.setError(null);
        termsOfUseCheckBox.setError(null);
    }

    /**
     * The picker fragment is created once and reused. resetSelection re-arms date recording before
     * each show, and the isAdded check stops a second show when the field is tapped while the
     * picker is open.
     */
    private void openDatePicker() {

        if (datePickerFragment == null) {
            datePickerFragment = new DatePickerFragment();
        }

        if (!datePickerFragment.isAdded()) {
            datePickerFragment.resetSelection();
            datePickerFragment.show(getFragmentManager(), "datePicker");

        }
    }


    /**
     * This method will check connectivity to internet first and then invokes user signup
     * service with credentials.
     */
    private void signUp() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            // Blank names are sent as null rather than as empty strings.
            String firstName = null;
            String lastName = null;

            if (firstNameEditText != null && !firstNameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                firstName = firstNameEditText.getText().toString().trim();
            }

            if (lastNameEditText != null && !lastNameEditText.getText().toString().trim().equalsIgnoreCase("")) {
                lastName = lastNameEditText.getText().toString().trim();
            }

            // Language and channel are fixed strings. Gender, date of birth and referral code come
            // from helpers that may return null; getExtendedAttributes always returns a map.
            SignUpRequest signUpRequest = new SignUpRequest(firstName,
                    lastName, emailEditText.getText().toString().trim(), "EN",
                    "THROUGH_AN_ANDROID", getGenderSelected(), getDOBSelected(), passwordEditText.getText().toString().trim(),
                    getReferralCode(), getExtendedAttributes());

            // The postal code also goes into the address, as "" when the field is hidden or blank.
            Address address = new Address();
            address.setPostalCode(getPostalCode());

            signUpRequest.setAddress(address);
            // Order authentication always sets a phone number, a single space when the field has
            // no digits; other modes set it only when the phone field was found.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            } else {
                if (phoneNumberMaskedEditText != null) {
                    signUpRequest.setPhoneNumber(getPhoneNumber());
                }
            }

            // Stored before the service call, because the success callback arrives asynchronously
            // and reads it.
            signUpRequestData = signUpRequest;
            showProgressDialog();

            // Generate a token when reCAPTCHA is enabled
            if (recaptchaHandle != null) {
                // The token is fetched asynchronously and the request is sent from its callback,
                // with the progress dialog up in the meantime. A failure thrown at once by the
                // service sets isSignUpError, so a Retry from the generic error dialog validates
                // the form and sends it again.
                CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, token -> {
                    try {
                        userSignUpService.signUp(signUpRequest, token);
                    } catch (IncentivioException ie) {

                        ie.printStackTrace();
                        isSignUpError = true;
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                });
            } else {
                try {
                    userSignUpService.signUp(signUpRequest, null);
                } catch (IncentivioException ie) {

                    ie.printStackTrace();
                    isSignUpError = true;
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }

        } else {
            // With no connection nothing is sent; Retry on the no-internet dialog validates again
            // and calls signUp.
            isSignUpError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends the access code for verification; the result arrives on verifyAccessCodeListener,
     * which is set on the service before each call. If the service is not yet bound, nothing is
     * sent and no dialog appears.
     */
    private void verifyAccessCode() {

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            try {
                if (userSignUpService != null) {

                    userSignUpService.setVerifyAccessCodeListener(verifyAccessCodeListener);
                    userSignUpService.verifyAccessCode(accessCodeEditText.getText().toString());
                    showProgressDialog();
                }
            } catch (IncentivioException ie) {
                // A failure thrown at once marks the access-code step for Retry and swaps the
                // progress dialog for the generic error dialog.
                ie.printStackTrace();
                stopProgressDialog();
                isVerifyAccessCodeError = true;
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            isVerifyAccessCodeError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds the string map sent as extended attributes, with keys from string resources and
     * values that are mostly "TRUE"/"FALSE" or trimmed field text. Some entries depend on brand
     * flags, but the transactional SMS, marketing SMS, email subscription and affiliation entries
     * are added on every call. Building the map also fires the SegmentEvents deep-link call when
     * that tracking is enabled.
     */
    private HashMap<String, String> getExtendedAttributes() {

        HashMap<String, String> extendedAttributes = new HashMap<>();

        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {

            if (optionOneEditText != null && !optionOneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), optionOneEditText.getText().toString().trim());
            } else {
                // An empty option one is stored with a null value, which HashMap permits.
                extendedAttributes.put(getResources().getString(R.string.sign_up_layout_option_one_value), null);
            }

            List<String> categoryList = new ArrayList<String>();

            if (categoryListOptionOneCheckBox != null && categoryListOptionOneCheckBox.isChecked()) {
                categoryList.add(getResources().getString(R.string.sign_up_option_category_list_option_one));
            }

            if (categoryListOptionTwoCheckBox != null && categoryListOptionTwoCheckBox.isChecked()) {
                categoryList.add(getResources().getString(R.string.sign_up_option_category_list_option_two));
            }

            if (categoryListOptionThreeCheckBox != null && categoryListOptionThreeCheckBox.isChecked()) {
                categoryList.add(getResources().getString(R.string.sign_up_option_category_list_option_three));
            }

            if (categoryListOptionFourCheckBox != null && categoryListOptionFourCheckBox.isChecked()) {
                categoryList.add(getResources().getString(R.string.sign_up_option_category_list_option_four));
            }

            if (categoryListOptionFiveCheckBox != null && categoryListOptionFiveCheckBox.isChecked()) {
                categoryList.add(getResources().getString(R.string.sign_up_option_category_list_option_five));
            }

            // The checked categories are joined into one list-style string of single-quoted
            // resource texts, such as "['A','C']" when the first and third boxes are ticked; with
            // none ticked the string is "[]".
            String categoryListValues = "[";

            for (int i = 0; i < categoryList.size(); i++) {
                categoryListValues = categoryListValues + "'" + categoryList.get(i) + "'";
                if (i < categoryList.size() - 1) {
                    categoryListValues = categoryListValues + ",";
                }
            }

            categoryListValues = categoryListValues + "]";

            // The category string is added whenever extended attributes are enabled, even when it
            // is "[]".
            extendedAttributes.put(getResources().getString(R.string.sign_up_option_category_list_option_value), categoryListValues);
        }

        // A hidden postal code adds no key; a visible but blank one is sent as "".
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            extendedAttributes.put(getResources().getString(R.string.sign_up_postal_code_attribute_key), getPostalCode());
        }

        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {

            if (favoriteMovieEditText != null && !favoriteMovieEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), favoriteMovieEditText.getText().toString().trim());
            } else {
                // Blank movie answers are sent as empty strings, unlike option one, which is sent
                // as null.
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_attribute_key), "");
            }

            if (favoriteMovieQuoteEditText != null && !favoriteMovieQuoteEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), favoriteMovieQuoteEditText.getText().toString().trim());
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_favorite_movie_quote_attribute_key), "");
            }
            if (barDisplayCheckBox != null) {

                // Checked sends "FALSE" and unchecked sends "TRUE" under this key.
                if (barDisplayCheckBox.isChecked()) {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "FALSE");

                } else {
                    extendedAttributes.put(getResources().getString(R.string.sign_up_bar_display_check_box_value_attribute_key), "TRUE");

                }
            }
        }

        //By default all customers will have SMS enabled
        extendedAttributes.put(getResources().getString(R.string.attribute_key_transactional_sms), "TRUE");

        // One check box drives both the marketing SMS attribute and the email subscription
        // attribute.
        if (emailSmsSubscribeCheckBox.isChecked()) {

            //Customer wants to receive promotional SMS messages
            extendedAttributes.put(getResources().getString(R.string.attribute_key_marketing_sms), "TRUE");

            //Customer wants to receive emails for newsletters and promotions
            extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "TRUE");

        } else {

            extendedAttributes.put(getResources().getString(R.string.attribute_key_marketing_sms), "FALSE");

            extendedAttributes.put(getResources().getString(R.string.sign_up_email_subscribe_check_box_value_attribute_key), "FALSE");
        }

        // The month attribute carries the stored upper-case name only while the month field shows
        // something; otherwise "" is sent.
        if (incentivioAplication.getBrand().isSelectBirthMonthEnabled()) {
            if (dobMonthEditText != null && !dobMonthEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(getResources().getString(R.string.sign_up_user_birth_month_attribute_value), birthMonth);
            } else {
                extendedAttributes.put(getResources().getString(R.string.sign_up_user_birth_month_attribute_value), "");
            }
        }

        // Affiliation is a fixed resource value sent on every request.
        extendedAttributes.put(getResources().getString(R.string.sign_up_user_affiliation_attribute_key), getResources().getString(R.string.sign_up_user_affiliation_attribute_value));

        //Facebook app-install events ID
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
            // With the flag off, the install URL is still fetched but not stored, because
            // getDeepLinkUrl ignores a null map.
            getDeepLinkUrl(extendedAttributes);
        } else {
            getDeepLinkUrl(null);
        }

        //Segment: Set Deep Link URL
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            // The deep-link open event is sent each time the map is built, so every signUp call,
            // retries included, sends it again.
            SegmentEvents.getInstance().callDeepLinkOpen(getContext());
        }

        // Allergy and dietary values are sent upper-cased, and only when the field holds non-empty
        // text that differs from its label; an untouched or empty field adds no key.
        if (!isDisableSignupPreferences) {
            //Allergies and dietary preference data
            if (editAllergies != null) {
                String currEditAllergyText = editAllergies.getText().toString();
                if (!currEditAllergyText.equalsIgnoreCase(alleDietUtil.getPrefAllergies()) &&
                        !currEditAllergyText.isEmpty()) {

                    extendedAttributes.put(getResources().getString(R.string.sign_up_user_allergies_attribute_value),
                            currEditAllergyText.toUpperCase());
                }
            }
            if (editDietary != null) {
                String currEditDietText = editDietary.getText().toString();
                if (!currEditDietText.equalsIgnoreCase(alleDietUtil.getPrefDietary()) &&
                        !currEditDietText.isEmpty()) {

                    extendedAttributes.put(getResources().getString(R.string.sign_up_user_dietary_attribute_value),
                            currEditDietText.toUpperCase());
                }
            }
        }

        return extendedAttributes;
    }

    /**
     * Puts the install URL from FacebookEventManager.DeepLinkHandler into the map, but only when
     * the URL is non-empty and the map is not null.
     */
    private void getDeepLinkUrl(HashMap<String, String> extendedAttributes) {
        //Facebook app-install events ID
        String installUrl = FacebookEventManager.DeepLinkHandler.getAppInstall();
        if (installUrl != null && !installUrl.isEmpty() && extendedAttributes != null)
            extendedAttributes.put(getResources().getString(R.string.sign_up_user_app_install_from_fb), installUrl);

    }


    /**
     * Returns null unless the referral program is enabled and the field holds non-blank text,
     * which is returned trimmed.
     */
    private String getReferralCode() {

        String referralCode = null;

        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {

            if (referralCodeEditText != null && !referralCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                referralCode = referralCodeEditText.getText().toString().trim();
            }
        }

        return referralCode;
    }

    /**
     * Returns the trimmed postal code, or "" when the field is hidden, not found or blank.
     */
    private String getPostalCode() {

        if (incentivioAplication.getBrand().isPostalCodeVisible()) {
            if (postalCodeEditText != null && !postalCodeEditText.getText().toString().trim().equalsIgnoreCase("")) {
                return postalCodeEditText.getText().toString().trim();
            }
        }
        return "";
    }

    @Override
    public void onSignUpSuccess(SignUpResponse signUpResponse) {


        //Segment: Sign up success
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
            // Segment reporting uses the request stored by signUp and the phone text last read by
            // getPhoneNumber.
            if (signUpRequestData != null) {
                SegmentEvents.getInstance().callSignUp(getContext(), signUpRequestData, formattedPhoneNo);

            }
        }

        stopProgressDialog();
        isSignUpError = false;
        // Credentials are stored here only for accounts that are already verified; unverified
        // accounts store them when the verification sheet reports success.
        if (signUpResponse.isVerified()) {
            saveUserCredentials();
        }

        // DEFAULT flow: shows a toast, then starts SignInActivity with an isSignUp flag and the
        // trimmed email, and finishes this activity with a slide animation.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
            Toast.makeText(IncentivioAplication.getContext(), R.string.sign_up_successfully_notification, Toast.LENGTH_LONG).show();

            Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
            signInIntent.putExtra("isSignUp", true);
            signInIntent.putExtra("signUpEmail", emailEditText.getText().toString().trim());
            getActivity().startActivity(signInIntent);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            getActivity().finish();
        } else {

            // Order authentication stores a Customer built from the untrimmed email and name
            // fields and the digit-only phone in OrderManager.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                Customer customer = new Customer();
                customer.setEmail(emailEditText.getText().toString());
                customer.setFirstName(firstNameEditText.getText().toString());
                customer.setLastName(lastNameEditText.getText().toString());
                customer.setPhone(getPhoneNumber());
                OrderManager.getOrderManagerInstance().setCustomer(customer);
            }

            // An unverified account goes to the verification sheet when the configured
            // verification type is EMAIL_CODE or SMS_CODE; otherwise the host listener is told the
            // sign-up succeeded, with !isVerified() and the trimmed email.
            if (!signUpResponse.isVerified()
                    && (AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.EMAIL_CODE.toString()) ||
                    AppConfigs.getUserAccountVerificationType().equalsIgnoreCase(AppConfigResponse.UserAccountVerificationType.SMS_CODE.toString()))) {
                showAccountVerificationDialog();
            } else if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_UP, true, !signUpResponse.isVerified(), emailEditText.getText().toString().trim());
            }
        }

        //Track on Signup
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
            // The registration-complete event is logged after routing, whichever branch ran.
            FacebookEventManager.getInstance().logCompleteRegistrationEvent(getActivity(), "Signup");
        }
    }

    @Override
    public void onSignUpError(IncentivioException ie) {

        stopProgressDialog();

        // There are three outcomes. A server message and description that are both non-empty and
        // not the placeholders "Error" or "Exception Occurred." are shown as CUSTOM_ERROR text,
        // with no retry through the listener. "Exception Occurred." with a description mentioning
        // javax.net.ssl.SSLException shows the no-internet dialog. Anything else, including a null
        // exception, shows the generic dialog. The flag is set first, so Retry resends the
        // sign-up.
        isSignUpError = true;

        // If the API response has an error message, display that to user.
        if (ie != null && ie.getErrorMessage() != null && !ie.getErrorMessage().equals("") && !ie.getErrorMessage().equalsIgnoreCase("Error") && !ie.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                && ie.getErrorDescription() != null && !ie.getErrorDescription().equalsIgnoreCase("Error") && !ie.getErrorDescription().equalsIgnoreCase("")) {
            // Show a custom alert dialog.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, ie.getErrorDescription(getActivity().
                            getApplicationContext()));
        } else if (ie != null && ie.getErrorMessage() != null && ie.getErrorMessage().
                equalsIgnoreCase("Exception Occurred.") && ie.getErrorDescription() != null
                && ie.getErrorDescription().contains("javax.net.ssl.SSLException")) {
            // Show a no internet connection alert dialog.
            CommonUtils.displayAlertDialog(getActivity().getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Opens the account verification bottom sheet with the typed email and the digit-only phone.
     * Its callbacks show and hide this fragment's progress dialog and, on success, store the
     * credentials and report the sign-up to the host listener. If the fragment has no activity,
     * the sheet is not shown.
     */
    private void showAccountVerificationDialog() {

        AccountVerificationBottomSheetFragment verificationDialog =
                new AccountVerificationBottomSheetFragment();
        verificationDialog.setData(emailEditText.getText().toString(), getPhoneNumber(), new AccountVerificationBottomSheetFragment.OnAccountVerificationActionListener() {

            @Override
            public void showProgress() {
                showProgressDialog();
            }

            @Override
            public void hideProgress() {
                stopProgressDialog();
            }

            @Override
            public void onVerifySuccess() {
                saveUserCredentials();
                // On success the host listener receives false as the third argument and a null
                // email, and no activity is started from here.
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_UP, true, false, null);
                }
            }
        });

        if (getActivity() != null) {
            verificationDialog.show(getActivity().getSupportFragmentManager(),
                    "SmsVerificationBottomSheetFragment");
        }

    }

    private void showProgressDialog() {

        showCustomProgressDialog(getString(R.string.prog_title_signup));
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Checks every applicable field in one pass instead of stopping at the first failure, so each
     * invalid field gets its own error mark, and returns false if any check failed. Brand flags
     * and the fragment mode decide which optional fields are checked.
     */
    private boolean isSignInDataValid() {

        boolean isValid = true;

        if (incentivioAplication.getBrand().isFirstNameRequired()) {

            if (firstNameEditText != null) {
                if (firstNameEditText.getText() == null || Validator.isEmpty(firstNameEditText.getText().toString().trim())) {
                    firstNameEditText.setError(getString(R.string.first_name_empty_error));
                    isValid = false;
                } else {
                    firstNameEditText.setError(null);
                }
            }
        }

        if (incentivioAplication.getBrand().isLastNameRequired()) {

            if (lastNameEditText != null) {
                if (lastNameEditText.getText() == null || Validator.isEmpty(lastNameEditText.getText().toString().trim())) {
                    lastNameEditText.setError(getString(R.string.last_name_empty_error));
                    isValid = false;
                } else {
                    lastNameEditText.setError(null);
                }
            }
        }

        // Order authentication requires both names whatever the brand flags say and, when the
        // brand requires a phone, rejects an empty field, fewer than ten digits or no digits at
        // all.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {

            if (firstNameEditText.getText() != null && firstNameEditText.getText().toString().trim().length() > 0) {
                firstNameEditText.setError(null);
            } else {
                firstNameEditText.setError(getString(R.string.first_name_empty_error));
                isValid = false;
            }

            if (lastNameEditText.getText() != null && lastNameEditText.getText().toString().trim().length() > 0) {
                lastNameEditText.setError(null);
            } else {
                lastNameEditText.setError(getString(R.string.last_name_empty_error));
                isValid = false;
            }

            if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                if (phoneNumberMaskedEditText != null && phoneNumberMaskedEditText.getText() != null) {
                    if (phoneNumberMaskedEditText.getText().toString().equals("") || getPhoneNumbersCount() < 10 || getPhoneNumber().equalsIgnoreCase(" ")) {
                        phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                        isValid = false;
                    }
                }
            }
        }

        // Email is always required: empty text gets the empty-field error; otherwise
        // Validator.isValidEmail decides.
        if (emailEditText.getText() != null && !emailEditText.getText().toString().trim().equals("")) {

            if (Validator.isValidEmail(emailEditText.getText().toString().trim())) {
                emailEditText.setError(null);
            } else {
                emailEditText.setError(getString(R.string.email_invalid_error));
                isValid = false;
            }
        } else {
            emailEditText.setError(getString(R.string.email_empty_error));
            isValid = false;
        }

        if (passwordEditText.getText() != null && Validator.isValidPassword(passwordEditText.getText().toString())) {
            passwordEditText.setError(null);
        } else {
            passwordEditText.setError(getString(R.string.password_invalid_error));
            isValid = false;
        }
        // The confirmation must pass the same password rule and equal the untrimmed password
        // exactly; any failure shows the mismatch error.
        if (confirmPasswordEditText.getText() != null && Validator.isValidPassword(confirmPasswordEditText.getText().toString()) && passwordEditText.getText().
                toString().equals(confirmPasswordEditText.getText().toString())) {
            confirmPasswordEditText.setError(null);
        } else {
            confirmPasswordEditText.setError(getString(R.string.password_mismatch_error));
            isValid = false;
        }

        // Only the full date field is checked here, with a literal message; in birth-month mode
        // dobMonthEditText just has its error cleared below.
        if (incentivioAplication.getBrand().isDOBRequired()) {

            if (dobEditText != null) {
                if (dobEditText.getText() == null || Validator.isEmpty(dobEditText.getText().toString().trim())) {
                    dobEditText.setError("Please select your date of birth");
                    isValid = false;
                } else {
                    dobEditText.setError(null);
                }
            }
        }
        if (dobMonthEditText != null) {
            dobMonthEditText.setError(null);
        }
        // Optional phone: an empty field passes, because getPhoneNumber returns a single space
        // when there are no digits, but any digits entered must number at least ten. For example
        // "(212) 55" has five digits and fails, while an untouched field passes.
        if (phoneNumberMaskedEditText != null && !incentivioAplication.getBrand().isPhoneNumberRequired()) {
            if ((phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10) && !getPhoneNumber().equalsIgnoreCase(" ")) {
                phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                isValid = false;
            }
        }
        // Required phone: fewer than ten digits, none included, fails.
        if (phoneNumberMaskedEditText != null && incentivioAplication.getBrand().isPhoneNumberRequired()) {
            if (phoneNumberMaskedEditText.getText() == null || getPhoneNumbersCount() < 10) {
                phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                isValid = false;
            }
        }

        if (!termsOfUseCheckBox.isChecked()) {
            termsOfUseCheckBox.setError(getString(R.string.terms_of_use_not_accept_error));
            isValid = false;
        } else {
            termsOfUseCheckBox.setError(null);
        }

        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {

            if (accessCodeEditText != null) {

                if (accessCodeEditText.getText() == null || Validator.isEmpty(accessCodeEditText.getText().toString().trim())) {
                    accessCodeEditText.setError(getString(R.string.access_code_empty_error));
                    isValid = false;
                } else {
                    accessCodeEditText.setError(null);
                }
            }
        }

        // Postal code: blank passes unless it is mandatory. Otherwise it must pass isValidZipCode
        // with the maximum length from resources and then isValidPostalCode, and each failure has
        // its own message.
        if (incentivioAplication.getBrand().isPostalCodeVisible()) {

            if (postalCodeEditText != null) {

                if (postalCodeEditText.getText() == null || Validator.isEmpty(postalCodeEditText.getText().toString().trim())) {

                    if (!incentivioAplication.getBrand().isPostalCodeMandatory()) {
                        postalCodeEditText.setError(null);
                    } else {
                        postalCodeEditText.setError(getString(R.string.postal_code_empty_error));
                        isValid = false;
                    }
                } else if (!Validator.isValidZipCode(postalCodeEditText.getText().toString().trim(), getResources().getInteger(R.integer.max_length_for_zip_code))) {
                    postalCodeEditText.setError(getString(R.string.postal_code_validation_error));
                    isValid = false;
                } else if (Validator.isValidPostalCode(postalCodeEditText.getText().toString().trim())) {
                    postalCodeEditText.setError(null);
                } else {
                    postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
                    isValid = false;
                }
            }
        }

        // On any failure the scroll view jumps to its bottom coordinate.
        if (!isValid) {
            parentLayout.scrollTo(0, parentLayout.getBottom());
        }

        return isValid;
    }

    /**
     * Returns dateOfBirth only when a date was picked and the full date field does not show the
     * "rather not say" text; otherwise returns null.
     */
    private String getDOBSelected() {
        if (!dateOfBirth.equalsIgnoreCase("") && !dobEditText.getText().toString().trim().equalsIgnoreCase(getString(R.string.dob_optional_selection_i_d_rather_not_say_text))) {
            return dateOfBirth;
        }
        return null;
    }

    /**
     * Shows a single-choice list from the gender string array with nothing preselected. Picking an
     * item fills the optional gender field, records whether it was the "rather not say" entry, and
     * closes the dialog.
     */
    private void openGenderSelectionDialog() {

        final String[] genderItems = getResources().getStringArray(R.array.optional_gender_selection);
        ArrayAdapter<String> arrayAdapter = null;

        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, genderItems);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sign_up_optional_gender_dialog_title)
                .setSingleChoiceItems(arrayAdapter, -1, (dialog1, which) -> {
                    isIdRatherNotSaySelectedForGender = genderItems[which].equalsIgnoreCase(getString(R.string.gender_optional_selection_i_d_rather_not_say_text));
                    optionalGenderEditText.setText(genderItems[which]);
                    dialog1.cancel();
                }).create();
        dialog.show();
    }

    /**
     * Required gender comes from the switch, with checked meaning FEMALE. Optional gender maps the
     * field text to FEMALE or MALE by case-insensitive match against the string resources; any
     * other text, or a missing field, gives null.
     */
    private String getGenderSelected() {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGenderRequired()) {
            return genderSwitch.isChecked() ? "FEMALE" : "MALE";
        } else {
            if (optionalGenderEditText != null) {
                if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.optional_gender_selection_female_text))) {
                    return "FEMALE";
                } else if (optionalGenderEditText.getText().toString().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.optional_gender_selection_male_text))) {
                    return "MALE";
                }
            }
        }
        return null;
    }

    /**
     * Stores the remember-me and automatic sign-in flags, the trimmed email under two keys, and
     * the password as returned by CommonUtils.encryptSavedPassword in the "myPreference" file;
     * commit writes synchronously before returning.
     */
    private void saveUserCredentials() {

        SharedPreferences myPreference = IncentivioAplication.getContext().
                getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPreference.edit();
        editor.putBoolean("remember_me", true);
        editor.putBoolean("automatic_sign_in", true);
        editor.putString("username", emailEditText.getText().toString().trim());
        editor.putString("username_for_config", emailEditText.getText().toString().trim());
        editor.putString("password", CommonUtils.encryptSavedPassword(passwordEditText.getText().toString()));
        editor.commit();
    }

    /**
     * Starts an activity for result and applies the screen-up transition animation.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The terms screen is launched through this override, so it also gets the animation, which
        // is applied after the start call.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    /**
     * Month picker: the chosen item is shown as listed and stored upper-cased in the static
     * birthMonth, so an item "March" would be stored as "MARCH"; choosing also clears the field's
     * error.
     */
    public void MonthPickerDialog() {

        final String[] monthItems = getResources().getStringArray(R.array.month_selection);
        ArrayAdapter<String> arrayAdapter = null;

        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, monthItems);


        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.birth_month_dialog_title)
                .setSingleChoiceItems(arrayAdapter, -1, (dialog1, which) -> {
                    birthMonth = monthItems[which].toUpperCase();
                    dobMonthEditText.setText(monthItems[which]);
                    dobMonthEditText.setError(null);
                    dialog1.cancel();
                }).create();
        dialog.show();
    }

    /**
     * reCAPTCHA is set up only when the config is active, has a non-empty key id and enables the
     * create-account flow. The handle arrives through the callback, so signUp can run before it is
     * set, and then sends a null token.
     */
    private void initRecaptcha() {

        Recaptcha recaptcha = AppConfigs.getRecaptcha();

        // reCAPTCHA is enabled only when isActive == true and keyId != null and keyId != ""
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()) {

            // Check for Flow "Create Account"
            if (recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isCreateAccount()) {

                CaptchaManager.initCaptcha(getActivity(), recaptcha.getKeyId(), handle -> {
                    recaptchaHandle = handle;
                });
            }
        }
    }

    /**
     * Strips every non-digit from the masked text and also stores the raw text in
     * formattedPhoneNo. "(212) 555-0100" gives "2125550100"; an empty field gives a single space
     * rather than an empty string, and the phone checks in isSignInDataValid test for that space.
     */
    private String getPhoneNumber() {
        formattedPhoneNo = phoneNumberMaskedEditText.getText().toString();
        String newNumber = formattedPhoneNo.replaceAll("[^0-9]", "");
        if (newNumber.matches(""))
            return " ";
        else
            return newNumber;
    }

    /**
     * Counts digits only, so mask punctuation does not count toward the ten-digit minimum.
     */
    private int getPhoneNumbersCount() {

        String intStr = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        return intStr.length();
    }

    /**
     * Tracks focus for passwordPatternStateChecker; losing focus runs the check at once, so a
     * pattern failure shows as soon as the user leaves the field.
     */
    public void passwordEditTextFocusableChecker() {
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    isPasswordEditTextHasFocus = false;
                    passwordPatternStateChecker();
                } else {
                    isPasswordEditTextHasFocus = true;
                }
            }
        });
    }

    /**
     * The pattern check has two modes. Out of focus, a password that passes isValidPassword but
     * fails isValidPasswordPattern shows the message and disables the sign-up button at 0.6 alpha;
     * any other password hides the message and enables the button. In focus, the message is never
     * shown, only hidden once the password passes both checks, and the button is then enabled
     * again.
     */
    public void passwordPatternStateChecker() {

        if (!isPasswordEditTextHasFocus) {
            if (Validator.isValidPassword(passwordEditText.getText().toString()) && !Validator.isValidPasswordPattern(passwordEditText.getText().toString())) {
                signUpPasswordPatternValidationErrorMessage.setVisibility(View.VISIBLE);
                signUpButton.setEnabled(false);
                signUpButton.setAlpha(.6f);
            } else {
                signUpPasswordPatternValidationErrorMessage.setVisibility(View.GONE);
                signUpButton.setEnabled(true);
                signUpButton.setAlpha(1);
            }
        } else {

            if (Validator.isValidPassword(passwordEditText.getText().toString()) && Validator.isValidPasswordPattern(passwordEditText.getText().toString())) {
                if (signUpPasswordPatternValidationErrorMessage.getVisibility() == View.VISIBLE) {
                    signUpPasswordPatternValidationErrorMessage.setVisibility(View.GONE);
                    signUpButton.setEnabled(true);
                    signUpButton.setAlpha(1);
                }
            }
        }
    }

    /**
     * The watcher runs the check both during and after each change; each run only updates the
     * message visibility and the button state.
     */
    public void onPasswordTextChanged() {

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordPatternStateChecker();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwordPatternStateChecker();
            }
        });
    }

    /**
     * Date picker dialog that reads and writes the outer class's static fields; setDate decides
     * whether onDateSet records the chosen date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Created on the first dialog and reused afterwards; when the field's text parses, the
         * calendar is moved to that date.
         */
        Calendar cal;
        /**
         * Starts true and is set false by cancelling or by the "rather not say" button; only
         * resetSelection sets it true again.
         */
        boolean setDate = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year;
            int month;
            int day;

            if (cal == null) {
                cal = Calendar.getInstance();
            }

            try {
                // An existing date in the field is parsed back with the device's date format
                // pattern in the US locale after '-' is turned into '/', so formatDate's
                // "01-05-1990" is read as "01/05/1990". Text that fails to parse is logged, and
                // the calendar keeps its previous date.
                if (!dobEditText.getText().toString().trim().isEmpty()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(((SimpleDateFormat) DateFormat.
                            getDateFormat(getActivity())).toPattern(), Locale.US);
                    cal.setTime(dateFormat.parse(dobEditText.getText().toString().trim().replace('-', '/')));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, year, month, day);
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());//the data should be selected before or today’s data.

            // When the date is optional, the negative button becomes "rather not say": it stops
            // the date from being recorded, sets the static flag, writes that text into the field
            // and clears dateOfBirth.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDOBRequired()) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.dob_optional_selection_i_d_rather_not_say_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDate = false;
                        isIdRatherNotSaySelectedForDOB = true;
                        dobEditText.setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                        dateOfBirth = "";
                        dialog.dismiss();
                    }
                });
            }

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling, for example with back or an outside tap, also stops a date from being
            // recorded.
            setDate = false;
            super.onCancel(dialog);
        }

        /**
         * Called by openDatePicker before each show, so recording works again after a cancel or a
         * "rather not say".
         */
        public void resetSelection() {
            setDate = true;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picker's month is zero-based, so it is incremented for dateOfBirth but passed
            // unchanged to formatDate: 5 January 1990 gives "1990-1-5" and the field shows
            // "01-05-1990". When setDate is false, dateOfBirth is cleared instead.
            if (setDate) {
                dateOfBirth = year + "-" + (month + 1) + "-" + day;
                dobEditText.setText(formatDate(year, month, day));
                dobEditText.setError(null);
            } else {
                dateOfBirth = "";
            }

        }
    }

}
