/*
 * Sends app events through the Facebook SDK's AppEventsLogger. Each log method makes a new logger
 * from the given Context, puts its arguments into a Bundle under the custom keys below, and logs a
 * custom event. Add-to-cart and checkout also log the matching standard SDK event, with their
 * arguments serialized to JSON by Jackson as the content parameter. The nested DeepLinkHandler
 * keeps ad names taken from deep-link URLs in the "myPreference" SharedPreferences file: a single
 * install name and a comma-joined list of launch names.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.model.fblog.FbLogAddToCartRequest;
import com.ce.android.base.app.model.fblog.FbLogCheckoutRequest;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Currency;

public class FacebookEventManager {

    /**
     * These are custom event names. Several parameter keys below share the same string, such as
     * "currency", "order_id" and "basket_value", so the same key name appears across events.
     */
    private static final String EVENT_ADD_TO_CART = "add_to_cart";
    private static final String EVENT_CHECKOUT_INITIATE = "checkout_initiate";
    private static final String EVENT_ORDER_CREATION = "order_creation";
    private static final String EVENT_ORDER_PAYMENT_FAILURE = "order_payment_failure";
    private static final String EVENT_PAYMENT_METHOD_SELECTION = "payment_method_selection";

    private static final String PARAM_ADD_TO_CART_GROUP_NAME = "group_name";
    private static final String PARAM_ADD_TO_CART_ITEM_PRICE = "item_price";
    private static final String PARAM_ADD_TO_CART_ITEM_QUANTITY = "item_quantity";
    private static final String PARAM_ADD_TO_CART_ORDER_ID = "order_id";
    private static final String PARAM_ADD_TO_CART_CURRENCY = "currency";

    private static final String PARAM_CHECKOUT_INITIATE_BASKET_ITEM_COUNT = "basket_items_count";
    private static final String PARAM_CHECKOUT_INITIATE_CURRENCY = "currency";
    private static final String PARAM_CHECKOUT_INITIATE_BASKET_VALUE = "basket_value";
    private static final String PARAM_CHECKOUT_INITIATE_ORDER_TYPE = "order_type";
    private static final String PARAM_CHECKOUT_INITIATE_ORDER_ID = "order_id";

    private static final String PARAM_ORDER_CREATION_ORDER_TYPE = "order_type";
    private static final String PARAM_ORDER_CREATION_ORDER_ID = "order_id";

    private static final String PARAM_PAYMENT_METHOD_SELECTION = "payment_type";

    private static final String PARAM_ORDER_PAYMENT_FAILURE_ORDER_TYPE = "order_type";
    private static final String PARAM_ORDER_PAYMENT_FAILURE_ORDER_ID = "order_id";
    private static final String PARAM_ORDER_PAYMENT_FAILURE_CURRENCY = "currency";
    private static final String PARAM_ORDER_PAYMENT_FAILURE_BASKET_VALUE = "basket_value";

    private static final String PARAM_PURCHASE_BASKET_VALUE = "basket_value";
    private static final String PARAM_PURCHASE_ORDER_TYPE = "order_type";
    private static final String PARAM_PURCHASE_ITEM_COUNT = "basket_items_count";
    private static final String PARAM_PURCHASE_OFFER_SAVINGS = "basket_offer_savings";


    /**
     * Created eagerly, and the constructor is private, so getInstance is the only access. No
     * fields are kept between calls.
     */
    private static FacebookEventManager logInstance = new FacebookEventManager();

    private FacebookEventManager() {

    }

    public static FacebookEventManager getInstance() {
        return logInstance;
    }

    public void logOrderCreation(Context context, String orderType, String orderId) {
        // A new logger is made per call from whichever Context is passed in.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ORDER_CREATION_ORDER_TYPE, orderType);
        bundle.putString(PARAM_ORDER_CREATION_ORDER_ID, orderId);
        logger.logEvent(EVENT_ORDER_CREATION, bundle);
    }

    public void logAddToCart(Context context, double itemPrice, String orderId, String currency, String groupName, int quantity) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putDouble(PARAM_ADD_TO_CART_ITEM_PRICE, itemPrice);
        bundle.putString(PARAM_ADD_TO_CART_ORDER_ID, orderId);
        bundle.putString(PARAM_ADD_TO_CART_CURRENCY, currency);
        bundle.putString(PARAM_ADD_TO_CART_GROUP_NAME, groupName);
        bundle.putInt(PARAM_ADD_TO_CART_ITEM_QUANTITY, quantity);
        // The value to sum is price times quantity: for example, itemPrice 2.5 and quantity 3 log
        // 7.5. The standard event below logs itemPrice alone, 2.5.
        logger.logEvent(EVENT_ADD_TO_CART, (itemPrice * quantity), bundle);

         /* Standard Facebook event for Add To Cart */
        Bundle fbBundle = new Bundle();
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, groupName);
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // This text is kept as the content when serialization throws. The exception is swallowed
        // so the event is still logged and the caller never sees a failure.
        String checkOutJson = "error in generating content";
        try {
            FbLogCheckoutRequest addToCartData = new FbLogCheckoutRequest();
            addToCartData.setItem_price(itemPrice);
            addToCartData.setOrder_id(orderId);
            addToCartData.setCurrency(currency);
            addToCartData.setGroup_name(groupName);
            addToCartData.setItem_quantity(quantity);
            // Jackson serializes whatever properties the request object exposes, and a new
            // ObjectMapper is built on each call.
            checkOutJson = (new ObjectMapper()).writeValueAsString(addToCartData);
        } catch (Exception e) {

        }
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, checkOutJson);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, itemPrice, fbBundle);
    }

    public void logCheckoutInitiate(Context context, int basketItemCount, String currency, double basketValue, String orderType, String orderId) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_CHECKOUT_INITIATE_BASKET_ITEM_COUNT, basketItemCount);
        bundle.putString(PARAM_CHECKOUT_INITIATE_CURRENCY, currency);
        bundle.putDouble(PARAM_CHECKOUT_INITIATE_BASKET_VALUE, basketValue);
        bundle.putString(PARAM_CHECKOUT_INITIATE_ORDER_TYPE, orderType);
        bundle.putString(PARAM_CHECKOUT_INITIATE_ORDER_ID, orderId);
        // basketValue is both the summed value and a parameter of the custom event.
        logger.logEvent(EVENT_CHECKOUT_INITIATE, basketValue, bundle);
         /* Standard Facebook event for Checkout Initiation */
        Bundle newBundle = new Bundle();
        newBundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, basketItemCount);
        newBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // Set to 1 when basketValue is above zero and 0 otherwise. For example, 0.0 gives 0.
        newBundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, basketValue > 0 ? 1 : 0);
        // The content type is always the fixed string "Checkout".
        newBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Checkout");
        newBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);

        String checkOutJson = "error in generating content";
        try {
            FbLogAddToCartRequest checkOutData = new FbLogAddToCartRequest();
            checkOutData.setBasket_items_count(basketItemCount);
            checkOutData.setCurrency(currency);
            checkOutData.setBasket_value(basketValue);
            checkOutData.setOrder_type(orderType);
            checkOutData.setOrder_id(orderId);
            checkOutJson = (new ObjectMapper()).writeValueAsString(checkOutData);
        } catch (Exception e) {

        }
        newBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, checkOutJson);
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, basketValue, newBundle);
    }

    public void logPaymentMethodSelection(Context context, String paymentMethod) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_PAYMENT_METHOD_SELECTION, paymentMethod);
        logger.logEvent(EVENT_PAYMENT_METHOD_SELECTION, bundle);
    }

    public void logOrderPaymentFailure(Context context, String orderType, String orderId, String currency, double basketValue) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_ORDER_PAYMENT_FAILURE_ORDER_TYPE, orderType);
        bundle.putString(PARAM_ORDER_PAYMENT_FAILURE_ORDER_ID, orderId);
        bundle.putString(PARAM_ORDER_PAYMENT_FAILURE_CURRENCY, currency);
        bundle.putDouble(PARAM_ORDER_PAYMENT_FAILURE_BASKET_VALUE, basketValue);
        // The failed basket's value is logged as both the summed value and a parameter.
        logger.logEvent(EVENT_ORDER_PAYMENT_FAILURE, basketValue, bundle);
    }

    public void logCompleteRegistrationEvent(Context context, String method) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
    }

    public void logPurchase(Context context,int basketItemCount, Double discount, Double amount ,String orderType, String orderId) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_PURCHASE_ITEM_COUNT, basketItemCount);
        // discount and amount are boxed Doubles. Passing them to putDouble unboxes them, so a null
        // throws NullPointerException.
        bundle.putDouble(PARAM_PURCHASE_OFFER_SAVINGS, discount);
        bundle.putDouble(PARAM_PURCHASE_BASKET_VALUE, amount);
        bundle.putString(PARAM_PURCHASE_ORDER_TYPE, orderType);
        // orderId is given to Currency.getInstance as the currency code. It must therefore be an
        // ISO 4217 code, or IllegalArgumentException is thrown. new BigDecimal with DECIMAL64
        // rounds amount to 16 significant digits.
        logger.logPurchase(new BigDecimal(amount, MathContext.DECIMAL64), Currency.getInstance(orderId),bundle);
    }

    public static class DeepLinkHandler {
        /**
         * These two keys live in the shared "myPreference" file used by all methods of this class.
         */
        private static final String PREP_KEY_FB_APP_INSTALL = "app_install_fb_ad_name";
        private static final String PREP_KEY_FB_APP_LAUNCH = "app_launch_fb_ad_name";
        public static void saveAppInstall(String reqUrl) {
            // Only URLs containing "appinstall" or "facebook_install" are stored here.
            // saveAppLaunch applies the opposite test, so each URL goes to exactly one of the two.
            if(reqUrl.contains("appinstall") || reqUrl.contains("facebook_install")) {
                // ad name runs up to the next parameter, or to the end when there is none
                int endIndex = reqUrl.indexOf("&");
                if (endIndex < 0) {
                    endIndex = reqUrl.length();
                }
                String setUrl = reqUrl.substring(reqUrl.indexOf("?")+1, endIndex).replaceAll("fb_ad_name=","");
                SharedPreferences pref = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREP_KEY_FB_APP_INSTALL, setUrl);
                // commit writes synchronously and replaces any earlier install name.
                editor.commit();
            }
        }

        public static String getAppInstall() {
            // Returns null if nothing has been saved or after clearAppInstall.
            return IncentivioAplication.getContext().getSharedPreferences("myPreference",Context.MODE_PRIVATE).getString(PREP_KEY_FB_APP_INSTALL,null);
        }

        public static void clearAppInstall() {
            SharedPreferences pref = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(PREP_KEY_FB_APP_INSTALL);
            editor.commit();
        }

        public static void saveAppLaunch(String reqUrl) {
            if (!reqUrl.contains("appinstall") && !reqUrl.contains("facebook_install")) {
                // ad name runs up to the next parameter, or to the end when there is none,
                // so "?fb_ad_name=a&x=1" stores "a".
                int endIndex = reqUrl.indexOf("&");
                if (endIndex < 0) {
                    endIndex = reqUrl.length();
                }
                String setUrl = reqUrl.substring(reqUrl.indexOf("?") + 1, endIndex).replaceAll("fb_ad_name=", "");
                SharedPreferences pref = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = pref.edit();
                // New names are appended with a comma. A first launch "a" stores "a", and a second
                // launch "b" then stores "a,b". The list grows until clearAppLaunch removes it.
                if (getAppLaunch() == null) {
                    editor.putString(PREP_KEY_FB_APP_LAUNCH, setUrl);
                } else {
                    setUrl = getAppLaunch() + "," + setUrl;
                    editor.putString(PREP_KEY_FB_APP_LAUNCH, setUrl);
                }

                editor.commit();
            }
        }

        public static String getAppLaunch() {
            return IncentivioAplication.getContext().getSharedPreferences("myPreference",Context.MODE_PRIVATE).getString(PREP_KEY_FB_APP_LAUNCH,null);
        }

        /**
         * Removes the whole comma-joined launch list, so the next saveAppLaunch starts it fresh.
         */
        public static void clearAppLaunch() {
            SharedPreferences pref = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(PREP_KEY_FB_APP_LAUNCH);
            editor.commit();
        }
    }
}
