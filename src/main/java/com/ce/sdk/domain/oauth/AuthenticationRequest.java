/*
 * Holds a username and password along with a client id, grant type and scope for a password-grant
 * token request. Code builds one only through the two-argument constructor, which takes the last
 * three values from the shared SDK context and from constants. So SDKContext.getContextInstance
 * must already return a usable context when it runs. There are getters but no setters, and the
 * Parcel form writes all five strings in field order.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * OAuth password-grant request; sent as a form body by AuthenticationIntentService.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationRequest implements Parcelable {

	private String username;
	private String password;
	private String clientId;
	private String grantType;
	private String scope;

	public AuthenticationRequest(String username, String password) {
		this.username = username;
		this.password = password;
		// The client id is read once, here. The request keeps this value even if the context's
		// client id changes later.
		this.clientId = SDKContext.getContextInstance().getClientId();
		this.grantType = Constants.OAUTH_GRANT_TYPE_PASSWORD;
		this.scope = Constants.OAUTH_SCOPE_READ_AND_WRITE;
	}

	/**
	 * Restores all five fields exactly as they were written and never consults SDKContext, so a
	 * copy rebuilt from a Parcel keeps the original client id, grant type and scope.
	 */
	protected AuthenticationRequest(Parcel in) {
		username = in.readString();
		password = in.readString();
		clientId = in.readString();
		grantType = in.readString();
		scope = in.readString();
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getClientId() {
		return clientId;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getScope() {
		return scope;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(clientId);
		dest.writeString(grantType);
		dest.writeString(scope);
	}

	/**
	 * Android finds this static CREATOR by name to rebuild requests from a Parcel; that path goes
	 * through the Parcel constructor, not the public one.
	 */
	public static final Parcelable.Creator<AuthenticationRequest> CREATOR = new Parcelable.Creator<AuthenticationRequest>() {
		@Override
		public AuthenticationRequest createFromParcel(Parcel in) {
			return new AuthenticationRequest(in);
		}

		@Override
		public AuthenticationRequest[] newArray(int size) {
			return new AuthenticationRequest[size];
		}
	};
}
