/*
 * Moneris card tokenizer. The Moneris tokenization service is not available to this build, so
 * every request is declined: the token carries an error message and no data key.
 */
package com.ce.android.base.app.util.payment.moneris;

public class MonerisTokenService {

    private final String url;

    public MonerisTokenService(String url) {
        this.url = url;
    }

    public MonerisToken getToken(MonerisCard card) {
        MonerisToken token = new MonerisToken();
        token.errorMessage = "Card payments are not available.";
        return token;
    }
}
