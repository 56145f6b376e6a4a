/*
 * Loads a hosted card-entry page into a WebView and watches the page's outgoing requests for one
 * whose URL contains HostedPaymentStatus=Complete. That URL's query parameters supply the card
 * token, last four digits and payment account id. With a signed-in session these values become a
 * CreditCard sent through a bound AddCardService, with a reCAPTCHA token when one is configured.
 * Without a session, or when the user declines to save a vantiv-omni card, the token goes back to
 * the caller as a one-time payment. addCard binds the service on first use and the connection
 * callback calls addCard again; AddCardListener then closes the progress dialog and either
 * finishes with RESULT_OK or shows an error.
 */
package com.ce.android.base.app.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.AddCardListener;
import com.ce.sdk.services.payment.AddCardService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.recaptcha.RecaptchaHandle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Activity for adding a credit card through a WebView.
 */

public class PaymentWebViewActivity extends RootActivity {

    private WebView mWebView;
    /**
     * Read from the completion URL: TransactionSetupID when no connector type was passed,
     * TransactionID otherwise. It becomes the saved card's payment token or the one-time order
     * token returned to the caller.
     */
    private String transactionSetupId;
    private String lastFour;
    private String paymentAccountID;
    private String postalCode;
    /**
     * Null unless the launching intent carries "extra_payment_vantiv_type". It decides which URL
     * parameter holds the token, and the value "vantiv-omni" makes the user confirm before the
     * card is saved.
     */
    private String vantivConnectorType = null;
    public static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";
    /**
     * Set only in onServiceConnected and cleared on disconnect; while it is null, addCard binds
     * the service instead of sending a request.
     */
    private AddCardService addCardService;
    /**
     * Stays null unless reCAPTCHA is enabled for payments and CaptchaManager returns a handle;
     * while null, cards are added with a null captcha token.
     */
    private RecaptchaHandle recaptchaHandle;

    /**
     * Used by the "card not added" and no-internet dialogs: pressing OK leaves the screen through
     * onBackPressed, and no other button triggers anything here.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event,
                                                       CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                    if (event == CustomAlertDialog.ButtonEvent.OK) {
                        onBackPressed();
                    }
                }
            };


    private AddCardListener addCardListener = new AddCardListener() {
        @Override
        public void onAddCardSuccess(Boolean isAdded) {
            stopProgressDialog();
            // A false result keeps the user on this screen behind an error dialog whose OK button
            // backs out.
            if (isAdded) {
                setResult(RESULT_OK);
                finish();
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.credit_card_add_error));
            }
        }

        @Override
        public void onAddCardError(IncentivioException error) {
            stopProgressDialog();
            if (error != null && error.getErrorDescription(PaymentWebViewActivity.this) != null) {
                // Errors whose message contains INTERNAL_SERVER_ERROR get the generic error dialog
                // instead of the server text. Other errors that have a description show that
                // description, and errors without one fall back to the default add-card error
                // string. None of these dialogs has a listener, so the screen stays open.
                if (error.getErrorMessage() != null && error.getErrorMessage().contains("INTERNAL_SERVER_ERROR")) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(PaymentWebViewActivity.this));
                }
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.credit_card_add_error));
            }

        }
    };

    private ServiceConnection addCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is assumed to be a LocalBinder that exposes the AddCardService instance
            // directly.
            addCardService = (AddCardService) ((LocalBinder) iBinder).getService();
            if (addCardService != null) {
                addCardService.setAddCardListener(addCardListener);
            }
            // Retries the request that triggered the bind; now that addCardService is set, addCard
            // sends the card instead of binding again.
            addCard();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            addCardService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterial);
        setContentView(R.layout.activity_payment_web_card);
        initActionBar();
        // Only a method matching VANTIV loads a page, further down in onCreate; for any other
        // value the WebView is left empty.
        String paymentMethod = getIntent().getStringExtra(EXTRA_PAYMENT_METHOD);
        vantivConnectorType = getIntent().getStringExtra("extra_payment_vantiv_type");
        postalCode = getIntent().getStringExtra("postal_code");
        mWebView = findViewById(R.id.payment_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // Both shouldInterceptRequest overloads below check the SDK level: the request-object
        // version acts only on API 21 and above, the string version only below 21. This way
        // exactly one of them handles the completion URL.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest webResourceRequest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webResourceRequest != null
                        && webResourceRequest.getUrl() != null
                        && webResourceRequest.getUrl().toString().contains("HostedPaymentStatus=Complete")) {
                    try {
                        // WebView calls shouldInterceptRequest off the main thread, so hiding the
                        // page on API 28 and above is posted to the UI thread.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// Pie
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        URL url = new URL(webResourceRequest.getUrl().toString());
                        Map<String, String> params = CommonUtils.getResponseMap(url);
                        // Example of the choice: with no connector type extra the token comes from
                        // TransactionSetupID; with "vantiv-omni" or any other type it comes from
                        // TransactionID.
                        if (vantivConnectorType == null) {
                            transactionSetupId = params.get("TransactionSetupID");
                        } else {
                            transactionSetupId = params.get("TransactionID");
                        }
                        lastFour = params.get("LastFour");
                        paymentAccountID = params.get("PaymentAccountID");
                        // A signed-in session means the card can be stored on the account; without
                        // one, only the one-time token is returned.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            // Only the vantiv-omni connector asks first. Any other type, or none,
                            // adds the card right away.
                            if (vantivConnectorType != null && vantivConnectorType.equals("vantiv-omni")) {
                                runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      // The dialog cannot be cancelled, so the user must
                                                      // choose: Yes saves the card, No returns the token
                                                      // as a one-time payment.
                                                      AlertDialog alertDialog = new AlertDialog.Builder(PaymentWebViewActivity.this)
                                                              .setMessage(getString(R.string.card_save_confirmation_message))
                                                              .setCancelable(false)
                                                              .setPositiveButton(getString(R.string.card_save_confirmation_yes_button_caption), new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      dialog.dismiss();
                                                                      addCard();
                                                                  }
                                                              })
                                                              .setNegativeButton(getString(R.string.card_save_confirmation_no_button_caption), new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      dialog.dismiss();
                                                                      proceedOneTimePayment();

                                                                  }
                                                              }).create();

                                                      alertDialog.show();
                                                      // AlertDialog creates its buttons only when shown,
                                                      // so tinting has to follow show().
                                                      Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                                      positiveBtn.setTextColor(getResources().getColor(R.color.squre_payment_add_card_to_wallet_popup_button_text_color));
                                                      Button negativeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                                      negativeBtn.setTextColor(getResources().getColor(R.color.squre_payment_add_card_to_wallet_popup_button_text_color));
                                                  }
                                              }

                                );
                            } else
                                addCard();
                        } else {
                            proceedOneTimePayment();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                // The default response is always returned, so the completion URL still loads
                // normally; this method only reads it.
                return super.shouldInterceptRequest(view, webResourceRequest);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Pre-Lollipop path: the same parsing as above, but without hiding the page and
                // without the omni confirmation dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && url != null && url.contains("HostedPaymentStatus=Complete")) {
                    try {
                        URL uri = new URL(url);
                        Map<String, String> params = CommonUtils.getResponseMap(uri);
                        if (vantivConnectorType == null) {
                            transactionSetupId = params.get("TransactionSetupID");
                        } else {
                            transactionSetupId = params.get("TransactionID");
                        }
                        lastFour = params.get("LastFour");
                        paymentAccountID = params.get("PaymentAccountID");
                        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                            addCard();
                        } else {
                            proceedOneTimePayment();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        });


        if (paymentMethod.equalsIgnoreCase(IBrandProperties.PaymentMethod.VANTIV.name())) {
            // The extra named extra_payment_key is loaded as the page URL.
            String paymentKey = getIntent().getStringExtra("extra_payment_key");
            mWebView.loadUrl(paymentKey);
        }

        // The reCAPTCHA handle arrives asynchronously, so a card added before that callback is
        // sent with a null captcha token.
        initRecaptcha();
    }

    /**
     * Ends the screen without saving a card and returns the token, the one-time flag and the
     * caller's postal code, which may be null.
     */
    private void proceedOneTimePayment() {
        Intent data = new Intent();
        data.putExtra("extra_order_card_token", transactionSetupId);
        data.putExtra("extra_is_onetime_payment", true);
        data.putExtra("postal_code", postalCode);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * Initialize method for set Action Bar Title and Back Image Button
     */
    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        TextView textViewTitle = findViewById(R.id.action_bar_title);
        textViewTitle.setText(R.string.title_add_payment_method);

        ImageButton imageButtonBackImages = findViewById(R.id.action_bar_back_image_button);

        // The order matters: the camel-case setting turns caps off, the shared style is applied
        // next, and the uppercase-titles setting can turn caps back on last, so upper case wins
        // when both are set.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
            textViewTitle.setAllCaps(false);
        }

        CommonUtils.setTextViewStyle(getApplicationContext(), textViewTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            textViewTitle.setAllCaps(true);
        }
        imageButtonBackImages.setOnClickListener(backView -> finish());
    }

    /**
     * There are three paths. With no connection, a no-internet dialog appears whose OK exits. With
     * no service yet, the service is bound and onServiceConnected calls back into this method.
     * Otherwise a progress dialog is shown and the card is sent, fetching a captcha token first
     * when a handle exists. Asynchronous outcomes arrive at addCardListener; an
     * IncentivioException thrown at call time closes the progress dialog and shows the generic
     * error.
     */
    private void addCard() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (addCardService != null) {
                showProgressDialog(getString(R.string.prog_title_add_card));
                if (recaptchaHandle != null) {
                    CaptchaManager.getCaptchaToken(
                            this,
                            recaptchaHandle,
                            captchaToken -> {
                                try {
                                    addCardService.addCard(getCreditCard(), captchaToken);
                                } catch (IncentivioException e) {
                                    stopProgressDialog();
                                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                                }
                            }
                    );
                } else {
                    try {
                        addCardService.addCard(getCreditCard(), null);
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }
            } else {
                bindService(new Intent(this, AddCardService.class), addCardConnection, BIND_AUTO_CREATE);
            }
        } else {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Built from the values parsed out of the completion URL, with fixed type "Card", a fixed
     * nickname and the default flag set. The location comes from the "extra_location_id" intent
     * extra.
     */
    private CreditCard getCreditCard() {
        CreditCard creditCard = new CreditCard();
        creditCard.setPaymentType("Card");
        creditCard.setPaymentToken(transactionSetupId);
        creditCard.setLastFour(lastFour);
        creditCard.setNickname("xxxx");
        creditCard.setIsDefault(true);
        creditCard.setLocationId(getIntent().getStringExtra("extra_location_id"));

        return creditCard;
    }

    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // unbindService throws when the connection was never bound, for example when the screen
        // closes before addCard ever ran; the catch absorbs that.
        try {
            unbindService(addCardConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the reCAPTCHA handle only if initialization produced one.
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit, including results and the back button, goes through here and gets the back
        // transition animation.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    private void initRecaptcha() {
        Recaptcha recaptcha = AppConfigs.getRecaptcha();
        // Every condition must hold: an active config, a non-empty key id, and enableFor marking
        // payments; otherwise recaptchaHandle stays null.
        if (recaptcha != null
                && recaptcha.getIsActive()
                && recaptcha.getKeyId() != null
                && !recaptcha.getKeyId().isEmpty()
                && recaptcha.getEnableFor() != null
                && recaptcha.getEnableFor().isPayment()
        ) {
            CaptchaManager.initCaptcha(this, recaptcha.getKeyId(), recaptchaHandle -> this.recaptchaHandle = recaptchaHandle);
        }
    }
}
