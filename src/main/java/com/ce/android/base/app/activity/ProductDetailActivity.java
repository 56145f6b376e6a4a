/*
 * Shows one catalog item, with its title, two description texts and an image slider or a default
 * image, all read from the launching intent's extras. It offers an action button and a share
 * button. Under a HOME_SCREEN_FIRST login flow with no session, either button opens an
 * authentication dialog; the dialog listener and startActionActivity use the click flags to decide
 * where the user goes next. A share choice is stored in socialShareType and passes a storage
 * permission check before posting to Facebook or Twitter. A successful share reported to
 * onSocialMediaResponse asks the activity-based content service for content tied to this item's
 * id. That service comes from ServiceConnectionsHolder, either right away or on its connect
 * callback, and both listeners are cleared in onDestroy.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.ShareOptionFragmentBottom;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is Product detail page. Here we'll see product details such as title, content and duration.
 * This class will handle each activity in this page. This will pass the product details to the brand's product action activity if user has chosen to take action.
 */
public class ProductDetailActivity extends AbstractSocialShareBaseActivity implements ActivityBasedContentListener {

    /**
     * Intent extra keys. onCreate reads them, and they are written again when the item is
     * forwarded to the brand's product action activity. AUTHENTICATION_TYPE_SIGN_IN and
     * AUTHENTICATION_TYPE_SIGN_UP are the values passed under AUTHENTICATION_KEY. Some key strings
     * are upper case and some lower case, so callers must use these constants and not retype the
     * strings.
     */
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String SHORT_DESCRIPTION_KEY = "SHORT_DESCRIPTION_KEY";
    public static final String LONG_DESCRIPTION_KEY = "LONG_DESCRIPTION_KEY";
    public static final String ITEM_ID_KEY = "ITEM_ID_KEY";
    public static final String EXTERNAL_ID_KEY = "external_id_key";
    public static final String STORE_ID_KEY = "store_id_key";
    public static final String MEDIUM_IMAGE_KEY = "MEDIUM_IMAGE_KEY";
    public static final String SMALL_IMAGE_KEY = "SMALL_IMAGE_KEY";
    public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";
    public static final String AUTHENTICATION_TYPE_SIGN_IN = "SIGN_IN";
    public static final String AUTHENTICATION_TYPE_SIGN_UP = "SIGN_UP";

    private static final String TAG = ProductDetailActivity.class.getSimpleName();

    private IncentivioAplication incentivioAplication;

    private TextView productTitleTextView;
    private TextView productContentTextView;
    private TextView productDurationTextView;
    private ImageButton doneButton;
    private ImageButton shareButton;
    ShareDialog shareDialog;
    private String imageUrl;
    private ProgressDialog progressDialog;
    /**
     * Remembers the last content request so that a RETRY in an alert dialog can send it again.
     * Both values are set in getActivityBasedContent, and the flag is cleared only on a successful
     * response.
     */
    private boolean isRequestingActivityBasedContent = false;
    private String requestedActivityBasedEventName = null;
    private DisplayInfo displayInfo = null;
    private ActivityBasedContentService activityBasedContentService = null;
    private boolean isUserAuthenticated = false;
    private String title, shortDescription, longDescription, externalItemId, storeId, itemId;
    /**
     * Set by the two button handlers and never reset. startActionActivity checks the action flag
     * first, so once the action button has been pressed, any later sign-in or sign-up choice leads
     * to the product action activity.
     */
    private boolean isProductActionBtnClicked = false;
    private boolean isShareBtnClicked = false;
    private ImageButton productActionButton;
    /**
     * These are static, so every instance of this activity shares them, and each onCreate
     * overwrites them with the newest intent's lists.
     */
    private static ArrayList<String> mediumImages, smallImages;
    /**
     * The slider's page count and current position. They are static like the image lists, so they
     * survive across instances until initImageSlider or the page listener sets them again.
     */
    private static int NUM_PAGES;
    private static int currentPage;
    private ViewPager mPager;
    private ImageSliderAdapter mAdapter;
    private ImageView defaultImage;

    /**
     * This will display animation when navigating from one point to another.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call in this class comes through here, so the product action and
        // check-in result screens both open with the up transition.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * This will start activity for result with a transition animation.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The authentication screen started from startActionActivity gets the same up transition
        // through this override.
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * This will cause animations while finishing process.
     */
    @Override
    public void finish() {
        super.finish();
        // The done button, back press, menu selection and goToSignInActivity all end here, so each
        // exit plays the back transition.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * This will init product title, content and duration text views from the intent extras,
     * the done, action and share buttons, and the image slider.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details);
        final String PRODUCT_DETAIL_PAGE_HEADER = getString(R.string.product_detail_page_header);
        incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        setTitle(PRODUCT_DETAIL_PAGE_HEADER);

        final String HOME_BUTTON = "up";
        final String HOME_BUTTON_DEF_TYPE = "id";
        @SuppressLint("PrivateResource")
        final String ANDROID_SYSTEM_ID = "android";
        // Looks up the platform's own "up" view id at runtime. getIdentifier returns 0 when the
        // name doesn't resolve, so the back selector is applied only when the id exists.
        int homeRefId = Resources.getSystem().getIdentifier(HOME_BUTTON,
                HOME_BUTTON_DEF_TYPE, ANDROID_SYSTEM_ID);
        if (homeRefId > 0) {
            ImageView homeIcon = (ImageView) findViewById(homeRefId);
            homeIcon.setImageResource(R.drawable.selector_back_button);
        }

        // A session that exists when the screen opens counts as authenticated. onActivityResult
        // may overwrite this later.
        if (incentivioAplication.getAuthenticationSession() != null) {
            isUserAuthenticated = true;
        }
        // The launching intent must carry extras, since every item field below comes from them. A
        // missing key gives a null string or list; for the image list, null leads to the default
        // image being shown.
        Bundle extras = getIntent().getExtras();
        title = extras.getString(TITLE_KEY);
        shortDescription = extras.getString(SHORT_DESCRIPTION_KEY);
        longDescription = extras.getString(LONG_DESCRIPTION_KEY);
        externalItemId = extras.getString(EXTERNAL_ID_KEY);
        itemId = extras.getString(ITEM_ID_KEY);
        mediumImages = extras.getStringArrayList(MEDIUM_IMAGE_KEY);
        smallImages = extras.getStringArrayList(SMALL_IMAGE_KEY);
        // The store id is read only for brands using cached catalog services. Otherwise storeId
        // stays null, and the same condition guards forwarding it.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
            storeId = extras.getString(STORE_ID_KEY);
        }

        productTitleTextView = (TextView) findViewById(R.id.product_title);
        productTitleTextView.setText(title);
        productContentTextView = (TextView) findViewById(R.id.product_detail);
        productContentTextView.setText(shortDescription);
        // The view named for duration actually shows the long description.
        productDurationTextView = (TextView) findViewById(R.id.product_duration);
        productDurationTextView.setText(longDescription);
        doneButton = (ImageButton) findViewById(R.id.product_detail_done_button);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        productActionButton = (ImageButton) findViewById(R.id.product_action_button);
        productActionButton.setVisibility(View.VISIBLE);
        productActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the session check. If the authentication dialog is shown
                // instead, startActionActivity can still tell that this button started the flow.
                isProductActionBtnClicked = true;
                // Only HOME_SCREEN_FIRST brands with no session are stopped here. Any other login
                // flow goes straight to the action activity, even without a session.
                if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST
                        && incentivioAplication.getAuthenticationSession() == null) {
                    Log.v(TAG, "No active session. please login. loading dialog with login options...");
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
                } else {
                    // The destination class is configured per brand. Every item extra read in
                    // onCreate is forwarded so that screen can show the same item.
                    Intent intent = new Intent(getApplicationContext(),
                            IncentivioAplication.
                                    getIncentivioAplicationInstance().
                                    getBrand().getProductActionActivityClass());
                    intent.putExtra(TITLE_KEY, title);
                    intent.putExtra(LONG_DESCRIPTION_KEY, longDescription);
                    intent.putExtra(SHORT_DESCRIPTION_KEY, shortDescription);
                    intent.putExtra(EXTERNAL_ID_KEY, externalItemId);
                    intent.putExtra(ITEM_ID_KEY, itemId);
                    intent.putExtra(MEDIUM_IMAGE_KEY, mediumImages);
                    intent.putExtra(SMALL_IMAGE_KEY, smallImages);
                    intent.putExtra(AUTHENTICATION_KEY, smallImages);
                    // Uses the same condition as in onCreate, so storeId is forwarded only when it
                    // was read.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                        intent.putExtra(STORE_ID_KEY, storeId);
                    }
                    startActivity(intent);
                }
            }
        });
        //manager initialized for facebook share
        callbackManager = CallbackManager.Factory.create();

        // initialized ShareDialog for facebook open graph share
        shareDialog = new ShareDialog(this);
        // Only onSuccess acts on the result. It reports a Facebook success to
        // onSocialMediaResponse, which starts the content request, and then shows a toast. Cancel
        // and error are ignored, so no content request follows them.
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        onSocialMediaResponse(SocialMediaType.FB, SocialMediaResponseState.SUCCESS);

                        Toast.makeText(ProductDetailActivity.this, getString(R.string.toast_publish_to_facebook_success_message),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }

                });
        shareButton = (ImageButton) findViewById(R.id.product_detail_share_button);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the action button. The flag lets startActionActivity send a
                // share-triggered sign-in to AuthenticationActivity.
                isShareBtnClicked = true;
                if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST
                        && incentivioAplication.getAuthenticationSession() == null) {
                    Log.v(TAG, "No active session. please login. loading dialog with login options...");
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null);
                } else {
                    // The option the user picks comes back through shareOptionActionListener,
                    // which stores it and runs the permission check.
                    displaySocialShareDialog(shareOptionActionListener);
                }
            }
        });

        CommonUtils.setTextViewStyle(getApplicationContext(), productTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getApplicationContext(), productContentTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getApplicationContext(), productDurationTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
        }

        CommonUtils.centerActionBarTitle(this);
        // On API levels after JELLY_BEAN_MR2 the home icon and logo are hidden.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));

        // show item images
        FrameLayout imageSliderLayout = (FrameLayout) findViewById(R.id.image_slider_layout);
        defaultImage = (ImageView) findViewById(R.id.default_image);
        // The slider is used only when at least one medium image exists. On a null or empty list
        // mAdapter and mPager stay null, and both share methods test for that before reading the
        // current image.
        if (mediumImages != null && mediumImages.size() > 0) {
            defaultImage.setVisibility(View.GONE);
            imageSliderLayout.setVisibility(View.VISIBLE);
            initImageSlider();
        } else {
            defaultImage.setVisibility(View.VISIBLE);
            imageSliderLayout.setVisibility(View.GONE);
        }

        // bind with activity based content service
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
        // If the service is already connected, it is taken now. Otherwise a bind is requested and
        // activityBasedContentService stays null until the callback fills it. During that time
        // getActivityBasedContent sends nothing.
        if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
            activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
            if (activityBasedContentService != null) {
                activityBasedContentService.setActivityBasedContentListener(this);
            }
        } else {
            // 9 identifies the activity based content service
            IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
        }
    }

    /**
     * This will get the authentication result returned by the authentication activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data changes the flag. The request code is not checked,
        // so any activity result with those properties updates it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            isUserAuthenticated = data.getBooleanExtra("Authentication", false);
        }
    }

    /**
     * This will handle when user press the back button.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * This will finish current Activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only home, closes the screen.
        ProductDetailActivity.this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume Product Detail Activity.");
    }

    @Override
    protected void onDestroy() {
        // Clears both listener hooks so the shared holder and service no longer call back into
        // this destroyed activity.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
        if (activityBasedContentService != null) {
            activityBasedContentService.setActivityBasedContentListener(null);
        }
        super.onDestroy();
    }

    /**
     * This will display the progress dialog
     */
    private void showProgressDialog() {
        // A new dialog is created only when none exists, so repeated calls show a single dialog.
        // stopProgressDialog nulls the field so a later call can show a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            // The user cannot dismiss it. It closes only through stopProgressDialog: on a service
            // response or error, at the end of an image load, or when sending the request throws.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    //defines REQUEST_EXTERNAL_STORAGE code as callback method
    private static final int REQUEST_EXTERNAL_STORAGE = 6970;

    /**
     * Runs before every share. On Android 6 and later, both storage permissions must already be
     * granted for the share to go ahead. Otherwise they are requested, and the share resumes in
     * onRequestPermissionsResult. Older versions share at once, using the type stored by
     * shareOptionActionListener.
     */
    private void checkForExternalStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
        } else {
            Log.v(TAG, "Lower than Android 6.");
            processSocialShareItem(socialShareType);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // grantResults follows the order of the request array, read then write, and both must
            // be granted. An empty array, as when the request is interrupted, falls through to the
            // toast and no share happens.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "External Storage Permissions granted.");
                processSocialShareItem(socialShareType);
            } else {
                Toast.makeText(this, getResources().getString(R.string.custom_dialog_alert_storage_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        }

        // Called for every request code, so the base class still sees permission results it asked
        // for.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This will stop the progress dialog.
     */
    private void stopProgressDialog() {
        // Any exception while dismissing is only logged. In that case progressDialog keeps its
        // reference, so later showProgressDialog calls will not create a new dialog.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex)  {
            Log.d(TAG, "Exception Occurred::" + ex.getMessage());
        }
    }

    /**
     * This will share the product title and short description to Facebook as a quote with the brand URL.
     * A successful share is reported to the share dialog callback, which calls the activity based content service.
     */
    private void postToFb() {
        // Builds the quote from displayInfo when it has non-empty text, and from the on-screen
        // views otherwise. For title "Latte" and description "Hot", the quote is "Latte\nHot ". A
        // displayInfo title adds its own newline, giving "Latte\n\nHot ".
        String shareTitleToFacebook = "";
        String shareSummaryToFacebook;
        String shareLinkToFacebook;
        if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
            shareTitleToFacebook = displayInfo.getTitle() + "\n";
        } else {
            shareTitleToFacebook = productTitleTextView.getText().toString();
        }
        if (displayInfo != null && displayInfo.getShortDescription() != null && !displayInfo.getShortDescription().equalsIgnoreCase("")) {
            String shortDescriptionToFacebook = displayInfo.getShortDescription() + " ";
            shareSummaryToFacebook = shareTitleToFacebook + "\n" + shortDescriptionToFacebook;
        } else {
            String shortDescriptionToFacebook = productContentTextView.getText().toString() + " ";
            shareSummaryToFacebook = shareTitleToFacebook + "\n" + shortDescriptionToFacebook;
        }
        shareLinkToFacebook = getTheBrandURL();
        // imageUrl is stored from the slider's current page. The link content built here still
        // carries only the brand URL and the quote, just as in the branch without images.
        if (mAdapter != null && mPager != null && mAdapter.getCurrentImage(mPager.getCurrentItem()) != null) {
            imageUrl = CommonUtils.generateImageUri(mAdapter.getCurrentImage(mPager.getCurrentItem()));
            // When the dialog cannot show link content, nothing is posted and the user gets no
            // message.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareLinkToFacebook))
                        .setQuote(shareSummaryToFacebook)
                        .build();
                // Mode.WEB forces the web share dialog. Its outcome goes to the callback
                // registered in onCreate.
                shareDialog.show(content, ShareDialog.Mode.WEB);
            }
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareLinkToFacebook))
                        .setQuote(shareSummaryToFacebook)
                        .build();
                shareDialog.show(content, ShareDialog.Mode.WEB);
            }
        }
    }

    /**
     * This will post the product title, product image and brand URL to twitter feed.
     * Use {@publishToTwitter} helper method to post in the twitter feed.
     */
    private void postToTwitter() {
        String ShareTitle;
        String contentURL;
        Uri uri = null;

        // The title comes from displayInfo when it is non-empty, and from the title view
        // otherwise. In both cases a trailing space separates it from what follows in the tweet.
        if (displayInfo != null && displayInfo.getTitle() != null && !displayInfo.getTitle().equalsIgnoreCase("")) {
            ShareTitle = displayInfo.getTitle() + " ";
        } else {
            ShareTitle = productTitleTextView.getText().toString() + " ";
        }
        contentURL = getTheBrandURL();
        // Image choice, in order: the bitmap URI the adapter already holds; the current slider
        // image loaded through ImageLoader; then the default image view.
        if (mAdapter != null && mAdapter.getBmpUri() != null) {
            uri = mAdapter.getBmpUri();
        }
        if (uri != null) {
            try {
                publishToTwitter(
                        incentivioAplication.getBrand().getTwitterConsumerKey(),
                        incentivioAplication.getBrand().getTwitterConsumerSecret(),
                        ShareTitle, uri, contentURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v(TAG, "Exception Occurred: " + e.getMessage());
                Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            if (mAdapter != null && mPager != null
                    && mAdapter.getCurrentImage(mPager.getCurrentItem()) != null) {
                // Final copies let the asynchronous loader callbacks use the title and URL.
                final String finalShareTitle = ShareTitle;
                final String finalContentURL = contentURL;
                // A progress dialog covers the image load. Both loader callbacks stop it before
                // publishing.
                showProgressDialog();
                ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(
                        mAdapter.getCurrentImage(mPager.getCurrentItem())
                ), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The loaded bitmap is turned into a local URI so it can be attached to
                        // the tweet.
                        Uri imageUri1 = CommonUtils.getLocalBitmapUri(loadedImage);
                        stopProgressDialog();
                        try {
                            publishToTwitter(
                                    incentivioAplication.getBrand().getTwitterConsumerKey(),
                                    incentivioAplication.getBrand().getTwitterConsumerSecret(),
                                    finalShareTitle, imageUri1, finalContentURL);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            Log.v(TAG, "Exception Occurred: " + e.getMessage());
                            Toast.makeText(ProductDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // A failed load still publishes, falling back to the default image, so the
                        // share is not lost.
                        stopProgressDialog();
                        try {
                            publishToTwitter(
                                    incentivioAplication.getBrand().getTwitterConsumerKey(),
                                    incentivioAplication.getBrand().getTwitterConsumerSecret(),
                                    finalShareTitle,
                                    CommonUtils.getLocalBitmapUri(defaultImage), finalContentURL);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            Log.v(TAG, "Exception Occurred: " + e.getMessage());
                            Toast.makeText(ProductDetailActivity.this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // No slider was set up, so the default image is attached.
                try {
                    publishToTwitter(
                            incentivioAplication.getBrand().getTwitterConsumerKey(),
                            incentivioAplication.getBrand().getTwitterConsumerSecret(),
                            ShareTitle, CommonUtils.getLocalBitmapUri(defaultImage), contentURL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.v(TAG, "Exception Occurred: " + e.getMessage());
                    Toast.makeText(this, "Exception Occurred: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    // brand URL
    private String getTheBrandURL() {
        // Uses the brand's URL when the brand and its URL are non-null, and a fixed fallback
        // otherwise. An empty brand URL is passed through unchanged.
        return (IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getBrandUrl() != null) ? IncentivioAplication
                .getIncentivioAplicationInstance().getBrand().getBrandUrl()
                : "http://www.shop.example";
    }

    /**
     * This will call the activity based content service to get more smart content to the user once user shared the product.
     */
    private void getActivityBasedContent(String requestedActivityBasedEventName) {
        // The request state is saved before the connectivity check. A RETRY in the no-internet
        // dialog can then send the same event name again.
        isRequestingActivityBasedContent = true;
        this.requestedActivityBasedEventName = requestedActivityBasedEventName;
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        } else {
            // Falls back to the application's default location when no last known fix is
            // available.
            Location lastKnownLocation = LocationUtil.getInstance().getLastKnownLocation();
            if (lastKnownLocation == null) {
                lastKnownLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
            }
            try {
                // If the service hasn't connected yet, nothing is sent and no dialog appears, but
                // the pending flag stays set.
                if (activityBasedContentService != null) {
                    ArrayList<String> items = new ArrayList<String>();
                    // The event name maps to a one-item list holding a prefixed item reference.
                    // For example, "product_share:fb" with itemId "42" gives {"product_share:fb":
                    // ["PRO:42"]}.
                    items.add("PRO:" + itemId);
                    HashMap<String, ArrayList<String>> additionalDetails = new HashMap<String, ArrayList<String>>();
                    additionalDetails.put(requestedActivityBasedEventName, items);
                    ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(lastKnownLocation.getLatitude()), String.valueOf(lastKnownLocation.getLongitude()), CommonUtils.getCurrentDateTime(), additionalDetails);
                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);
                    // The dialog is shown after the request goes out. The service listener
                    // callbacks dismiss it.
                    showProgressDialog();
                }
            } catch (IncentivioException ex) {
                // If sending fails, any dialog is stopped and a generic error is shown. The flag
                // is still set, so RETRY calls this method again with the saved event name.
                ex.printStackTrace();
                stopProgressDialog();
                CommonUtils.displayAlertDialog(this.getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }
    }

    /**
     * This will check the social media type and response state of the share process.
     * Provide the respective model for the service request and get the smart content from the services.
     */
    @Override
    public void onSocialMediaResponse(SocialMediaType socialMediaType, SocialMediaResponseState state) {
        Log.v(TAG, "[onSocialMediaResponse] Received Social Media response:Type::" + socialMediaType + " ::State::" + state);
        // Only successful shares start a content request: Facebook uses "product_share:fb" and
        // Twitter uses "product_share:tw". Other types and states are only logged.
        switch (socialMediaType) {
            case FB:
                if (state == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("product_share:fb");
                }
                break;
            case TWITTER:
                if (state == SocialMediaResponseState.SUCCESS) {
                    getActivityBasedContent("product_share:tw");
                }
                break;
            default:
                break;
        }
    }

    /**
     * This is implemented from {@com.ce.sdk.services.appcontent.ActivityBasedContentListener}
     * This will check success and failure cases of {@getActivityBasedContent} service.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {
        stopProgressDialog();
        // Clearing the flag stops later RETRY clicks from sending the finished request again.
        isRequestingActivityBasedContent = false;
        // Replaces the application-wide message and offer lists with this response. Other screens
        // reading those lists see the new content.
        incentivioAplication.setMessageList(activityBasedContentResponse.getMessageList().getMessages());
        incentivioAplication.setOfferList(activityBasedContentResponse.getOfferList().getOffers());
        // The check-in result screen opens only when at least one message or offer came back. The
        // refresh broadcast is sent either way.
        if (!incentivioAplication.getMessageList().isEmpty() || !incentivioAplication.getOfferList().isEmpty()) {
            Intent intentCheckInResult = new Intent(ProductDetailActivity.this, CheckInResultActivity.class);
            intentCheckInResult.putExtra("cameFrom", "product");
            intentCheckInResult.putExtra("postId", itemId);
            // The label comes from the last chosen share type: TWITTER gives "Twitter", and any
            // other type gives "Facebook".
            intentCheckInResult.putExtra("socialMediaName", socialShareType == ShareOptionFragmentBottom.SocialShareType.TWITTER ? "Twitter" : "Facebook");
            startActivity(intentCheckInResult);
        }
        broadcastToRefreshMessageFragment();
    }


    @Override
    public void onActivityBasedContentServiceError(IncentivioException incentivioException) {

        stopProgressDialog();
        Log.d(TAG, "Check in result loading failed");

        // An "invalid_token" or "unauthorized" description, compared without regard to case, sends
        // the user to sign in. Any other error shows a generic dialog. The request flag stays set,
        // so that dialog's RETRY sends the request again.
        if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
                || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
            goToSignInActivity(); // User has not properly authenticated so go back to sign in screen.
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void goToSignInActivity() {
        // Asks a local broadcast receiver to open sign-in, then closes this screen.
        Intent signInIntent = new Intent().setAction("open_sign_in");
        LocalBroadcastManager.getInstance(this).sendBroadcast(signInIntent);
        finish();
    }

    /**
     * A receiver must register for this exact action string to receive the refresh sent after
     * content arrives.
     */
    private static final String MESSAGE_FRAGMENT_ACTION_DETAIL_VIEW_REFRESH = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh";

    private void broadcastToRefreshMessageFragment() {
        Intent refreshIntent = new Intent().setAction(MESSAGE_FRAGMENT_ACTION_DETAIL_VIEW_REFRESH);
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
    }

    /**
     * listens to {@cutomAlertDialog} to inform appropriate actions
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            // CUSTOM_ERROR dialogs are left alone. Every other dialog type is removed before its
            // button event is handled.
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                CommonUtils.forceRemoveCustomDialog(getSupportFragmentManager());
                // Retries only while a content request is pending, using the event name saved in
                // getActivityBasedContent.
                if (event == CustomAlertDialog.ButtonEvent.RETRY && isRequestingActivityBasedContent) {
                    getActivityBasedContent(requestedActivityBasedEventName);
                }
                // For the authentication dialog, SIGN_UP and SIGN_IN go to startActionActivity
                // with the matching type. Any other button only closes the dialog.
                if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    CommonUtils.forceRemoveCustomDialog(getSupportFragmentManager());
                    switch (event) {
                        case SIGN_UP:
                            startActionActivity(AUTHENTICATION_TYPE_SIGN_UP);
                            break;
                        case SIGN_IN:
                            startActionActivity(AUTHENTICATION_TYPE_SIGN_IN);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * This will start a action activity once user want to perform some action after clicked the product details.
     */
    private void startActionActivity(String authenticationType) {
        // The action-button path forwards the item together with the chosen authentication type,
        // so the brand's action screen can handle sign-in or sign-up itself.
        if (isProductActionBtnClicked) {
            Intent intent = new Intent(getApplicationContext(), IncentivioAplication.
                    getIncentivioAplicationInstance().
                    getBrand().getProductActionActivityClass());
            intent.putExtra(TITLE_KEY, title);
            intent.putExtra(LONG_DESCRIPTION_KEY, longDescription);
            intent.putExtra(SHORT_DESCRIPTION_KEY, shortDescription);
            intent.putExtra(EXTERNAL_ID_KEY, externalItemId);
            intent.putExtra(ITEM_ID_KEY, itemId);
            intent.putExtra(MEDIUM_IMAGE_KEY, mediumImages);
            intent.putExtra(SMALL_IMAGE_KEY, smallImages);
            intent.putExtra(AUTHENTICATION_KEY, authenticationType);
            startActivity(intent);
        } else if (isShareBtnClicked) {
            // The share path authenticates first, with request code 1. Its result only updates
            // isUserAuthenticated in onActivityResult; the share is not resumed, so the user
            // presses share again.
            Intent intent = new Intent(this, AuthenticationActivity.class);
            intent.putExtra(AUTHENTICATION_KEY, authenticationType);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * This will get callback on {@onServiceConnected} from ServiceConnectionsHolder.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

        @Override
        public void onServiceConnected(int serviceId) {
            // 9 identifies the activity based content service
            if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(ProductDetailActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceId) {
            // 8 identifies the distribute message service
            if (serviceId == Constants.DISTRIBUTED_MSG_SERVICE) {
                Log.v(TAG, "Distribute Message Service Disconnected.");
            }
            if (serviceId == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            }
        }

    };
    /**
     * Starts as CANCEL. shareOptionActionListener sets it, the permission flows read it, and the
     * content success callback reads it to name the social network.
     */
    private ShareOptionFragmentBottom.SocialShareType socialShareType = ShareOptionFragmentBottom.SocialShareType.CANCEL;

    /**
     * The lambda parameter shadows the field, so this.socialShareType stores the choice for the
     * permission callback that may run later.
     */
    private ShareOptionFragmentBottom.ShareOptionActionListener shareOptionActionListener = socialShareType -> {
        this.socialShareType = socialShareType;
        if (socialShareType == ShareOptionFragmentBottom.SocialShareType.CANCEL) {
            Log.v(TAG, "Social share dialog canceled.");
        } else {
            checkForExternalStoragePermissions();
        }
    };

    /**
     * Only FACEBOOK and TWITTER post; CANCEL is only logged.
     */
    private void processSocialShareItem(ShareOptionFragmentBottom.SocialShareType socialShareType) {
        switch (socialShareType) {
            case FACEBOOK:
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

    /**
     * This will initiate image slider.
     */
    private void initImageSlider() {
        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter receives the medium image list. The share methods later read the current
        // page's image and the held bitmap URI from it.
        mAdapter = new ImageSliderAdapter(this, mediumImages);
        mPager.setAdapter(mAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The radius is 5 density-independent pixels converted to pixels. On a display with
        // density 2.0 that is 10 px.
        final float density = getResources().getDisplayMetrics().density;
        //Set circle indicator radius
        indicator.setRadius(5 * density);

        NUM_PAGES = mediumImages.size();
        // With a single image the indicator is hidden and not bound to the pager.
        if (NUM_PAGES == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(mPager);
        }
        // Auto scroll runnable for the viewpager; it is never posted to the handler
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps to the first page once the position reaches the page count. With 3 pages
                // it shows 0, 1, 2, then 0 again.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        //Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
    }
}
