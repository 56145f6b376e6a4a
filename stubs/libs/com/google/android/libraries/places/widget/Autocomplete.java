// Stand-in for the Google Places SDK class com.google.android.libraries.places.widget.Autocomplete, which is not served:
// the built Intent names no activity (nothing in the app answers it); the result Intent carries the Place and Status as extras.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    public static final String EXTRA_PLACE = "places/selected_place";
    public static final String EXTRA_STATUS = "places/status";

    private static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_AUTOCOMPLETE);

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setInitialQuery(String query) {
            intent.putExtra("initial_query", query);
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            intent.putExtra("type_filter", typeFilter);
            return this;
        }

        public Intent build(Context context) {
            return intent;
        }
    }
}
