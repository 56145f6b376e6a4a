// Stand-in for the Google Places SDK enum com.google.android.libraries.places.api.model.TypeFilter, which is not served.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
