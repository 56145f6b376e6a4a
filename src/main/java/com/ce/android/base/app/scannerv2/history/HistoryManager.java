package com.ce.android.base.app.scannerv2.history;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan history: the details found for each scanned item, kept while the app runs.
 */
public final class HistoryManager {

    private final Map<String, String> itemDetails = new HashMap<>();

    public void addHistoryItemDetails(String itemID, String details) {
        String old = itemDetails.get(itemID);
        itemDetails.put(itemID, old == null ? details : old + " : " + details);
    }
}
