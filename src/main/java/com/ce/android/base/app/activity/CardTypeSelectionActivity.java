/*
 * Lets the user pick a payment card type and reports the choice to the caller through setResult.
 * Visa, Mastercard and the other-cards button end the screen at once with RESULT_OK and an empty
 * intent. Amex instead reveals a zip code field with a Next button, and Next returns RESULT_OK
 * carrying the entered zip under POSTAL_CODE_KEY once it is non-empty. The caller can therefore
 * tell the Amex path apart only by that extra being present. The in-layout back arrow finishes
 * without setting a result.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;

/**
 * The activity class to used select payment card type.
 */
public class CardTypeSelectionActivity extends RootActivity implements OnClickListener {

    /**
     * Postal code key
     */
    public static final String POSTAL_CODE_KEY = "postal_code";

    /**
     * Zip code section views; setZipCodeSectionVisibility shows or hides all three together.
     */
    private TextView zipCodeCaptionTextView;
    private EditText zipCodeEditText;
    private Button nextButton;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect when the layout is inflated.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_type_selection);

        View rootView = findViewById(R.id.parent_view);
        // setupSurface and initActionBar both need the views from setContentView, so they come
        // after it.
        CommonUtils.setupSurface(rootView, this);

        initActionBar();

        ImageButton visaCardSelectionImageButton = findViewById(R.id.visa_card_selection);
        // All four card buttons and Next share this activity's onClick, which tells them apart by
        // view id.
        visaCardSelectionImageButton.setOnClickListener(this);

        ImageButton masterCardSelectionImageButton = findViewById(R.id.master_card_selection);
        masterCardSelectionImageButton.setOnClickListener(this);

        ImageButton amexCardSelectionImageButton = findViewById(R.id.amex_card_selection);
        amexCardSelectionImageButton.setOnClickListener(this);

        Button otherPaymentCardTypeButton = findViewById(R.id.other_cards_button);
        otherPaymentCardTypeButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, otherPaymentCardTypeButton, TextViewTypes.BUTTON);

        // Image buttons carry no visible text, so each gets a spoken description for screen
        // readers.
        visaCardSelectionImageButton.setContentDescription(getString(R.string.accessibility_visa_card));
        masterCardSelectionImageButton.setContentDescription(getString(R.string.accessibility_master_card));
        amexCardSelectionImageButton.setContentDescription(getString(R.string.accessibility_amex_card));

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, nextButton, TextViewTypes.BUTTON);

        TextView titleTextview = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, titleTextview, TextViewTypes.ACTION_BAR);

        TextView selectYourCardTextView = findViewById(R.id.select_card_title);
        CommonUtils.setTextViewStyle(this, selectYourCardTextView, TextViewTypes.TITLE);

        zipCodeCaptionTextView = findViewById(R.id.zip_code_caption);
        CommonUtils.setTextViewStyle(this, zipCodeCaptionTextView, TextViewTypes.TITLE);

        zipCodeEditText = findViewById(R.id.zip_code);
        CommonUtils.setTextViewStyle(this, zipCodeEditText, TextViewTypes.EDIT_TEXT);
    }

    /**
     * Initialize Action Bar
     */
    private void initActionBar() {
        // Hidden because the layout draws its own title bar with a back button.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        TextView titleTextView = findViewById(R.id.action_bar_title);
        titleTextView.setText(R.string.select_payment_card_type_title);
        // Keeps the activity title equal to the title shown in the layout.
        setTitle(R.string.select_payment_card_type_title);

        CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewTypes.ACTION_BAR);

        ImageButton backImageButton = findViewById(R.id.action_bar_back_image_button);

        backImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No setResult before finishing, so the caller receives Android's default
                // RESULT_CANCELED.
                finish();
            }

        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // These card types need no zip code, so the section is hidden and the screen returns
        // RESULT_OK with no extras.
        if (id == R.id.visa_card_selection || id == R.id.master_card_selection || id == R.id.other_cards_button) {
            // Show card details screen
            setZipCodeSectionVisibility(false);
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        } else if (id == R.id.amex_card_selection) {
            // Amex does not finish; the user must fill in the zip code and press Next.
            setZipCodeSectionVisibility(true);
        } else if (id == R.id.next_button) {
            // On an empty zip the screen stays open with an error on the field.
            if (validateZipCode()) {
                Intent returnIntent = new Intent();
                // The text is returned exactly as typed, without trimming: entering "12345"
                // returns "12345".
                returnIntent.putExtra(POSTAL_CODE_KEY, zipCodeEditText.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Validate user entered zip code.
     *
     * @return true if zip code is valid.
     */
    private boolean validateZipCode() {
        boolean isValid = false;
        Editable editable = zipCodeEditText.getText();
        // Only emptiness is checked: "   " or "abc" passes because nothing trims or checks the
        // format.
        if (editable != null && !editable.toString().isEmpty()) {
            isValid = true;
        } else {
            zipCodeEditText.setError("Please enter valid zip code");
        }

        return isValid;
    }

    /**
     * Used to set section visibility in case of zipcode is mandatory or not.
     *
     * @param isVisible defines the visibility of the view.
     */
    private void setZipCodeSectionVisibility(boolean isVisible) {
        // The caption, field and Next button always change together, so Next is only reachable
        // after Amex was chosen.
        if (isVisible) {
            zipCodeEditText.setVisibility(View.VISIBLE);
            zipCodeCaptionTextView.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            zipCodeEditText.setVisibility(View.GONE);
            zipCodeCaptionTextView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }
}
