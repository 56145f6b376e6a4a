/*
 * A response type with no fields. Because of ignoreUnknown, Jackson discards every property of the
 * JSON it is mapped from. It parcels to nothing and reads nothing back.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveySubmitResponse implements Parcelable {


    public SurveySubmitResponse() {
    }

    /**
     * Consumes no bytes, matching writeToParcel, which writes none. Any field added later needs a
     * matching read here and write below.
     */
    protected SurveySubmitResponse(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SurveySubmitResponse> CREATOR = new Parcelable.Creator<SurveySubmitResponse>() {
        @Override
        public SurveySubmitResponse createFromParcel(Parcel in) {
            return new SurveySubmitResponse(in);
        }

        @Override
        public SurveySubmitResponse[] newArray(int size) {
            return new SurveySubmitResponse[size];
        }
    };
}
