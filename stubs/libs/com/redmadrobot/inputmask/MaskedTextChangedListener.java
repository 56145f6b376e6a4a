// Stand-in for the input-mask-android 3.x class com.redmadrobot.inputmask.MaskedTextChangedListener, which is not served.
// It formats the field's text with a mask such as "([000]) [000]-[0000]": inside [] a 0 takes a required digit, 9 an optional
// digit, A/a a required/optional letter, _/- a required/optional letter or digit; characters outside [] are fixed text.
// The ValueListener gets whether every required place is filled and the characters taken into [] places.
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {
    private final String format;
    private final boolean autocomplete;
    private final EditText field;
    private final TextWatcher listener;
    private final ValueListener valueListener;
    private boolean deleting;
    private int caret;
    private boolean formatting;

    public MaskedTextChangedListener(String format, boolean autocomplete, EditText field, TextWatcher listener, ValueListener valueListener) {
        this.format = format;
        this.autocomplete = autocomplete;
        this.field = field;
        this.listener = listener;
        this.valueListener = valueListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (listener != null) {
            listener.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        deleting = before > 0 && count == 0;
        caret = start + count;
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        apply(s.toString(), autocomplete && !deleting, deleting ? caret : -1);
        if (listener != null) {
            listener.afterTextChanged(field.getText());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (autocomplete && hasFocus && field.getText().length() == 0) {
            apply("", true, -1);
        }
    }

    // Formats the text into the field; the caret goes to the end, or to caretPosition (capped) after a deletion.
    private void apply(String text, boolean complete, int caretPosition) {
        StringBuilder formatted = new StringBuilder();
        StringBuilder extracted = new StringBuilder();
        int required = 0;
        int requiredFilled = 0;
        int in = 0;
        boolean inBrackets = false;
        boolean done = false;
        for (int i = 0; i < format.length(); i++) {
            char m = format.charAt(i);
            if (m == '[' || m == ']') {
                inBrackets = m == '[';
                continue;
            }
            boolean isRequired = inBrackets && (m == '0' || m == 'A' || m == '_');
            if (isRequired) {
                required++;
            }
            if (done) {
                continue;
            }
            if (!inBrackets) {
                if (in < text.length() && text.charAt(in) == m) {
                    in++;
                } else if (in >= text.length() && !complete) {
                    done = true;
                    continue;
                }
                formatted.append(m);
                continue;
            }
            while (in < text.length() && !accepts(m, text.charAt(in))) {
                in++;
            }
            if (in >= text.length()) {
                // Autocomplete stops at the first place still to be typed.
                done = true;
                continue;
            }
            formatted.append(text.charAt(in));
            extracted.append(text.charAt(in));
            in++;
            if (isRequired) {
                requiredFilled++;
            }
        }
        boolean filled = requiredFilled == required;
        String result = formatted.toString();
        formatting = true;
        if (!result.equals(field.getText().toString())) {
            field.setText(result);
        }
        // Without a deletion, the caret always goes to the end of the text, even after typing in
        // the middle; the library keeps it just after the characters that were typed.
        field.setSelection(caretPosition < 0 ? result.length() : Math.min(caretPosition, result.length()));
        formatting = false;
        if (valueListener != null) {
            valueListener.onTextChanged(filled, extracted.toString());
        }
    }

    private static boolean accepts(char maskChar, char c) {
        switch (maskChar) {
            case '0':
            case '9':
                return Character.isDigit(c);
            case 'A':
            case 'a':
                return Character.isLetter(c);
            default:
                return Character.isLetterOrDigit(c);
        }
    }

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue);
    }
}
