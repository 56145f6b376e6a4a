/*
 * Quantity picker laid out in a row: a minus button, the value and a plus button. The buttons step
 * the value within [minValue, maxValue]; the listener hears of each change of the value, also one
 * made with setValue.
 */
package com.ce.android.base.app.util.number_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HorizontalNumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(HorizontalNumberPicker picker, int value);
    }

    private final TextView valueTextView;
    private int minValue = 0;
    /**
     * With these defaults the range is [0, Integer.MAX_VALUE], and value starts at 0, inside it.
     */
    private int maxValue = Integer.MAX_VALUE;
    private int value;
    private OnValueChangeListener listener;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setContentDescription("-");
        // Each click reads the current value, so repeated clicks keep stepping from wherever the
        // value now is.
        minusButton.setOnClickListener(v -> changeValue(value - 1));

        valueTextView = new TextView(context);
        valueTextView.setGravity(Gravity.CENTER);

        Button plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setContentDescription("+");
        plusButton.setOnClickListener(v -> changeValue(value + 1));

        // Every child gets width 0 and weight 1, so the three views share the row's width equally.
        addView(minusButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(valueTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plusButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Shows the starting value 0 before any setValue call.
        showValue();
    }

    /**
     * An out-of-range step is dropped, not clamped. At value 5 with maxValue 5, a plus click
     * leaves 5 and does not call the listener.
     */
    private void changeValue(int newValue) {
        if (newValue < minValue || newValue > maxValue) {
            return;
        }
        value = newValue;
        showValue();
        if (listener != null) {
            listener.onValueChange(this, value);
        }
    }

    private void showValue() {
        valueTextView.setText(String.valueOf(value));
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    /**
     * Clamps into range instead of rejecting. With range [1, 10], setValue(15) shows 10. The
     * listener runs only when the clamped value differs from the old one.
     */
    public void setValue(int value) {
        int old = this.value;
        this.value = Math.max(minValue, Math.min(maxValue, value));
        showValue();
        if (listener != null && this.value != old) {
            listener.onValueChange(this, this.value);
        }
    }

    /**
     * Raising the minimum above the current value moves the value up through setValue, so the
     * listener hears of the change.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (value < minValue) {
            setValue(minValue);
        }
    }

    /**
     * Lowering the maximum below the current value moves the value down through setValue, so the
     * listener hears of the change.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (value > maxValue) {
            setValue(maxValue);
        }
    }
}
