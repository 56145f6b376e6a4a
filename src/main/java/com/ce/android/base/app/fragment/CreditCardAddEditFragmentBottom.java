/*
 * Shows a bottom-sheet form that either adds a new payment card or changes the nickname and
 * default flag of an existing one, then reports back through EditCardActionsListener. For a new
 * card, the Done button validates the fields, and a background task trades the raw card data for a
 * token from the HEARTLAND or MONERIS service chosen by the fragment arguments. If "save this
 * card" is ticked, the token goes to AddCardService, which is bound on demand; onServiceConnected
 * resumes the pending add or edit, and AddCardListener callbacks close the sheet or show an alert.
 * If it is unticked, the token and card are put on the host activity's intent and returned without
 * saving. The progress dialog, the bound service, the pending token and the optional reCAPTCHA
 * handle are shared across these steps.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.TextWatcherDate;
import com.ce.android.base.app.util.TextWatcherDefault;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.android.base.app.util.payment.heartland.HpsCreditCard;
import com.ce.android.base.app.util.payment.heartland.HpsToken;
import com.ce.android.base.app.util.payment.heartland.HpsTokenService;
import com.ce.android.base.app.util.payment.moneris.MonerisCard;
import com.ce.android.base.app.util.payment.moneris.MonerisToken;
import com.ce.android.base.app.util.payment.moneris.MonerisTokenService;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.Objects;

/**
 * Bottom sheet used for both adding and editing a card; the mode is decided by whether the
 * "key_card_to_edit" argument is present.
 */
public class CreditCardAddEditFragmentBottom extends BottomSheetDialogFragment {

    /**
     * Used as the log tag here and available to callers as a fragment tag.
     */
    public static final String TAG = "AddEditCardBottomDialog";

    private EditText mExpiryDate;
    private EditText nickNameEditText;
    private EditText cvvEditText;
    private CreditCardEditText cardNumberEditText;
    private EditText zipCodeEditText;
    private CheckBox saveCheckBox;
    private CheckBox makeDefaultCheckBox;
    private LinearLayout layoutNickName;

    /**
     * Non-null only in edit mode; most branches below test it to choose between the edit and add
     * paths.
     */
    private CreditCard cardToEdit;
    /**
     * Last card-type icon reported by cardNumberEditText; isValidForm and getCreditCard compare it
     * with the Amex icon to decide whether a zip code is needed.
     */
    private int mCurrentDrawableResId = R.drawable.ic_card_default;
    /**
     * Set to null by stopProgressDialog, so showProgressDialog fetches the instance again on the
     * next use.
     */
    private CustomProgressDialog customProgress;
    /**
     * Filled in asynchronously by initRecaptcha; while it is null, addCard sends no captcha token.
     */
    private RecaptchaHandle recaptchaHandle;
    /**
     * Null until onServiceConnected runs; editCard and addCard bind the service when they find it
     * null.
     */
    private AddCardService addCardService;
    private EditCardActionsListener actionListener;
    /**
     * Holds the token across the asynchronous bind, so onServiceConnected and a RETRY click can
     * call addCard with it again.
     */
    private String paymentToken;
    private String paymentKey;
    private String paymentMethod;
    private String paymentUrl;
    private String paymentLocationId;
    /**
     * Read from the arguments and echoed back unchanged in finishEvent.
     */
    private int requestCode;

    /**
     * No-argument constructor the system uses when it recreates the fragment; that leaves
     * actionListener null, which onCreate handles by dismissing.
     */
    public CreditCardAddEditFragmentBottom() {
    }

    public CreditCardAddEditFragmentBottom(EditCardActionsListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        customProgress = CustomProgressDialog.getInstance();
        // Recreated by the system without the listener that takes the result; the sheet closes.
        if (actionListener == null) {
            dismiss();
        } else {
            initRecaptcha();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the enter and exit animation of the sheet's window; this needs the dialog, which
        // exists by this point.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        // The sheet would otherwise open at its peek height; forcing STATE_EXPANDED after it shows
        // displays the whole form at once.
        getDialog().setOnShowListener(dialog -> {
            int delay = 0;
            final Handler handler = new Handler();
            // Posting even with a zero delay defers the lookup to a later main-thread message,
            // after the shown dialog has laid out its design_bottom_sheet view.
            handler.postDelayed(() -> {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }, delay);

        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the mode and payment settings; paymentMethod, paymentKey and paymentUrl decide
        // later which tokenizer runs and whether it can run.
        if (getArguments() != null) {
            cardToEdit = getArguments().getParcelable("key_card_to_edit");
            paymentKey = getArguments().getString("extra_payment_key");
            paymentMethod = getArguments().getString("extra_payment_method");
            paymentUrl = getArguments().getString("extra_payment_url");
            paymentLocationId = getArguments().getString("extra_location_id");
            requestCode = getArguments().getInt("extra_request_code");
        } else {
            // With no arguments the sheet closes, though the layout is still inflated and returned
            // below.
            dismiss();
        }

        return inflater.inflate(R.layout.bottom_sheet_add_edit_credit_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        nickNameEditText = view.findViewById(R.id.et_add_card_nickname);
        cardNumberEditText = view.findViewById(R.id.et_add_card_number);
        mExpiryDate = view.findViewById(R.id.et_add_card_exp_date);
        cvvEditText = view.findViewById(R.id.et_add_card_cvv);
        zipCodeEditText = view.findViewById(R.id.et_add_card_zip);
        saveCheckBox = view.findViewById(R.id.cb_save_this_card);
        TextView saveCheckBoxText = view.findViewById(R.id.cb_save_this_card_text);
        LinearLayout saveCheckBoxLayout = view.findViewById(R.id.cb_save_this_card_layout);
        makeDefaultCheckBox = view.findViewById(R.id.cb_make_default_card);
        TextView makeDefaultText = view.findViewById(R.id.cb_make_default_card_text);
        LinearLayout makeDefaultLayout = view.findViewById(R.id.cb_make_default_card_layout);
        LinearLayout zipLayout = view.findViewById(R.id.layout_zip);
        layoutNickName = view.findViewById(R.id.layout_card_name);
        LinearLayout cardNumberLayout = view.findViewById(R.id.layout_card_number);
        LinearLayout expDateLayout = view.findViewById(R.id.layout_exp_date);
        LinearLayout cvvLayout = view.findViewById(R.id.layout_cvv);
        LinearLayout cardNumberEditLayout = view.findViewById(R.id.layout_edit_card_number);

        // Tapping this row clears a typed card number so it can be entered again.
        cardNumberEditLayout.setOnClickListener(view1 -> {
            if (cardNumberEditText.length() > 0) {
                cardNumberEditText.setText("");
            }
        });

        CommonUtils.setContentDescriptionWithOutHint(cardNumberEditText, getString(R.string.accessibility_card_number), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(mExpiryDate, getString(R.string.accessibility_expiration), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(cvvEditText, getString(R.string.accessibility_cvv), getActivity());
        // With MONERIS and zip authorisation both on, the zip field is shown from the start for
        // every card type; the card-type listener below leaves it alone in that case.
        if (paymentMethod != null && paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()) {
            zipLayout.setVisibility(View.VISIBLE);
            CommonUtils.setContentDescriptionWithOutHint(zipCodeEditText, getString(R.string.accessibility_zip), getActivity());
        }

        // The whole row toggles the checkbox. The nickname field is only shown while saving, which
        // is what makes isValidForm demand a nickname only then; unticking also hides the
        // make-default row.
        saveCheckBoxLayout.setOnClickListener(view1 -> {
            saveCheckBox.setChecked(!saveCheckBox.isChecked());
            if (saveCheckBox.isChecked()) {
                layoutNickName.setVisibility(View.VISIBLE);
                CommonUtils.setContentDescriptionWithOutHint(nickNameEditText, getString(R.string.accessibility_nickname), getActivity());
            } else {
                layoutNickName.setVisibility(View.GONE);
                makeDefaultLayout.setVisibility(View.GONE);
            }
        });

        makeDefaultLayout.setOnClickListener(view1 -> {
            makeDefaultCheckBox.setChecked(!makeDefaultCheckBox.isChecked());
        });

        TextView warningLabel = view.findViewById(R.id.warning_label);
        MaterialButton doneButton = view.findViewById(R.id.btn_done);

        //Applying font styles
        CommonUtils.setTextViewStyle(getActivity(), nickNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), cardNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), mExpiryDate, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), cvvEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), saveCheckBoxText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), zipCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity(), makeDefaultText, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), warningLabel, TextViewUtils.TextViewTypes.LABELS_ITALIC);

        // The warning label is shown or hidden from a brand flag only.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowSupportCardTypeWarning()) {
            warningLabel.setVisibility(View.VISIBLE);
        } else {
            warningLabel.setVisibility(View.GONE);
        }

        // Assign the date and default text watchers to the expiry date, CVV and zip EditTexts
        mExpiryDate.addTextChangedListener(new TextWatcherDate(mExpiryDate));
        cvvEditText.addTextChangedListener(new TextWatcherDefault(cvvEditText));
        zipCodeEditText.addTextChangedListener(new TextWatcherDefault(zipCodeEditText));

        // Called when the card number's detected type changes; the icon id it passes is kept for
        // later validation and for building the card.
        cardNumberEditText.setCardTypeListener(drawableResId -> {

            mCurrentDrawableResId = drawableResId;
            // Show zipCodeEditText only for Amex
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()) {
                if (drawableResId == R.drawable.ic_card_amex) {
                    zipLayout.setVisibility(View.VISIBLE);
                } else {
                    zipLayout.setVisibility(View.GONE);
                }
            }
        });

        // In edit mode no card fields are validated, because only the nickname and default flag
        // can change. For a new card, HEARTLAND needs paymentKey and every other method takes the
        // MONERIS path, which needs paymentUrl; a missing value shows an error alert and no task
        // starts.
        doneButton.setOnClickListener(view1 -> {
            if (cardToEdit != null) {
                editCard();
            } else if (isValidForm()) {
                if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.HEARTLAND.name())) {
                    if (paymentKey != null) {
                        new RetrieveHeartLandToken().execute();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_publi_key_error));
                    }
                } else {
                    if (paymentUrl != null) {
                        new RetrieveMonerisToken().execute();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_url_null_error));
                    }

                }
            }
        });

        // "Save this card" is offered only when there is an authentication session, so without
        // one, token results always go through makePayment.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            saveCheckBoxLayout.setVisibility(View.VISIBLE);
        } else {
            saveCheckBoxLayout.setVisibility(View.GONE);
        }

        // Edit mode hides the entry fields, whose data cannot change, and shows only a masked
        // number built from the stored last four digits, for example "xxxx xxxx xxxx 1234".
        if (cardToEdit != null) {
            saveCheckBoxLayout.setVisibility(View.GONE);
            makeDefaultCheckBox.setChecked(cardToEdit.getIsDefault());
            makeDefaultLayout.setVisibility(View.VISIBLE);
            layoutNickName.setVisibility(View.VISIBLE);
            nickNameEditText.setText(cardToEdit.getNickname());

            LinearLayout cardNumberLayoutLast = view.findViewById(R.id.layout_card_number_last);
            EditText cardNumberText = view.findViewById(R.id.et_edit_card_number);

            cardNumberText.setText("xxxx xxxx xxxx " + cardToEdit.getLastFour());
            cardNumberText.setEnabled(false);
            CommonUtils.setTextViewStyle(getActivity(), cardNumberText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            cardNumberText.setTextColor(getResources().getColor(R.color.edit_credit_card_text_color));
            cardNumberLayoutLast.setVisibility(View.VISIBLE);
            cardNumberLayout.setVisibility(View.GONE);
            expDateLayout.setVisibility(View.GONE);
            cvvLayout.setVisibility(View.GONE);
            zipLayout.setVisibility(View.GONE);
        } else {
            doneButton.setText(R.string.card_add_payment);
        }
    }

    /**
     * Checks to see if all form fields have been entered correctly and asks the user to rectify them if not.
     *
     * @return true if all fields are valid, false otherwise.
     */
    private boolean isValidForm() {
        // Checks run in a fixed order and only the first failing field gets an error. The card
        // number minimum of 10 counts the trimmed text, spaces included. A failed expiry length or
        // zip check sets an error without returning, falls out of the chain and reaches the final
        // return false.
        if (layoutNickName.getVisibility() == View.VISIBLE && CommonUtils.isStringEmpty(nickNameEditText.getText().toString().trim())) {
            nickNameEditText.setError(getString(R.string.payment_name_empty));
            return false;
        } else if (CommonUtils.isStringEmpty(cardNumberEditText.getText().toString().trim())) {
            cardNumberEditText.setError(getString(R.string.payment_card_no_empty));
            return false;
        } else if (cardNumberEditText.getText().toString().trim().length() < 10) {
            cardNumberEditText.setError(getString(R.string.card_no_invalid));
            return false;
        } else if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && cardNumberEditText.getCardType() == R.drawable.ic_card_amex) {
            cardNumberEditText.setError(getString(R.string.card_date_invalid_amex));
            return false;
        } else if (CommonUtils.isStringEmpty(mExpiryDate.getText().toString())) {
            mExpiryDate.setError(getString(R.string.payment_exp_date_empty));
            return false;
        } else if (mExpiryDate.getText().toString().length() != 7) {
            mExpiryDate.setError(getString(R.string.card_date_invalid));
        } else if (CommonUtils.isStringEmpty(cvvEditText.getText().toString())) {
            cvvEditText.setError(getString(R.string.payment_cvv_empty));
            return false;
        } else {
            // A zip is required in two cases: MONERIS with brand zip authorisation, for any card,
            // or otherwise when the last detected type is Amex. Both use the same validator and
            // the same maximum length taken from resources.
            if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()) {
                if (CommonUtils.isStringEmpty(zipCodeEditText.getText().toString())) {
                    zipCodeEditText.setError(getString(R.string.payment_zip_empty));
                } else if (!Validator.isValidZipCode(zipCodeEditText.getText().toString(), getResources().getInteger(R.integer.max_length_for_zip_code))) {
                    zipCodeEditText.setError(getString(R.string.payment_zip_not_valid));
                } else {
                    return true;
                }
            } else {
                if (mCurrentDrawableResId == R.drawable.ic_card_amex) {
                    if (CommonUtils.isStringEmpty(zipCodeEditText.getText().toString())) {
                        zipCodeEditText.setError(getString(R.string.payment_zip_empty));
                        return false;
                    } else if (!Validator.isValidZipCode(zipCodeEditText.getText().toString(), getResources().getInteger(R.integer.max_length_for_zip_code))) {
                        zipCodeEditText.setError(getString(R.string.payment_zip_not_valid));
                        return false;
                    }
                }
                return true;
            }
        }
        return false;

    }


    /**
     * unbindService throws if this fragment never bound the service, which happens when the sheet
     * closes before any add or edit; the exception is caught and only logged so dismissal goes on.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {

        try {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            activity.unbindService(addCardConnection);
        } catch (Exception exc) {
            Log.d(TAG, "Exception Occurred:" + exc.getMessage());
        }
        CommonUtils.hideSoftKeyboard(getActivity());
        dialog.dismiss();
        super.onDismiss(dialog);
    }

    /**
     * Reuses the shared CustomProgressDialog, fetching it again if stopProgressDialog has cleared
     * the field.
     */
    private void showProgressDialog(String message) {
        if (customProgress == null) {
            customProgress = CustomProgressDialog.getInstance();
        }

        customProgress.showProgress(getActivity(), message);
    }

    private void stopProgressDialog() {
        if (customProgress != null) {
            customProgress.hideProgress();
            customProgress = null;
        }
    }

    //////////////////////////////////////  AddCard Service and Listeners ///////////////////////////////////////////

    private final ServiceConnection addCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            addCardService = (AddCardService) binder.getService();
            if (addCardService != null) {
                addCardService.setAddCardListener(addCardListener);
            }
            if (cardToEdit != null) {
                editCard();
            } else {
                addCard(paymentToken);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes the next editCard or addCard bind again instead of
            // using a service that is gone.
            addCardService = null;
        }
    };

    /**
     * Gets the result of both adds and edits, because editCard also goes through
     * addCardService.addCard. Each callback first hides the progress dialog.
     */
    private final AddCardListener addCardListener = new AddCardListener() {

        @Override
        public void onAddCardSuccess(Boolean isSuccess) {
            stopProgressDialog();
            // A successful save closes the sheet with RESULT_OK and no intent data, unlike
            // makePayment, which returns an intent.
            if (isSuccess) {
                dismissView(null);
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }

        @Override
        public void onAddCardError(IncentivioException exc) {
            stopProgressDialog();
            if (exc != null && exc.getErrorDescription(getActivity()) != null ) {
                // Only server errors whose message contains INTERNAL_SERVER_ERROR pass
                // customAlertDialogListener, so the button clicks on that alert come back to be
                // handled here. Other errors show the server's description, and a null exception
                // or description falls back to the generic add-card message.
                if (exc.getErrorMessage() != null && exc.getErrorMessage().contains("INTERNAL_SERVER_ERROR")) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, exc.getErrorDescription(getActivity()));
                }
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }
    };

    /**
     * Handles button events from the alerts that were given this listener: the tokenizer
     * configuration errors and internal server errors.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType clickedBtn) {
            switch (buttonEvent) {
                case OK:
                    dismiss();
                    break;

                // A retry reuses the stored paymentToken, so the card is not tokenized a second
                // time.
                case RETRY:
                    if (cardToEdit != null) {
                        editCard();
                    } else {
                        showProgressDialog(getString(R.string.prog_title_add_card));
                        addCard(paymentToken);
                    }
                    break;

                case CANCEL:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    break;
            }
        }
    };

    //////////////////////////////////////  Add/Edit Card Methods ///////////////////////////////////////////

    /**
     * Edit the card details
     */
    private void editCard() {

        // Needs a connection and a non-blank nickname. If the service is not bound yet, it only
        // binds, and onServiceConnected calls this method again to do the update. Edits send no
        // captcha token.
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            if (!CommonUtils.isStringEmpty(nickNameEditText.getText().toString().trim())) {
                if (addCardService != null) {
                    try {
                        cardToEdit.setNickname(nickNameEditText.getText().toString());
                        if (makeDefaultCheckBox.isChecked()) {
                            cardToEdit.setIsDefault(true);
                        } else {
                            // Unticking the default also clears the order manager's default gift
                            // card before the card is sent.
                            OrderManager.getOrderManagerInstance().setDefaultGiftCard(null);
                            cardToEdit.setIsDefault(false);
                        }
                        showProgressDialog(getString(R.string.prog_title_edit_card));
                        addCardService.addCard(cardToEdit, null);
                    } catch (IncentivioException exc) {
                        stopProgressDialog();
                        exc.printStackTrace();
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), AddCardService.class);
                    FragmentActivity activity = getActivity();
                    Objects.requireNonNull(activity);
                    activity.bindService(intent, addCardConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                nickNameEditText.setError(getString(R.string.payment_name_empty));
            }
        } else {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Adding card to the wallet
     *
     * @param token from Heartland or Moneris
     */
    private void addCard(String token) {

        // A null token, for example a HEARTLAND result with no token value, ends in a generic
        // error. When the service is not bound, the token is saved in paymentToken and the bind's
        // callback calls back in here.
        if (token != null) {
            if (CommonUtils.isConnectionAvailable(getActivity())) {

                if (addCardService != null) {

                    // With a reCAPTCHA handle, the card is only sent inside the callback that
                    // brings the captcha token, so the request waits for that token.
                    if (recaptchaHandle != null) {
                        CaptchaManager.getCaptchaToken(getActivity(), recaptchaHandle, captchaToken -> {
                            try {
                                addCardService.addCard(getCreditCard(token), captchaToken);
                            } catch (IncentivioException exc) {
                                stopProgressDialog();
                                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                            }
                        });
                    } else {
                        try {
                            addCardService.addCard(getCreditCard(token), null);
                        } catch (IncentivioException exc) {
                            stopProgressDialog();
                            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    }
                } else {
                    paymentToken = token;
                    Intent intent = new Intent(getActivity(), AddCardService.class);
                    FragmentActivity activity = getActivity();
                    Objects.requireNonNull(activity);
                    activity.bindService(intent, addCardConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        } else {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Build creditCard object
     *
     * @param token from Heartland or Moneris
     * @return CreditCard object
     */
    private CreditCard getCreditCard(String token) {

        // New cards are always sent as the default. The last four digits come from the number with
        // spaces removed, so "4111 1111 1111 1234" gives "1234".
        CreditCard creditCard = new CreditCard();
        creditCard.setPaymentType("Card");
        creditCard.setPaymentToken(token);

        creditCard.setLastFour(getLastFour(cardNumberEditText.getText().toString().trim().replaceAll(" ", "")));
        creditCard.setNickname(nickNameEditText.getText().toString());

        // MONERIS with zip authorisation adds the zip and the "tempToken" token type; otherwise
        // only an Amex card, as last detected, carries a zip.
        if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()) {
            creditCard.setZipCode(zipCodeEditText.getText().toString().trim());
            creditCard.setTokenType("tempToken");
        } else if (mCurrentDrawableResId == R.drawable.ic_card_amex) {
            creditCard.setZipCode(zipCodeEditText.getText().toString().trim());
        }

        creditCard.setIsDefault(true);
        if (paymentLocationId != null) {
            creditCard.setLocationId(paymentLocationId);
        }
        return creditCard;
    }

    ///////////////////////////////////// Retrieve Moneris Token Asynctask  ///////////////////////////////

    private class RetrieveMonerisToken extends AsyncTask<Void, Void, MonerisToken> {

        private MonerisCard monerisCard;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.prog_title_retrieve_moneris_token));

            if (monerisCard == null) {
                monerisCard = new MonerisCard();
            }

            monerisCard.setInput_cvd(cvvEditText.getText().toString());
            monerisCard.setInput_data(cardNumberEditText.getText().toString().replaceAll(" ", ""));
            // Turns the seven-character MM/YYYY expiry into four characters: the month followed by
            // the last two digits of the year.
            monerisCard.setInput_exp(mExpiryDate.getText().toString().split("/")[0] + mExpiryDate.getText().toString().split("/")[1].substring(2));
            // paymentKey is sent as the hpt_id, while paymentUrl, checked before this task starts,
            // chooses the endpoint.
            monerisCard.setHpt_id(paymentKey);
        }

        @Override
        protected MonerisToken doInBackground(Void... params) {

            MonerisTokenService tokenService = new MonerisTokenService(paymentUrl);
            MonerisToken monerisToken = null;

            try {
                monerisToken = tokenService.getToken(monerisCard);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return monerisToken;
        }

        @Override
        protected void onPostExecute(MonerisToken result) {
            if (result != null) {

                // A missing or empty data key counts as failure; if it is present, the save
                // checkbox decides between saving the card and returning it for a single payment,
                // with the four-character expiry.
                if (result.getDataKey() != null && !result.getDataKey().isEmpty()) {
                    if (saveCheckBox.isChecked()) {
                        addCard(result.getDataKey());
                    } else {
                        makePayment(result.getDataKey(), monerisCard.getInput_exp());
                    }
                } else {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
                }

            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }
    }

    ///////////////////////////////////// Retrieve HeartLand Token Asynctask  ///////////////////////////////

    private class RetrieveHeartLandToken extends AsyncTask<Void, Void, HpsToken> {

        private HpsCreditCard hpsCreditCard;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.prog_title_get_heart_land_token));

            if (hpsCreditCard == null) {
                hpsCreditCard = new HpsCreditCard();
            }

            hpsCreditCard.setCvv(cvvEditText.getText().toString());
            hpsCreditCard.setNumber(cardNumberEditText.getText().toString().replaceAll(" ", ""));
            // HEARTLAND takes the month and the full four-digit year as integers, so a MM/YYYY
            // value with a two-digit month and four-digit year gives the month number and the full
            // year.
            hpsCreditCard.setExpMonth(Integer.parseInt(mExpiryDate.getText().toString().split("/")[0]));
            hpsCreditCard.setExpYear(Integer.parseInt(mExpiryDate.getText().toString().split("/")[1]));

        }

        @Override
        protected HpsToken doInBackground(Void... params) {

            HpsTokenService tokenService = new HpsTokenService(paymentKey);
            HpsToken hpsToken = null;

            try {
                hpsToken = tokenService.getToken(hpsCreditCard);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            return hpsToken;
        }


        @Override
        protected void onPostExecute(HpsToken result) {
            if (result != null) {
                // An error object on the result is shown with its own message. Otherwise the token
                // value goes on to be saved or returned, with no expiry passed to makePayment.
                if (result.getError() != null) {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, result.getError().getMessage());
                } else {
                    if (saveCheckBox.isChecked()) {
                        addCard(result.getTokenValue());
                    } else {
                        makePayment(result.getTokenValue(), null);
                    }
                }
            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }
    }

    /**
     * Returns the card for a single payment without saving it. The extras are written onto the
     * host activity's own launch intent, and that intent is passed back through finishEvent.
     */
    private void makePayment(String token, String expDate) {

        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        Intent intent = activity.getIntent();
        intent.putExtra("get_add_card_default_object", getCreditCard(token));
        intent.putExtra("extra_order_card_token", token);
        intent.putExtra("extra_order_exp_date", expDate);

        // Only MONERIS with zip authorisation marks the payment as "ExternalToken" and includes
        // the zip code.
        if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()) && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()) {
            intent.putExtra("extra_order_payment_method_type", "ExternalToken");
            intent.putExtra("extra_order_payment_zip_code", zipCodeEditText.getText().toString());
        }
        dismissView(intent);
    }

    /**
     * Needs at least four characters, since substring throws otherwise; the card-number minimum in
     * isValidForm comes before every call to this method.
     */
    private String getLastFour(String cardNumber) {
        return cardNumber.substring(cardNumber.length() - 4);
    }

    /**
     * Both start overrides add the app's slide-up transition after starting the activity.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    /**
     * Every successful path ends here with RESULT_OK. data is null after a saved add or edit, and
     * it is the payment intent from makePayment.
     */
    private void dismissView(Intent data) {
        actionListener.finishEvent(requestCode, Activity.RESULT_OK, data);
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Releases the captcha handle if initRecaptcha obtained one.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(getActivity(), recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * Starts reCAPTCHA only when the app config marks it active, has a non-empty key id and
     * enables it for payments. The handle arrives later in a callback, so an add made before then
     * goes without a captcha.
     */
    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
            CaptchaManager.initCaptcha(getActivity(), recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
        }
    }

    /**
     * Implemented by the caller to receive the request code, the result code and the optional
     * intent when the sheet finishes successfully.
     */
    public interface EditCardActionsListener {
        public void finishEvent(int requestCode, int resultCode, Intent intent);
    }
}
