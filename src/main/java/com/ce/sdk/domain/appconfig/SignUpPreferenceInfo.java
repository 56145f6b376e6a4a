/*
 * Holds sign-up preference options read from JSON and moves the whole tree through an Android
 * Parcel. The top-level "ALLERGIES" and "DIETARY" arrays fill two lists of nested groups. Each
 * group holds three maps and a multi-select flag, and writes the maps as runs of entries, each run
 * led by its count. The outer object rebuilds each group through that group's CREATOR. Every
 * writeToParcel must therefore match both its Parcel constructor and its readFromParcel. Allergies
 * and Dietary write their fields in different orders, so one must never be read with the other's
 * creator.
 */
package com.ce.sdk.domain.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpPreferenceInfo implements Parcelable {

    /**
     * The class annotation ignores unknown JSON keys, so only these two keys fill the object, and
     * a list whose key is absent keeps its initial null.
     */
    @JsonProperty("ALLERGIES")
    private List<Allergies> allergies = null;
    @JsonProperty("DIETARY")
    private List<Dietary> dietary = null;

    public SignUpPreferenceInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Allergies are written before dietary, and both readers take them in that order. A null
        // list is recorded as null, and createTypedArrayList returns null for it rather than an
        // empty list.
        dest.writeTypedList(this.allergies);
        dest.writeTypedList(this.dietary);
    }

    /**
     * Refills an existing instance with the same steps as the Parcel constructor. Both must change
     * together with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.allergies = source.createTypedArrayList(Allergies.CREATOR);
        this.dietary = source.createTypedArrayList(Dietary.CREATOR);
    }

    protected SignUpPreferenceInfo(Parcel in) {
        this.allergies = in.createTypedArrayList(Allergies.CREATOR);
        this.dietary = in.createTypedArrayList(Dietary.CREATOR);
    }

    /**
     * Parcel readers use this to rebuild instances from the layout that writeToParcel produces.
     * newArray only allocates, so every slot starts as null.
     */
    public static final Parcelable.Creator<SignUpPreferenceInfo> CREATOR = new Parcelable.Creator<SignUpPreferenceInfo>() {
        @Override
        public SignUpPreferenceInfo createFromParcel(Parcel source) {
            return new SignUpPreferenceInfo(source);
        }

        @Override
        public SignUpPreferenceInfo[] newArray(int size) {
            return new SignUpPreferenceInfo[size];
        }
    };

    public List<Allergies> getAllergies() {
        return allergies;
    }

    public void setAllergies(List<Allergies> allergies) {
        this.allergies = allergies;
    }

    public List<Dietary> getDietary() {
        return dietary;
    }

    public void setDietary(List<Dietary> dietary) {
        this.dietary = dietary;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Allergies implements Parcelable {
        /**
         * Allergies writes preferenceName, then infoText, then values, then the flag. Dietary uses
         * a different order.
         */
        private Map<String, String> preferenceName;
        private Map<String, List<String>> values;
        private Map<String, String> infoText;
        private boolean multiSelectOption;

        public Map<String, String> getPreferenceName() {
            return preferenceName;
        }

        public void setPreferenceName(Map<String, String> preferenceName) {
            this.preferenceName = preferenceName;
        }

        public Map<String, List<String>> getValues() {
            return values;
        }

        public void setValues(Map<String, List<String>> values) {
            this.values = values;
        }

        public Map<String, String> getInfoText() {
            return infoText;
        }

        public void setInfoText(Map<String, String> infoText) {
            this.infoText = infoText;
        }

        public boolean isMultiSelectOption() {
            return multiSelectOption;
        }

        public void setMultiSelectOption(boolean multiSelectOption) {
            this.multiSelectOption = multiSelectOption;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each map is written as its entry count followed by that many key/value pairs, so
            // preferenceName {"en": "Nuts"} becomes 1, "en", "Nuts". All three maps must be
            // non-null here because size() is called with no check.
            dest.writeInt(this.preferenceName.size());
            for (Map.Entry<String, String> entry : this.preferenceName.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
            dest.writeInt(this.infoText.size());
            for (Map.Entry<String, String> entry : this.infoText.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
            dest.writeInt(this.values.size());
            for (Map.Entry<String, List<String>> entry : this.values.entrySet()) {
                dest.writeString(entry.getKey());
                // writeStringList records a null list so that createStringArrayList returns null
                // for it. An entry in values can therefore hold a null list after a round trip.
                dest.writeStringList(entry.getValue());
            }
            // The boolean is written as one byte, 1 for true and 0 for false. The readers treat
            // any non-zero byte as true.
            dest.writeByte(this.multiSelectOption ? (byte) 1 : (byte) 0);
        }

        /**
         * Builds each map as a new HashMap sized to the count it reads. A count of 0 gives an
         * empty map, so the maps are never null after reading. Iteration order may differ from the
         * order they were written in. The reads must follow writeToParcel field for field.
         */
        public void readFromParcel(Parcel source) {
            int preferenceNameSize = source.readInt();
            this.preferenceName = new HashMap<String, String>(preferenceNameSize);
            for (int i = 0; i < preferenceNameSize; i++) {
                String key = source.readString();
                String value = source.readString();
                this.preferenceName.put(key, value);
            }
            int infoTextSize = source.readInt();
            this.infoText = new HashMap<String, String>(infoTextSize);
            for (int i = 0; i < infoTextSize; i++) {
                String key = source.readString();
                String value = source.readString();
                this.infoText.put(key, value);
            }
            int valuesSize = source.readInt();
            this.values = new HashMap<String, List<String>>(valuesSize);
            for (int i = 0; i < valuesSize; i++) {
                String key = source.readString();
                List<String> value = source.createStringArrayList();
                this.values.put(key, value);
            }
            this.multiSelectOption = source.readByte() != 0;
        }

        public Allergies() {
        }

        /**
         * Uses the same read sequence as readFromParcel. A change to the write order must be made
         * here too, or every later field is read from the wrong position.
         */
        protected Allergies(Parcel in) {
            int preferenceNameSize = in.readInt();
            this.preferenceName = new HashMap<String, String>(preferenceNameSize);
            for (int i = 0; i < preferenceNameSize; i++) {
                String key = in.readString();
                String value = in.readString();
                this.preferenceName.put(key, value);
            }
            int infoTextSize = in.readInt();
            this.infoText = new HashMap<String, String>(infoTextSize);
            for (int i = 0; i < infoTextSize; i++) {
                String key = in.readString();
                String value = in.readString();
                this.infoText.put(key, value);
            }
            int valuesSize = in.readInt();
            this.values = new HashMap<String, List<String>>(valuesSize);
            for (int i = 0; i < valuesSize; i++) {
                String key = in.readString();
                List<String> value = in.createStringArrayList();
                this.values.put(key, value);
            }
            this.multiSelectOption = in.readByte() != 0;
        }

        public static final Creator<Allergies> CREATOR = new Creator<Allergies>() {
            @Override
            public Allergies createFromParcel(Parcel source) {
                return new Allergies(source);
            }

            @Override
            public Allergies[] newArray(int size) {
                return new Allergies[size];
            }
        };
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Dietary implements Parcelable {
        /**
         * Dietary has the same fields as Allergies but writes them in another order: the flag
         * first, then values, preferenceName and infoText.
         */
        private Map<String, String> preferenceName;
        private Map<String, String> infoText;
        private Map<String, List<String>> values;
        private boolean multiSelectOption;

        public Map<String, List<String>> getValues() {
            return values;
        }

        public void setValues(Map<String, List<String>> values) {
            this.values = values;
        }

        public Map<String, String> getInfoText() {
            return infoText;
        }

        public void setInfoText(Map<String, String> infoText) {
            this.infoText = infoText;
        }

        public boolean isMultiSelectOption() {
            return multiSelectOption;
        }

        public void setMultiSelectOption(boolean multiSelectOption) {
            this.multiSelectOption = multiSelectOption;
        }

        public Map<String, String> getPreferenceName() {
            return preferenceName;
        }

        public void setPreferenceName(Map<String, String> preferName) {
            this.preferenceName = preferName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The flag is written first here, where Allergies writes it last. Both Dietary readers
            // read it first as well.
            dest.writeByte(this.multiSelectOption ? (byte) 1 : (byte) 0);
            // The maps use the same layout as in Allergies, a count followed by pairs. Each map
            // must be non-null because size() is called with no check.
            dest.writeInt(this.values.size());
            for (Map.Entry<String, List<String>> entry : this.values.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
            dest.writeInt(this.preferenceName.size());
            for (Map.Entry<String, String> entry : this.preferenceName.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
            dest.writeInt(this.infoText.size());
            for (Map.Entry<String, String> entry : this.infoText.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        /**
         * Reads in the write order: flag, values, preferenceName, infoText. It always leaves three
         * non-null HashMaps, and it must stay aligned with the constructor below.
         */
        public void readFromParcel(Parcel source) {
            this.multiSelectOption = source.readByte() != 0;
            int valuesSize = source.readInt();
            this.values = new HashMap<String, List<String>>(valuesSize);
            for (int i = 0; i < valuesSize; i++) {
                String key = source.readString();
                List<String> value = source.createStringArrayList();
                this.values.put(key, value);
            }
            int preferenceNameSize = source.readInt();
            this.preferenceName = new HashMap<String, String>(preferenceNameSize);
            for (int i = 0; i < preferenceNameSize; i++) {
                String key = source.readString();
                String value = source.readString();
                this.preferenceName.put(key, value);
            }
            int infoTextSize = source.readInt();
            this.infoText = new HashMap<String, String>(infoTextSize);
            for (int i = 0; i < infoTextSize; i++) {
                String key = source.readString();
                String value = source.readString();
                this.infoText.put(key, value);
            }
        }

        /**
         * CREATOR calls this constructor. It repeats readFromParcel step for step, and both must
         * match writeToParcel exactly.
         */
        protected Dietary(Parcel in) {
            this.multiSelectOption = in.readByte() != 0;
            int valuesSize = in.readInt();
            this.values = new HashMap<String, List<String>>(valuesSize);
            for (int i = 0; i < valuesSize; i++) {
                String key = in.readString();
                List<String> value = in.createStringArrayList();
                this.values.put(key, value);
            }
            int preferenceNameSize = in.readInt();
            this.preferenceName = new HashMap<String, String>(preferenceNameSize);
            for (int i = 0; i < preferenceNameSize; i++) {
                String key = in.readString();
                String value = in.readString();
                this.preferenceName.put(key, value);
            }
            int infoTextSize = in.readInt();
            this.infoText = new HashMap<String, String>(infoTextSize);
            for (int i = 0; i < infoTextSize; i++) {
                String key = in.readString();
                String value = in.readString();
                this.infoText.put(key, value);
            }
        }

        public Dietary() {
        }

        public static final Creator<Dietary> CREATOR = new Creator<Dietary>() {
            @Override
            public Dietary createFromParcel(Parcel source) {
                return new Dietary(source);
            }

            @Override
            public Dietary[] newArray(int size) {
                return new Dietary[size];
            }
        };
    }

}
