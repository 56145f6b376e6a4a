/*
 * Models a question: an id, a type string, a mandatory flag, its own DisplayInformation list and
 * its list of Choice objects. Parceling recurses, so a Question's parcel holds its fields followed
 * by each Choice's fields in turn. Jackson binds the same nested structure from JSON and ignores
 * unknown keys.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.DisplayInformation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Parcelable {

    private String questionId;
    private String type;
    private boolean mandatory;
    private List<DisplayInformation> questionDisplayInfos;
    private List<Choice> choices;

    public Question() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Moving or adding a field in one method
     * without the other shifts every later read.
     */
    protected Question(Parcel in) {
        questionId = in.readString();
        type = in.readString();
        // One byte encodes the flag. writeToParcel writes 1 or 0, and any nonzero byte reads as
        // true.
        mandatory = in.readByte() != 0;
        questionDisplayInfos = in.createTypedArrayList(DisplayInformation.CREATOR);
        // Each Choice is rebuilt via Choice.CREATOR, which in turn reads its own display list. A
        // null choices list, written as a -1 count, reads back as null.
        choices = in.createTypedArrayList(Choice.CREATOR);
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Jackson binds the JSON key mandatory through this boolean is-getter and setMandatory.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public List<DisplayInformation> getQuestionDisplayInfos() {
        return questionDisplayInfos;
    }

    public void setQuestionDisplayInfos(List<DisplayInformation> questionDisplayInfos) {
        this.questionDisplayInfos = questionDisplayInfos;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(type);
        dest.writeByte((byte) (mandatory ? 1 : 0));
        dest.writeTypedList(questionDisplayInfos);
        // Writes choices last, after the display list, because the Parcel constructor reads them
        // in that position.
        dest.writeTypedList(choices);
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
