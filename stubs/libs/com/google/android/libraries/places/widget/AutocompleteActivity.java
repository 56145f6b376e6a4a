// Stand-in for the Google Places SDK class com.google.android.libraries.places.widget.AutocompleteActivity, which is not served: only its result code.
package com.google.android.libraries.places.widget;

public final class AutocompleteActivity {
    public static final int RESULT_ERROR = 2;

    private AutocompleteActivity() {
    }
}
