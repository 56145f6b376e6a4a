/*
 * Runs the payment step of checkout for an order, or collects payment details for a gift-card
 * purchase. It loads user details, then authenticates the user and loads the default gift card,
 * then validates the customer's email and phone before calling init-payment on a bound
 * PaymentService. The init response picks the PaymentConfig for the order type. Depending on the
 * brand's payment method, it then pays at once, shows a gift-card prompt, or fetches gateway keys
 * and opens a payment-choice sheet or a card-entry screen. Card-entry, drop-in, card-entry SDK and
 * Google Pay results come back through onActivityResult into one of three makeOrderPayment
 * overloads. Each service is bound on first need, and its connection callback repeats the step,
 * while error flags let a retry resume at the step that failed.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.PaymentSelectionBottomSheetFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.GooglePay;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaListener;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.android.base.app.util.payment.googlepay.PaymentsUtil;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.domain.payment.OrderStatus;
import com.ce.sdk.domain.payment.PaymentConfig;
import com.ce.sdk.domain.payment.PaymentMode;
import com.ce.sdk.domain.payment.PaymentType;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.giftcard.GiftCardService;
import com.ce.sdk.services.order.CreateOrderService;
import com.ce.sdk.services.order.OrderCreationListener;
import com.ce.sdk.services.payment.InitPaymentListener;
import com.ce.sdk.services.payment.MakePaymentListener;
import com.ce.sdk.services.payment.PaymentService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sqip.CardDetails;
import sqip.CardEntry;

/**
 * Implements OnConnectionFailedListener because createGoogleApiClient registers this activity as
 * the Google API client's failure listener. Implements GiftCardListener so getGiftCard can hand
 * itself to GiftCardService and receive the default-card lookup result.
 */
public class OrderPaymentActivity extends RootActivity implements GoogleApiClient.OnConnectionFailedListener, GiftCardListener {

    private static final String TAG = "OrderPaymentActivity";

    /**
     * Starts as the brand's default currency and is replaced by the "currencycode" attribute of a
     * successful init-payment response. It is then used in both Google Pay requests and in
     * purchase logging.
     */
    private String CURRENCY_CODE =
            IncentivioAplication.getIncentivioAplicationInstance().getBrand().getDefaultCurrencyCode();

    /**
     * Request codes for activities started for a result; onActivityResult switches on them, so
     * each must stay distinct from the others in this class.
     */
    private static final int REQUEST_CODE_BRAIN_TREE = 27246;
    private static final int REQUEST_CODE_OTHER = 27247;

    /**
     * Used only when a guest (no authentication session) pays on a SQUARE brand, where the
     * card-entry SDK is started directly.
     */
    private static final int REQUEST_CODE_GUEST_CHECKOUT_SQUARE = 1027;

    /**
     * Result of OrderAuthenticationActivity; RESULT_OK marks the user authenticated and continues
     * to validation, anything else leaves the screen.
     */
    private static final int ORDER_AUTH_REQ_CODE = 8989;

    /**
     * Copied from OrderManager in onCreate and forced to pickup for gift-card purchases. It
     * selects the matching PaymentConfig and decides whether delivery fields go into the payment
     * request.
     */
    private OrdersBaseFragment.OrderType orderType;

    /**
     * Both flags are written into the result intent by onBackPressed and sendSuccessResponse, so
     * the caller learns the state even on cancel.
     */
    private boolean isAuthenticated = false;
    private boolean isPaymentSuccessful = false;

    private PaymentService paymentService = null;
    private CreateOrderService updateOrderService = null;
    private UserManagementService userManagementService;
    /**
     * These error flags record which async step failed last. The RETRY button of the generic error
     * dialog checks them in a fixed order to decide which step to run again.
     */
    private boolean isUpdateOrderError = false;
    /**
     * Set only for a credit-balance error from make-payment; tells
     * orderPrepErrorAlertDialogListener to restart from initPaymentConfigs instead of leaving for
     * time selection.
     */
    private boolean isCreditBalanceError = false;
    private boolean isInitPaymentError = false;
    private boolean isMakePaymentError = false;
    /**
     * Nonce from the drop-in result or from a Google Pay card tokenized by the BraintreeFragment;
     * initializeMakePaymentOrderRequest copies it into every request as the default token.
     */
    private String paymentNonce = null;
    /**
     * Only a true value adds the one-time flag in initializeMakePaymentOrderRequest; the
     * card-entry overload sets its own flag instead.
     */
    private boolean isOneTimePayment = false;
    /**
     * True when the caller launched this screen for a gift-card purchase. Every makeOrderPayment
     * overload then returns a GiftCardPurchaseRequest instead of paying, and in-store pay is
     * disabled.
     */
    private boolean isFromGiftCard = false;
    private GiftCardService giftCardService;
    /**
     * One-shot selection flags. They are read and then reset to false by
     * initializeMakePaymentOrderRequest, so each flag affects only the next payment request built.
     */
    private boolean isGiftCardSelected;
    private boolean isOtherCarsSelected;
    //Recaptcha handle
    private RecaptchaHandle recaptchaHandle;

    /**
     * Filled from the init-payment attributes by processBrainTreeAuthentication;
     * openBrainTreeActivity refuses to open the drop-in while it is null or empty.
     */
    private String brainTreeClientToken = null;
    /**
     * Parsed from the "androidpayenabled" attribute by the gateway handlers. It chooses between
     * the Google Pay readiness check and the plain card flow, and it takes part in choosing the
     * GOOGLE_PAY payment type.
     */
    private boolean isAndroidPayEnable = false;

    /**
     * Set when init attributes carry risk enabled with a "3DS" strategy; both values are forwarded
     * to the card-entry activity as extras.
     */
    private boolean is3DSecureEnable = false;
    private String is3DSecureUrl = null;

    private String monerisUrl;
    private String monerisPublicKey;

    /**
     * Created anew for each Braintree Google Pay attempt; onActivityResult passes it to
     * GooglePayment.tokenize so the nonce arrives through paymentMethodNonceCreatedListener.
     */
    private BraintreeFragment braintreeFragment = null;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Remember which route the user took last, so remakeOrderPayment can replay it after a
     * make-payment error.
     */
    private boolean isAndroidPaySelected = false;

    private boolean isBrainTreePaySelected = false;
    private boolean isPayLaterSelected;

    /**
     * Created on first readiness check and reused by both Google Pay request methods to launch
     * loadPaymentData.
     */
    private PaymentsClient mPaymentsClientGooglePayNative;

    /**
     * Passed by the caller; when true, a successful init-payment goes straight to the gift-card
     * payment confirmation instead of gateway setup.
     */
    private boolean isFromGiftCardTopUpSuccess = false;

    /**
     * Google Pay results: the native request returns a raw token, while the BRAINTREE request
     * returns PaymentData that still has to be tokenized.
     */
    private static final int LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE = 1025;
    private static final int LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE = 1026;

    /**
     * Result extra holding the payment status.
     */
    public static final String EXTRA_ORDER_PAYMENT_STATUS = "extra_order_payment_status";

    /**
     * Payment result extra data.
     */
    public static final String EXTRA_IS_ONETIME_PAYMENT = "extra_is_onetime_payment";
    /**
     * Extras read from the card-entry activity's RESULT_OK intent in onActivityResult; expiration
     * year and month default to -1 when absent.
     */
    public static final String EXTRA_PAYMENT_CARD_TOKEN = "extra_order_card_token";
    public static final String EXTRA_PAYMENT_METHOD_TYPE = "extra_order_payment_method_type";
    public static final String EXTRA_PAYMENT_ZIP_CODE = "extra_order_payment_zip_code";
    public static final String EXTRA_PAYMENT_CARD_EXP_DATE = "extra_order_exp_date";
    public static final String EXTRA_CARD_TYPE = "extra_card_type";
    public static final String EXTRA_EXPIRATION_YEAR = "extra_expiration_year";
    public static final String EXTRA_EXPIRATION_MONTH = "extra_expiration_month";
    /**
     * Input extra from the caller that switches the screen into gift-card purchase mode.
     */
    public static final String EXTRA_IS_FROM_GIFT_CARD = "is_from_gift_card";
    /**
     * Output extra holding the GiftCardPurchaseRequest built by navigateToGiftCardView.
     */
    public static final String EXTRA_KEY_REQ_OBJ = "purchase_card_req_obj";
    public static final String EXTRA_IS_FROM_GIFT_CARD_SUCCESS = "is_from_gift_card_success";

    /**
     * Key of the drop-in client token inside the init-payment attributes map.
     */
    private static final String KEY_BRAIN_TREE_CLIENT_TOKEN = "CLIENT_TOKEN";

    /**
     * Connector attribute; processVantivAuthentication keeps its value as the connector type only
     * when it equals PAYMENT_CONNECTOR_VANTIV_OMNI_KEY, ignoring case.
     */
    public static final String PAYMENT_CONNECTOR_KEY = "PaymentConnector";
    public static final String PAYMENT_CONNECTOR_VANTIV_OMNI_KEY = "vantiv-omni";

    /**
     * The value under this key is stored in vantivTransactionId and later sent as
     * extra_payment_key.
     */
    private static final String KEY_VANTIV_TRANSACTION_URL = "HostedpaymentUrl";
    /**
     * Hosted page HTML for the SPREEDLY flow; its presence is required before
     * procesSspreedlyAuthentication proceeds.
     */
    private static final String KEY_SPREEDLY_HTML_CONTENT = "hostedPaymentPageHtml";

    private String vantivTransactionId;
    private String vantivConnectorType;
    private String spreedlyHtmlContent;

    private static final String KEY_HEARTLAND_PUBLIC_KEY = "publickey";

    private static final String KEY_MORERIS_PUBLIC_KEY = "profileid";

    /**
     * Merchant id required before the native Google Pay readiness check on SPREEDLY and SQUARE
     * brands; it is set on the brand's GooglePay object when a request is made.
     */
    private static final String KEY_GOOGLE_PAY_MERCHANT_ID = "gatewayMerchantId";

    private String googlePayMerchantId;

    private static final String KEY_MORERIS_URL = "url";

    /**
     * Risk settings read by processMonerisAuthentication; only the strategy "3DS", compared
     * without regard to case, turns on the 3-D Secure extras.
     */
    private static final String KEY_RISK_ENABLED = "RISK_ENABLED";
    private static final String KEY_RISK_STRATEGY = "RISK_STRATEGY";
    private static final String KEY_ANDROID_PAY = "androidpayenabled";

    private static final int CARD_TYPE_SELECTION_REQUEST_CODE = 1007;

    private String heartLandPublicKey;

    /**
     * Postal code returned by the card-entry activity. It is reused as the billing zip on the next
     * init-payment call and passed to PaymentWebViewActivity for guests.
     */
    private String postalCode;

    /**
     * The first PaymentConfig from init-payment whose order type name matches orderType. Its first
     * payment mode drives NO_PAYMENT handling, in-store pay and the request's payment mode.
     */
    private PaymentConfig paymentConfig = null;

    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    /**
     * Receives the make-payment result; it stops the progress dialog shown by makeOrderPayment and
     * either finishes with success or shows an error dialog.
     */
    private final MakePaymentListener makePaymentListener = new MakePaymentListener() {
        @Override
        public void onMakePaymentServiceSuccess(MakePaymentResponse makePaymentResponse) {
            Log.d(TAG, "Received Make Payment response:" + makePaymentResponse);
            // A reply clears the flag, so a later RETRY on a GENERIC_ERROR dialog goes back
            // through validation and init instead of repaying.
            isMakePaymentError = false;
            stopProgressDialog();
            if (makePaymentResponse != null) {
                // In either scenario, Payment is received successfully.
                if (makePaymentResponse.getOrderStatus() == OrderStatus.ORDER_SUCCESS ||
                        makePaymentResponse.getOrderStatus() == OrderStatus.PAYMENT_SUCCESS) {
                    // The flag must be set before sendSuccessResponse, because that call writes it
                    // into the result intent and finishes the activity.
                    isPaymentSuccessful = true;
                    // Fulfil time, order number and tracking URL go into the OrderManager
                    // singleton so screens after this one can read them.
                    OrderManager.getOrderManagerInstance().setOrderFulfillTime(makePaymentResponse.getOrderFulfillTime());
                    OrderManager.getOrderManagerInstance().setOrderNumber(makePaymentResponse.getOrderNumber());
                    OrderManager.getOrderManagerInstance().setTrackingUrl(makePaymentResponse.getTrackingUrl());
                    sendSuccessResponse();

                    //Facebook Event Manager- LOG PURCHASE
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                        String orderTypeLabel = OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? "Delivery" : "Pickup";
                        OrderTotal orderTotal = OrderManager.getOrderManagerInstance().getOrderTotal();
                        // Discount defaults to 0 when no order total is held, so the purchase log
                        // still gets a number.
                        double totalDiscountItems = 0;
                        if (orderTotal != null) {
                            totalDiscountItems = orderTotal.getDisplayTotalDiscountApplied();
                        }
                        FacebookEventManager.getInstance()
                                .logPurchase(OrderPaymentActivity.this,
                                        OrderManager.getOrderManagerInstance().getTotalItemCount(),
                                        totalDiscountItems,
                                        OrderManager.getOrderManagerInstance().getDisplayTotalAmount(),
                                        orderTypeLabel,
                                        CURRENCY_CODE);
                    }
                    //Facebook Event Manager- LOG PURCHASE Complete
                } else {
                    // Add Error in case Payment fails with out Exception.
                    if (SDKContext.getContextInstance().isMultiLanguageSupport()) {
                        ErrorMessageDb errorMessageDb = ErrorMessageDb.getErrorMessageDb(OrderPaymentActivity.this);
                        QueryBuilder<ErrorMessages, Long> queryBuilder;
                        try {
                            queryBuilder = errorMessageDb.getErrorMessagesDao().queryBuilder();
                            queryBuilder.where().eq("errorScenario", makePaymentResponse.getOrderStatus().name()).and().
                                    eq("languageCode", SDKContext.getContextInstance().getLanguageCode().toLowerCase());
                            if (queryBuilder.query() != null) {

                                List<ErrorMessages> errorMessages = queryBuilder.query();
                                // Only the first matching row is used; no row, or a null or empty
                                // message, falls back to the raw status value.
                                if (errorMessages.size() > 0 && errorMessages.get(0).getMessage() != null && !errorMessages.get(0).getMessage().equals("")) {
                                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, errorMessages.get(0).getMessage());
                                } else {
                                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, makePaymentResponse.getOrderStatus().getValue());
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, makePaymentResponse.getOrderStatus().getValue());
                        }
                    } else {
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, makePaymentResponse.getOrderStatus().getValue());
                    }

                }
            } else {
                // A null response shows the retryable generic error; since isMakePaymentError was
                // just cleared, RETRY re-runs validateEmailAndPhoneNumber and so a fresh
                // init-payment.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onMakePaymentServiceError(IncentivioException incentivioException) {
            Log.d(TAG, "[onMakePaymentServiceError]Exception Occurred:" + incentivioException);
            // Marks the payment step as failed so the generic dialog's RETRY calls
            // makeOrderPayment or remakeOrderPayment instead of restarting init.
            isMakePaymentError = true;
            stopProgressDialog();

            // Handling Order Preparation error
            if (CommonUtils.isOrderPreparationError(incentivioException)) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderPaymentActivity.this));
                // Handling Credit Balance Error
            } else if (CommonUtils.isCreditBalanceError(incentivioException)) {
                // The flag makes the same prep-error listener restart from initPaymentConfigs on
                // OK, so a fresh payment setup runs with the updated balance.
                isCreditBalanceError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), orderPrepErrorAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderPaymentActivity.this));
            } else if (CommonUtils.isOrderMinMaxError(incentivioException)) {
                String message;
                // The min/max message comes from the selected store's delivery limits for delivery
                // orders and from its pickup limits otherwise.
                if (orderType.equals(OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)) {
                    message = CommonUtils.getOrderMinMaxDisplayInfoMessage(OrderManager.getOrderManagerInstance().getSelectedStore().getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                } else {
                    message = CommonUtils.getOrderMinMaxDisplayInfoMessage(OrderManager.getOrderManagerInstance().getSelectedStore().getPickupOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                }
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, message);
            } else {
                // The server text is shown only when the error message is non-empty and the
                // description is non-empty and not "ERROR". A RESULT_IS_EMPTY status still gets
                // the generic dialog.
                if (incentivioException != null && incentivioException.getErrorMessage() != null && !incentivioException.getErrorMessage().equals("") &&
                        incentivioException.getErrorDescription(OrderPaymentActivity.this) != null && !incentivioException.getErrorDescription(OrderPaymentActivity.this).equals("") &&
                        !incentivioException.getErrorDescription(OrderPaymentActivity.this).equals("ERROR")) {
                    if (incentivioException.getStatusCode() == IncentivioException.RESULT_IS_EMPTY) {
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    } else {
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(OrderPaymentActivity.this));
                    }
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
            //Facebook Event Manager- Log Order Payment Failure
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
                // Failure logging runs after whichever dialog was chosen, for every error branch.
                String orderTypeLabel = OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY ? "Delivery" : "Pickup";
                FacebookEventManager.getInstance().logOrderPaymentFailure(OrderPaymentActivity.this, orderTypeLabel, OrderManager.getOrderManagerInstance().getOrderID(), "USD", OrderManager.getOrderManagerInstance().getDisplayTotalAmount());


            }
            //Facebook Event Manager- Log Order Payment Failure
        }
    };

    /**
     * Called by the BraintreeFragment after GooglePayment.tokenize; only a Google Pay card nonce
     * is used. It is stored in the field because the no-argument makeOrderPayment reads the token
     * from there.
     */
    private final PaymentMethodNonceCreatedListener paymentMethodNonceCreatedListener = paymentMethodNonce -> {
        if (paymentMethodNonce instanceof GooglePaymentCardNonce) {
            paymentNonce = ((GooglePaymentCardNonce) paymentMethodNonce).getNonce();
            makeOrderPayment();
        }
    };

    /**
     * Result of paymentService.initPaymentOrder; it picks the payment config and decides how the
     * user will pay.
     */
    private final InitPaymentListener initPaymentListener = new InitPaymentListener() {
        @Override
        public void onInitPaymentServiceSuccess(InitPaymentResponse initPaymentResponse) {
            Log.d(TAG, "Received Payment response:" + initPaymentResponse);
            // Clearing the flag means a later RETRY of the generic dialog does not restart init
            // unless another step failed.
            isInitPaymentError = false;
            stopProgressDialog();
            if (initPaymentResponse != null) {
                // The currency override is applied only when the attribute exists and is non-null;
                // otherwise the brand default stays.
                if (initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().containsKey("currencycode") && initPaymentResponse.getAttributes().get("currencycode") != null) {
                    CURRENCY_CODE = initPaymentResponse.getAttributes().get("currencycode");
                }

                if (initPaymentResponse.getPaymentConfigs() != null) {
                    // Takes the first config whose order type enum name equals
                    // orderType.toString(); with no match the field keeps whatever value it held
                    // before.
                    for (PaymentConfig paymentConfig : initPaymentResponse.getPaymentConfigs()) {
                        if (paymentConfig.getOrderType().name().equals(orderType.toString())) {
                            OrderPaymentActivity.this.paymentConfig = paymentConfig;
                            break;
                        }
                    }
                }

                // Checks run in this order: NO_PAYMENT mode pays at once, then a gift-card top-up
                // shows the gift-card prompt, then a 0.00 total pays at once, then gateway setup.
                // For example, a 0.00 total with PAYMENT_OPTIONAL mode reaches makeOrderPayment
                // and gets PAYMENT_SKIPPED as its type.
                if (OrderPaymentActivity.this.paymentConfig != null && OrderPaymentActivity.this.paymentConfig.getPaymentModes() != null && OrderPaymentActivity.this.paymentConfig.getPaymentModes().size() > 0 && OrderPaymentActivity.this.paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT) {
                    makeOrderPayment();
                } else if (isFromGiftCardTopUpSuccess) {
                    showGiftCardPaymentConfirmationAlert();
                } else if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount() == 0.0) {
                    // Nothing to pay when total amount = 0.00
                    makeOrderPayment();
                } else {
                    // Methods are compared by ordinal; BRAINTREE and any method not listed here
                    // fall to processBrainTreeAuthentication.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                        // Handle Heartland payment scenario
                        processHeartLandAuthentication(initPaymentResponse);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                        // Handle Moneris payment scenario
                        processMonerisAuthentication(initPaymentResponse);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.VANTIV.ordinal()) {
                        // Handle Vantiv payment scenario
                        processVantivAuthentication(initPaymentResponse);
                    } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                        // Handle Spreedly payment scenario
                        procesSspreedlyAuthentication(initPaymentResponse);
                    }
                    //Spreedly payment scenario end

                    else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                        // Handle Square payment scenario
                        processSquareAuthentication((initPaymentResponse));
                    } else {
                        // Handle Default payment scenario.
                        processBrainTreeAuthentication(initPaymentResponse);
                    }
                }
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onInitPaymentServiceError(IncentivioException incentivioException) {
            Log.d(TAG, "[onInitPaymentServiceError]Exception Occurred:" + incentivioException);
            // The flag makes RETRY call validateEmailAndPhoneNumber, which reaches
            // initializePaymentProcess again.
            isInitPaymentError = true;
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Routes the bottom-sheet button to a payment route. Both dialog types share the card,
     * in-store, gift-card and other-card handling; only CHOOSE_PAYMENT_METHOD also handles
     * GOOGLE_PAY.
     */
    private final PaymentSelectionBottomSheetFragment.PaymentPopupDialogListener paymentPopupDialogListener = new PaymentSelectionBottomSheetFragment.PaymentPopupDialogListener() {
        @Override
        public void onPaymentDialogClicked(PaymentSelectionBottomSheetFragment.ButtonEvent buttonEvent, PaymentSelectionBottomSheetFragment.PaymentDialogType paymentDialogType) {
            switch (paymentDialogType) {
                case CHOOSE_PAYMENT_METHOD:
                    switch (buttonEvent) {
                        // BRAINTREE brands tokenize Google Pay through the BraintreeFragment;
                        // every other method requests a gateway token directly from the payments
                        // client.
                        case GOOGLE_PAY:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                // Send Payment Request via Google Pay (AndroidPay) to Braintree payment platform.
                                sendPaymentRequestAndroidPayBraintree();
                            } else {
                                // Send Payment Request via Google Pay (AndroidPay) to Native payment platform.
                                sendPaymentRequestAndroidPayNative();
                            }
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Google Pay");
                            //Facebook Event Manager- Log Payment Method Selection Complete
                            break;
                        // Opens the card screen of the brand's method; the final else covers
                        // VANTIV and any method not tested above.
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                // Open BrainTree payment platform screen.
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                // Open Moneris payment platform screen.
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                                // Open Heartland payment platform screen.
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                                openSquareActivity();
                            } else {
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Card Payment");
                            //Facebook Event Manager- Log Payment Method Selection Complete
                            break;
                        // The flag makes initializeMakePaymentOrderRequest set the NO_PAYMENT
                        // type; the no-argument overload then sends whatever paymentNonce holds.
                        case PAY_IN_STORE:
                            // Handle pay later option.
                            isPayLaterSelected = true;
                            makeOrderPayment();
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Pay Later");
                            //Facebook Event Manager- Log Payment Method Selection Complete
                            break;
                        // Shows the gift-card confirmation; its OK pays with the default gift
                        // card's instrument id.
                        case MY_CARD:
                            // Handle Gift card payment option.
                            showGiftCardPaymentConfirmationAlert();
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Gift Card");
                            //Facebook Event Manager- Log Payment Method Selection Complete
                            break;
                        case OTHER_CARD:
                            // Handle Other Card payment option.
                            handleOtherCardPaymentRedirection();
                            break;
                        default:
                            break;
                    }
                    break;
                // Same routing as above for sheets opened without a Google Pay button; a
                // GOOGLE_PAY event here falls to default and does nothing.
                case CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY:
                    switch (buttonEvent) {
                        case PAYMENT_METHOD:
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                                // Open BrainTree payment platform screen.
                                openBrainTreeActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
                                // Open Moneris payment platform screen.
                                openMonerisActivity();
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
                                // Open Heartland payment platform screen.
                                openHeatLandActivity(heartLandPublicKey);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
                                openSpreedlyActivity(spreedlyHtmlContent);
                            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
                                openSquareActivity();
                            } else {
                                // Open vantiv payment platform screen.
                                openVantivActivity(vantivTransactionId, vantivConnectorType);
                            }
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Card Payment");
                            //Facebook Event Manager- Log Payment Method Selection Complete

                            break;
                        case PAY_IN_STORE:
                            // Handle pay later option.
                            isPayLaterSelected = true;
                            makeOrderPayment();
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Pay later");
                            //Facebook Event Manager- Log Payment Method Selection Complete
                            break;
                        case MY_CARD:
                            // Handle Gift card payment option.
                            showGiftCardPaymentConfirmationAlert();
                            //Facebook Event Manager- Log Payment Method Selection
                            sendPaymentLogsToFacebookAnalytics("Gift Card");
                            //Facebook Event Manager- Log Payment Method Selection Complete
                            break;
                        case OTHER_CARD:
                            // Handle Other Card payment option.
                            handleOtherCardPaymentRedirection();
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Setting isOtherCarsSelected first matters. openBrainTreeActivity then skips the drop-in,
     * openPaymentActivity sends extra_other_gift_card as true, and the payment request gets type
     * GIFT_CARD.
     */
    private void handleOtherCardPaymentRedirection() {
        isOtherCarsSelected = true;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
            // Open BrainTree payment platform screen.
            openBrainTreeActivity();
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.MONERIS.ordinal()) {
            // Open Moneris payment platform screen.
            openMonerisActivity();
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.HEARTLAND.ordinal()) {
            // Open Heartland payment platform screen.
            openHeatLandActivity(heartLandPublicKey);
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SPREEDLY.ordinal()) {
            openSpreedlyActivity(spreedlyHtmlContent);
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.SQUARE.ordinal()) {
            openSquareActivity();
        } else {
            // Open vantiv payment platform screen.
            openVantivActivity(vantivTransactionId, vantivConnectorType);
        }
        //Facebook Event Manager- Log Payment Method Selection
        sendPaymentLogsToFacebookAnalytics("Gift Card");
        //Facebook Event Manager- Log Payment Method Selection Complete
    }

    /**
     * The label is stored in ViewOrderCart.SELECTED_PAYMENT_METHOD whether or not event logging is
     * on; the event is logged only when the brand enables it.
     */
    private void sendPaymentLogsToFacebookAnalytics(String selectedPayment) {
        ViewOrderCart.SELECTED_PAYMENT_METHOD = selectedPayment;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFacebookEventManagerEnabled()) {
            FacebookEventManager.getInstance().logPaymentMethodSelection(OrderPaymentActivity.this, selectedPayment);
        }
    }

    /**
     * Replays the last route after a make-payment error: Google Pay again, the drop-in again, or
     * else the payment-choice sheet. The sheet's Google Pay button flag is passed as false in both
     * sheet cases.
     */
    private void remakeOrderPayment() {
        if (isAndroidPaySelected) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod().ordinal() == IBrandProperties.PaymentMethod.BRAINTREE.ordinal()) {
                // Send Payment Request via Google Pay (AndroidPay) to Braintree payment platform.
                sendPaymentRequestAndroidPayBraintree();
            } else {
                // Send Payment Request via Google Pay (AndroidPay) to Native payment platform.
                sendPaymentRequestAndroidPayNative();
            }
        } else if (isBrainTreePaySelected) {
            openBrainTreeActivity();
        } else if (isAndroidPayEnable) {
            openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD, false, isInStorePayEnabled(), isFromGiftCard);
        } else {
            openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, isInStorePayEnabled(), isFromGiftCard);
        }
    }

    private void openBrainTreeActivity() {
        // The other-card route goes to openPaymentActivity with no key, so a card screen is used
        // instead of the drop-in.
        if (isOtherCarsSelected) {
            openPaymentActivity(null, null, null, IBrandProperties.PaymentMethod.BRAINTREE);
        } else {
            if (brainTreeClientToken != null && !brainTreeClientToken.equals("")) {
                // Flags are switched before launching so remakeOrderPayment reopens the drop-in on
                // retry.
                isBrainTreePaySelected = true;
                isAndroidPaySelected = false;
                // The drop-in vaults cards and hides PayPal, Venmo and Google Pay, since Google
                // Pay has its own route here. The amount uses the default locale, so 12.5 becomes
                // "$12.50" where the decimal mark is a dot.
                DropInRequest dropInRequest = new DropInRequest().clientToken(brainTreeClientToken).vaultManager(true).disablePayPal().disableVenmo().disableGooglePayment().amount(String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
                Intent intent = dropInRequest.getIntent(OrderPaymentActivity.this);
                startActivityForResult(intent, REQUEST_CODE_BRAIN_TREE);
            } else {
                Log.d(TAG, "Client Token:" + brainTreeClientToken);
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    }

    private void openMonerisActivity() {
        // An empty or missing key shows the retryable generic error instead of opening the card
        // screen.
        if (monerisPublicKey != null && !monerisPublicKey.equals("")) {
            openPaymentActivity(monerisPublicKey, null, monerisUrl, IBrandProperties.PaymentMethod.MONERIS);
        } else {
            Log.d(TAG, "Moneris public key:" + monerisPublicKey);
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void openHeatLandActivity(String heartLandPublicKey) {
        if (heartLandPublicKey != null && !heartLandPublicKey.equals("")) {
            openPaymentActivity(heartLandPublicKey, null, null, IBrandProperties.PaymentMethod.HEARTLAND);
        } else {
            Log.d(TAG, "Heartland public key:" + heartLandPublicKey);
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void openSpreedlyActivity(String spreedlyHtmlContent) {
        if (spreedlyHtmlContent != null && !spreedlyHtmlContent.equals("")) {
            // The HTML content travels as extra_payment_key, and for guests also as
            // extra_html_content via openPaymentActivity.
            openPaymentActivity(spreedlyHtmlContent, null, null, IBrandProperties.PaymentMethod.SPREEDLY);
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void openVantivActivity(String vantivTransactionId, String vantivType) {
        if (vantivTransactionId != null && !vantivTransactionId.equals("")) {
            // The stored transaction value and the connector type become the key and vantiv-type
            // extras.
            openPaymentActivity(vantivTransactionId, vantivType, null, IBrandProperties.PaymentMethod.VANTIV);
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * No gateway key is needed; openPaymentActivity decides between the card-entry SDK and the
     * card activity.
     */
    private void openSquareActivity() {
        openPaymentActivity(null, null, null, IBrandProperties.PaymentMethod.SQUARE);
    }

    private void openPaymentActivity(String locationId, String connectionType, String monerisUrl, IBrandProperties.PaymentMethod method) {
        // Guests on a SQUARE brand use the card-entry SDK, whose result returns under
        // REQUEST_CODE_GUEST_CHECKOUT_SQUARE instead of REQUEST_CODE_OTHER.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SQUARE) {
            // Present the card entry activity. It will deliver a CardEntryActivityResult to onActivityResult
            CardEntry.startCardEntryActivity(this, true, REQUEST_CODE_GUEST_CHECKOUT_SQUARE);
        } else {
            Intent paymentIntent;
            // Signed-in users get CreditCardPaymentActivity for every method. Guests get
            // PaymentWebViewActivity for VANTIV, SpreedlyPaymentActivity for SPREEDLY, and
            // AddCreditCardActivity otherwise.
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                paymentIntent = new Intent(this, CreditCardPaymentActivity.class);
            } else {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.VANTIV) {
                    paymentIntent = new Intent(this, PaymentWebViewActivity.class);
                    paymentIntent.putExtra("postal_code", postalCode);
                } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY) {
                    paymentIntent = new Intent(this, SpreedlyPaymentActivity.class);
                    paymentIntent.putExtra("extra_html_content", spreedlyHtmlContent);
                    paymentIntent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                } else {
                    paymentIntent = new Intent(this, AddCreditCardActivity.class);
                }
            }

            // These extras are shared by all card screens and the result comes back as
            // REQUEST_CODE_OTHER. The amount here uses CommonUtils.getLocale(), so 8 becomes
            // "$8.00" in a locale with a dot decimal mark.
            paymentIntent.putExtra("extra_amount", String.format(CommonUtils.getLocale(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
            // Writes extra_location_id again, replacing the identical value set in the SPREEDLY
            // branch.
            paymentIntent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
            paymentIntent.putExtra("extra_payment_key", locationId);
            paymentIntent.putExtra("extra_payment_url", monerisUrl);
            paymentIntent.putExtra("extra_payment_method", method.name());
            paymentIntent.putExtra("extra_payment_vantiv_type", connectionType);
            paymentIntent.putExtra("extra_payment_secure_enable", is3DSecureEnable);
            paymentIntent.putExtra("extra_payment_secure_url", is3DSecureUrl);
            paymentIntent.putExtra("extra_other_gift_card", isOtherCarsSelected);
            startActivityForResult(paymentIntent, REQUEST_CODE_OTHER);
        }
    }

    private void openCardTypeSelectionActivity(String locationId, String connectionType, String monerisUrl, IBrandProperties.PaymentMethod method) {
        Intent paymentIntent = new Intent(this, CardTypeSelectionActivity.class);
        paymentIntent.putExtra("extra_amount", String.format(Locale.getDefault(), "$%.2f", OrderManager.getOrderManagerInstance().getDisplayTotalAmount()));
        paymentIntent.putExtra("extra_location_id", OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        paymentIntent.putExtra("extra_payment_key", locationId);
        paymentIntent.putExtra("extra_payment_url", monerisUrl);
        paymentIntent.putExtra("extra_payment_method", method.name());
        paymentIntent.putExtra("extra_payment_vantiv_type", connectionType);
        startActivityForResult(paymentIntent, CARD_TYPE_SELECTION_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        orderType = OrderManager.getOrderManagerInstance().getOrderType();
        if (getIntent().getExtras() != null) {
            isFromGiftCard = getIntent().getExtras().getBoolean(EXTRA_IS_FROM_GIFT_CARD, false);
            if (isFromGiftCard) {
                orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
            }
            isFromGiftCardTopUpSuccess = getIntent().getExtras().getBoolean(EXTRA_IS_FROM_GIFT_CARD_SUCCESS, false);
        }
        getUserDetails();
        initRecaptcha();
    }

    /**
     * Fetches the account details when online. If the service is not yet bound it binds it, and
     * the connection callback calls this method again. Offline, or if the request throws, it moves
     * straight to initPaymentConfigs.
     */
    private void getUserDetails() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                try {
                    showProgressDialog(getString(R.string.prog_title_get_user_data));
                    userManagementService.getUserAccountDetails();
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    initPaymentConfigs();
                }
            } else {
                Intent userManagementServiceIntent = new Intent(getApplicationContext(), UserManagementService.class);
                bindService(userManagementServiceIntent, userManagementServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            initPaymentConfigs();
        }
    }

    /**
     * Details count as complete only when first name, last name and phone are all non-null and
     * non-blank; email is not checked here.
     */
    private boolean isUserDetailsAvailable(UserDetailsResponse userDetailsResponse) {
        return !(userDetailsResponse == null || (userDetailsResponse.getLastName() == null || userDetailsResponse.getLastName().trim().equalsIgnoreCase("")) || (userDetailsResponse.getFirstName() == null || userDetailsResponse.getFirstName().trim().equalsIgnoreCase("")) || (userDetailsResponse.getPhoneNumber() == null || userDetailsResponse.getPhoneNumber().trim().equalsIgnoreCase("")));
    }

    /**
     * With details fetched, it loads the default gift card if none is held, or else goes on to
     * validation. Without details it sends the user to OrderAuthenticationActivity, whose result
     * arrives under ORDER_AUTH_REQ_CODE.
     */
    private void initPaymentConfigs() {
        if (isUserDetailsFetched) {
            if (OrderManager.getOrderManagerInstance().getOrderID() != null) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                    //Segment Analytics - Track Update Order Checkout Completed
                    SegmentEvents.getInstance().callOrderUpdateCheckoutCompleted(getApplicationContext(), "Checkout Started");
                    //Segment Analytics - Track Update Order Checkout Completed
                }
            }
            // getGiftCard ends in onGiftCardSuccess or onGiftCardError, and both continue to
            // validateEmailAndPhoneNumber, so validation follows either way.
            if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() == null) {
                getGiftCard();
            } else {
                isAuthenticated = true;
                validateEmailAndPhoneNumber();
            }
        } else {
            Intent intent = new Intent(OrderPaymentActivity.this, OrderAuthenticationActivity.class);
            // Tells the authentication screen whether a session already exists, so it can treat
            // signed-in users differently from guests.
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                intent.putExtra("extra_order_authentication_status", true);
            } else {
                intent.putExtra("extra_order_authentication_status", false);
            }
            startActivityForResult(intent, ORDER_AUTH_REQ_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        // Each unbind has its own try because unbindService throws for a connection that was never
        // bound, and any of these services may be unbound at this point.
        try {
            unbindService(paymentServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }
        try {
            unbindService(updateOrderServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        try {
            unbindService(giftCardConnection);
        } catch (Exception e) {
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
        }

        try {
            unbindService(userManagementServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }
        //close captcha
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onDestroy();
    }

    /**
     * Serves as the common exit for cancellations and errors as well as the back key. It returns
     * RESULT_CANCELED, but still reports the authentication and payment flags.
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_order_authentication_status", isAuthenticated);
        resultIntent.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
        switch (requestCode) {
            // After authentication, validation starts directly, skipping the gift-card lookup that
            // initPaymentConfigs would do.
            case ORDER_AUTH_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    Log.v(TAG, "Authentication Success.");
                    isAuthenticated = true;
                    validateEmailAndPhoneNumber();
                } else {
                    Log.v(TAG, "User canceled the authentication status.");
                    Toast.makeText(OrderPaymentActivity.this, getResources().getText(R.string.order_authentication_process_canceled), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                break;

            case REQUEST_CODE_GUEST_CHECKOUT_SQUARE:
                if (resultCode == RESULT_OK) {
                    // Extract the card nonce from the result
                    CardEntry.handleActivityResult(data, result -> {
                        if (result.isSuccess()) {
                            CardDetails cardDetails = result.getSuccessValue();
                            String nonce = cardDetails.getNonce();
                            int expirationYear = cardDetails.getCard().getExpirationYear();
                            int expirationMonth = cardDetails.getCard().getExpirationMonth();
                            String zipPostalCode = cardDetails.getCard().getPostalCode();
                            makeOrderPayment(nonce, cardDetails.getCard().getBrand().name(), expirationYear, expirationMonth, false, null, zipPostalCode, null);

                        } else if (result.isCanceled()) {
                            Toast.makeText(OrderPaymentActivity.this, getResources().getString(R.string.order_payment_canceled_text), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }
                    });
                } else {
                    // Otherwise, payment was canceled.
                    Toast.makeText(OrderPaymentActivity.this, getResources().getText(R.string.order_payment_canceled_text), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                break;

            case REQUEST_CODE_BRAIN_TREE:
                if (resultCode == RESULT_OK) {
                    // RESULT_OK from the drop-in carries a DropInResult; its nonce is stored in
                    // the field that the no-argument makeOrderPayment reads.
                    DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                    PaymentMethodNonce nonce = result.getPaymentMethodNonce();
                    Log.d(TAG, "Received Payment Nonce [OBJ]:" + nonce.toString());
                    paymentNonce = nonce.getNonce();
                    Log.d(TAG, "Received Payment Nonce [Value].");
                    makeOrderPayment();
                } else {
                    Log.v(TAG, "Received Error");
                    Toast.makeText(OrderPaymentActivity.this, getResources()
                            .getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                break;
            case REQUEST_CODE_OTHER:
                if (resultCode == RESULT_OK) {
                    // The string under EXTRA_PAYMENT_METHOD_TYPE is passed on as failureMsg and
                    // ends up in setPaymentMethodType. Missing year or month arrive as -1, which
                    // the overload leaves out of the request.
                    String paymentNonce = data.getStringExtra(EXTRA_PAYMENT_CARD_TOKEN);
                    String failureMsg = data.getStringExtra(EXTRA_PAYMENT_METHOD_TYPE);
                    String zipCode = data.getStringExtra(EXTRA_PAYMENT_ZIP_CODE);
                    String cardType = data.getStringExtra(EXTRA_CARD_TYPE);
                    int expYear = data.getIntExtra(EXTRA_EXPIRATION_YEAR, -1);
                    int expMonth = data.getIntExtra(EXTRA_EXPIRATION_MONTH, -1);
                    boolean isOneTime = data.getBooleanExtra(EXTRA_IS_ONETIME_PAYMENT, false);
                    // Kept for later steps: the next init-payment sends it as the billing zip, and
                    // guest VANTIV screens receive it.
                    postalCode = data.getStringExtra("postal_code");
                    makeOrderPayment(paymentNonce, cardType, expYear, expMonth, isOneTime, failureMsg, zipCode, data.getStringExtra("riskTransactionId"));
                } else {
                    Log.d(TAG, "Received Error");
                    Toast.makeText(OrderPaymentActivity.this, getResources()
                            .getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                break;
            case LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // An empty or null token is handled like a cancellation: a toast, then the
                        // screen closes.
                        String paymentToken = PaymentsUtil.getPaymentToken(PaymentData.getFromIntent(data));
                        if (paymentToken != null && !paymentToken.isEmpty()) {
                            makeOrderPayment(paymentToken);
                        } else {
                            Toast.makeText(OrderPaymentActivity.this, getResources()
                                    .getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                        break;
                    case RESULT_CANCELED:
                        Log.d(TAG, "Google pay :: RESULT_CANCELED");
                        Toast.makeText(OrderPaymentActivity.this, getResources()
                                .getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                        onBackPressed();
                        break;
                    // A Google Pay error closes the screen after logging the status, without a
                    // toast.
                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        Log.e(TAG, "Google pay error::Status:" + status);
                        onBackPressed();
                        break;
                }
                break;
            case LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The PaymentData is tokenized through the BraintreeFragment; the nonce
                        // then arrives in paymentMethodNonceCreatedListener, which pays.
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        GooglePayment.tokenize(braintreeFragment, paymentData);
                        break;
                    case RESULT_CANCELED:
                        Toast.makeText(OrderPaymentActivity.this, getResources()
                                .getString(R.string.order_payment_canceled_text), Toast.LENGTH_LONG).show();
                        Log.d(TAG, "Google pay :: RESULT_CANCELED");
                        onBackPressed();
                        break;
                    case AutoResolveHelper.RESULT_ERROR:
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        Log.e(TAG, "Google pay error::Status:" + status);
                        onBackPressed();
                        break;
                }
                break;
            // Any request code not handled above closes the screen as cancelled.
            default:
                Log.d(TAG, "Received RequestCode:" + requestCode + "::ResultCode:" + resultCode + "::Data:" + data);
                onBackPressed();
                break;
        }
    }

    /**
     * Result of updateOrder. A response with an order id goes on to validation and init-payment;
     * anything else shows the retryable generic error.
     */
    private final OrderCreationListener orderCreationListener = new OrderCreationListener() {
        @Override
        public void onOrderCreationSuccess(CreateOrderResponse orderResponse) {
            isUpdateOrderError = false;
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + orderResponse);
            if (orderResponse != null && orderResponse.getOrderId() != null) {
                Log.d(TAG, "Received CreateOrderResponse[OrderId]:" + orderResponse.getOrderId());
                validateEmailAndPhoneNumber();
            } else {
                Log.d(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderCreationError(IncentivioException incentivioException) {
            // The flag makes RETRY call updateOrder again, since no init or make-payment error is
            // pending to take priority.
            isUpdateOrderError = true;
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Binding is started by initializePaymentProcess and by the makeOrderPayment overloads. On
     * connect this always goes back through validateEmailAndPhoneNumber, so a bind started from a
     * payment attempt resumes at init-payment, not at payment.
     */
    private final ServiceConnection paymentServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            paymentService = (PaymentService) ((LocalBinder) iBinder).getService();
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
            }
            validateEmailAndPhoneNumber();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            paymentService = null;
        }
    };


    /**
     * For GENERIC_ERROR, RETRY checks the flags in this order: init error, update-order error,
     * make-payment error, then a plain re-validation. DISMISS and the CUSTOM_ERROR OK button both
     * leave through onBackPressed.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (buttonEvent, customAlertDialogType) -> {

        switch (customAlertDialogType) {
            // The no-internet dialog's buttons are ignored here; nothing is retried from this
            // listener for that type.
            case NO_INTERNET:
                //No-Op
                break;
            case GENERIC_ERROR:
                switch (buttonEvent) {
                    case RETRY:
                        Log.d(TAG, "Custom Alert Dialog retry clicked.");
                        if (isInitPaymentError) {
                            validateEmailAndPhoneNumber();
                        } else if (isUpdateOrderError) {
                            updateOrder();
                        } else {
                            if (isMakePaymentError) {

                                // With a NO_PAYMENT mode there is no payment choice to replay, so
                                // payment is sent again directly. Otherwise remakeOrderPayment
                                // repeats the user's last route.
                                if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0 && paymentConfig.getPaymentModes().get(0) == PaymentMode.NO_PAYMENT) {
                                    makeOrderPayment();
                                } else {
                                    remakeOrderPayment();
                                }

                            } else {
                                validateEmailAndPhoneNumber();
                            }
                        }
                        break;
                    case DISMISS:
                        Log.d(TAG, "Custom Alert Dialog dismissed.");
                        onBackPressed();
                        break;
                }
                break;
            case CUSTOM_ERROR:
                switch (buttonEvent) {
                    case OK:
                        Log.d(TAG, "Custom Alert Dialog dismissed.");
                        onBackPressed();
                        break;
                }
                break;
        }
    };

    /**
     * Handles OK on order-preparation and credit-balance dialogs. A credit-balance error restarts
     * setup; any other error sends the user to choose a new fulfilment time and finishes this
     * screen.
     */
    private final CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = (buttonEvent, customAlertDialogType) -> {
        switch (customAlertDialogType) {
            case CUSTOM_ERROR:
                switch (buttonEvent) {
                    case OK:
                        // The flag is cleared before restarting, so a later prep error on OK takes
                        // the navigation branch.
                        if (isCreditBalanceError) {
                            isCreditBalanceError = false;
                            initPaymentConfigs();
                        } else {
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            Intent intent;
                            PresetOrderConfig easyOrderPresets = OrderManager.getOrderManagerInstance().getPresetOrderConfig();
                            // Easy orders whose date mode is "FIXED" or "TODAY" and whose time
                            // mode is FIXED return to EasyCodeActivity. Other orders open
                            // OrdersTabActivity with flags asking for a new pickup time at the
                            // selected store.
                            if (OrderManager.getOrderManagerInstance().isEasyOrder() && easyOrderPresets != null
                                    && (easyOrderPresets.getDateSelectionMode().equals("FIXED") || easyOrderPresets.getDateSelectionMode().equals("TODAY")) &&
                                    easyOrderPresets.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.toString())) {
                                // Go back to the EasyCode screen if easy order flow with Fixed Time slot selection.
                                intent = new Intent(OrderPaymentActivity.this, EasyCodeActivity.class);
                                // CLEAR_TOP reuses an EasyCodeActivity already in the back stack
                                // and removes the screens above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                intent = new Intent(OrderPaymentActivity.this, OrdersTabActivity.class);
                                intent.putExtra("intent_extra_order_prep_error", true);
                                intent.putExtra("intent_extra_change_pickup_time", true);
                                intent.putExtra("location.store", OrderManager.getOrderManagerInstance().getSelectedStore());
                                startActivity(intent);
                                finish();
                            }

                        }
                        break;
                }
                break;
        }
    };

    /**
     * Set to true only in onGetUserDetailsSuccess when the details are complete;
     * initPaymentConfigs sends the user to authentication while it is false.
     */
    private boolean isUserDetailsFetched;

    /**
     * Receives the account details requested by getUserDetails; both outcomes continue to
     * initPaymentConfigs, which decides between authentication and payment setup.
     */
    private final UserManagementListener userManagementListener = new UserManagementListener() {
        @Override
        public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
            closeCustomProgressDialog();
            // Complete details become the order's Customer in OrderManager. Incomplete ones leave
            // isUserDetailsFetched false, so the user is sent to authentication.
            if (isUserDetailsAvailable(userDetailsResponse)) {
                isUserDetailsFetched = true;
                Customer customer = new Customer();
                customer.setEmail(userDetailsResponse.getEmail());
                customer.setFirstName(userDetailsResponse.getFirstName());
                customer.setLastName(userDetailsResponse.getLastName());
                customer.setPhone(userDetailsResponse.getPhoneNumber());
                customer.setCustomerId(userDetailsResponse.getUserId());
                OrderManager.getOrderManagerInstance().setCustomer(customer);
            }
            initPaymentConfigs();
        }

        @Override
        public void onGetUserDetailsError(IncentivioException exception) {
            closeCustomProgressDialog();
            initPaymentConfigs();
        }

        @Override
        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
            closeCustomProgressDialog();
        }

        @Override
        public void onUpdateUserDetailsError(IncentivioException exception) {
            closeCustomProgressDialog();
        }
    };

    /**
     * After binding, getUserDetails is called again so the request runs with the now-bound
     * service.
     */
    private final ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            userManagementService = (UserManagementService) ((LocalBinder) service).getService();
            if (userManagementService != null) {
                userManagementService.setUserManagementListener(userManagementListener);
                getUserDetails();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userManagementService = null;
        }
    };

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * With an email present, it must be valid and any phone given must be valid. With no email, a
     * phone given must be valid. A missing customer, or one with neither field, goes straight to
     * init-payment.
     */
    private void validateEmailAndPhoneNumber() {

        if (OrderManager.getOrderManagerInstance().getCustomer() != null) {
            if (OrderManager.getOrderManagerInstance().getCustomer().getEmail() != null) {
                if (Validator.isValidEmail(OrderManager.getOrderManagerInstance().getCustomer().getEmail())) {
                    if (OrderManager.getOrderManagerInstance().getCustomer().getPhone() != null) {
                        if (Validator.isValidPhoneNumber(OrderManager.getOrderManagerInstance().getCustomer().getPhone())) {
                            initializePaymentProcess();
                        } else {
                            stopProgressDialog();
                            // When the brand hides the phone field on sign-up, an invalid phone
                            // closes the screen silently, since the user could not correct it
                            // there.
                            if (incentivioAplication.getBrand().isPhoneNumberHiddenOnSignUp()) {
                                onBackPressed();
                            } else {
                                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.phone_number_invalid_error), false);
                            }
                        }
                    } else {
                        initializePaymentProcess();
                    }
                } else {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.email_invalid_error), false);
                }
            } else if (OrderManager.getOrderManagerInstance().getCustomer().getPhone() != null) {
                if (Validator.isValidPhoneNumber(OrderManager.getOrderManagerInstance().getCustomer().getPhone())) {
                    initializePaymentProcess();
                } else {
                    stopProgressDialog();
                    if (incentivioAplication.getBrand().isPhoneNumberHiddenOnSignUp()) {
                        onBackPressed();
                    } else {
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.phone_number_invalid_error), false);
                    }
                }
            } else {
                initializePaymentProcess();
            }
        } else {
            initializePaymentProcess();
        }
    }

    /**
     * Sends init-payment when online with a bound service; otherwise it binds the service, and the
     * connection callback re-enters through validation. Its result arrives in initPaymentListener.
     */
    private void initializePaymentProcess() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (paymentService != null) {
                paymentService.setInitPaymentListener(initPaymentListener);
                initializeUpdateOrderRequest();
                OrderManager orderManagerInstance = OrderManager.getOrderManagerInstance();
                try {
                    showProgressDialog(getString(R.string.prog_title_setup_payment_process));
                    // CLIENT_ID is always sent; USER_ID is added only with an authentication
                    // session, using the customer id held in OrderManager.
                    HashMap<String, String> paymentAttributes = new HashMap<>();
                    paymentAttributes.put("CLIENT_ID", IncentivioAplication.getIncentivioAplicationInstance().getClientID());
                    if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                        paymentAttributes.put("USER_ID", orderManagerInstance.getCustomer().getCustomerId());
                    }
                    InitPaymentRequest initPaymentRequest = new InitPaymentRequest(paymentAttributes, orderManagerInstance.getMerchantId(), orderManagerInstance.getSelectedStore().getStoreId(), orderManagerInstance.getOrderID());
                    // A postal code returned earlier by a card screen is sent as the billing zip,
                    // so a retry after card entry keeps it.
                    if (postalCode != null) {
                        initPaymentRequest.setBillingZipCode(postalCode);
                    }
                    paymentService.initPaymentOrder(initPaymentRequest);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    e.printStackTrace();
                    isInitPaymentError = true;
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent paymentServiceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            // Offline sets the init error flag before showing the no-internet dialog.
            isInitPaymentError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Sends the current order again through CreateOrderService; it runs only from the RETRY branch
     * for isUpdateOrderError. The bind path calls this method again once the service connects.
     */
    private void updateOrder() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (updateOrderService != null) {
                try {
                    Order order = initializeUpdateOrderRequest();
                    showProgressDialog(getString(R.string.prog_title_update_order));
                    updateOrderService.setOrderCreationListener(orderCreationListener);
                    updateOrderService.createOrder(order);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                    isUpdateOrderError = true;
                    e.printStackTrace();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                Intent updateOrderServiceIntent = new Intent(this, CreateOrderService.class);
                bindService(updateOrderServiceIntent, updateOrderServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            isUpdateOrderError = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Builds an OPEN Order from the OrderManager state, with client id, store id, order type,
     * requested fulfil time and customer. Delivery info is added only for delivery orders.
     */
    private Order initializeUpdateOrderRequest() {
        OrderManager orderManagerInstance = OrderManager.getOrderManagerInstance();

        // Prepare request information
        Order order = new Order();
        order.setOrderId(orderManagerInstance.getOrderID());
        order.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        order.setLocationId(orderManagerInstance.getSelectedStore().getStoreId());
        if (orderManagerInstance.getOrderType() != null) {
            order.setOrderType(orderManagerInstance.getOrderType().toString());
        }
        order.setRequestedFulfillTime(orderManagerInstance.getRequestedFulFillTime());
        order.setStatus(com.ce.sdk.domain.order.OrderStatus.OPEN);

        if (orderManagerInstance.getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            // A null instruction becomes an empty string, so the delivery info always carries a
            // text value.
            String instructions = (orderManagerInstance.getDeliveryInstructions() != null) ? orderManagerInstance.getDeliveryInstructions() : "";
            DeliveryInfo deliveryInfo = new DeliveryInfo();
            deliveryInfo.setDeliveryInstructions(instructions);
            deliveryInfo.setDeliveryAddress(orderManagerInstance.getAddress());
            order.setDelivery(deliveryInfo);
        }

        order.setCustomer(orderManagerInstance.getCustomer());
        return order;
    }

    /**
     * OK pays with the default gift card's instrument id, and OTHER_PAYMENT_OPTIONS repeats setup.
     * TOP_UP_GIFT_CARD returns to the caller, the wallet option takes the other-card route, and
     * any other button leaves the screen.
     */
    private void showGiftCardPaymentConfirmationAlert() {
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), (buttonEvent, customAlertDialogType) -> {
            if (buttonEvent == CustomAlertDialog.ButtonEvent.OK) {
                // The flag makes initializeMakePaymentOrderRequest use the GIFT_CARD type and the
                // default card's card type.
                isGiftCardSelected = true;
                OrderPaymentActivity.this.makeOrderPayment(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getPaymentInstrumentId());
            } else if (buttonEvent == CustomAlertDialog.ButtonEvent.OTHER_PAYMENT_OPTIONS) {
                initPaymentConfigs();
            } else if (buttonEvent == CustomAlertDialog.ButtonEvent.TOP_UP_GIFT_CARD) {
                // Result code 1 equals Activity.RESULT_FIRST_USER, a code distinct from OK and
                // CANCELED that the caller can read as a top-up request.
                setResult(1, getIntent());
                finish();
            } else if (buttonEvent == CustomAlertDialog.ButtonEvent.GIFT_CARD_WALLET_OPTION) {
                handleOtherCardPaymentRedirection();
            } else {
                onBackPressed();
            }
        }, CustomAlertDialog.CustomAlertDialogType.GIFT_CARD_PAY, null, false);
    }

    private final ServiceConnection updateOrderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            updateOrderService = (CreateOrderService) ((LocalBinder) service).getService();
            if (updateOrderService != null) {
                updateOrderService.setOrderCreationListener(orderCreationListener);
                updateOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            updateOrderService = null;
        }
    };

    /**
     * In gift-card purchase mode no payment is sent here. It builds a GiftCardPurchaseRequest with
     * the token and returns it under EXTRA_KEY_REQ_OBJ with RESULT_OK, finishing the screen.
     */
    private void navigateToGiftCardView(String paymentNonce) {
        GiftCardPurchaseRequest gcPurchaseRequest = new GiftCardPurchaseRequest();
        gcPurchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        gcPurchaseRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        // The amount is the display total times 1000, truncated to an int: 25.0 becomes "25000"
        // and 5.5 becomes "5500".
        gcPurchaseRequest.setAmount(String.valueOf((int) (OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() * 1000)));

        // GOOGLE_PAY is used only when Google Pay is both enabled and selected on a MONERIS or
        // SPREEDLY brand; all other cases send CARD_NOT_PRESENT.
        if (isAndroidPayEnable && isAndroidPaySelected && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY)) {
            gcPurchaseRequest.setPaymentType(PaymentType.GOOGLE_PAY.name());
        } else {
            gcPurchaseRequest.setPaymentType(PaymentType.CARD_NOT_PRESENT.name());
        }

        gcPurchaseRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        gcPurchaseRequest.setPaymentToken(paymentNonce);
        gcPurchaseRequest.setSourceType("MOBILE");

        // Reuses the launching intent so the caller gets its own extras back along with the
        // request object.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_KEY_REQ_OBJ, gcPurchaseRequest);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Same as the single-token variant, plus card type, expiry, payment-method type, zip and
     * one-time flag from the card screen. A non-empty risk id is added as the RISK_TX_ID
     * attribute.
     */
    private void navigateToGiftCardView(String paymentNonce, String cardType, int expYear, int expMonth, boolean isOneTime, String failureMsg, String zipCode, String riskTransactionId) {
        GiftCardPurchaseRequest gcPurchaseRequest = new GiftCardPurchaseRequest();
        gcPurchaseRequest.setClientId(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
        gcPurchaseRequest.setUserId(OrderManager.getOrderManagerInstance().getCustomer().getCustomerId());
        gcPurchaseRequest.setAmount(String.valueOf((int) (OrderManager.getOrderManagerInstance().getOrderTotal().getDisplayTotal() * 1000)));
        gcPurchaseRequest.setExpirationYear(expYear);
        gcPurchaseRequest.setExpirationMonth(expMonth);

        if (isAndroidPayEnable && isAndroidPaySelected && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY)) {
            gcPurchaseRequest.setPaymentType(PaymentType.GOOGLE_PAY.name());
        } else {
            gcPurchaseRequest.setPaymentType(PaymentType.CARD_NOT_PRESENT.name());
        }

        gcPurchaseRequest.setLocationId(OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
        gcPurchaseRequest.setPaymentToken(paymentNonce);
        gcPurchaseRequest.setCardType(cardType);
        gcPurchaseRequest.setSourceType("MOBILE");
        gcPurchaseRequest.setPaymentMethodType(failureMsg);
        gcPurchaseRequest.setZipCode(zipCode);
        gcPurchaseRequest.setOneTimeTransaction(isOneTime);
        if (riskTransactionId != null && !riskTransactionId.isEmpty()) {
            Map<String, String> additionalAttributes = new HashMap<>();
            additionalAttributes.put("RISK_TX_ID", riskTransactionId);
            gcPurchaseRequest.setAdditionalAttributes(additionalAttributes);
        }
        Intent intent = getIntent();
        intent.putExtra(EXTRA_KEY_REQ_OBJ, gcPurchaseRequest);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Pays with a token given by the caller, such as a native Google Pay token or a gift card's
     * instrument id. In gift-card purchase mode it returns the request to the caller instead.
     */
    private void makeOrderPayment(String paymentNonce) {
        if (isFromGiftCard) {
            navigateToGiftCardView(paymentNonce);
        } else {
            if (CommonUtils.isConnectionAvailable(this)) {
                if (paymentService != null) {
                    // The progress dialog shown here is closed by makePaymentListener or by the
                    // catch blocks below.
                    showProgressDialog(getString(R.string.prog_title_make_order_payment));
                    paymentService.setMakePaymentListener(makePaymentListener);
                    // The request is built before the reCAPTCHA call because building it resets
                    // the selection flags; the given token then replaces the paymentNonce default.
                    MakePaymentRequest request = initializeMakePaymentOrderRequest();
                    request.setPaymentToken(paymentNonce);

                    // With a reCAPTCHA handle the payment is sent from the token callback, so it
                    // waits for a token. Without one it is sent at once with a null token.
                    if (recaptchaHandle != null) {
                        //If captcha handle available
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, new CaptchaListener.onCaptchaTokenListener() {
                            @Override
                            public void onCaptchaToken(String recaptchaToken) {
                                try {

                                    paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), recaptchaToken);
                                } catch (IncentivioException e) {
                                    stopProgressDialog();
                                    Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                                    isMakePaymentError = true;
                                    e.printStackTrace();
                                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                                }
                            }
                        });
                    } else {
                        try {
                            paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                            isMakePaymentError = true;
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    }
                } else {
                    // When the service is not yet bound it binds it; the connection callback
                    // re-runs validation and init-payment, so the user chooses a payment again.
                    Intent paymentServiceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                    bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                isMakePaymentError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * Pays with the card-screen result. A null card type, payment-method type or zip, and a
     * negative expiry year or month, are left out of the request. For example, expYear -1 skips
     * setExpirationYear.
     */
    private void makeOrderPayment(String nonce, String cardType, int expYear, int expMonth, boolean isOneTime, String failureMsg, String zipCode, String riskTransactionId) {
        if (isFromGiftCard) {
            navigateToGiftCardView(nonce, cardType, expYear, expMonth, isOneTime, failureMsg, zipCode, riskTransactionId);
        } else {
            if (CommonUtils.isConnectionAvailable(this)) {
                if (paymentService != null) {
                    showProgressDialog(getString(R.string.prog_title_make_order_payment));
                    paymentService.setMakePaymentListener(makePaymentListener);
                    MakePaymentRequest request = initializeMakePaymentOrderRequest();
                    request.setPaymentToken(nonce);
                    if (cardType != null) {
                        request.setCardType(cardType);
                    }
                    if (expYear > -1) {
                        request.setExpirationYear(expYear);
                    }
                    if (expMonth > -1) {
                        request.setExpirationMonth(expMonth);
                    }

                    if (failureMsg != null) {
                        request.setPaymentMethodType(failureMsg);
                    }

                    if (zipCode != null) {
                        request.setZipCode(zipCode);
                    }

                    // The risk transaction id is attached only when non-empty, under the
                    // RISK_TX_ID key.
                    if (riskTransactionId != null && !riskTransactionId.isEmpty()) {
                        Map<String, String> additionalAttributes = new HashMap<>();
                        additionalAttributes.put("RISK_TX_ID", riskTransactionId);
                        request.setAdditionalAttributes(additionalAttributes);
                    }

                    request.setIsOneTimeTransaction(isOneTime);
                    if (recaptchaHandle != null) {
                        //If captcha handle available
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, recaptchaToken -> {
                            try {
                                paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), recaptchaToken);
                            } catch (IncentivioException e) {
                                stopProgressDialog();
                                Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                                isMakePaymentError = true;
                                e.printStackTrace();
                                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                            }
                        });
                    } else {
                        try {
                            paymentService.makePayment(request, OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                            isMakePaymentError = true;
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    }
                } else {
                    Intent paymentServiceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                    bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                isMakePaymentError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * Pays with whatever paymentNonce holds. It serves NO_PAYMENT configs, 0.00 totals,
     * pay-in-store, the drop-in nonce and tokenized Google Pay nonces.
     */
    private void makeOrderPayment() {
        if (isFromGiftCard) {
            navigateToGiftCardView(paymentNonce);
        } else {
            if (CommonUtils.isConnectionAvailable(this)) {
                if (paymentService != null) {
                    showProgressDialog(getString(R.string.prog_title_make_order_payment));
                    paymentService.setMakePaymentListener(makePaymentListener);
                    if (recaptchaHandle != null) {
                        //If captcha handle available
                        CaptchaManager.getCaptchaToken(this, recaptchaHandle, recaptchaToken -> {
                            try {
                                paymentService.makePayment(initializeMakePaymentOrderRequest(), OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), recaptchaToken);
                            } catch (IncentivioException e) {
                                stopProgressDialog();
                                Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                                isMakePaymentError = true;
                                e.printStackTrace();
                                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                            }
                        });
                    } else {
                        try {
                            paymentService.makePayment(initializeMakePaymentOrderRequest(), OrderManager.getOrderManagerInstance().getOrderID(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), null);
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                            isMakePaymentError = true;
                            e.printStackTrace();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    }
                } else {
                    Intent paymentServiceIntent = new Intent(OrderPaymentActivity.this, PaymentService.class);
                    bindService(paymentServiceIntent, paymentServiceConnection, Context.BIND_AUTO_CREATE);
                }
            } else {
                isMakePaymentError = true;
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * Builds a MakePaymentRequest from OrderManager state and the selection flags. It reads the
     * customer's name, email and phone, so a Customer must already be set in OrderManager.
     */
    private MakePaymentRequest initializeMakePaymentOrderRequest() {
        MakePaymentRequest paymentRequest = new MakePaymentRequest();
        // Customer Information
        Customer customer = OrderManager.getOrderManagerInstance().getCustomer();
        paymentRequest.setFirstName(customer.getFirstName());
        paymentRequest.setLastName(customer.getLastName());
        paymentRequest.setEmail(customer.getEmail());
        paymentRequest.setPhone(customer.getPhone());

        // Total Amount
        paymentRequest.setAmount(OrderManager.getOrderManagerInstance().getTotalAmount());

        // Tip Amount
        paymentRequest.setGratuity(OrderManager.getOrderManagerInstance().getTipAmount());

        // Source Type
        paymentRequest.setSourceType("MOBILE");

        // Add order note
        if (AppConfigs.showOrderNote() && OrderManager.getOrderManagerInstance().getOrderNote() != null) {
            paymentRequest.setOrderNote(OrderManager.getOrderManagerInstance().getOrderNote());
        }

        // Delivery orders carry delivery instructions and the delivery order options; pickup
        // orders carry the pickup options only.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            paymentRequest.setDeliveryInstructions(OrderManager.getOrderManagerInstance().getDeliveryInstructions());
            if (OrderManager.getOrderManagerInstance().getOrderOptionDelivery() != null) {
                paymentRequest.setOrderOptionInfo(OrderManager.getOrderManagerInstance().getOrderOptionDelivery());
            }
        } else {
            if (OrderManager.getOrderManagerInstance().getOrderOptionPickup() != null) {
                paymentRequest.setOrderOptionInfo(OrderManager.getOrderManagerInstance().getOrderOptionPickup());
            }
        }

        // The first payment mode of the matched config becomes the request's mode; with no config
        // the mode stays unset.
        if (paymentConfig != null && paymentConfig.getPaymentModes() != null && paymentConfig.getPaymentModes().size() > 0) {
            paymentRequest.setPaymentMode(paymentConfig.getPaymentModes().get(0));
        }

        // Payment type
        if (paymentRequest.getPaymentMode() != null && paymentRequest.getPaymentMode() == PaymentMode.NO_PAYMENT) {
            paymentRequest.setPaymentType(PaymentType.NO_PAYMENT);
        } else {
            if (isAndroidPaySelected && isAndroidPayEnable && (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.MONERIS || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPaymentMethod() == IBrandProperties.PaymentMethod.SPREEDLY)) {
                paymentRequest.setPaymentType(PaymentType.GOOGLE_PAY);
            } else {
                if (isPayLaterSelected) {
                    paymentRequest.setPaymentType(PaymentType.NO_PAYMENT);
                } else if (isGiftCardSelected || isOtherCarsSelected) {
                    //Gift payment
                    paymentRequest.setPaymentType(PaymentType.GIFT_CARD);
                } else {
                    if (OrderManager.getOrderManagerInstance().getDisplayTotalAmount() == 0) {
                        paymentRequest.setPaymentType(PaymentType.PAYMENT_SKIPPED);
                    } else {
                        paymentRequest.setPaymentType(PaymentType.CARD_NOT_PRESENT);
                    }
                }
            }
        }

        String giftCardType = null;
        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null) {
            giftCardType = OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardType();
        }

        // The default gift card's card type is sent only for the gift-card route and only when it
        // is non-empty.
        if (isGiftCardSelected && giftCardType != null && !giftCardType.isEmpty()) {
            paymentRequest.setCardType(giftCardType);
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
            paymentRequest.setTableNumber(OrderManager.getOrderManagerInstance().getTableNumber());
        }

        // The stored nonce is the default token; the overloads that receive a token replace it
        // after this returns.
        paymentRequest.setPaymentToken(paymentNonce);

        // Set if payment is normal or one time transaction.
        if (isOneTimePayment) {
            paymentRequest.setIsOneTimeTransaction(isOneTimePayment);
        }

        // The flags are reset here so one choice cannot leak into a later request, including a
        // retry that follows a different route.
        isPayLaterSelected = false;
        isGiftCardSelected = false;
        isOtherCarsSelected = false;
        return paymentRequest;
    }


    /**
     * Returns RESULT_OK with the authentication and payment flags and closes the screen; it is
     * called only after a successful make-payment.
     */
    private void sendSuccessResponse() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_order_authentication_status", isAuthenticated);
        resultIntent.putExtra(EXTRA_ORDER_PAYMENT_STATUS, isPaymentSuccessful);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Every start and finish in this activity, including the result returns above, gets the
     * slide-up or slide-back transition.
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

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Stores the public key and the Google Pay flag from the init attributes. Empty or missing
     * attributes show the generic error.
     */
    private void processHeartLandAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().size() > 0) {
            heartLandPublicKey = initPaymentResponse.getAttributes().get(KEY_HEARTLAND_PUBLIC_KEY);
            try {
                // Boolean.parseBoolean returns false for a null or non-"true" value rather than
                // throwing, so a missing attribute means Google Pay is off.
                isAndroidPayEnable = Boolean.parseBoolean(initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isAndroidPayEnable) {
                // Google Pay is not integrated for Heartland yet
                Log.d(TAG, "TODO Heartland google pay integration");
            } else {
                // Process default direct credit card info flow.
                if (!isFromGiftCard) {
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled() || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive() && appConfigResponse.getGiftCard().isPurchaseWithGiftCard())) {
                        openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, isInStorePayEnabled(), isFromGiftCard);
                    } else {
                        openHeatLandActivity(heartLandPublicKey);
                    }
                } else {
                    openHeatLandActivity(heartLandPublicKey);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Stores the profile id, URL, Google Pay flag and 3-D Secure settings from the init
     * attributes. It then either checks Google Pay readiness or continues with the card flow.
     */
    private void processMonerisAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().size() > 0) {
            monerisPublicKey = initPaymentResponse.getAttributes().get(KEY_MORERIS_PUBLIC_KEY);
            monerisUrl = initPaymentResponse.getAttributes().get(KEY_MORERIS_URL);
            try {
                isAndroidPayEnable = Boolean.parseBoolean(initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            try {
                // A missing RISK_STRATEGY while risk is on throws here and is caught, leaving 3-D
                // Secure off.
                if (Boolean.parseBoolean(initPaymentResponse.getAttributes().get(KEY_RISK_ENABLED))) {
                    if (initPaymentResponse.getAttributes().get(KEY_RISK_STRATEGY).equalsIgnoreCase("3DS")) {
                        //is3DSEnable
                        is3DSecureEnable = true;
                        is3DSecureUrl = initPaymentResponse.getAttributes().get("RISK_URL");
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isAndroidPayEnable) {
                // The API client is built once and kept; the readiness check then opens the sheet
                // with or without the Google Pay button.
                if (mGoogleApiClient == null) {
                    createGoogleApiClient();
                }
                isReadyToPayGooglePayNative();
            } else {
                // Process default direct credit card info flow.
                if (!isFromGiftCard) {
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled() || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive() && appConfigResponse.getGiftCard().isPurchaseWithGiftCard())) {
                        openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, isInStorePayEnabled(), isFromGiftCard);
                    } else {
                        openMonerisActivity();
                    }
                } else {
                    openMonerisActivity();
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Braintree payment gateway handling. (Default case)
     *
     * @param initPaymentResponse Payment Response received after successful initialization of payment service.
     */
    private void processBrainTreeAuthentication(InitPaymentResponse initPaymentResponse) {
        // Stores the client token and the Google Pay flag; with Google Pay on, the readiness check
        // decides the sheet's Google Pay button.
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().size() > 0) {
            brainTreeClientToken = initPaymentResponse.getAttributes().get(KEY_BRAIN_TREE_CLIENT_TOKEN);
            try {
                isAndroidPayEnable = Boolean.parseBoolean(initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isAndroidPayEnable) {
                isReadyToPayGooglePayNative();
            } else {
                // Process default direct credit card info flow.
                if (!isFromGiftCard) {
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled() || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive() && appConfigResponse.getGiftCard().isPurchaseWithGiftCard())) {
                        openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, isInStorePayEnabled(), isFromGiftCard);
                    } else {
                        openBrainTreeActivity();
                    }
                } else {
                    openBrainTreeActivity();
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Stores the transaction value and, only for the omni connector, the connector type. Then it
     * opens the sheet or the card screen.
     */
    private void processVantivAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().size() > 0) {
            vantivTransactionId = initPaymentResponse.getAttributes().get(KEY_VANTIV_TRANSACTION_URL);
            // The connector type is reset on each init so a value from an earlier response does
            // not carry over.
            vantivConnectorType = null;
            if (initPaymentResponse.getAttributes().containsKey(PAYMENT_CONNECTOR_KEY) && initPaymentResponse.getAttributes().get(PAYMENT_CONNECTOR_KEY) != null && initPaymentResponse.getAttributes().get(PAYMENT_CONNECTOR_KEY).equalsIgnoreCase(PAYMENT_CONNECTOR_VANTIV_OMNI_KEY)) {
                vantivConnectorType = initPaymentResponse.getAttributes().get(PAYMENT_CONNECTOR_KEY);
            }

            try {
                isAndroidPayEnable = Boolean.parseBoolean(initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isAndroidPayEnable) {
                // Google Pay is not integrated for Vantiv yet
                Log.d(TAG, "TODO Vantiv google pay integration");
            } else {
                // Process default direct credit card info flow.
                if (!isFromGiftCard) {
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled() || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive() && appConfigResponse.getGiftCard().isPurchaseWithGiftCard())) {
                        openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, isInStorePayEnabled(), isFromGiftCard);
                    } else {
                        openVantivActivity(vantivTransactionId, vantivConnectorType);
                    }
                } else {
                    openVantivActivity(vantivTransactionId, vantivConnectorType);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Requires the hosted page HTML in the attributes; without it the generic error is shown.
     */
    private void procesSspreedlyAuthentication(InitPaymentResponse initPaymentResponse) {
        if (initPaymentResponse != null && initPaymentResponse.getAttributes() != null && initPaymentResponse.getAttributes().size() > 0 && initPaymentResponse.getAttributes().containsKey(KEY_SPREEDLY_HTML_CONTENT) && initPaymentResponse.getAttributes().get(KEY_SPREEDLY_HTML_CONTENT) != null) {
            spreedlyHtmlContent = initPaymentResponse.getAttributes().get(KEY_SPREEDLY_HTML_CONTENT);
            try {
                isAndroidPayEnable = Boolean.parseBoolean(initPaymentResponse.getAttributes().get(KEY_ANDROID_PAY));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isAndroidPayEnable) {
                if (mGoogleApiClient == null) {
                    createGoogleApiClient();
                }
                // A Google Pay flow needs the gateway merchant id; without it the generic error is
                // shown instead of the readiness check.
                googlePayMerchantId = initPaymentResponse.getAttributes().get(KEY_GOOGLE_PAY_MERCHANT_ID);
                if (googlePayMerchantId != null && !googlePayMerchantId.isEmpty()) {
                    isReadyToPayGooglePayNative();
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }

            } else {
                // Process default direct credit card info flow.
                if (!isFromGiftCard) {
                    AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (isInStorePayEnabled() || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive() && appConfigResponse.getGiftCard().isPurchaseWithGiftCard())) {
                        openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, isInStorePayEnabled(), isFromGiftCard);
                    } else {
                        openSpreedlyActivity(spreedlyHtmlContent);
                    }
                } else {
                    openSpreedlyActivity(spreedlyHtmlContent);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Parses no init attributes up front; the attributes map is read only for the Google Pay
     * merchant id, and the Google Pay decision uses the flag already held.
     */
    private void processSquareAuthentication(InitPaymentResponse initPaymentResponse) {
        if (isAndroidPayEnable) {
            if (mGoogleApiClient == null) {
                createGoogleApiClient();
            }
            googlePayMerchantId = initPaymentResponse.getAttributes().get(KEY_GOOGLE_PAY_MERCHANT_ID);
            if (googlePayMerchantId != null && !googlePayMerchantId.isEmpty()) {
                isReadyToPayGooglePayNative();
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            // Process default direct credit card info flow.
            if (!isFromGiftCard) {
                // The in-store check is computed once and reused for both the condition and the
                // sheet's optional-payment flag.
                boolean inStorePayEnabled = isInStorePayEnabled();
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (inStorePayEnabled || (appConfigResponse != null && appConfigResponse.getGiftCard() != null && appConfigResponse.getGiftCard().isIsActive() && appConfigResponse.getGiftCard().isPurchaseWithGiftCard())) {
                    openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY, false, inStorePayEnabled, isFromGiftCard);
                } else {
                    openSquareActivity();
                }
            } else {
                openSquareActivity();
            }
        }

    }

    /**
     * A new sheet fragment is created and shown for each call. isPaymentOptional carries the
     * in-store result and controls the pay-in-store option.
     */
    private void openPaymentPopupBottomSheetDialog(FragmentManager fragmentManager, PaymentSelectionBottomSheetFragment.PaymentPopupDialogListener listener, PaymentSelectionBottomSheetFragment.PaymentDialogType paymentDialogType, boolean isGooglePayEnabled, boolean isPaymentOptional, boolean isFromGiftCard) {
        PaymentSelectionBottomSheetFragment paymentBottomSheetFragment = new PaymentSelectionBottomSheetFragment();
        paymentBottomSheetFragment.setPaymentPopupDialogListener(listener);
        paymentBottomSheetFragment.setPaymentDialogType(paymentDialogType);
        paymentBottomSheetFragment.setIsGooglePayEnabled(isGooglePayEnabled);
        paymentBottomSheetFragment.setIsPaymentOptional(isPaymentOptional);
        paymentBottomSheetFragment.setIsFromGiftCard(isFromGiftCard);
        paymentBottomSheetFragment.show(fragmentManager, PaymentSelectionBottomSheetFragment.TAG);
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle and
     * reports unresolved failures to onConnectionFailed.
     */
    private void createGoogleApiClient() {
        GooglePay googlePay = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(googlePay.getEnvironment())
                        .build())
                .addOnConnectionFailedListener(this)
                .enableAutoManage(this, this)
                .build();
    }

    /**
     * Asks the payments client whether Google Pay can be used, then opens the
     * CHOOSE_PAYMENT_METHOD sheet. The Google Pay button is enabled only when the check returns
     * true, and a missing request, a null task or an ApiException count as false.
     */
    private void isReadyToPayGooglePayNative() {
        GooglePay googlePay = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();
        if (mPaymentsClientGooglePayNative == null) {
            mPaymentsClientGooglePayNative =
                    Wallet.getPaymentsClient(this,
                            new Wallet.WalletOptions.Builder()
                                    .setEnvironment(googlePay.getEnvironment())
                                    .build());
        }
        JSONObject isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest();
        if (isReadyToPayJson != null) {
            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
            // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
            // OnCompleteListener to be triggered when the result of the call is known.
            Task<Boolean> task = mPaymentsClientGooglePayNative.isReadyToPay(request);
            task.addOnCompleteListener(
                    new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            try {
                                if (task != null) {
                                    boolean result = task.getResult(ApiException.class);
                                    openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD, result, isInStorePayEnabled(), isFromGiftCard);
                                } else {
                                    openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD, false, isInStorePayEnabled(), isFromGiftCard);
                                }
                            } catch (ApiException exception) {
                                openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD, false, isInStorePayEnabled(), isFromGiftCard);
                            }
                        }
                    });
        } else {
            openPaymentPopupBottomSheetDialog(getSupportFragmentManager(), paymentPopupDialogListener, PaymentSelectionBottomSheetFragment.PaymentDialogType.CHOOSE_PAYMENT_METHOD, false, isInStorePayEnabled(), isFromGiftCard);
        }
    }

    /**
     * In-store payment is offered only outside gift-card purchases and only when the config's
     * first payment mode is PAYMENT_OPTIONAL; a missing config or empty mode list gives false.
     */
    private boolean isInStorePayEnabled() {
        if (isFromGiftCard) {
            return false;
        } else {
            return paymentConfig != null && paymentConfig.getPaymentModes() != null && !paymentConfig.getPaymentModes().isEmpty() && paymentConfig.getPaymentModes().get(0) != null && paymentConfig.getPaymentModes().get(0) == PaymentMode.PAYMENT_OPTIONAL;
        }
    }

    /**
     * Builds the native Google Pay request from the display total, country "US" and CURRENCY_CODE;
     * the result comes back under the native Google Pay request code. The price is a plain double
     * string, so 12.5 becomes "12.5".
     */
    private void sendPaymentRequestAndroidPayNative() {
        isAndroidPaySelected = true;
        isBrainTreePaySelected = false;
        String price = OrderManager.getOrderManagerInstance().getDisplayTotalAmount() + "";
        GooglePay googlePay = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGooglePayEnvironment();
        // The merchant id is written onto the brand's shared GooglePay object before PaymentsUtil
        // builds the request JSON.
        googlePay.setGatewayMerchantId(googlePayMerchantId);
        String paymentDataRequestStr = PaymentsUtil.getPaymentDataRequest(googlePay, price, "US", CURRENCY_CODE);
        if (paymentDataRequestStr != null) {
            // Request payment token
            PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestStr);
            // Nothing is launched when the request JSON or the parsed request is null.
            if (request != null) {
                AutoResolveHelper.resolveTask(
                        mPaymentsClientGooglePayNative.loadPaymentData(request),
                        OrderPaymentActivity.this,
                        LOAD_PAYMENT_DATA_GOOGLE_PAY_NATIVE_REQUEST_CODE);
            }
        }
    }

    /**
     * Creates a BraintreeFragment with the client token and fetches its tokenization parameters
     * asynchronously. It then launches Google Pay with those parameters; the PaymentData returned
     * is tokenized in onActivityResult.
     */
    private void sendPaymentRequestAndroidPayBraintree() {
        try {
            isAndroidPaySelected = true;
            isBrainTreePaySelected = false;
            braintreeFragment = BraintreeFragment.newInstance(OrderPaymentActivity.this, brainTreeClientToken);
            braintreeFragment.addListener(paymentMethodNonceCreatedListener);
            GooglePayment.getTokenizationParameters(braintreeFragment, (tokenizationParameters, allowedCardNetworks) -> {
                // The price here comes from getTotalAmount, unlike the native request, which uses
                // the display total.
                String price = OrderManager.getOrderManagerInstance().getTotalAmount() + "";

                // The transaction is marked final and allows plain and tokenized cards on the
                // networks returned by the BraintreeFragment.
                PaymentDataRequest.Builder request = PaymentDataRequest.newBuilder()
                        .setTransactionInfo(
                                TransactionInfo.newBuilder()
                                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                        .setTotalPrice(price)
                                        .setCurrencyCode(CURRENCY_CODE)
                                        .build())
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .setCardRequirements(
                                CardRequirements.newBuilder()
                                        .addAllowedCardNetworks(allowedCardNetworks)
                                        .build());
                request.setPaymentMethodTokenizationParameters(tokenizationParameters);
                AutoResolveHelper.resolveTask(
                        mPaymentsClientGooglePayNative.loadPaymentData(request.build()),
                        OrderPaymentActivity.this,
                        LOAD_PAYMENT_DATA_GOOGLE_PAY_BRAINTREE_REQUEST_CODE);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Looks up the user's default gift card. Offline, or when the request throws, it goes to
     * onGiftCardError, which still continues the flow; when unbound it binds and the connection
     * callback calls this again.
     */
    private void getGiftCard() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (giftCardService != null) {
                try {
                    showProgressDialog(getString(R.string.prog_title_get_gift_card));
                    giftCardService.setGiftCardListener(this);
                    giftCardService.getMyGiftCard(null);
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.e(TAG, e.getErrorMessage());
                    onGiftCardError(e);
                }
            } else {
                Intent giftCardServiceIntent = new Intent(this, GiftCardService.class);
                bindService(giftCardServiceIntent, giftCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            Log.e(TAG, "No internet");
            onGiftCardError(null);
        }
    }

    private final ServiceConnection giftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            giftCardService = (GiftCardService) ((LocalBinder) service).getService();
            if (giftCardService != null) {
                giftCardService.setGiftCardListener(OrderPaymentActivity.this);
                getGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            giftCardService = null;
        }
    };

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:true" + connectionResult.getErrorMessage());
    }

    /**
     * Keeps the card as the default only when it has an identifier; in every case the user is
     * treated as authenticated and validation continues.
     */
    @Override
    public void onGiftCardSuccess(GiftCardResponse response) {
        if (response != null && response.getCardIdentifier() != null) {
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(response);
        }
        isAuthenticated = true;
        validateEmailAndPhoneNumber();
    }

    /**
     * A failed lookup does not block payment: the flow continues without a default gift card.
     */
    @Override
    public void onGiftCardError(IncentivioException incentivioException) {
        isAuthenticated = true;
        validateEmailAndPhoneNumber();
    }

    /**
     * Starts reCAPTCHA only when the config is active, has a non-empty key id and enables it for
     * payment. The handle arrives asynchronously, and until it does the makeOrderPayment overloads
     * send a null token.
     */
    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
        }

    }
}
