/*
 * Shared constants: server path templates whose {name} placeholders the caller fills in, some with
 * fixed query parameters, plus HTTP timeout and retry settings and page sizes for paged loads.
 */
package com.ce.android.base.app.util;

public class Configurations {
    
    /**
     * Intent action string used to broadcast display-message events.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    
    /**
     * Paths are relative to the server base, and each {clientId}-style placeholder must be
     * supplied when the request is built.
     */
    public static final String signUpPath = "/incentivio-user-api/clients/{clientId}/useraccounts";
    
    public static final String signInPath = "/incentivio-user-api/clients/{clientId}/users/login";
    
    /**
     * The query part already names count, latitude, longitude, page and radius, so all five values
     * are required.
     */
    public static final String storesPath = "/incentivio-client-domain/clients/{clientId}/stores"
            + "?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}";
    
    public static final String pointBalancePath = "/incentivio-loyalty-api/clients/{clientId}/loyaltyaccounts/{accountId}";
    
    public static final String userAccountPath = "/incentivio-user-domain/clients/{clientId}/useraccounts/{userId}";
    
    /**
     * Results are sorted by transaction date, and the count and page values drive paging.
     */
    public static final String pointHistoryPath = "/incentivio-loyalty-api/clients/{clientId}/loyaltyaccounts/{accountId}/accounthistory"
            + "?count={count}&page={page}&sortby=transactionDate";
    
    /**
     * Messages are sorted by update date, newest first.
     */
    public static final String messagePath = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages"
            + "?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC";
    
    public static final String messageDetailPath = "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";
    
    public static final String pointScanPath = "/incentivio-offers-api/clients/{clientId}/processqrcode";
    
    public static final String messageStatusUpdatePath = "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";
    
    /**
     * The hasoffercost=false filter is fixed in the template.
     */
    public static final String offersPath = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers"
            + "?count={count}&hasoffercost=false&page={page}";
    public static final String offerDetailPath =
            "/incentivio-offers-api/clients/{clientId}/offers/{offerId}";
    public static final String updateOfferStatusPath =
            "/incentivio-offers-api/clients/{clientId}/distrubutedoffers/changestatus";
    /**
     * Device registration and unregistration share the same template.
     */
    public static final String deviceRegisterPath =
            "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    public static final String deviceUnregisterPath =
            "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    public static final String checkInPath =
            "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
    public static final String signOutPath = "/incentivio-user-api/logout";
    
    //Setting Timeout values
    public static final int HTTP_CLIENT_REQUEST_TIMEOUT = 120000;
    /**
     * Number of retries for an HTTP client request.
     */
    public static final int HTTP_CLIENT_REQUEST_RETRY_COUNT = 3;
    
    public static final int keepAliveTimeout = 180000;
    
    /**
     * Page sizes used when messages, point history and stores are loaded in batches.
     */
    public final static int MESSAGE_LOADING_LIMIT = 10;
    
    public final static int POINT_HISTORY_LOADING_LIMIT = 20;
    
    public final static int STORES_LOADING_LIMIT = 5;
    public final static int STORE_LOCATE_RADIUS = 200000;
}
