/*
 * Decides the first screen at launch from the brand's login flow. With HOME_SCREEN_FIRST it may
 * bind RetrieveMessageService to fetch error messages, then opens MainActivity and finishes at
 * once. With any other flow it shows the sign in / sign up page, unless a stored automatic sign-in
 * preference sends the user straight to SignInActivity. Whatever the flow, onCreate also records
 * Facebook deferred app links and Segment deep links when the brand enables them. The service bind
 * made in onCreate is released in onDestroy, guarded by the bound flag, and every start and finish
 * plays the shared screen transition animations.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.FacebookEventManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.language.RetrieveMessageListener;
import com.ce.sdk.services.language.RetrieveMessageService;
import com.ce.sdk.util.LocalBinder;
import com.facebook.applinks.AppLinkData;

/**
 * Shows the sign in / sign up choice, or forwards to the home screen.
 */
public class StarterActivity extends Activity implements RetrieveMessageListener {

    private static final String TAG = StarterActivity.class.getSimpleName();
    /**
     * Set when the service connects and cleared when it disconnects; only the connection callbacks
     * write it.
     */
    private RetrieveMessageService retrieveMessageService;
    /**
     * Holds the return value of bindService, so onDestroy unbinds only when a bind was requested
     * and accepted.
     */
    private boolean isRetrieveMessageServiceBound = false;

    private ServiceConnection retrieveErrorMessagesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder, which hands back the service instance. The
            // listener is set before retrieveErrorMessages so that the success or error result
            // reaches this activity's callbacks.
            retrieveMessageService = ((LocalBinder<RetrieveMessageService>) binder)
                    .getService();
            if (retrieveMessageService != null) {
                retrieveMessageService
                        .setRetrieveMessageListener(StarterActivity.this);
                retrieveMessageService.retrieveErrorMessages();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            retrieveMessageService = null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
                .getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {

            if (IncentivioAplication.getIncentivioAplicationInstance()
                    .getBrand().isMultiLanguagesSupport()) {
                Intent retrieveMessageServiceIntent = new Intent(this,
                        RetrieveMessageService.class);
                isRetrieveMessageServiceBound = bindService(retrieveMessageServiceIntent,
                        retrieveErrorMessagesServiceConnection, BIND_AUTO_CREATE);
            }
            // The activity finishes right after binding, and the finish leads to onDestroy, which
            // releases the bind.
            startHomeScreen();
            finish();
        } else {
            if(getActionBar()!=null) {
                getActionBar().hide();
            }
            Bundle extras = getIntent().getExtras();
            // Auto sign-in runs unless the launch intent carries is_auto_sign_in_skip set to true.
            // A missing bundle, a missing key or a false value all lead to tryAutomaticSignIn.
            if(extras==null || !extras.containsKey("is_auto_sign_in_skip")
                    || !extras.getBoolean("is_auto_sign_in_skip")){
                tryAutomaticSignIn();
            }
            // The layout is still set even when tryAutomaticSignIn has already called finish,
            // because onCreate carries on after that call.
            setContentView(R.layout.starting_page);
            CommonUtils.centerActionBarTitle(StarterActivity.this, 0);
        }

        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isFacebookEventManagerEnabled()) {
            // The deferred link callback is moved onto the UI thread. The target URI is saved only
            // when both the link data and its URI are non-null.
            AppLinkData.fetchDeferredAppLinkData(this,
                    appLinkData ->
                            runOnUiThread(() -> {
                                        if (appLinkData != null && appLinkData.getTargetUri() != null) {
                                            FacebookEventManager.DeepLinkHandler.saveAppInstall(appLinkData.getTargetUri().toString());
                                        }
                                    }
                            ));
        }

        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isSegmentEventsTrackEnabled()) {
            getSaveDeepLink();
        }

    }

    private void getSaveDeepLink() {
        // Reads the deep link from the launch intent. When it is null, nothing is saved and no
        // deep link open event is sent.
        String deepLinkUri                    = CommonUtils.getAppLevelDeepLinkUri( getIntent() );
        if (null!=deepLinkUri){
            SegmentEvents.DeepLinkHandler.saveDeepLink(deepLinkUri);
            SegmentEvents.getInstance().callDeepLinkOpen(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only under the same multi-language condition that onCreate used to bind, and
        // only when bindService returned true. The flag is then reset, so a second pass does
        // nothing.
        if (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().isMultiLanguagesSupport() && isRetrieveMessageServiceBound) {
            unbindService(retrieveErrorMessagesServiceConnection);
            isRetrieveMessageServiceBound = false;
        }
    }

    /**
     * Both buttons replace this screen: the target activity starts and this one finishes.
     */
    public void onSignInClick(View view) {
        startActivity(new Intent(StarterActivity.this, SignInActivity.class));
        finish();
    }

    public void onSignUpClick(View view) {
        startActivity(new Intent(StarterActivity.this, SignUpActivity.class));
        finish();
    }

    private void startHomeScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and clears
        // activities above it, instead of creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void tryAutomaticSignIn() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "myPreference", MODE_PRIVATE);

        // The preference defaults to false, so the starting page is shown when the value has never
        // been stored.
        boolean automatic_sign_in = sharedPreferences.getBoolean(
                "automatic_sign_in", false);
        if (automatic_sign_in) {
            Log.d(TAG, "Automatically signing in");
            startActivity(new Intent(StarterActivity.this, SignInActivity.class));
            finish();
        }
    }

    @Override
    public void onMessageRetrieveSuccess() {
        Log.d(TAG, "Error message retrieve successful");
    }

    @Override
    public void onMessageRetrieveError(IncentivioException exception) {
        Log.d(TAG, "Exception occurred :" + exception.getMessage());
    }

    /**
     * Start Activity
     *
     * @param intent the {@link android.content.Intent}
     */
    public void startActivity(Intent intent) {
        // Every start from this screen plays the upward transition after the launch.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(StarterActivity.this);
    }

    /**
     * Start Activity for Result
     *
     * @param intent      the {@link android.content.Intent}
     * @param requestCode the request code
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(StarterActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, so the back transition in finish plays.
        finish();
    }

    /**
     * Finish the Activity.
     */
    public void finish() {
        // Overriding finish makes every exit path, including the calls inside onCreate, use the
        // back transition.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(StarterActivity.this);
    }

}
