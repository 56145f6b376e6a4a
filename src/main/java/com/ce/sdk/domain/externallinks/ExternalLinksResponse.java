/*
 * Top-level response holding the list of ExternalLinks groups, each of which holds its own
 * DisplayInfo list. Parceling is nested: writeTypedList calls each group's writeToParcel, and
 * createTypedArrayList with ExternalLinks.CREATOR calls the ExternalLinks Parcel constructor for
 * every entry. Both levels must therefore keep their write and read order matched.
 */
package com.ce.sdk.domain.externallinks;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/*
 * POJO class for External Links Response
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExternalLinksResponse implements Parcelable {

    private List<ExternalLinks> externalLinks;

    public ExternalLinksResponse() {
    }

    public List<ExternalLinks> getExternalLinks() {
        return externalLinks;
    }

    public void setExternalLinks(final List<ExternalLinks> externalLinks) {
        this.externalLinks = externalLinks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A null list is written as size -1 and comes back as null, while an empty list comes back
        // as an empty ArrayList.
        dest.writeTypedList(this.externalLinks);
    }

    protected ExternalLinksResponse(final Parcel in) {
        this.externalLinks = in.createTypedArrayList(ExternalLinks.CREATOR);
    }

    public static final Creator<ExternalLinksResponse> CREATOR = new Creator<ExternalLinksResponse>() {
        public ExternalLinksResponse createFromParcel(final Parcel source) {
            return new ExternalLinksResponse(source);
        }

        public ExternalLinksResponse[] newArray(final int size) {
            return new ExternalLinksResponse[size];
        }
    };
}
