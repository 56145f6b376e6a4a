/*
 * Formats an EditText as a currency amount typed from the right. Every edit is reduced to its
 * digits, read as a count of hundredths and reformatted, so with the default pattern typing 12345
 * shows 123.45 and 1234567 shows 12,345.67. The rewrite goes through setText, which calls the
 * watcher again, and a flag skips that nested call. An optional listener receives each text that
 * is shown.
 */
package com.ce.android.base.app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

public class NumberTextWatcher implements TextWatcher {

    private EditText editText;
    /**
     * Set while this watcher's own setText runs, so the re-entrant afterTextChanged call only
     * clears it.
     */
    private boolean ignoreIteration = false;
    private DecimalFormat decimalFormat = null;
    /**
     * Shown again when the digits are empty or 15 or more long; in that case the stored value
     * keeps its previous amount.
     */
    private String lastGoodInput = "0.00";
    private static final int MAX_RAW_INPUT_LENGTH = 15;
    private static final String DEFAULT_DECIMAL_FORMAT_PATTERN = "#,##0.00";
    private static final double CURRENCY_DECIMAL_DIVISOR = 100.00;
    private long valueInLowestDenominator = 0;
    private NumberTextWatcherListener numberTextWatcherListener = null;

    public NumberTextWatcher(EditText editText, String pattern) {
        this.editText = editText;
        if (pattern != null) {
            decimalFormat = new DecimalFormat(pattern);
        } else {
            decimalFormat = new DecimalFormat(DEFAULT_DECIMAL_FORMAT_PATTERN);
        }
    }

    public NumberTextWatcher(EditText editText, String pattern, NumberTextWatcherListener numberTextWatcherListener) {
        this.editText = editText;
        if (pattern != null) {
            decimalFormat = new DecimalFormat(pattern);
        } else {
            decimalFormat = new DecimalFormat(DEFAULT_DECIMAL_FORMAT_PATTERN);
        }
        this.numberTextWatcherListener = numberTextWatcherListener;
    }

    /**
     * Returns the stored digit value times ten: "123.45" stores 12345 and gives 123450.
     */
    public long getRawValue() {
        return valueInLowestDenominator * 10L;
    }

    /**
     * Divides by 100 as a double before formatting. Input outside 1 to 14 digits throws, and
     * afterTextChanged turns that into lastGoodInput.
     */
    private String formatText(String digits) {

        if (digits.equals("-")) {
            return digits;
        } else if (digits.equals("") || digits.length() >= MAX_RAW_INPUT_LENGTH || digits.equals("-")) {
            throw new IllegalArgumentException("Invalid amount of digits found (either zero or too many) in argument val");
        }
        double number = Double.valueOf(digits) / CURRENCY_DECIMAL_DIVISOR;

        return decimalFormat.format(number);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!ignoreIteration) {
            ignoreIteration = true;

            String formattedText = null;
            String val = editable.toString();
            String digits = val.replaceAll("[^0-9]", "");

            if (!digits.equals("") && digits.length() < MAX_RAW_INPUT_LENGTH && !digits.equals("-")) {
                valueInLowestDenominator = Long.valueOf(digits);
            }
            try {
                formattedText = formatText(digits);
            } catch (IllegalArgumentException e) {
                formattedText = lastGoodInput;
            }
            this.editText.setText(formattedText);
            lastGoodInput = formattedText;

            // The cursor goes to the end, so the next typed digit is appended on the right.
            int length = editText.getText().length();
            editText.setSelection(length);

            if (numberTextWatcherListener != null) {
                numberTextWatcherListener.onTextChanged(lastGoodInput);
            }
        } else {
            ignoreIteration = false;
        }
    }

    public interface NumberTextWatcherListener {
        public void onTextChanged(String text);
    }
}
