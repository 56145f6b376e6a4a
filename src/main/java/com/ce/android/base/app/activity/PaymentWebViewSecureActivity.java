/*
 * Runs a 3-D Secure check on an existing card. It binds SecureStatusService, sends the
 * SecureStatusRequest passed in the intent together with this WebView's user agent, and acts on
 * the response. When the enrollment status is "Y", the returned 3DS form is loaded into the
 * WebView. When a page at the moneris pares URL finishes, an injected script alerts the hidden
 * inc-risk-xid value, and onJsAlert returns it as riskTransactionId with RESULT_OK. Otherwise the
 * response's risk id is returned at once. check3DSecureStatus binds on its first call and the
 * connection callback calls it again; any failure shows a dialog that leaves the screen.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.SecureStatusListener;
import com.ce.sdk.services.payment.SecureStatusService;
import com.ce.sdk.util.LocalBinder;

public class PaymentWebViewSecureActivity extends AppCompatActivity {
    private WebView mWebView;
    private ProgressBar progressBar;
    public static final String EXTRA_REQUEST = "extra_request";
    /**
     * Comes from the status response when the card is enrolled, and is replaced by the alert text
     * from the pares page when that text is non-empty.
     */
    private  String riskTransactionId;
    private SecureStatusService secureStatusService;
    private SecureStatusListener secureStatusListener = new SecureStatusListener() {
        @Override
        public void onSecureStatusSuccess(SecureStatusResponse secureStatusRes) {

            if (secureStatusRes==null){
                showErrorDialog();
            }else {
                // Only an enrollment status of "Y", in any case, leads to the challenge form; any
                // other value, including null, returns the response's risk id without a challenge.
                if (secureStatusRes.getThreeDSEnrollStatus()!=null && secureStatusRes.getThreeDSEnrollStatus().equalsIgnoreCase("Y")) {
                    riskTransactionId =secureStatusRes.getRiskTransactionId();
                    // The progress bar stays up here, because onPageFinished skips URLs containing
                    // data:text/html; it comes down when the next page finishes.
                    mWebView.loadData(secureStatusRes.getForm3DS(), "text/html", "UTF-8");

                } else{
                    stopProgress();
                    // The launching intent is reused as the result data, so its original extras go
                    // back along with riskTransactionId.
                    Intent intent = getIntent();
                    intent.putExtra("riskTransactionId",secureStatusRes.getRiskTransactionId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        public void onSecureStatusError(IncentivioException error) {
          showErrorDialog();

        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            secureStatusService = (SecureStatusService)((LocalBinder)iBinder).getService();
            if (secureStatusService !=null) {
                secureStatusService.setCallback(secureStatusListener);
            }
            // Retries the check that triggered the bind, now with the service available.
            check3DSecureStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            secureStatusService =null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_card);
        initActionBar();

        mWebView = findViewById(R.id.payment_web_view);
        progressBar = findViewById(R.id.payment_pb);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages loaded from inline HTML do not end the progress state; only real URLs do.
                if (!url.contains ( "data:text/html" )){
                    stopProgress();
                    if(url.contains("incentivio-payrisk-manager/moneris/pares")){
                        // Asks the pares page to alert the value of its inc-risk-xid field;
                        // onJsAlert below catches that alert.
                        view.loadUrl("javascript:alert(document.getElementById('inc-risk-xid').value);");
                    }

                }
                super.onPageFinished ( view, url );
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures abort the flow; failed subresources are ignored.
                if (request.isForMainFrame()) {
                    showErrorDialog();
                }
                super.onReceivedError(view, request, error);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts from any other page get the WebView's default handling.
                if (!url.contains("incentivio-payrisk-manager/moneris/pares")) {
                    return super.onJsAlert(view, url, message, result);
                }
                // A null or empty alert leaves the id from the status response in place.
                if(message !=null && !message.isEmpty()){
                    riskTransactionId =message;
                }
                Intent intent = getIntent();
                intent.putExtra("riskTransactionId", riskTransactionId);
                setResult(RESULT_OK, intent);
                finish();
                // Returning true marks the alert as handled here, and the screen is already
                // finishing.
                return true;
            }
        });

        // On the first call the service is not bound yet, so this only starts the bind; the real
        // request is sent from onServiceConnected.
        check3DSecureStatus();
    }


    private void initActionBar() {
        if(getActionBar()!=null)
            getActionBar().hide();
        TextView textViewTitle = findViewById(R.id.action_bar_title);
        textViewTitle.setText(R.string.btn_text_verify_existing_card);
        setTitle(R.string.btn_text_verify_existing_card);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            textViewTitle.setAllCaps(false);
            // The title string is rewritten to camel case as well as having all-caps turned off.
            textViewTitle.setText(CommonUtils.convertToCamelCase(textViewTitle.getText().toString()));
        }

        CommonUtils.setTextViewStyle(getApplicationContext(), textViewTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        ImageButton imageButtonBackImages = findViewById(R.id.action_bar_back_image_button);
        imageButtonBackImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

    }

    private void check3DSecureStatus(){
        if(CommonUtils.isConnectionAvailable(this)) {
            if (secureStatusService !=null) {
                try {
                    showProgress();
                    String paymentSecureCardUrl = getIntent().getStringExtra("extra_payment_secure_url");
                    SecureStatusRequest secureStatusRequest = getIntent().getParcelableExtra(EXTRA_REQUEST);
                    // The WebView's user agent string is set on the request read from the intent
                    // before the status call.
                    secureStatusRequest.setUserAgent(mWebView.getSettings().getUserAgentString());
                    secureStatusService.getSecureStatus(paymentSecureCardUrl, getIntent().getParcelableExtra(EXTRA_REQUEST));
                } catch (IncentivioException error) {
                    stopProgress();
                    error.printStackTrace();
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } else {
                bindService(new Intent(this, SecureStatusService.class), serviceConnection, BIND_AUTO_CREATE);
            }
        } else
            {
            stopProgress();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * The WebView is hidden while waiting; stopProgress reverses this.
     */
    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    private void stopProgress(){
        progressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Any button on this dialog leaves the screen through onBackPressed.
     */
    private void showErrorDialog(){
        stopProgress();
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
            @Override
            public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                onBackPressed();
            }
        } , CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.credit_card_secure_error),false);
    }

    @Override
    protected void onDestroy() {
        try {
            // Absorbs the exception thrown when the service was never bound, such as when there is
            // no connection on the first check.
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Applies the back transition on every exit path.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

}
