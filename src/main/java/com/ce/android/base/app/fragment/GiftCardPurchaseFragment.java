/*
 * Shows a bottom sheet where the user picks one of four preset gift amounts or types an amount,
 * then checks it against optional limits and reports it. setData must run before the sheet is
 * shown, because it supplies the limits, the message, the preset list and the listener that the
 * lifecycle methods read. onCreateView builds the labels and wires the widgets. A preset tap goes
 * through onClick, which highlights that tile and copies its value into the field, where the
 * TextWatcher adds a "$" prefix. The Done button parses the field, then either hands the text to
 * the listener and dismisses, or shows an error on the field.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * Implements View.OnClickListener so the four preset tiles can share this fragment's onClick.
 */
public class GiftCardPurchaseFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Holds the fully qualified class name of this fragment.
     */
    public static final String TAG = GiftCardPurchaseFragment.class.getName();
    /**
     * Kept across onCreateView calls, so the layout is inflated only the first time and later
     * calls look up the same widgets again.
     */
    private View rootView;
    /**
     * Preset tiles; tile N shows and selects valueList.get(N-1).
     */
    private TextView amount1TextView, amount2TextView, amount3TextView, amount4TextView;
    /**
     * Check marks paired with the tiles; after invalidateDialogView matches a preset, only the
     * matching one is visible.
     */
    private ImageButton percentageOption1CheckedIcon, percentageOption2CheckedIcon, percentageOption3CheckedIcon, percentageOption4CheckedIcon;
    private EditText amountEditText;
    /**
     * Read by index 0 to 3 in onCreateView, onClick and invalidateDialogView, so it needs at least
     * four entries or those calls throw IndexOutOfBoundsException. Entries are amounts without a
     * "$".
     */
    private List<String> valueList;
    /**
     * Also serves as the marker that setData ran: onCreate dismisses while it is still null.
     */
    private GiftAmountDoneListener onDoneAmountListener;
    /**
     * Limits are kept as strings and parsed on each use; null or unparseable text becomes 0, and 0
     * means that bound is not enforced.
     */
    private String minAmount, maxAmount, message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which happens after onCreate.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // Recreated by the system without what setData gave (amounts, limits, listener).
        if (onDoneAmountListener == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null here because the dialog is created before this callback runs.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Sets the enter and exit animation style on the window's layout parameters.
            windowParams.windowAnimations = R.style.bottomDialogAnimation;
        }

        // The zero-delay post runs the expansion on a later message-loop turn after the show
        // callback, and the sheet then opens fully instead of at its peek height.
        getDialog().setOnShowListener(dialog -> new Handler().postDelayed(() -> {
            View view = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from((FrameLayout) view).setState(BottomSheetBehavior.STATE_EXPANDED);
        }, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates; the lookups and listeners below run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_gift_amount_dialog_layout, container, false);
        }
        TextView accessibleMessageTextView = rootView.findViewById(R.id.accessibility_text);
        String minmaxString = getMinMaxText();
        // The accessibility text is the alert prefix string followed by the same limits text shown
        // visibly below.
        accessibleMessageTextView.setText(getString(R.string.accessibility_show_alert) + minmaxString);
        TextView messageTextView = rootView.findViewById(R.id.tv_dialog_message);
        messageTextView.setText(minmaxString);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        amount1TextView = rootView.findViewById(R.id.tv_amount_1);
        amount2TextView = rootView.findViewById(R.id.tv_amount_2);
        amount3TextView = rootView.findViewById(R.id.tv_amount_3);
        amount4TextView = rootView.findViewById(R.id.tv_amount_4);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount1TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount2TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount3TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amount4TextView, TextViewUtils.TextViewTypes.GIFT_CARD_LABEL);
        // Preset values are stored without a currency sign, so one is added for display only.
        amount1TextView.setText("$" + valueList.get(0));
        amount2TextView.setText("$" + valueList.get(1));
        amount3TextView.setText("$" + valueList.get(2));
        amount4TextView.setText("$" + valueList.get(3));
        percentageOption1CheckedIcon = rootView.findViewById(R.id.percentage_option_1_checked_icon);
        percentageOption2CheckedIcon = rootView.findViewById(R.id.percentage_option_2_checked_icon);
        percentageOption3CheckedIcon = rootView.findViewById(R.id.percentage_option_3_checked_icon);
        percentageOption4CheckedIcon = rootView.findViewById(R.id.percentage_option_4_checked_icon);
        amount1TextView.setOnClickListener(this);
        amount2TextView.setOnClickListener(this);
        amount3TextView.setOnClickListener(this);
        amount4TextView.setOnClickListener(this);
        amountEditText = rootView.findViewById(R.id.et_amount);
        // The field starts empty with the cursor at the end, so no preset value carries over into
        // it.
        amountEditText.setHint("$00.00");
        amountEditText.setText("");
        amountEditText.setSelection(amountEditText.getText().length());
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amountEditText, TextViewUtils.TextViewTypes.GIFT_CARD_EDIT);
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Prepends "$" once when CommonUtils reports the text non-empty and it has no "$"
                // yet. The setText call fires this watcher again, but the new text contains "$",
                // so it stops there. For example, typing "2" becomes "$2" with the cursor after
                // the 2.
                String s = editable.toString();
                if (!CommonUtils.isStringEmpty(s) && !s.contains("$"))
                {
                    amountEditText.setText("$" + s);
                    amountEditText.setSelection(amountEditText.getText().length());
                }
            }
        });
        Button doneButton = rootView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bound that fails to parse stays 0, which the checks below treat as having no
                // such bound.
                double min = 0, max = 0;
                try {
                    min = Double.parseDouble(minAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    max = Double.parseDouble(maxAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                //---------------------------------------------------------------------------------------
                // Validate the input
                //---------------------------------------------------------------------------------------
                if (!CommonUtils.isStringEmpty(amountEditText.getText().toString()) && !amountEditText.getText().toString().equalsIgnoreCase("$")
                        && isValidAmount(amountEditText.getText().toString().replace("$", ""))) {
                    // maxText is the number quoted in the max error, so it changes together with
                    // max when there is no maximum.
                    String maxText = maxAmount;
                    // With no usable maximum, 1,000,000 is the upper bound and the error quotes
                    // it. For example, maxAmount "x" gives max 1000000.0 and maxText "1000000".
                    if (max == 0) {
                        max = 1000000;
                        maxText = String.valueOf((long) max);
                    }
                    // Cannot throw here, because isValidAmount has already parsed the same
                    // stripped text.
                    double amount = Double.parseDouble(amountEditText.getText().toString().replace("$", ""));
                    // CommonUtils.isInRange decides from min, max and amount whether the amount is
                    // accepted.
                    if (CommonUtils.isInRange(min, max, amount)) {
                        if (onDoneAmountListener != null) {
                            // The listener receives the field text with its "$", for example
                            // "$25", not the parsed number.
                            onDoneAmountListener.onDoneAmount(amountEditText.getText().toString());
                        }
                        GiftCardPurchaseFragment.this.dismiss();
                    } else {
                        // For an out-of-range amount, a value under min gets the minimum message;
                        // anything else gets the maximum message with maxText. For example, min 10
                        // and an amount of 5 shows the min error with "10".
                        if (amount < min)
                            amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_min) + minAmount);
                        else
                            amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_max) + maxText);
                    }
                } else {
                    // Here max is still the parsed value, because the 1,000,000 substitution only
                    // happens in the valid-input branch. So 0 means maxAmount was zero or
                    // unparseable, and only the minimum is quoted. Otherwise the general message
                    // is formatted with both raw strings.
                    if (max == 0)
                        amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_min) + minAmount);
                    else
                        amountEditText.setError(getString(R.string.gift_card_dialog_validation_error_gen, minAmount, maxAmount));
                }
            }
        });
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The keyboard opened for the amount field would otherwise stay up after the sheet closes.
        CommonUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Accepts anything Double.parseDouble accepts, which includes surrounding whitespace and
     * exponent forms; for example, "1e3" reads as 1000.
     */
    private boolean isValidAmount(String amount) {
        try {
            Double.parseDouble(amount);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Builds the limits text from message and whichever bounds parsed to non-zero. For example,
     * min "10" and max "500" give message + " (minimum $10 and maximum $500)". Min "0" and max
     * "500" give only the maximum part, and both zero return message alone.
     */
    private String getMinMaxText() {
        double min = 0, max = 0;
        try {
            min = Double.parseDouble(minAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            max = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both checks compare parsed values, while the text quotes the raw strings, so "10.00" is
        // shown as written.
        if (max == 0 && min == 0)
            return message;
        if (min == 0)
            return message + " (maximum $" + maxAmount + ")";
        if (max == 0)
            return message + " (minimum $" + minAmount + ")";
        return message + " (minimum $" + minAmount + " and maximum $" + maxAmount + ")";
    }

    /**
     * Clears any error, then compares pctAmount with the presets in order, ignoring case; the
     * first match wins. If two presets are equal, the earlier tile is always highlighted, and a
     * value matching no preset only clears the error. The matched tile gets bold text, the
     * selected colour, the rounded background and its check mark; the other three are reset.
     */
    private void invalidateDialogView(String pctAmount) {
        amountEditText.setError(null);
        if (pctAmount.equalsIgnoreCase(valueList.get(0))) {
            amount1TextView.setTypeface(null, Typeface.BOLD);
            amount2TextView.setTypeface(null, Typeface.NORMAL);
            amount3TextView.setTypeface(null, Typeface.NORMAL);
            amount4TextView.setTypeface(null, Typeface.NORMAL);
            amount1TextView.setTextColor(getResources().getColor(R.color.selected_gift_card_amount_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount1TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            percentageOption1CheckedIcon.setVisibility(View.VISIBLE);
            percentageOption2CheckedIcon.setVisibility(View.GONE);
            percentageOption3CheckedIcon.setVisibility(View.GONE);
            percentageOption4CheckedIcon.setVisibility(View.GONE);
        } else if (pctAmount.equalsIgnoreCase(valueList.get(1))) {
            amount1TextView.setTypeface(null, Typeface.NORMAL);
            amount2TextView.setTypeface(null, Typeface.BOLD);
            amount3TextView.setTypeface(null, Typeface.NORMAL);
            amount4TextView.setTypeface(null, Typeface.NORMAL);
            amount1TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.selected_gift_card_amount_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount2TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            percentageOption1CheckedIcon.setVisibility(View.GONE);
            percentageOption2CheckedIcon.setVisibility(View.VISIBLE);
            percentageOption3CheckedIcon.setVisibility(View.GONE);
            percentageOption4CheckedIcon.setVisibility(View.GONE);

        } else if (pctAmount.equalsIgnoreCase(valueList.get(2))) {
            amount1TextView.setTypeface(null, Typeface.NORMAL);
            amount2TextView.setTypeface(null, Typeface.NORMAL);
            amount3TextView.setTypeface(null, Typeface.BOLD);
            amount4TextView.setTypeface(null, Typeface.NORMAL);
            amount1TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.selected_gift_card_amount_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount3TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
            amount4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            percentageOption1CheckedIcon.setVisibility(View.GONE);
            percentageOption2CheckedIcon.setVisibility(View.GONE);
            percentageOption3CheckedIcon.setVisibility(View.VISIBLE);
            percentageOption4CheckedIcon.setVisibility(View.GONE);
        } else if (pctAmount.equalsIgnoreCase(valueList.get(3))) {
            amount1TextView.setTypeface(null, Typeface.NORMAL);
            amount2TextView.setTypeface(null, Typeface.NORMAL);
            amount3TextView.setTypeface(null, Typeface.NORMAL);
            amount4TextView.setTypeface(null, Typeface.BOLD);
            amount1TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount2TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount3TextView.setTextColor(getResources().getColor(R.color.not_selected_gift_card_amount_text_color));
            amount4TextView.setTextColor(getResources().getColor(R.color.selected_gift_card_amount_text_color));
            amount1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_gift_card_amount_color));
            amount4TextView.setBackgroundResource(R.drawable.selected_tip_rounded_corner_view);
            percentageOption1CheckedIcon.setVisibility(View.GONE);
            percentageOption2CheckedIcon.setVisibility(View.GONE);
            percentageOption3CheckedIcon.setVisibility(View.GONE);
            percentageOption4CheckedIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before the fragment is shown. onCreateView reads every value stored here, and
     * a null listener makes onCreate dismiss the sheet.
     */
    public void setData(String minAmount, String maxAmount, String message, List<String> valueList, GiftAmountDoneListener onDoneAmountListener) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.message = message;
        this.valueList = valueList;
        this.onDoneAmountListener = onDoneAmountListener;
    }

    /**
     * For example, with presets "10", "25", "50", "100", tapping tile 2 highlights it and puts
     * "25" in the field; the watcher then turns it into "$25".
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_amount_1) {
            invalidateDialogView(valueList.get(0));
            amountEditText.setText(valueList.get(0));
        } else if (view.getId() == R.id.tv_amount_2) {
            invalidateDialogView(valueList.get(1));
            amountEditText.setText(valueList.get(1));
        } else if (view.getId() == R.id.tv_amount_3) {
            invalidateDialogView(valueList.get(2));
            amountEditText.setText(valueList.get(2));
        } else if (view.getId() == R.id.tv_amount_4) {
            invalidateDialogView(valueList.get(3));
            amountEditText.setText(valueList.get(3));
        }
        // Runs for any click routed here. By this point the watcher has already added the "$", so
        // the cursor lands after the final digit.
        amountEditText.setSelection(amountEditText.getText().length());
    }

    /**
     * Called once per accepted amount, just before the sheet dismisses, with the "$"-prefixed
     * field text.
     */
    public interface GiftAmountDoneListener {
        void onDoneAmount(String amount);
    }
}
