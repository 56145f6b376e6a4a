/*
 * The root of the survey data: a DisplayInformation list and a list of Question objects, each
 * holding its Choice list. Jackson builds the whole tree from JSON and ignores unknown keys at
 * every level. Parceling writes the tree depth first: both top-level lists are written as typed
 * lists, and each element writes its own nested lists.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.DisplayInformation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SurveyResponse implements Parcelable {

    private List<DisplayInformation> surveyDisplayInfos;
    private List<Question> questions;

    public SurveyResponse() {
    }

    /**
     * Reads the display list before the questions, matching the write order.
     */
    protected SurveyResponse(Parcel in) {
        surveyDisplayInfos = in.createTypedArrayList(DisplayInformation.CREATOR);
        questions = in.createTypedArrayList(Question.CREATOR);
    }

    public List<DisplayInformation> getSurveyDisplayInfos() {
        return surveyDisplayInfos;
    }

    public void setSurveyDisplayInfos(List<DisplayInformation> surveyDisplayInfos) {
        this.surveyDisplayInfos = surveyDisplayInfos;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a null list, writeTypedList writes a -1 count, which createTypedArrayList reads back
        // as null.
        dest.writeTypedList(surveyDisplayInfos);
        dest.writeTypedList(questions);
    }

    public static final Parcelable.Creator<SurveyResponse> CREATOR = new Parcelable.Creator<SurveyResponse>() {
        @Override
        public SurveyResponse createFromParcel(Parcel in) {
            return new SurveyResponse(in);
        }

        @Override
        public SurveyResponse[] newArray(int size) {
            return new SurveyResponse[size];
        }
    };
}
