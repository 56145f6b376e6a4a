/*
 * Holds a list of order type strings and a map from string keys to lists of TimeOverride. It is
 * bound from JSON with unknown properties ignored, and carried across Android components as a
 * Parcelable. The parcel layout is the string list, then an entry count, then each key followed by
 * its typed list. The private Parcel constructor, reached through CREATOR, reads exactly that
 * order.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseOverride implements Parcelable {

    public static final Parcelable.Creator<BaseOverride> CREATOR =
            new Parcelable.Creator<BaseOverride>() {
                public BaseOverride createFromParcel(Parcel source) {
                    return new BaseOverride(source);
                }

                public BaseOverride[] newArray(int size) {
                    return new BaseOverride[size];
                }
            };
    private List<String> applicableOrderTypes;

    private Map<String, List<TimeOverride>> override;

    public BaseOverride() {
    }

    private BaseOverride(Parcel in) {
        applicableOrderTypes = in.createStringArrayList();
        int mapSize = in.readInt();
        // The map is always rebuilt as an ArrayMap, even when the count is zero, so a null
        // override that was written out comes back as an empty map rather than null.
        override = new ArrayMap<>();
        for (int i = 0; i < mapSize; i++) {
            override.put(in.readString(), in.createTypedArrayList(TimeOverride.CREATOR));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(applicableOrderTypes);
        // A null map is written as a count of zero, so the reader's loop does not run and the next
        // value in the parcel stays aligned.
        if (override != null) {
            dest.writeInt(override.size());
            for (String key : override.keySet()) {
                dest.writeString(key);
                dest.writeTypedList(override.get(key));
            }
        } else {
            dest.writeInt(0);
        }
    }

    public List<String> getApplicableOrderTypes() {
        return applicableOrderTypes;
    }

    public void setApplicableOrderTypes(List<String> applicableOrderTypes) {
        this.applicableOrderTypes = applicableOrderTypes;
    }

    public Map<String, List<TimeOverride>> getOverride() {
        return override;
    }

    public void setOverride(Map<String, List<TimeOverride>> override) {
        this.override = override;
    }
}
