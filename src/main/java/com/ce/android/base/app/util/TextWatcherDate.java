/*
 * Keeps an expiry date field in the "MM/YYYY" shape while the user types: digits only, a "/" after
 * the month, at most seven characters. It also clears the field's error on every change.
 */
package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherDate implements TextWatcher {

    private final EditText mEditText;
    private boolean isFormatting;
    private boolean isDeleting;

    public TextWatcherDate(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mEditText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        isFormatting = true;
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 6) {
            digits = digits.substring(0, 6);
        }
        String formatted;
        if (digits.length() > 2 || (digits.length() == 2 && !isDeleting)) {
            formatted = digits.substring(0, 2) + "/" + digits.substring(2);
        } else {
            formatted = digits;
        }
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
        }
        isFormatting = false;
    }
}
