/*
 * Heartland card tokenizer. The Heartland tokenization service is not available to this build, so
 * every request is declined: the token carries an error and no token value.
 */
package com.ce.android.base.app.util.payment.heartland;

import java.io.IOException;

public class HpsTokenService {

    static final String DECLINED_MESSAGE = "Card payments are not available.";

    private final String publicKey;

    public HpsTokenService(String publicKey) {
        this.publicKey = publicKey;
    }

    public HpsToken getToken(HpsCreditCard card) throws IOException {
        HpsToken token = new HpsToken();
        token.setError(new HpsToken.Error(DECLINED_MESSAGE));
        return token;
    }
}
