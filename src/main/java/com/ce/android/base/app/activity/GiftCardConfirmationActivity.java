/*
 * Shows the confirmation screen after a gift card purchase, with styled labels, a done button and
 * a custom action bar title. onCreate reads the wallet flag from the launching intent into
 * isFromWallet. That flag decides where the done button leads and whether finish reports
 * RESULT_OK. The done button, the action bar back button and system back all end in the overridden
 * finish, which plays the back transition. The startActivity overrides add the up transition to
 * every screen opened from here.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Confirmation of Gift Card Purchase
 */
public class GiftCardConfirmationActivity extends AppCompatActivity {
    /**
     * Defaults to false when the extra is absent, so a plain launch takes the non-wallet path in
     * the done handler and in finish.
     */
    private boolean isFromWallet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_confirmation_card);
        // Setting wallet
        isFromWallet = getIntent().getBooleanExtra(GiftCardPurchaseActivity.EXTRA_KEY_IS_FROM_WALLET, false);
        // initialize action bar
        initActionBar();
        TextView topLabel = findViewById(R.id.tv_label_top);
        CommonUtils.setTextViewStyle(getApplicationContext(), topLabel, TextViewUtils.TextViewTypes.LABELS);
        TextView bottomLabel = findViewById(R.id.tv_label_bottom);
        CommonUtils.setTextViewStyle(getApplicationContext(), bottomLabel, TextViewUtils.TextViewTypes.LABELS);
        Button doneButton = findViewById(R.id.confirmation_done_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the wallet flow, the done button first opens GiftCardViewActivity with
                // the default-card extra forced to true and then closes this screen. In the wallet
                // flow it only finishes, handing control back to the caller.
                if (!isFromWallet) {
                    Intent intent = new Intent(GiftCardConfirmationActivity.this, GiftCardViewActivity.class);
                    intent.putExtra(GiftCardPurchaseActivity.EXTRA_KEY_IS_DEFAULT_CARD, true);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Sets up the action bar for the screen.
     */
    private void initActionBar() {
        // hide parent ActionBar
        if (getSupportActionBar() != null) {
            // The layout supplies its own title view and back button, so the theme's action bar is
            // hidden to avoid showing two bars.
            getSupportActionBar().hide();
        }

        // setting the title of the action bar
        TextView titleText = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), titleText, TextViewUtils.TextViewTypes.ACTION_BAR);
        titleText.setText(R.string.gift_card_confirmation_header);
        setTitle(R.string.gift_card_confirmation_header);
        // If Upper case enabled then display Title in upper case
        if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
            // Upper case is checked before lower case, so lower case applies only when upper case
            // is off.
            titleText.setAllCaps(true);
        } else if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
            titleText.setText(titleText.getText().toString().toLowerCase());
        }
        // This runs last, so when camel case is enabled it cancels any all-caps setting and
        // rewrites the text, overriding both earlier case rules.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            titleText.setAllCaps(false);
            titleText.setText(CommonUtils.convertToCamelCase(titleText.getText().toString()));
        }
        // set back button click listener
        ImageButton backButton = findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // In the wallet flow GiftCardPurchaseActivity opened this screen for a result, and that
        // activity finishes itself on any result for that request code.
        if (isFromWallet) {
            setResult(RESULT_OK);
        }
        super.finish();
        // Called after super.finish so the back transition replaces the default exit animation.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }
}
