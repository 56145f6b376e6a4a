/*
 * Clears the error shown on the watched EditText as soon as its text changes, so an error message
 * disappears once the user starts editing.
 */
package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherDefault implements TextWatcher {

    private EditText mEditText;

    public TextWatcherDefault(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mEditText.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        mEditText.setError(null);
    }
}
