/*
 * Shows a bottom sheet of payment choices (Google Pay, credit or debit card, pay in store, "my"
 * gift card and "other" gift card) and reports the user's pick to a listener. The caller sets the
 * dialog type, the flags and the listener through the setters before the view is built.
 * `onCreateView` then decides which buttons to show and make clickable, using those values plus
 * the app config, order state and session state. A click dismisses the sheet and sends a
 * `ButtonEvent` together with the dialog type to the listener. Any other dismissal, such as back,
 * swipe or an outside tap, triggers the activity's back press.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

public class PaymentSelectionBottomSheetFragment extends BottomSheetDialogFragment {
    public static String TAG = "PaymentSelectionBottomSheetFragment";
    private View rootView;
    /**
     * Must be set before the view is created, because the switch in `onCreateView` throws a
     * NullPointerException on a null enum.
     */
    private PaymentDialogType paymentDialogType;
    private PaymentPopupDialogListener paymentPopupDialogListener;
    private boolean isGooglePayEnabled;
    private boolean isPaymentOptional;
    private boolean isFromGiftCard;

    /**
     * Stays true unless a button click clears it, so every dismissal not caused by a button (back
     * key, swipe down, tapping outside) is treated as a back press in `onDismiss`.
     */
    private boolean dismissFromBackPress = true;
    /**
     * The flag is cleared before `dismiss()` so that `onDismiss` does not also navigate back. The
     * event is forwarded only when a listener is set and the dialog type permits that button.
     */
    private final View.OnClickListener listener = view -> {
        this.dismissFromBackPress = false;
        this.dismiss();
        // Google Pay is reported only for `CHOOSE_PAYMENT_METHOD`. In the other type the button is
        // hidden and never gets this listener.
        if (view.getId() == R.id.btn_google_pay) {
            if (paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD && paymentPopupDialogListener != null) {
                paymentPopupDialogListener.onPaymentDialogClicked(ButtonEvent.GOOGLE_PAY, paymentDialogType);
            }
        } else if (view.getId() == R.id.btn_credit_or_debit_card) {
            if ((paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD || paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY) && paymentPopupDialogListener != null) {
                paymentPopupDialogListener.onPaymentDialogClicked(ButtonEvent.PAYMENT_METHOD, paymentDialogType);
            }
        } else if (view.getId() == R.id.btn_pay_later) {
            if ((paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD || paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY) && paymentPopupDialogListener != null) {
                paymentPopupDialogListener.onPaymentDialogClicked(ButtonEvent.PAY_IN_STORE, paymentDialogType);
            }
        } else if (view.getId() == R.id.btn_my_card) {
            if ((paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD || paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY) && paymentPopupDialogListener != null) {
                paymentPopupDialogListener.onPaymentDialogClicked(ButtonEvent.MY_CARD, paymentDialogType);
            }
        } else if (view.getId() == R.id.btn_other_card) {
            if ((paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD || paymentDialogType == PaymentDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY) && paymentPopupDialogListener != null) {
                paymentPopupDialogListener.onPaymentDialogClicked(ButtonEvent.OTHER_CARD, paymentDialogType);
            }
        }
    };

    /**
     * One value per clickable button, sent to `PaymentPopupDialogListener` so the caller can tell
     * which option was chosen.
     */
    public enum ButtonEvent {
        GOOGLE_PAY,
        PAYMENT_METHOD,
        PAY_IN_STORE,
        MY_CARD,
        OTHER_CARD
    }

    /**
     * The two types differ only in whether the Google Pay button is shown. The rules for card,
     * pay-in-store and gift card buttons are the same in both.
     */
    public enum PaymentDialogType {
        CHOOSE_PAYMENT_METHOD,
        CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the fragment is being recreated. On first creation these values come
        // from the setters. The listener is not saved, so after recreation clicks reach no one
        // unless the setter is called again.
        if (savedInstanceState != null) {
            paymentDialogType = (PaymentDialogType) savedInstanceState.getSerializable("paymentDialogType");
            isGooglePayEnabled = savedInstanceState.getBoolean("isGooglePayEnabled");
            isPaymentOptional = savedInstanceState.getBoolean("isPaymentOptional");
            isFromGiftCard = savedInstanceState.getBoolean("isFromGiftCard");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in `onCreate`, or the restored fields silently
        // fall back to null or false.
        outState.putSerializable("paymentDialogType", paymentDialogType);
        outState.putBoolean("isGooglePayEnabled", isGooglePayEnabled);
        outState.putBoolean("isPaymentOptional", isPaymentOptional);
        outState.putBoolean("isFromGiftCard", isFromGiftCard);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //show up animation for dialog
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;

        //make dialog height full
        getDialog().setOnShowListener(dialog -> new Handler().postDelayed(() -> {
            // Posting with zero delay runs this after the show callback returns, once the bottom
            // sheet container exists. The sheet is then forced to `STATE_EXPANDED` so it opens
            // fully instead of at its peek height.
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(
                    R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and reused. Visibility and listener
        // setup below still runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment_selection_bottom_sheet, container, false);
        }

        TextView lblHeadingTitle = rootView.findViewById(R.id.lbl_heading_choose_payment_method_title);
        MaterialButton btnCreditOrDebitCard = rootView.findViewById(R.id.btn_credit_or_debit_card);
        MaterialButton btnGooglePay = rootView.findViewById(R.id.btn_google_pay);
        MaterialButton btnMyGiftCard = rootView.findViewById(R.id.btn_my_card);
        MaterialButton btnOtherCard = rootView.findViewById(R.id.btn_other_card);
        MaterialButton btnPayInStore = rootView.findViewById(R.id.btn_pay_later);

        CommonUtils.setTextViewStyle(getActivity(), lblHeadingTitle,
                TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity(), btnCreditOrDebitCard,
                TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), btnGooglePay,
                TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), btnMyGiftCard,
                TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), btnOtherCard,
                TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), btnPayInStore,
                TextViewUtils.TextViewTypes.BUTTON);

        // The two branches repeat the same card, pay-in-store and gift card logic. A change to one
        // branch usually needs the same change in the other.
        switch (paymentDialogType) {
            case CHOOSE_PAYMENT_METHOD:
                // Show Google Pay button
                btnGooglePay.setVisibility(View.VISIBLE);
                btnGooglePay.setOnClickListener(listener);

                // If google pay is not enabled, change the text
                if (!isGooglePayEnabled) {
                    btnGooglePay.setText(R.string.custom_dialog_alert_google_pay_setup_button_text);
                }

                // Add debit/credit card button click
                btnCreditOrDebitCard.setOnClickListener(listener);

                // If payment optional is enabled, show pay in store button
                if (isPaymentOptional) {
                    btnPayInStore.setVisibility(View.VISIBLE);
                    btnPayInStore.setOnClickListener(listener);
                }

                // Gift card buttons are skipped entirely when the sheet is opened from a gift card
                // flow.
                if (!isFromGiftCard) {
                    AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    // With a default gift card that has an identifier, both "my card" and "other
                    // card" may appear. Without one, only "other card" may appear. Both paths
                    // require the gift card config to be active, to allow purchase with a gift
                    // card, and an authentication session to exist.
                    if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null && OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() != null) {
                        if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive()
                                && appConfigs.getGiftCard().isPurchaseWithGiftCard()
                                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            if (appConfigs.getGiftCard().getGiftCardTitle() != null) {
                                // The title is a list of localized strings. The index comes from
                                // `CommonUtils.getIndexForLocalization`, which is given the
                                // supported languages and the list size.
                                btnMyGiftCard.setText(CommonUtils.getFormattedText(appConfigs.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfigs.getLanguagesSupported(), appConfigs.getGiftCard().getGiftCardTitle().size()))));
                            }
                            btnMyGiftCard.setVisibility(View.VISIBLE);
                            btnMyGiftCard.setOnClickListener(listener);

                            // A brand setting can hide "other card" even when gift card payment is
                            // allowed. When hidden, it gets no click listener.
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideOtherGiftCardButtonFromPaymentSelection()) {
                                btnOtherCard.setVisibility(View.GONE);
                            } else {
                                btnOtherCard.setVisibility(View.VISIBLE);
                                btnOtherCard.setOnClickListener(listener);
                            }
                        }
                    } else {
                        // No usable default gift card, so only the "other card" option is
                        // considered, under the same config and session conditions.
                        if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive() && appConfigs.getGiftCard().isPurchaseWithGiftCard()
                                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideOtherGiftCardButtonFromPaymentSelection()) {
                                btnOtherCard.setVisibility(View.GONE);
                            } else {
                                btnOtherCard.setVisibility(View.VISIBLE);
                                btnOtherCard.setOnClickListener(listener);
                            }
                        }
                    }
                }
                break;
            // Google Pay is hidden and never wired. The remaining buttons follow the same rules as
            // the first case.
            case CHOOSE_PAYMENT_METHOD_WITHOUT_GOOGLE_PAY:
                // GooglePay is disabled.
                btnGooglePay.setVisibility(View.GONE);

                // Add debit/credit card button click
                btnCreditOrDebitCard.setOnClickListener(listener);

                // If payment optional is enabled, show pay in store button
                if (isPaymentOptional) {
                    btnPayInStore.setVisibility(View.VISIBLE);
                    btnPayInStore.setOnClickListener(listener);
                }

                if (!isFromGiftCard) {
                    AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                    if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null && OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() != null) {
                        if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive()
                                && appConfigs.getGiftCard().isPurchaseWithGiftCard()
                                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            if (appConfigs.getGiftCard().getGiftCardTitle() != null) {
                                btnMyGiftCard.setText(CommonUtils.getFormattedText(appConfigs.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfigs.getLanguagesSupported(), appConfigs.getGiftCard().getGiftCardTitle().size()))));
                            }
                            btnMyGiftCard.setVisibility(View.VISIBLE);
                            btnMyGiftCard.setOnClickListener(listener);

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideOtherGiftCardButtonFromPaymentSelection()) {
                                btnOtherCard.setVisibility(View.GONE);
                            } else {
                                btnOtherCard.setVisibility(View.VISIBLE);
                                btnOtherCard.setOnClickListener(listener);
                            }
                        }
                    } else {
                        if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive() && appConfigs.getGiftCard().isPurchaseWithGiftCard()
                                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().hideOtherGiftCardButtonFromPaymentSelection()) {
                                btnOtherCard.setVisibility(View.GONE);
                            } else {
                                btnOtherCard.setVisibility(View.VISIBLE);
                                btnOtherCard.setOnClickListener(listener);
                            }
                        }
                    }
                }
                break;
        }
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        //Goto last screen if dialog is dismissed from back press
        if (dismissFromBackPress) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Not saved across recreation, unlike the other settings.
     */
    public void setPaymentPopupDialogListener(PaymentPopupDialogListener paymentPopupDialogListener) {
        this.paymentPopupDialogListener = paymentPopupDialogListener;
    }

    /**
     * Must be called before the view is created. See the switch in `onCreateView`.
     */
    public void setPaymentDialogType(PaymentDialogType paymentDialogType) {
        this.paymentDialogType = paymentDialogType;
    }

    public void setIsGooglePayEnabled(boolean isGooglePayEnabled) {
        this.isGooglePayEnabled = isGooglePayEnabled;
    }

    public void setIsPaymentOptional(boolean isPaymentOptional) {
        this.isPaymentOptional = isPaymentOptional;
    }

    public void setIsFromGiftCard(boolean isFromGiftCard) {
        this.isFromGiftCard = isFromGiftCard;
    }

    /**
     * Receives the chosen button together with the dialog type the sheet was shown with.
     */
    public interface PaymentPopupDialogListener {
        void onPaymentDialogClicked(ButtonEvent buttonEvent, PaymentDialogType dialogType);
    }
}
