/*
 * Describes a group by its id, internal name and display name. Jackson reads it from JSON, and it
 * can be passed as a Parcelable. Its Parcel form is the three strings in field order, and the
 * Parcel constructor must read them back in that same order.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Parcelable {

    /**
     * AddOrderItem also holds a groupId string, but there is no object reference between the two
     * types in this code.
     */
    private String groupId;
    private String groupName;
    private String groupDisplayName;

    public Group() {
    }

    protected Group(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        groupDisplayName = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDisplayName() {
        return groupDisplayName;
    }

    public void setGroupDisplayName(String groupDisplayName) {
        this.groupDisplayName = groupDisplayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(groupDisplayName);
    }

    /**
     * Android finds this static CREATOR by name; newArray only allocates and leaves every entry
     * null.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
