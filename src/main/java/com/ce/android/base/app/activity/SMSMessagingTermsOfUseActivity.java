/*
 * Shows the SMS messaging terms of use in one of two ways. When the bundled HTML page exists, it
 * loads in a WebView with consent checkboxes; otherwise linked HTML text from a string resource is
 * shown. The caller passes the current checkbox states as boolean extras. On back, they are
 * returned under the same keys with RESULT_OK, but only when the WebView variant was shown. A
 * title row from the layout replaces the support action bar, and starting or finishing screens
 * adds slide transitions.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.io.IOException;
import java.util.Arrays;

public class SMSMessagingTermsOfUseActivity extends RootActivity {
    /**
     * Records which variant onCreate chose. onBackPressed puts checkbox states into the result
     * only when this is true.
     */
    private boolean isWebViewLoaded = false;
    /**
     * Request code exposed for callers that start this screen for a result.
     */
    public static final int SMS_TOU_REQUEST_CODE = 8448;
    private CheckBox smCheckBox, touCheckBox, esCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_messaging_terms_of_use);

        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.sms_messaging_terms_of_use_main_layout);
        mainLayout.setPadding(0, 0, 0, 0);

        initActionBar();

        LinearLayout simpleTextLinearLayout = (LinearLayout) findViewById(R.id.sms_messaging_terms_of_use_linear_layout);
        LinearLayout webViewLinearLayout = (LinearLayout) findViewById(R.id.sms_messaging_terms_of_use_linear_layout_with_web_view);

        TextView simpleTextView = (TextView) findViewById(R.id.sms_messaging_terms_of_use_text_view);
        TextView simpleTextViewVersion = (TextView) findViewById(R.id.sms_messaging_terms_of_use_version);

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            CommonUtils.setTextViewStyle(this,simpleTextViewVersion, TextViewUtils.TextViewTypes.EDIT_TEXT);
            // The version line is the terms_of_use_version label, then the version name, then the
            // version code in brackets. If the package lookup fails, the line is hidden instead.
            simpleTextViewVersion.setText(getString(R.string.terms_of_use_version) + " " + packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            simpleTextViewVersion.setVisibility(View.GONE);
            e.printStackTrace();
        }


        WebView wv = (WebView) findViewById(R.id.sms_messaging_terms_of_use_web_view);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv.setBackgroundColor(Color.TRANSPARENT);


        smCheckBox = (CheckBox) findViewById(R.id.check_box_sms_messaging_tou);
        touCheckBox = (CheckBox) findViewById(R.id.check_box_terms_of_use_sms);
        esCheckBox = (CheckBox) findViewById(R.id.check_box_email_subscribe_sms);
        // These two boxes stay hidden, yet they still receive text and restored state, and their
        // values go into the result.
        touCheckBox.setVisibility(View.GONE);
        esCheckBox.setVisibility(View.GONE);
        try {
            // Lists the asset root and looks for the terms page. An IOException from the listing
            // is only logged, and the visibility of both layouts is left as the layout file set
            // it.
            if (Arrays.asList(getResources().getAssets().list("")).contains("sms_messaging_termsofuse.html")) {
                // English loads the base file. Other languages append the lower-cased code to the
                // name, so a code of FR loads sms_messaging_termsofusefr.html, although only the
                // base file's presence is checked above.
                if ((IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode()).equalsIgnoreCase("EN")) {
                    wv.loadUrl("file:///android_asset/sms_messaging_termsofuse.html");
                } else {
                    wv.loadUrl("file:///android_asset/sms_messaging_termsofuse" + IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode().toLowerCase() + ".html");
                }
                // FROM_HTML_MODE_LEGACY needs API 24; older versions use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // The consent and email captions take the app name as a format argument.
                    smCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sms_messages_tou_label_caption, getResources().getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));
                    touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only), Html.FROM_HTML_MODE_LEGACY));
                    esCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sign_up_email_subscribe_label_caption,getResources().getString(R.string.app_name)), Html.FROM_HTML_MODE_LEGACY));

                } else {
                    smCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sms_messages_tou_label_caption, getResources().getString(R.string.app_name))));
                    touCheckBox.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption_text_only)));
                    esCheckBox.setText(Html.fromHtml(getResources().getString(R.string.sign_up_email_subscribe_label_caption,getResources().getString(R.string.app_name))));
                }
                CommonUtils.setTextViewStyle(this,smCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(this,touCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
                CommonUtils.setTextViewStyle(this,esCheckBox, TextViewUtils.TextViewTypes.EDIT_TEXT);
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // getBoolean returns false for a missing key, so an absent entry leaves the
                    // box unchecked.
                    boolean isChecked = extras.getBoolean("sm_key_is_checked");
                    smCheckBox.setChecked(isChecked);
                    // The email box is restored only when the brand requires email subscription;
                    // otherwise it keeps its layout default.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEmailSubscribeRequired()) {
                        boolean isChecked2 = extras.getBoolean("es_key_is_checked");
                        esCheckBox.setChecked(isChecked2);
                    }
                    boolean isCheckedTou = extras.getBoolean("tou_key_is_checked");
                    touCheckBox.setChecked(isCheckedTou);
                }

                webViewLinearLayout.setVisibility(View.VISIBLE);
                simpleTextLinearLayout.setVisibility(View.GONE);
                isWebViewLoaded = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    simpleTextView.setText(Html.fromHtml(this.getString(R.string.terms_of_use_text), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    simpleTextView.setText(Html.fromHtml(this.getString(R.string.terms_of_use_text)));
                }
                // LinkMovementMethod makes the links inside the terms text respond to taps.
                simpleTextView.setMovementMethod(LinkMovementMethod.getInstance());
                simpleTextView.setClickable(true);

                simpleTextLinearLayout.setVisibility(View.VISIBLE);
                webViewLinearLayout.setVisibility(View.GONE);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The layout's own title view and back button serve as the action bar, since the support
        // action bar is hidden above.
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        actionBarTitle.setText(CommonUtils.getFormattedText(getString(R.string.terms_of_use_title)));

        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            actionBarTitle.setAllCaps(true);
        }

        ImageButton mImageButtonBack = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        // The back button goes through onBackPressed so that the result is set before the screen
        // finishes.
        mImageButtonBack.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK. When only the plain text was shown, the intent carries
        // no extras, so callers reading the keys get their defaults.
        Intent resultIntent = new Intent();
        if (isWebViewLoaded) {

            resultIntent.putExtra("sm_key_is_checked", smCheckBox.isChecked());
            resultIntent.putExtra("tou_key_is_checked", touCheckBox.isChecked());
            resultIntent.putExtra("es_key_is_checked", esCheckBox.isChecked());
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opening another screen and finishing this one both add a transition animation after the
     * framework call. onBackPressed also reaches finish, so leaving the screen always gets the
     * back animation.
     */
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

    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
