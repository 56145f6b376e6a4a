/*
 * Keeps one process-wide instance that holds the backend base url, the client id and secret, the
 * current access token and account id, the language settings and a shared map of GIF image
 * responses. The intent services read it on each request to build their urls from the base url,
 * the fixed API path and their own relative path, so the base url has to be set before any request
 * runs. The instance is created on first access and then kept for the life of the process, and
 * clearAuthenticationSession clears only the per-account values.
 */
package com.ce.sdk.configs;

import com.ce.sdk.domain.imageutil.GIFImageResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the SDK session settings: backend, client and the signed-in account.
 */
public class SDKContext {

    /**
     * Path segment placed between the base url and each relative endpoint, so a base url with no
     * trailing slash followed by this value and /useraccounts gives the user details address.
     */
    private static final String BASE_API_NAME = "/incentivio-mobile-api";
    private static SDKContext contextInstance;

    private String baseUrl;
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String accountID;
    private String languageCode;
    private boolean multiLanguageSupport;
    private final Map<String, GIFImageResponse> gifImageMap = new HashMap<>();

    private SDKContext() {
    }

    /**
     * Synchronized so that two threads calling it for the first time cannot each create their own
     * instance; every later call returns the same object.
     */
    public static synchronized SDKContext getContextInstance() {
        if (contextInstance == null) {
            contextInstance = new SDKContext();
        }
        return contextInstance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseApiName() {
        return BASE_API_NAME;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isMultiLanguageSupport() {
        return multiLanguageSupport;
    }

    public void setMultiLanguageSupport(boolean multiLanguageSupport) {
        this.multiLanguageSupport = multiLanguageSupport;
    }

    /**
     * Returns the field itself, so entries that a caller adds or removes are seen by every other
     * caller.
     */
    public Map<String, GIFImageResponse> getGifImageMap() {
        return gifImageMap;
    }

    /**
     * Signs the account out locally by nulling the token and the account id; the base url, client
     * credentials, language settings and GIF map keep their values.
     */
    public void clearAuthenticationSession() {
        accessToken = null;
        accountID = null;
    }
}
