/*
 * Shows one gift card's number, optional security code and balance, either beside a QR code or in
 * a no-QR layout, and lets the user add value, recheck the balance, switch cards or open a
 * send-gift-card link. The card comes from the launching intent; if the intent has none, it is
 * fetched through GiftCardService. getGiftCard binds that service when it is not yet connected,
 * and the connection callback calls getGiftCard again to send the request. Adding value goes
 * through an amount dialog and then OrderPaymentActivity, whose result carries a purchase request.
 * purchaseGiftCard sends that request through GiftCardPurchaseService, using the same
 * bind-then-retry pattern and an optional reCAPTCHA token. Service results come back through the
 * listener callbacks, which hide the progress dialog and then either update the views or show an
 * alert.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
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
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The activity is itself the click listener for every button and the listener for both SDK
 * services, so service results go straight to its callbacks.
 */
public class GiftCardViewActivity extends RootActivity implements View.OnClickListener,
        GiftCardListener, GiftCardPurchaseListener {

    /**
     * Intent extra keys read in onCreate; the default-card flag only changes which title
     * initActionBar shows.
     */
    public static final String EXTRA_KEY_IS_DEFAULT_CARD = "is_default_gift_card";
    public static final String EXTRA_KEY_GIFT_CARD_RESPONSE = "gift_card_response";
    /**
     * Request codes that onActivityResult uses to tell a finished payment, which triggers a
     * purchase, from a card change, which triggers a refetch.
     */
    public static final int PAYMENT_REQ_CODE = 2901;
    public static final int CHANGE_REQ_CODE = 2902;
    private final IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private boolean isDefaultGiftCard;
    private TextView balanceValueTextView;
    private TextView cardNoTextView;
    private ProgressBar progressBar;
    private ImageView qrCodeImageView;
    private RelativeLayout mainLayout;
    /**
     * The card on screen. It comes from the intent or from onGiftCardSuccess, which stores it even
     * when it is null; purchaseGiftCard reads its payment instrument id and finish() checks it to
     * choose the animation.
     */
    private GiftCardResponse giftCardResponse;
    private GiftCardService giftCardService;
    private GiftCardPurchaseService purchaseService;
    /**
     * Assigned only in onActivityResult from the payment result, so it must be set before
     * purchaseGiftCard reaches the purchase call.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    private TextView cardNoTextViewNoQr;
    private TextView cardSecurityCodeNoQrTextView;
    private TextView balanceTextViewNoQr;
    private TextView titleTextView;
    private TextView changeTextViewNoQr;
    private TextView balanceValueTextViewNoQr;
    private TextView cardSecurityCodeTextView;
    /**
     * Id of a specific card to show; null means the user's own card, and only in that case are the
     * change links wired up and shown.
     */
    private String cardIdToView;
    private AppConfigResponse appConfig;
    /**
     * Filled in asynchronously by initRecaptcha's callback; while it is null, purchases are sent
     * with a null captcha token.
     */
    private RecaptchaHandle recaptchaHandle;
    /**
     * Amount picked in the purchase dialog with any "$" removed, e.g. "$25.00" becomes "25.00";
     * getDoubleAmount parses it.
     */
    private String amountString;

    /**
     * Shared by the no-internet and card-error dialogs raised by the fetch path: pressing OK sends
     * the user to choose another gift card in CreditCardPaymentActivity and closes this screen.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (buttonType, dialogType) -> {
        if (buttonType == CustomAlertDialog.ButtonEvent.OK) {
            Intent intent = new Intent(GiftCardViewActivity.this, CreditCardPaymentActivity.class);
            intent.putExtra("extra_other_gift_card", true);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Completes the bind started by getGiftCard: once the service is stored, calling getGiftCard
     * again takes the request branch instead of binding again.
     */
    private final ServiceConnection giftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            giftCardService = (GiftCardService) ((LocalBinder) iBinder).getService();
            if (giftCardService != null) {
                giftCardService.setGiftCardListener(GiftCardViewActivity.this);
                getGiftCard(getString(R.string.prog_title_get_gift_card));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the next getGiftCard call bind the service again rather
            // than use a dead one.
            giftCardService = null;
        }

    };

    /**
     * Completes the bind started by purchaseGiftCard, then calls it again so the pending
     * purchaseRequest is sent.
     */
    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            purchaseService = (GiftCardPurchaseService) ((LocalBinder) iBinder).getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(GiftCardViewActivity.this);
                purchaseGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            purchaseService = null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout is
        // styled with it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_view_card);

        // All three extras are optional: the flag defaults to false, and the response and card id
        // default to null.
        isDefaultGiftCard = getIntent().getBooleanExtra(EXTRA_KEY_IS_DEFAULT_CARD, false);
        giftCardResponse = getIntent().getParcelableExtra(EXTRA_KEY_GIFT_CARD_RESPONSE);
        cardIdToView = getIntent().getStringExtra("extra_card_to_view");
        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // initActionBar reads isDefaultGiftCard and appConfig, so it must run after both are set
        // above.
        initActionBar();

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        TextView giftCardHeaderTextView = (TextView) findViewById(R.id.tv_message);
        titleTextView = (TextView) findViewById(R.id.tv_message_no_qr);
        // The brand decides whether the header uses the title font in capitals or the plain label
        // style.
        if (IncentivioAplication.getIncentivioAplicationInstance().
                getBrand().isGiftCardScreenHeaderInTitleFont()) {
            CommonUtils.setTextViewStyle(getApplicationContext(), giftCardHeaderTextView,
                    TextViewUtils.TextViewTypes.TITLE);
            giftCardHeaderTextView.setAllCaps(true);
        } else {
            CommonUtils.setTextViewStyle(getApplicationContext(), giftCardHeaderTextView,
                    TextViewUtils.TextViewTypes.LABELS);
        }
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView,
                TextViewUtils.TextViewTypes.LABELS);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        qrCodeImageView = (ImageView) findViewById(R.id.iv_qr);
        TextView balanceTextView = (TextView) findViewById(R.id.tv_balance_text);
        balanceTextViewNoQr = (TextView) findViewById(R.id.tv_balance_text_no_qr);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceTextView,
                TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceTextViewNoQr,
                TextViewUtils.TextViewTypes.LABELS);

        // The change links are only wired up and shown for the user's own card; when a specific
        // card id was passed in, they stay in their layout state.
        if (cardIdToView == null) {
            TextView changeTextView = (TextView) findViewById(R.id.tv_change_text);
            changeTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            changeTextViewNoQr = (TextView) findViewById(R.id.tv_change_text_no_qr);
            CommonUtils.setTextViewStyle(getApplicationContext(), changeTextView,
                    TextViewUtils.TextViewTypes.LABELS);
            CommonUtils.setTextViewStyle(getApplicationContext(), changeTextViewNoQr,
                    TextViewUtils.TextViewTypes.LABELS);
            changeTextView.setOnClickListener(this);
            changeTextViewNoQr.setOnClickListener(this);
            changeTextView.setVisibility(View.VISIBLE);
            changeTextViewNoQr.setVisibility(View.VISIBLE);
        }

        balanceValueTextView = (TextView) findViewById(R.id.tv_balance_value);
        balanceValueTextViewNoQr = (TextView) findViewById(R.id.tv_balance_value_no_qr);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceValueTextView,
                TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getApplicationContext(), balanceValueTextViewNoQr,
                TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        cardNoTextView = (TextView) findViewById(R.id.tv_card_no);
        cardNoTextViewNoQr = (TextView) findViewById(R.id.tv_card_no_qr);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardNoTextView,
                TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        cardNoTextView.setTypeface(null, Typeface.BOLD);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardNoTextViewNoQr,
                TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        cardSecurityCodeTextView = (TextView) findViewById(R.id.tv_card_security_code);
        cardSecurityCodeNoQrTextView = (TextView) findViewById(R.id.tv_card_no_qr_security_code);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardSecurityCodeTextView,
                TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        cardSecurityCodeTextView.setTypeface(null, Typeface.BOLD);
        CommonUtils.setTextViewStyle(getApplicationContext(), cardSecurityCodeNoQrTextView,
                TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);

        Button addValueButton = (Button) findViewById(R.id.btn_add_value);
        CommonUtils.setTextViewStyle(getApplicationContext(), addValueButton,
                TextViewUtils.TextViewTypes.BUTTON);
        Button addValueWithGiftCardButton = (Button) findViewById(R.id.btn_add_value_with_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), addValueWithGiftCardButton,
                TextViewUtils.TextViewTypes.BUTTON);
        Button recheckButton = (Button) findViewById(R.id.btn_recheck);
        CommonUtils.setTextViewStyle(getApplicationContext(), recheckButton,
                TextViewUtils.TextViewTypes.BUTTON);
        Button sendGiftCardButton = (Button) findViewById(R.id.btn_send_gift_card);
        CommonUtils.setTextViewStyle(getApplicationContext(), sendGiftCardButton,
                TextViewUtils.TextViewTypes.BUTTON);
        sendGiftCardButton.setOnClickListener(this);
        addValueWithGiftCardButton.setOnClickListener(this);
        addValueButton.setOnClickListener(this);
        recheckButton.setOnClickListener(this);
        TextView closeButton = (TextView) findViewById(R.id.btn_close);
        CommonUtils.setTextViewStyle(getApplicationContext(), closeButton,
                TextViewUtils.TextViewTypes.BUTTON);
        findViewById(R.id.btn_close).setOnClickListener(this);


        // A card passed by the caller is shown at once without a network call; otherwise
        // getGiftCard fetches it, and on its first call this only binds the service.
        if (giftCardResponse != null) {
            setUpUI(giftCardResponse);
        } else {
            getGiftCard(getString(R.string.prog_title_get_gift_card));
        }

        RelativeLayout addValueLayout = (RelativeLayout) findViewById(R.id.btn_add_value_layout);
        // The add-value block appears only when the config allows reloads, but an enabled
        // send-gift-card button replaces it and hides add-value even then.
        if (appConfig.getGiftCard().isReloadGiftCard()) {
            addValueLayout.setVisibility(View.VISIBLE);
        }
        if (incentivioAplication.getBrand().isSendGiftCardButtonEnable()) {
            RelativeLayout sendGiftCardlayout = (RelativeLayout) findViewById(R.id.send_gift_card_layout);
            sendGiftCardlayout.setVisibility(View.VISIBLE);
            addValueLayout.setVisibility(View.GONE);
        }
        // Captcha setup starts last and finishes asynchronously; a purchase made before the handle
        // arrives goes out without a token.
        initRecaptcha();
    }

    /**
     * Three outcomes: offline shows the no-internet dialog, an unbound service is bound (the
     * connection callback then calls back here), and a bound service gets the request. A thrown
     * IncentivioException is only logged after the progress dialog is hidden, and the user sees no
     * alert.
     */
    private void getGiftCard(String message) {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (giftCardService != null) {
                try {
                    showProgressDialog(message);
                    // The listener is registered again on each request because the service may
                    // have been bound by a different path.
                    giftCardService.setGiftCardListener(this);
                    giftCardService.getMyGiftCard(cardIdToView);
                } catch (IncentivioException e) {
                    hideProgressDialog();
                    Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
                }
            } else {
                Intent serviceIntent = new Intent(GiftCardViewActivity.this, GiftCardService.class);
                bindService(serviceIntent, giftCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        }
    }

    /**
     * A null response or one without a card identifier means the user has no card to view. In that
     * case the screen hands over to GiftCardPurchaseActivity and closes itself; otherwise it
     * renders the card.
     */
    @Override
    public void onGiftCardSuccess(GiftCardResponse giftCardResponse) {
        hideProgressDialog();
        // The field is stored before the checks, so when the screen closes for lack of a card,
        // finish() finds no identifier and skips the back animation.
        this.giftCardResponse = giftCardResponse;
        if (giftCardResponse == null) {
            Intent intent = new Intent(this, GiftCardPurchaseActivity.class);
            intent.putExtra("is_default_gift_card", false);
            startActivity(intent);
            finish();
        } else if (giftCardResponse.getCardIdentifier() == null) {
            Intent intent = new Intent(this, GiftCardPurchaseActivity.class);
            intent.putExtra("is_default_gift_card", false);
            startActivity(intent);
            finish();
        } else {
            setUpUI(giftCardResponse);
        }
    }

    @Override
    public void onGiftCardError(IncentivioException e) {
        hideProgressDialog();
        // A case-insensitive match on the inactive-card code shows that error's description. Any
        // other error shows its own description when that is non-empty, and the generic error
        // otherwise.
        if (e.getErrorMessage().equalsIgnoreCase("ERROR_DUE_TO_INACTIVE_CARD")) {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    e.getErrorDescription(getApplicationContext()));
        } else {
            String errorMessage = e.getErrorDescription(getApplicationContext());
            if (errorMessage != null && !errorMessage.isEmpty()) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessage);
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
            }
        }
    }

    /**
     * Fills the views of both layouts, then chooses between them. The balance is parsed and
     * formatted with "#0.00", e.g. "12.5" becomes "$12.50". If the balance cannot be parsed, the
     * card number and security code are still set, but both balance texts keep their old values.
     */
    private void setUpUI(GiftCardResponse giftCardResponse) {
        mainLayout.setVisibility(View.VISIBLE);
        DecimalFormat amountFormat = new DecimalFormat("#0.00");
        try {
            String cardNumber = CommonUtils.getFormattedCardNo(giftCardResponse.getCardIdentifier(), " ");
            cardNoTextView.setText(cardNumber);
            // The security code lines stay in their layout state when the response has no code.
            if (!CommonUtils.isStringEmpty(giftCardResponse.getSecurityCode())) {
                cardSecurityCodeTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCardResponse.getSecurityCode());
                cardSecurityCodeTextView.setVisibility(View.VISIBLE);
                cardSecurityCodeNoQrTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCardResponse.getSecurityCode());
                cardSecurityCodeNoQrTextView.setVisibility(View.VISIBLE);
            }
            cardNoTextViewNoQr.setText(cardNumber);
            balanceValueTextView.setText("$" + (amountFormat
                    .format(Double.parseDouble(giftCardResponse.getCardAccountBalance()))));
            balanceValueTextViewNoQr.setText("$" + (amountFormat
                    .format(Double.parseDouble(giftCardResponse.getCardAccountBalance()))));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // When the config hides QR codes, the no-QR layout replaces the QR one and is restyled;
        // otherwise the QR image is generated in the background.
        if (appConfig != null && appConfig.getGiftCard().isHideQrCode()) {
            RelativeLayout noQrLayout, withQrLayout;
            withQrLayout = (RelativeLayout) findViewById(R.id.vw_main);
            noQrLayout = (RelativeLayout) findViewById(R.id.vw_no_qr);
            // Looked up again because onCreate assigns this field only when no card id was passed
            // in, and the setTextAppearance calls below need it in both cases.
            changeTextViewNoQr = (TextView) findViewById(R.id.tv_change_text_no_qr);

            withQrLayout.setVisibility(View.GONE);
            noQrLayout.setVisibility(View.VISIBLE);
            // The header list holds one entry per supported language; getIndexForLocalization
            // picks the entry for the current locale. A missing or empty list hides the title but
            // keeps its space (INVISIBLE).
            if (appConfig.getGiftCard().getGiftCardHeader() != null
                    && !appConfig.getGiftCard().getGiftCardHeader().isEmpty()) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(appConfig.getGiftCard().getGiftCardHeader().get(
                        CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(),
                                appConfig.getGiftCard().getGiftCardHeader().size())));
            } else {
                titleTextView.setVisibility(View.INVISIBLE);
            }
            // The setTextAppearance overload without a Context exists only from API 23 (M), so
            // older devices use the Context form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                titleTextView.setTextAppearance(GiftCardViewActivity.this, R.style.giftCardMainTitle);
                cardNoTextViewNoQr.setTextAppearance(GiftCardViewActivity.this, R.style.giftCardTitle);
                cardSecurityCodeNoQrTextView.setTextAppearance(GiftCardViewActivity.this, R.style.giftCardTitle);
                balanceValueTextViewNoQr.setTextAppearance(GiftCardViewActivity.this, R.style.giftCardTitle);
                balanceTextViewNoQr.setTextAppearance(GiftCardViewActivity.this, R.style.giftCardContent);
                changeTextViewNoQr.setTextAppearance(GiftCardViewActivity.this, R.style.giftCardContent);
            } else {
                titleTextView.setTextAppearance(R.style.giftCardMainTitle);
                cardNoTextViewNoQr.setTextAppearance(R.style.giftCardTitle);
                cardSecurityCodeNoQrTextView.setTextAppearance(R.style.giftCardTitle);
                balanceValueTextViewNoQr.setTextAppearance(R.style.giftCardTitle);
                balanceTextViewNoQr.setTextAppearance(R.style.giftCardContent);
                changeTextViewNoQr.setTextAppearance(R.style.giftCardContent);
            }
        } else {
            new GenerateCode(giftCardResponse.getCardIdentifier(), qrCodeImageView, progressBar).execute();
        }
    }

    /**
     * Requires purchaseRequest and giftCardResponse to be set: the request is given the shown
     * card's payment instrument id as its card identifier. Offline shows a no-internet dialog with
     * no listener, so OK only closes it. An unbound service is bound first, and the connection
     * callback calls back here.
     */
    private void purchaseGiftCard() {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (purchaseService != null) {
                showProgressDialog(getString(R.string.prog_title_purchases_gift_card));
                purchaseRequest.setCardIdentifier(giftCardResponse.getPaymentInstrumentId());
                purchaseService.setGiftCardPurchaseListener(this);
                // With a captcha handle, the token is fetched asynchronously and the purchase is
                // sent from the callback; the progress dialog stays up until a purchase callback
                // arrives or the call throws.
                if (recaptchaHandle != null) {
                    CaptchaManager.getCaptchaToken(this, recaptchaHandle, captchaToken -> {
                        try {
                            purchaseService.purchaseGiftCard(purchaseRequest, captchaToken);
                        } catch (IncentivioException e) {
                            hideProgressDialog();
                            Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
                        }
                    });
                } else {
                    try {
                        purchaseService.purchaseGiftCard(purchaseRequest, null);
                    } catch (IncentivioException e) {
                        hideProgressDialog();
                        Log.e(GiftCardViewActivity.class.getName(), e.getErrorMessage());
                    }
                }
            } else {
                Intent serviceIntent = new Intent(this, GiftCardPurchaseService.class);
                bindService(serviceIntent, purchaseGiftCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        }
    }

    /**
     * A response with a card identifier shows the confirmation text in a CUSTOM_ERROR-type dialog
     * and refreshes the card views the same way setUpUI does. It always starts QR generation,
     * without setUpUI's hide-QR check. Any other response shows the generic error.
     */
    @Override
    public void onGiftCardPurchaseSuccess(GiftCardResponse giftCardPurchaseResponse) {
        hideProgressDialog();
        if (giftCardPurchaseResponse != null && giftCardPurchaseResponse.getCardIdentifier() != null) {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.gift_card_pay_confirmation_text));
            mainLayout.setVisibility(View.VISIBLE);
            DecimalFormat amountFormat = new DecimalFormat("#0.00");
            try {
                String cardNumber = CommonUtils.getFormattedCardNo(giftCardPurchaseResponse.getCardIdentifier(), " ");
                cardNoTextView.setText(cardNumber);
                if (!CommonUtils.isStringEmpty(giftCardPurchaseResponse.getSecurityCode())) {
                    cardSecurityCodeTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCardPurchaseResponse.getSecurityCode());
                    cardSecurityCodeTextView.setVisibility(View.VISIBLE);
                    cardSecurityCodeNoQrTextView.setText(getString(R.string.gift_card_view_security_code_pin) + " " + giftCardPurchaseResponse.getSecurityCode());
                    cardSecurityCodeNoQrTextView.setVisibility(View.VISIBLE);
                }
                cardNoTextViewNoQr.setText(cardNumber);
                balanceValueTextView.setText("$" + (amountFormat
                        .format(Double.parseDouble(giftCardPurchaseResponse.getCardAccountBalance()))));
                balanceValueTextViewNoQr.setText("$" + (amountFormat
                        .format(Double.parseDouble(giftCardPurchaseResponse.getCardAccountBalance()))));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            new GenerateCode(giftCardPurchaseResponse.getCardIdentifier(), qrCodeImageView, progressBar).execute();
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null, false);
        }
    }

    /**
     * Purchase failures always show the exception's description in a dialog that has no listener.
     */
    @Override
    public void onGiftCardPurchaseError(IncentivioException e) {
        hideProgressDialog();
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(getApplicationContext()), false);
    }

    /**
     * Hides the support action bar in favour of the layout's own title view; the local
     * titleTextView shadows the field of the same name. Later steps override earlier ones: the
     * default text, then the card title, then optional lower-casing, and finally camel case, which
     * also turns off all-caps.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView,
                TextViewUtils.TextViewTypes.ACTION_BAR);
        titleTextView.setText(getString(R.string.accessibility_confirmation));
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            titleTextView.setAllCaps(true);
        }
        if (isDefaultGiftCard) {
            String giftCardTitle = getScreenTitle();
            titleTextView.setText(CommonUtils.getFormattedText(giftCardTitle));
            setTitle(giftCardTitle);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                titleTextView.setText(titleTextView.getText().toString().toLowerCase());
            }

        } else {
            titleTextView.setText(CommonUtils.getFormattedText(getString(R.string.gift_card_header)));
            setTitle(R.string.gift_card_header);
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                titleTextView.setText(titleTextView.getText().toString().toLowerCase());
            }
        }
        if (incentivioAplication.getBrand().isCamelCaseInActionBarTextEnabled()) {
            titleTextView.setAllCaps(false);
            titleTextView.setText(CommonUtils.convertToCamelCase(titleTextView.getText().toString()));
        }

        findViewById(R.id.action_bar_back_image_button).setOnClickListener(this);
    }

    /**
     * Uses the config's localized gift card title when the list has at least one entry; otherwise
     * it falls back to the gift_card_header resource.
     */
    private String getScreenTitle() {
        if (appConfig != null && appConfig.getGiftCard() != null
                && appConfig.getGiftCard().getGiftCardTitle() != null
                && appConfig.getGiftCard().getGiftCardTitle().size() > 0) {
            return appConfig.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfig.
                    getLanguagesSupported(), appConfig.getGiftCard().getGiftCardTitle().size()));
        }
        return getString(R.string.gift_card_header);
    }

    /**
     * unbindService throws for a connection that was never bound, and either service may never
     * have been bound on this screen, so each unbind is guarded on its own.
     */
    @Override
    protected void onDestroy() {

        try {
            unbindService(giftCardConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            unbindService(purchaseGiftCardConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Both add-value buttons open the same amount dialog. Recheck refetches the card with the
        // update message. The change links open card selection for result, and onActivityResult
        // refetches the card afterwards.
        if (view.getId() == R.id.action_bar_back_image_button ||
                view.getId() == R.id.btn_close) {
            finish();

        } else if (view.getId() == R.id.btn_add_value) {
            showPurchaseAmountDialog();

        } else if (view.getId() == R.id.btn_add_value_with_gift_card) {
            showPurchaseAmountDialog();

        } else if (view.getId() == R.id.btn_send_gift_card) {
            // Opens the brand's send-gift-card URL in an external ACTION_VIEW activity.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(incentivioAplication.getBrand().getSendGiftCardUrl()));
            startActivity(browserIntent);
        } else if (view.getId() == R.id.btn_recheck) {
            getGiftCard(getString(R.string.prog_title_update_gift_card));
        } else if (view.getId() == R.id.tv_change_text || view.getId() == R.id.tv_change_text_no_qr) {
            Intent intent = new Intent(this, CreditCardPaymentActivity.class);
            intent.putExtra("extra_other_gift_card", true);
            startActivityForResult(intent, CHANGE_REQ_CODE);
        }
    }

    /**
     * Returns 0 when amountString cannot be parsed, e.g. "25.00" gives 25.0 but "abc" gives 0.0.
     */
    private double getDoubleAmount() {
        double amount = 0;
        try {
            amount = Double.parseDouble(amountString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return amount;
    }

    /**
     * The dialog is given the config's minimum and maximum amounts and its preset values. The
     * chosen amount prepares shared OrderManager state before OrderPaymentActivity is launched for
     * PAYMENT_REQ_CODE: a store whose id is the config's default location, an order total equal to
     * the amount, and the default merchant.
     */
    private void showPurchaseAmountDialog() {
        GiftCardPurchaseFragment giftCardFragment = new GiftCardPurchaseFragment();
        List<String> presetValues = AppConfigs.getGiftCardValues();
        giftCardFragment.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(),
                getString(R.string.gift_card_dialog_message),
                presetValues, amount -> {
                    amountString = amount.replaceAll("\\$", "");
                    Intent addPaymentMethodIntent = new Intent(GiftCardViewActivity.this, OrderPaymentActivity.class);
                    addPaymentMethodIntent.putExtra("extra_order_authentication_status", true);
                    addPaymentMethodIntent.putExtra("is_from_gift_card", true);
                    Store store;
                    // An already selected store object is reused, and its store id is overwritten
                    // with the gift card default location.
                    if (OrderManager.getOrderManagerInstance().getSelectedStore() != null) {
                        store = OrderManager.getOrderManagerInstance().getSelectedStore();
                    } else {
                        store = new Store();
                    }
                    store.setStoreId(appConfig.getGiftCard().getDefaultLocation());
                    OrderManager.getOrderManagerInstance().setSelectedStore(store);
                    OrderTotal orderTotal = new OrderTotal();
                    orderTotal.setDisplayTotal(getDoubleAmount());
                    OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
                    OrderManager.getOrderManagerInstance().setMerchantId(appConfig.getGiftCard().getDefaultMerchant());
                    startActivityForResult(addPaymentMethodIntent, PAYMENT_REQ_CODE);
                });
        giftCardFragment.show(getSupportFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * A payment result is acted on only when it is RESULT_OK with extras, which are expected to
     * hold "purchase_card_req_obj"; anything else shows a cancellation toast. After a card change,
     * the card is refetched whatever the result code was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                purchaseGiftCard();
            } else {
                Toast.makeText(this, getResources().getText(R.string.order_payment_process_canceled), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CHANGE_REQ_CODE) {
            getGiftCard(getString(R.string.prog_title_update_gift_card));
        }
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void hideProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Back simply closes the screen through the overridden finish(), so the same exit animation
     * rule applies.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The back transition plays only when a real card was shown. When the screen closes because no
     * card exists, the up transition from the overridden startActivity is left in place.
     */
    @Override
    public void finish() {
        super.finish();
        if (giftCardResponse != null && giftCardResponse.getCardIdentifier() != null) {
            CommonUtils.makeScreenBackTransitionAnimation(this);
        }
    }

    /**
     * Every activity started from this screen, with or without a result, uses the upward
     * transition.
     */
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
     * Captcha is set up only when the config marks it active, gives a non-empty key id and enables
     * it for payment; in every other case recaptchaHandle stays null.
     */
    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() &&
                recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() &&
                recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
        }
    }

    /**
     * Background task that renders a string as a QR code bitmap and puts it into the given
     * ImageView. It encodes the constructor's data and ignores the execute parameters.
     */
    private class GenerateCode extends AsyncTask<String, Void, Bitmap> {

        String data;
        ImageView imageView;
        ProgressBar progressBar;

        private GenerateCode(String data, ImageView imageView, ProgressBar progressBar) {
            this.data = data;
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Writer writer = new MultiFormatWriter();
            // Null or empty data, or an encoding failure, produce a null bitmap, which
            // onPostExecute reports with a toast.
            if (data != null && !data.equalsIgnoreCase("")) {

                try {
                    // The requested size is 800x800, but the width and height are read back from
                    // the matrix rather than assumed.
                    BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 800, 800);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // RGB_565 is enough because only black and white pixels are written, and it
                    // uses half the memory of ARGB_8888.
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Set modules become black and unset ones white, one setPixel call per
                            // pixel, about 640,000 calls at the requested size.
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    return bmp;
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // The progress bar is hidden in both cases, so a failed encode does not leave it
            // spinning.
            if (bm != null) {
                imageView.setImageBitmap(bm);
                imageView.setPadding(10, 10, 10, 10);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }
}
