/*
 * Lets the user either buy a new gift card through the payment screen or add an existing card,
 * then submits a GiftCardPurchaseRequest to a bound GiftCardPurchaseService. In the buy path, the
 * amount dialog stores the amount and seeds OrderManager with a store, total and merchant. It then
 * opens OrderPaymentActivity, whose result carries the request back into onActivityResult. In the
 * add path, the bottom sheet callback builds the request directly and sets isExistingCardAdded.
 * Both paths meet in purchaseGiftCard. It binds the service on first use and is called again from
 * onServiceConnected, may fetch a reCAPTCHA token first, and gets its outcome through the listener
 * callbacks that open the confirmation screen or show an error.
 */
package com.ce.android.base.app.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.AddGiftCardFragmentBottomSheet;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.util.List;

/**
 * Screen to purchase a gift card or add an existing one to the wallet
 */

public class GiftCardPurchaseActivity extends AppCompatActivity implements View.OnClickListener, GiftCardPurchaseListener {
    /**
     * Intent extra keys shared with GiftCardConfirmationActivity, which reads the wallet flag and
     * sends the default-card flag.
     */
    public static final String EXTRA_KEY_IS_FROM_WALLET = "is_from_wallet";
    public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";
    /**
     * Request codes that let onActivityResult tell a payment result from a confirmation screen
     * result.
     */
    public static final int PAYMENT_REQ_CODE = 2900;
    public static final int CONFORMATION_REQ_CODE = 2901;
    private final IncentivioAplication incentivioAplication = IncentivioAplication
            .getIncentivioAplicationInstance();
    /**
     * Set from the launching intent. It picks the title, decides whether the confirmation screen
     * is opened for a result, and makes finish report RESULT_OK.
     */
    private boolean isFromWallet = false;
    private boolean isDefaultGiftCard;
    private AppConfigResponse appConfig;
    /**
     * Holds the chosen amount with dollar signs stripped. getDoubleAmount parses it for the order
     * total.
     */
    private String amountString;
    /**
     * Filled either from the payment screen's result extras or by the add-card sheet callback, and
     * sent by callPurchaseGiftCardService.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    /**
     * Null until the service binding connects, and reset to null on disconnect. purchaseGiftCard
     * uses null as its cue to bind.
     */
    private GiftCardPurchaseService purchaseService;
    private ProgressDialog progressDialog;
    /**
     * True only from the add-card callback until a purchase callback resets it. It selects the
     * reCAPTCHA flag to check and how a success without a card identifier is handled.
     */
    private boolean isExistingCardAdded;
    /**
     * Set asynchronously by the initRecaptcha callback. While it is null, purchases are sent
     * without a token.
     */
    private RecaptchaHandle recaptchaHandle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_card);
        // The calls below dereference getGiftCard without null checks, so app configs with gift
        // card settings must already be loaded when this screen opens.
        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // Setting wallet
        isFromWallet = getIntent().getBooleanExtra(EXTRA_KEY_IS_FROM_WALLET, false);
        // Setting default card
        isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
        // initialize action bar
        initActionBar();
        TextView textViewMessage = findViewById(R.id.tv_label_config);
        CommonUtils.setTextViewStyle(getApplicationContext(), textViewMessage, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        // Picks the card-details entry for the current language. The index comes from the
        // supported languages and the list size.
        textViewMessage.setText(CommonUtils.getFormattedText(appConfig.getGiftCard().getCardDetails().
                get(CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), appConfig.getGiftCard().getCardDetails().size()))));
        //Buttons
        Button purchaseButton = findViewById(R.id.btn_purchase);
        Button purchaseCardProgramButton = findViewById(R.id.btn_purchase_with_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), purchaseButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), purchaseCardProgramButton, TextViewUtils.TextViewTypes.BUTTON);
        purchaseButton.setOnClickListener(this);
        purchaseCardProgramButton.setOnClickListener(this);
        //Add card Button
        if (appConfig.getGiftCard().isAddGiftCardToWallet()) {
            Button addCardButton = findViewById(R.id.btn_add_card);
            addCardButton.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), addCardButton, TextViewUtils.TextViewTypes.BUTTON);
            addCardButton.setOnClickListener(this);
        }
        //Close button
        CommonUtils.setTextViewStyle(getApplicationContext(), (TextView) findViewById(R.id.btn_close), TextViewUtils.TextViewTypes.BUTTON);
        findViewById(R.id.btn_close).setOnClickListener(this);
        RelativeLayout purchaseNewGiftCardLayout = findViewById(R.id.btn_purchase_layout);
        // The purchase layout stays hidden unless the config enables it.
        if (appConfig.getGiftCard().isPurchaseNewGiftCard()) {
            purchaseNewGiftCardLayout.setVisibility(View.VISIBLE);
        }
        // This runs after the purchase-layout check, so an enabled send-gift-card button hides the
        // purchase layout even when the config turned it on.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSendGiftCardButtonEnable()) {
            Button sendGiftCardButton = findViewById(R.id.btn_send_gift_card);
            CommonUtils.setTextViewStyle(getApplicationContext(), sendGiftCardButton, TextViewUtils.TextViewTypes.BUTTON);
            sendGiftCardButton.setOnClickListener(this);
            ((RelativeLayout) findViewById(R.id.send_gift_card_layout)).setVisibility(View.VISIBLE);
            purchaseNewGiftCardLayout.setVisibility(View.GONE);
        }
        // Started last. The handle arrives later through a callback, so a purchase made before it
        // arrives goes without a token.
        initRecaptcha();
    }

    @Override
    protected void onDestroy() {
        // Releases the reCAPTCHA handle tied to this activity; there is nothing to close if init
        // never delivered one.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * Sets up the action bar for the screen.
     */
    private void initActionBar() {
        // hide parent ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // setting the title of the action bar
        TextView titleText = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleText, TextViewUtils.TextViewTypes.ACTION_BAR);
        // The wallet flow always uses the string-resource header. Otherwise the title comes from
        // config through getScreenTitle.
        if (isFromWallet) {
            titleText.setText(CommonUtils.getFormattedText(getString(R.string.gift_card_header)));
            setTitle(R.string.gift_card_header);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                titleText.setText(titleText.getText().toString().toLowerCase());
            }
        } else {
            String giftCardHeader = getScreenTitle();
            titleText.setText(CommonUtils.getFormattedText(giftCardHeader));
            setTitle(giftCardHeader);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                titleText.setText(titleText.getText().toString().toLowerCase());
            }
        }
        // If Upper case enabled then display Title in upper case
        if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
            titleText.setAllCaps(true);
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            titleText.setAllCaps(false);
            titleText.setText(CommonUtils.convertToCamelCase(titleText.getText().toString()));
        }
        // set back button click listener
        ImageButton backButton = findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(this);
    }

    /**
     * Returns the localized config title, or the gift_card_header string when the config, its gift
     * card section or the title list is missing or empty.
     */
    private String getScreenTitle() {
        if (appConfig != null && appConfig.getGiftCard() != null && appConfig.getGiftCard().getGiftCardTitle() != null
                && appConfig.getGiftCard().getGiftCardTitle().size() > 0) {
            return appConfig.getGiftCard().getGiftCardTitle().get(
                    CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), appConfig.getGiftCard().getGiftCardTitle().size()));
        } else {
            return getString(R.string.gift_card_header);
        }
    }

    /**
     * Shows the dialog to choose the purchase amount.
     */
    private void showPurchaseAmountDialog() {
        // The dialog is bounded by the configured min and max amounts and lists the preset values.
        // Its callback carries the chosen amount into the payment flow.
        final GiftCardPurchaseFragment dialogFragment = new GiftCardPurchaseFragment();
        List<String> amountList = AppConfigs.getGiftCardValues();
        dialogFragment.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(), getString(
                        R.string.gift_card_dialog_message), amountList, amount -> {
                    // Strips every dollar sign so the value parses, e.g. "$25.00" becomes "25.00"
                    // and then 25.0.
                    amountString = amount.replaceAll("\\$", "");
                    Intent paymentActivityIntent = new Intent(GiftCardPurchaseActivity.this,
                            OrderPaymentActivity.class);
                    paymentActivityIntent.putExtra("extra_order_authentication_status", true);
                    paymentActivityIntent.putExtra("is_from_gift_card", true);
                    // Get selected store from order manager
                    Store store = (OrderManager.getOrderManagerInstance()
                            .getSelectedStore() != null) ? OrderManager
                            .getOrderManagerInstance().getSelectedStore() : new Store();
                    store.setStoreId(appConfig.getGiftCard().getDefaultLocation());
                    OrderManager.getOrderManagerInstance().setSelectedStore(store);
                    OrderTotal orderTotal = new OrderTotal();
                    // The payment screen reads this total, the store and the merchant from
                    // OrderManager rather than from the intent.
                    orderTotal.setDisplayTotal(getDoubleAmount());
                    OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
                    OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
                    startActivityForResult(paymentActivityIntent, PAYMENT_REQ_CODE);
                 });
        dialogFragment.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * Convert amount to double
     *
     * @return amount double value
     */
    private double getDoubleAmount() {
        // Returns 0.0 when amountString is null or not a number, e.g. "25" gives 25.0 while "abc"
        // gives 0.0.
        try {
            return Double.parseDouble(amountString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_REQ_CODE) {
            // Only an OK result with extras continues to the purchase. Any other result shows the
            // cancelled toast.
            if (resultCode == RESULT_OK && data.getExtras() != null) {
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                purchaseGiftCard();
            } else {
                Toast.makeText(GiftCardPurchaseActivity.this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CONFORMATION_REQ_CODE) {
            // Any result from the confirmation screen closes this screen too, and finish then
            // passes RESULT_OK up in the wallet flow.
            finish();
        }
    }

    private void purchaseGiftCard() {
        // With no connection the request is not sent and a no-internet alert is shown.
        // purchaseRequest is kept.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (purchaseService != null) {
                // Shown before any token fetch so the user is blocked during the asynchronous
                // captcha and service calls.
                showProgressDialog();
                if (recaptchaHandle != null) {
                    Recaptcha recaptcha = AppConfigs.getRecaptcha();
                    // The add-card path checks the add-gift-card flag and the buy path checks the
                    // payment flag. With no reCAPTCHA config or a disabled flag, the request goes
                    // out without a token.
                    if (isExistingCardAdded) {
                        if (recaptcha != null && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isAddGiftCard()) {
                            // The token arrives later through the method reference, which then
                            // submits the request.
                            CaptchaManager.getCaptchaToken(this, recaptchaHandle, this::callPurchaseGiftCardService);
                        } else {
                            callPurchaseGiftCardService(null);
                        }
                    } else {
                        if (recaptcha != null && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
                            CaptchaManager.getCaptchaToken(this, recaptchaHandle, this::callPurchaseGiftCardService);
                        } else {
                            callPurchaseGiftCardService(null);
                        }
                    }
                } else {
                    callPurchaseGiftCardService(null);
                }
            } else {
                // When the service is not bound yet, nothing is sent here. onServiceConnected
                // registers the listener and calls this method again, and that call sends the
                // request.
                Intent service = new Intent(this, GiftCardPurchaseService.class);
                bindService(service, purchaseGiftCardConnection, Context.BIND_AUTO_CREATE);
            }

        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType
                    .NO_INTERNET, null, false);
        }
    }

    /**
     * Only a synchronous IncentivioException is handled here, by hiding the progress dialog and
     * logging. Later outcomes arrive through onGiftCardPurchaseSuccess or onGiftCardPurchaseError.
     */
    private void callPurchaseGiftCardService(String token) {
        try {
            purchaseService.purchaseGiftCard(purchaseRequest, token);
        } catch (IncentivioException e) {
            hideProgressDialog();
            Log.e(GiftCardPurchaseActivity.class.getName(), e.getErrorMessage());
        }
    }

    @Override
    public void onGiftCardPurchaseSuccess(GiftCardResponse giftCardResponse) {
        hideProgressDialog();
        if (giftCardResponse != null) {
            // A card identifier means success. In the wallet flow the confirmation is opened for a
            // result so its RESULT_OK comes back to onActivityResult. Otherwise this screen
            // finishes as soon as the confirmation opens.
            if (giftCardResponse.getCardIdentifier() != null) {
                Intent confirmationIntent = new Intent(this, GiftCardConfirmationActivity.class);
                // from wallet
                if (isFromWallet) {
                    confirmationIntent.putExtra(EXTRA_KEY_IS_FROM_WALLET, true);
                    startActivityForResult(confirmationIntent, CONFORMATION_REQ_CODE);
                } else {
                    startActivity(confirmationIntent);
                    finish();
                }
            } else if (!isExistingCardAdded) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType
                        .GENERIC_ERROR, null, false);
            } else {
                finish();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType
                    .GENERIC_ERROR, null, false);
        }
        // Reset on every success path so the next request starts as a purchase unless the add-card
        // sheet sets it again.
        isExistingCardAdded = false;
    }

    @Override
    public void onGiftCardPurchaseError(IncentivioException e) {
        // Reset first so a retry through the buy path checks the payment captcha flag.
        isExistingCardAdded = false;
        hideProgressDialog();
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType
                .CUSTOM_ERROR, e.getErrorDescription(getApplicationContext()), false);
    }

    @Override
    public void onClick(View view) {
        // The action bar back button and the close button both go through the overridden finish.
        if ((view.getId() == R.id.action_bar_back_image_button) || (view.getId() == R.id.btn_close)) {
            finish();
        } else if (view.getId() == R.id.btn_purchase) {
            showPurchaseAmountDialog();
        } else if (view.getId() == R.id.btn_purchase_with_gift_card) {
            showPurchaseAmountDialog();
        } else if (view.getId() == R.id.btn_send_gift_card) {
            // Opens the brand's send-gift-card URL with an ACTION_VIEW intent, using the up
            // transition from the startActivity override.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(incentivioAplication.getBrand()
                            .getSendGiftCardUrl())));
        } else if (view.getId() == R.id.btn_add_card) {
            AddGiftCardFragmentBottomSheet  sheet =new AddGiftCardFragmentBottomSheet ();
            sheet.setData(isDefaultGiftCard, (token, securityCode, isDefaultCard) -> {
                // Set before the request is built so purchaseGiftCard checks the add-gift-card
                // captcha flag and success handling takes the add-card branch.
                isExistingCardAdded = true;
                purchaseRequest = new GiftCardPurchaseRequest();
                purchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                // The user ID comes from the user details stored in the app's simple cache under
                // "user_details_cache".
                UserDetailsResponse _userDetailsResponse = (UserDetailsResponse) IncentivioAplication
                        .getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");
                purchaseRequest.setUserId(_userDetailsResponse.getUserId());
                purchaseRequest.setLocationId(appConfig.getGiftCard().getDefaultLocation());
                purchaseRequest.setPaymentToken(token);
                // security code
                if (securityCode != null) {
                    purchaseRequest.setCardSecurityCode(securityCode);
                }
                // Fixed payment and source type strings sent with every added card.
                purchaseRequest.setPaymentType("CARD_NOT_PRESENT");
                purchaseRequest.setSourceType("MOBILE");
                purchaseRequest.setDefault(isDefaultCard);
                // Takes the last four characters of the payment token, e.g. "tok_9876abcd" gives
                // "abcd". A token shorter than four characters makes substring throw
                // StringIndexOutOfBoundsException.
                purchaseRequest.setLastFour(getLastFour(token));
                purchaseGiftCard();
            });
            sheet .show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);
        }
    }

    private String getLastFour(String cardToken) {
        return cardToken.substring(cardToken.length() - 4);
    }

    /**
     * Shows a progress dialog with default loading message.
     */
    private void showProgressDialog() {
        // Created lazily and reused while it stays open. It is not cancelable, so the user cannot
        // dismiss it while a request is running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Cancels a progress dialog with default loading message.
     */
    private void hideProgressDialog() {
        // Nothing is dismissed while the activity is finishing. After a dismissal the reference is
        // dropped, so the next showProgressDialog builds a fresh dialog.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Lets the wallet screen that opened this activity see RESULT_OK whichever way the user
        // leaves.
        if (isFromWallet) {
            setResult(RESULT_OK);
        }
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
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
     * Handle service connection to purchase gift card service
     */
    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            LocalBinder localBinder = (LocalBinder) binder;
            purchaseService = (GiftCardPurchaseService) localBinder
                    .getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(GiftCardPurchaseActivity.this);
                purchaseGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next purchaseGiftCard bind again instead of calling
            // a dead service.
            purchaseService = null;
        }
    };

    /**
     * Starts reCAPTCHA only when it is active, has a non-empty key and is enabled for adding cards
     * or payment. The handle is stored when the callback fires.
     */
    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
                && recaptcha.getEnableFor() != null && (recaptcha.getEnableFor().isAddGiftCard() || recaptcha.getEnableFor().isPayment())) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
        }
    }
}
