/*
 * Holds a total item count together with a map from string keys to per-key counts. Parcel data is
 * the total, then the map size, then each key followed by its count, so the reader knows how many
 * pairs to consume.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsCountDetails implements Parcelable {
    /**
     * Both constructors start this as an empty HashMap. totalItemsCount is stored separately and
     * is not derived from these values.
     */
    private Map<String, Integer> itemsCount;
    private int totalItemsCount;

    public ItemsCountDetails() {
        itemsCount = new HashMap<>(0);
    }

    protected ItemsCountDetails(Parcel in) {
        itemsCount = new HashMap<>(0);
        totalItemsCount = in.readInt();
        // The size written ahead of the pairs controls the loop. For example, a size of 2 reads
        // string, int, string, int and nothing more. A repeated key would overwrite the earlier
        // count.
        int mapSize = in.readInt();
        itemsCount = new HashMap<>();
        for (int i = 0; i < mapSize; ++i) {
            itemsCount.put(in.readString(), in.readInt());
        }
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int totalItemsCount) {
        this.totalItemsCount = totalItemsCount;
    }

    public Map<String, Integer> getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(Map<String, Integer> itemsCount) {
        this.itemsCount = itemsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalItemsCount);
        dest.writeInt(itemsCount.size());
        // Keys come out in HashMap iteration order. The reader does not depend on that order,
        // because it puts each pair back by key.
        for (String key : itemsCount.keySet()) {
            dest.writeString(key);
            dest.writeInt(itemsCount.get(key));
        }
    }

    public static final Parcelable.Creator<ItemsCountDetails> CREATOR
            = new Parcelable.Creator<ItemsCountDetails>() {
        @Override
        public ItemsCountDetails createFromParcel(Parcel in) {
            return new ItemsCountDetails(in);
        }

        @Override
        public ItemsCountDetails[] newArray(int size) {
            return new ItemsCountDetails[size];
        }
    };
}
