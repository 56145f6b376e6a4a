/*
 * Holds the four paging counters of a list reply, mapped from JSON with unknown fields ignored and
 * carried across components as a Parcelable. Counters missing from the JSON stay at 0. They are
 * written and read as ints in one fixed order: count, currentPage, total, totalPages.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Paging implements Parcelable {

    private int count;
    private int currentPage;
    private int total;
    private int totalPages;

    public Paging() {
    }

    /**
     * Reads the four ints in the order writeToParcel writes them; since all four are ints, a
     * swapped pair would exchange values with no error.
     */
    protected Paging(Parcel in) {
        count = in.readInt();
        currentPage = in.readInt();
        total = in.readInt();
        totalPages = in.readInt();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(currentPage);
        dest.writeInt(total);
        dest.writeInt(totalPages);
    }

    public static final Parcelable.Creator<Paging> CREATOR = new Parcelable.Creator<Paging>() {
        @Override
        public Paging createFromParcel(Parcel in) {
            return new Paging(in);
        }

        @Override
        public Paging[] newArray(int size) {
            return new Paging[size];
        }
    };
}
