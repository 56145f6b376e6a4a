/*
 * Builds a guest checkout form with first name, last name, email and masked phone fields plus a
 * terms of use checkbox, and turns a valid submission into a Customer stored on the shared
 * OrderManager. onCreateView wires every view. Tapping the terms caption highlights it and opens
 * TermsOfUseActivity with the checkbox state, and onActivityResult copies the returned state back
 * and restores the caption. Pressing continue runs isGuestDetailsValid, which marks each bad field
 * with an error. Only when all checks pass is the Customer built and the registered
 * GuestContinueListener notified, so the host must call setGuestContinueListener for the flow to
 * move on.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.order.Customer;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

/**
 * Collects the guest's contact details and terms of use acceptance.
 */

public class GuestDetailsFragment extends BaseFragment {


    /**
     * Read by the terms caption click, by validation and by onActivityResult; its checked state
     * travels to and from TermsOfUseActivity under the tou_key_is_checked extra.
     */
    private CheckBox termsOfUseCheckBox;
    private TextView termsOfUse;
    /**
     * Host callback set through setGuestContinueListener; while it is null, continue still stores
     * the Customer but nothing else happens.
     */
    private GuestContinueListener guestContinueListener;
    private EditText fNameEdiText;
    private EditText lNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private TextView phoneTextView;

    public static final String GUEST_DETAILS_FRG_TAG = "GuestDetailsFragment";

    /**
     * Initialize all the UI views to instance.
     *
     * @param inflater           - inflater object to inflate layout view.
     * @param container          - container to return view.
     * @param savedInstanceState - saved instance state.
     * @return view to display.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields because the click listeners, validation
        // and onActivityResult all read them later.
        View rootView = inflater.inflate(R.layout.fragment_guest_details, container, false);
        fNameEdiText = (EditText) rootView.findViewById(R.id.firstName);
        TextView firstNameLabel = (TextView) rootView.findViewById(R.id.firstNameLbl);
        lNameEditText = (EditText) rootView.findViewById(R.id.lastName);
        TextView lastNameLabel = (TextView) rootView.findViewById(R.id.lastNameLbl);
        emailEditText = (EditText) rootView.findViewById(R.id.email);
        TextView emailLabel = (TextView) rootView.findViewById(R.id.emailLbl);
        phoneEditText = (EditText) rootView.findViewById(R.id.phone);
        phoneTextView = (TextView) rootView.findViewById(R.id.phone_number_label);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), phoneTextView, TextViewUtils.TextViewTypes.LABELS);

        CommonUtils.setContentDescriptionWithOutHint(fNameEdiText, getString(R.string.accessibility_fistname_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(lNameEditText, getString(R.string.accessibilty_lastname_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(emailEditText, getString(R.string.accessability_email_mandatory), getActivity());
        CommonUtils.setContentDescriptionWithOutHint(phoneEditText, getString(R.string.accessibility_phone_mandatory), getActivity());

        Button continueButton = (Button) rootView.findViewById(R.id.continue_guest_button);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);

        termsOfUseCheckBox = (CheckBox) rootView.findViewById(R.id.termsAndCondition);
        termsOfUse = (TextView) rootView.findViewById(R.id.termOfUse);
        if (fNameEdiText != null) {
            CommonUtils.setTextViewStyle(getActivity(), fNameEdiText,
                    TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity(), firstNameLabel,
                    TextViewUtils.TextViewTypes.LABELS);
        }
        if (lNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity(), lNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity(), lastNameLabel, TextViewUtils.TextViewTypes.LABELS);
        }
        if (emailEditText != null) {
            CommonUtils.setTextViewStyle(getActivity(), emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(getActivity(), emailLabel, TextViewUtils.TextViewTypes.LABELS);
            // The class flag is needed alongside the email variation so the keyboard offers
            // email-friendly keys.
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (phoneEditText != null) {
            CommonUtils.setTextViewStyle(getActivity(), phoneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The mask has ten digit slots, so typing 5551234567 shows (555) 123-4567; the value
            // callback is empty because getPhoneNumber strips the formatting itself when the text
            // is read.
            final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                    "([000]) [000]-[0000]", false, phoneEditText, null, new MaskedTextChangedListener.ValueListener() {
                @Override
                public void onTextChanged(boolean maskFilled, final String extractedValue) {
                }
            });
            phoneEditText.addTextChangedListener(listener);
            // The same mask listener is registered both as the text watcher and as the focus
            // listener.
            phoneEditText.setOnFocusChangeListener(listener);
        }
        if (termsOfUse != null) {
            CommonUtils.setTextViewStyle(getActivity(), termsOfUse, TextViewUtils.TextViewTypes.LABELS);
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh Spannable is built from the caption so the background span can cover
                    // character 15 through the end, marking the tapped caption while the terms
                    // screen is open; onActivityResult later resets the text without it.
                    Spannable str = Spannable.Factory.getInstance()
                            .newSpannable(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                    str.setSpan(new BackgroundColorSpan(Color.rgb(0, 163, 204)), 15,
                            str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    termsOfUse.setText(str);
                    Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
                    // The current checkbox state goes to the terms screen, and onActivityResult
                    // reads it back under the same key.
                    intent.putExtra("tou_key_is_checked", termsOfUseCheckBox.isChecked());
                    startActivityForResult(intent, TermsOfUseActivity.TOU_REQUEST_CODE);
                }
            });
        }
        if (termsOfUseCheckBox != null) {
            CommonUtils.setTextViewStyle(getActivity(), termsOfUseCheckBox, TextViewUtils.TextViewTypes.LABELS);
            termsOfUseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking the box clears the error set by validation; unchecking leaves
                    // it alone, and a new error appears on the next continue press.
                    if (isChecked)
                        termsOfUseCheckBox.setError(null);
                }
            });
        }
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read fresh on each press, so edits made after a failed attempt
                // are picked up.
                if (isGuestDetailsValid()) {
                    Customer customer = new Customer();
                    customer.setEmail(emailEditText.getText().toString());
                    customer.setFirstName(fNameEdiText.getText().toString());
                    customer.setLastName(lNameEditText.getText().toString());
                    // Phone is stored as digits only, e.g. (555) 123-4567 becomes 5551234567.
                    customer.setPhone(getPhoneNumber());
                    // The Customer is put on the shared order before the listener fires, so the
                    // next step can read it.
                    OrderManager.getOrderManagerInstance().setCustomer(customer);
                    if (null != guestContinueListener) {
                        guestContinueListener.onContinueButtonClicked();
                    }

                }

            }
        });


        // Tapping the card background outside the inputs dismisses the soft keyboard.
        rootView.findViewById(R.id.parent_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or any result other than RESULT_OK, are ignored, which
        // leaves the highlighted caption in place.
        if (requestCode == TermsOfUseActivity.TOU_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // With no data the checkbox keeps its state, but the caption is still reset below.
            if (null != data) {
                boolean isCheckBox = data.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(isCheckBox);
            }
            // Re-setting the plain caption drops the highlight added by the click listener.
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        }
    }

    /**
     * Returns the digits of the entered phone number, or a single space if there are none.
     *
     * @return phone number string
     */
    private String getPhoneNumber() {
        // Strips everything but digits, so mask brackets, spaces and dashes never reach the
        // Customer.
        String phoneNumber = phoneEditText.getText().toString()
                .replaceAll("[^0-9]", "");
        // An empty result becomes a single space, so the Customer always gets a non-empty phone
        // string.
        return phoneNumber.matches("") ? " " : phoneNumber;
    }

    /**
     * @return count of phone number without any special characters.
     */
    private int getPhoneNumbersCount() {
        // Uses the same digit filter as getPhoneNumber but returns the length, so empty input
        // counts as zero rather than as the one-character space.
        String phoneNumber = phoneEditText.getText().toString()
                .replaceAll("[^0-9]", "");
        return phoneNumber.length();
    }

    /**
     * Validate guest details entered by user.
     *
     * @return - true if entered details are correct and false otherwise.
     */
    private boolean isGuestDetailsValid() {
        // Every check runs even after a failure, so all bad fields show their errors in one press
        // instead of one at a time.
        boolean status = true;

        // Check for a valid first name
        if (fNameEdiText.getText() != null && !Validator.isEmpty(fNameEdiText.getText().toString().trim())) {
            fNameEdiText.setError(null);
        } else {
            fNameEdiText.setError(getString(R.string.first_name_empty_error));
            status = false;
        }

        // Check for last name filled
        if (lNameEditText.getText() != null && !Validator.isEmpty(lNameEditText.getText().toString().trim())) {
            lNameEditText.setError(null);
        } else {
            lNameEditText.setError(getString(R.string.last_name_empty_error));
            status = false;
        }
        // Check for a valid email address.
        if (emailEditText.getText() != null && !Validator.isEmpty(emailEditText.getText().toString().trim())) {
            // An empty email gets the empty error, while a non-empty one rejected by
            // Validator.isValidEmail gets the invalid error, so the two messages never appear
            // together.
            if (Validator.isValidEmail(emailEditText.getText().toString().trim())) {
                emailEditText.setError(null);
            } else {
                emailEditText.setError(getString(R.string.email_invalid_error));
                status = false;
            }
        } else {
            emailEditText.setError(getString(R.string.email_empty_error));
            status = false;

        }

        // Check for valid phone number
        if (getPhoneNumber() != null && getPhoneNumbersCount() >= 10) {
            // Ten or more digits pass; (555) 123-45 has eight and fails, and digits beyond ten are
            // not rejected by this check.
            phoneEditText.setError(null);
        } else {
            phoneEditText.setError(getString(R.string.phone_number_invalid_error));
            status = false;
        }

        // This error is set here but cleared only by the checkbox change listener once the box is
        // checked.
        if (!termsOfUseCheckBox.isChecked()) {
            termsOfUseCheckBox.setError(getString(R.string.terms_of_use_not_accept_error));
            status = false;
        }

        return status;
    }

    /**
     * Called by the host to receive continue events; a later call replaces the earlier listener.
     */
    public void setGuestContinueListener(GuestContinueListener guestContinueListener) {
        this.guestContinueListener = guestContinueListener;
    }

    /**
     * Interface to know when guest user clicks continue button on guest details screen.
     */
    public interface GuestContinueListener {
        /**
         * Fired only after validation passes and the Customer has been stored on OrderManager.
         */
        void onContinueButtonClicked();
    }

    /**
     * Uses the given view's window token, so any attached view in the same window works; does
     * nothing if the input method service is unavailable.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


}
