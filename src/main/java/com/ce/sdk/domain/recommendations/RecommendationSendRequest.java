package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationSendRequest implements Parcelable { 
	
	private String clientId;
	private String locationId;
	private String userId;
	private String orderId;
	private String orderDate;
	private String checkoutBasketValue;
	private String recommendationAccepted;
	private List<String> checkoutBasket;
	
	
	public RecommendationSendRequest() {
		super();
	}

	public RecommendationSendRequest(Parcel in) {
		super();
		this.clientId = in.readString();
		this.locationId = in.readString();
		this.userId = in.readString();
		this.orderId = in.readString();
		this.orderDate = in.readString();
		this.checkoutBasketValue = in.readString();
		this.recommendationAccepted = in.readString();
		this.checkoutBasket = in.createStringArrayList();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(clientId);
		out.writeString(locationId);
		out.writeString(userId);
		out.writeString(orderId);
		out.writeString(orderDate);
		out.writeString(checkoutBasketValue);
		out.writeString(recommendationAccepted);
		out.writeStringList(checkoutBasket);

	}
	
	public static final Creator<RecommendationSendRequest> CREATOR = 
			new Creator<RecommendationSendRequest>() {
		
		@Override
		public RecommendationSendRequest createFromParcel(Parcel in) {
			return new RecommendationSendRequest(in);
		}

		@Override
		public RecommendationSendRequest[] newArray(int size) {
			return new RecommendationSendRequest[size];
		}
	};

	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the locationId
	 */
	public String getLocationId() {
		return locationId;
	}

	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the orderDate
	 */
	public String getOrderDate() {
		return orderDate;
	}

	/**
	 * @param orderDate the orderDate to set
	 */
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	/**
	 * @return the recommendationAccepted
	 */
	public String getRecommendationAccepted() {
		return recommendationAccepted;
	}

	/**
	 * @param recommendationAccepted the recommendationAccepted to set
	 */
	public void setRecommendationAccepted(String recommendationAccepted) {
		this.recommendationAccepted = recommendationAccepted;
	}

	/**
	 * @return the checkoutBasket
	 */
	public List<String> getCheckoutBasket() {
		return checkoutBasket;
	}

	/**
	 * @param checkoutBasket the checkoutBasket to set
	 */
	public void setCheckoutBasket(List<String> checkoutBasket) {
		this.checkoutBasket = checkoutBasket;
	}

	/**
	 * @return the checkoutBasketValue
	 */
	public String getCheckoutBasketValue() {
		return checkoutBasketValue;
	}

	/**
	 * @param checkoutBasketValue the checkoutBasketValue to set
	 */
	public void setCheckoutBasketValue(String checkoutBasketValue) {
		this.checkoutBasketValue = checkoutBasketValue;
	}
}
