/*
 * Shows one distributed message whose id comes from the launching intent. It requests the message
 * from a bound message service and renders its title, descriptions and image, or it embeds a video
 * page in a web view when the long description carries a YouTube or Vimeo iframe. A message with
 * status NEW is marked read, the user can delete it, and it can be shared to Facebook or Twitter;
 * a successful share triggers an activity-based content request that may open the check-in result
 * screen. Results come back through the listener callbacks on this activity, which read shared
 * fields such as distributedMessageResponse, distributedMessageId, messageUpdateRequestMode and
 * isRequestingActivityBasedContent. The error dialog's retry uses the same fields to repeat the
 * last failed request.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.ShareOptionFragmentBottom;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageRequest;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.message.DistributedMessageListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the message, status-update and activity-based content listener interfaces, so each
 * service reply arrives back in this activity once it has registered itself with the connected
 * services.
 */
public class MessageDetailActivity extends AbstractSocialShareBaseActivity implements DistributedMessageListener, DistributedMessageUpdateStatusListener, ActivityBasedContentListener {

    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    /**
     * Request code for the storage permission request; onRequestPermissionsResult handles a result
     * only when its code matches this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 6969;

    /* Views */
    private LinearLayout viewShare, viewDelete;
    private TextView messageTitleTextView, messageContentTextView, messageDurationTextView, txtShare, txtDelete;
    private ImageView messageImageView;
    private ProgressBar progressBar;

    /* Video Web View */
    private VideoEnabledWebView videoEnabledWebView;
    /**
     * Both containers are handed to the video chrome client, which uses them when the embedded
     * player enters or leaves fullscreen.
     */
    private FrameLayout customViewContainer;
    private FrameLayout imageContainerRelativeLayout;
    /**
     * Stays null until a video message is set up; onBackPressed checks for null before asking it
     * to handle back.
     */
    private VideoEnabledWebChromeClient webChromeClient;

    private IncentivioAplication appContext;
    /**
     * Index into the application's message list that is removed after a successful delete, used
     * only when the screen was opened from a check-in result.
     */
    private int msgPosition;
    /**
     * Set from the intent extras when the detail request is sent; until then it is null, and
     * delete and mark-as-read send whatever value it holds.
     */
    private String distributedMessageId;
    /**
     * Filled from the loaded response and sent as the "MSG:" parameter of the activity-based
     * content request.
     */
    private String messageId;
    /**
     * Holds an already generated image URI from the response, medium image preferred; it keeps its
     * previous value when the response has neither image.
     */
    private String imageUrl;
    /**
     * When true, back simply finishes this screen, and a successful delete also removes the
     * message at msgPosition from the application's list.
     */
    private boolean is_from_check_in_result = false;
    /**
     * Together with the next field, records a pending content request so that the retry button of
     * an error dialog can repeat it with the same event name.
     */
    private boolean isRequestingActivityBasedContent = false;
    private String requestedActivityBasedEventName = null;
    /**
     * Set once the video web view is in use; configuration changes then re-inject the CSS sized
     * for the new orientation.
     */
    private boolean isVideoWebViewEnabled = false;
    private boolean isLoadingImage = false;
    /**
     * Gates the bitmap recycle in onDestroy, so only a bitmap that the image loader itself
     * delivered is recycled.
     */
    private boolean isImageLoaded = false;
    private BlurDrawable blurDrawable = null;
    /**
     * "READ" or "DELETED" after a status request; null before the first one. Both the
     * status-update success callback and the retry handler branch on it.
     */
    private String messageUpdateRequestMode;
    private final NestedScrollView relativeLayout = null;
    /**
     * Last response that loaded successfully; null until then, in which case both share builders
     * fall back to the text on screen and the brand URL.
     */
    private DistributedMessageResponse distributedMessageResponse = null;

    /* Background Service */
    private ActivityBasedContentService activityBasedContentService = null;
    /**
     * Both services come from ServiceConnectionsHolder and stay null until their connection
     * exists; every request method skips the call while its service is null.
     */
    private DistributedMessageService distributedMessageService = null;

    /* Share Content */
    ShareDialog shareDialog;
    /**
     * The link content is kept in a field so the continue-share dialog can show it again in web
     * mode after the native dialog was declined.
     */
    ShareLinkContent linkContent;
    /**
     * Receives activity results through onActivityResult; without that forwarding the Facebook
     * share callbacks would never fire.
     */
    CallbackManager callbackManager;
    /**
     * Last share target picked; kept in a field because the permission result callback acts on it
     * after the system permission dialog closes.
     */
    private ShareOptionFragmentBottom.SocialShareType socialShareType = ShareOptionFragmentBottom.SocialShareType.CANCEL;

    /**
     * On Android 6 and later, requests both storage permissions unless both are already granted,
     * and the share then continues in onRequestPermissionsResult. On older versions, or when both
     * are granted, the stored share type is processed at once.
     */
    private void checkForExternalStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Asks for read and write together, so the result arrays hold two entries and are
                // checked at indexes 0 and 1.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);

            } else {
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            }
        } else {
            Log.v(TAG, "Lower than Android 6.");
            processSocialShareItem(socialShareType);
        }
    }

    /**
     * Continues the share only when both storage permissions were granted. A cancelled request,
     * which yields empty arrays, or any single denial shows a toast instead, and the share is not
     * tried again until the user picks a target again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // The length check guards the access at index 1; a result with only one entry counts
            // as not granted.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);

            } else {

                Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_storage_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        }

        // The superclass is called for every request code, not only for the storage request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Routes the chosen target to its share builder; CANCEL only logs.
     */
    private void processSocialShareItem(ShareOptionFragmentBottom.SocialShareType socialShareType) {
        switch (socialShareType) {
            case FACEBOOK:
                /* Post to Facebook */
                postToFb();
                break;
            case TWITTER:
                postToTwitter();
                break;
            case CANCEL:
                Log.v(TAG, "Social share dialog canceled.");
                break;
        }
    }

    /* Handles the share option picked in the share dialog */
    private final ShareOptionFragmentBottom.ShareOptionActionListener shareOptionActionListener = socialShareType -> {

        MessageDetailActivity.this.socialShareType = socialShareType;

        if (socialShareType == ShareOptionFragmentBottom.SocialShareType.CANCEL) {

            Log.v(TAG, "Social share dialog canceled.");

        } else {
            checkForExternalStoragePermissions();
        }
    };

    /**
     * Sets or clears the given bits in the window's layout flags and leaves all other bits
     * unchanged. For example, on true with FLAG_TRANSLUCENT_STATUS ORs that bit in, while false
     * ANDs with its complement. The changed params must be written back with setAttributes before
     * they take effect.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The order of steps matters: the layout must be set before inits looks up views, fonts are
     * styled after the views exist, and services are set up near the end because a service that is
     * already connected starts the detail request at once, and its reply writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_details_card);

        // On API 19 and 20 only, the status bar is made translucent with the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        // From API 19, content is laid out behind the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // From API 21, the translucent flag is cleared again and the status bar is instead painted
        // transparent, which that level supports directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        /* Setup Toolbar */
        setupActionBar();

        /* Init Views */
        inits();

        /* Setting the fonts */
        setupFontFamily();

        // Must run before any share, since postToFb and the continue-share dialog both use
        // shareDialog.
        setupFacebookShareDialog();

        // May trigger getDistributedMessageDetail right away, which depends on the views from
        // inits already being found.
        setupBackgroundServices();

        setupClickEvents();
    }

    /**
     * Applies the shared text styles. The title's all-caps setting can be turned on again later by
     * the brand's message title setting when the response arrives.
     */
    private void setupFontFamily() {
        CommonUtils.setTextViewStyle(getApplicationContext(), messageTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        messageTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(getApplicationContext(), messageContentTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), messageDurationTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtShare, TextViewUtils.TextViewTypes.SHARE_MSG_DETAILS_ACTIONS);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtDelete, TextViewUtils.TextViewTypes.SHARE_MSG_DETAILS_ACTIONS);
    }

    /**
     * Looks up every view used later; any method that touches a view relies on this having run
     * first in onCreate.
     */
    private void inits() {

        appContext = IncentivioAplication.getIncentivioAplicationInstance();

        messageTitleTextView = findViewById(R.id.message_title);
        messageContentTextView = findViewById(R.id.message_detail);
        messageDurationTextView = findViewById(R.id.message_duration);
        messageImageView = (ImageView) findViewById(R.id.message_image);
        // Only the image view is null-checked; the other views are used directly, so the layout
        // must contain them.
        if (messageImageView != null) {
            messageImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
        }
        viewShare = findViewById(R.id.view_share);
        viewDelete = findViewById(R.id.view_delete);
        txtShare = findViewById(R.id.txt_share);
        txtDelete = findViewById(R.id.txt_delete);
        // Setting the flags this way replaces any paint flags the views already had with underline
        // alone.
        txtShare.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        progressBar = findViewById(R.id.progress_message_details);

        /* Video Web View */
        videoEnabledWebView = findViewById(R.id.message_web_view_video);
        // A transparent background lets the screen behind show through the web view while the
        // video page loads.
        videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
        customViewContainer = findViewById(R.id.message_custom_view_container);
        imageContainerRelativeLayout = findViewById(R.id.message_detail_image_container_frame_layout);
    }

    /**
     * Registers the connection listener first, so a bind that finishes later is reported to
     * serviceConnectionsHolderListener. For each of the two services, a connected one is wired to
     * this activity now, while an unconnected one is bound through the application and wired up in
     * onServiceConnected.
     */
    private void setupBackgroundServices() {

        /* Callbacks for service connection */
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        /* Distributed Message Service */
        if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {

            distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

            if (distributedMessageService != null) {
                distributedMessageService.setDistributedMessageListener(this);
                distributedMessageService.setDistributedMessageUpdateStatusListener(this);

                // The fetch runs only after both listeners are set, so the reply reaches this
                // activity's callbacks.
                getDistributedMessageDetail();
            }
        } else {
            // The detail request is then made from onServiceConnected once the bind completes.
            appContext.bindService(Constants.DISTRIBUTED_MSG_SERVICE);
        }

        /* Activity Based Content Service */
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {

            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();

            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(this);
            }
        } else {
            appContext.bindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        }
    }

    /**
     * Setup the facebook share dialog and register the callbacks for success, error and cancel.
     */
    private void setupFacebookShareDialog() {
        // Creating the callback manager first is required, because registerCallback ties the share
        // results to it.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        // Only onSuccess does any work: it reports a successful FB share, which starts the
        // activity-based content request, and then shows a toast. A cancel does nothing and an
        // error is only logged.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);
                Toast.makeText(MessageDetailActivity.this, getString(R.string.toast_publish_to_facebook_success_message), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("SHARE ERROR", error.getMessage());
            }
        });
    }

    /**
     * Setup the click events of the view objects
     */
    private void setupClickEvents() {

        // Opens the base activity's share picker; the picked option goes through
        // shareOptionActionListener, then the permission check, then processSocialShareItem.
        viewShare.setOnClickListener(view -> displaySocialShareDialog(shareOptionActionListener));

        // Sends the current distributedMessageId, which stays null until the detail request has
        // read it from the extras.
        viewDelete.setOnClickListener(view -> messageDelete(distributedMessageId));
    }

    /**
     * Shows the up button with a custom back icon and empty titles; a press arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar_message_details);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            toolbar.setTitle("");
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(MessageDetailActivity.this, R.drawable.nav_back));
        }
    }

    /**
     * Builds the link and quote from the response's share fields, using each one only when it is
     * non-null and non-empty. The URL otherwise falls back to the brand URL, the title and
     * description fall back to the text shown on screen, and an empty share sentence is left out.
     * For example, share title "A", an empty short description, sentence "B" and shown content "C"
     * give "A\nC \nB \n".
     */
    private void postToFb() {

        /* URL */
        String url = (distributedMessageResponse != null
                && distributedMessageResponse.getShareURL() != null
                && !distributedMessageResponse.getShareURL().equalsIgnoreCase(""))
                ? distributedMessageResponse.getShareURL() : getTheBrandURL();

        /* Title Concat with text */
        String sharingMessage = (distributedMessageResponse != null
                && distributedMessageResponse.getShareTitle() != null
                && !distributedMessageResponse.getShareTitle().equalsIgnoreCase(""))
                ? distributedMessageResponse.getShareTitle() + "\n" :
                messageTitleTextView.getText().toString() + "\n";

        /* Descriptive Text */
        sharingMessage = (distributedMessageResponse != null
                && distributedMessageResponse.getShareShortDesc() != null
                && !distributedMessageResponse.getShareShortDesc().equalsIgnoreCase(""))
                ? sharingMessage + distributedMessageResponse.getShareShortDesc() + " \n" :
                sharingMessage + messageContentTextView.getText().toString() + " \n";

        // The share sentence has no fallback; when it is missing, the text so far is kept as is.
        sharingMessage = (distributedMessageResponse != null
                && distributedMessageResponse.getShareSentence() != null
                && !distributedMessageResponse.getShareSentence().equalsIgnoreCase(""))
                ? sharingMessage + distributedMessageResponse.getShareSentence() + " "
                : sharingMessage;

        sharingMessage = sharingMessage + "\n";

        // When the dialog cannot show link content, the method returns without sharing or any
        // message.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(sharingMessage)
                    .build();

            // Uses the native dialog when the Facebook app is present; otherwise the
            // CONTINUE_SHARE alert appears, and its CANCEL button opens the web dialog in
            // customAlertDialogListener.
            if (checkFacebookAppInstalled()) {
                shareDialog.show(linkContent, ShareDialog.Mode.NATIVE);
            } else {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CONTINUE_SHARE, null, false);
            }
        }
    }

    /**
     * check Facebook App Installed or not
     */
    private boolean checkFacebookAppInstalled() {
        // Reports whether the package named below is installed by asking the package manager for
        // it; NameNotFoundException means it is not installed and yields false.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            PackageInfo info = pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            app_installed = info != null;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Chooses the tweet text from four cases, where a share field counts only when it is non-null
     * and non-empty. Share title and sentence give "title sentence"; share title alone gives the
     * share title; sentence alone gives the message title, a space and the sentence; neither gives
     * the message title. A null response gives an empty string.
     */
    private void postToTwitter() {

        /* Content Text */
        String tweetText = (distributedMessageResponse != null
                && distributedMessageResponse.getShareTitle() != null
                && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")
                && distributedMessageResponse.getShareSentence() != null
                && !distributedMessageResponse.getShareSentence().equalsIgnoreCase(""))
                ? distributedMessageResponse.getShareTitle() + " " + distributedMessageResponse.getShareSentence()
                : (distributedMessageResponse != null
                && distributedMessageResponse.getShareTitle() != null
                && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")
                && !(distributedMessageResponse.getShareSentence() != null && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")))
                ? distributedMessageResponse.getShareTitle() : (distributedMessageResponse != null &&
                !(distributedMessageResponse.getShareTitle() != null
                        && !distributedMessageResponse.getShareTitle().equalsIgnoreCase(""))
                && distributedMessageResponse.getShareSentence() != null
                && !distributedMessageResponse.getShareSentence().equalsIgnoreCase(""))
                ? distributedMessageResponse.getTitle() + " " + distributedMessageResponse.getShareSentence()
                : (distributedMessageResponse != null && !(distributedMessageResponse.getShareTitle() != null
                && !distributedMessageResponse.getShareTitle().equalsIgnoreCase("")) && !(distributedMessageResponse.getShareSentence() != null
                && !distributedMessageResponse.getShareSentence().equalsIgnoreCase("")))
                ? distributedMessageResponse.getTitle() : "";

        final String shareText = tweetText + "\n";

        /* Attachment */
        Uri bmpUri;
        // Same URL rule as the Facebook share: the share URL when present, otherwise the brand
        // URL.
        String contentURL = (distributedMessageResponse != null
                && distributedMessageResponse.getShareURL() != null
                && !distributedMessageResponse.getShareURL().equalsIgnoreCase(""))
                ? distributedMessageResponse.getShareURL() : getTheBrandURL();

        /* If image is present */
        bmpUri = CommonUtils.getLocalBitmapUri(messageImageView);

        if (bmpUri != null) {

            try {
                // The base activity's publish method takes the brand's Twitter key and secret; a
                // MalformedURLException is reported in a toast as well as the log.
                publishToTwitter(appContext.getBrand().getTwitterConsumerKey(), appContext.getBrand().getTwitterConsumerSecret(), shareText, bmpUri, contentURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                Toast.makeText(MessageDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else {

            // The progress dialog stays open until onLoadingComplete closes it.
            showProgressDialog(getString(R.string.prog_title_post_twitter));

            /* Load Image By Image Loader */
            ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(imageUrl),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            // Makes a local URI from the freshly loaded bitmap, so the attachment
                            // is available even when the view held no usable bitmap.
                            Uri bmpUri = CommonUtils.getLocalBitmapUri(loadedImage);

                            stopProgressDialog();

                            try {
                                publishToTwitter(appContext.getBrand().getTwitterConsumerKey(), appContext.getBrand().getTwitterConsumerSecret(), shareText, bmpUri, contentURL);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                                Toast.makeText(MessageDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        }
    }

    /**
     * Returns the brand's URL when both the brand and its URL are non-null, otherwise the fixed
     * fallback URL.
     */
    private String getTheBrandURL() {
        return IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand() != null
                && IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getBrandUrl() != null
                ? IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getBrandUrl()
                : "http://www.brand.example";
    }

    /**
     * Both helpers only delegate to the base activity's custom progress dialog.
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * Both flags are set before the connectivity check, so the retry button of the no-internet
     * dialog can repeat the request with the same event name. The position used is the last known
     * location, or the application's default location when none is known. The request maps the
     * event name to one parameter; for example, event "socialmedia:fb" and messageId "42" give
     * {"socialmedia:fb": ["MSG:42"]}.
     */
    private void getActivityBasedContent(String eventName) {

        isRequestingActivityBasedContent = true;

        requestedActivityBasedEventName = eventName;

        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {

            Location lastKnownLocation = LocationUtil.getInstance().getLastKnownLocation();

            if (lastKnownLocation == null) {
                lastKnownLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }

            try {

                // While the service is not connected, nothing is sent and
                // isRequestingActivityBasedContent stays true.
                if (activityBasedContentService != null) {

                    /* Event name mapped to the message it was triggered from */
                    ArrayList<String> parameters = new ArrayList<>();
                    parameters.add("MSG:" + messageId);

                    HashMap<String, ArrayList<String>> activityContent = new HashMap<>();
                    activityContent.put(eventName, parameters);

                    ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(lastKnownLocation.getLatitude()), String.valueOf(lastKnownLocation.getLongitude()), CommonUtils.getCurrentDateTime(), activityContent);

                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);

                    // The progress dialog opens only after the request was accepted;
                    // onActivityBasedContentServiceSuccess or onActivityBasedContentServiceError
                    // closes it.
                    showProgressDialog(getString(R.string.prog_title_app_content));
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                e.printStackTrace();
            }

        } else {

            /* Display no internet dialog */
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Forwards every result to the callback manager, which delivers the Facebook share outcome to
     * the callback registered in setupFacebookShareDialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a successful share into an activity-based content request, using event name
     * "socialmedia:fb" for FB and "socialmedia:tw" for TWITTER; all other states only log.
     */
    @Override
    public void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState socialMediaResponseState) {

        Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::" + socialMediaType + " ::State::" + socialMediaResponseState);

        switch (socialMediaType) {
            case FB:
                if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:fb");
                }
                break;
            case TWITTER:
                if (socialMediaResponseState == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("socialmedia:tw");
                }
                break;
        }
    }

    /**
     * When the screen is out of focus
     */
    @Override
    public void onPause() {
        LocationUtil.getInstance().stopLocationUpdates();

        super.onPause();

        videoEnabledWebView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unbinds both services and releases image memory before the superclass finishes destroying
     * the activity.
     */
    @Override
    public void onDestroy() {

        /* Unbind the services */
        appContext.unbindService(Constants.DISTRIBUTED_MSG_SERVICE);
        appContext.unbindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);

        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }

        if (relativeLayout != null) {
            BlurDrawable bgDrawable = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (bgDrawable != null) {
                bgDrawable.setCallback(null);
                bgDrawable.recycleBitmaps();
            }
        }

        // GIF URLs are skipped. For other images, the view's drawable is detached and the view
        // cleared before the bitmap is recycled, so the view never draws a recycled bitmap.
        if (messageImageView != null && imageUrl != null) {

            if (!imageUrl.endsWith("gif")) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) messageImageView.getDrawable();
                messageImageView.setImageResource(0);
                if (bitmapDrawable != null) {
                    bitmapDrawable.setCallback(null);
                    if (isImageLoaded) {
                        final Bitmap bitmap = bitmapDrawable.getBitmap();
                        bitmap.recycle();
                    }
                }
            }
        }

        Log.v(TAG, "Destroying Message Detail Activity.");
        super.onDestroy();
    }

    /**
     * Needs the "distributed_message_id" extra; without it nothing happens. When offline, the
     * no-internet dialog appears and its retry calls this method again; when the service is null,
     * no request is sent and distributedMessageId is not set.
     */
    private void getDistributedMessageDetail() {

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("distributed_message_id")) {

            if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {

                if (distributedMessageService != null) {
                    distributedMessageId = extras.getString("distributed_message_id");
                    DistributedMessageRequest distributedMessageRequest = new DistributedMessageRequest(distributedMessageId, IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode());
                    try {
                        distributedMessageService.getDistributedMessage(distributedMessageRequest);
                        // The progress dialog is closed by onDistributedMessageServiceSuccess or
                        // onDistributedMessageServiceError.
                        showProgressDialog(getString(R.string.prog_title_get_distribute_msg_info));
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            } else {

                /* Display no internet dialog */
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
        }
    }

    /**
     * When the application is on focus
     */
    @Override
    protected void onResume() {
        super.onResume();

        videoEnabledWebView.onResume();

        Log.d(TAG, "OnResume Message Detail Activity.");

        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
            Log.d(TAG, "[OnResume] No user session.");

            /* Go to Sign in Activity */
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
                Intent intent = new Intent(MessageDetailActivity.this, SignInActivity.class);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                startActivity(intent);
            } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
                final Intent intent = new Intent().setAction("open_sign_in");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            /* Finish the activity */
            finish();
            // Returning here also skips starting location updates for a screen that is already
            // finishing.
            return;
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Both reads use defaults when the key is missing: false for the check-in flag and
                // 0 for the position.
                is_from_check_in_result = extras.getBoolean("from_checkin_result", false);
                msgPosition = extras.getInt("checkin.result.position");
                if (extras.containsKey("is_push_notification_data")) {
                    if (extras.getBoolean("is_push_notification_data")) {
                        distributedMessageId = extras.getString("MessageID");
                        DistributedMessageRequest distributedMessageRequest = new DistributedMessageRequest(
                                distributedMessageId, IncentivioAplication
                                .getIncentivioAplicationInstance().getLanguageCode());
                        try {
                            if (distributedMessageService != null) {
                                distributedMessageService.getDistributedMessage(distributedMessageRequest);
                                showProgressDialog(getString(R.string.prog_title_get_distribute_msg_info));
                            }
                        } catch (IncentivioException e) {
                            stopProgressDialog();
                            Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        LocationUtil.getInstance().startLocationUpdates();
    }

    /**
     * In video mode, injects the CSS again so the container padding and iframe height match the
     * new orientation, then re-centres the action bar title.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");

        if (isVideoWebViewEnabled) {

            injectCSS();

        } else if (isLoadingImage) {

            final Handler handler = new Handler();
            handler.postDelayed(() -> {
            }, 150);
        }

        /* Center align the action bar */
        CommonUtils.centerActionBarTitle(this);
    }

    /**
     * The toolbar's up arrow behaves exactly like the system back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return (true);
        }

        return (super.onOptionsItemSelected(item));
    }

    /**
     * With the bottom tab menu enabled, back always finishes. Otherwise the video chrome client
     * may consume back first, for example to leave fullscreen; if it does not, a screen opened
     * from a check-in result finishes and any other returns to MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
            finish();
        } else {

            if (webChromeClient == null || !webChromeClient.onBackPressed()) {
                if (is_from_check_in_result) {
                    finish();
                } else {
                    backToHome();
                }
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the activities
     * above it instead of creating a second instance.
     */
    private void backToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sends a READ status update. The mode is recorded only once the request was accepted, and the
     * "messages_offers_update" broadcast with the message id goes out in every case, even when
     * offline or when the request failed.
     */
    private void messageMarkAsRead(String distributedMessageId) {

        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {

            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageId, "READ");

            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    messageUpdateRequestMode = "READ";
                    showProgressDialog(getString(R.string.prog_title_mark_as_read));
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }

        } else {

            /* Display no internet dialog */
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

        /* Broadcast intent to update fragments */
        final Intent messageOfferUpdateIntent = new Intent().setAction("messages_offers_update");
        messageOfferUpdateIntent.putExtra("extra_key_for_message_id", distributedMessageId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(messageOfferUpdateIntent);
    }

    /**
     * Sends a DELETED status update. When offline, the mode is still set to "DELETED", so the
     * retry button of the no-internet dialog routes back to this method.
     */
    private void messageDelete(String distributedMessageId) {

        if (CommonUtils.isConnectionAvailable(MessageDetailActivity.this)) {

            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageId, "DELETED");

            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
                    messageUpdateRequestMode = "DELETED";
                    showProgressDialog(getString(R.string.prog_title_delete_msg));
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }

        } else {

            /* Display no internet dialog */
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

            messageUpdateRequestMode = "DELETED";
        }
    }

    /*Service call*/
    @Override
    public void onDistributedMessageServiceSuccess(DistributedMessageResponse distributedMessageResponse) {

        stopProgressDialog();

        if (distributedMessageResponse != null) {

            this.distributedMessageResponse = distributedMessageResponse;

            /* Setting message details to the views */
            messageTitleTextView.setText(CommonUtils.getFormattedText(distributedMessageResponse.getTitle()));

            /* Set Uppercase titles */
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMessagesTitleUpperCase()) {
                messageTitleTextView.setAllCaps(true);
            }

            messageContentTextView.setText(distributedMessageResponse.getShortDescription());

            /* Image */
            if (distributedMessageResponse.getMediumImage() != null) {
                // The medium image wins; when neither image exists, imageUrl is left unchanged.
                imageUrl = CommonUtils.generateImageUri(distributedMessageResponse.getMediumImage());
            } else if (distributedMessageResponse.getSmallImage() != null) {
                imageUrl = CommonUtils.generateImageUri(distributedMessageResponse.getSmallImage());
            }

            final boolean isBlurEnabled = IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground();
            Log.d(TAG, "Is blur enabled : " + isBlurEnabled);

            // Video mode needs an "<iframe" tag plus a youtube.com or vimeo.com address in the
            // long description; the page script in getWebViewContent relies on that iframe being
            // present.
            if (distributedMessageResponse.getLongDescription() != null && distributedMessageResponse.getLongDescription().contains("<iframe")
                    && (distributedMessageResponse.getLongDescription().contains("vimeo.com")
                    || distributedMessageResponse.getLongDescription().contains("youtube.com"))) {
                setUpWebViewForVideo(getWebViewContent(distributedMessageResponse.getLongDescription()));
            } else {
                // Makes the image visible again in case an earlier video load hid it.
                if (messageImageView.getVisibility() == View.GONE) {
                    messageImageView.setVisibility(View.VISIBLE);
                }
                messageDurationTextView.setText(distributedMessageResponse.getLongDescription());
                /* Set gif image to image view */
                CommonUtils.setGifImageView(getApplicationContext(), imageUrl, messageImageView, progressBar);
            }

            /* Message mark as read */
            if (distributedMessageResponse.getStatus().equalsIgnoreCase("NEW")) {
                // Uses the id read from the extras during the detail request, not the response's
                // own message id.
                messageMarkAsRead(distributedMessageId);
            }

            /* Message without a type or private cannot be shared */
            if (distributedMessageResponse.getMessageType() == null
                    || (distributedMessageResponse.getMessageType() != null && distributedMessageResponse.getMessageType().equalsIgnoreCase("PRIVATE"))) {
                viewShare.setVisibility(View.GONE);
            }

            /* Message Id */
            messageId = distributedMessageResponse.getMessageId();

        } else {
            final Toast toast = Toast.makeText(getApplicationContext(), "Message detail loading failed.", Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    private void loadImage() {

        isLoadingImage = true;

        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(distributedMessageResponse.getMediumImage()), messageImageView, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                Log.v(TAG, "[MessageDetailActivity:onDistributedMessageServiceSuccess:ImageLoader]Image Loaded:" + imageUri);

                isImageLoaded = true;

                progressBar.setVisibility(View.GONE);
                messageImageView.setVisibility(View.VISIBLE);

                /* Set the image to the image view */
                messageImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                progressBar.setVisibility(View.GONE);
                messageImageView.setVisibility(View.VISIBLE);
                messageImageView.setImageResource(R.drawable.img_store_default);
            }
        });
    }

    /**
     * Wraps the embed HTML in a page styled by getCSS. The page script marks the first iframe as
     * allowing transparency, and when its src contains "youtube" or "vimeo" after position 0, it
     * appends the fixed query text and "&modestbranding=1" to that src. The src of the first
     * iframe is the only one changed.
     */
    private String getWebViewContent(String embed) {
        final String str = "<html><head>" +
                "<style type=\"text/css\">" +
                getCSS() +
                "</style></head>" +
                "<body style=\"background-color:transparent\">" +
                "<div class=\"video-container\" style=\"background-color:transparent\">" +
                embed +
                "</div>" +
                "<script>" +
                "document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');" +
                "var checkurl = document.getElementsByTagName('iframe')[0].src;" +
                "var isyoutube = checkurl.search(\"youtube\");" +
                "var isvimeo = checkurl.search(\"vimeo\");" +
                "if (isyoutube > 0 || isvimeo > 0) " +
                "{" +
                "var value = document.getElementsByTagName('iframe')[0].src;" +
                "var info = \"?showinfo = 0\";" +
                "var embedUrl = value + info;" +
                "document.getElementsByTagName('iframe')[0].src = embedUrl +" +
                "'&modestbranding=1';" +
                "var final = document.getElementsByTagName('iframe')[0].src;" +
                "}" +
                "</script></body></html>";
        return str;
    }

    /**
     * Sizes the video container from the display: width below height (portrait, e.g. 1080x1920)
     * gives 200px top padding and a 200px iframe height; otherwise (landscape or square) gives
     * 280px padding and 100% height. Both branches overwrite the initial values.
     */
    private String getCSS() {
        String paddingTop = "200px";
        String height = "100%";
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height1 = size.y;

        if (width < height1) {
            paddingTop = "200px";
            height = "200px";
        } else {
            paddingTop = "280px";
            height = "100%";
        }
        return "body {margin: 0px;}" +
                ".video-container {" +
                "position: relative;" +
                "padding-bottom: 0;" +
                "padding-top: " + paddingTop + ";" +
                "height: 0;" +
                "overflow: hidden;" +
                "}" +
                ".video-container iframe,.video-container object,.video-container embed {" +
                "position: absolute;" +
                "top: 0;" +
                "left: 0;" +
                "width: 100%;" +
                "height: " + height + ";" +
                "}";
    }

    /**
     * Appends a new style element holding the current CSS to the loaded page through a javascript:
     * URL; later rules of equal weight win, so the newest orientation's sizes apply. The CSS has
     * no quote characters, so it fits inside the single-quoted string.
     */
    private void injectCSS() {
        videoEnabledWebView.loadUrl("javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var style = document.createElement('style');" +
                "style.type = 'text/css';" +
                "style.innerHTML = '" + getCSS() + "';" +
                "parent.appendChild(style)" +
                "})()");
    }

    /**
     * Switches the screen to video: hides the image, shows the web view and attaches a chrome
     * client that swaps the container into customViewContainer for fullscreen. JavaScript must be
     * enabled for the page script and the injected CSS to run. The base URL is Vimeo when the page
     * mentions vimeo.com, otherwise YouTube.
     */
    private void setUpWebViewForVideo(final String data) {
        isVideoWebViewEnabled = true;
        /* Hide the image and make the web view visible */
        messageImageView.setVisibility(View.GONE);
        videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
        videoEnabledWebView.setVisibility(View.VISIBLE);

        webChromeClient = new VideoEnabledWebChromeClient(imageContainerRelativeLayout, customViewContainer);
        // Entering fullscreen hides the status bar, keeps the screen on and dims the system bars;
        // leaving clears those flags and restores normal visibility.
        webChromeClient.setOnToggledFullscreen(fullscreen -> {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (fullscreen) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //noinspection all
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //noinspection all
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        videoEnabledWebView.setWebChromeClient(webChromeClient);
        videoEnabledWebView.setWebViewClient(new InsideWebViewClient());

        videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
        videoEnabledWebView.getSettings().setAppCacheEnabled(true);

        String baseUrl = "http://youtube.com/";
        if (data.contains("vimeo.com")) {
            baseUrl = "http://vimeo.com/";
        }
        videoEnabledWebView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
    }

    /**
     * An "invalid_token" or "unauthorized" error sends the user to sign in, unless the application
     * reports the server session as already cleared. Any other error shows the generic error
     * dialog, whose retry repeats the last request through customAlertDialogListener.
     */
    @Override
    public void onDistributedMessageServiceError(IncentivioException incentivioException) {
        stopProgressDialog();

        Log.v(TAG, "Exception Occurred:: " + incentivioException.getErrorMessage());
        if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
                || (incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {

            if (!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()) {
                goToSignInActivity();
            }

        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Asks the listening screen, via the "open_sign_in" broadcast, to open sign in, then closes
     * this screen.
     */
    private void goToSignInActivity() {
        final Intent intent = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * For a delete, only a status code of 200 counts: a toast is shown, the message may be removed
     * from the application's list, the messages screen is refreshed and this screen finishes; any
     * other code only closes the progress dialog. A read update only triggers the refresh.
     */
    @Override
    public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {

        stopProgressDialog();

        /* Distributed Message Deletion successfully */
        if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {

            if (messageStatusUpdateResponse != null && 200 == messageStatusUpdateResponse.getStatusCode()) {

                Toast.makeText(getApplicationContext(), getString(R.string.toast_message_deleted_successfully_message), Toast.LENGTH_SHORT).show();

                // The size check guards the removal: with 3 messages, position 2 removes the third
                // entry, while position 3 removes nothing.
                if (is_from_check_in_result && appContext.getMessageList().size() > msgPosition) {
                    List<DistributedMessageResponse> appMsgList = appContext.getMessageList();
                    appMsgList.remove(msgPosition);
                    appContext.setMessageList(appMsgList);
                }

                /* Refresh the messages and offers page */
                broadcastToRefreshMessageFragment();

                /* Close this */
                finish();
            }

        } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {

            Log.v(TAG, "Message status changed to read.");

            /* Refresh the message in messages and offers page */
            broadcastToRefreshMessageFragment();
        }
    }

    /**
     * Every status update failure shows the generic error dialog; its retry deletes again for
     * DELETED, and for any other mode it fetches the message again.
     */
    @Override
    public void onDistributedMessageUpdateStatusError(IncentivioException incentivioException) {
        stopProgressDialog();
        Log.v(TAG, "Message Update to " + messageUpdateRequestMode + "failed. \nException Occurred:: " + incentivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /*Service call*/
    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {

        stopProgressDialog();

        /* Activity based content request has finished */
        isRequestingActivityBasedContent = false;

        appContext.setMessageList(activityBasedContentResponse.getMessageList().getMessages());
        appContext.setOfferList(activityBasedContentResponse.getOfferList().getOffers());

        if (!appContext.getMessageList().isEmpty() || !appContext.getOfferList().isEmpty()) {
            Intent intent = new Intent(MessageDetailActivity.this, CheckInResultActivity.class);
            intent.putExtra("cameFrom", "message");
            intent.putExtra("postId", distributedMessageId);
            intent.putExtra("socialMediaName", "socialmedia:tw".equals(requestedActivityBasedEventName) ? "Twitter" : "Facebook");
            startActivity(intent);
        }

        /* Refresh the messages and offers screen */
        broadcastToRefreshMessageFragment();
    }

    /**
     * Token errors go straight to sign in, without the session-cleared check used for message
     * errors; other errors show the generic dialog, whose retry repeats the content request
     * because its pending flag is still set.
     */
    @Override
    public void onActivityBasedContentServiceError(IncentivioException incentivioException) {

        stopProgressDialog();
        Log.d(TAG, "Check in result loading failed");

        if (!incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
                && !incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        } else {
            goToSignInActivity();
        }
    }

    /**
     * The messages fragment listens for this action and reloads its list.
     */
    private void broadcastToRefreshMessageFragment() {
        /* Tell the fragment to refresh now */
        final Intent refreshList = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshList);
    }

    /**
     * Handle the button events of the custom alert dialog
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (customAlertDialogBtnEvent, customAlertDialogType) -> {

        if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.CONTINUE_SHARE) {
            CommonUtils.forceRemoveCustomDialog(getSupportFragmentManager());
            switch (customAlertDialogBtnEvent) {
                case CANCEL:
                    shareDialog.show(linkContent, ShareDialog.Mode.WEB);
                    break;
                default:
                    break;
            }
        } else if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {

            CommonUtils.forceRemoveCustomDialog(getSupportFragmentManager());

            switch (customAlertDialogBtnEvent) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;
                case RETRY:

                    Log.v(TAG, "Custom Alert Dialog retry clicked.");

                    if (isRequestingActivityBasedContent) {
                        getActivityBasedContent(requestedActivityBasedEventName);
                    } else {
                        /* Retry the last message request that failed */
                        if (messageUpdateRequestMode == null) {
                            getDistributedMessageDetail();
                        } else {
                            if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                                getDistributedMessageDetail();
                            } else if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                                messageDelete(distributedMessageId);
                            } else {
                                getDistributedMessageDetail();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks for the service connections being connected or disconnected.
     */
    private final ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int i) {

            if (i == Constants.DISTRIBUTED_MSG_SERVICE) {

                /* Distributed Message Service */
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageListener(MessageDetailActivity.this);
                    distributedMessageService.setDistributedMessageUpdateStatusListener(MessageDetailActivity.this);

                    getDistributedMessageDetail();
                }
            }

            if (i == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {

                /* Activity Based Content Service */
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();

                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(MessageDetailActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int i) {
            if (i == Constants.DISTRIBUTED_MSG_SERVICE) {
                Log.v(TAG, "Distribute Message Service Disconnected.");
            }

            if (i == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            }
        }
    };

    /**
     * Both start methods play the screen-up transition after the superclass has launched the
     * activity, so every screen opened from here animates the same way.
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

    /**
     * The back transition runs for every finish, including those triggered by sign-in redirects
     * and successful deletes.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Loads every link inside the same web view instead of handing it to another app, and hides
     * the progress bar once a page has finished loading.
     */
    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
