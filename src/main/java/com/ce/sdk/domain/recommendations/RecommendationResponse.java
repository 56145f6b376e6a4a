package com.ce.sdk.domain.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendationResponse implements Parcelable {

	private int code;
	private List<RecommendationDetails> recommendationDetails;

	public RecommendationResponse() {
	}

	protected RecommendationResponse(Parcel in) {
		code = in.readInt();
		recommendationDetails = in.createTypedArrayList(RecommendationDetails.CREATOR);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<RecommendationDetails> getRecommendationDetails() {
		return recommendationDetails;
	}

	public void setRecommendationDetails(List<RecommendationDetails> recommendationDetails) {
		this.recommendationDetails = recommendationDetails;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeTypedList(recommendationDetails);
	}

	public static final Creator<RecommendationResponse> CREATOR = new Creator<RecommendationResponse>() {
		@Override
		public RecommendationResponse createFromParcel(Parcel in) {
			return new RecommendationResponse(in);
		}

		@Override
		public RecommendationResponse[] newArray(int size) {
			return new RecommendationResponse[size];
		}
	};
}
