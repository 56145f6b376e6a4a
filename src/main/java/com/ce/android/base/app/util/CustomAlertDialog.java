/*
 * Builds one reusable alert dialog whose texts, visible buttons and click results depend on a
 * CustomAlertDialogType read from the fragment arguments. Callers set the arguments and any
 * payment flags, register a listener, and then call show. onCreateDialog inflates a shared layout,
 * shows the dialog so its child views can be found, and then rewrites or hides views for each
 * type. Every button shares one click listener. That listener dismisses the dialog and maps the
 * pressed button's id, the stored type and sometimes the button tag to a ButtonEvent for the
 * listener. The isShowing flag follows show, dismiss and cancel.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The setters store flags that only onCreateDialog reads, so they must be called before the
 * fragment transaction creates the dialog. Changing them afterwards does not rebuild a dialog that
 * is already open.
 */
public class CustomAlertDialog extends DialogFragment {

    /**
     * Argument key for the CustomAlertDialogType. onCreateDialog casts the stored object to that
     * enum, and a missing entry falls back to GENERIC_ERROR.
     */
    public static final String CUSTOM_ALERT_DIALOG_ARGS_TYPE = "custom_alert_dialog_type";
    public static final String CUSTOM_ALERT_MESSAGE_ARGS_TITLE = "custom_alert_dialog_message_title";
    /**
     * Argument key for the message string. CUSTOM_ERROR parses it as HTML. REQUEST_AUTHENTICATION,
     * both payment-choice types, EASY_ORDER and SMS_NOTIFICATION read it as plain text. Each of
     * these handles a missing value in its own way.
     */
    public static final String CUSTOM_ALERT_MESSAGE_ARGS_TEXT = "custom_alert_dialog_message_text";
    public static final String CUSTOM_ALERT_DIALOG_TAG = "custom_alert_dialog_tag";
    /**
     * Set to true as soon as the add transaction is committed, and to false on dismiss or cancel.
     * The commit runs later, so this can report true before the dialog is actually on screen.
     */
    private boolean isShowing = false;
    /**
     * Read only by the CHOOSE_PAYMENT_METHOD branch, and only to choose the label of vertical
     * button one. The button sends GOOGLE_PAY with either label.
     */
    private boolean isGooglePayEnabled = false;
    /**
     * When true, both payment-choice types make the pay-in-store button (vertical button four)
     * visible and wire it to send PAY_IN_STORE.
     */
    private boolean isPaymentOptional = false;
    /**
     * When true, both payment-choice types skip the whole gift-card block. Neither the my-card
     * button (five) nor the other-card button (six) then appears, whatever the config says.
     */
    private boolean isFromGiftCard = false;

    /**
     * Receives every ButtonEvent. When it is null, clicks still dismiss the dialog but nothing is
     * reported.
     */
    private CustomAlertDialogListener customAlertDialogListener = null;
    /**
     * Starts as GENERIC_ERROR and is replaced in onCreateDialog when arguments exist. The click
     * listener reads it to choose events, so it has to match the type the dialog was built for.
     * With null arguments it keeps whatever value it already held.
     */
    private CustomAlertDialogType customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;

    public void setIsGooglePayEnabled(boolean isEnabled) {
        isGooglePayEnabled = isEnabled;
    }

    public void setIsPaymentOptional(boolean isOptional) {
        isPaymentOptional = isOptional;
    }

    public void setIsFromGiftCard(boolean isFromGiftCard) {
        this.isFromGiftCard = isFromGiftCard;
    }

    /**
     * Returns the flag kept by show, dismiss and onCancel; it does not ask the dialog window
     * whether it is visible.
     */
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void dismiss() {

        isShowing = false;
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isShowing = false;
        super.onCancel(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        isShowing = true;
    }

    /**
     * Must be set before the first click, or events are lost. It is a plain field, so a fragment
     * instance recreated by the system starts without a listener until one is set again.
     */
    public void setCustomAlertDialogListener(CustomAlertDialogListener listener) {
        this.customAlertDialogListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Applies the translucent-status material theme to the host activity before the builder
        // reads its theme from that context.
        getActivity().setTheme(R.style.AppThemeMaterialTranslucentStatus);
        AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(getContext());
        AlertDialog customAlertDialog = dialogBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the AlertDialog, not a view container, takes ownership
        // of this view.
        View view = inflater.inflate(R.layout.custom_dialog_layout, null);
        customAlertDialog.setView(view);
        // Shown here, before any lookups, because AlertDialog only installs its content when it is
        // created. Calling findViewById on a dialog that was never shown would return null, and
        // every setText below would fail.
        customAlertDialog.show();
        Button customAlertDialogButtonOk = customAlertDialog.findViewById(R.id.custom_dialog_button_ok);
        customAlertDialogButtonOk.setText(R.string.custom_dialog_alert_ok_button_text);
        // The horizontal buttons and all vertical buttons share one listener. It tells them apart
        // by view id, so reusing an id in the layout would merge their events.
        customAlertDialogButtonOk.setOnClickListener(listener);
        Button customAlertDialogButtonCancel = customAlertDialog.findViewById(R.id.custom_dialog_button_cancel);
        customAlertDialogButtonCancel.setText(R.string.custom_dialog_alert_cancel_button_text);
        customAlertDialogButtonCancel.setOnClickListener(listener);
        // Divider above the vertical button list. Every case that switches to the vertical list
        // also makes this divider visible.
        View divider = customAlertDialog.findViewById(R.id.divider);
        TextView customAlertDialogTitle = customAlertDialog.findViewById(R.id.custom_dialog_title);
        TextView customAlertDialogMessage = customAlertDialog.findViewById(R.id.custom_dialog_text);
        // Brand switch: when it is on, the title and message take the custom dialog description
        // style before any case sets their text.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDialogDescriptionFontEnabled()) {
            CommonUtils.setTextViewStyle(getActivity(), customAlertDialogTitle, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
            CommonUtils.setTextViewStyle(getActivity(), customAlertDialogMessage, TextViewUtils.TextViewTypes.CUSTOM_DIALOG_DESCRIPTION);
        }
        // Default title and message, kept when arguments are null or when a case neither replaces
        // nor hides them.
        customAlertDialogTitle.setText(R.string.custom_dialog_alert_default_title_text);
        customAlertDialogMessage.setText(R.string.custom_dialog_alert_default_message_text);
        // The layout has two button groups: a horizontal OK/Cancel row and a vertical list of
        // numbered buttons. Cases that need the list hide the row and show the list.
        LinearLayout horizontalButtonsLayout = customAlertDialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout);
        LinearLayout verticalButtonsLayout = customAlertDialog.findViewById(R.id.custom_dialog_vertical_buttons_layout);
        Bundle customAlertDialogArguments = getArguments();
        if (customAlertDialogArguments != null) {
            // Bundle.get returns the raw stored object, which is cast to the enum here. A missing
            // key gives null, which the next check turns into GENERIC_ERROR.
            customAlertDialogType = (CustomAlertDialogType) customAlertDialogArguments.get(CUSTOM_ALERT_DIALOG_ARGS_TYPE);
            if (customAlertDialogType == null) {
                customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;
            }
            // Events follow button ids and the type, not the label text. For example,
            // NO_ITEM_ERROR labels OK as no and cancel as yes, and CHANGE_STORE puts the cancel
            // label on the OK button.
            switch (customAlertDialogType) {
                // Message-only dialog. OK, labeled dismiss, reaches the listener's general branch
                // and sends DISMISS. Cancel, labeled retry, sends RETRY.
                case NO_INTERNET: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(R.string.custom_dialog_alert_no_internet_message_text);
                    customAlertDialogButtonOk.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    customAlertDialogButtonCancel.setText(R.string.custom_dialog_alert_retry_button_text);
                    break;
                }
                case GENERIC_ERROR: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    CharSequence text;
                    // API 24 and later use the flagged parser: compact mode, with line breaks
                    // after headings, divs and list items. Older versions use the single-argument
                    // form.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        text = Html.fromHtml(getString(R.string.custom_dialog_alert_default_error_message_text), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
                    } else {
                        text = Html.fromHtml(getString(R.string.custom_dialog_alert_default_error_message_text));
                    }
                    // Copies the parsed text into an editable builder so new spans can be added
                    // over it.
                    SpannableStringBuilder spanTxt = new SpannableStringBuilder(text);
                    // Each underlined range in the HTML gets a ClickableSpan with the same start,
                    // end and flags, which turns it into a tap target. The underline span itself
                    // stays in place.
                    for (final UnderlineSpan originalSpan : spanTxt.getSpans(0, text.length(), UnderlineSpan.class)) {
                        int start = spanTxt.getSpanStart(originalSpan);
                        int end = spanTxt.getSpanEnd(originalSpan);
                        int flags = spanTxt.getSpanFlags(originalSpan);
                        ClickableSpan myClickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                // Opens a chooser for a send intent. It is addressed to the brand
                                // support string, and its subject is the support subject, a space,
                                // and the app name. The rfc822 type limits the chooser to
                                // email-capable apps.
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.brand_app_support_url)});
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.brand_app_support_subject) + " " + getString(R.string.app_name));
                                emailIntent.setType("message/rfc822");
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.brand_app_support_title)));
                            }
                        };
                        spanTxt.setSpan(myClickableSpan, start, end, flags);
                    }
                    customAlertDialogMessage.setText(spanTxt);
                    customAlertDialogMessage.setLinksClickable(true);
                    // Without LinkMovementMethod, a TextView does not pass taps to a
                    // ClickableSpan. The transparent highlight keeps a colored block from flashing
                    // over the tapped range.
                    customAlertDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    customAlertDialogMessage.setHighlightColor(Color.TRANSPARENT);
                    customAlertDialogButtonOk.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    customAlertDialogButtonCancel.setText(R.string.custom_dialog_alert_retry_button_text);
                    break;
                }
                case CUSTOM_ERROR: {
                    // Single-button dialog: cancel is hidden, so only OK remains. OK sends OK,
                    // because the listener's chain passes the CUSTOM_ERROR test and takes the next
                    // branch. A null message leaves the default message text, and outside touches
                    // do not close the dialog.
                    customAlertDialogTitle.setVisibility(View.GONE);
                    String message = customAlertDialogArguments.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (message != null) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            // The argument is parsed as HTML in legacy mode, so markup in the
                            // message is rendered rather than shown literally.
                            customAlertDialogMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            customAlertDialogMessage.setText(Html.fromHtml(message));
                        }
                    }
                    customAlertDialogButtonOk.setText(R.string.custom_dialog_alert_ok_button_text);
                    customAlertDialogButtonCancel.setVisibility(View.GONE);
                    customAlertDialog.setCanceledOnTouchOutside(false);
                    break;
                }
                case REQUEST_AUTHENTICATION: {
                    // Vertical list: button one is sign up (SIGN_UP), button two is sign in
                    // (SIGN_IN), button three is cancel (CANCEL). A provided message replaces the
                    // default request text.
                    customAlertDialogTitle.setText(R.string.custom_dialog_alert_request_authentication_title_text);
                    String addMessage = customAlertDialogArguments.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (addMessage != null) {
                        customAlertDialogMessage.setText(addMessage);
                    } else {
                        customAlertDialogMessage.setText(R.string.custom_dialog_alert_request_authentication_message_text);
                    }
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);
                    Button buttonSignIn = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    buttonSignIn.setText(R.string.custom_dialog_alert_sign_in_button_text);
                    Button buttonSignup = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    buttonSignup.setText(R.string.custom_dialog_alert_sign_up_button_text);
                    buttonSignup.setOnClickListener(listener);
                    buttonSignIn.setOnClickListener(listener);
                    divider.setVisibility(View.VISIBLE);
                    Button buttonCancel = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    buttonCancel.setText(R.string.custom_dialog_alert_cancel_button_text);
                    buttonCancel.setOnClickListener(listener);
                    break;
                }
                // Vertical list. Button one is Google Pay, two is the card processor, three is
                // cancel, four is pay in store when payment is optional, and five and six are
                // gift-card buttons. With no message, the message view is hidden rather than left
                // at its default.
                case CHOOSE_PAYMENT_METHOD: {
                    customAlertDialogTitle.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);
                    String addMessage = customAlertDialogArguments.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (addMessage != null) {
                        customAlertDialogMessage.setText(addMessage);
                    } else {
                        customAlertDialogMessage.setVisibility(View.GONE);
                    }
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    Button androidPayButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    // Only the label depends on the flag. The button sends GOOGLE_PAY in both
                    // cases.
                    if (isGooglePayEnabled) {
                        androidPayButton.setText(R.string.custom_dialog_alert_google_pay_button_text);
                    } else {
                        androidPayButton.setText(R.string.custom_dialog_alert_google_pay_setup_button_text);
                    }
                    androidPayButton.setOnClickListener(listener);
                    Button brainTreeButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    brainTreeButton.setText(R.string.custom_dialog_alert_brain_tree_button_text);
                    brainTreeButton.setOnClickListener(listener);
                    if (isPaymentOptional) {
                        View view4 = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                        Button payInStoreButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                        payInStoreButton.setText(R.string.custom_dialog_alert_pay_in_store_button_text);
                        payInStoreButton.setOnClickListener(listener);
                        payInStoreButton.setVisibility(View.VISIBLE);
                        view4.setVisibility(View.VISIBLE);
                    }
                    // Gift-card buttons appear only when the config exists, its gift card is
                    // active, and a session exists. If there is no default card, or it has no
                    // identifier, only button six (other card) shows. If there is a default card,
                    // button five shows it as my card and button six still offers another card.
                    if (!isFromGiftCard) {
                        AppConfigResponse configResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() == null || OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() == null) {
                            if (configResponse != null && configResponse.getGiftCard() != null && configResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                View giftCardView = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                Button giftCardButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                giftCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                giftCardButton.setOnClickListener(listener);
                                giftCardButton.setVisibility(View.VISIBLE);
                                giftCardView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (configResponse != null && configResponse.getGiftCard() != null && configResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                View giftCardView = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_five);
                                Button giftCardButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_five);
                                if (configResponse.getGiftCard().getGiftCardTitle() != null) {
                                    // The title list is localized by position: CommonUtils picks
                                    // an index from the supported languages and the list size, and
                                    // that element becomes the label. A null list falls back to
                                    // the my-card string.
                                    giftCardButton.setText(configResponse.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(configResponse.getLanguagesSupported(), configResponse.getGiftCard().getGiftCardTitle().size())));
                                } else {
                                    giftCardButton.setText(R.string.custom_dialog_alert_my_card_button_text);
                                }
                                giftCardButton.setOnClickListener(listener);
                                giftCardButton.setVisibility(View.VISIBLE);
                                giftCardView.setVisibility(View.VISIBLE);
                                // The same variables are reused for the second button and its
                                // divider, so button six shows alongside button five.
                                giftCardView = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                giftCardButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                giftCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                giftCardButton.setOnClickListener(listener);
                                giftCardButton.setVisibility(View.VISIBLE);
                                giftCardView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Cancel is wired last, whatever gift-card or pay-in-store buttons were added
                    // above.
                    Button buttonCancel = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    buttonCancel.setText(R.string.custom_dialog_alert_cancel_button_text);
                    buttonCancel.setOnClickListener(listener);
                    break;
                }
                // Same list as CHOOSE_PAYMENT_METHOD, but button one is hidden. All buttons are
                // looked up once up front, so the brand styling block and the later setup act on
                // the same views.
                case CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY: {
                    customAlertDialogTitle.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);
                    String addMessage = customAlertDialogArguments.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (addMessage != null) {
                        customAlertDialogMessage.setText(addMessage);
                    } else {
                        customAlertDialogMessage.setVisibility(View.GONE);
                    }
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    Button androidPayButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    androidPayButton.setVisibility(View.GONE);
                    Button brainTreeButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    Button payInStoreButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                    Button giftCardButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_five);
                    Button otherCardButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                    Button buttonCancel = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    // Brand UI variant. The list buttons get start-aligned text, 50 px left
                    // padding, 20 sp text and a fixed color. Cancel moves from button three to
                    // button seven. The listener maps button seven to CANCEL for this type, so the
                    // cancel click still works.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                        brainTreeButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        brainTreeButton.setPadding(50, 0, 0, 0);
                        brainTreeButton.setTextSize(20);
                        brainTreeButton.setTextColor(Color.parseColor("#262000"));
                        payInStoreButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        payInStoreButton.setPadding(50, 0, 0, 0);
                        payInStoreButton.setTextSize(20);
                        payInStoreButton.setTextColor(Color.parseColor("#262000"));
                        giftCardButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        giftCardButton.setPadding(50, 0, 0, 0);
                        giftCardButton.setTextSize(20);
                        giftCardButton.setTextColor(Color.parseColor("#262000"));
                        otherCardButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        otherCardButton.setPadding(50, 0, 0, 0);
                        otherCardButton.setTextSize(20);
                        otherCardButton.setTextColor(Color.parseColor("#262000"));
                        buttonCancel = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                        buttonCancel.setVisibility(View.GONE);
                        buttonCancel = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_seven);
                        buttonCancel.setVisibility(View.VISIBLE);
                        // The button text style is applied after the manual settings. This
                        // includes the cancel button, which now points at button seven.
                        CommonUtils.setTextViewStyle(getActivity(), brainTreeButton, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), payInStoreButton, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), giftCardButton, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), otherCardButton, TextViewUtils.TextViewTypes.BUTTON);
                        CommonUtils.setTextViewStyle(getActivity(), buttonCancel, TextViewUtils.TextViewTypes.BUTTON);
                    }
                    brainTreeButton.setText(R.string.custom_dialog_alert_brain_tree_button_text);
                    brainTreeButton.setOnClickListener(listener);
                    // Pay in store is made visible as in the other payment case, but the divider
                    // above it is set to GONE here.
                    if (isPaymentOptional) {
                        View view4 = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                        payInStoreButton.setText(R.string.custom_dialog_alert_pay_in_store_button_text);
                        payInStoreButton.setOnClickListener(listener);
                        payInStoreButton.setVisibility(View.VISIBLE);
                        view4.setVisibility(View.GONE);
                    }
                    if (!isFromGiftCard) {
                        AppConfigResponse configResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() == null || OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() == null) {
                            // Same config and session test as in CHOOSE_PAYMENT_METHOD. Without a
                            // usable default card, only the other-card button (six) and its
                            // divider appear.
                            if (configResponse != null && configResponse.getGiftCard() != null && configResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                View giftCardView = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                otherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                otherCardButton.setOnClickListener(listener);
                                otherCardButton.setVisibility(View.VISIBLE);
                                giftCardView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With a default card, button five gets the localized title or the
                            // my-card text and sends MY_CARD. Button six is then shown as the
                            // other-card option and sends OTHER_CARD.
                            if (configResponse != null && configResponse.getGiftCard() != null && configResponse.getGiftCard().isIsActive() && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                View giftCardView = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_five);
                                if (configResponse.getGiftCard().getGiftCardTitle() != null) {
                                    giftCardButton.setText(configResponse.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(configResponse.getLanguagesSupported(), configResponse.getGiftCard().getGiftCardTitle().size())));
                                } else {
                                    giftCardButton.setText(R.string.custom_dialog_alert_my_card_button_text);
                                }
                                giftCardButton.setOnClickListener(listener);
                                giftCardButton.setVisibility(View.VISIBLE);
                                giftCardView.setVisibility(View.VISIBLE);
                                giftCardView = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                otherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                otherCardButton.setOnClickListener(listener);
                                otherCardButton.setVisibility(View.VISIBLE);
                                giftCardView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // buttonCancel now refers to button three, or to button seven under the brand
                    // variant. Whichever it is gets the cancel text and the listener.
                    buttonCancel.setText(R.string.custom_dialog_alert_cancel_button_text);
                    buttonCancel.setOnClickListener(listener);
                    break;
                }
                // Vertical list with the message hidden: button one is gallery (GALLERY), two is
                // camera (CAMERA), three is cancel (CANCEL).
                case PROFILE_IMAGE_UPLOAD:
                    customAlertDialogTitle.setText(R.string.profile_image_upload_dialog_title);
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    customAlertDialogMessage.setVisibility(View.GONE);
                    Button cameraButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    cameraButton.setText(R.string.use_camera_text);
                    cameraButton.setOnClickListener(listener);
                    Button galleryButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    galleryButton.setText(R.string.choose_from_gallery_text);
                    galleryButton.setOnClickListener(listener);
                    Button cancelButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelButton.setOnClickListener(listener);
                    break;
                // The OK button is labeled no and the cancel button yes. Cancel sends
                // SHOW_LOCATIONS, while OK reaches the listener's general branch and sends
                // DISMISS.
                case NO_ITEM_ERROR: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(getResources().getString(R.string.item_not_available_message));
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    break;
                }
                // OK, labeled yes, sends OK. Cancel, labeled no, sends CANCEL.
                case DELETE_CREDIT_CARD: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(getResources().getString(R.string.credit_card_delete_message));
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    break;
                }
                // Shows the default gift card's number, the order total and the card balance, then
                // picks one of two vertical lists by comparing the amounts. The default card is
                // read outside the try block, so it must be set before this type is shown.
                case GIFT_CARD_PAY: {
                    customAlertDialogMessage.setVisibility(View.GONE);
                    customAlertDialogTitle.setVisibility(View.VISIBLE);
                    View cardLayout = customAlertDialog.findViewById(R.id.custom_dialog_card_layout);
                    cardLayout.setVisibility(View.VISIBLE);
                    String giftCardNo = OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier();
                    TextView cardNo = customAlertDialog.findViewById(R.id.custom_dialog_card_no);
                    // The card number is formatted by CommonUtils with a space as the separator.
                    cardNo.setText(CommonUtils.getFormattedCardNo(giftCardNo, " "));
                    try {
                        // Two fixed decimals with at least one integer digit, so 12.5 prints as
                        // 12.50 and 0.5 as 0.50. Each amount is then prefixed with a dollar sign.
                        NumberFormat df = new DecimalFormat("#0.00");
                        double totalAmount = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
                        TextView total = customAlertDialog.findViewById(R.id.custom_dialog_total);
                        total.setText("$" + df.format(totalAmount));
                        // The balance is stored as a string. A null or non-numeric value makes
                        // Double.parseDouble throw, which lands in the catch below.
                        double cardBalance = Double.parseDouble(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardAccountBalance());
                        TextView cardBalanceTextView = customAlertDialog.findViewById(R.id.custom_dialog_card_balance);
                        cardBalanceTextView.setText("$" + df.format(cardBalance));
                        // Strict comparison: a total of 12.50 against a balance of 10.00 gives the
                        // insufficient-funds list. Equal amounts, such as 10.00 and 10.00, count
                        // as enough and give the confirmation list.
                        if (totalAmount > cardBalance) {
                            customAlertDialogTitle.setText(getResources().getString(R.string.alert_dialog_add_gift_card_insufficient_funds_title));
                            horizontalButtonsLayout.setVisibility(View.GONE);
                            verticalButtonsLayout.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            // Button one has no tag here, so the listener reports
                            // OTHER_PAYMENT_OPTIONS for it. Button two, also untagged, reports
                            // TOP_UP_GIFT_CARD.
                            Button buttonOptions = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                            buttonOptions.setText(R.string.alert_dialog_add_gift_card_insufficient_funds_btn_other);
                            buttonOptions.setOnClickListener(listener);
                            AppConfigResponse configResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                            Button buttonTopup = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                            // Top up is offered only when the config exists and allows gift-card
                            // reloads. Otherwise button two is hidden.
                            if (configResponse != null && configResponse.getGiftCard() != null && configResponse.getGiftCard().isReloadGiftCard()) {
                                buttonTopup.setText(R.string.alert_dialog_add_gift_card_insufficient_funds_btn_topup);
                                buttonTopup.setOnClickListener(listener);
                            } else {
                                buttonTopup.setVisibility(View.GONE);
                            }
                            // Brand option: button four offers another gift card, sends
                            // GIFT_CARD_WALLET_OPTION, and copies button one's current text color
                            // so the list looks uniform.
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showOtherGiftCardsOnPaymentDialogs()) {
                                View paymentOptionalDivider = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                                paymentOptionalDivider.setVisibility(View.VISIBLE);
                                Button paymentOptionalButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                                paymentOptionalButton.setText(R.string.other_gift_card_button_text);
                                paymentOptionalButton.setTextColor(buttonOptions.getCurrentTextColor());
                                paymentOptionalButton.setVisibility(View.VISIBLE);
                                paymentOptionalButton.setOnClickListener(listener);
                            }
                            Button buttonCancelInsufficientFunds = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                            buttonCancelInsufficientFunds.setText(R.string.custom_dialog_alert_cancel_button_text);
                            buttonCancelInsufficientFunds.setOnClickListener(listener);
                        } else {
                            customAlertDialogTitle.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_title));
                            horizontalButtonsLayout.setVisibility(View.GONE);
                            verticalButtonsLayout.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);

                            // Tags tell this list apart from the insufficient-funds list, which
                            // uses the same button ids. Button two tagged OK sends OK, and button
                            // one tagged GIFT_CARD_WALLET_OPTION sends that event.
                            Button buttonYes = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                            buttonYes.setTag(ButtonEvent.OK);
                            buttonYes.setText(R.string.gift_card_pay_confirmation_alert_yes);
                            buttonYes.setOnClickListener(listener);

                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showOtherGiftCardsOnPaymentDialogs()) {
                                Button otherCardsButton = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                                otherCardsButton.setText(R.string.other_gift_card_button_text);
                                otherCardsButton.setTag(ButtonEvent.GIFT_CARD_WALLET_OPTION);
                                otherCardsButton.setVisibility(View.VISIBLE);
                                otherCardsButton.setOnClickListener(listener);
                                otherCardsButton.setTextColor(buttonYes.getCurrentTextColor());
                            }

                            Button buttonCancelSufficientFunds = customAlertDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                            buttonCancelSufficientFunds.setText(R.string.custom_dialog_alert_cancel_button_text);
                            buttonCancelSufficientFunds.setOnClickListener(listener);
                        }
                    } catch (Exception exception) {
                        // Fallback for any exception inside the try block. The title reads ERROR,
                        // OK is hidden, and the cancel button, relabeled no, sends CANCEL for this
                        // type.
                        customAlertDialogTitle.setText("ERROR");
                        customAlertDialogButtonOk.setVisibility(View.GONE);
                        customAlertDialogButtonCancel.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_no));
                    }
                    break;
                }
                // OK carries a cancel label and sends OK. The cancel button carries a stay label
                // and sends CANCEL.
                case CANCEL_ORDER: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(getResources().getString(R.string.order_cancel_message));
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.custom_alert_dialog_cancel_button));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.custom_alert_dialog_stay_button));
                    break;
                }
                // OK, labeled yes, sends OK. Cancel, labeled no, sends CANCEL.
                case USE_OFFER: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(getResources().getString(R.string.use_offer_message));
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.user_offer_dialog_yes_button));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.user_offer_dialog_no_button));
                    break;
                }
                // The message comes straight from the arguments; a null value leaves the view
                // empty. OK (yes) has no dedicated branch before the CUSTOM_ERROR test in the
                // listener, so it sends DISMISS. Cancel (no) sends CANCEL.
                case EASY_ORDER: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(customAlertDialogArguments.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT));
                    customAlertDialogButtonOk.setText(R.string.button_text_yes);
                    customAlertDialogButtonCancel.setText(R.string.button_text_no);
                    break;
                }
                // OK carries the cancel label and sends OK. Cancel carries the continue label and
                // sends CANCEL.
                case CHANGE_STORE: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(getResources().getString(R.string.store_change_message));
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.custom_dialog_alert_cancel_button_text));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.custom_dialog_alert_continue_button_text));
                    break;
                }
                // Same mapping as CHANGE_STORE: the OK button is labeled cancel and sends OK,
                // while the cancel button is labeled continue and sends CANCEL.
                case CONTINUE_SHARE: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    customAlertDialogMessage.setText(getResources().getString(R.string.continue_share_message));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.custom_dialog_alert_continue_button_text));
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.custom_dialog_alert_cancel_button_text));
                    break;
                }
                // A provided message replaces the default text. OK sends SMS_NOTIFICATION_ALLOW,
                // and cancel sends SMS_NOTIFICATION_DONT_ALLOW.
                case SMS_NOTIFICATION: {
                    customAlertDialogTitle.setVisibility(View.GONE);
                    String message = customAlertDialogArguments.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (message != null) {
                        customAlertDialogMessage.setText(message);
                    }
                    customAlertDialogButtonOk.setText(getResources().getString(R.string.custom_alert_sms_dialog_yes_button));
                    customAlertDialogButtonCancel.setText(getResources().getString(R.string.custom_alert_sms_dialog_no_button));
                    break;
                }
            }
        }
        // The dialog was already shown above, so the instance returned is already on screen.
        return customAlertDialog;
    }

    /**
     * Single handler for every button. It dismisses first, so the dialog is closed and isShowing
     * is false before the callback runs. It then picks an event from the view id, the stored type
     * and, for GIFT_CARD_PAY, the view tag. Combinations with no branch send nothing.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            // OK button: types with their own branch send OK, or SMS_NOTIFICATION_ALLOW for SMS.
            // Every other type except CUSTOM_ERROR sends DISMISS. CUSTOM_ERROR passes that test
            // and takes the next branch, which sends OK.
            if (view.getId() == R.id.custom_dialog_button_ok) {
                if (customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CHANGE_STORE) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CONTINUE_SHARE) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.USE_OFFER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.SMS_NOTIFICATION) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SMS_NOTIFICATION_ALLOW, customAlertDialogType);
                    }
                } else if (customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.DISMISS, customAlertDialogType);
                    }
                } else if (customAlertDialogType != CustomAlertDialogType.EASY_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                }
            } else if (view.getId() == R.id.custom_dialog_button_cancel) {
                // Cancel button: NO_ITEM_ERROR sends SHOW_LOCATIONS, confirmation types send
                // CANCEL, and SMS sends the don't-allow event. CUSTOM_ERROR and EASY_ORDER send
                // CANCEL. All remaining types, such as NO_INTERNET and GENERIC_ERROR, send RETRY.
                if (customAlertDialogType == CustomAlertDialogType.NO_ITEM_ERROR) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SHOW_LOCATIONS, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CHANGE_STORE) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CONTINUE_SHARE) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.USE_OFFER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.SMS_NOTIFICATION) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SMS_NOTIFICATION_DONT_ALLOW, customAlertDialogType);
                    }
                } else if (customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR && customAlertDialogType != CustomAlertDialogType.EASY_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.RETRY, customAlertDialogType);
                    }
                } else {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_one) {
                // Vertical button one means sign up, Google Pay or gallery. For GIFT_CARD_PAY it
                // means wallet or other options, depending on the tag. The type without Android
                // Pay hides this button, so it has no branch.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_UP, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GOOGLE_PAY, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GALLERY, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        // Enum tags compare by identity. Only the sufficient-funds list tags
                        // button one, so an untagged press comes from the insufficient-funds list.
                        if (view.getTag() == ButtonEvent.GIFT_CARD_WALLET_OPTION) {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GIFT_CARD_WALLET_OPTION, customAlertDialogType);
                        } else {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OTHER_PAYMENT_OPTIONS, customAlertDialogType);
                        }

                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_two) {
                // Vertical button two: sign in, the card payment method for both payment types, or
                // camera. For GIFT_CARD_PAY it sends OK when tagged and top up when untagged.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_IN, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAYMENT_METHOD, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CAMERA, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        if (view.getTag() == ButtonEvent.OK) {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                        } else {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.TOP_UP_GIFT_CARD, customAlertDialogType);
                        }

                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_four) {
                // Button four: pay in store for the payment types, or another gift card for
                // GIFT_CARD_PAY.
                if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAY_IN_STORE, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GIFT_CARD_WALLET_OPTION, customAlertDialogType);
                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_five) {
                // Button five is the default gift card entry and is shown only by the
                // payment-choice types.
                if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.MY_CARD, customAlertDialogType);
                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_six) {
                // Button six is the other-card entry and is likewise shown only by the
                // payment-choice types.
                if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OTHER_CARD, customAlertDialogType);
                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_three) {
                // Button three is the cancel entry of every vertical-list type and sends CANCEL
                // for each of them.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY || customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD || customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            } else if (view.getId() == R.id.custom_dialog_vertical_layout_button_seven) {
                // Button seven replaces button three as cancel under the brand UI variant and maps
                // to the same CANCEL event.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY || customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD || customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            }
        }
    };

    /**
     * Receives the event chosen by the shared listener after the dialog has been dismissed. The
     * type the dialog was built for is passed along, so one receiver can serve several dialogs.
     */
    public interface CustomAlertDialogListener {
        void onCustomAlertDialogClicked(ButtonEvent clickedButton, CustomAlertDialogType customAlertDialogType);
    }

    /**
     * Selects the content built in onCreateDialog and, together with the button id, the event sent
     * on click. It is passed through the arguments under the type key.
     */
    public enum CustomAlertDialogType {
        NO_INTERNET,
        GENERIC_ERROR,
        CUSTOM_ERROR,
        REQUEST_AUTHENTICATION,
        CHOOSE_PAYMENT_METHOD,
        CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY,
        PROFILE_IMAGE_UPLOAD,
        NO_ITEM_ERROR,
        DELETE_CREDIT_CARD,
        CANCEL_ORDER,
        USE_OFFER,
        EASY_ORDER,
        GIFT_CARD_PAY,
        CHANGE_STORE,
        CONTINUE_SHARE,
        SMS_NOTIFICATION;
    }

    /**
     * Events reported to the listener. The same event can come from different buttons depending on
     * the type. For example, CANCEL can come from the horizontal cancel button or from vertical
     * button three or seven.
     */
    public enum ButtonEvent {
        OK,
        CANCEL,
        DISMISS,
        RETRY,
        SIGN_IN,
        SIGN_UP,
        GOOGLE_PAY,
        PAYMENT_METHOD,
        PAY_IN_STORE,
        MY_CARD,
        OTHER_CARD,
        CAMERA,
        GALLERY,
        SHOW_LOCATIONS,
        TOP_UP_GIFT_CARD,
        OTHER_PAYMENT_OPTIONS,
        GIFT_CARD_WALLET_OPTION,
        SMS_NOTIFICATION_ALLOW,
        SMS_NOTIFICATION_DONT_ALLOW,
    }
}
