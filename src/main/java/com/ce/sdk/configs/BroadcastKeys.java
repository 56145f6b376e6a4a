/*
 * Defines string constants that act as key names for the SDK, grouped by comment into broadcast
 * and pay sections. As interface fields they are implicitly public, static and final, so
 * implementing classes can use them unqualified.
 */
package com.ce.sdk.configs;

/**
 * This is SDK constants class.
 */
public interface BroadcastKeys {



    //BROADCAST
    public static final String RESPONSE_KEY = "response";
    /**
     * Success and error are separate keys, so nothing here makes them mutually exclusive.
     */
    public static final String IS_SUCCESS_KEY = "is_success";
    public static final String IS_ERROR_KEY = "is_error";
    public static final String EXCEPTION_MESSAGE_KEY = "exception";
    /**
     * The value is "exception_code", not a message string; lookups must use this exact value.
     */
    public static final String EXCEPTION_lOCALIZED_MESSAGE_KEY = "exception_code";

    /**
     * Paired with the message key below, as a code and a message.
     */
    public static final String INCENTIVIO_CODE_KEY = "incentivio_code";
    public static final String INCENTIVIO_MESSAGE_KEY = "incentivio_message";


    /**
     * Every value in this interface is distinct, so no two keys collide in a shared map.
     */
    public static final String OFFER_RESPONSE_KEY = "offer_response";
    public static final String CARD_LIST_RESPONSE_KEY = "card_list_response";
    public static final String CARD_DELETE_RESPONSE_KEY = "card_delete_response";
    public static final String CARD_ADD_RESPONSE_KEY = "card_add_response";
    public static final String SURVEY_RESPONSE_KEY = "request_survey_response";
    public static final String APP_CONFIG_RESPONSE_KEY = "app_config_response";
    public static final String USER_MANAGEMENT_RESPONSE_KEY = "user_management_response";
    public static final String ORDER_OFFER_RESPONSE_KEY = "order_offer_response";
    public static final String ORDER_OFFER_APPLY_RESPONSE_KEY = "order_offer_apply_response";
    public static final String ORDER_OFFER_REMOVE_RESPONSE_KEY = "order_offer_remove_response";
    public static final String ORDER_UPDATE_RESPONSE_KEY = "order_update_response";
    public static final String PROFILE_IMAGE_RESPONSE_KEY = "profile_image_response";
    public static final String SECURE_STATUS_RESPONSE_KEY = "request_secure_status_response";
    public static final String EXTERNAl_LINKS_RESPONSE_KEY = "external_link_response";

    // PAY
    public static final String GIFT_CARD_RESPONSE_KEY = "gift_card_response";
    /**
     * The stored key string omits the milliseconds unit, which appears only in the constant name.
     */
    public static final String SELECTED_SCHEDULER_DATE_MILLISECONDS_KEY = "selected_scheduler_date_key";
    public static final String SELECTED_SCHEDULER_DATE_TIMEZONE_KEY = "selected_scheduler_time_zone_key";
    public static final String SELECTED_SCHEDULER_POSITION_KEY = "selected_scheduler_position_key";




}
