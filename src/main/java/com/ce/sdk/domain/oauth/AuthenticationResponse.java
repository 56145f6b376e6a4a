/*
 * Holds token data read from JSON. Jackson maps the snake_case keys to camelCase fields through
 * the JsonProperty names, and the class is Serializable so the tokens can be kept or passed with
 * Java serialization.
 */
package com.ce.sdk.domain.oauth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * OAuth token response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse implements Serializable {

	@JsonProperty("access_token")
	private String accessToken;
	@JsonProperty("refresh_token")
	private String refreshToken;
	/**
	 * This field is a primitive int, so if the key is absent Jackson leaves it at 0.
	 */
	@JsonProperty("expires_in")
	private int expiresIn;
	/**
	 * The key already matches the field name, so this annotation only states the mapping
	 * explicitly.
	 */
	@JsonProperty("accountId")
	private String accountId;

	public AuthenticationResponse() {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

}
