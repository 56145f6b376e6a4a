/*
 * Carries one answer to a question: its question id, a list of choice ids and a free-text value.
 * Jackson fills it from JSON through the setters and skips unknown keys. As a Parcelable,
 * writeToParcel and the Parcel constructor copy the same three fields in the same order.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer implements Parcelable {

    private String questionId;
    private List<String> choiceIds;
    private String textAnswer;

    /**
     * Jackson calls this no-argument constructor first and then fills each field through its
     * setter.
     */
    public Answer() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null choiceIds list, written
     * by writeStringList as a -1 length, comes back as null and not as an empty list.
     */
    protected Answer(Parcel in) {
        questionId = in.readString();
        choiceIds = in.createStringArrayList();
        textAnswer = in.readString();
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public List<String> getChoiceIds() {
        return choiceIds;
    }

    public void setChoiceIds(List<String> choiceIds) {
        this.choiceIds = choiceIds;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public void setTextAnswer(String textAnswer) {
        this.textAnswer = textAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeStringList(choiceIds);
        dest.writeString(textAnswer);
    }

    /**
     * The framework uses this to rebuild an Answer, or an array of them, from a Parcel, for
     * example a single Answer via createFromParcel.
     */
    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
