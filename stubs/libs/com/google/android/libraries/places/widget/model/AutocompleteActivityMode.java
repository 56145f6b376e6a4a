// Stand-in for the Google Places SDK enum com.google.android.libraries.places.widget.model.AutocompleteActivityMode, which is not served.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN
}
