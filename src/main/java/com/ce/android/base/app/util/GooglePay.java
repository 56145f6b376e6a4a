/*
 * A brand's Google Pay settings: the wallet environment (WalletConstants.ENVIRONMENT_*), the
 * payment gateway name and the gateway merchant id put into the tokenization parameters, and the
 * merchant name shown on the payment sheet.
 */
package com.ce.android.base.app.util;

public class GooglePay {

    private int environment;
    private String gateway;
    private String gatewayMerchantId;
    private String merchantName;

    public GooglePay(int environment, String gateway, String merchantName) {
        this.environment = environment;
        this.gateway = gateway;
        this.merchantName = merchantName;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public void setGatewayMerchantId(String gatewayMerchantId) {
        this.gatewayMerchantId = gatewayMerchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }
}
