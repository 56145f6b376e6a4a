/*
 * Heartland card tokenizer: posts the card with the public key that the backend names (payment
 * attribute "publickey") to the tokenizing service, and hands back the token value or the error of
 * the answer. The service is reached at the backend's address (the SDK's base URL).
 */
package com.ce.android.base.app.util.payment.heartland;

import com.ce.android.base.app.util.payment.TokenRequest;
import com.ce.sdk.configs.SDKContext;

import org.json.JSONObject;

import java.io.IOException;

public class HpsTokenService {

    private static final String TOKEN_PATH = "/SecureSubmit.v1/api/token";

    private final String publicKey;

    public HpsTokenService(String publicKey) {
        this.publicKey = publicKey;
    }

    public HpsToken getToken(HpsCreditCard card) throws IOException {
        JSONObject answer = TokenRequest.post(SDKContext.getContextInstance().getBaseUrl() + TOKEN_PATH,
                TokenRequest.field("api_key", publicKey)
                        + "&" + TokenRequest.field("object", "token")
                        + "&" + TokenRequest.field("token_type", "supt")
                        + "&" + TokenRequest.field("card[number]", card.getNumber())
                        + "&" + TokenRequest.field("card[cvc]", card.getCvv())
                        + "&" + TokenRequest.field("card[exp_month]", card.getExpMonth())
                        + "&" + TokenRequest.field("card[exp_year]", card.getExpYear()));
        HpsToken token = new HpsToken();
        JSONObject error = answer.optJSONObject("error");
        if (error != null) {
            token.setError(new HpsToken.Error(error.optString("message", null)));
        } else {
            token.setTokenValue(answer.optString("token_value", null));
        }
        return token;
    }
}
