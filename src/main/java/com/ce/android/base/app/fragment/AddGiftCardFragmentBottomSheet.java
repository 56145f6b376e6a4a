/*
 * Bottom sheet that collects a gift card number and, when the app config enables security codes, a
 * card code. It can also show a "make default" checkbox. On Done it strips spaces, checks the
 * number is at least 5 characters and the code is non-empty when required, hands the values to
 * GiftCardListener, and dismisses. The listener normally comes from setData; after the fragment is
 * recreated it is looked up on the parent fragment, then on the activity, and the sheet dismisses
 * itself if neither provides one. isDefaultGiftCard is kept through the saved instance state.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AddGiftCardFragmentBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "com.ce.android.base.app.fragment.AddGiftCardFragmentBottomSheet";
    /**
     * Bundle key used to carry isDefaultGiftCard across recreation.
     */
    private static final String KEY_IS_DEFAULT_GIFT_CARD = "is_default_gift_card";

    /**
     * Controls whether the checkbox is visible at all; the checkbox's checked state is what
     * reaches the listener as isDefaultGiftCard.
     */
    private boolean isDefaultGiftCard;
    private AppConfigResponse appConfig;
    private View rootView;
    private GiftCardListener listener;

    /**
     * An empty public constructor lets the framework recreate the fragment; data is supplied
     * through setData instead.
     */
    public AddGiftCardFragmentBottomSheet() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        // A recreated instance starts with no listener, because fields set by setData are not
        // saved.
        if (savedInstanceState != null) {
            // The fallback is the current field value, which is false on a fresh instance.
            isDefaultGiftCard = savedInstanceState.getBoolean(KEY_IS_DEFAULT_GIFT_CARD, isDefaultGiftCard);
            if (listener == null && getParentFragment() instanceof GiftCardListener) {
                listener = (GiftCardListener) getParentFragment();
            } else if (listener == null && getActivity() instanceof GiftCardListener) {
                listener = (GiftCardListener) getActivity();
            }
            // Without a listener the Done button would do nothing, so the sheet is closed.
            if (listener == null) {
                dismiss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_DEFAULT_GIFT_CARD, isDefaultGiftCard);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The animation style is set on the window attributes before the dialog is shown.
            window.getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        }
        // On show, a 0 ms post defers the work until after the current message, so the
        // design_bottom_sheet view can be found. The sheet is then forced to STATE_EXPANDED so the
        // whole form is visible rather than a collapsed peek.
        getDialog().setOnShowListener(dialog -> {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.
                        findViewById(com.ce.android.base.app.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }, 0);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is reused when the view is created again for the same instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_gift_card_dialog_layout, container, false);
        }

        CheckBox checkBoxView = (CheckBox) rootView.findViewById(R.id.ch_is_default);
        TextView checkBoxTextView = (TextView) rootView.findViewById(R.id.ch_is_default_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), checkBoxTextView, TextViewUtils.TextViewTypes.LABELS);
        checkBoxTextView.setTypeface(null, Typeface.BOLD);
        // Visibility depends only on the flag from setData or the saved state; the checkbox is
        // never pre-checked here.
        if (isDefaultGiftCard) {
            checkBoxView.setVisibility(View.VISIBLE);
            checkBoxTextView.setVisibility(View.VISIBLE);
        } else {
            checkBoxView.setVisibility(View.GONE);
            checkBoxTextView.setVisibility(View.GONE);
        }

        TextView accessibiltyTextView = (TextView) rootView.findViewById(R.id.accessibility_text);
        accessibiltyTextView.setText(
                getString(R.string.accessibility_show_alert) + getString(R.string.alert_dialog_add_gift_card_number));

        TextView message = (TextView) rootView.findViewById(R.id.tv_dialog_message);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), message, TextViewUtils.TextViewTypes.LABELS);
        CreditCardEditText cardNumberEditText = (CreditCardEditText) rootView.findViewById(R.id.et_card_no);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cardNumberEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        EditText cardCode = (EditText) rootView.findViewById(R.id.et_card_code);

        // The code label, its accessibility text and the code field are made visible and styled
        // only when the gift card config enables a security code.
        if (appConfig.getGiftCard().isSecurityCodeEnabled()) {
            TextView accessibiltyCodeTextView;
            accessibiltyCodeTextView = (TextView) rootView.findViewById(R.id.accessibility_text_code);
            accessibiltyCodeTextView.setText(getString(R.string.accessibility_show_alert) + getString(
                    R.string.alert_dialog_add_gift_card_code));
            accessibiltyCodeTextView.setVisibility(View.VISIBLE);

            TextView code = (TextView) rootView.findViewById(R.id.tv_dialog_code_message);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), code, TextViewUtils.TextViewTypes.LABELS);
            code.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cardCode, TextViewUtils.TextViewTypes.EDIT_TEXT);
            cardCode.setVisibility(View.VISIBLE);
        }

        Button cardNoDoneButton = (Button) rootView.findViewById(R.id.done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cardNoDoneButton, TextViewUtils.TextViewTypes.BUTTON);
        cardNoDoneButton.setOnClickListener(v -> {
            // With no listener the click is ignored completely, including validation errors.
            if (listener != null) {
                // All spaces are removed before validation, so "1234 5678" becomes "12345678" (8
                // characters, accepted) and "12 34" becomes "1234" (rejected as shorter than 5).
                String giftCardNo = cardNumberEditText.getText().toString().replaceAll(" ", "");
                if (!CommonUtils.isStringEmpty(giftCardNo) && giftCardNo.length() >= 5) {
                    // The config is read again at click time, so the code requirement follows the
                    // current app config.
                    if (appConfig.getGiftCard().isSecurityCodeEnabled()) {
                        String giftCardCode = cardCode.getText().toString().replaceAll(" ", "");
                        if (!CommonUtils.isStringEmpty(giftCardCode)) {
                            listener.onDoneCardNumber(giftCardNo, giftCardCode, checkBoxView.isChecked());
                            dismiss();
                        } else {
                            cardCode.setError(getString(R.string.gift_card_code_invalid));
                        }
                    } else {
                        // The code is passed as null when security codes are disabled.
                        listener.onDoneCardNumber(giftCardNo, null, checkBoxView.isChecked());
                        dismiss();
                    }
                } else {
                    cardNumberEditText.setError(getString(R.string.gift_card_no_invalid));
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every kind of dismissal, whether from Done, a swipe, or the framework.
        CommonUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Call before showing the sheet. The listener given here is not saved, which is why onCreate
     * searches the parent fragment and activity after recreation.
     */
    public void setData(boolean isDefaultGiftCard,
            GiftCardListener listener) {
        this.listener = listener;
        this.isDefaultGiftCard = isDefaultGiftCard;
    }

    public interface GiftCardListener {
        void onDoneCardNumber(String giftCardNo, String giftCardCode, boolean isDefaultGiftCard);
    }

}
