/*
 * Holds the three values of an OAuth token refresh request and lets them move between Android
 * components as a Parcel. The public constructor fills in the grant type and scope with fixed
 * values, so callers supply only the refresh token. writeToParcel and the Parcel constructor must
 * keep the same field order: token, then grant type, then scope.
 */
package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents an OAuth request to refresh the current access token.
 */

@JsonIgnoreProperties(ignoreUnknown=true)
public class RefreshAuthenticationRequest implements Parcelable {
	private String refresh_token;
	private String grant_type;
	private String scope;
	
	/**
	 * Grant type is always the literal refresh_token here. Scope is kept in percent-encoded form,
	 * with %20 standing for a space. Setters can replace either value later.
	 */
	public RefreshAuthenticationRequest(String refreshToken){
		this.refresh_token = refreshToken;
		this.grant_type = "refresh_token";
		this.scope = "read%20write";
	}
	
	/**
	 * Reads the strings in exactly the order writeToParcel writes them. Reordering one side
	 * without the other would shift every value into the wrong field.
	 */
	public RefreshAuthenticationRequest(Parcel in) {
		this.refresh_token = in.readString();
		this.grant_type = in.readString();
		this.scope = in.readString();
	}
	
	public String getRefreshToken() {
		return refresh_token;
	}
	public void setRefreshToken(String refreshToken) {
		this.refresh_token = refreshToken;
	}
	
	public String getGrantType() {
		return grant_type;
	}
	public void setGrantType(String grantType) {
		this.grant_type = grantType;
	}
	
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(refresh_token);
		dest.writeString(grant_type);
		dest.writeString(scope);
	}
	
	@Override
	public String toString() {
		return "RefreshAuthenticationRequest [refreshToken::" + refresh_token + ", " +
				"grantType::" + grant_type + ", " +
				"scope::" + scope + "]";
	}
	
	public static final Parcelable.Creator<RefreshAuthenticationRequest> CREATOR = new Parcelable.Creator<RefreshAuthenticationRequest>() {

		@Override
		public RefreshAuthenticationRequest createFromParcel(Parcel source) {
			return new RefreshAuthenticationRequest(source);
		}

		@Override
		public RefreshAuthenticationRequest[] newArray(int size) {
			return new RefreshAuthenticationRequest[size];
		}
		
	};
}
