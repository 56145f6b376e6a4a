/*
 * Holds HTTP timeouts in milliseconds: 60 * 1000 = 60 000 ms for requests and connections, and 5
 * 000 ms for recommendation requests. getInstance hands out one shared instance.
 */
package com.ce.sdk.configs;

public class IncentivioApplicationConfig {
    public final int HTTP_CLIENT_REQUEST_TIMEOUT = 60 * 1000;
    public final int CONNECTION_TIMEOUT = 60 * 1000;
    public final int HTTP_CLIENT_REQUEST_TIMEOUT_RECOMMENDATION = 5 * 1000;
    private static IncentivioApplicationConfig incentivioApplicationConfig;
    public IncentivioApplicationConfig() {
    }
    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static IncentivioApplicationConfig getInstance() {
        if(incentivioApplicationConfig == null) {
            incentivioApplicationConfig = new IncentivioApplicationConfig();
        }
        return incentivioApplicationConfig;
    }
}
