/*
 * Runs a screen that either adds a new payment card or edits or deletes a saved one, chosen by
 * whether the launching intent carries a card under KEY_CARD_TO_EDIT. In add mode, the done button
 * validates the form and starts an AsyncTask that turns the typed card into a processor token,
 * using Heartland or Moneris as the intent's payment method selects. The token then either goes to
 * the bound AddCardService, when "save this card" is checked, or is handed back to the caller as a
 * result through makePayment. Service calls report back through the listener fields, which close
 * the progress dialog and then finish with RESULT_OK or show an alert. Both services are bound
 * lazily on first use, and a token that arrives before the add service is connected is kept in
 * paymentToken and replayed from onServiceConnected.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.CustomAlertDialog;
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
import com.ce.sdk.services.payment.DeleteCardListener;
import com.ce.sdk.services.payment.DeleteCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.io.IOException;

/**
 * This is the Add Credit Card Activity
 */
public class AddCreditCardActivity extends RootActivity {

    /**
     * Use this key to sent the card object that needs to be edited.
     */
    public static final String KEY_CARD_TO_EDIT = "key_card_to_edit";

    private static final String TAG = "AddCreditCardActivity";

    /**
     * Shown only when "save this card" is checked or in edit mode; isValidForm requires it to be
     * non-empty only while it is visible.
     */
    private EditText nickNameEditText;
    /**
     * Expected as "MM/YYYY" (exactly 7 characters, enforced in isValidForm); both token tasks
     * split it on "/".
     */
    private EditText mExpiryDate;
    /**
     * Reports the detected card type as a drawable resource id, which doubles as the card-type
     * value used for the Amex checks.
     */
    private CreditCardEditText cardNumberEditText;
    private EditText cvvEditText;
    /**
     * Decides where a token goes: checked adds the card to the account, unchecked returns the
     * token to the caller. Visible only with an authentication session and never in edit mode.
     */
    private CheckBox saveCheckBox;
    /**
     * Visible only in edit mode and preset from the card's default flag; editCard reads it to set
     * or clear the default.
     */
    private CheckBox makeDefaultCheckBox;
    /**
     * Made visible for Moneris when the brand requires zip authentication, or for Amex cards
     * otherwise; its value goes into the CreditCard only in those same two cases.
     */
    private EditText zipCodeEditText;

    /**
     * Payment processor name from the intent; compared case-insensitively with the
     * IBrandProperties.PaymentMethod names. Anything other than HEARTLAND takes the Moneris path.
     */
    private String paymentMethod;
    /**
     * Key passed to HpsTokenService for Heartland, or set as the Moneris hpt_id.
     */
    private String paymentKey;
    /**
     * Endpoint used only by MonerisTokenService.
     */
    private String paymentUrl;
    /**
     * Copied into the CreditCard only when the intent supplied it.
     */
    private String paymentLocationId;

    /**
     * Null until addCardConnection connects and again after a disconnect; editCard and addCard
     * bind the service when they find it null.
     */
    private AddCardService addCardService;
    /**
     * Bound in onCreate in edit mode and cleared when the service disconnects.
     */
    private DeleteCardService deleteCardService;

    // for card type detection
    private int mCurrentDrawableResId = R.drawable.ic_card_default;

    // Use this if (only if) launched to edit the card.
    private CreditCard cardToEdit;
    /**
     * Token kept while AddCardService is being bound, so onServiceConnected and the RETRY button
     * can call addCard again with it.
     */
    private String paymentToken;

    /**
     * Filled in asynchronously by initRecaptcha's callback; while it is still null, addCard sends
     * the card with no captcha token.
     */
    private RecaptchaHandle recaptchaHandle;

    /**
     * Receives the delete outcome; both paths close the progress dialog that deleteCard opened.
     */
    private DeleteCardListener deleteCardListener = new DeleteCardListener() {

        @Override
        public void onCardDeleteSuccess(Boolean isSuccess) {

            stopProgressDialog();

            // A false result is treated like a failure from the server, with no exception to
            // describe it.
            if (isSuccess) {

                Intent resultIntent = new Intent();

                // Lets the calling screen tell a deletion apart from a plain RESULT_OK after an
                // edit.
                resultIntent.putExtra("credit_card_deleted_key", true);

                setResult(RESULT_OK, resultIntent);
                finish();

            } else {
                // did not get successful response
                CommonUtils
                        .displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_delete_error));
            }
        }

        @Override
        public void onCardDeleteError(IncentivioException incentivioException) {

            stopProgressDialog();

            // The server's description is shown only when both the message and the description are
            // non-null and non-empty; otherwise a generic error is shown.
            if (null != incentivioException && null != incentivioException.getErrorMessage()
                    && !incentivioException.getErrorMessage().equals("") && null != incentivioException.getErrorDescription()
                    && !incentivioException.getErrorDescription().equals("")) {

                String errorMessage = incentivioException.getErrorDescription();

                // display error message
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);

            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    };

    /**
     * Registers deleteCardListener as soon as the service is connected; it does not start a delete
     * by itself.
     */
    private ServiceConnection deleteCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder, so the service must be in-process and return a
            // LocalBinder from onBind.
            deleteCardService = (DeleteCardService) ((LocalBinder) service).getService();
            if (null != deleteCardService) {
                deleteCardService.setDeleteCardListener(deleteCardListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deleteCardService = null;
        }
    };

    /**
     * This listener handles response from the service component.
     */
    private AddCardListener addCardListener = new AddCardListener() {

        // Handles both a new card and an edit, since editCard also goes through addCard on the
        // same service.
        @Override
        public void onAddCardSuccess(Boolean isSuccess) {
            stopProgressDialog();

            // On success the result carries no extras; the caller only sees RESULT_OK.
            if (isSuccess) {
                setResult(RESULT_OK);
                finish();

            } else {
                // Did not get successful response
                CommonUtils
                        .displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }

        @Override
        public void onAddCardError(IncentivioException incentivioException) {
            stopProgressDialog();
            // The description is resolved with this activity as context. A null exception or
            // description falls back to the add-card error string.
            if (null != incentivioException && null != incentivioException.getErrorDescription(AddCreditCardActivity.this)) {
                // Server errors show a generic dialog wired to customAlertDialogListener, so a
                // RETRY press resends the saved paymentToken through addCard.
                if (null != incentivioException.getErrorMessage() && incentivioException.getErrorMessage().contains("INTERNAL_SERVER_ERROR")) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            incentivioException.getErrorDescription(AddCreditCardActivity.this));
                }
            } else {
                // Did not get successful response
                CommonUtils
                        .displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }

        }

    };

    /**
     * This service connection will provide us a local service object to access the methods inside the service.
     */
    private ServiceConnection addCardConnection = new ServiceConnection() {

        // Completes whatever call was waiting for the bind: the edit when a card is being edited,
        // otherwise addCard with the token stored before binding.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast and assign background service's onBind method returned iBander object.
            addCardService = (AddCardService) ((LocalBinder) service).getService();

            // The listener is set before any call is made, so the result of the replayed call
            // reaches this activity.
            if (null != addCardService) {
                addCardService.setAddCardListener(addCardListener);
            }

            if (null != cardToEdit) {
                editCard();
            } else {
                addCard(paymentToken);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addCardService = null;
        }
    };

    /**
     * Shared by the delete confirmation and the server-error dialog; which buttons appear depends
     * on the dialog type.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {

            switch (buttonEvent) {

                case OK:
                	// OK comes from the DELETE_CREDIT_CARD confirmation shown by the delete
                	// button, which exists only in edit mode.
                	deleteCard(cardToEdit.getPaymentInstrumentId());
                    break;

                case CANCEL:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    stopProgressDialog();
                    break;

                // The dialog reopens before the call, because addCard closes it on every failure
                // path.
                case RETRY:
                    if (null != cardToEdit) {
                        editCard();
                        break;
                    }
                    showProgressDialog(getString(R.string.prog_title_add_card));
                    addCard(paymentToken);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * With a connected service, it sends the delete and shows progress until deleteCardListener
     * answers. Without one, it only requests the binding. No network leaves the service untouched
     * and shows the no-internet alert.
     */
    private void deleteCard(String paymentInstrumentId) {

        if (CommonUtils.isConnectionAvailable(this)) {

            if (null != deleteCardService) {
            	
                try {
                	deleteCardService.deleteCard(paymentInstrumentId);
                    // The dialog opens after the call returns, so a thrown IncentivioException
                    // leaves no dialog to close.
                    showProgressDialog(getString(R.string.prog_title_delete_card));
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                Intent deleteIntent = new Intent(this, DeleteCardService.class);
                bindService(deleteIntent, deleteCardConnection, BIND_AUTO_CREATE);
            }

        } else {
            // There is no internet connection.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }
    
    /**
     * Sets up both modes on one layout: edit mode hides the card entry fields and shows a masked
     * number, a default toggle and a delete button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views use it.
        setTheme(R.style.AppThemeMaterial);

        // set layout
        setContentView(R.layout.activity_add_credit_card_card);

        // Since this activity act as the add/edit card screen, user can use this screen to add or edit the card.
        cardToEdit = getIntent().getParcelableExtra(KEY_CARD_TO_EDIT);

        // Runs after cardToEdit is read, because initActionBar picks the add or edit title from
        // it.
        initActionBar();

        hideKeypadOnFocusChange();

        // These extras drive tokenization; paymentMethod is later compared without a null check in
        // isValidForm and in the done handler.
        paymentKey = getIntent().getStringExtra("extra_payment_key");
        paymentMethod = getIntent().getStringExtra("extra_payment_method");
        paymentUrl = getIntent().getStringExtra("extra_payment_url");
        paymentLocationId = getIntent().getStringExtra("extra_location_id");

        nickNameEditText = (EditText) findViewById(R.id.et_add_card_nickname);
        cardNumberEditText = (CreditCardEditText) findViewById(R.id.et_add_card_number);
        mExpiryDate = (EditText) findViewById(R.id.et_add_card_exp_date);
        cvvEditText = (EditText) findViewById(R.id.et_add_card_cvv);
        zipCodeEditText = (EditText) findViewById(R.id.et_add_card_zip);
        saveCheckBox = (CheckBox) findViewById(R.id.cb_save_this_card);
        makeDefaultCheckBox = (CheckBox) findViewById(R.id.cb_make_default_card);

        CommonUtils.setContentDescriptionWithOutHint(cardNumberEditText, getString(R.string.accessibility_card_number), this);
        CommonUtils.setContentDescriptionWithOutHint(mExpiryDate, getString(R.string.accessibility_expiration), this);
        CommonUtils.setContentDescriptionWithOutHint(cvvEditText, getString(R.string.accessibility_cvv), this);

        // For Moneris with brand zip authentication the zip field is shown from the start,
        // whatever the card type.
        if ((null != paymentMethod) && (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()))) {
            // check to display 'ZipCode' for moneris payment
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()) {
                zipCodeEditText.setVisibility(View.VISIBLE);
                CommonUtils.setContentDescriptionWithOutHint(zipCodeEditText, getString(R.string.accessibility_zip), this);
            }
        }

        // Unchecking hides the nickname, which also drops it from validation, and hides the
        // default box. Checking shows only the nickname field.
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                	nickNameEditText.setVisibility(View.VISIBLE);
                    CommonUtils.setContentDescriptionWithOutHint(nickNameEditText, getString(R.string.accessibility_nickname), AddCreditCardActivity.this);
                } else {
                	nickNameEditText.setVisibility(View.GONE);
                    makeDefaultCheckBox.setVisibility(View.GONE);
                }

            }
        });

        TextView warningLabel = (TextView) findViewById(R.id.warning_label);
        Button doneButton = (Button) findViewById(R.id.btn_done);
        Button deleteButton = (Button) findViewById(R.id.btn_delete);

        // init format style
        CommonUtils.setTextViewStyle(getApplicationContext(), nickNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), mExpiryDate, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), cvvEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), saveCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), makeDefaultCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), deleteButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), warningLabel, TextViewUtils.TextViewTypes.LABELS_ITALIC);

        // The card-type warning label is shown or hidden as the brand's setting says.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowSupportCardTypeWarning()) {
            warningLabel.setVisibility(View.VISIBLE);
        } else {
            warningLabel.setVisibility(View.GONE);
        }

        // TextWatcherDate is attached to the expiry field, which isValidForm then checks for the
        // 7-character "MM/YYYY" shape.
        mExpiryDate.addTextChangedListener(new TextWatcherDate(mExpiryDate));
        cvvEditText.addTextChangedListener(new TextWatcherDefault(cvvEditText));
        zipCodeEditText.addTextChangedListener(new TextWatcherDefault(zipCodeEditText));

        // Keeps mCurrentDrawableResId in step with the typed number, so later Amex checks see the
        // latest detection.
        cardNumberEditText.setCardTypeListener(new CreditCardEditText.CreditCardTypeListener() {
            @Override
            public void onCard(int newCard) {
                mCurrentDrawableResId = newCard;

                // For Moneris with brand zip authentication, the zip field is left as onCreate set it.
                // Otherwise it appears only for Amex, e.g. a number detected as ic_card_amex shows
                // it, and any other type hides it.
                if (!((null != paymentMethod) && paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name())
                        && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment())) {
                    if (newCard == R.drawable.ic_card_amex) {
                        zipCodeEditText.setVisibility(View.VISIBLE);
                    } else {
                        zipCodeEditText.setVisibility(View.GONE);
                    }
                }

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode skips isValidForm, because the card fields are hidden; editCard does
                // its own nickname check.
                if (null != cardToEdit) {
                    editCard();
                } else {
                    // HEARTLAND uses RetrieveHeartLandToken; every other method value, including
                    // Moneris, uses RetrieveMonerisToken.
                    if (isValidForm()) {
                        // retrieve the payment token
                        if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.HEARTLAND.name())) {
                            new RetrieveHeartLandToken().execute();
                        } else {
                            // execute AsyncTask
                            new RetrieveMonerisToken().execute();
                        }
                    }
                }

            }
        });

        // Saving a card needs a signed-in session, so guests can only tokenize and return the
        // token through makePayment.
        if (null != IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession()) {
        	saveCheckBox.setVisibility(View.VISIBLE);
        } else {
        	saveCheckBox.setVisibility(View.GONE);
        }

        // In edit mode the delete service is bound right away, so deleteCard usually finds it
        // connected when OK is pressed.
        if (null != cardToEdit) {
            // Bind the delete card service so this card can be deleted.
            if (null == deleteCardService) {
                Intent deleteIntent = new Intent(this, DeleteCardService.class);
                bindService(deleteIntent, deleteCardConnection, BIND_AUTO_CREATE);
            }

            deleteButton.setVisibility(View.VISIBLE);

            // make default check box
            saveCheckBox.setVisibility(View.GONE);
            // getIsDefault is read into the check box, so editCard keeps the current default
            // unless the user changes it.
            makeDefaultCheckBox.setChecked(cardToEdit.getIsDefault());
            makeDefaultCheckBox.setVisibility(View.VISIBLE);

            nickNameEditText.setVisibility(View.VISIBLE);
            nickNameEditText.setText(cardToEdit.getNickname());

            // A separate read-only field shows the card, since the full number is not kept; e.g.
            // last four "1234" shows as "xxxx xxxx xxxx 1234".
            EditText editTextCardNumber = (EditText) findViewById(R.id.et_edit_card_number);
            editTextCardNumber.setText("xxxx xxxx xxxx " + cardToEdit.getLastFour());
            editTextCardNumber.setEnabled(false);
            // init format style
            CommonUtils.setTextViewStyle(getApplicationContext(), editTextCardNumber, TextViewUtils.TextViewTypes.EDIT_TEXT);
            editTextCardNumber.setTextColor(getResources().getColor(R.color.edit_credit_card_text_color));
            editTextCardNumber.setVisibility(View.VISIBLE);
            cardNumberEditText.setVisibility(View.GONE);

            // Deletion waits for confirmation: the DELETE_CREDIT_CARD dialog's OK reaches
            // customAlertDialogListener, which calls deleteCard.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                	CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.DELETE_CREDIT_CARD,
                			getResources().getString(R.string.credit_card_delete_message));
                	
                }
            });

            // Expiry, CVV and zip cannot be edited, so hiding them also keeps them out of any
            // check in edit mode.
            mExpiryDate.setVisibility(View.GONE);
            cvvEditText.setVisibility(View.GONE);
            zipCodeEditText.setVisibility(View.GONE);
        }

        // Runs last, after every view is set up; the handle arrives later through a callback.
        initRecaptcha();
    }

    /**
     * Exchanges the typed card for a Heartland token: the fields are read on the UI thread, the
     * token request runs in the background, and the result goes to addCard or makePayment.
     */
    private class RetrieveHeartLandToken extends AsyncTask<Void, Void, HpsToken> {

        private HpsCreditCard hpsCreditCard;

        /**
         * Runs on the UI thread before doInBackground, so reading the EditText views is allowed
         * here. The progress dialog it opens stays up through addCard and is closed by whichever
         * path ends the flow.
         */
        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.prog_title_get_heart_land_token));

            if (null == hpsCreditCard) {
                hpsCreditCard = new HpsCreditCard();
            }
            hpsCreditCard.setCvv(cvvEditText.getText().toString());
            // Spaces inserted by the card field are removed, e.g. "4111 1111 1111 1111" becomes
            // "4111111111111111".
            hpsCreditCard.setNumber(cardNumberEditText.getText().toString().replaceAll(" ", ""));
            // The expiry is split on "/": "05/2027" gives month 5 and year 2027. isValidForm has
            // only checked the length, so a value with no "/" throws here.
            hpsCreditCard.setExpMonth(Integer.parseInt(mExpiryDate.getText().toString().split("/")[0]));
            hpsCreditCard.setExpYear(Integer.parseInt(mExpiryDate.getText().toString().split("/")[1]));
        }

        /**
         * An IOException is printed and turned into a null result, which onPostExecute reports as
         * the add-card error.
         */
        @Override
        protected HpsToken doInBackground(Void... params) {
            HpsTokenService service = new HpsTokenService(paymentKey);
            try {
                return service.getToken(hpsCreditCard);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The progress dialog is closed on both error paths; on success it stays open while
         * addCard or makePayment continues.
         */
        @Override
        protected void onPostExecute(HpsToken hpsToken) {

            if (null != hpsToken) {
                // A token object with an error shows the processor's own message instead of the
                // generic add-card error.
                if (null != hpsToken.getError()) {
                    stopProgressDialog();
                    // display error message
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, hpsToken.getError().getMessage());
                } else {
                    /*
                     * lets check user selection of Save this Card. If yes, then lets pass this token for adding card
                     * or if no then lets do payment associated flow.
                     */
                    if (saveCheckBox.isChecked()) {
                        // The token is passed with no expiry date to makePayment, unlike the
                        // Moneris path.
                        addCard(hpsToken.getTokenValue());
                    } else {
                        makePayment(hpsToken.getTokenValue(), null);
                    }

                }

            } else {
                // did not get a token
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.credit_card_add_error));
            }

        }

    }

    /**
     * Same flow as RetrieveHeartLandToken, but posts the card to paymentUrl with paymentKey as
     * hpt_id, and takes the returned data key as the token.
     */
    private class RetrieveMonerisToken extends AsyncTask<Void, Void, MonerisToken> {

        private MonerisCard monerisCard;

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.prog_title_retrieve_moneris_token));
            if (null == monerisCard) {
                monerisCard = new MonerisCard();
            }
            // The CVV, the number without spaces and a four-digit expiry are packed into the
            // MonerisCard before the request.
            monerisCard.setInput_cvd(cvvEditText.getText().toString());
            monerisCard.setInput_data(cardNumberEditText.getText().toString().replaceAll(" ", ""));
            // Month plus the last two digits of the year: "05/2027" splits into "05" and "2027",
            // and "2027".substring(2) gives "27", so "0527".
            monerisCard.setInput_exp(mExpiryDate.getText().toString().split("/")[0] + mExpiryDate.getText().toString().split("/")[1].substring(2));
            monerisCard.setHpt_id(paymentKey);

        }

        /**
         * Any exception, not only an IOException, is printed and becomes a null result.
         */
        @Override
        protected MonerisToken doInBackground(Void... params) {
            MonerisTokenService service = new MonerisTokenService(paymentUrl);
            try {
                return service.getToken(monerisCard);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(MonerisToken result) {

            // A result without a data key is treated as a failure, so an empty token is never
            // passed on.
            if (null != result) {

                // Verify the data key is not empty.
                if (null != result.getDataKey() && !result.getDataKey().isEmpty()) {

                    /*
                     * lets check user selection of Save this Card. If yes, then lets pass this token for adding card
                     * or if no then lets do payment associated flow.
                     */
                    if (saveCheckBox.isChecked()) {
                        addCard(result.getDataKey());
                    } else {
                        // The expiry built in onPreExecute goes along with the token, so the
                        // caller gets it in "extra_order_exp_date".
                        makePayment(result.getDataKey(), monerisCard.getInput_exp());
                    }
                } else {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    		getString(R.string.credit_card_add_error));
                }

            } else {
                // did not get successful response
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                		getString(R.string.credit_card_add_error));
            }
        }

    }

    /*
     * Hides the keypad when the layout is touched.
     */
    private void hideKeypadOnFocusChange() {
        // Touches on the root layout close the soft keyboard for whichever view has focus.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.activity_add_payment_method);

        linearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();

                if (imm != null && focusView != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so the layout's normal touch
                // handling still runs.
                return false;
            }
        });

    }

    /**
     * This method validates issuers form.
     *
     * @return true if valid or else return false.
     */
    private boolean isValidForm() {

        // Checks run in a fixed order and stop at the first failure: that field gets an error and
        // the method falls through to return false. Only the last branch can return true.
        if (nickNameEditText.getVisibility() == View.VISIBLE && CommonUtils.isStringEmpty(nickNameEditText.getText().toString().trim())) {

            nickNameEditText.setError(getString(R.string.payment_name_empty));

        } else if (CommonUtils.isStringEmpty(cardNumberEditText.getText().toString().trim())) {

            cardNumberEditText.setError(getString(R.string.payment_card_no_empty));

        } else if (cardNumberEditText.getText().toString().trim().length() < 10) {

            // The length is taken after trim but with the inner spaces still in, so "4111 11" (7
            // characters) fails while a 10-character string with spaces passes.
            cardNumberEditText.setError(getString(R.string.card_no_invalid));

        } else if ((paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()))
                && (cardNumberEditText.getCardType() == R.drawable.ic_card_amex)) {

            // Moneris rejects Amex here, using the type the card field reports at validation time.
            cardNumberEditText.setError(getString(R.string.card_date_invalid_amex));

        } else if (CommonUtils.isStringEmpty(mExpiryDate.getText().toString())) {

            mExpiryDate.setError(getString(R.string.payment_exp_date_empty));

        } else if (mExpiryDate.getText().toString().length() != 7) {

            // Only the length is checked; "MM/YYYY" gives 7, so "05/27" fails.
            mExpiryDate.setError(getString(R.string.card_date_invalid));

        } else if (CommonUtils.isStringEmpty(cvvEditText.getText().toString())) {

            cvvEditText.setError(getString(R.string.payment_cvv_empty));

        } else if ((paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()))
                && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment())) {

            // With Moneris and brand zip authentication, the zip is required and checked against
            // the max zip length resource for every card type.
            if (CommonUtils.isStringEmpty(zipCodeEditText.getText().toString())) {

                zipCodeEditText.setError(getString(R.string.payment_zip_empty));

            } else if (!Validator.isValidZipCode(zipCodeEditText.getText().toString(), getResources().getInteger(R.integer.max_length_for_zip_code))) {

                zipCodeEditText.setError(getString(R.string.payment_zip_not_valid));

            } else {

                return true;
            }

        } else {

            // For all other cases the zip is required only for Amex, matching when the card-type
            // listener shows the field.
            if (mCurrentDrawableResId == R.drawable.ic_card_amex) {

                if (CommonUtils.isStringEmpty(zipCodeEditText.getText().toString())) {

                    zipCodeEditText.setError(getString(R.string.payment_zip_empty));

                } else if (!Validator.isValidZipCode(zipCodeEditText.getText().toString(), getResources().getInteger(R.integer.max_length_for_zip_code))) {

                    zipCodeEditText.setError(getString(R.string.payment_zip_not_valid));

                } else {

                    return true;
                }

            } else {
                return true;
            }

        }

        // Reached only after one of the branches above has set an error on a field.
        return false;
    }

    /**
     * Hides the default action bar in favour of a title and back button from the layout; the title
     * is set after cardToEdit is read.
     */
    private void initActionBar() {
        // hide default action bar of the activity
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
        }

        // action bar title
        TextView actionBarTitleTextView = (TextView) findViewById(R.id.action_bar_title);

        // set title
        actionBarTitleTextView.setText(R.string.title_add_payment_method);

        // The add title is set first and replaced when editing, so the style and all-caps setting
        // below apply to either title.
        if (cardToEdit != null) {
            actionBarTitleTextView.setText(R.string.title_edit_payment_method);
        }

        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            // set all caps
            actionBarTitleTextView.setAllCaps(true);
        }

        ImageButton actionBarBackImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        // The back button calls the overridden finish, so it plays the same back transition as the
        // system back.
        actionBarBackImageButton.setOnClickListener(view -> finish());

    }

    /**
     * Unbinds both connections whether or not they were bound. unbindService throws
     * IllegalArgumentException for a connection that was never bound, which is caught and logged
     * here.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(addCardConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        try {
        	unbindService(deleteCardConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        // close recaptcha
        if(recaptchaHandle != null){
            // Closes the captcha handle only if initRecaptcha's callback delivered one.
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }

        super.onDestroy();
    }

    /**
     * Show progress dialog
     *
     * @param message
     */
    private void showProgressDialog(String message) {
        // Wraps the base class dialog so all flows here open and close progress the same way.
        showCustomProgressDialog(message);
    }

    /**
     * Stop progress dialog.
     */
    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Updates an existing card through AddCardService.addCard with no captcha token. If the
     * service is not bound yet, it binds it and addCardConnection calls editCard again once
     * connected.
     */
    private void editCard() {

        if (CommonUtils.isConnectionAvailable(this)) {

            // if user has changed nick name then update that
            if (!CommonUtils.isStringEmpty(nickNameEditText.getText().toString().trim())) {

                // The nickname must be non-blank; a blank one sets an error and sends nothing.
                if (null != addCardService) {

                    try {

                        // set nick name to card object
                        cardToEdit.setNickname(nickNameEditText.getText().toString());

                        if (makeDefaultCheckBox.isChecked()) {
                            cardToEdit.setIsDefault(true);

                        } else {

                	        // Unchecking default also clears the default gift card in OrderManager
                	        // before the card is sent with isDefault false.
                	        OrderManager.getOrderManagerInstance().setDefaultGiftCard(null);
                        	cardToEdit.setIsDefault(false);
                        }

                        showProgressDialog(getString(R.string.prog_title_edit_card));
                        // The progress dialog opens before the call, so a thrown exception closes
                        // it in the catch block.
                        addCardService.addCard(cardToEdit, null);

                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        e.printStackTrace();
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }

                } else {
                    Intent bindIntent = new Intent(AddCreditCardActivity.this, AddCardService.class);
                    bindService(bindIntent, addCardConnection, BIND_AUTO_CREATE);
                }

            } else {
                // This branch leaves the progress dialog as it is; the done button path opens none
                // before editCard.
                nickNameEditText.setError(getString(R.string.payment_name_empty));
            }

        } else {

            stopProgressDialog();

            // There is no internet connection.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends a tokenized card to the account. A null token shows a generic error, and no network
     * shows the no-internet alert; both close the progress dialog the token task opened.
     */
    private void addCard(String cardToken) {

        // A null token comes from the RETRY path when no token was stored, or from a processor
        // result with no value.
        if (null != cardToken) {

            paymentToken = cardToken;

            if (CommonUtils.isConnectionAvailable(this)) {

                // If the service is not bound yet, the token is saved and the service is bound;
                // onServiceConnected calls addCard again with it.
                if (null != addCardService) {

                    /*
                     * If recaptchaHandle is not null, lets get CaptchaToken
                     * from getCaptchaToken method of CaptchaManager.
                     */
                    if (null != recaptchaHandle) {

                        // With a captcha handle, the card is sent only from the token callback,
                        // together with the captcha token.
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, captchaToken -> {
                            try {
                                addCardService.addCard(getCreditCard(cardToken), captchaToken);
                            } catch (IncentivioException e) {
                                stopProgressDialog();
                                e.printStackTrace();
                                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                            }
                        });

                    } else {

                        try {
                            addCardService.addCard(getCreditCard(cardToken), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    }

                } else {

                    // Kept in a field because the bind finishes later, in
                    // addCardConnection.onServiceConnected.
                    paymentToken = cardToken;
                    Intent bindIntent = new Intent(AddCreditCardActivity.this, AddCardService.class);
                    bindService(bindIntent, addCardConnection, BIND_AUTO_CREATE);
                }

            } else {

                stopProgressDialog();

                // There is no internet connection.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }

        } else {

            stopProgressDialog();

            // display error message
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Builds the card from the current form and a token. It is used both for saving and for the
     * object returned by makePayment, so both carry the same fields.
     */
    private CreditCard getCreditCard(String cardToken) {

        CreditCard creditCard = new CreditCard();
        // Every card is sent with payment type "Card", and the last four digits come from the
        // number with spaces removed.
        creditCard.setPaymentType("Card");
        creditCard.setPaymentToken(cardToken);
        creditCard.setLastFour(getLastFour(cardNumberEditText.getText().toString().trim().replaceAll(" ", "")));
        creditCard.setNickname(nickNameEditText.getText().toString());

        // Zip and tokenType "tempToken" are set only for Moneris with brand zip authentication;
        // otherwise Amex cards get the zip alone.
        if ((paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()))
                && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment())) {

            creditCard.setZipCode(zipCodeEditText.getText().toString().trim());
            creditCard.setTokenType("tempToken");

        } else if (mCurrentDrawableResId == R.drawable.ic_card_amex) {
            creditCard.setZipCode(zipCodeEditText.getText().toString().trim());
        }

        // make this default
        creditCard.setIsDefault(true);

        // The location id is copied only when the intent supplied one.
        if (null != paymentLocationId) {
            creditCard.setLocationId(paymentLocationId);
        }
        return creditCard;

    }

    /**
     * Returns the token to the caller instead of saving the card: the extras are added to the
     * launching intent, which is set as the result before finishing.
     */
    private void makePayment(String cardToken, String expDate) {
        // The launch intent itself is reused, so the extras it came with, such as the payment
        // method, are returned along with these.
        Intent resultIntent = getIntent();

        resultIntent.putExtra("get_add_card_default_object", getCreditCard(cardToken));

        // result of order detail section
        resultIntent.putExtra("extra_order_card_token", cardToken);
        // Null for Heartland, the four-digit expiry for Moneris.
        resultIntent.putExtra("extra_order_exp_date", expDate);

        // For Moneris with brand zip authentication, the caller is also told the token is
        // "ExternalToken" and is given the zip.
        if ((paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name()))
                && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment())) {

            resultIntent.putExtra("extra_order_payment_method_type", "ExternalToken");
            resultIntent.putExtra("extra_order_payment_zip_code", zipCodeEditText.getText().toString());
        }
        // The result is set before finish so the caller receives it when this screen closes.
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    private String getLastFour(String cardNum) {

        // Takes the last four characters, e.g. "4111111111111111" gives "1111"; the input must be
        // at least four characters long.
        return cardNum.substring(cardNum.length() - 4);
    }

    /**
     * Back goes through the overridden finish, so no result is set and the back transition plays.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * Every way of closing this screen, including success callbacks and the back button, goes
     * through here and plays the back transition.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * This method is used to initiate the recaptcha from GoogleRecaptcha.
     */
    private void initRecaptcha() {

        // The reCAPTCHA handle is requested only when the app config's captcha is active, has a
        // non-empty key id and is enabled for payment.
        Recaptcha recaptcha = AppConfigs.getRecaptcha();

        if (null != recaptcha && recaptcha.getIsActive()
                && null != recaptcha.getKeyId() && !recaptcha.getKeyId().isEmpty()
                && null != recaptcha.getEnableFor() && recaptcha.getEnableFor().isPayment()
                ) {

            // The handle arrives through this callback after the request, so an addCard call
            // before it arrives sends no captcha token.
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), handle -> recaptchaHandle = handle);

        }

    }

}
