/*
 * Shows the terms of use with check boxes for accepting the terms, subscribing to email and
 * agreeing to SMS messaging, and returns their states to the caller. onCreate picks one content
 * source. When the brand asks for it, a remote web page is loaded with its header and footer
 * hidden; otherwise a bundled termsofuse HTML asset is chosen by language; if that asset is
 * absent, styled text from a string resource is shown. The boxes start from the launch intent
 * extras under the shared key constants. Tapping the SMS label opens
 * SMSMessagingTermsOfUseActivity with the same keys, and onActivityResult copies the returned
 * states back. The toolbar back button, the home item and back all go through onBackPressed.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Activity to show the Terms of Use.
 *
 */

public class TermsOfUseActivity extends RootActivity {

    /**
     * Extra keys shared by the caller, this screen and SMSMessagingTermsOfUseActivity. They are
     * used both for incoming extras and for result intents.
     */
    public static final String SM_KEY_IS_CHECKED = "sm_key_is_checked";
    public static final String ES_KEY_IS_CHECKED = "es_key_is_checked";
    public static final String TOU_KEY_IS_CHECKED = "tou_key_is_checked";
    /**
     * Request code for the SMS terms screen. onActivityResult treats any other code as an error.
     */
    public static final int TOU_REQUEST_CODE = 8448;
    /**
     * Set to true only in the remote page and bundled asset branches. After the plain text
     * fallback it stays false, and onBackPressed then returns no check box states.
     */
    private boolean isWebViewLoaded = false;
    private CheckBox touCheckBox;
    private CheckBox esCheckBox;
    private CheckBox smCheckBox;
    private TextView smCheckBoxLabel;
    private LinearLayout smCheckBoxLinearLayout;
    /**
     * Launch extras read in onCreate. When the caller passed none, this is null and the check
     * boxes keep their layout defaults.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use);

        FrameLayout mainLayout = findViewById(R.id.terms_of_use_main_layout);
        mainLayout.setPadding(0, 0, 0, 0);

        initActionBar();
        LinearLayout termsOfUseLinearLayout = findViewById(R.id.terms_of_use_linear_layout);
        LinearLayout termsOfUseLinearLayoutWithWebView = findViewById(R.id.terms_of_use_linear_layout_with_web_view);

        TextView termsOfUseTextView = findViewById(R.id.terms_of_use_text_view);
        TextView termsOfUseVersion = findViewById(R.id.terms_of_use_version);
        // Builds the version label as the label text, a space, versionName, then versionCode in
        // parentheses; versionName 2.1 with code 15 gives "<label> 2.1(15)". If the package lookup
        // fails, the label is hidden.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            CommonUtils.setTextViewStyle(TermsOfUseActivity.this, termsOfUseVersion, TextViewUtils.TextViewTypes.EDIT_TEXT);
            termsOfUseVersion.setText(getString(R.string.terms_of_use_version) + " " + pInfo.versionName + "(" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            termsOfUseVersion.setVisibility(View.GONE);
            e.printStackTrace();
        }

        @SuppressLint("SetJavaScriptEnabled") WebView termsOfUseWebView = findViewById(R.id.terms_of_use_web_view);
        termsOfUseWebView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled because the remote page branch injects javascript: URLs to hide
        // sections of the page.
        termsOfUseWebView.getSettings().setJavaScriptEnabled(true);
        termsOfUseWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        termsOfUseWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        termsOfUseWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A transparent background lets the layout's own background show behind the page.
        termsOfUseWebView.setBackgroundColor(Color.TRANSPARENT);

        smCheckBoxLinearLayout = findViewById(R.id.sms_messaging_checkbox_linear_layout);
        smCheckBoxLabel = findViewById(R.id.check_box_sms_messaging_label);

        touCheckBox = findViewById(R.id.check_box_terms_of_use);
        TextView touCheckBoxTextView = findViewById(R.id.check_box_terms_of_use_text);
        esCheckBox = findViewById(R.id.check_box_email_subscribe);
        TextView esCheckBoxTextView = findViewById(R.id.check_box_email_subscribe_text);
        smCheckBox = findViewById(R.id.check_box_sms_messaging);


        // The email subscribe row starts hidden. It becomes visible when extras exist and the
        // brand requires email subscribe, or, in the remote page branch, when there is no
        // authentication session.
        findViewById(R.id.check_box_email_subscribe_layout).setVisibility(View.GONE);

        // Tapping anywhere on a row toggles its check box, not only the box itself.
        findViewById(R.id.check_box_terms_of_use_layout).setOnClickListener(view -> touCheckBox.setChecked(!touCheckBox.isChecked()));

        findViewById(R.id.check_box_email_subscribe_layout).setOnClickListener(view -> esCheckBox.setChecked(!esCheckBox.isChecked()));

        smCheckBoxLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spannable spanRange = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getResources().
                        getString(R.string.sign_up_sms_messaging_caption, getResources().
                                getString(R.string.app_name))));
                // The highlight runs from a start index parsed from a string resource to the end
                // of the caption. That resource must hold an integer no larger than the caption
                // length, or parseInt or setSpan throws.
                int smstermsofuseTextStartPostion = Integer.parseInt(getString(R.string.sms_termsofuse_span_text_start_position));

                spanRange.setSpan(new BackgroundColorSpan(Color.parseColor("#00A3CC")),
                        smstermsofuseTextStartPostion,
                        spanRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String spanText = spanRange.toString();
                smCheckBoxLabel.setText(spanRange);
                // The label stays non-clickable while the SMS screen is open, so repeated taps
                // cannot launch it twice. onActivityResult restores the plain caption and
                // clickability after a successful result.
                smCheckBoxLabel.setClickable(false);
                final Intent smsMessagingTermsOfUseIntent = new Intent(getApplicationContext(), SMSMessagingTermsOfUseActivity.class);

                // The current states of all three boxes are forwarded so that the SMS screen can
                // hand them back, possibly changed. The launch goes through the overridden
                // startActivityForResult, so the upward transition plays.
                smsMessagingTermsOfUseIntent.putExtra(TOU_KEY_IS_CHECKED, touCheckBox.isChecked());
                smsMessagingTermsOfUseIntent.putExtra(ES_KEY_IS_CHECKED, esCheckBox.isChecked());
                smsMessagingTermsOfUseIntent.putExtra(SM_KEY_IS_CHECKED, smCheckBox.isChecked());
                startActivityForResult(smsMessagingTermsOfUseIntent, TermsOfUseActivity.TOU_REQUEST_CODE);

            }
        });


        //Set the check box captions from their HTML text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Html.fromHtml with a mode flag exists from API 24. Older devices use the
            // one-argument form, which behaves like FROM_HTML_MODE_LEGACY.
            touCheckBoxTextView.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only), Html.FROM_HTML_MODE_LEGACY));
            esCheckBoxTextView.setText(Html.fromHtml(getResources()
                    .getString(R.string.sign_up_email_subscribe_label_caption,
                            getResources().getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
            smCheckBoxLabel.setText(Html.fromHtml(getResources().
                    getString(R.string.sign_up_sms_messaging_caption, getResources().
                            getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
        } else {
            touCheckBoxTextView.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only)));
            esCheckBoxTextView.setText(Html.fromHtml(getResources()
                    .getString(R.string.sign_up_email_subscribe_label_caption,
                            getResources().getString(R.string.app_name))));
            smCheckBoxLabel.setText(Html.fromHtml(getResources().
                    getString(R.string.sign_up_sms_messaging_caption, getResources().
                            getString(R.string.app_name))));
        }

        CommonUtils.setTextViewStyle(TermsOfUseActivity.this, touCheckBoxTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(TermsOfUseActivity.this, esCheckBoxTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(TermsOfUseActivity.this, smCheckBoxLabel, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // When extras exist, the terms box is always restored. The email and SMS boxes are
        // restored, and their rows shown, only when the brand enables them. A missing key reads as
        // false.
        extras = getIntent().getExtras();
        if (extras != null) {
            boolean isTermsOfUseChecked = extras.getBoolean(TOU_KEY_IS_CHECKED);
            touCheckBox.setChecked(isTermsOfUseChecked);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
                findViewById(R.id.check_box_email_subscribe_layout).setVisibility(View.VISIBLE);
                boolean isEmailSubScribeChecked = extras.getBoolean(ES_KEY_IS_CHECKED);
                esCheckBox.setChecked(isEmailSubScribeChecked);
            }

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSMSMessagingTermsOfUseEnabled()) {
                smCheckBoxLinearLayout.setVisibility(View.VISIBLE);
                boolean isSMSMessagingChecked = extras.getBoolean(SM_KEY_IS_CHECKED);
                smCheckBox.setChecked(isSMSMessagingChecked);
            }
        }

        // In the remote page branch, the progress dialog stays up until the page reports full
        // progress plus a delay, and the terms row is forced visible.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().loadWebPageInTermsOfUse()) {
            showProgressDialog(getString(R.string.prog_title_loading));

            findViewById(R.id.check_box_terms_of_use_layout).setVisibility(View.VISIBLE);

            // With an authentication session the email row is hidden; without one it is shown.
            // This overrides the earlier visibility choice.
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                findViewById(R.id.check_box_email_subscribe_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.check_box_email_subscribe_layout).setVisibility(View.VISIBLE);
            }

            // The view is kept invisible until the delayed runnable below reveals it, after the
            // header and footer scripts have been issued.
            termsOfUseWebView.setVisibility(View.INVISIBLE);
            termsOfUseWebView.loadUrl(getString(R.string.web_page_link_to_load_on_terms_of_use));
            termsOfUseWebView.setWebChromeClient(new WebChromeClient() {

                public void onProgressChanged(WebView view, int progress) {

                    // At full progress, two javascript: URLs hide the elements with ids header and
                    // footer. After 1000 ms the dialog closes and the page becomes visible.
                    if (progress == 100) {
                        /* Customization to hide signup terms of use header and footer section*/
                        termsOfUseWebView.loadUrl("javascript:(function() { document.getElementById('header').style.display='none';})()");
                        termsOfUseWebView.loadUrl("javascript:(function() { document.getElementById('footer').style.display='none';})()");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopProgressDialog();
                                termsOfUseWebView.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    }
                }
            });

            // The box states are read again from the same extras under the same brand conditions;
            // row visibility is left unchanged.
            extras = getIntent().getExtras();
            if (extras != null) {
                boolean isTermsOfUseChecked = extras.getBoolean((TOU_KEY_IS_CHECKED));
                touCheckBox.setChecked(isTermsOfUseChecked);
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()){
                    boolean isEmailSubScribeChecked = extras.getBoolean(ES_KEY_IS_CHECKED);
                    esCheckBox.setChecked(isEmailSubScribeChecked);
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSMSMessagingTermsOfUseEnabled()) {
                    boolean isSMSMessagingChecked = extras.getBoolean(SM_KEY_IS_CHECKED);
                    smCheckBox.setChecked(isSMSMessagingChecked);
                }
            }
            isWebViewLoaded = true;
        } else {
            //Load an HTML file on to the webView
            try {
                // Lists the asset root. The bundled page is used only when termsofuse.html is
                // present there.
                List<String> list = Arrays.asList(getResources().getAssets().list(""));
                boolean fileAvailable = list.contains("termsofuse.html");
                if (fileAvailable) {
                    // Language code EN, in any letter case, loads termsofuse.html. Any other code
                    // loads a suffixed file; FR, for example, loads termsofuse_fr.html.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().equalsIgnoreCase("EN"))
                        termsOfUseWebView.loadUrl("file:///android_asset/termsofuse.html");
                    else
                        termsOfUseWebView.loadUrl("file:///android_asset/termsofuse_" + IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().toLowerCase() + ".html");

                    termsOfUseLinearLayoutWithWebView.setVisibility(View.VISIBLE);
                    termsOfUseLinearLayout.setVisibility(View.GONE);
                    isWebViewLoaded = true;
                } else {
                    // In the text fallback, the string resource is parsed as HTML,
                    // LinkMovementMethod makes its links tappable, and the text layout replaces
                    // the web view layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        termsOfUseTextView.setText(Html.fromHtml(getString(R.string.terms_of_use_text)));
                    }
                    termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    termsOfUseTextView.setClickable(true);

                    termsOfUseLinearLayout.setVisibility(View.VISIBLE);
                    termsOfUseLinearLayoutWithWebView.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The platform action bar is hidden and the layout's own title bar is used instead. Its back
     * button routes through onBackPressed, so a result is always set.
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        TextView actionBarTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.terms_of_use_title)));
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            actionBarTitle.setAllCaps(true);
        }
        ImageButton backActionButton = findViewById(R.id.action_bar_back_image_button);
        backActionButton.setOnClickListener(view -> onBackPressed());

    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK. The states are attached only when isWebViewLoaded is
        // true, so after the text fallback the caller receives an intent with no extras.
        Intent intent = new Intent();
        if (isWebViewLoaded) {
            intent.putExtra(TOU_KEY_IS_CHECKED, touCheckBox.isChecked());
            intent.putExtra(ES_KEY_IS_CHECKED, esCheckBox.isChecked());
            intent.putExtra(SM_KEY_IS_CHECKED, smCheckBox.isChecked());
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Show a progress dialog.
     *
     * @param progressDialogMessage is a message which will be display on the progress dialog.
     */
    private void showProgressDialog(String progressDialogMessage) {
        // Delegates to the inherited custom progress dialog. It is paired with stopProgressDialog,
        // which the delayed runnable calls after the page loads.
        showCustomProgressDialog(progressDialogMessage);
    }

    /**
     * Stop progress dialog.
     */
    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item takes the same path as back, so the result is set before finishing.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(TermsOfUseActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // This covers the SMS screen launch, so that launch plays the upward transition as well.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(TermsOfUseActivity.this);
    }

    /**
     * Finish Activity
     */
    public void finish() {
        // Every finish, including the one after setResult in onBackPressed, plays the back
        // transition.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(TermsOfUseActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result other than RESULT_OK such as a cancel, shows the
        // generic error dialog. Only this success branch resets the SMS label.
        if ((requestCode == TOU_REQUEST_CODE) && (resultCode == RESULT_OK)) {

            // With a null data intent, the boxes keep their states but the label is still reset.
            // Missing keys read as false.
            if (data != null) {
                boolean isTermsOfUseChecked = data.getBooleanExtra(TOU_KEY_IS_CHECKED, false);
                touCheckBox.setChecked(isTermsOfUseChecked);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
                    if (esCheckBox != null) {
                        boolean isEmailSubScribeChecked = data.getBooleanExtra(ES_KEY_IS_CHECKED, false);
                        esCheckBox.setChecked(isEmailSubScribeChecked);
                    }
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSMSMessagingTermsOfUseEnabled()) {
                    if (smCheckBox != null) {
                        boolean isSMSMessagingChecked = data.getBooleanExtra(SM_KEY_IS_CHECKED, false);
                        smCheckBox.setChecked(isSMSMessagingChecked);
                    }
                }
            }
            // Rebuilds the plain caption, which drops the highlight span set on tap, and makes the
            // label tappable again.
            smCheckBoxLabel.setText(Html.fromHtml(getResources().
                    getString(R.string.sign_up_sms_messaging_caption, getResources().
                            getString(R.string.app_name))));
            smCheckBoxLabel.setClickable(true);
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }
}
