/*
 * Lets subclasses share a link to Facebook or Twitter and learn the outcome through
 * onSocialMediaResponse. Each publish call stores the title, description, image and URL in shared
 * fields and checks connectivity. It then reuses an existing login or starts the SDK login, whose
 * result comes back through onActivityResult. Twitter then opens the SDK tweet composer and
 * listens for its result broadcasts. Facebook instead fetches link metadata with a Graph request,
 * shows a custom composer dialog filled with it, and posts the edited text to the user's feed. The
 * isSharingViaFB and isSharingViaTwitter flags decide which flow the no-internet retry button
 * restarts.
 */
package com.ce.android.base.app.activity;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ShareOptionFragmentBottom;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomFacebookComposerDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Subclasses must implement onSocialMediaResponse. It receives SUCCESS for Twitter and SUCCESS or
 * FAIL for Facebook feed posts, while cancels and login failures only show toasts.
 */
public abstract class AbstractSocialShareBaseActivity extends RootActivity {

    private static final String TAG = AbstractSocialShareBaseActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches for a closed tweet composer. It is checked only
     * after the Twitter auth client's own request code.
     */
    private  static final int RC_SHARE_TWEET = 9099;
    /**
     * Created anew on each Facebook share attempt in publishToShareDialog. While it is null,
     * onActivityResult forwards no unmatched result to the Facebook SDK.
     */
    CallbackManager callbackManager = null;

    /**
     * Built once and passed to Twitter.initialize. Because of the null checks in loginToTwitter,
     * later shares from the same activity keep the keys of the first share.
     */
    private TwitterConfig config;
    private TwitterAuthConfig twitterAuthConfig = null;
    private TwitterAuthClient twitterAuthClient = null;
    private String socialShareContentURL;
    private String socialShareTitleText;
    private String socialShareDescriptionText;
    private Uri socialShareImageUri;
    /**
     * These flags pick which flow the no-internet retry restarts, and Facebook is checked first.
     * isSharingViaFB is cleared just before the feed post, while isSharingViaTwitter stays set
     * once a Twitter share has started.
     */
    private boolean isSharingViaFB = false;
    private boolean isSharingViaTwitter = false;
    private String twitterConsumerKey;
    private String twitterConsumerSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activates app-event logging with the app id from resources each time a subclass activity
        // is created.
        AppEventsLogger.activateApp(getApplication(), getString(R.string.app_id));
        Log.v(TAG,"[AbstractSocialShareBaseActivity]onCreate.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing order matters. The Twitter login result goes to the auth client first, then the
        // composer request code is checked. Any other code goes to the Facebook callback manager,
        // which drives the login callbacks registered in publishToShareDialog.
        if(null != twitterAuthClient && requestCode == twitterAuthClient.getRequestCode()){
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == RC_SHARE_TWEET) {
            //Tweet post closed.
            Log.v(TAG,"[onActivityResult] Tweet Post result received." + data);
            // Only RESULT_OK reaches onSocialMediaResponse. Cancel and any other result code only
            // show a toast.
            if(resultCode == RESULT_OK) {
                onSocialMediaResponse(SocialMediaType.TWITTER,SocialMediaResponseState.SUCCESS);
            }
            else if(resultCode == RESULT_CANCELED){
                //User canceled twitter post
                Toast.makeText(this, getString(R.string.toast_publish_canceled_message),Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(this, getString(R.string.toast_publish_to_twitter_failed_message),Toast.LENGTH_LONG).show();
            }
        } else if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //######################### Twitter Share Functionality ###############################
    public void publishToTwitter(String twitterConsumerKey, String twitterConsumerSecret, String shareTitleText, Uri shareImageUri, String contentURL) throws MalformedURLException{
        // Stores the keys and share content in fields. loginToTwitter and postToTwitterViaApp read
        // them later, possibly after a login round trip.
        this.twitterConsumerKey = twitterConsumerKey;
        this.twitterConsumerSecret = twitterConsumerSecret;
        this.socialShareTitleText = shareTitleText;
        this.socialShareImageUri = shareImageUri;
        this.socialShareContentURL = contentURL;

        //Validates the content url; throws MalformedURLException if it is invalid.
        new URL(socialShareContentURL);

        // Reached only when the URL parses, so an invalid link throws before isSharingViaTwitter
        // is set or any login begins.
        loginToTwitter();
    }

    /**
     * Handles the tweet composer's result broadcasts. Only the upload-success action calls
     * onSocialMediaResponse; failure and cancel only show toasts.
     */
    private final BroadcastReceiver twitterShareBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                // success
                onSocialMediaResponse(SocialMediaType.TWITTER,SocialMediaResponseState.SUCCESS);
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_success_message),Toast.LENGTH_LONG).show();
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                // failure
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_failed_message),Toast.LENGTH_LONG).show();
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                // Tap compose cancel
                Toast.makeText(context, getString(R.string.toast_publish_to_twitter_canceled_message),Toast.LENGTH_LONG).show();
            }

            // Unregisters after handling a broadcast. postToTwitterViaApp registers it again for
            // the next share.
            unregisterReceiver(twitterShareBroadcastReceiver);
        }
    };

    /**
     * Registers the receiver for all three composer actions before starting the composer, so the
     * result broadcast has a listener when it arrives.
     */
    public void postToTwitterViaApp() {
        registerReceiver(twitterShareBroadcastReceiver,  new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS"));
        registerReceiver(twitterShareBroadcastReceiver,  new IntentFilter("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE"));
        registerReceiver(twitterShareBroadcastReceiver,  new IntentFilter("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL"));

        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

        // The tweet text is the title and the content URL on separate lines. For example, title
        // Hello gives Hello, a newline, then the URL. The image URI stored by publishToTwitter is
        // attached.
        final Intent intent = new ComposerActivity.Builder(AbstractSocialShareBaseActivity.this)
                .session(session)
                .text(socialShareTitleText + "\n" + socialShareContentURL)
                .image(socialShareImageUri)
                .createIntent();
        startActivity(intent);
    }

    /**
     * Logs in to Twitter if needed, then opens the tweet composer with the share content.
     */
    private void loginToTwitter() {
        // Set before the connectivity check so the no-internet dialog's retry knows to call this
        // method again.
        isSharingViaTwitter = true;
        if(CommonUtils.isConnectionAvailable(AbstractSocialShareBaseActivity.this)) {
            // The auth config and SDK initialisation happen once per activity instance. The null
            // checks keep a retry or a second share from initialising again.
            if (null == twitterAuthConfig) {
                // Create auth config.
                twitterAuthConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
            }
            if(null == config) {
                config = new TwitterConfig.Builder(AbstractSocialShareBaseActivity.this)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(twitterAuthConfig)
                        .debug(true)
                        .build();
                Twitter.initialize(config);
            }

            final TwitterSession twitterActiveSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // A session whose token has not expired skips login and goes straight to the composer.
            if(twitterActiveSession != null && !twitterActiveSession.getAuthToken().isExpired()) {
                // There is an exist twitter login session so we can go ahead and post to twitter.
                Log.v(TAG,"Twitter Has an active login session for:" + twitterActiveSession.getUserName());
                postToTwitterViaApp();
            }else{
                // No existing twitter login session.
                // First login and once successfully login we can share post.
                if (null == twitterAuthClient) {
                    // Created lazily. onActivityResult forwards results that match its request
                    // code to it, which completes authorize and triggers the callback below.
                    twitterAuthClient = new TwitterAuthClient();
                }
                //Start Twitter login activity and if login successfully post the content.
                twitterAuthClient.authorize(AbstractSocialShareBaseActivity.this, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> twitterSessionResult) {
                        //post content to Twitter.
                        Log.v(TAG,"Twitter Login Success:" + twitterSessionResult);
                        // Login success opens the composer. Login failure only shows a toast and
                        // never calls onSocialMediaResponse.
                        postToTwitterViaApp();
                    }
                    @Override
                    public void failure(TwitterException e) {
                        //show error toast message.
                        Log.v(TAG,"Twitter Login Failure:" + e);
                        Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_to_twitter_failed_message),Toast.LENGTH_LONG).show();
                    }
                });
            }

        }else{
            // Without a connection, a no-internet alert is shown. Its RETRY button reruns this
            // method through customAlertDialogListener.
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
        }
    }
    //###########################################################################

    //######################### FB Share Functionality ###############################
    public void publishToFacebook(String shareTitleText, String shareDescriptionText, Uri shareImageUri, String contentURL){
        // Stores content in shared fields that getFacebookContentDetails and
        // openCustomFacebookComposerDialog read after the asynchronous login and Graph request.
        // Unlike publishToTwitter, the URL is not validated here.
        this.socialShareTitleText = shareTitleText;
        this.socialShareDescriptionText = shareDescriptionText;
        this.socialShareImageUri = shareImageUri;
        this.socialShareContentURL = contentURL;
        loginFb();
    }

    private void loginFb() {
        // Set first so that a retry from the no-internet dialog restarts this flow.
        isSharingViaFB = true;
        if(CommonUtils.isConnectionAvailable(AbstractSocialShareBaseActivity.this)){
            publishToShareDialog();
        }else{
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);

        }
    }

    @SuppressWarnings("unchecked")
    private void publishToShareDialog() {
        // Initialises the SDK and creates a fresh callback manager on every attempt.
        // onActivityResult forwards unmatched results to this manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // A current access token skips login and goes straight to fetching the link metadata.
        if(AccessToken.getCurrentAccessToken() != null) {
            // Facebook User logged already. Hence no need to login.
            // Get the share content details and post the content to facebook.
            getFacebookContentDetails();
        }else{
            // Facebook user is not logged-in. User need to login to facebook and once user logged in we can get the content details and post the content.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d(TAG, "facebook login success");
                            // A null login result is treated as a failure and only shows a toast.
                            if (loginResult != null) {
                                //User logged in to facebook successfully. Get content details for auto populate on the compose content view.
                                getFacebookContentDetails();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.w(TAG, "facebook login canceled");
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.toast_publish_canceled_message), Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.e(TAG, "facebook login error");
                            Toast
                                    .makeText(getApplicationContext(),
                                            getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            // Starts the login after the callback is registered. Its result returns through
            // onActivityResult to callbackManager, which calls onSuccess, onCancel or onError
            // above.
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));

        }

    }

    /**
     * Issue a GraphRequest for the social share content url
     * to get the content details which are used to auto populate the compose view.
     * Once content details are retrieved the custom share dialog is opened with them.
     */
    private void getFacebookContentDetails() {
        // The token comes either from an earlier login or from the login that just completed.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final Bundle params = new Bundle();
        //Set the social share content url id via bundle params.id
        params.putString("id", socialShareContentURL);
        params.putString("scrape", "false");

        // The response may hold image, title and description for the URL. Each missing field is
        // filled from the values given to publishToFacebook.
        final GraphRequest request = new GraphRequest(
                accessToken, "", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    // Each field is read only when present. The image needs a non-empty array, and
                    // the url of its first entry is used.
                    final JSONObject jsonObject = response.getJSONObject();
                    String shareImageUri = null;
                    String shareTitle = null;
                    String shareDescription = null;
                    //Get the share content details and sets to respective variables specifically used to auto populate the compose view.
                    if (jsonObject != null && jsonObject.has("image") && jsonObject.getJSONArray("image") != null
                            && jsonObject.getJSONArray("image").length() > 0) {
                        shareImageUri = jsonObject.getJSONArray("image").getJSONObject(0).getString("url");
                    }
                    if (jsonObject != null && jsonObject.has("title")) {
                        shareTitle = jsonObject.getString("title");
                    }
                    if (jsonObject != null && jsonObject.has("description")) {
                        shareDescription = jsonObject.getString("description");
                    }
                    //Sets the default content if no content details are retrieved properly and open the share content view.
                    if (null == shareImageUri) {
                        // Example: a response with only a title keeps that title and uses the
                        // stored image URI and description. socialShareImageUri must be non-null
                        // here, or the catch block shows a toast instead of the dialog.
                        shareImageUri = socialShareImageUri.toString();
                    }
                    if (null == shareTitle) {
                        shareTitle = socialShareTitleText;
                    }
                    if (null == shareDescription) {
                        shareDescription = socialShareDescriptionText;
                    }
                    //Open custom share content view with auto populate from parameters extracted from facebook graph request response.
                    openCustomFacebookComposerDialog(shareImageUri, shareTitle, shareDescription);

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.toast_error_posting_story_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs the request asynchronously. onCompleted reads the shared fields when it runs, not
        // when the request is made.
        new GraphRequestAsyncTask(request).execute();
    }

    /**
     * Handles alert buttons for every dialog type except CUSTOM_ERROR. It removes the dialog, and
     * on RETRY restarts the Facebook flow if isSharingViaFB is set, otherwise the Twitter flow if
     * isSharingViaTwitter is set.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =  (customAlertDialogButtonEvent,customAlertDialogType) -> {
        if(customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
            CommonUtils.forceRemoveCustomDialog(getSupportFragmentManager());
            if (customAlertDialogButtonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
                if (isSharingViaFB) {
                    loginFb();
                } else if (isSharingViaTwitter) {
                    loginToTwitter();
                }
            }
        }
    };

    private void openCustomFacebookComposerDialog(String shareImageUri, String shareTitle, String shareDescription) {
        final Bundle customFacebookComposerDialogBundle = new Bundle();
        // The text to post joins the stored title and description with two spaces, so Hello and
        // World give "Hello  World". The fetched title and description only fill the preview
        // fields.
        customFacebookComposerDialogBundle.putString(
                "custom_facebook_composer_arg_str_to_post", socialShareTitleText + "  " + socialShareDescriptionText);
        customFacebookComposerDialogBundle.putString(
                "custom_facebook_composer_arg_img_uri", shareImageUri);
        customFacebookComposerDialogBundle.putString(
                "custom_facebook_composer_arg_share_title", shareTitle);
        customFacebookComposerDialogBundle.putString(
                "custom_facebook_composer_arg_share_des", shareDescription);

        final CustomFacebookComposerDialog customFacebookComposerDialog = new CustomFacebookComposerDialog();
        customFacebookComposerDialog.setCustomFacebookComposerDialogListener(customFacebookComposerDialogListener);
        customFacebookComposerDialog.setArguments(customFacebookComposerDialogBundle);
        // Not cancelable, so back presses and outside taps do not dismiss it.
        customFacebookComposerDialog.setCancelable(false);

        // Shows the dialog only when a fragment manager exists and no fragment with this tag is
        // found, so a repeated trigger does not stack a second composer.
        if (getFragmentManager() != null && getFragmentManager().findFragmentByTag("custom_facebook_composer_dialog_tag") == null) {
            customFacebookComposerDialog.show(getSupportFragmentManager(), "custom_facebook_composer_dialog_tag");
        }
    }

    /**
     * Done posts the edited text to the feed. Cancel only shows a toast and never reports CANCEL
     * to onSocialMediaResponse.
     */
    private final CustomFacebookComposerDialog.CustomFacebookComposerDialogListener customFacebookComposerDialogListener = new CustomFacebookComposerDialog.CustomFacebookComposerDialogListener() {

        @Override
        public void onFacebookShareDone(String strToPost) {
            Log.v(TAG,"Custom facebook Dialog Clicked to post::" + strToPost);
            postToFacebook(strToPost);
        }

        @Override
        public void onFacebookShareCancel() {
            Log.v(TAG,"Custom facebook Dialog Canceled.");
            Toast.makeText(AbstractSocialShareBaseActivity.this, getString(R.string.toast_publish_canceled_message),Toast.LENGTH_LONG).show();
        }
    };

    private void postToFacebook(String message) {
        isSharingViaFB = false; // Reset the FB sharing flag before posting.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final Bundle params = new Bundle();
        // Posts the edited message, with the content URL as the link, to the current user's feed.
        // No Graph error maps to SUCCESS; any error maps to FAIL.
        params.putString("message", message);
        params.putString("link", socialShareContentURL);
        final GraphRequest request = new GraphRequest(
                accessToken, "me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response.getError() == null) {
                    onSocialMediaResponse(SocialMediaType.FB,SocialMediaResponseState.SUCCESS);
                }else{
                    onSocialMediaResponse(SocialMediaType.FB,SocialMediaResponseState.FAIL);
                }
            }
        });
        new GraphRequestAsyncTask(request).execute();
    }

    // One of the enum showing the type of Social media app. Use the enum to compare the social media app retrieved in the onSocialMediaResponse method.
    public enum SocialMediaType {
        FB, TWITTER;
    }

    // Social media post response states.
    public enum SocialMediaResponseState {
        /**
         * CANCEL is never sent by this class, because cancellations only show toasts.
         */
        SUCCESS, CANCEL, FAIL
    }

    /**
     * Implementations receive TWITTER SUCCESS from the composer result or broadcast, and FB
     * SUCCESS or FAIL from the feed post.
     */
    public abstract void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState responseState);

    //###########################################################################
    public void displaySocialShareDialog(ShareOptionFragmentBottom.ShareOptionActionListener listener) {
        // A new bottom sheet is created on each call. It is shown only when no fragment has the
        // tag, or one exists but is not visible, and in both cases
        // ShareOptionFragmentBottom.isShowing() must be false. Otherwise the new instance is
        // dropped.
        FragmentManager fragmentManager = getFragmentManager();
        final ShareOptionFragmentBottom shareOptionFragmentBottom = new ShareOptionFragmentBottom(listener);
        if(fragmentManager != null && getSupportFragmentManager().findFragmentByTag("custom_social_share_alert_dialog_tag") == null && !ShareOptionFragmentBottom.isShowing()) {
            shareOptionFragmentBottom.show(getSupportFragmentManager(),"custom_social_share_alert_dialog_tag");
        } else if(fragmentManager != null && getSupportFragmentManager().findFragmentByTag("custom_social_share_alert_dialog_tag") != null && !getSupportFragmentManager().findFragmentByTag("custom_social_share_alert_dialog_tag").isVisible() && !ShareOptionFragmentBottom.isShowing()) {
            shareOptionFragmentBottom.show(getSupportFragmentManager(),"custom_social_share_alert_dialog_tag");
        }
    }


}
