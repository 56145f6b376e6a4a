/*
 * Subclasses implement retrieveSupplementalInfo and pass what they find to append. append builds
 * one line of text, optionally links part of it, adds it to the text view and records it in the
 * history. The text view and history manager are held through weak references, so a retriever that
 * outlives its screen does not keep them in memory. Once either has been collected, append skips
 * it.
 */
package com.ce.android.base.app.scannerv2.result.supplement;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ce.android.base.app.scannerv2.history.HistoryManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Finds extra information about a scanned result and appends it to a text view and the scan
 * history.
 */
public abstract class SupplementalInfoRetriever {

    private final WeakReference<TextView> textViewRef;
    private final WeakReference<HistoryManager> historyManagerRef;

    SupplementalInfoRetriever(TextView textView, HistoryManager historyManager) {
        textViewRef = new WeakReference<>(textView);
        historyManagerRef = new WeakReference<>(historyManager);
    }

    abstract void retrieveSupplementalInfo() throws IOException;

    /**
     * newTexts must not be null; an empty array yields only the source prefix, or an empty string.
     */
    final void append(String itemID, String source, String[] newTexts, String linkURL) {
        StringBuilder newTextCombined = new StringBuilder();
        if (source != null) {
            newTextCombined.append(source).append(' ');
        }
        // The link covers only the joined texts, not the source prefix. For example, source "Foo"
        // with texts {"a", "b"} gives "Foo a : b" with the link over 4 to 9.
        int linkStart = newTextCombined.length();
        boolean first = true;
        for (String newText : newTexts) {
            if (!first) {
                newTextCombined.append(" : ");
            }
            newTextCombined.append(newText);
            first = false;
        }
        int linkEnd = newTextCombined.length();

        // The two newlines are added after linkEnd, so the blank line that separates entries is
        // never part of the link.
        final SpannableStringBuilder content = new SpannableStringBuilder(newTextCombined.toString() + "\n\n");
        if (linkURL != null) {
            content.setSpan(new URLSpan(linkURL), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        final TextView textView = textViewRef.get();
        if (textView != null) {
            // post runs the append on the view's UI thread, whatever thread append itself was
            // called from.
            textView.post(() -> textView.append(content));
        }
        HistoryManager historyManager = historyManagerRef.get();
        if (historyManager != null) {
            // History receives the combined text without the trailing newlines. Repeated calls for
            // the same itemID are joined with " : " by the history manager.
            historyManager.addHistoryItemDetails(itemID, newTextCombined.toString());
        }
    }
}
