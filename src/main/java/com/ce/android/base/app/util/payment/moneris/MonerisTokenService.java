/*
 * Moneris card tokenizer: posts the card, with the profile id (hpt_id), to the hosted tokenization
 * URL that the backend names (payment attribute "url"), and hands back the data key or the error
 * message of the answer.
 */
package com.ce.android.base.app.util.payment.moneris;

import com.ce.android.base.app.util.payment.TokenRequest;

import org.json.JSONObject;

import java.io.IOException;

public class MonerisTokenService {

	private final String url;

	public MonerisTokenService(String url) {
		this.url = url;
	}

	public MonerisToken getToken(MonerisCard card) throws IOException {
		JSONObject answer = TokenRequest.post(url, TokenRequest.field("hpt_id", card.hpt_id)
				+ "&" + TokenRequest.field("input_data", card.input_data)
				+ "&" + TokenRequest.field("input_exp", card.input_exp)
				+ "&" + TokenRequest.field("input_cvd", card.input_cvd));
		MonerisToken token = new MonerisToken();
		token.dataKey = answer.optString("dataKey", null);
		token.errorMessage = answer.optString("errorMessage", null);
		return token;
	}
}
