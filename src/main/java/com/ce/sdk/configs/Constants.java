/*
 * Collects the SDK's fixed strings and numbers in one interface: HTTP header names and values,
 * REST path templates with placeholders in braces, integer service codes, broadcast action names,
 * extra and parameter keys, and the status words for messages, offers and app compatibility.
 * Fields declared in an interface are implicitly public, static and final, so every value here is
 * a compile-time constant. Code reads them as Constants.NAME, or by the bare name in an
 * implementing class. The interface holds no methods and no mutable state; its values take effect
 * only where other code reads them.
 */
package com.ce.sdk.configs;

public interface Constants {






    /**
     * Header names paired with their values. Accept with the JSON value asks for JSON responses.
     * Content-Type with the form-urlencoded value marks a body written as key=value pairs joined
     * by &, the encoding used for OAuth token requests.
     */
    static final String KEY_REQUEST_HEADER_ACCEPT = "Accept";
    static final String VALUE_REQUEST_HEADER_ACCEPT_JSON = "application/json";
    static final String KEY_REQUEST_HEADER_CONTENT_TYPE = "Content-Type";
    static final String VALUE_REQUEST_HEADER_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";
    /**
     * Custom header or parameter names. Where a fixed value goes with one, it sits on the next
     * line: PLATFORM_NAME_ANDROID for KEY_PLATFORM, and HEADER_DEVICE_VALUE for HEADER_DEVICE.
     */
    static final String KEY_LANGUAGE_CODE_MIN_MAX = "inc-user-language";
    static final String KEY_PLATFORM = "platform";
    static final String PLATFORM_NAME_ANDROID = "Android";
    static final String KEY_SDK_VERSION = "sdkversion";
    static final String KEY_REQUEST_HEADER_AUTHORIZATION = "Authorization";
    /**
     * Authorization scheme words. By HTTP convention the header value is the scheme, a space, then
     * the credential: Bearer followed by an access token, or Basic followed by the Base64 of
     * id:secret.
     */
    static final String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BEARER = "Bearer";
    static final String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BASIC = "Basic";
    static final String KEY_REQUEST_HEADER_CLIENT_ID = "CLIENTID";
    static final String HEADER_DEVICE = "inc-device";
    static final String HEADER_DEVICE_VALUE = "Android";
    static final String HEADER_RECAPTCHA_TOKEN = "g-recaptcha-token";
    static final String EXTRA_RECAPTCHA_TOKEN = "extra_recaptcha_token";

    /**
     * Already percent-encoded: %20 is a space, so the scope reads "read write" once decoded.
     * Passing it through a URL encoder again would turn the % into %25 and send read%2520write.
     */
    static final String OAUTH_SCOPE_READ_AND_WRITE = "read%20write";
    /**
     * Values for the OAuth 2.0 grant_type field. password exchanges user credentials for tokens,
     * and refresh_token trades a refresh token for a new access token.
     */
    static final String OAUTH_GRANT_TYPE_PASSWORD = "password";
    static final String OAUTH_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /**
     * Path templates in which names in braces mark values to fill in. Several placeholders reuse
     * the text of KEY_ constants below: {clientId} equals KEY_CLIENT_ID, {userId} equals
     * KEY_USER_ID and {deviceId} equals KEY_DEVICE_ID.
     */
    static final String USER_SIGNIN_URL = "/incentivio-user-api/clients/{clientId}/users/login";
    static final String USER_SIGN_UP_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts";
    static final String USER_ACCOUNT_MANAGEMENT_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts/{userId}";
    /**
     * Register and unregister hold the same path string, so the two cannot be told apart by their
     * value alone.
     */
    static final String DEVICE_REGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    static final String DEVICE_UNREGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    /**
     * The plain catalog query takes storeIds while the cached one takes storeId; both are filled
     * from {store_id}, whose name matches KEY_STORE_ID. {lang_code} and {local_date} match
     * KEY_LANG_CODE and KEY_LOCAL_DATE.
     */
    static final String CATALOG_URL = "/catalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeIds={store_id}";
    /**
     * Adds {checksum} and an {includeChildElements} flag to the catalog query. This placeholder is
     * camelCase, unlike {include_child_elements} in GROUP_URL, which matches
     * KEY_INCLUDE_CHILD_ELEMENTS.
     */
    static final String CACHE_CATALOG_URL = "/cachedcatalogs/compressed?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeId={store_id}&includeChildElements={includeChildElements}&checksum={checksum}";
    /**
     * Repeating the status parameter lists several statuses in one query. New messages are those
     * UNDELIVERED or DELIVERED, while READ_MSG_URL asks only for READ. Both sort by updatedDate
     * descending and page with {count} and {page}.
     */
    static final String NEW_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";
    static final String READ_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";
    static final String MESSAGE_DETAIL_URL = "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";
    static final String MESSAGE_STATUS_UPDATE_URL = "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";
    /**
     * The offer lists differ only in their status filters, and each sets hasoffercost=false. New
     * takes DISTRIBUTED and READ, saved takes DISTRIBUTED_SAVED and SAVED, and expired takes six
     * redeemed or expired statuses.
     */
    static final String NEW_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED&status=READ";
    static final String SAVED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
    static final String EXPIRED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
    static final String CHECK_IN_URL = "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
    static final String UPDATE_OFFER_STATUS_URL = "/incentivio-offers-api/clients/{clientId}/distrubutedoffers/changestatus";
    static final String UPLOAD_IMAGE = "/incentivio-mobile-api/clients/{clientId}/media?source=s3";
    static final String DELETE_ACCOUNT_URL = "/useraccounts";
    static final String APP_CONFIG_URL = "/incentivio-mobile-api/clients/{clientId}/webappconfig";

    static final String ERROR_MESSAGE_URL = "/incentivio-mobile-api/appdisplaymessage/{clientId}?checksum={checksum}";

    static final String CREDIT_CARD_URL = "/incentivio-mobile-api/paymentinstruments";
    /**
     * {paymentinstrumentid} selects one stored instrument under the CREDIT_CARD_URL collection
     * path.
     */
    static final String CREDIT_CARD_ACTIONS_URL = "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";

    static final String PRESET_ORDER_URL = "/presetorder/{code}?languagecode={languageCode}";
    /**
     * Deleting and viewing an order use the identical /orders/{order_id} path; {order_id} matches
     * KEY_ORDER_ID.
     */
    static final String ORDER_DELETE_URL = "/orders/{order_id}";
    static final String CALCULATE_ORDER_TOTAL_URL = "/orders/{order_id}/calculatetotal";
    static final String ADD_ORDER_ITEM_URL = "/orders/{order_id}/orderitems?languageCode={languageCode}";
    static final String ORDER_ITEMS_UPDATE_URL = "/orders/{order_id}/updateorderitems";
    static final String ORDER_ITEM_DELETE_URL = "/orders/{order_id}/orderitems/{item_id}";
    static final String VIEW_ORDER_URL = "/orders/{order_id}";
    static final String ORDER_PAYMENT_URL = "/orders/{order_id}/makepayment";
    static final String ORDER_HISTORY_URL = "/orders-history?*";
    static final String ORDER_HISTORY_WITH_PAGING_URL = "/orders-history?count={count}&page={page}";
    /**
     * Ends with a slash so an id can be appended as the next path segment. CREATE_ORDER_URL has no
     * trailing slash.
     */
    static final String CREATE_ORDER_UPDATE_URL = "/incentivio-mobile-api/orders/";
    static final String CREATE_ORDER_URL = "/orders";
    static final String ORDER_AVAILABILITY_ASAP_URL = "/locations/{locationid}/orderavailability/asap";
    static final String ORDER_AVAILABILITY_URL = "/locations/{store_id}/orderavailability";
    /**
     * RESEND_CODE_URL ends in / and VERIFY_CODE_URL ends in ?. Text concatenated onto the first
     * becomes a path segment, and text concatenated onto the second becomes its query string.
     */
    static final String RESEND_CODE_URL = "/incentivio-mobile-api/useraccounts/";
    static final String VERIFY_CODE_URL = "/incentivio-mobile-api/verifyUserAccountWithCode?";

    /**
     * Ends on an open cardIdentifier= parameter, so the card id is concatenated as is: appending
     * 12345 yields ...&cardIdentifier=12345. An id containing & or spaces would need encoding
     * before it is appended.
     */
    static final String GIFT_CARD_URL = "/incentivio-mobile-api/mygiftcard?sourceType=MOBILE&cardIdentifier=";
    static final String ORDER_OFFERS_APPLY_URL = "/incentivio-mobile-api/orders/{order_id}/applydiscount";
    static final String ORDER_OFFERS_REMOVE_URL = "/incentivio-mobile-api/orders/{order_id}/removediscount";
    static final String ORDER_OFFERS_URL = "/incentivio-mobile-api/orderoffers";
    static final String SEND_PUSH_URL = "/incentivio-mobile-api/sendpushnotification";
    static final String GIFT_CARD_PURCHASE_URL ="/incentivio-mobile-api/purchase/ecard";
    static final String GIFT_CARD_ADD_EXISTING_URL = "/incentivio-mobile-api/giftcard/paymentinstruments";
    static final String GIFT_CARD_ADD_VALUE_URL = "/incentivio-mobile-api/giftcard/add-value";
    /**
     * Uses the short names {lat} and {lon}. LOCATION_URL uses {latitude} and {longitude}, which
     * match KEY_LATITUDE and KEY_LONGITUDE.
     */
    static final String CHECK_WITHIN_DELIVERY_RADIUS_URL = "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";

    /**
     * Every placeholder name equals a KEY_ constant: count, latitude, longitude, page, radius,
     * lang_code, isCatering and isMenuBrowsing. Results are requested sorted by title in
     * descending order.
     */
    static final String LOCATION_URL = "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}&iscatering={isCatering}&ismenubrowsing={isMenuBrowsing}";
    /**
     * Like GIFT_CARD_URL, ends on an open parameter, so the location id is concatenated directly
     * after locationId=.
     */
    static final String EXTERNAL_LINKS_URL = "/incentivio-mobile-api/externallinks?externalLinkType=DELIVERY&locationId=";

    static final String GROUP_URL = "/groups/{group_id}?localDate={local_date}&includeChildElements={include_child_elements}";

    static final String GET_RECOMMENDATIONS_URL = "/incentivio-mobile-api/ml/mobile/user/basket";
    static final String SEND_RECOMMENDATIONS_URL = "/incentivio-mobile-api/ml/mobile/user/update/order";

    /**
     * The type and subtype halves of application/json, held apart from the full
     * VALUE_REQUEST_HEADER_ACCEPT_JSON string.
     */
    static final String TEXT_APPLICATION = "application";
    static final String TEXT_JSON = "json";

    /**
     * Integer service codes. The values in this block are all distinct, run from 1 to 22 with 13
     * not used, and are listed out of numeric order. A new code should take a value none of these
     * holds.
     */
    static final int STORES_SERVICE = 17;
    static final int AUTHENTICATION_SERVICE = 16;
    static final int DISTRIBUTED_OFFER_REDEEM_SERVICE = 15;
    static final int APP_COMPATIBILITY_SERVICE = 14;
    static final int GCM_DEVICE_UNREGISTER_SERVICE = 12;
    static final int GCM_DEVICE_REGISTER_SERVICE = 11;
    static final int DISTRIBUTED_OFFER_SERVICE = 10;
    static final int DISTRIBUTED_MSG_SERVICE = 8;
    static final int ACTIVITY_BASED_CONTENT_SERVICE = 9;
    static final int APP_CONTENT_SERVICE = 7;
    static final int EXPIRED_OFFERS_SERVICE = 6;
    static final int SAVED_OFFERS_SERVICE = 5;
    static final int NEW_OFFERS_SERVICE = 4;
    static final int GIF_IMAGE_SERVICE = 3;
    static final int POINT_SERVICE = 2;
    static final int MESSAGE_SERVICE = 1;
    static final int GROUP_SERVICE = 18;
    /**
     * These four omit static final but, as interface fields, are still public static final
     * constants.
     */
    int BEACON_DETECTOR_SERVICE=22;
    int SURVEY_SERVICE=19;
    int SURVEY_SUBMIT_SERVICE=20;
    int COPY_ORDER_SERVICE=21;

    /**
     * 200 is the HTTP OK status code.
     */
    static final int SUCCESS_STATUS = 200;

    static final String PREFS_KEY_USER_COOKIE= "cookie";

    /**
     * Action names for broadcasts. Every string in this block differs from the others, so a
     * receiver filtering on one action gets only that event. Most use a dotted package-style form,
     * with prefixes varying between com.incentivio.sdk and com.ce.sdk.
     */
    static final String BROADCAST_ACTION_NEW_OFFERS = "com.incentivio.sdk.core.offers.broadcast_read_offers";
    static final String BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE = "com.ce.sdk.services.language.broadcast_error_messages";
    static final String BROADCAST_ACTION_GET_SAVED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_get_saved_offers";
    static final String BROADCAST_ACTION_SIGN_IN = "com.incentivio.sdk.core.user.broadcast_sign_in";
    static final String BROADCAST_ACTION_SIGN_UP = "com.incentivio.sdk.core.user.broadcast_sign_up";
    static final String BROADCAST_ACTION_NEW_MESSAGES = "com.incentivio.sdk.core.messages.new";
    static final String BROADCAST_ACTION_READ_MESSAGES = "com.incentivio.sdk.core.messages.read";
    static final String BROADCAST_ACTION_MESSAGES_STATUS = "com.incentivio.sdk.core.messages.status";
    static final String BROADCAST_ACTION_MESSAGE_DETAIL = "com.incentivio.sdk.core.messages.details";
    static final String BROADCAST_ACTION_OFFER_STATUS_UPDATE = "com.incentivio.sdk.core.offers.broadcast_offer_status_update";
    static final String BROADCAST_ACTION_CHECK_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_catalog";
    static final String BROADCAST_ACTION_CHECK_GROUP = "com.incentivio.sdk.services.mobilelist.broadcast_group";
    static final String BROADCAST_ACTION_CHECK_CACHE_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog";
    static final String BROADCAST_ACTION_CHECK_IN = "com.incentivio.sdk.services.checkin.broadcast_check_in";
    static final String BROADCAST_ACTION_DEVICE_REGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_register";
    static final String BROADCAST_ACTION_DEVICE_UNREGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_unregister";
    static final String BROADCAST_ACTION_EXPIRED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_expired_offers";
    static final String BROADCAST_ACTION_GET_USER_ACC_DETAILS = "com.incentivio.sdk.core.offers.broadcast_get_acc_details";
    static final String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS = "com.incentivio.sdk.core.offers.broadcast_update_acc_details";
    static final String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE = "com.incentivio.sdk.core.offers.broadcast_update_acc_details_image";
    static final String BROADCAST_ACTION_SEND_PUSH = "com.incentivio.sdk.send.push";
    static final String BROADCAST_ACTION_ORDER_LOCATION = "com.incentivio.sdk.services.order.location";
    static final String BROADCAST_ACTION_WITHIN_DELIVERY_RADIUS = "com.incentivio.sdk.services.order.location.within.radius";
    static final String BROADCAST_ACTION_DELETE_ACCOUNT = "com.ce.sdk.services.user.deleteaccount";
    static final String BROADCAST_ACTION_ORDER_CREATE = "com.incentivio.sdk.services.order.create";
    static final String BROADCAST_ACTION_ORDER_DELETE = "com.incentivio.sdk.services.order.delete";
    static final String BROADCAST_ACTION_ORDER_VIEW = "com.incentivio.sdk.services.order.view";
    static final String BROADCAST_ACTION_ORDER_ADD_ITEM = "com.incentivio.sdk.services.order.add_item";
    static final String BROADCAST_ACTION_ORDER_DELETE_ITEM = "com.incentivio.sdk.services.order.delete_item";
    static final String BROADCAST_ACTION_ORDER_TOTAL_CALCULATE = "com.incentivio.sdk.services.order.total";
    static final String BROADCAST_ACTION_ORDER_ITEMS_UPDATE = "com.incentivio.sdk.services.order.update";
    static final String BROADCAST_ACTION_ORDER_MAKE_PAYMENT = "com.incentivio.sdk.services.order.make_payment";
    static final String BROADCAST_ACTION_ORDER_HISTORY = "com.incentivio.sdk.services.order.history";
    static final String BROADCAST_ACTION_ORDER_AVAILABILITY = "com.incentivio.sdk.services.order.availability";
    static final String BROADCAST_ACTION_ORDER_AVAILABILITY_ASAP = "com.incentivio.sdk.services.order.availability.asap";
    static final String BROADCAST_ACTION_ORDER_HISTORY_FOR_HOME = "com.incentivio.sdk.services.order.history.for.home";
    static final String BROADCAST_ACTION_EASY_ORDER = "com.incentivio.sdk.services.order.easy";
    static final String BROADCAST_ACTION_ORDER_OFFERS = "com.incentivio.sdk.core.order.broadcast_order_offers";
    static final String BROADCAST_ACTION_ORDER_OFFERS_REMOVE = "com.incentivio.sdk.core.order.broadcast_order_offers_remove";
    static final String BROADCAST_ACTION_ORDER_OFFERS_APPLY = "com.incentivio.sdk.core.order.broadcast_order_offers_apply";
    static final String BROADCAST_ACTION_ORDER_UPDATE = "com.incentivio.sdk.core.order.broadcast_order_update";
    static final String BROADCAST_ACTION_EXTERNAL_LINKS = "com.ce.sdk.services.external_links";
    static final String BROADCAST_ACTION_GET_GIFT_CARD = "com.ce.sdk.services.giftcard.check_my_card";
    static final String BROADCAST_ACTION_PURCHASE_GIFT_CARD = "com.ce.sdk.services.giftcard.purchase";
    static final String BROADCAST_ACTION_CARD_ADD = "com.ce.sdk.domain.payment.broadcast_card_add";
    static final String BROADCAST_ACTION_CARD_LIST = "com.ce.sdk.domain.payment.broadcast_card_list";
    static final String BROADCAST_ACTION_MARK_IM_HERE = "com.ce.sdk.services.order.imhere";
    static final String BROADCAST_ACTION_CARD_DELETE = "com.ce.sdk.domain.payment.broadcast_card_delete";


    /**
     * These two reuse the text of app class names as action strings, and BROADCAST_ACTION_SECURE
     * is a bare word. They are still plain strings matched by value like the others.
     */
    static final String BROADCAST_ACTION_SIGN_OUT = "com.ce.android.base.app.fragment.DeleteAccountBottomSheet";
    static final String BROADCAST_ACTION_SCHEDULE_TIME_SELECT = "com.ce.android.base.app.fragment.TimeSlotFragment";
    static final String BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD = "com.ce.sdk.domain.user.broadcast_profile_image_upload";
    static final String BROADCAST_ACTION_APP_CONFIG = "com.ce.sdk.services.appconfigs";
    static final String BROADCAST_ACTION_COPY_ORDER = "com.incentivio.sdk.services.order.copy";
    static final String BROADCAST_ACTION_SECURE = "SecureStatusBroadcastAction";

    static final String URL_SECURE_STATUS = "/incentivio-payrisk-manager/moneris/check3dsenrollstatus";

    /**
     * Keys for extras carrying request objects and responses. The request and response sides of
     * sign-in and sign-up use separate keys.
     */
    static final String EXTRA_USER_SIGN_IN = "signInRequestObject";
    static final String EXTRA_USER_SIGN_UP = "signUpRequestObject";
    static final String EXTRA_BROADCAST_USER_SIGN_IN = "INCSignInResponse";
    static final String EXTRA_BROADCAST_USER_SIGN_UP = "INCSignUpResponse";
    static final String EXTRA_DEVICE_REGISTER = "deviceRegisterRequestObject";
    static final String EXTRA_MESSAGES = "messages";
    static final String EXTRA_USER_MANAGEMENT = "userManagementRequestObject";
    static final String EXTRA_CHECK_IN = "checkInRequestObject";

    static final String EXTRA_OFFERS = "offersRequestObject";
    static final String EXTRA_OFFERS_URL = "offersRequestObject";

    /**
     * Parameter keys, many equal to a placeholder name in the templates above: KEY_PAGE and
     * KEY_COUNT match {page} and {count}. KEY_LANGUAGE_CODE (languageCode) and KEY_LANG_CODE
     * (lang_code) match different templates.
     */
    static final String KEY_LANGUAGE_CODE = "languageCode";
    static final String KEY_IS_CATERING = "isCatering";
    static final String KEY_IS_MENU_BROWSING = "isMenuBrowsing";
    static final String KEY_STORE_ID = "store_id";
    static final String KEY_LONGITUDE = "longitude";
    static final String KEY_LATITUDE = "latitude";
    static final String KEY_PAGE = "page";
    static final String KEY_COUNT = "count";
    static final String KEY_LANG_CODE = "lang_code";
    static final String KEY_DISTRIBUTED_MESSAGE_ID = "distributedMessageId";
    static final String KEY_GROUP_ID = "group_id";
    static final String KEY_INCLUDE_CHILD_ELEMENTS = "include_child_elements";
    static final String KEY_USER_ID = "userId";
    static final String KEY_CLIENT_ID = "clientId";
    static final String KEY_DEVICE_ID = "deviceId";
    static final String KEY_LOCAL_DATE = "local_date";

    static final String KEY_DISTRIBUTED_OFFER_CODE  = "distributedOfferCode";

    static final String EXTRA_OFFERS_TYPE = "offerType";
    static final String EXTRA_SHARE_MESSAGE_REQUEST = "shareMessageRequest";
    static final String EXTRA_MESSAGE_ID = "message.id";
    static final String EXTRA_MERCHANT_ID = "message.merchant.id";
    static final String EXTRA_USER_ID = "user.id";

    /**
     * Status words for distributed messages and offers. NEW, READ and DELETED appear in both
     * groups with the same text.
     */
    static final String DIST_MESSAGE_STATUS_NEW = "NEW";
    static final String DIST_MESSAGE_STATUS_DELETED = "DELETED";
    static final String DIST_MESSAGE_STATUS_READ = "READ";

    static final String DIST_MESSAGE_TYPE_PRIVATE = "PRIVATE";
    static final String DIST_MESSAGE_TYPE_SHAREABLE = "SHAREABLE";
    static final String DIST_MESSAGE_TYPE_REFERRAL = "REFERRAL";

    static final String DIST_OFFER_STATUS_NEW = "NEW";
    static final String DIST_OFFER_STATUS_READ = "READ";
    static final String DIST_OFFER_STATUS_DELETED = "DELETED";
    static final String DIST_OFFER_STATUS_EXPIRED = "EXPIRED";
    static final String DIST_OFFER_STATUS_SAVED = "SAVED";
    static final String DIST_OFFER_STATUS_USER_REDEEMED = "USER_REDEEMED";
    static final String DIST_OFFER_STATUS_SYS_REDEEMED = "SYSTEM_REDEEMED";

    static final String POINT_HISTORY_STATUS_EXPIRED = "EXPIRED";

    /**
     * Uppercase values for app compatibility: compatible, upgrade required, upgrade recommended,
     * or none.
     */
    static final String APP_COMPATIBILITY_COMPATIBLE = "COMPATIBLE";
    static final String APP_COMPATIBILITY_UPGRADE_REQUIRED = "UPGRADE_REQUIRED";
    static final String APP_COMPATIBILITY_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";
    static final String APP_COMPATIBILITY_NONE = "NONE";

    static final String DEVICE_TYPE = "android";

    /**
     * Composite offer statuses that also appear in the offer list filters above: DISTRIBUTED_SAVED
     * in SAVED_OFFERS_URL and SAVED_USER_REDEEMED in EXPIRED_OFFERS_URL.
     */
    static final String DELETE_STATUS = "DELETED";
    static final String DISTRIBUTED_SAVED_STATUS = "DISTRIBUTED_SAVED";
    static final String SAVED_USER_REDEEMED_STATUS = "SAVED_USER_REDEEMED";

    static final String MY_PREF = "myPreference";

    static final String KEY_ACCOUNT_ID  = "accountId";
    static final String KEY_ORDER_ID  = "order_id";
    static final String KEY_RADIUS  = "radius";
    static final String KEY_OFFER_ID  = "offerId";
    static final String KEY_DISTRIBUTED_OFFER_ID  = "distributedOfferId";
    static final String KEY_ORDERID="orderID";
    static final String KEY_ACCESS_CODE="access_code";
    static final String KEY_SURVEY_ID="surveyID";

    /**
     * Action identifiers for message operations under a messages prefix. ACTION_NEW_MSG,
     * ACTION_READ_MSG and ACTION_MESSAGE_DETAIL equal the tails of the matching BROADCAST_ACTION_
     * message strings.
     */
    static final String ACTION_NEW_MSG = "messages.new";
    static final String ACTION_MESSAGE_DETAIL = "messages.details";
    static final String ACTION_READ_MSG = "messages.read";
    static final String ACTION_MARK_AS_READ = "messages.mark.read";
    static final String ACTION_DELETE  = "messages.mark.delete";

    final static int MESSAGE_LOADING_LIMIT = 5;

    /**
     * Activity event names of the form category:suffix, with the same three suffixes for the
     * social media and product share categories. The check-in name has no suffix.
     */
    static final String ACTIVITY_BASED_EVENT_NAME_SM_FB = "socialmedia:fb";
    static final String ACTIVITY_BASED_EVENT_NAME_SM_TWITTER = "socialmedia:tw";
    static final String ACTIVITY_BASED_EVENT_NAME_SM_GOOGLE_PLUS = "socialmedia:goog";
    static final String ACTIVITY_BASED_EVENT_NAME_PS_FB = "product_share:fb";
    static final String ACTIVITY_BASED_EVENT_NAME_PS_TWITTER = "product_share:tw";
    static final String ACTIVITY_BASED_EVENT_NAME_PS_GOOGLE_PLUS = "product_share:goog";
    static final String ACTIVITY_BASED_EVENT_NAME_CHECK_IN = "check-in";

    /**
     * Prefixes for activity event values: three uppercase letters each for messages, loyalty
     * offers, non-loyalty offers and products, and a lowercase extid for external ids.
     */
    static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_MSG = "MSG";
    static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_LOYALTY = "LOF";
    static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_NON_LOYALTY = "OFF";
    static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_PRODUCT_ID = "PRO";
    static final String ACTIVITY_BASED_EVENT_VALUE_PREFIX_EXTERNAL_ID = "extid";


}
