// Stand-in for the Square In-App Payments class sqip.CardEntry, which is not served:
// the card entry Intent names no activity (nothing in the app answers it), and every result is cancelled, so no card nonce is ever made.
package sqip;

import android.app.Activity;
import android.content.Intent;

public final class CardEntry {
    private static final String ACTION_CARD_ENTRY = "sqip.CARD_ENTRY";

    private CardEntry() {
    }

    public static void startCardEntryActivity(Activity activity, boolean collectPostalCode, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_CARD_ENTRY), requestCode);
    }

    public static void handleActivityResult(Intent data, Callback<CardEntryActivityResult> callback) {
        callback.onResult(new CardEntryActivityResult());
    }
}
