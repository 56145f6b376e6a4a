/*
 * Builds the Google Pay API (version 2) JSON requests for card payments tokenized through the
 * brand's payment gateway, and reads the gateway token out of the returned PaymentData.
 */
package com.ce.android.base.app.util.payment.googlepay;

import android.util.Log;

import com.ce.android.base.app.util.GooglePay;
import com.google.android.gms.wallet.PaymentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsUtil {

    private static final String TAG = "PaymentsUtil";

    /**
     * Card networks offered in both the ready-to-pay request and the payment data request.
     */
    private static final JSONArray ALLOWED_CARD_NETWORKS = new JSONArray()
            .put("AMEX").put("DISCOVER").put("JCB").put("MASTERCARD").put("VISA");
    private static final JSONArray ALLOWED_AUTH_METHODS = new JSONArray()
            .put("PAN_ONLY").put("CRYPTOGRAM_3DS");

    /**
     * Every request starts from API version 2.0. A new object is made on each call, so the keys
     * one request adds never leak into another.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * Card method without a tokenization specification. getIsReadyToPayRequest uses it as it is;
     * getPaymentDataRequest adds the gateway specification to its own fresh copy.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", ALLOWED_AUTH_METHODS)
                .put("allowedCardNetworks", ALLOWED_CARD_NETWORKS);
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    /**
     * Returns null instead of a request if building the JSON throws a JSONException.
     */
    public static JSONObject getIsReadyToPayRequest() {
        try {
            return getBaseRequest().put("allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The price string is passed through unchanged with status FINAL. The whole request is
     * returned as a JSON string, or as null when a JSONException is thrown.
     */
    public static String getPaymentDataRequest(GooglePay googlePay, String price, String countryCode, String currencyCode) {
        try {
            // The gateway name and the merchant id at that gateway both come from the brand's
            // GooglePay settings.
            JSONObject tokenizationSpecification = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", googlePay.getGateway())
                            .put("gatewayMerchantId", googlePay.getGatewayMerchantId()));
            JSONObject cardPaymentMethod = getBaseCardPaymentMethod()
                    .put("tokenizationSpecification", tokenizationSpecification);
            JSONObject transactionInfo = new JSONObject()
                    .put("totalPrice", price)
                    .put("totalPriceStatus", "FINAL")
                    .put("countryCode", countryCode)
                    .put("currencyCode", currencyCode);
            JSONObject request = getBaseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod))
                    .put("transactionInfo", transactionInfo);
            // merchantInfo is added only when a merchant name is set, so a null name leaves the
            // key out entirely.
            if (googlePay.getMerchantName() != null) {
                request.put("merchantInfo", new JSONObject().put("merchantName", googlePay.getMerchantName()));
            }
            return request.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns paymentMethodData.tokenizationData.token of the payment data, or null when there is
     * none.
     */
    public static String getPaymentToken(PaymentData paymentData) {
        // Null payment data, or data with no JSON, gives null before any parsing.
        if (paymentData == null || paymentData.toJson() == null) {
            return null;
        }
        // A missing key anywhere along paymentMethodData, tokenizationData, token throws a
        // JSONException, which is logged; the method then returns null.
        try {
            return new JSONObject(paymentData.toJson())
                    .getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData")
                    .getString("token");
        } catch (JSONException e) {
            Log.e(TAG, "No payment token in payment data", e);
            return null;
        }
    }
}
