/*
 * Shows a card entry page inside a WebView and turns what the page tokenizes into a saved card or
 * a one-time payment. The HTML comes from an intent extra; once it loads, an injected script
 * routes the page's payment callback to the textFromWeb bridge as "full_name&month&year&token".
 * With a signed-in session the card goes to AddCardService, bound on first use and answering
 * through addCardListener, with a reCAPTCHA token when one is configured; without a session the
 * fields are returned to the caller as the activity result. onDestroy releases the bridge, the
 * binding and the captcha handle.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

/**
 * Spreedly Payment class to display
 */
public class SpreedlyPaymentActivity extends AppCompatActivity {


    /**
     * Intent extra holding the full HTML of the card form page.
     */
    public static final String EXTRA_KEY_HTML_CONTENT = "extra_html_content";
    /**
     * Name under which the bridge is exposed to the page; the injected script calls it as
     * key_js_obj, so the two must match.
     */
    public static final String KEY_JS_OBJ = "key_js_obj";
    private WebView mWebView;
    /**
     * Parts of the last tokenization message split on '&'; getCreditCard reads indexes 0 to 3, so
     * it must hold four entries when addCard runs.
     */
    private String[] dataArray;
    private ProgressBar progressBar;
    /**
     * Null until onServiceConnected sets it and again after a disconnect; while it is null,
     * addCard binds the service instead of submitting.
     */
    private AddCardService addCardService;
    /**
     * Set later by initRecaptcha, and only when reCAPTCHA is enabled for payments; while null,
     * cards are sent without a captcha token.
     */
    private RecaptchaHandle recaptchaHandle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterial);
        setContentView(R.layout.activity_payment_web_card);
        initActionBar();
        mWebView = (WebView) findViewById(R.id.payment_web_view);
        progressBar=(ProgressBar)findViewById(R.id.payment_pb);
        // The page stays hidden behind the progress bar until onPageFinished or an error calls
        // stopProgress.
        showProgress();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Injected after the load because the script calls SpreedlyExpress, which exists
                // only once the loaded page provides it.
                InjectJsScript();
                stopProgress();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback fires for failed sub-resources as well as the main page, so any
                // failed request shows the error dialog.
                showErrorDialog();
                super.onReceivedError(view, request, error);
            }
        });
        // Registered before loadData because an added interface only becomes visible to pages
        // loaded afterwards.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), KEY_JS_OBJ);

        String content = getIntent().getStringExtra(EXTRA_KEY_HTML_CONTENT);
        if (content != null && !content.isEmpty()) {
            // Base64 encoding keeps characters such as '#' and '%' in the HTML from being read as
            // URL syntax; getBytes uses the platform charset, UTF-8 on Android, which matches the
            // declared charset.
            String base64 = Base64.encodeToString(content.getBytes(), 0);
            mWebView.loadData(base64, "text/html; charset=UTF-8", "base64");
        }
        initRecaptcha();
    }

    private void InjectJsScript() {
        // Copies the token into the form data, sends four values joined by '&' to the bridge, then
        // registers this as the page's payment-method handler; name "A B", month 12, year 2030 and
        // token t1 arrive as "A B&12&2030&t1".
        mWebView.loadUrl("javascript:var onTokenizationSuccess = function(token, formData) {" +
                " var data = formData;" +
                "data['token']=token;" +
                " key_js_obj.textFromWeb(data['full_name']+'&'+data['month']+'&'+data['year']+'&'+data['token'])};"
                + "SpreedlyExpress.onPaymentMethod(onTokenizationSuccess);");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Spoken announcement for accessibility services once the screen has resumed.
        CommonUtils.announceScreensAccessibility(this, getString(R.string.accessbility_announcement_add_payment));
    }

    private void initActionBar() {
        // do not show action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        TextView tvActionBarTitle = findViewById(R.id.action_bar_title);
        tvActionBarTitle.setText(R.string.title_add_payment_method);
        CommonUtils.setTextViewStyle(getApplicationContext(), tvActionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            tvActionBarTitle.setAllCaps(true);
        }
        ImageButton btnActionBarBackButton = findViewById(R.id.action_bar_back_image_button);
        // Finishes without setting a result, so the caller sees RESULT_CANCELED.
        btnActionBarBackButton.setOnClickListener(view -> finish());
    }

    /**
     * Bridge methods run on a WebView background thread, not the main thread, which is why addCard
     * is posted with runOnUiThread.
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        public void textFromWeb(String content) {
            // Null or empty messages are dropped without any feedback.
            if (content != null && !content.isEmpty()) {
                dataArray = content.split("&");
                // String.split drops trailing empty strings, so a message such as "&&&" gives zero
                // parts and reaches the generic error below.
                if (dataArray.length > 0) {
                    // Exactly four parts means a tokenized card; any other count is treated as an
                    // error text from the page and its first part is shown.
                    if (dataArray.length == 4) {
                        //show progress and add card to the list
                        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            runOnUiThread(() -> addCard());
                        } else {
                            // The starting intent is reused as the result; here Integer.parseInt
                            // throws NumberFormatException on a non-numeric month or year, whereas
                            // getCreditCard catches it.
                            Intent intent = getIntent();
                            intent.putExtra("extra_is_onetime_payment", true);
                            intent.putExtra("extra_expiration_month", Integer.parseInt(dataArray[1]));
                            intent.putExtra("extra_expiration_year", Integer.parseInt(dataArray[2]));
                            intent.putExtra("extra_order_card_token", dataArray[3]);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        //show error message from web
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, dataArray[0]);
                    }
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
                }
            }
        }
    }

    /**
     * OK leaves the screen through onBackPressed; dialogs shown with this listener end the flow,
     * those shown with null keep the page open for another try.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (event == CustomAlertDialog.ButtonEvent.OK) {
                SpreedlyPaymentActivity.this.onBackPressed();
            }
        }
    };

    /**
     * To submit the add credit card form
     */
    private void addCard() {
        if (CommonUtils.isConnectionAvailable(this)) {
            // On the first call the service is not bound: binding leads to onServiceConnected,
            // which calls addCard again for the real submission.
            if (addCardService != null) {
                showProgress();

                if (recaptchaHandle != null) {
                    // The captcha token is fetched first and the card is sent from its callback.
                    CaptchaManager.getCaptchaToken(this, recaptchaHandle, resultToken -> {
                        try {
                            addCardService.addCard(getCreditCard(), resultToken);
                        } catch (IncentivioException e) {
                            // Only a synchronous exception is handled here; the server's answer
                            // arrives later through addCardListener, which also hides the
                            // progress.
                            stopProgress();
                            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                        }
                    });
                } else {
                    try {
                        addCardService.addCard(getCreditCard(), null);
                    } catch (IncentivioException e) {
                        stopProgress();
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }
            } else {
                // bind the service
                Intent addCardServiceIntent = new Intent(this, AddCardService.class);
                bindService(addCardServiceIntent, addCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            // Without a connection, the NO_INTERNET dialog's OK leaves the screen.
            stopProgress();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * To create a credit card object.
     *
     * @return created credit card object
     */
    private CreditCard getCreditCard() {

        CreditCard tempCreditCard = new CreditCard();
        tempCreditCard.setPaymentType("Card");
        // The name field from the page becomes the card nickname.
        tempCreditCard.setNickname(dataArray[0]);
        try {
            tempCreditCard.setExpirationMonth(Integer.parseInt(dataArray[1]));
            tempCreditCard.setExpirationYear(Integer.parseInt(dataArray[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tempCreditCard.setPaymentToken(dataArray[3]);
        // getStringExtra gives null when the caller did not pass a location id.
        tempCreditCard.setLocationId(getIntent().getStringExtra("extra_location_id"));
        // Each card added here becomes the default.
        tempCreditCard.setIsDefault(true);

        return tempCreditCard;
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    private void stopProgress() {
        progressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private ServiceConnection addCardConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            addCardService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The SDK's LocalBinder hands out the service instance directly, since the service
            // runs in this process.
            addCardService = (AddCardService) ((LocalBinder) service).getService();
            // set the add card listener to service
            if (addCardService != null) {
                addCardService.setAddCardListener(addCardListener);
            }
            // Resumes the submission that triggered the binding.
            addCard();
        }
    };

    /**
     * Implementation for the interface {@link AddCardListener}
     */
    private AddCardListener addCardListener = new AddCardListener() {

        @Override
        public void onAddCardSuccess(Boolean success) {
            stopProgress();
            if (success) {
                // The payment-info event is sent only when the brand enables Segment tracking.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
                    SegmentEvents.getInstance().callPaymentInfoAdd(getApplicationContext());
                }
                // RESULT_OK with no data tells the caller a saved card was added.
                setResult(RESULT_OK);
                finish();
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }

        @Override
        public void onAddCardError(IncentivioException ex) {
            stopProgress();
            if (ex != null && ex.getErrorDescription(SpreedlyPaymentActivity.this) != null) {
                // A server-side failure shows the generic error and leaves the screen on OK; other
                // described errors keep the page open for a retry.
                if (ex.getErrorMessage() != null && ex.getErrorMessage().contains("INTERNAL_SERVER_ERROR")) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                            ex.getErrorDescription(SpreedlyPaymentActivity.this));
                }
            } else {
                // With no exception or no description, the generic card-add message is shown and
                // the page stays open.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_add_error));
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            mWebView.removeJavascriptInterface(KEY_JS_OBJ);
            // unbindService throws IllegalArgumentException when the service was never bound, as
            // when no card was submitted; the catch absorbs it.
            unbindService(addCardConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (recaptchaHandle != null) CaptchaManager.closeCaptcha(this, recaptchaHandle);
        super.onDestroy();
    }

    /**
     * To finish current activity and make screen animation
     */
    @Override
    public void finish() {
        // Every exit, including those from the bridge and the service listener, goes through here
        // and gets the back transition.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    private void showErrorDialog() {
        stopProgress();
        // Any button of this dialog leaves the screen, since the listener ignores which event it
        // got.
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
            @Override
            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                onBackPressed();
            }
        }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_secure_error), false);
    }

    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        // reCAPTCHA is used only when the config exists, is active, has a non-empty key id and is
        // enabled for payment.
        if (recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty()
                && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isPayment()) {
            // The handle arrives in a callback; a card submitted before then is sent without a
            // token.
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), handle -> {
                recaptchaHandle = handle;
            });
        }
    }
}
