/*
 * Lets the user choose a saved payment card for the current order and returns that card's token
 * and expiry to the calling activity as its result. When EXTRA_IS_OTHER_GIFT_CARD is set, it works
 * with stored gift cards instead of payment cards. New cards can be added through the configured
 * payment provider. Network work runs on three bound services: each request method binds its
 * service on first use, the connection callback installs the listener and calls the same method
 * again, and the listener then fills the pager, updates the default card summary or shows an
 * error. Results from child activities and from the bottom sheet fragments all go through
 * setOnActivityResultsAction, keyed by the request codes declared here, while fields hold the card
 * list, default card, postal code and secure-check data shared across these callbacks.
 */
package com.ce.android.base.app.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CreditCardsPagerAdapter;
import com.ce.android.base.app.fragment.CreditCardAddEditFragmentBottom;
import com.ce.android.base.app.fragment.CreditCardDeleteFragmentBottom;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import sqip.Card;
import sqip.CardDetails;
import sqip.CardEntry;

/**
 * Implements the pager adapter's action callbacks, so a tap on a card page comes back here to
 * select, edit, delete or view that card.
 */
public class CreditCardPaymentActivity extends RootActivity implements CreditCardsPagerAdapter.CreditCardActionsListener {

    /**
     * Intent extra keys. The same keys are read from the launching intent and forwarded to the
     * child screens, so the payment key, URL, location and method reach the add card flows
     * unchanged.
     */
    public static final String EXTRA_PAYMENT_KEY = "extra_payment_key";
    public static final String EXTRA_PAYMENT_URL = "extra_payment_url";
    public static final String EXTRA_PAYMENT_LOCATION_ID = "extra_location_id";
    public static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";
    public static final String EXTRA_PAYMENT_METHOD_VATIV_TYPE = "extra_payment_vantiv_type";
    public static final String EXTRA_PAYMENT_AMOUNT = "extra_amount";
    public static final String KEY_CARD_TO_EDIT = "key_card_to_edit";
    public static final String EXTRA_PAYMENT_SECURE_ENABLE = "extra_payment_secure_enable";
    public static final String EXTRA_PAYMENT_SECURE_URL = "extra_payment_secure_url";
    public static final String EXTRA_KEY_CARD_TO_VIEW = "extra_card_to_view";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_IS_OTHER_GIFT_CARD = "extra_other_gift_card";

    /**
     * Request codes for child screens and bottom sheets. setOnActivityResultsAction tells results
     * apart only by these values, so each must stay distinct.
     */
    public static final int REQUEST_CODE__CARD_LIST = 1242;
    public static final int REQUEST_CODE_ADD_CARD = 1231;
    public static final int REQUEST_CODE_ADD_CARD_SQUARE = 1272;
    public static final int REQUEST_CODE_CARD_TYPE_SELECTION = 1232;
    public static final int REQUEST_CODE_ADD_GIFT_CARD = 1233;
    public static final int REQUEST_CODE_SECURE_STATUS_FROM_NEW_CARD = 1252;
    public static final int REQUEST_CODE_SECURE_STATUS_FROM_CARD_LIST = 1262;
    /**
     * Attribute key that the init payment response must contain; its value is the hosted payment
     * page URL passed on to the web view or to card type selection.
     */
    private static final String KEY_VANTIV_TRANSACTION_URL = "HostedpaymentUrl";

    private static final String TAG = CreditCardPaymentActivity.class.getSimpleName();

    /**
     * Cards shown in the pager after filtering. makeAsDefaultCreditCard walks this list, and the
     * offscreen limit and the dot indicators are sized from it.
     */
    private List<CreditCard> cardList;
    private ViewPager viewPagerCards;
    private LinearLayout dotIndicatorView;
    private CreditCardsPagerAdapter cardsPagerAdapter;
    private Button btnPayNow;
    private MaterialButton btnAddNew;
    /**
     * Set once card type selection returns OK, so the next init payment reply skips that screen
     * and opens the hosted page directly. The add button clears it again.
     */
    private boolean isBackFromCardTypeSelection = false;
    /**
     * Postal code returned by card type selection. Once set, it is added as billingZipCode to
     * every later init payment request.
     */
    private String postalCode = null;

    private LinearLayout layoutCardList;
    private TextView txtNoCardMsg;
    private PaymentService paymentService;
    private CardListService cardListService;
    /**
     * True when the adapter holds at least one card; the done button refuses to finish while it is
     * false.
     */
    private boolean isCardsAvailable;
    private TextView actionBarTitle;
    private TextView tvChange, tvOrderPayWith;
    /**
     * Card whose details are returned to the caller. It comes from the list's default flag, a
     * pager selection or the card list screen's result.
     */
    private CreditCard defaultCreditCard;
    /**
     * Gift card mode read from EXTRA_IS_OTHER_GIFT_CARD. It flips the list filter, titles and
     * progress text, and decides which id is returned as the token.
     */
    private boolean isOtherCarsSelected;
    private AddCardService addCardService;
    private View rootView;
    /**
     * Last successful Square card entry, read later when the card is saved or used for a one-time
     * payment.
     */
    private CardDetails cardResultSquare;
    private boolean isSecureEnable = false;
    private String secureUrl = null;
    private String paymentMethod = null;
    /**
     * Add card result held while the secure check runs, then returned with the risk transaction id
     * added.
     */
    private Intent secureEnableData = null;
    /**
     * Filled in asynchronously by initRecaptcha; while it is null, addCard sends no captcha token.
     */
    private RecaptchaHandle recaptchaHandle;

    /**
     * Removes entries from the given list in place and returns that same list. In gift card mode
     * it drops types equal, ignoring case, to "Card" or "Credit Card". Otherwise it drops types
     * containing "Gift", "gift" or "GIFT". For example, types Card and Gift Card leave only Card
     * in card mode and only Gift Card in gift card mode.
     */
    private List<CreditCard> filterCreditCard(List<CreditCard> paymentInstruments) {

        // An explicit iterator is used because removing through it is the only way to drop
        // elements during the walk without a ConcurrentModificationException.
        Iterator<CreditCard> it = paymentInstruments.iterator();
        while (it.hasNext()) {
            CreditCard t = it.next();
            if (isOtherCarsSelected) {
                if (t.getPaymentType().equalsIgnoreCase("Card") || t.getPaymentType().equalsIgnoreCase("Credit Card"))
                    it.remove();
            } else {
                if (t.getPaymentType().contains("Gift") || t.getPaymentType().contains("gift") || t.getPaymentType().contains("GIFT"))
                    it.remove();
            }
        }

        return paymentInstruments;
    }

    /**
     * Opens the hosted payment web view for the returned URL, forwarding the connector type and
     * location from the launching intent. Its result comes back under REQUEST_CODE_ADD_CARD, like
     * the other add card screens.
     */
    private void openVantivAddCardActivity(String paymentUrl) {

        Intent intent = new Intent(this, PaymentWebViewActivity.class);
        intent.putExtra(EXTRA_PAYMENT_METHOD_VATIV_TYPE, getIntent().getStringExtra(EXTRA_PAYMENT_METHOD_VATIV_TYPE));
        intent.putExtra(EXTRA_PAYMENT_KEY, paymentUrl);
        intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod);
        intent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
        startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
    }

    /**
     * Handles the init payment reply. It needs a HostedpaymentUrl attribute, or a generic error is
     * shown. A "vantiv-omni" connector on a first pass goes to card type selection; every other
     * case, and the second pass after selection, opens the hosted page web view.
     */
    private InitPaymentListener initPaymentListener = new InitPaymentListener() {
        @Override
        public void onInitPaymentServiceSuccess(InitPaymentResponse initPaymentResponse) {

            Log.d(TAG, "Received Payment response:" + initPaymentResponse);
            stopProgressDialog();

            if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null
                    && initPaymentResponse.getAttributes().size() > 0 && initPaymentResponse.getAttributes()
                    .containsKey(KEY_VANTIV_TRANSACTION_URL)) {

                String pUrl = initPaymentResponse.getAttributes().get(KEY_VANTIV_TRANSACTION_URL);
                String paymentConnector = null;

                // The connector is kept only when it matches "vantiv-omni" ignoring case. Any
                // other or missing value leaves it null, which routes to the web view below.
                if (initPaymentResponse.getAttributes().containsKey("PaymentConnector")
                        && initPaymentResponse.getAttributes().get("PaymentConnector") != null &&
                        initPaymentResponse.getAttributes().get("PaymentConnector")
                                .equalsIgnoreCase("vantiv-omni")) {
                    paymentConnector = initPaymentResponse.getAttributes().get("PaymentConnector");
                }

                if (pUrl != null && !pUrl.equals("")) {
                    // After card type selection returns, isBackFromCardTypeSelection is true, so
                    // this second reply opens the hosted page instead of going back to the
                    // selection screen.
                    if (paymentConnector != null && paymentConnector.equals("vantiv-omni")
                            && !isBackFromCardTypeSelection) {
                        openCardTypeSelectionActivity(pUrl, paymentConnector, null, IBrandProperties.PaymentMethod.VANTIV);
                    } else {
                        openVantivAddCardActivity(pUrl);
                    }
                } else {
                    // Reached when the URL attribute exists but is null or empty.
                    Log.d(TAG, "Vantiv Transaction url:" + pUrl);
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onInitPaymentServiceError(IncentivioException e) {
            Log.d(TAG, "[onInitPaymentServiceError]Exception Occurred:" + e);
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Binding callback for PaymentService. It stores the service, installs the listener and reruns
     * initializePaymentProcess, which now finds the service and sends the request.
     */
    private ServiceConnection initPaymentServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            paymentService = ((LocalBinder<PaymentService>) service).getService();
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
            }
            initializePaymentProcess();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the next initializePaymentProcess bind again instead of
            // calling a disconnected service.
            paymentService = null;
        }
    };

    /**
     * Receives the card list reply; both paths close the progress dialog before updating the
     * screen.
     */
    private CardListListener cardListListener = new CardListListener() {

        @Override
        public void onGetOCardListSuccess(CardListResponse cardListResponse) {

            Log.d(TAG, "[onGetOCardListSuccess] Received response:" + cardListResponse);

            stopProgressDialog();

            // A non-empty reply is filtered for the current mode before display. A null or empty
            // reply builds an empty pager, so the no-card message and the "add new" button text
            // appear.
            if ((cardListResponse != null) && (cardListResponse.getPaymentInstruments() != null) &&
                    !cardListResponse.getPaymentInstruments().isEmpty()) {
                setUpCardListMaterial(filterCreditCard(cardListResponse.getPaymentInstruments()));
            } else {
                setUpCardListMaterial(new ArrayList<CreditCard>(0));
                isCardsAvailable=false;
            }

        }

        @Override
        public void onGetCardListError(IncentivioException incentivioException) {
            Log.d(TAG, "[onGetCardListError]Exception Occurred:" + incentivioException);
            stopProgressDialog();
            // A generic error is shown when the exception is null or when either its message or
            // its description is empty. The description is displayed only when both are present.
            if ((incentivioException == null) || ((incentivioException.getErrorMessage() == null) ||
                    incentivioException.getErrorMessage().equals("")) || ((incentivioException.getErrorDescription() == null) ||
                    incentivioException.getErrorDescription().equals(""))) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        incentivioException.getErrorDescription());
            }
            // Refreshes the summary with whatever default card is still held, since the list
            // itself was not replaced.
            updateDefaultCardView();
        }
    };

    /**
     * Same bind-then-retry pattern as the payment connection; it reruns getCardsRequestProcess
     * once bound.
     */
    private ServiceConnection cardListConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cardListService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            cardListService = ((LocalBinder<CardListService>) service).getService();
            if (cardListService != null) {
                cardListService.setCardListListener(cardListListener);
            }
            getCardsRequestProcess();
        }
    };

    /**
     * Finds the pager and keeps the dot indicators in step with swipes through onPageSelected.
     */
    private void setupViewPagerCardList() {
        viewPagerCards = (ViewPager) findViewById(R.id.viewpager_credit_cards);
        // Pixel gap between neighbouring card pages.
        viewPagerCards.setPageMargin(20);

        viewPagerCards.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                drawPageSelectionIndicators(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Progress text for adding a card, chosen by gift card mode.
     */
    private String addCardProgressTitle() {
        if (isOtherCarsSelected)
            return getString(R.string.prog_title_add_new_gift_card);
        else
            return getString(R.string.prog_title_add_new_credit_card);
    }

    /**
     * Reports the add card call. On failure it shows the service's description or a stock message;
     * on success it reloads the list so the new card appears.
     */
    private final  AddCardListener addCardListener =new AddCardListener() {

        @Override
        public void onAddCardError(IncentivioException e) {

            stopProgressDialog();

            String errorDescription = getString(R.string.credit_card_add_error);

            // The service description replaces the stock message only when it is non-null,
            // non-empty and not the literal "ERROR".
            if (e.getErrorDescription(CreditCardPaymentActivity.this) != null
                    && !e.getErrorDescription(CreditCardPaymentActivity.this).equals("") && !e.getErrorDescription(
                    CreditCardPaymentActivity.this).equals("ERROR")) {
                errorDescription = e.getErrorDescription(CreditCardPaymentActivity.this);
            }

            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorDescription);
        }

        @Override
        public void onAddCardSuccess(Boolean card) {

            stopProgressDialog();

            // A false result means the call completed without adding the card, so the stock add
            // error is shown instead of reloading the list.
            if (card) {
                getCardsRequestProcess();

            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.credit_card_add_error));
            }

        }
    };

    /**
     * Bind-then-retry pattern for AddCardService. Once connected it reruns addCard, which sends
     * the pending Square card.
     */
    private ServiceConnection addCardConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addCardService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            addCardService = ((LocalBinder<AddCardService>) service).getService();
            if (addCardService != null) {
                addCardService.setAddCardListener(addCardListener);
            }
            addCard();
        }
    };

    /**
     * Formats the order total for the secure check with two decimals and at least one integer
     * digit; for example, 7.5 becomes "7.50" and 0.2 becomes "0.20".
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");

    /**
     * Reads the launch extras, wires every button, then requests the card list and starts
     * reCAPTCHA setup. The pager is set up before the request because the list callback fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterial);
        setContentView(R.layout.activity_credit_card_payment_material);

        // Read before any listener is attached, because the add, pay and done handlers all branch
        // on it.
        paymentMethod = getIntent().getStringExtra(EXTRA_PAYMENT_METHOD);
        // initActionBar assigns actionBarTitle, which the title code further down uses, so it must
        // run first.
        initActionBar();

        rootView = findViewById(R.id.activity_payment_cards_list);
        tvOrderPayWith = (TextView) findViewById(R.id.tv_payment_summary_pay_with);
        tvChange = (TextView) findViewById(R.id.tv_payment_summary_change);
        btnPayNow = (Button) findViewById(R.id.btn_pay_now);
        dotIndicatorView = (LinearLayout) findViewById(R.id.slider_dot_view);
        layoutCardList = (LinearLayout) findViewById(R.id.layout_card_list);
        txtNoCardMsg = (TextView) findViewById(R.id.txt_no_card_msg);

        MaterialButton btnDone = (MaterialButton) findViewById(R.id.btn_done);
        btnAddNew = (MaterialButton) findViewById(R.id.btn_add_new);


        // The amount extra is shown exactly as the caller supplied it; no formatting happens here.
        btnDone.setText(CommonUtils.getFormattedText(getString(R.string.pay_now) + " - "
                + getIntent().getStringExtra(EXTRA_PAYMENT_AMOUNT)));

        CommonUtils.setTextViewStyle(getApplicationContext(), btnDone, TextViewUtils.TextViewTypes.BUTTON);


        CommonUtils.setTextViewStyle(getApplicationContext(), btnAddNew, TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setTextViewStyle(getApplicationContext(), txtNoCardMsg, TextViewUtils.TextViewTypes.SETTINGS_PAYMENT_TITLE);


        // With a default card, the pay button returns it at once. Without one, it opens the full
        // card list to choose or add a card.
        btnPayNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (defaultCreditCard != null) {
                    // The launching intent is reused as the result, so the caller gets its own
                    // extras back together with the card fields added here.
                    Intent data = getIntent();

                    // For Moneris with zip code authorisation, the stored instrument id is sent
                    // and marked as an IncentivioToken; every other case sends the payment token.
                    if(IBrandProperties.PaymentMethod.MONERIS.name().equalsIgnoreCase(paymentMethod)
                            && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()){
                        data.putExtra("extra_order_card_token", defaultCreditCard.getPaymentInstrumentId());
                        data.putExtra("extra_order_payment_method_type", "IncentivioToken");
                    }else {
                        data.putExtra("extra_order_card_token", defaultCreditCard.getPaymentToken());
                    }
                    data.putExtra("extra_card_type", defaultCreditCard.getCardType());
                    data.putExtra("extra_expiration_month", defaultCreditCard.getExpirationMonth());
                    data.putExtra("extra_expiration_year", defaultCreditCard.getExpirationYear());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    loadCreditCardListActivity();
                }
            }
        });

        // These flags are read by the click handlers and by the list filter, all of which run
        // after onCreate has returned.
        isOtherCarsSelected = getIntent().getBooleanExtra(EXTRA_IS_OTHER_GIFT_CARD, false);
        isSecureEnable = getIntent().getBooleanExtra(EXTRA_PAYMENT_SECURE_ENABLE, false);
        secureUrl = getIntent().getStringExtra(EXTRA_PAYMENT_SECURE_URL);

        tvChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCreditCardListActivity();
            }
        });

        CommonUtils.setTextViewStyle(getApplicationContext(), tvChange, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getApplicationContext(), btnPayNow, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(), tvOrderPayWith, TextViewUtils.TextViewTypes.LABELS);

        // Gift card mode shows the wallet title and card mode shows the payment method title.
        // Either one is lowercased when the brand enables it.
        if (isOtherCarsSelected) {
            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.title_select_wallet)));
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                String gFCardLabelLowerCase = actionBarTitle.getText().toString().toLowerCase();
                actionBarTitle.setText(gFCardLabelLowerCase);
            }
        } else {
            actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.title_select_payment_method)));
            if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
                String gFCardLabelLowerCase = actionBarTitle.getText().toString().toLowerCase();
                actionBarTitle.setText(gFCardLabelLowerCase);
            }
        }
        setupViewPagerCardList();

        // Picks the add card path. Gift card mode opens the gift card purchase screen. Otherwise
        // the payment method chooses between Vantiv, Spreedly and Square, and the add/edit bottom
        // sheet handles any other method, including a null one.
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOtherCarsSelected) {
                    Intent intent = new Intent(CreditCardPaymentActivity.this, GiftCardPurchaseActivity.class);
                    intent.putExtra("is_from_wallet", true);
                    // Tells the purchase screen whether a default gift card already exists.
                    if (defaultCreditCard != null)
                        intent.putExtra("is_default_gift_card", true);
                    startActivityForResult(intent, REQUEST_CODE_ADD_GIFT_CARD);
                } else if (IBrandProperties.PaymentMethod.VANTIV.name().equalsIgnoreCase(paymentMethod)) {
                    // Starts the hosted page flow. The flag is cleared so this new attempt goes
                    // through card type selection again if the connector calls for it.
                    initializePaymentProcess();
                    isBackFromCardTypeSelection = false;
                } else if (IBrandProperties.PaymentMethod.SPREEDLY.name().equalsIgnoreCase(paymentMethod)) {
                    Intent intent = new Intent(CreditCardPaymentActivity.this, SpreedlyPaymentActivity.class);
                    // The payment key extra is handed to the Spreedly screen as its HTML content.
                    intent.putExtra("extra_html_content", getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
                    intent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
                    startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
                } else if (IBrandProperties.PaymentMethod.SQUARE.name().equalsIgnoreCase(paymentMethod)) {
                    CardEntry.startCardEntryActivity(CreditCardPaymentActivity.this, true, REQUEST_CODE_ADD_CARD_SQUARE);
                } else {

                    Bundle args = new Bundle();
                    args.putString(EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
                    args.putString(EXTRA_PAYMENT_URL, getIntent().getStringExtra(EXTRA_PAYMENT_URL));
                    args.putString(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
                    args.putString(EXTRA_PAYMENT_METHOD, paymentMethod);
                    args.putInt(EXTRA_REQUEST_CODE, REQUEST_CODE_ADD_CARD);

                    // The fragment reports back through this callback rather than
                    // onActivityResult, so its results reach the same handler as those of child
                    // activities.
                    CreditCardAddEditFragmentBottom fragment = new CreditCardAddEditFragmentBottom(
                            (requestCode, resultCode, data) -> setOnActivityResultsAction(requestCode, resultCode, data));

                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), "AddEditCardBottomDialog");
                }

            }
        });

        // Finishing needs available cards and a default card. With the secure check enabled, it
        // first runs the secure web view; otherwise it returns the card straight away. In gift
        // card mode the instrument id is sent as the token.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCardsAvailable) {

                    if (defaultCreditCard != null)
                        if (isSecureEnable) {
                            // The expiry is month then year joined with no separator; for example,
                            // 12 and 25 give "1225". For a saved card it is passed on unchanged.
                            if (isOtherCarsSelected)
                                startSecureStatusActivity(false, defaultCreditCard.getPaymentInstrumentId(),
                                        "" + defaultCreditCard.getExpirationMonth() + defaultCreditCard.getExpirationYear());
                            else
                                startSecureStatusActivity(false, defaultCreditCard.getPaymentToken(),
                                        "" + defaultCreditCard.getExpirationMonth() + defaultCreditCard.getExpirationYear());


                        } else {

                            Intent data = getIntent();

                            // paymentMethod is non-null here; see the check that hides this
                            // button.
                            if(paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name())
                                    && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()){
                                data.putExtra("extra_order_card_token", defaultCreditCard.getPaymentInstrumentId());
                                data.putExtra("extra_order_payment_method_type", "IncentivioToken");
                            } else {
                                if (isOtherCarsSelected)
                                    data.putExtra("extra_order_card_token", defaultCreditCard.getPaymentInstrumentId());
                                else
                                    data.putExtra("extra_order_card_token", defaultCreditCard.getPaymentToken());
                            }
                            data.putExtra("extra_card_type", defaultCreditCard.getCardType());
                            data.putExtra("extra_expiration_month", defaultCreditCard.getExpirationMonth());
                            data.putExtra("extra_expiration_year", defaultCreditCard.getExpirationYear());
                            setResult(RESULT_OK, data);

                            finish();

                        } else {
                        Toast.makeText(CreditCardPaymentActivity.this,
                                getString(R.string.toast_card_select_to_pay_message), Toast.LENGTH_SHORT)
                                .show();
                    }

                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getString(R.string.toast_card_no_cards_available_text));
                }

            }
        });

        // Hiding the done button when no method was given also keeps its handler, which calls
        // paymentMethod.equalsIgnoreCase, from ever running with a null method.
        if (paymentMethod == null) {
            btnDone.setVisibility(View.GONE);
        }

        //  Starting card list request
        getCardsRequestProcess();
        // The captcha handle arrives later through a callback; any card added before then is sent
        // without a captcha token.
        initRecaptcha();
    }

    /**
     * Builds the secure status request from the app client id, the location extra and the current
     * order, then opens the secure web view. The request code records whether the token came from
     * a new card or from the list, so the result handler knows which data to return.
     */
    private void startSecureStatusActivity(boolean isNewCard, String token, String expDate) {
        SecureStatusRequest secureStatusRequest = new SecureStatusRequest();

        secureStatusRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        secureStatusRequest.setLocationId(getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
        secureStatusRequest.setOrderId(OrderManager.getOrderManagerInstance().getOrderID());
        secureStatusRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        // The order's display total goes through formatter; for example, 18.5 becomes "18.50".
        secureStatusRequest.setTxnamount(formatter.format(OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        secureStatusRequest.setCardToken(token);

        if (isNewCard) {
            // For a new card the two halves of the expiry date are swapped
            String myCardExpDate = expDate.substring(2, 4) + expDate.substring(0, 2);
            // For example, "1225" becomes "2512". Inputs shorter than four characters make
            // substring throw.
            secureStatusRequest.setCardExpiryDate(myCardExpDate);
        } else {
            secureStatusRequest.setCardExpiryDate(expDate);
        }
        Intent intent = new Intent(CreditCardPaymentActivity.this, PaymentWebViewSecureActivity.class);
        intent.putExtra(EXTRA_PAYMENT_SECURE_URL, secureUrl);
        intent.putExtra("extra_request", secureStatusRequest);
        if (isNewCard) {
            startActivityForResult(intent, REQUEST_CODE_SECURE_STATUS_FROM_NEW_CARD);
        } else {
            startActivityForResult(intent, REQUEST_CODE_SECURE_STATUS_FROM_CARD_LIST);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Announces the screen to accessibility services each time the activity resumes.
        CommonUtils.announceScreensAccessibility(CreditCardPaymentActivity.this, getString(R.string.accessbility_announcement_payment_method));
    }


    /**
     * Hides the platform action bar in favour of the layout's own title bar. Its back button just
     * finishes, so no result is set.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            actionBarTitle.setAllCaps(true);
        }
        ImageButton actionBarBackButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        actionBarBackButton.setOnClickListener(v -> finish());

    }


    /**
     * Stores the filtered list, picks its default card and builds a new adapter for it. The
     * adapter receives this activity as its action listener, along with the gift card mode.
     */
    private void setUpCardListMaterial(List<CreditCard> cardList) {
        this.cardList = cardList;
        setDefaultCard(this.cardList);
        cardsPagerAdapter = new CreditCardsPagerAdapter(this.getApplicationContext(), this.cardList, this, isOtherCarsSelected);
        setPagerAdapter(false);
    }

    /**
     * Derives isCardsAvailable from the adapter, attaches the adapter, and switches between the
     * pager and the no-card message, setting matching add button text. When isRemoveAdapter is
     * true, the pager is detached first and the same adapter is reattached, so its pages are built
     * again from the updated default flags.
     */
    private void setPagerAdapter(boolean isRemoveAdapter) {
        isCardsAvailable = cardsPagerAdapter.getCount() > 0;
        if (isRemoveAdapter) {
            viewPagerCards.setAdapter(null);
        }
        // The offscreen limit equals the card count so every card page stays built. For an empty
        // list, ViewPager raises a limit below one to one.
        viewPagerCards.setOffscreenPageLimit(cardList.size());
        viewPagerCards.setAdapter(cardsPagerAdapter);
        //If we have cards show them
        if (isCardsAvailable) {
            layoutCardList.setVisibility(View.VISIBLE);
            txtNoCardMsg.setVisibility(View.GONE);
            if (isOtherCarsSelected)
                btnAddNew.setText(getString(R.string.add_another_gift_card));
            else
                btnAddNew.setText(getString(R.string.add_another_card));


        } else {
            layoutCardList.setVisibility(View.GONE);
            txtNoCardMsg.setVisibility(View.VISIBLE);
            if (isOtherCarsSelected)
                btnAddNew.setText(getString(R.string.add_new_gift_card));
            else
                btnAddNew.setText(getString(R.string.add_new_card));
        }

    }

    /**
     * Unbinds each connection in its own try block, so one that was never bound, which makes
     * unbindService throw, does not stop the others. It then closes the captcha handle.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(cardListConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }
        try {
            unbindService(initPaymentServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }
        try {
            unbindService(addCardConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }
        if (recaptchaHandle != null)
            CaptchaManager.closeCaptcha(this, recaptchaHandle);

        super.onDestroy();

    }

    /**
     * Without a network connection it shows the no-internet dialog. With a bound service it resets
     * the listener, shows progress and requests the list; otherwise it binds, and the connection
     * callback calls this method again.
     */
    private void getCardsRequestProcess() {
        if (CommonUtils.isConnectionAvailable(CreditCardPaymentActivity.this)) {
            if (cardListService != null) {
                // a previously started service already exists
                cardListService.setCardListListener(cardListListener);
                try {
                    showProgressDialog(getCardsRequestProgressTitle());
                    cardListService.getCardList();
                } catch (IncentivioException e) {
                    // The progress dialog opened just before is closed here, so a failed call does
                    // not leave it showing.
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                // there is no existing service, bind to a new one
                bindService(new Intent(CreditCardPaymentActivity.this, CardListService.class),
                        cardListConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    private String getCardsRequestProgressTitle() {
        if (isOtherCarsSelected)
            return getString(R.string.prog_title_get_gift_cards);
        else
            return getString(R.string.prog_title_get_credit_cards);
    }

    /**
     * Opens the delete bottom sheet for the card. A result carrying the credit_card_deleted_key
     * flag reloads the list and shows the success message.
     */
    @Override
    public void deleteCreditCard(CreditCard card) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CARD_TO_EDIT, card);
        args.putInt(EXTRA_REQUEST_CODE, REQUEST_CODE_ADD_CARD);

        CreditCardDeleteFragmentBottom fragment = new CreditCardDeleteFragmentBottom(
                (requestCode, resultCode, data) -> setOnActivityResultsAction(requestCode, resultCode, data));

        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "DeleteCardBottomDialog");
    }

    /**
     * With selection allowed, the card opens in the edit bottom sheet; otherwise the tap just
     * makes it the default.
     */
    @Override
    public void editCreditCard(CreditCard card, boolean isCardSelectionAllowed) {
        if (isCardSelectionAllowed) {
            Bundle args = new Bundle();
            args.putParcelable(KEY_CARD_TO_EDIT, card);
            args.putString(EXTRA_PAYMENT_METHOD, paymentMethod);
            args.putInt(EXTRA_REQUEST_CODE, REQUEST_CODE_ADD_CARD);

            CreditCardAddEditFragmentBottom fragment = new CreditCardAddEditFragmentBottom(
                    (requestCode, resultCode, data) -> setOnActivityResultsAction(requestCode, resultCode, data));

            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "AddEditCardBottomDialog");
        } else {
            makeAsDefaultCreditCard(card);

        }
    }

    /**
     * Marks as default each list card whose instrument id matches the chosen one, ignoring case,
     * and clears the rest; for example, ids A, B, C with B chosen give false, true, false. It then
     * reattaches the adapter to redraw the pages.
     */
    private void makeAsDefaultCreditCard(CreditCard card) {
        this.defaultCreditCard = card;
        // The chosen card is also flagged directly, so it counts as default even when it is not
        // itself an element of cardList.
        card.setIsDefault(true);

        for (int i = 0; i < cardList.size(); i++) {
            cardList.get(i).setIsDefault(card.getPaymentInstrumentId()
                    .equalsIgnoreCase(cardList.get(i).getPaymentInstrumentId()));
        }
        setPagerAdapter(true);
    }

    /**
     * Opens the gift card view screen by instrument id. This is a plain start, so nothing comes
     * back to the result handler.
     */
    @Override
    public void viewCard(CreditCard card) {

        Intent intent = new Intent(this, GiftCardViewActivity.class);
        intent.putExtra(EXTRA_KEY_CARD_TO_VIEW, card.getPaymentInstrumentId());
        intent.putExtra("is_default_gift_card", card.getIsDefault());
        CreditCardPaymentActivity.this.startActivity(intent);

    }

    @Override
    public void selectCard(CreditCard card) {
        makeAsDefaultCreditCard(card);
    }

    /**
     * Redraws the dots before moving the pager. If the page actually changes, the page change
     * listener redraws them again.
     */
    @Override
    public void smoothScroll(int position) {
        drawPageSelectionIndicators(position);
        viewPagerCards.setCurrentItem(position);
    }

    /**
     * Draws the indication dots below the view pager based on the page
     * selection; the selected page gets the selected dot image, the rest the
     * unselected one.
     *
     * @param selectedPageIndex index of the selected page
     */
    private void drawPageSelectionIndicators(int selectedPageIndex) {
        // One dot per card, with all old dots removed first so repeated calls do not pile up. An
        // index outside the list leaves every dot unselected.
        int itemsCount = this.cardList.size();
        // Clear all previous page selection views
        if (dotIndicatorView != null) {
            dotIndicatorView.removeAllViews();
        }
        ImageView[] indicators = new ImageView[itemsCount];
        // Iterate through each item to add the the indication dót
        for (int index = 0; index < indicators.length; index++) {
            // Creating an image view for the dot
            indicators[index] = new ImageView(getApplicationContext());
            // If selected index is same as the current iteration position,
            // then set the selected dot image
            if (index == selectedPageIndex) {
                indicators[index].setImageDrawable(ContextCompat.getDrawable(CreditCardPaymentActivity.this,
                        R.drawable.credit_card_item_selected));
            } else {
                // mark it as an unselected dot
                indicators[index].setImageDrawable(ContextCompat.getDrawable(CreditCardPaymentActivity.this,
                        R.drawable.credit_card_item_unselected));
            }
            // set up the layout params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Four-pixel side margins keep the dots apart.
            params.setMargins(4, 0, 4, 0);
            // Add the view to dot indicators view using the layout params
            dotIndicatorView.addView(indicators[index], params);
        }
    }

    /**
     * The first card flagged as default wins. With none flagged, or an empty list,
     * defaultCreditCard stays null and the summary is hidden.
     */
    private void setDefaultCard(List<CreditCard> list) {
        defaultCreditCard = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsDefault()) {
                defaultCreditCard = list.get(i);
                break;
            } else {
                defaultCreditCard = null;
            }
        }
        updateDefaultCardView();
    }

    /**
     * With a default card, shows its image, its nickname and last four digits, and the change
     * link, and labels the pay button "pay now". Without one, hides the summary and labels the
     * button "add new", matching the pay button's fallback to the card list.
     */
    private void updateDefaultCardView() {
        LinearLayout layoutDefaultCard = (LinearLayout) findViewById(R.id.ll_default_card);
        if (defaultCreditCard != null) {
            ImageView imgView = (ImageView) findViewById(R.id.img_card_image);
            TextView cardNickname = (TextView) findViewById(R.id.tv_card_nickname);

            CommonUtils.setTextViewStyle(getApplicationContext(), cardNickname,
                    TextViewUtils.TextViewTypes.EDIT_TEXT);

            // Load the image from URL
            ImageLoader.getInstance().displayImage(defaultCreditCard.getImage(), imgView,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
            tvChange.setText(R.string.change);
            tvChange.setVisibility(View.VISIBLE);
            tvOrderPayWith.setVisibility(View.VISIBLE);
            // For example, nickname Work and last four 1234 show "Work - 1234".
            cardNickname.setText(defaultCreditCard.getNickname() + " - " + defaultCreditCard.getLastFour());
            layoutDefaultCard.setVisibility(View.VISIBLE);
            btnPayNow.setText(R.string.pay_now);
        } else {
            btnPayNow.setText(R.string.add_new);
            tvChange.setVisibility(View.GONE);
            tvOrderPayWith.setVisibility(View.GONE);
            layoutDefaultCard.setVisibility(View.GONE);
        }

    }

    /**
     * Forwards the payment extras to the card list screen. Its RESULT_OK reply carries the new
     * default card under get_add_card_default_object.
     */
    private void loadCreditCardListActivity() {
        Intent paymentIntent = new Intent(CreditCardPaymentActivity.this, CreditCardListActivity.class);
        paymentIntent.putExtra(EXTRA_PAYMENT_KEY, getIntent().getStringExtra(EXTRA_PAYMENT_KEY));
        paymentIntent.putExtra(EXTRA_PAYMENT_URL, getIntent().getStringExtra(EXTRA_PAYMENT_URL));
        paymentIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
        paymentIntent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod);
        startActivityForResult(paymentIntent, REQUEST_CODE__CARD_LIST);
    }

    /**
     * The paymentMethod parameter shadows the field, and its enum name is what is sent. The
     * transaction URL travels under EXTRA_PAYMENT_KEY and paymentKey under EXTRA_PAYMENT_URL, so
     * the receiver reads them from those keys.
     */
    private void openCardTypeSelectionActivity(String transactionUrl, String paymentConnector, String paymentKey, IBrandProperties.PaymentMethod paymentMethod) {
        Intent cardTypeSelectionIntent = new Intent(CreditCardPaymentActivity.this,
                CardTypeSelectionActivity.class);

        // Formatted with the default locale; for example, 12.5 becomes "$12.50", and a locale
        // using a decimal comma gives "$12,50".
        cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_AMOUNT, String.format(Locale.getDefault(),
                "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_LOCATION_ID, OrderManager.getOrderManagerInstance()
                .getSelectedStore().getStoreId());
        cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_KEY, transactionUrl);
        cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_URL, paymentKey);
        cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod.name());
        cardTypeSelectionIntent.putExtra(EXTRA_PAYMENT_METHOD_VATIV_TYPE, paymentConnector);
        startActivityForResult(cardTypeSelectionIntent, REQUEST_CODE_CARD_TYPE_SELECTION);
    }

    /**
     * Routes every child activity result to the shared handler that the bottom sheet fragments
     * also call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setOnActivityResultsAction(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on request code and result code. It first makes the root layout visible again,
     * undoing the hide done while the second init payment request runs.
     */
    private void setOnActivityResultsAction(int requestCode, int resultCode, Intent data) {
        setLayoutVisibility(true);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE__CARD_LIST) {
            // Only the summary is refreshed; the pager's default flags stay as they were.
            defaultCreditCard = data.getParcelableExtra("get_add_card_default_object");
            updateDefaultCardView();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_CARD) {
            // An add card result that carries data either reports a deletion, starts the secure
            // check for the new card, or is passed straight back to the caller. A result with no
            // data just reloads the list.
            if (data != null) {
                if (data.getBooleanExtra("credit_card_deleted_key", false)) {
                    getCardsRequestProcess();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            getString(R.string.card_delete_success_message));
                } else if (isSecureEnable) {
                    // Kept until the secure check returns, so its card fields can be returned
                    // together with the risk transaction id.
                    secureEnableData = data;
                    startSecureStatusActivity(true, data.getStringExtra("extra_order_card_token"),
                            data.getStringExtra("extra_order_exp_date"));
                } else {
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                getCardsRequestProcess();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_GIFT_CARD) {
            getCardsRequestProcess();
        } else if (requestCode == REQUEST_CODE_CARD_TYPE_SELECTION) {
            if (resultCode == RESULT_OK) {
                setLayoutVisibility(false);
                if (data.hasExtra("postal_code")) {
                    postalCode = data.getStringExtra("postal_code");
                }
                isBackFromCardTypeSelection = true;
                initializePaymentProcess();
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECURE_STATUS_FROM_NEW_CARD) {
            // secureEnableData was set in the add card branch just before this request code was
            // used.
            secureEnableData.putExtra("riskTransactionId", data.getStringExtra("riskTransactionId"));
            setResult(RESULT_OK, secureEnableData);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SECURE_STATUS_FROM_CARD_LIST) {

            // Returns the list's default card, as the done button would, with the secure check's
            // risk transaction id added.
            Intent intent = getIntent();

            // paymentMethod is non-null here, because this request code is started only from the
            // done button, which is hidden when no method was given.
            if(paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.MONERIS.name())
                    && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isZipCodeAuthEnabledOnPayment()){
                intent.putExtra("extra_order_card_token", defaultCreditCard.getPaymentInstrumentId());
                intent.putExtra("extra_order_payment_method_type", "IncentivioToken");
            }else{
                if (isOtherCarsSelected)
                    intent.putExtra("extra_order_card_token", defaultCreditCard.getPaymentInstrumentId());
                else
                    intent.putExtra("extra_order_card_token", defaultCreditCard.getPaymentToken());
            }
            intent.putExtra("extra_card_type", defaultCreditCard.getCardType());
            intent.putExtra("extra_expiration_month", defaultCreditCard.getExpirationMonth());
            intent.putExtra("extra_expiration_year", defaultCreditCard.getExpirationYear());

            intent.putExtra("riskTransactionId", data.getStringExtra("riskTransactionId"));
            setResult(RESULT_OK, intent);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_CARD_SQUARE) {
            // Square's helper unpacks the card entry result. A success asks whether to save the
            // card, a cancel shows a toast, and any other outcome does nothing.
            CardEntry.handleActivityResult(data, result -> {

                if (result.isSuccess()) {
                    cardResultSquare = result.getSuccessValue();
                    //Show confirmation popup
                    final AlertDialog confirmationPopup = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.card_save_confirmation_message))
                            .setCancelable(false).setPositiveButton(getString(R.string.card_save_confirmation_yes_button_caption), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    // Saving goes through addCard, which builds the card from
                                    // cardResultSquare.
                                    addCard();
                                }
                            })
                            .setNegativeButton(getString(R.string.card_save_confirmation_no_button_caption), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    proceedToSquareOneTimePayment();
                                }

                            }).create();
                    // An AlertDialog's buttons exist only after show(), so their colours are set
                    // afterwards.
                    confirmationPopup.show();
                    //Set button colors
                    confirmationPopup.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(
                            R.color.squre_payment_add_card_to_wallet_popup_button_text_color));
                    confirmationPopup.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(
                            R.color.squre_payment_add_card_to_wallet_popup_button_text_color));
                } else if (result.isCanceled()) {
                    Toast.makeText(this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns a fresh intent rather than the launching one. It is flagged as a one-time payment
     * and carries the Square nonce as the token, plus expiry, postal code and card brand.
     */
    private void proceedToSquareOneTimePayment() {
        Intent intent = new Intent();
        intent.putExtra("extra_order_card_token", cardResultSquare.getNonce());
        intent.putExtra("extra_is_onetime_payment", true);
        intent.putExtra("extra_expiration_year", cardResultSquare.getCard().getExpirationYear());
        intent.putExtra("extra_expiration_month", cardResultSquare.getCard().getExpirationMonth());
        intent.putExtra("extra_order_payment_zip_code", cardResultSquare.getCard().getPostalCode());
        intent.putExtra("extra_card_type", cardResultSquare.getCard().getBrand().name());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the card sent to the add card service from the last Square entry. Its type is "Card"
     * so it passes the card mode filter; it uses the nonce as the token, the fixed nickname
     * "xxxx", the default flag and the location extra.
     */
    private CreditCard getSquareCreditCard() {
        Card card = cardResultSquare.getCard();
        CreditCard creditCard = new CreditCard();
        creditCard.setPaymentType("Card");
        creditCard.setPaymentToken(cardResultSquare.getNonce());
        creditCard.setLastFour(card.getLastFourDigits());
        creditCard.setExpirationMonth(card.getExpirationMonth());
        creditCard.setExpirationYear(card.getExpirationYear());
        creditCard.setZipCode(card.getPostalCode());
        creditCard.setNickname("xxxx");
        creditCard.setIsDefault(true);
        creditCard.setLocationId(getIntent().getStringExtra(EXTRA_PAYMENT_LOCATION_ID));
        return creditCard;
    }

    /**
     * Sends the init payment request with the client and user ids as attributes, plus the
     * merchant, store and order ids, adding billingZipCode once a postal code is known. Like the
     * other request methods, it binds the service first when needed and relies on the connection
     * callback to call it again.
     */
    private void initializePaymentProcess() {

        if (CommonUtils.isConnectionAvailable(CreditCardPaymentActivity.this)) {
            if (paymentService != null) {
                // a previously started service already exists
                paymentService.setInitPaymentListener(initPaymentListener);

                OrderManager orderManager = OrderManager.getOrderManagerInstance();

                try {
                    showProgressDialog(getString(R.string.prog_title_payment_process));

                    HashMap<String, String> requestAttributes = new HashMap<>();
                    requestAttributes.put("CLIENT_ID", IncentivioAplication
                            .getIncentivioAplicationInstance().getClientID());
                    requestAttributes.put("USER_ID", orderManager.getCustomer().getCustomerId());

                    InitPaymentRequest initPaymentRequest = new InitPaymentRequest(requestAttributes,
                            orderManager.getMerchantId(), orderManager.getSelectedStore(
                            ).getStoreId(), orderManager.getOrderID());

                    if (postalCode != null) {
                        initPaymentRequest.getAttributes().put("billingZipCode", postalCode);
                    }

                    paymentService.initPaymentOrder(initPaymentRequest);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                // there is no existing service, bind to a new one
                bindService(new Intent(CreditCardPaymentActivity.this, PaymentService.class),
                        initPaymentServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Saves the last Square entry through AddCardService. The progress dialog is shown before the
     * captcha step, so it also covers the token fetch.
     */
    private void addCard() {
        if (CommonUtils.isConnectionAvailable(CreditCardPaymentActivity.this)) {
            if (addCardService != null) {
                // a previously started service already exists
                showProgressDialog(addCardProgressTitle());

                // With a handle, the add waits for the captcha token callback; without one, the
                // card is sent with a null token.
                if(recaptchaHandle!=null) {

                    CaptchaManager.getCaptchaToken(this, recaptchaHandle, captchaToken -> {
                        try {
                            addCardService.addCard(getSquareCreditCard(),captchaToken);

                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    });
                }
                else //Captcha not enabled, proceed as normal
                {
                    try {
                        addCardService.addCard(getSquareCreditCard(),null);

                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }

            } else {
                // there is no existing service, bind to a new one
                bindService(new Intent(CreditCardPaymentActivity.this, AddCardService.class), addCardConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Shows or hides the root layout.
     *
     * @param visibility true to show, false to make it invisible
     */
    private void setLayoutVisibility(boolean visibility) {
        // INVISIBLE rather than GONE keeps the layout's space while it is hidden.
        if (rootView != null)
            rootView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Thin wrappers over the base activity's progress dialog methods.
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Every start, including starts for a result, adds the upward screen transition; finish adds
     * the matching backward one.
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
     * Back finishes without setting a result, so the caller receives RESULT_CANCELED unless a
     * result was already set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Starts reCAPTCHA only when the config is present and active, has a non-empty key id and is
     * enabled for payment. The handle is stored when the callback arrives and closed in onDestroy.
     */
    private void initRecaptcha(){

        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null
                && !recaptcha.getKeyId().isEmpty()  && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
           CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), (recaptchaHandle) -> {
               CreditCardPaymentActivity.this.recaptchaHandle = recaptchaHandle;
           });
        }
    }
}
