/*
 * Collects the shared string keys, fixed code values and a few numeric settings that other app
 * classes refer to by name instead of repeating literals. Every field in an interface is
 * implicitly public, static and final, so callers read them as Constants.NAME or inherit them by
 * implementing the interface. These are compile-time constants, which Java copies into each class
 * that reads them, so after a value is edited every dependent class must be recompiled or it keeps
 * the old text. Only the string contents are compared at run time: renaming a constant is
 * harmless, but editing its value breaks agreement with any data saved or sent under the old text.
 */
package com.ce.android.base.app.util;

/**
 * Declares no methods; implementing it adds only these names to a class's scope.
 */
public interface Constants {

    String KEY_EMPLOYEE_ATTRIBUTE = "EMPLOYEE";
    /**
     * These hold the uppercase text TRUE and FALSE, not booleans; String.equals is case-sensitive,
     * so lowercase true equals neither, while Boolean.parseBoolean would accept either case.
     */
    String EXTEND_ATTRI_TRUE = "TRUE";
    String EXTEND_ATTRI_FALSE = "FALSE";

    String COMING_FROM_MENU_DRAWER_KEY = "coming_from_menu_drawer";
    /**
     * Uppercase MM is month in the usual Java date pattern letters, while lowercase mm would mean
     * minutes, so the case of each letter must be kept.
     */
    String DATE_FORMAT_APP_REVIEW = "yyyy/MM/dd";
    String IS_AUTO_SIGN_IN_SKIP_KEY = "is_auto_sign_in_skip";
    String IS_COMING_FROM_CHECKOUT_PAGE = "is_coming_from_checkout";
    String DRAWER_PROFILE = "profile";
    String DRAWER_CLOSE = "close";

    /**
     * Key values below mix snake_case, camelCase and dotted spellings; each lookup must reuse the
     * exact string, since a key differing only in case or separator is a different key.
     */
    String IS_REMEMBER_ME_KEY = "remember_me";
    String APP_CONFIG_PREF_KEY = "app_config_pref_key";
    String USERNAME_KEY_FOR_CONFIG = "username_for_config";
    String USERNAME_KEY = "username";
    String PASSWORD_KEY = "password";
    String GCM_REGISTERED_WITH_SERVER = "gcmRegisteredWithServer";
    String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    String MERCHANT_ID_KEY = "merchant_id";
    String OFFER_CODE_KEY = "offer_code";
    String OFFER_STATUS_KEY = "offer_status";
    String TITLE_KEY = "title";
    String MESSAGE_KEY = "message";
    String OFFER_KEY = "offer";
    String CHEK_IN_CODE_KEY = "checkInCode";
    String CODE_FORMAT_KEY = "code_format";
    String CREDIT_CARD_DELETED_KEY = "credit_card_deleted_key";
    String DEVICE_UNIQUE_ID_KEY = "deviceUniqueId";
    String PRODUCT_KEY = "product";
    String IS_NOTIFICATION_LOAD_ON_MESSAGE_FRG = "is_notification_load_on_message_fragment";

    String IS_PUSH_NOTIFICATION_DATA_KEY = "is_push_notification_data";
    String IS_BEACON_NOTIFICATION_DATA_KEY = "is_beacon_notification_data";
    String IS_EXPIRED_OFFER_KEY = "is_expired_offer";
    String IS_SAVED_OFFER_KEY = "is_saved_offer";
    String MESSAGE_CONTENT_KEY = "message_detail";
    String MESSAGE_IMAGE_KEY = "message_image";
    String MESSAGE_DURATION_KEY = "message_duration";
    String MESSAGE_TITLE_KEY = "message_title";
    /**
     * MessageID and OfferID are capitalized, unlike the lowercase keys around them, and must be
     * matched with that exact case.
     */
    String MESSAGE_ID_KEY = "MessageID";
    String OFFER_ID_KEY = "OfferID";
    String MY_PREF = "myPreference";
    String DEVICE_ID_KEY = "deviceId";
    String DEVIDE_ID_PREFS_NAME = "DeviceIdStore";
    String IS_COMING_FROM_RECOMMENDATION_PAGE = "is_coming_from_recommendation_page";

    String IS_AUTHENTICATION_ALERT_DIALOG_SHOWN = "authentication_alert_shown";
    String DISTRIBUTED_OFFER_ID_KEY = "distributed_offer_id";
    String DISTRIBUTED_MESSAGE_ID_KEY = "distributed_message_id";
    String REQUEST_TO_LOAD_HOME_FRAGMENT = "request_to_load_home_fragment";

    String PREFS_KEY_USER_GCM_DEVICEID = "gcmDeviceId";
    String PREFS_KEY_GCM_ENABLE_USER_PREFERENCE = "isGCMEnabled";
    String PREF_KEY_LAST_ORDER_DATE = "preferences_last_order_date";
    String PREF_KEY_ORDERS_COUNT = "preferences_orders_count";
    String FCM_TOKEN_KEY = "fcm.token";
    //preference keys : user info
    String PREFS_KEY_USER_COOKIE = "cookie";

    String INCENTIVIO_URL = "http://www.loyalty-platform.example";
    int TITLE_RIGHT_PADDING = 80;
    String SOCIAL_MEDIA_NAME = "socialMediaName";
    String SOCIAL_MEDIA_FACEBOOK = "Facebook";
    String CARD_VIEW_KEY = "CARD";
    String MATERIAL_VIEW_KEY = "MATERIAL";
    String SELECTED_OFFER_CONTENT = "offer_selected_content";
    String APP_ENVIRONMENT = "app_environment";
    String IS_CATERING_KEY = "is_catering";
    /**
     * From here to PREP_NOT_ENOUGH_ORDER_PREP_TIME, each uppercase value equals its own constant
     * name except EASY_ORDER_CONFIG_ERROR, so text compared against them must match the value, not
     * the Java identifier.
     */
    String ORDERING_NOT_AVAILABLE = "ORDERING_NOT_AVAILABLE";
    String NOT_ENOUGH_NOTICE_TIME = "NOT_ENOUGH_NOTICE_TIME";
    String ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE = "ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE";
    String ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE = "ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE";
    String ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE = "ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE";
    String ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE = "ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE";
    String ORDER_DURING_OFF_DAY = "ORDER_DURING_OFF_DAY";
    String PICKUP_NOT_AVAILABLE = "PICKUP_NOT_AVAILABLE";
    String SELECTED_DATE_BEFORE_TODAY = "SELECTED_DATE_BEFORE_TODAY";
    String SELECTED_DATE_AFTER_MAX_DAYS_OUT = "SELECTED_DATE_AFTER_MAX_DAYS_OUT";
    String ASAP_CANNOT_FULFILL_TODAY = "ASAP_CANNOT_FULFILL_TODAY";
    String FROM_CHECKIN_RESULT = "from_checkin_result";
    String EMPTY_ORDER_FULFILL_TIME = "EMPTY_ORDER_FULFILL_TIME";
    String ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY = "ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY";
    String FULFILL_TIME_IN_PAST = "FULFILL_TIME_IN_PAST";
    String CAME_FROM_VIEW = "cameFrom";
    String CAME_FROM_ORDER_METHOD = "came.from.order.method";
    String ORDER_TYPE_NOT_SUPPORTED = "ORDER_TYPE_NOT_SUPPORTED";
    String DELIVERY_NOT_AVAILABLE = "DELIVERY_NOT_AVAILABLE";
    /**
     * The value differs from the constant name, so matching text must contain
     * PRESETORDER_CONFIG_MISMATCH.
     */
    String EASY_ORDER_CONFIG_ERROR = "PRESETORDER_CONFIG_MISMATCH";
    String PREP_CANT_MAKE_ORDER_STORE_CLOSED = "PREP_CANT_MAKE_ORDER_STORE_CLOSED";
    String PREP_CANT_MAKE_ORDER_STORE_CLOSING = "PREP_CANT_MAKE_ORDER_STORE_CLOSING";
    String PREP_NOT_ENOUGH_ORDER_PREP_TIME = "PREP_NOT_ENOUGH_ORDER_PREP_TIME";
    String POST_ID = "postId";
    String KEY_USER_DETAILS_CACHE = "user_details_cache";
    String ID_RATHER_NOT_SAY_GENDER_PREF_KEY = "id_rather_not_say_gender_pref_key";
    String ID_RATHER_NOT_SAY_DOB_PREF_KEY = "id_rather_not_say_dob_pref_key";

    /**
     * These pairs compare as uppercase text; a lowercase male or qrcode would not equal them under
     * String.equals.
     */
    String MALE_TEXT = "MALE";
    String FEMALE_TEXT = "FEMALE";
    String CODE_FORMAT_QR = "QRCODE";
    String CODE_FORMAT_BARCODE = "BARCODE";

    String POSITION = "checkin.result.position";
    String CHECKING_RESULT = "checkingResult";
    String MESSAGE_CHECKING_RESULT = "messageCheckingResult";

    /**
     * Action values look like class names but are plain strings; an intent carrying one reaches
     * only a component that declares the identical action text.
     */
    String INTENT_ACTION_OPEN_GROUP_LISTING_ACTIVITY = "com.ce.android.base.app.activity.GroupListing";
    String INTENT_ACTION_OPEN_ORDERS_TAB_ACTIVITY = "com.ce.android.base.app.activity.OrdersTab";
    String INTENT_EXTRA_CATALOG_RESPONSE = "intent_extra_catalog_response";
    String INTENT_EXTRA_CACHE_CATALOG_ID = "intent_extra_cache_catalog_id";

    String INTENT_EXTRA_STORE_IS_REORDER = "intent_extra_store_is_reorder";
    String INTENT_EXTRA_STORE_MENU_BUTTON_AVAILABLE = "intent_extra_store_menu_button_available";
    String INTENT_EXTRA_STORE_FRAGMENT_IS_TYPE_MENU = "intent_extra_store_fragment_is_type_menu";
    String INTENT_EXTRA_STORE_GROUP_ID = "intent_extra_store_group_id";
    String INTENT_EXTRA_STORE_SELECTED_GROUP_ID = "intent_extra_store_selected_group_id";
    String INTENT_EXTRA_STORE_SELECTED_ITEM_ID = "intent_extra_store_selected_item_id";
    String INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY = "intent_extra_store_has_order_capability";
    String INTENT_EXTRA_STORE_IS_REORDER_WITH_NEW_ORDER = "intent_extra_store_is_reorder_with_new_order";
    String INTENT_EXTRA_STORE_REORDER_ITEM = "intent_extra_store_reorder_item";
    String INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM = "intent_extra_store_selected_group_item";
    String INTENT_EXTRA_STORE_SELECTED_GROUP_MAX_ITEM_SELECTIONS = "intent_extra_store_selected_group_max_item_selections";
    String INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS = "intent_extra_store_selected_group_item_options";

    //Untappd event broadcasts
    String BROADCAST_ACTION_UNTAPPD_LOGOUT = "com.insentivio.untappd.CUSTOM_LOGOUT_INTENT";
    /**
     * The broadcast action above must be spelled identically by whatever sends it and whatever
     * listens for it, prefix included.
     */
    String IS_MENU_BROWSING_KEY = "is_menu_browsing";
    String INTENT_EXTRA_CHANGE_PICKUP_TIME = "intent_extra_change_pickup_time";

    long POPUP_DISMISS_TIME_IN_MILLIS = 1500;
    String PREF_KEY_DONT_SHOW_LOCATION_ENABLE_POPUP = "dont_show_location_enable_popup";
    String INTENT_EXTRA_QUANTITY = "intent_extra_order_item_quantity";
    String INTENT_EXTRA_EASY_ORDER_DELIVERY_ADDRESS="intent_extra_easy_order_address";
    String  INTENT_EXTRA_STORE_EDIT_ORDER_ITEM = "intent_extra_store_edit_order_item";
    String INTENT_EXTRA_ORDER_PREP_ERRORS = "intent_extra_order_prep_error";

    /**
     * The value is TIME_SLOT_FULL, shorter than the constant name, so matching text must use that
     * value.
     */
    String ORDER_TIME_SLOT_FULL="TIME_SLOT_FULL";

    String GRATUITY_KEY = "gratuity_key";
    /**
     * Bracketed groups of zeros hold three, three and four places, ten in all; the parentheses,
     * space and hyphen sit outside the brackets.
     */
    String PHONE_NUMBER_FORMAT = "([000]) [000]-[0000]";

    String INSUFFICIENT_GIFT_CARD_FUNDS = "INSUFFICIENT_GIFT_CARD_FUNDS";

    /**
     * These three keys share the dotted store.location prefix, while STORE_KEY below reverses the
     * words and so is a separate key from all of them.
     */
    String LOCATION_TITLE_KEY = "store.location.name";
    String LOCATION_LAT_KEY = "store.location.latitude";
    String LOCATION_LNG_KEY = "store.location.longitude";
    String STORE_KEY = "location.store";
    String IS_AUTOMATIC_SIGN_IN_KEY = "automatic_sign_in";
}
