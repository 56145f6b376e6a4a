/*
 * Reads product details that the launching intent put in its extras into protected fields, for
 * subclasses to use after calling super.onCreate. Each field is set only when its key is present,
 * so an absent key leaves the default in place: null for the strings and the empty list for
 * images.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;

import java.util.ArrayList;

public class ProductActionActivity extends CustomActionBarActivity {

    protected String title = null;
    protected String shortDescription = null;
    protected String longDescription = null;
    /**
     * Starts as an empty list from the constructor. It can still become null if the
     * SMALL_IMAGE_KEY entry holds something other than a string list, because
     * Bundle.getStringArrayList returns null in that case.
     */
    protected ArrayList<String> images;
    protected String itemId = null;
    protected String externalItemId = null;
    protected String authenticationType = null;
    protected String storeId = null;

    public ProductActionActivity() {
        images = new ArrayList<String>(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("TITLE_KEY")) {
                title = bundle.getString("TITLE_KEY");
            }

            if (bundle.containsKey("SHORT_DESCRIPTION_KEY")) {
                shortDescription = bundle.getString("SHORT_DESCRIPTION_KEY");
            }

            if (bundle.containsKey("LONG_DESCRIPTION_KEY")) {
                longDescription = bundle.getString("LONG_DESCRIPTION_KEY");
            }

            if (bundle.containsKey("SMALL_IMAGE_KEY")) {
                images = bundle.getStringArrayList("SMALL_IMAGE_KEY");
            }
            if (bundle.containsKey("ITEM_ID_KEY")) {
                itemId = bundle.getString("ITEM_ID_KEY");
            }
            // This key and store_id_key are lower case, unlike the others, so callers must put
            // them with exactly this spelling because Bundle keys are case-sensitive.
            if (bundle.containsKey("external_id_key")) {
                externalItemId = bundle.getString("external_id_key");
            }
            if (bundle.containsKey("AUTHENTICATION_KEY")) {
                authenticationType = bundle.getString("AUTHENTICATION_KEY");
            }
            if (bundle.containsKey("store_id_key")) {
                storeId = bundle.getString("store_id_key");
            }
        }
    }
}
