/*
 * Shows one offer's details and lets the user redeem, save, delete, share or, when opened from
 * checkout, apply it to the current order. onCreate sets up the layout, then initMaterialView runs
 * a fixed sequence: view lookup, service hookup, toolbar, reading the offer from the intent, click
 * wiring, text styling and a mark-as-read request. Remote work goes through SDK services that come
 * either from the shared ServiceConnectionsHolder or from direct bindService calls. Each
 * connection callback calls the pending request again, and results come back through the listener
 * methods this class implements. The fields offerUpdateRequestMode, isRequestedToRedeem and
 * isRequestingActivityBasedContent record which request is in flight, so the shared status
 * callbacks and the dialog's RETRY button know what to repeat. Results reach other screens through
 * local broadcasts and, for check-in results, by removing the offer from the application's shared
 * offer list by position.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.fragment.PromoCodeErrorFragment;
import com.ce.android.base.app.fragment.ShareOptionFragmentBottom;
import com.ce.android.base.app.fragment.UseOfferBottomSheetFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.offers.DistributedOfferRedeemListener;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.material.button.MaterialButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements six SDK listener interfaces. Each service is given this activity as its listener
 * before a request is made, so results come back to the matching Success or Error method below.
 */
public class OfferDetailActivity extends AbstractSocialShareBaseActivity implements
		DistributedOfferUpdateStatusListener, ActivityBasedContentListener,
		DistributedOfferRedeemListener, OrderOffersListener, OrderOfferApplyListener,OrderOfferRemoveListener {

	private static final String TAG = OfferDetailActivity.class.getSimpleName();
    private ImageView offerImageView;
	private TextView offerTitleTextView;
	private TextView offerShortDescTextView;
	private TextView offerLongDescTextView;
	private TextView offerExpireDate;
	private ProgressBar progressBar;
	private VideoEnabledWebView videoEnabledWebView;
	private FrameLayout customViewContainer;
	private FrameLayout imageContainerFrameLayout;
	private LinearLayout viewRedeem, viewShare, viewFavorite, viewDelete;
	private TextView txtRedeem, txtShare, txtFavorite, txtDelete;
	private MaterialButton btnStartRedeemOffer;
	private Button btnUseNow,btnSaveForLater;
	private String imageUrl;
	/**
	 * Holds "READ", "SAVED" or "DELETED" for the last status update sent, or attempted while
	 * offline. The status callbacks and the RETRY branch compare it with equalsIgnoreCase, so it
	 * must be set before any status callback arrives.
	 */
	private String offerUpdateRequestMode = null;
	/**
	 * Raw status string from the "offer_status" extra. checkPurchaseTypes and isHasPurchaseTypes
	 * treat null or "EXPIRED" as having no purchase types.
	 */
	private String offerStatus=null;
	private String distributedOfferId;
	private IncentivioAplication appContext;
	/**
	 * True when opened from a check-in result list. Successful save, delete and redeem then remove
	 * the entry at offerPosition from the application offer list, and the back action finishes
	 * instead of going home.
	 */
	private boolean is_from_check_in_result=false;
	/**
	 * Switches the screen into apply-to-order mode: Use Now and Save for later buttons, order
	 * offer lookup, and no expiry date or purchase-type buttons.
	 */
	private boolean isComingFromCheckoutPage=false;
	/**
	 * Index into the application's shared offer list. It is read from "checkin.result.position"
	 * only outside checkout mode, so it stays 0 in checkout mode.
	 */
	private int offerPosition;
	/**
	 * Both end up pointing at the same item from the intent. selectedOffer is set in
	 * getParamsData, and selectedOfferItem is set in setupDisplayOfferData, which
	 * callSegmentEventError reads.
	 */
	private MessageArrayAdaptor.AppContentArrayItem selectedOffer,selectedOfferItem;
	/**
	 * Set when a content request for a social share starts and cleared on its success. While set,
	 * it gives RETRY precedence over every other pending request.
	 */
	private boolean isRequestingActivityBasedContent = false;
	private String requestedActivityBasedEventName = null;
	/**
	 * Set at the start of each redeem attempt and cleared only on redeem success, so RETRY after a
	 * failure repeats the redemption.
	 */
	private boolean isRequestedToRedeem = false;
	/**
	 * Set only when ImageLoader delivers a bitmap. onDestroy recycles the ImageView's bitmap only
	 * in that case.
	 */
	private boolean isImageLoaded = false;
	/**
	 * Set by setUpWebViewForVideo. onConfigurationChanged then re-injects CSS instead of reloading
	 * the image.
	 */
	private boolean isVideoWebViewEnabled = false;
	private boolean isLoadingImage = false;
	/**
	 * Request code passed with the storage permission request.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 6969;
	/**
	 * Set only by noContentShowErrorMessage. Once set, pressing OK on a CUSTOM_ERROR dialog leaves
	 * the screen through onBackPressed.
	 */
	private boolean isAllowBackPress;
	
	private BlurDrawable blurDrawable = null;
	private final RelativeLayout relativeLayout = null;
	/**
	 * Last result of getOrderOffers. getValidPromoOffer searches its applicable offers, and while
	 * it is null Use Now falls through to the promo error dialog.
	 */
	private OrderOffersResponse orderOffersResponse;
	/**
	 * Order offer that matches this screen's distributedOfferId. It is chosen before
	 * applyOrderOffer runs, including the deferred run after a bind or a remove.
	 */
	private OrderOffer selectedOrderOffer;

	private ActivityBasedContentService activityBasedContentService = null;
	private DistributedOfferService distributedOfferService = null;
	private DistributedOfferRedeemService distributedOfferRedeemService = null;
	private OrderOfferApplyService orderOfferApplyService = null;
	private OrderOffersService orderOffersService=null;
	private OrderOfferRemoveService orderOfferRemoveService=null;
	private VideoEnabledWebChromeClient webChromeClient;

	/**
	 * Share target picked in the bottom sheet. It starts as CANCEL and is kept so
	 * processSocialShareItem can use it after the permission check.
	 */
	private ShareOptionFragmentBottom.SocialShareType socialShareType = ShareOptionFragmentBottom.SocialShareType.CANCEL;

	/**
	 * Compared case-insensitively with the enum name() of each entry in the offer's purchaseTypes
	 * list.
	 */
	private static final String PURCHASE_TYPE_INTEGRATED = "INTEGRATED";
	private static final String PURCHASE_TYPE_STANDALONE = "STANDALONE";
	
	/**
	 * Both flags are only ever set to true, by checkPurchaseTypes, which setupDisplayOfferData
	 * calls once. setupDisplayOfferData then uses them to choose the redeem button layout.
	 */
	private boolean isHasIntegratedType=false;
	private boolean isHasStandaloneType=false;

	/* Event Listeners */

	private final ShareOptionFragmentBottom.ShareOptionActionListener shareOptionActionListener = socialShareType -> {
		// The choice is stored in the field first because checkForExternalStoragePermissions
		// passes the field, not this parameter, to processSocialShareItem.
		OfferDetailActivity.this.socialShareType = socialShareType;
		if (socialShareType == ShareOptionFragmentBottom.SocialShareType.CANCEL) {
			Log.v(TAG,"Social share dialog canceled.");
		}else{
			checkForExternalStoragePermissions();
		}
	};

	/**
	 * Handles every CustomAlertDialog button press raised by this screen. OK on USE_OFFER starts
	 * redemption. OK on CUSTOM_ERROR leaves the screen only when isAllowBackPress is set. RETRY on
	 * any other dialog type repeats the request recorded in the state fields.
	 */
	private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (buttonEvent, alertDialogType) -> {
		switch (alertDialogType) {
			case USE_OFFER:
				switch (buttonEvent) {
					case OK:

						useOffer();
						break;
					default:
						break;
				}
				break;
			case CUSTOM_ERROR:
				if(buttonEvent==CustomAlertDialog.ButtonEvent.OK && isAllowBackPress){
					onBackPressed();
				}
				break;
			default:
				switch (buttonEvent) {
					case DISMISS:
						Log.v(TAG,"Custom Alert Dialog dismissed.");

						break;
					case RETRY:
						Log.v(TAG,"Custom Alert Dialog retry clicked.");

						// The checks run in priority order: a pending content request, then a
						// pending redeem, then the status update named by offerUpdateRequestMode.
						// For example, after saveOffer fails offline the mode is "SAVED", so RETRY
						// calls saveOffer again with distributedOfferId.
						if(isRequestingActivityBasedContent){
							getActivityBasedContent(requestedActivityBasedEventName);
						}else if(isRequestedToRedeem){
							userRedeemOffer();
						}else if("READ".equalsIgnoreCase(offerUpdateRequestMode)) {
							callMarkAsReadService();
						}else if("SAVED".equalsIgnoreCase(offerUpdateRequestMode)) {
							saveOffer(distributedOfferId);
						}else if("DELETED".equalsIgnoreCase(offerUpdateRequestMode)) {
							deleteOffer(distributedOfferId);
						}
						break;
					default:
						break;
				}
				break;
		}
	};

	/**
	 * Used when getOrderOffers finds no service. On connect it calls getOrderOffers again, which
	 * now takes the branch that sends the request.
	 */
	private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The unchecked cast assumes the bound service returns the SDK's LocalBinder. A
			// different binder type would throw ClassCastException here.
			orderOffersService = ((LocalBinder<OrderOffersService>) service).getService();
			if(orderOffersService!=null){
				getOrderOffers();
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			orderOffersService = null;
		}
	};

	/**
	 * Bound from applyOrderOffer when the apply service is missing. On connect it registers this
	 * activity as listener and runs applyOrderOffer again with the selectedOrderOffer chosen
	 * before binding.
	 */
	private final ServiceConnection orderOffersApplyServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
	        orderOfferApplyService = ((LocalBinder<OrderOfferApplyService>) service).getService();
	        if(orderOfferApplyService!=null){
		        orderOfferApplyService.setOrderOfferApplyListener(OfferDetailActivity.this);
		        applyOrderOffer();
	        }
        }

        public void onServiceDisconnected(ComponentName className) {
        	orderOfferApplyService = null;
        }
	};
	
	/**
	 * Bound from removeOrderOffer when the remove service is missing. On connect it registers the
	 * listener and reruns removeOrderOffer, whose success then chains into applyOrderOffer.
	 */
	private final ServiceConnection orderOffersRemoveServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
	        orderOfferRemoveService = ((LocalBinder<OrderOfferRemoveService>) service).getService();
	        if(orderOfferRemoveService!=null){
		        orderOfferRemoveService.setOrderOfferRemoveListener(OfferDetailActivity.this);
		        removeOrderOffer();
	        }
        }

        public void onServiceDisconnected(ComponentName className) {
        	orderOfferRemoveService = null;
        }
	};
	
	
	/**
	 * Receives connect events from the shared ServiceConnectionsHolder, keyed by the Constants
	 * service ids. When the offer service connects, it triggers callMarkAsReadService. When the
	 * redeem service connects, it runs userRedeemOffer at once, because this class binds that
	 * service only from useOffer after the user confirmed.
	 */
	private final ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
		@Override
		public void onServiceConnected(int i) {
			// Distributed offer service
			if(i == Constants.DISTRIBUTED_OFFER_SERVICE){
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
				if(distributedOfferService!=null){
					distributedOfferService.setDistributedOfferUpdateStatusListener(OfferDetailActivity.this);
					callMarkAsReadService();
				}
			}

			// Activity based content service
			if(i == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
				activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
				if (activityBasedContentService != null) {
					activityBasedContentService.setActivityBasedContentListener(OfferDetailActivity.this);
				}
			}

			// Distributed offer redeem service
			if(i == Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE){
				distributedOfferRedeemService = ServiceConnectionsHolder.getInstance().getDistributedOfferRedeemService();
				if(distributedOfferRedeemService!=null){
					distributedOfferRedeemService.setDistributedOfferRedeemListener(OfferDetailActivity.this);
					userRedeemOffer();
				}
			}
		}

		@Override
		public void onServiceDisconnected(int i) {
			if(i == Constants.DISTRIBUTED_OFFER_SERVICE){
				Log.v(TAG,"Distribute Offer Service Disconnected.");
			}

			if(i == Constants.ACTIVITY_BASED_CONTENT_SERVICE) {
				Log.v(TAG, "Activity based content Service Disconnected.");
			}

			if(i == Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE){
				Log.v(TAG,"Distribute Offer redeem Service Disconnected.");
			}
		}
	};

	/* Life cycle methods */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initMaterialView, since every step there looks up views in
		// it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_details_card_m);
		//Here Build version > = Kitkat version(4.4) is considered for status bar height reduction
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
		}
		// The stable and fullscreen layout flags let content draw under the status bar while
		// keeping insets stable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		//make fully Android Transparent Status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		// Initialize components
		initMaterialView();
	}
	/**
	 * Sets or clears only the given bits in the window's layout flags. For example, on=false with
	 * FLAG_TRANSLUCENT_STATUS clears that flag and keeps all others. setAttributes is needed for
	 * the window to apply the change.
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
	 * The order matters. inits must run first because later steps use its views and appContext.
	 * startDataServices registers listeners before any request. callMarkAsReadService comes last
	 * because it needs selectedOffer from getParamsData. If the offer service is not yet
	 * connected, the holder callback calls callMarkAsReadService again once it connects.
	 */
	private void initMaterialView() {
		inits();
		startDataServices();
		setupActionBar();
		getParamsData();
		setupClickEvents();
		setupFontsFamily();
		callMarkAsReadService();
	}

	/**
	 * Reads the offer from the intent extras. A missing bundle, a missing key or a null item shows
	 * the wrong-offer dialog instead. Checkout mode fetches the order's applicable offers and
	 * shows the apply buttons; otherwise the status decides which action links appear.
	 */
	private void getParamsData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null ) {
			if(bundle.containsKey("offer_selected_content")) {
				selectedOffer = (MessageArrayAdaptor.AppContentArrayItem) bundle.getSerializable("offer_selected_content");
				if(selectedOffer!=null) {
					if(bundle.containsKey("offer_status")) {
						 offerStatus = bundle.getString("offer_status");
					}
					// Both flags are read before setupDisplayOfferData, because it uses
					// isComingFromCheckoutPage to hide the expiry date and skip the purchase-type
					// buttons.
					is_from_check_in_result = bundle.getBoolean("from_checkin_result", false);
					isComingFromCheckoutPage = bundle.getBoolean("is_coming_from_checkout", false);
					distributedOfferId = selectedOffer.distributedItemID;
					setupDisplayOfferData(selectedOffer);
					if(isComingFromCheckoutPage){
						getOrderOffers();
						setUpOfferApplyButtons();
				     }else{
						// Bundle.getInt returns 0 when the key is absent, so a missing position
						// refers to the first list entry.
						offerPosition = bundle.getInt("checkin.result.position");
						if(bundle.containsKey("offer_status")) {
							setupOfferButtonVisibility(bundle.getString("offer_status"));
						}else{
							setupOfferButtonVisibility(null);
						}
					}
				}else{
					noContentShowErrorMessage();
				}
			}else{
				noContentShowErrorMessage();
			}
		}else{
			noContentShowErrorMessage();
		}
	}
	/**
	 * Marks the screen as leavable so that OK on the CUSTOM_ERROR dialog shown here runs
	 * onBackPressed.
	 */
	private void noContentShowErrorMessage(){
		isAllowBackPress=true;
		CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,getString(R.string.wrong_offer_details));

	}
	// Displays the offer details and sets up the redeem options
	private void setupDisplayOfferData(MessageArrayAdaptor.AppContentArrayItem selectedOfferItem) {
		    // Fills the title, short text, expiry line, action buttons and either the video page
		    // or the image. Nothing here checks for null, so the item must be non-null.
		    this.selectedOfferItem = selectedOfferItem;
			offerTitleTextView.setText(CommonUtils.getFormattedText(selectedOfferItem.itemTitle));
		if (appContext.getBrand().isMessagesTitleUpperCase()) {
			offerTitleTextView.setAllCaps(true);
		}
			offerShortDescTextView.setText(selectedOfferItem.shortDescription);
		// Prefers the medium image and falls back to the small one. When both are null, imageUrl
		// stays null and the image is loaded from null.
		if(selectedOfferItem.itemMediumImage != null){
			imageUrl = CommonUtils.generateImageUri(selectedOfferItem.itemMediumImage);
		}else if(selectedOfferItem.itemSmallImage != null){
			imageUrl = CommonUtils.generateImageUri(selectedOfferItem.itemSmallImage);
		}
		// Formats as two-digit month, day and year in US locale after "valid until". The line is
		// hidden in checkout mode or when there is no redemption date.
		if (selectedOfferItem.itemRedemptionDate != null && !isComingFromCheckoutPage) {
			SimpleDateFormat formatter =  new SimpleDateFormat("MM/dd/yy",Locale.US);
			offerExpireDate.setText("valid until " + formatter.format(selectedOfferItem.itemRedemptionDate));
		} else {
			offerExpireDate.setVisibility(View.GONE);
		}
		// Chooses the button layout from the purchase types. With both types, the start button
		// keeps its layout text, and the redeem link shows unless the offer is universal. With
		// INTEGRATED only, the start button shows and the link hides. With STANDALONE only, the
		// start button is relabelled redeem, which routes its click to actionUseNow(false). With
		// neither, visibility stays as the layout set it.
		if(!isComingFromCheckoutPage) {
			checkPurchaseTypes();
			if (isHasStandaloneType && isHasIntegratedType) {
				btnStartRedeemOffer.setVisibility(View.VISIBLE);
				if (selectedOfferItem.universalOffer) {
					viewRedeem.setVisibility(View.GONE);
				} else {
					viewRedeem.setVisibility(View.VISIBLE);
				}
			} else if (isHasIntegratedType) {
				btnStartRedeemOffer.setVisibility(View.VISIBLE);
				viewRedeem.setVisibility(View.GONE);
			} else if (isHasStandaloneType) {
				btnStartRedeemOffer.setText(CommonUtils.getFormattedText(getString(R.string.redeem)));
				btnStartRedeemOffer.setVisibility(View.VISIBLE);
				viewRedeem.setVisibility(View.GONE);
			}
		}
		// A long description with an iframe whose text names youtube.com or vimeo.com is shown in
		// the video WebView. Any other description is shown as plain text, with the offer image
		// loaded below it.
		if(selectedOfferItem.longDescription !=null &&  selectedOfferItem.longDescription.contains("<iframe") && (selectedOfferItem.longDescription.contains("vimeo.com") || selectedOfferItem.longDescription.contains("youtube.com")) ){
				setUpWebViewForVideo(getWebViewContent(selectedOfferItem.longDescription));
			}else{
				offerLongDescTextView.setText(selectedOfferItem.longDescription);
			if(offerImageView.getVisibility()==View.GONE){
				offerImageView.setVisibility(View.VISIBLE);
			}
				CommonUtils.setGifImageView(getApplicationContext(),imageUrl,offerImageView,progressBar);
			}
   		}

	/**
	 * Checkout mode shows Use Now and Save for later and hides the start-redeem button. For
	 * universal offers it also hides the redeem, delete and favourite links.
	 */
	private void setUpOfferApplyButtons() {
		btnUseNow.setVisibility(View.VISIBLE);
		btnSaveForLater.setVisibility(View.VISIBLE);
		btnStartRedeemOffer.setVisibility(View.GONE);
		if(selectedOffer.universalOffer){
			hideOptionButton();
		}
		// Passing true sends the click down the checkout path of actionUseNow.
		btnUseNow.setOnClickListener(view -> actionUseNow(true));
		btnSaveForLater.setOnClickListener(view -> actionSaveForLater());
	}

	/**
	 * Universal offers hide the redeem, delete and favourite links. USER_REDEEMED, SYSTEM_REDEEMED
	 * and EXPIRED show delete only. Any other status shows share when the app allows social
	 * sharing, favourite unless already SAVED, and delete. A null status shows delete only. Links
	 * not touched here keep their layout visibility.
	 */
	private void setupOfferButtonVisibility(String offerStatus) {
		if(selectedOffer.universalOffer){
			hideOptionButton();
		}else if(offerStatus != null) {
			if (offerStatus.equalsIgnoreCase("USER_REDEEMED") || offerStatus.equalsIgnoreCase("SYSTEM_REDEEMED") || offerStatus.equalsIgnoreCase("EXPIRED")) {
				viewDelete.setVisibility(View.VISIBLE);
			} else {
				if(appContext.isAllowShareOfferOnSocialMedia()){
					viewShare.setVisibility(View.VISIBLE);
				}
				if (!offerStatus.equalsIgnoreCase("SAVED")) {
					viewFavorite.setVisibility(View.VISIBLE);
				}
				viewDelete.setVisibility(View.VISIBLE);
			}
		}else {
			viewDelete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves share visibility unchanged, so a universal offer can still show share if the layout
	 * does.
	 */
	private void hideOptionButton() {
		viewRedeem.setVisibility(View.GONE);
		viewDelete.setVisibility(View.GONE);
		viewFavorite.setVisibility(View.GONE);
	}

	private void inits() {
		// appContext must be set before setupDisplayOfferData and the service methods use it.
		appContext = IncentivioAplication.getIncentivioAplicationInstance();
		offerTitleTextView = (TextView) findViewById(R.id.offer_title);//Offer Title
		offerShortDescTextView = (TextView) findViewById(R.id.offer_detail);//Short Description
		offerLongDescTextView = (TextView) findViewById(R.id.offer_duration);//LongDescription
		offerExpireDate = (TextView) findViewById(R.id.offer_expire_date);//Valid date
		offerImageView = (ImageView) findViewById(R.id.offer_image);//Image
		if(offerImageView!=null)
			offerImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
		progressBar = (ProgressBar) findViewById(R.id.details_progress);

		videoEnabledWebView = (VideoEnabledWebView) findViewById(R.id.offer_web_view_video);
		videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
		customViewContainer = (FrameLayout) findViewById(R.id.offer_custom_view_container);
		imageContainerFrameLayout = (FrameLayout) findViewById(R.id.offer_detail_image_container_frame_layout);
		txtRedeem = (TextView) findViewById(R.id.txt_redeem);
		txtShare = (TextView) findViewById(R.id.txt_share);
		txtFavorite = (TextView) findViewById(R.id.txt_favorite);
		txtDelete = (TextView) findViewById(R.id.txt_delete);

		// setPaintFlags replaces the existing paint flags with underline alone.
		txtRedeem.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtShare.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtFavorite.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		viewRedeem = (LinearLayout)findViewById(R.id.view_redeem);
		viewShare = (LinearLayout)findViewById(R.id.view_share);
		viewFavorite = (LinearLayout)findViewById(R.id.view_favorite);
		viewDelete = (LinearLayout)findViewById(R.id.view_delete);

		btnStartRedeemOffer = (MaterialButton) findViewById(R.id.btn_start_redeem_offer);

		btnUseNow = (Button) findViewById(R.id.btn_use_now);
		btnSaveForLater = (Button) findViewById(R.id.btn_save_later);

		if(offerImageView !=null)
			offerImageView.setContentDescription(getString(R.string.accessibility_detail_item_page_view));
	}

	/**
	 * Registers the holder listener first, so a bind started below reports back through it.
	 * Services that are already connected are taken at once. The others are bound through the
	 * application and picked up in serviceConnectionsHolderListener.
	 */
	private void startDataServices(){
		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
		if(ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()){
			distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
			if(distributedOfferService!=null){
				distributedOfferService.setDistributedOfferUpdateStatusListener(OfferDetailActivity.this);
			}
		}else{
			appContext.bindService(Constants.DISTRIBUTED_OFFER_SERVICE);
		}

		if(ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()){
			activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
			if(activityBasedContentService!=null){
				activityBasedContentService.setActivityBasedContentListener(OfferDetailActivity.this);
			}
		}else{
			appContext.bindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
		}
	}

	private void setupClickEvents() {
		// Passing false sends the click down the non-checkout path of actionUseNow: the
		// purchase-type check, then the confirm dialog.
		viewRedeem.setOnClickListener(view -> actionUseNow(false));
		viewRedeem.setContentDescription(getString(R.string.accessability_redeem));
		viewShare.setOnClickListener(view -> displaySocialShareDialog(shareOptionActionListener));
		viewFavorite.setOnClickListener(view -> saveOffer(distributedOfferId));
		viewDelete.setOnClickListener(view -> deleteOffer(distributedOfferId));
		btnStartRedeemOffer.setOnClickListener(view -> {
			// The button text tells the two modes apart. It equals the redeem string only when
			// setupDisplayOfferData relabelled it for standalone-only offers. Otherwise the click
			// clears the current order and opens the stores tab to start a new one, closing this
			// screen.
			if (btnStartRedeemOffer.getText().toString().equalsIgnoreCase(getString(R.string.redeem))) {
				actionUseNow(false);
			} else {
				OrderManager.getOrderManagerInstance().clearInstance();
				Intent startIntent = new Intent(getApplicationContext(), FragmentHostActivity.class);
				startIntent.putExtra("bottom_tab_navigation_fragment", "StoresTabFragment");
				startActivity(startIntent);
				finish();
			}
		});
		btnSaveForLater.setOnClickListener(view -> actionSaveForLater());
		btnSaveForLater.setContentDescription(getString(R.string.accessability_save_offer));
	}
   /**
    * Save for later uses the same status update as the favourite link.
    */
   private void actionSaveForLater() {
		saveOffer(distributedOfferId);
   }
   /**
    * With true, which only checkout Use Now passes, this finds the offer among the order's
    * applicable offers. If no offer is applied yet, it applies this one; otherwise it removes the
    * applied one first, and onOrderOfferRemoveSuccess then applies this one. With false, offers
    * with no purchase types or only INTEGRATED get the mobile-order message, and the rest get the
    * USE_OFFER confirm dialog. A true argument outside checkout mode takes no action.
    */
   private void actionUseNow(boolean isComingFromPage) {
		if(isComingFromPage){// Applies the promo code offer
			if(isComingFromCheckoutPage){
				selectedOrderOffer = getValidPromoOffer();
				if(selectedOrderOffer !=null){
					if(OrderManager.getOrderManagerInstance().getAppliedOfferId()==null){
						applyOrderOffer();
					}else {
						removeOrderOffer();
					}
				}else{
					showPromoOfferErrorDialog();
			    }
		    }
      }else {
			if (isStandaloneNotAvailable()) {
				disableRedeemButtonWithError();
			} else {
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.USE_OFFER, getResources().getString(R.string.use_offer_message));
			}
    }
	}
	/**
	 * Reports a denied coupon to segment analytics, using a minimal OrderOffer holding only the
	 * offer id and title. Does nothing before setupDisplayOfferData has run.
	 */
	private void callSegmentEventError(String message) {
		if (selectedOfferItem != null) {
			OrderOffer offers = new OrderOffer();
			offers.setOfferId(selectedOfferItem.offerId);
			offers.setTitle(selectedOfferItem.itemTitle);
			SegmentEvents.getInstance().callCouponDeniedView(getApplicationContext(),offers, message);
		}
	}

	// Applies the text styles to the views of this activity
	private void setupFontsFamily(){
		// Applies the shared text styles by role: title, descriptions, action links, redeem button
		// and the two checkout buttons.
		CommonUtils.setTextViewStyle(getApplicationContext(), offerTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerShortDescTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		CommonUtils.setTextViewStyle(getApplicationContext(), offerLongDescTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
		CommonUtils.setTextViewStyle(getApplicationContext(), offerExpireDate, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		CommonUtils.setTextViewStyle(getApplicationContext(), txtShare, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
		CommonUtils.setTextViewStyle(getApplicationContext(), txtRedeem, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
		CommonUtils.setTextViewStyle(getApplicationContext(), txtFavorite, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
		CommonUtils.setTextViewStyle(getApplicationContext(), txtDelete, TextViewUtils.TextViewTypes.OFFER_DETAILS_ACTIONS);
		CommonUtils.setTextViewStyle(getApplicationContext(), btnStartRedeemOffer, TextViewUtils.TextViewTypes.REDEEM_OFFER_BUTTON);
		btnUseNow.setContentDescription(CommonUtils.getFormattedText(getString(R.string.use_now)));
		CommonUtils.setTextViewStyle(getApplicationContext(), btnUseNow, TextViewUtils.TextViewTypes.BUTTON);

		btnSaveForLater.setContentDescription(CommonUtils.getFormattedText(getString(R.string.accessability_save_offer)));
		CommonUtils.setTextViewStyle(getApplicationContext(), btnSaveForLater, TextViewUtils.TextViewTypes.BUTTON);
	}

	private void setupActionBar() {
		// The titles are cleared so the toolbar shows only the custom back arrow, which
		// onOptionsItemSelected routes to onBackPressed.
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_details);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// Clear the titles
			mToolbar.setTitle("");
			actionBar.setTitle("");
			actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this,R.drawable.nav_back));
		}
	}

	private void callMarkAsReadService() {
		// Only offers whose itemStatus is "NEW" are marked read. itemStatus is dereferenced
		// directly, so it must be non-null once an offer is present.
		if(this.selectedOffer!=null && this.selectedOffer.itemStatus.equalsIgnoreCase("NEW")) {
			offerMarkAsRead();
		}
	}

	/* Click Actions Handler methods */

	private void showPromoOfferErrorDialog() {
		// Shown when the offer is not among the order's applicable offers, which includes the case
		// where the order offer response has not arrived yet. It reports the denial to analytics
		// when the brand enables it.
		if (appContext.getBrand().isSegmentEventsTrackEnabled()) {
			callSegmentEventError(getApplicationContext().getString(R.string.promo_code_pre_intro));
		}
		FragmentManager fm = getSupportFragmentManager();
		PromoCodeErrorFragment promoCodeErrorFragment = new PromoCodeErrorFragment();
		promoCodeErrorFragment.setData(selectedOffer.itemTitle, new PromoCodeErrorFragment.onPromoCodeNavigationListener() {
			@Override
			public void onPromoCodeNavigationDone() {
				// Leaving the error fragment tells the check-in result screen about the promo
				// action, then closes this screen.
				broadcastPromoCodeActions();
				finish();
			}
		});
		promoCodeErrorFragment.show(fm, "EMPTY_TAG");
	}
	private OrderOffer getValidPromoOffer() {
		// Searches the applicable offers in order and returns the first whose distributed id
		// matches case-insensitively. For example, ids "A" and "B" with distributedOfferId "b"
		// return the second entry. A missing, empty or null response gives null.
		if(OrderManager.getOrderManagerInstance()!=null && orderOffersResponse !=null && orderOffersResponse.getApplicableOffers() !=null && !orderOffersResponse.getApplicableOffers().isEmpty()) {
			for (int i = 0; i < orderOffersResponse.getApplicableOffers().size(); i++) {
				if (orderOffersResponse.getApplicableOffers().get(i).getDistributedOfferId().equalsIgnoreCase(distributedOfferId)) {
					return orderOffersResponse.getApplicableOffers().get(i);
				}
			}
		}
      return null;
	}
	/**
	 * Without a network it shows the NO_INTERNET dialog. Without a service it binds one, and the
	 * connection callback calls back here. With a service it shows progress, sends the order's
	 * offer request, and either callback closes the progress dialog.
	 */
	public void getOrderOffers() {
		if (CommonUtils.isConnectionAvailable(this)) {
			if (orderOffersService != null) {
				orderOffersService.setOrderOffersListener(this);
				try {
					showProgressDialog(getString(R.string.prog_title_get_offer_items));
					orderOffersService.getOrderOffers(OrderManager.getOrderManagerInstance().getOrderOfferRequest());
				} catch (IncentivioException e) {
					stopProgressDialog();
					// GENERIC_ERROR RETRY only repeats a request recorded in the state fields, so
					// this fetch is not repeated by it.
					CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
				}
			}else{
				Intent serviceToStart = new Intent(this, OrderOffersService.class);
				bindService(serviceToStart, orderOffersServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}else{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
		}
	}
	@Override
	public void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse) {
		// Stores the response for getValidPromoOffer. No buttons change here, so the result is
		// used on the next Use Now tap.
		this.orderOffersResponse=orderOffersResponse;
		stopProgressDialog();
	}
	@Override
	public void onGetOrderOffersError(IncentivioException exception) {
		stopProgressDialog();
	}

	// Order offer apply and remove service calls

	private void applyOrderOffer() {
		// Builds the apply request from selectedOrderOffer, the current location, local time and
		// order type, and sends it with the order id. If the service is missing, it binds one and
		// the connection reruns this method.
		if (CommonUtils.isConnectionAvailable(this)) {
		  if (orderOfferApplyService != null) {
			try {
				OrderOfferApplyRequest request = new OrderOfferApplyRequest();
			    request.setDistributedOfferId(selectedOrderOffer.getDistributedOfferId());
				request.setOfferId(selectedOrderOffer.getOfferId());
				// Reads getCurrentLocation directly, without the default-location fallback that
				// userRedeemOffer and getActivityBasedContent use.
				request.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
				request.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
				request.setLocalDateTime(CommonUtils.getCurrentDateTime());
				request.setOrderOptionType(CommonUtils.getOrderTypeOptionName());
				showProgressDialog(getString(R.string.prog_title_apply_offer));
				orderOfferApplyService.applyOrderOffers(request, OrderManager.getOrderManagerInstance().getOrderID());
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.e(TAG, e.getErrorMessage());
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
			  }
			}else{
				Intent serviceToStart = new Intent(this, OrderOfferApplyService.class);
				bindService(serviceToStart, orderOffersApplyServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}else{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
		}
	}
	@Override
	public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse response) {
		// On success it closes the progress dialog, broadcasts the promo action and closes the
		// screen so the checkout screen can refresh.
		stopProgressDialog();
		broadcastPromoCodeActions();
		finish();
	}
	@Override
	public void onGetOrderOfferApplyError(IncentivioException exception) {
		// The description is resolved once and used for both the analytics event and the toast;
		// the screen stays open.
		String errorMsg = exception.getErrorDescription(this);
		if (appContext.getBrand().isSegmentEventsTrackEnabled()) {
			callSegmentEventError(errorMsg);
		}
		stopProgressDialog();
		Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
	}

	// Removes the currently applied offer
	private void removeOrderOffer() {
		// Removes the offer id that OrderManager holds as applied from the current order. Its
		// success callback goes straight on to applyOrderOffer, so replacing an offer takes two
		// calls in sequence.
		if (CommonUtils.isConnectionAvailable(this)) {
		 if (orderOfferRemoveService != null) {
			 orderOfferRemoveService.setOrderOfferRemoveListener(this);
			try {
				OrderOfferRemoveRequest request = new OrderOfferRemoveRequest();
				request.setOfferId(OrderManager.getOrderManagerInstance().getAppliedOfferId());
				showProgressDialog(getString(R.string.prog_title_remove_offer));
				orderOfferRemoveService.removeOrderOffers(request,OrderManager.getOrderManagerInstance().getOrderID());
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.e(TAG, e.getErrorMessage());
			  }
			}else{
				Intent serviceToStart = new Intent(this, OrderOfferRemoveService.class);
				bindService(serviceToStart, orderOffersRemoveServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}else{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
		}
	}
	@Override
	public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse response) {
		// Second half of a replace: once the old offer is gone, the selectedOrderOffer chosen
		// earlier is applied.
		applyOrderOffer();// Apply the selected offer
	}
	@Override
	public void onOrderOfferRemoveError(IncentivioException exception) {
        stopProgressDialog();
        Log.e(TAG, exception.getErrorMessage());
        // This error is shown as CUSTOM_ERROR, so OK leaves the screen only if isAllowBackPress
        // was set earlier.
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,getString(R.string.error_message_order_offer_remove));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");
		if(isVideoWebViewEnabled){
			injectCSS();
		}else{
			if(isLoadingImage){
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadImage();
					}
				}, 150);
			}
		}
		CommonUtils.centerActionBarTitle(this);
	}

	private void postToTwitter() {
		// Uses the bitmap already on screen when a local Uri can be made from it. Otherwise it
		// downloads the image with ImageLoader and publishes once loading completes; a failed
		// download never reaches publish.
		Uri localBitmapUri = CommonUtils.getLocalBitmapUri(offerImageView);
		if (localBitmapUri != null) {
			// Use image from screen buffer
			try {
				publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),appContext.getBrand().getTwitterConsumerSecret(),offerTitleTextView.getText().toString(),localBitmapUri,getTheBrandURL());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.v(TAG,"Exception Occurred: "+e.getMessage());
				Toast.makeText(OfferDetailActivity.this, "Exception Occurred: "+e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
		} else {
			// Load image from the web
			showProgressDialog(getString(R.string.prog_title_post_twitter));
			ImageLoader.getInstance().loadImage(CommonUtils.generateImageUri(this.imageUrl),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The progress dialog is closed before publishing, so a malformed-URL
							// toast does not appear under a spinner.
							Uri localBitmapUri = CommonUtils
									.getLocalBitmapUri(loadedImage);
							stopProgressDialog();
							try {
								publishToTwitter(appContext.getBrand().getTwitterConsumerKey(),appContext.getBrand().getTwitterConsumerSecret(),offerTitleTextView.getText().toString(),localBitmapUri,getTheBrandURL());
							} catch (MalformedURLException e) {
									e.printStackTrace();
									Log.v(TAG,"Exception Occurred: "+e.getMessage());
									Toast.makeText(OfferDetailActivity.this, "Exception Occurred: "+e.getMessage(), Toast.LENGTH_LONG).show();
								}
						
						}
					});
		}
	}

	private void postToFb() {
		// Passes a null image Uri when no image URL was found in setupDisplayOfferData.
		publishToFacebook(offerTitleTextView.getText().toString(), offerShortDescTextView.getText().toString(),this.imageUrl != null ? Uri.parse(this.imageUrl) : null,getTheBrandURL());
	}

	/**
	 * Returns the brand URL when the brand and its URL are both present, and a fixed default
	 * otherwise.
	 */
	private String getTheBrandURL() {
		String theURL = "http://www.loyalty.example";
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand()!=null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl()!=null){
			theURL = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl();
		}
		return theURL;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Deactivate Listeners & Unbind services.
		try{
			unbindService(orderOffersRemoveServiceConnection);
		}catch (Exception exception){
			Log.v(TAG,"Exception Occurred:"+exception.getMessage());
			exception.printStackTrace();
		}
		try{
			unbindService(orderOffersApplyServiceConnection);
		}catch (Exception exception){
			Log.v(TAG,"Exception Occurred:"+exception.getMessage());
			exception.printStackTrace();
		}
		try{
			unbindService(orderOffersServiceConnection);
		}catch (Exception exception){
			Log.v(TAG,"Exception Occurred:"+exception.getMessage());
			exception.printStackTrace();
		}

		try{
			// The application-level content service is unbound here, but the distributed offer
			// service stays with the shared holder.
			appContext.unbindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
			if(blurDrawable!=null){
				blurDrawable.recycleBitmaps();
				blurDrawable = null;
			}
			if(relativeLayout!=null){
				BlurDrawable layoutBlurDrawable = (BlurDrawable) relativeLayout.getBackground();
				relativeLayout.setBackgroundResource(0);
				if(layoutBlurDrawable!=null) {
					layoutBlurDrawable.setCallback(null);
					layoutBlurDrawable.recycleBitmaps();
				}
			}
			// The bitmap is recycled only when ImageLoader reported success. The cast assumes a
			// BitmapDrawable; any other drawable type throws, and the catch below logs it.
			if(offerImageView!=null){
				BitmapDrawable imageDrawable = (BitmapDrawable) offerImageView.getDrawable();
				offerImageView.setBackgroundResource(0);
				if(imageDrawable!=null){
					imageDrawable.setCallback(null);
					if (isImageLoaded){
						imageDrawable.getBitmap().recycle();
					}
				}
			}
		}catch (Exception exception){
			Log.v(TAG,"Exception Occurred:"+exception.getMessage());
			exception.printStackTrace();
		}
		Log.v(TAG,"Destroying Offer Detail Activity.");
		// super.onDestroy runs last, after the connections and bitmaps are released.
		super.onDestroy();
	}

	/**
	 * The redeem link is disabled to block repeat taps and is enabled again only by the redeem
	 * error callback. With a connected service it redeems at once; otherwise it binds, and the
	 * holder listener runs userRedeemOffer when the service connects.
	 */
	private void useOffer() {
		viewRedeem.setEnabled(false);
		if(ServiceConnectionsHolder.getInstance().isDistributedOfferRedeemServiceConnected()){
			distributedOfferRedeemService = ServiceConnectionsHolder.getInstance().getDistributedOfferRedeemService();
			if(distributedOfferRedeemService!=null){
				distributedOfferRedeemService.setDistributedOfferRedeemListener(OfferDetailActivity.this);
				userRedeemOffer();
			}
		}else{
			appContext.bindService(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
		}
	}

	private void userRedeemOffer() {
		// The flag is set before the network check, so RETRY on the NO_INTERNET dialog repeats the
		// redemption.
		isRequestedToRedeem = true;
		if(CommonUtils.isConnectionAvailable(this)) {
			try { 
				if (distributedOfferRedeemService != null) {
					HashMap<String, ArrayList<String>> receiptItemIDList = new HashMap<String, ArrayList<String>>();
					// Falls back to the application's default location when no last-known location
					// exists, so the request always carries coordinates.
					Location location = LocationUtil.getInstance().getLastKnownLocation();
					if(location == null){
						location = appContext.getDefaultLocation();
					}
					// The receipt map is always empty and the fifth argument is null, so only
					// time, coordinates and the distributed offer id identify the redemption.
					DistributedOfferRedeemRequest redeemRequest = new DistributedOfferRedeemRequest(CommonUtils.getCurrentDateTime(),String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()),this.distributedOfferId,null,receiptItemIDList);
					distributedOfferRedeemService.redeemDistributedOfferById(redeemRequest);
					showProgressDialog(getString(R.string.prog_title_redeem_offer));
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(TAG,"Exception Occurred:: "+e.getErrorMessage());
				e.printStackTrace();
			}
		}else{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
		}
	}

	/* Offer Delete Methods */
	private void deleteOffer(String distributedOfferId) {
		// The mode is set only after the request call returns, and it is also set on the offline
		// path so RETRY knows to repeat the delete. With no service, nothing is sent and the mode
		// stays as it was.
		if (CommonUtils.isConnectionAvailable(this)) {
			DistributedOfferStatusUpdateRequest request = new DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED");
			try {
				if (distributedOfferService != null) {
					distributedOfferService.updateDistributedOfferStatus(request);
					offerUpdateRequestMode = "DELETED";
					showProgressDialog(getString(R.string.prog_title_delete_offer));
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(TAG,"Exception Occurred:: "+e.getErrorMessage());
				e.printStackTrace();
			}
		} else {
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
			offerUpdateRequestMode = "DELETED";
		}
	}


	/**
	 * Unbinds the redeem service, then shows the use-offer bottom sheet with the title, ids, code,
	 * code format and check-in position it needs to display the code.
	 */
	private void openUseOfferFragment() {
		appContext.unbindService(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
		UseOfferBottomSheetFragment cardBottomSheetFragment = new UseOfferBottomSheetFragment();
		Bundle args = new Bundle();
		args.putString("message_title", this.selectedOffer.itemTitle);
		args.putString("distributed_offer_id", this.distributedOfferId);
		args.putString("OfferID", this.selectedOffer.offerId);
		args.putString("offer_code", this.selectedOffer.offerCode);
		args.putString("code_format", this.selectedOffer.codeFormat);
		args.putInt("checkin.result.position", offerPosition);
		args.putBoolean("from_checkin_result", is_from_check_in_result);

		cardBottomSheetFragment.setArguments(args);
		cardBottomSheetFragment.show(getSupportFragmentManager(), "cardBottomSheetFragment");
	}

	/* Save Offer Methods */
	private void saveOffer(String distributedOfferId) {
		// Same flow as deleteOffer with "SAVED"; the result is handled by the SAVED branch of the
		// status callbacks.
		if (CommonUtils.isConnectionAvailable(this)) {
			DistributedOfferStatusUpdateRequest request = new DistributedOfferStatusUpdateRequest(distributedOfferId, "SAVED");
			try {
				if (distributedOfferService != null) {
					distributedOfferService.updateDistributedOfferStatus(request);
					offerUpdateRequestMode = "SAVED";
					showProgressDialog(getString(R.string.prog_title_save_offer));
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(TAG,"Exception Occurred:: "+e.getErrorMessage());
				e.printStackTrace();
			}
		} else {
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
			offerUpdateRequestMode = "SAVED";
		}
	}

	/**
	 * Sends the READ status update. The local broadcast with the offer id is sent in every case,
	 * even offline or without a service, so list screens update at once.
	 */
	private void offerMarkAsRead() {
		if (CommonUtils.isConnectionAvailable(this)) {
			DistributedOfferStatusUpdateRequest request = new DistributedOfferStatusUpdateRequest(this.distributedOfferId, "READ");
			try {
				if (distributedOfferService != null) {
					distributedOfferService.updateDistributedOfferStatus(request);
					offerUpdateRequestMode = "READ";
					showProgressDialog(getString(R.string.prog_title_mark_as_read));
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(TAG,"Exception Occurred:: "+e.getErrorMessage());
				e.printStackTrace();
			}
		} else {
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
			offerUpdateRequestMode = "READ";
		}
		Intent intent = new Intent().setAction("messages_offers_update");
		intent.putExtra("extra_key_for_offer_id",this.distributedOfferId);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		// Location updates start here and stop in onPause. With no authentication session, the
		// brand's login flow decides whether to open sign-in directly or ask the main screen to do
		// it by broadcast; either way this screen closes.
		super.onResume();	
		LocationUtil.getInstance().startLocationUpdates();
		videoEnabledWebView.onResume();
		if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
			Log.d(TAG, "[OnResume] No user session.");
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
				// Go to sign in activity
				Intent intent = new Intent(this, SignInActivity.class);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				startActivity(intent);
			} else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
				// Tell main activity to launch signin activity
				Intent intent = new Intent().setAction("open_sign_in");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			finish();
		}
	}
	@Override
	protected void onPause() {
		// Location updates stop before super.onPause, matching the start in onResume.
		LocationUtil.getInstance().stopLocationUpdates();
		super.onPause();
		videoEnabledWebView.onPause();
	}
    
	/**
	 * Runs the same branches as actionUseNow, but picks the checkout path from
	 * isComingFromCheckoutPage instead of a parameter.
	 */
	private void applyOfferNow() {
		if(isComingFromCheckoutPage){
			selectedOrderOffer = getValidPromoOffer();
			if(selectedOrderOffer !=null){
				if(OrderManager.getOrderManagerInstance().getAppliedOfferId()==null){
					applyOrderOffer();
				}else {
					removeOrderOffer();
				}
			}else{
				showPromoOfferErrorDialog();
			}
		}else{
			if (isStandaloneNotAvailable()) {
				disableRedeemButtonWithError();
			} else {
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.USE_OFFER, getResources().getString(R.string.use_offer_message));
			}
		}
	}

	/* Social Media Listener */
	@Override
	public void onSocialMediaResponse(SocialMediaType type, SocialMediaResponseState state) {
		// Only successful shares count. A Facebook success requests content for "socialmedia:fb"
		// and a Twitter success for "socialmedia:tw"; other states and types are only logged.
		Log.v(TAG,"[onSocialMediaResponse] Received Social Media response:Type::"+type+" ::State::"+state);
		switch (type){
			case FB:
				if(state==SocialMediaResponseState.SUCCESS){
					getActivityBasedContent("socialmedia:fb");
				}
				break;
			case TWITTER:
				if(state==SocialMediaResponseState.SUCCESS){
					getActivityBasedContent("socialmedia:tw");
				}
				break;
		}
	}

	private void getActivityBasedContent(String eventName) {
		// Both fields are stored before the network check, so RETRY can repeat this exact event.
		isRequestingActivityBasedContent=true;
		requestedActivityBasedEventName = eventName;
		if(CommonUtils.isConnectionAvailable(this)) {
			Location location = LocationUtil.getInstance().getLastKnownLocation();
			if (location == null) {
				location = appContext.getDefaultLocation();
			}
			try {
				if (activityBasedContentService != null) {
					String offerIndicator = "OFF";
					// The macro value is the offer id prefixed with "LOF" for loyalty offers and
					// "OFF" for others. For example, a non-loyalty offer with id 42 shared on
					// Facebook gives a map of "socialmedia:fb" to a list holding "OFF:42".
					if (selectedOffer.isLoyaltyOffer) {
						offerIndicator = "LOF";
					}
					List<String> offerList = new ArrayList<String>();
					offerList.add(offerIndicator + ":" + selectedOffer.offerId);
					HashMap<String, ArrayList<String>> dynamicMacrosMap = new HashMap<String, ArrayList<String>>();
					// The cast to ArrayList holds because offerList was created as an ArrayList
					// just above.
					dynamicMacrosMap.put(eventName, (ArrayList<String>) offerList);
					ActivityBasedContentRequest abcRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),CommonUtils.getCurrentDateTime(), dynamicMacrosMap);
					activityBasedContentService.getActivityBasedContents(abcRequest);
					showProgressDialog(getString(R.string.prog_title_app_content));
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				e.printStackTrace();
			}
		}else{ 
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
		}
	}

	/* System Event handling methods */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow goes through onBackPressed, so it follows the same exit rules as
		// the system back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if(appContext.getBrand().isBottomTabMenuEnabled()){
			finish();
		}else{
			if (webChromeClient == null || !webChromeClient.onBackPressed()) {
				if (is_from_check_in_result) {
					finish();
				} else {
					backToHome();
				}
			}
		}
	}
	
	private void backToHome() {
		 // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
		 // above it.
		 Intent upIntent = new Intent(OfferDetailActivity.this, MainActivity.class);
		 upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 startActivity(upIntent);
		 finish();
	}

	/**
	 * Thin wrappers over the base class's custom progress dialog, so every request here uses one
	 * progress style.
	 */
	private void showProgressDialog(String progMessage) {
    	showCustomProgressDialog(progMessage);
    }
    private void stopProgressDialog() {
    	closeCustomProgressDialog();
    }

	private boolean isStandaloneNotAvailable() {
		// True for a missing or empty list, or for exactly one INTEGRATED entry. For example,
		// [INTEGRATED] gives true, while [STANDALONE] or [INTEGRATED, STANDALONE] give false.
		if(selectedOffer.purchaseTypes==null || selectedOffer.purchaseTypes.size()<=0){
			return true;
		}else if(selectedOffer.purchaseTypes.size()==1 && selectedOffer.purchaseTypes.get(0).name().equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)){
			return true;
		}
		return false;
	}
	
	private void checkPurchaseTypes() {
		// Only lists of one or two entries are looked at, and a null or "EXPIRED" status skips the
		// check. For example, [STANDALONE, INTEGRATED] with status "NEW" sets both flags, while a
		// three-entry list sets neither.
		if (selectedOffer.purchaseTypes != null && selectedOffer.purchaseTypes.size() > 0 && offerStatus != null && !offerStatus.equalsIgnoreCase("EXPIRED")) {
			if (selectedOffer.purchaseTypes.size() == 1) {
				String purchaseType = selectedOffer.purchaseTypes.get(0).name();
				if (purchaseType.equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
					isHasIntegratedType = true;
				} else if (purchaseType.equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
					isHasStandaloneType = true;
				}
			} else if (selectedOffer.purchaseTypes.size() == 2) {
				String purchaseType1 = selectedOffer.purchaseTypes.get(0).name();
				String purchaseType2 = selectedOffer.purchaseTypes.get(1).name();
				if (purchaseType1.equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
					isHasIntegratedType = true;
				} else if (purchaseType1.equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
					isHasStandaloneType = true;
				}
				if (purchaseType2.equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)) {
					isHasIntegratedType = true;
				} else if (purchaseType2.equalsIgnoreCase(PURCHASE_TYPE_STANDALONE)) {
					isHasStandaloneType = true;
				}
			}
		}
	}

	private boolean isHasPurchaseTypes() {
		// True for a single INTEGRATED entry, or for two entries whose first is STANDALONE. A null
		// or expired status, or any other list shape, gives false.
		if(selectedOffer.purchaseTypes==null || selectedOffer.purchaseTypes.size()<=0 || offerStatus==null || offerStatus.equalsIgnoreCase("EXPIRED") ){
			return false;
		}else if(selectedOffer.purchaseTypes.size()==1 ){
			if(selectedOffer.purchaseTypes.get(0).name().equalsIgnoreCase(PURCHASE_TYPE_INTEGRATED)){
				return true;
			}
		}else if(selectedOffer.purchaseTypes.size()==2 && selectedOffer.purchaseTypes.get(0).name().equalsIgnoreCase(PURCHASE_TYPE_STANDALONE) ){
			return true;
		}
		return false;
	}
	// Notifies the user when qualifying standalone items are not available
	private void disableRedeemButtonWithError() {
		// Only shows the CUSTOM_ERROR dialog with the mobile-order message; no button state
		// changes here.
		CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_apply_to_mobile_order_message_text));
	}
	
	/** Web View Methods **/

    private void loadImage(){
		// Marks a load in progress so a rotation restarts it. This loads the medium image only,
		// without the small-image fallback. Success records isImageLoaded for the bitmap recycling
		// in onDestroy, and failure shows the default store image.
		isLoadingImage = true;
		ImageLoader.getInstance().displayImage(
				CommonUtils.generateImageUri(selectedOffer.itemMediumImage),
				offerImageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						Log.v(TAG,"[OfferDetailActivity:onDistributedOfferServiceSuccess:ImageLoader]Image Loaded:"+imageUri);
						isImageLoaded = true;
						hideProgressVisibleImageView();
						offerImageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						hideProgressVisibleImageView();
						offerImageView.setImageResource(R.drawable.img_store_default);
					}
				});
    }

	private void hideProgressVisibleImageView() {
		// Swaps the spinner for the image, whichever way the load ended.
		progressBar.setVisibility(View.GONE);
		offerImageView.setVisibility(View.VISIBLE);
	}

	private void setUpWebViewForVideo(String videoUrl) {
		// Hides the image and shows the WebView. The chrome client gets the image container and
		// the custom view container, so it can move the video between them when fullscreen is
		// toggled.
		isVideoWebViewEnabled = true;
	    offerImageView.setVisibility(View.GONE);
		videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
		videoEnabledWebView.setVisibility(View.VISIBLE);
	    webChromeClient = new VideoEnabledWebChromeClient(imageContainerFrameLayout, customViewContainer);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
		{
			@Override
			public void toggledFullscreen(boolean fullscreen)
			{
				// Adjust the window flags and system UI for the full-screen change
				if (fullscreen)
				{
					// Fullscreen adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the system
					// bars. Leaving it clears both flags, restores the bars and shows the image
					// container again.
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						//noinspection all
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
				else
				{
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						//noinspection all
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					if(imageContainerFrameLayout !=null){
						imageContainerFrameLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		videoEnabledWebView.setWebChromeClient(webChromeClient);
		videoEnabledWebView.setWebViewClient(new InsideWebViewClient());
		// JavaScript must be on for the script built into getWebViewContent and for injectCSS.
		videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
		videoEnabledWebView.getSettings().setAppCacheEnabled(true);
		// The base URL follows the video host found in the HTML, so relative URLs inside the embed
		// resolve against that host.
		String baseUrl = "http://youtube.com/";
		if(videoUrl.contains("vimeo.com")){
			baseUrl = "http://vimeo.com/";
		}
		videoEnabledWebView.loadDataWithBaseURL(baseUrl,videoUrl, "text/html", "UTF-8",null);
	}
    
    private String getWebViewContent(String embedVideo) {
		// Wraps the embedded video in a transparent container page
		String html = "<html><head><style type=\"text/css\">"
				+ getCSS()
				+ "</style></head>"
				+ "<body style=\"background-color:transparent\">"
				+ "<div class=\"video-container\" style=\"background-color:transparent\">"
				+ embedVideo
				+ "</div>"
				+ "<script>document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');"+
    			"var checkurl = document.getElementsByTagName('iframe')[0].src;"+
    			"var isyoutube = checkurl.search(\"youtube\");"+
    			"var isvimeo = checkurl.search(\"vimeo\");"+
    			"if (isyoutube > 0 || isvimeo > 0) {"+
    			"var value = document.getElementsByTagName('iframe')[0].src;"+
    			"var info = \"?showinfo = 0\";"+
    			"var embedUrl = value + info;"+
    			"document.getElementsByTagName('iframe')[0].src = embedUrl + \"&modestbranding=1\";"+
    			"var final = document.getElementsByTagName('iframe')[0].src;}</script>" +
				"</body></html>";

		return html;
	}
    
    private String getCSS() {
		// Portrait (width smaller than height) gives a 200px container with a 200px iframe.
		// Landscape or square gives a 280px container with a full-height iframe. For example, a
		// 1080x1920 display gets the portrait values. The zero-height container reserves its space
		// through padding-top.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int width = size.x;
		final int height = size.y;
		String iFrameHeight = "200px";
		String containerHeight = "200px";
		if(width<height){}else{
			containerHeight = "280px";
			iFrameHeight = "100%";
		}
		return "body {margin: 0px;}" + ".video-container {position: relative;" + "padding-bottom: 0;"
				+ "padding-top: " + containerHeight + ";" + "height: 0;" + "overflow: hidden;}"
				+ ".video-container iframe," + ".video-container object," + ".video-container embed {"
				+ "position: absolute;" + "top: 0;" + "left: 0;" + "width: 100%;" + "height: "+iFrameHeight+";}";
	}
    
    private void injectCSS() {
	    // Appends a new style element to the page head through a javascript: URL. Each rotation
	    // adds another one, and the latest wins because later rules of equal specificity override
	    // earlier ones.
	    videoEnabledWebView.loadUrl("javascript:(function() {" +
	    		"var parent = document.getElementsByTagName('head').item(0);" +
	    		"var style = document.createElement('style');" +
	    		"style.type = 'text/css';" +
	    		"style.innerHTML = '"+ getCSS() +"';" +
	    		"parent.appendChild(style)" +
	    		"})()");
    }
    
    /**
     * Keeps link navigation inside the WebView by loading the URL itself and returning true. It
     * hides the progress bar once a page has finished loading.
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

	private void goToSignInActivity() {
		// Asks the main screen by broadcast to open sign-in, then closes this screen.
		Intent intent = new Intent().setAction("open_sign_in");
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	    finish();
	}
	/* SDK Listener callbacks */
	@Override
	public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
		// Branches on offerUpdateRequestMode. Delete and save act only when the response status
		// code is 200: toast, list update, refresh broadcast and close. READ just broadcasts the
		// refresh. Any other status code closes the progress dialog and leaves the screen as it
		// is.
		stopProgressDialog();
		if (this.offerUpdateRequestMode.equalsIgnoreCase("DELETED")) {
			if (200 == offerStatusUpdateResponse.getStatusCode()) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_LONG).show();
				// The size check guards remove(offerPosition). For example, with three offers and
				// position 3, nothing is removed.
				if(is_from_check_in_result && IncentivioAplication.getIncentivioAplicationInstance().getOfferList().size() >offerPosition){
					List<DistributedOfferResponse> offerList = IncentivioAplication.getIncentivioAplicationInstance().getOfferList();
					// remove an Offer from List for display because it is deleted now
					offerList.remove(offerPosition);
					IncentivioAplication.getIncentivioAplicationInstance().setOfferList(offerList);
				}	
				broadcastToRefreshMessageFragment();
				finish();
			}
		} else if (this.offerUpdateRequestMode.equalsIgnoreCase("SAVED")) {
			if (200 == offerStatusUpdateResponse.getStatusCode()) {
			    Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_saved_successfully_message), Toast.LENGTH_LONG).show();
			    if(is_from_check_in_result){
					List<DistributedOfferResponse> offerList = IncentivioAplication.getIncentivioAplicationInstance().getOfferList();
					// remove an Offer from List for display because it is saved Now
					if(offerList!=null && !offerList.isEmpty()){
						offerList.remove(offerPosition);	
					}
					IncentivioAplication.getIncentivioAplicationInstance().setOfferList(offerList);
			    }
				//  Broadcast to refresh the Messages/Offers Fragment
				broadcastToRefreshMessageFragment();
				// Saving from checkout also notifies the check-in result screen about the promo
				// action.
				if(isComingFromCheckoutPage){
					broadcastPromoCodeActions();
				}
				finish();
			}
		} else if (this.offerUpdateRequestMode.equalsIgnoreCase("READ")) {
			Log.v(TAG,"Offer status changed to read.");
			broadcastToRefreshMessageFragment();
		}
	}
	@Override
	public void onDistributedOfferUpdateStatusError(IncentivioException incentivioException) {
		// Shows a toast naming the failed action, then a GENERIC_ERROR dialog whose RETRY repeats
		// the request named by offerUpdateRequestMode.
		stopProgressDialog();
		if(this.offerUpdateRequestMode.equalsIgnoreCase("SAVED")){
			Log.d(TAG, "Error result received for save offer");
			Toast.makeText(getApplicationContext(), "Error occurred while try to save the offer.", Toast.LENGTH_LONG).show();
		}else if(this.offerUpdateRequestMode.equalsIgnoreCase("DELETED")){
			Log.d(TAG, "Error result received for delete offer");
			Toast.makeText(getApplicationContext(), "Error occurred while try to delete the offer.", Toast.LENGTH_LONG).show();
		}else if(this.offerUpdateRequestMode.equalsIgnoreCase("READ")){
			Log.d(TAG, "Error result received for change status for read offer");
		}
		CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
	}

	@Override
	public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {
		stopProgressDialog();
		// Clearing the flag lets RETRY fall through to the redeem and status-update branches
		// again.
		this.isRequestingActivityBasedContent = false;
		appContext.setMessageList(activityBasedContentResponse.getMessageList().getMessages());
		appContext.setOfferList(activityBasedContentResponse.getOfferList().getOffers());
		// The shared lists are replaced with the response. The result screen opens only if either
		// list has entries, and it is labelled Twitter for "socialmedia:tw" and Facebook for
		// anything else.
		if (!appContext.getMessageList().isEmpty() || !appContext.getOfferList().isEmpty()) {
			Intent intent = new Intent(this,CheckInResultActivity.class);
			intent.putExtra("cameFrom", "offer");
			intent.putExtra("postId", distributedOfferId);
			intent.putExtra("socialMediaName", "socialmedia:tw".equals(requestedActivityBasedEventName) ? "Twitter" : "Facebook");
			startActivity(intent);
		}
		broadcastToRefreshMessageFragment();
	}
	@Override
	public void onActivityBasedContentServiceError(IncentivioException incentivioException) {
		stopProgressDialog();
		Toast.makeText(getApplicationContext(), "Check in result loading failed",	Toast.LENGTH_LONG).show();
		Log.d(TAG, "Check in result loading failed");
		// Token errors, "invalid_token" or "unauthorized", send the user to sign-in; any other
		// error shows a GENERIC_ERROR dialog with RETRY.
		if(!incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") &&
				!incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")){
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
		}else{
			goToSignInActivity();
		}
	}

	@Override
	public void onDistributedOfferRedeemServiceSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
		stopProgressDialog();
		// The redeem flag is cleared so RETRY stops repeating the redemption. The offer at
		// offerPosition is removed from the shared list for check-in results, and the bottom sheet
		// then shows the code.
		this.isRequestedToRedeem = false;
		// remove an Offer from List for display because it is redeemed
		if(is_from_check_in_result){
			List<DistributedOfferResponse> offerList = IncentivioAplication.getIncentivioAplicationInstance().getOfferList();
			offerList.remove(offerPosition);
			IncentivioAplication.getIncentivioAplicationInstance().setOfferList(offerList);
		}	
		Toast.makeText(getApplicationContext(), getString(R.string.toast_offer_redeemed_successfully_message),	Toast.LENGTH_LONG).show();
		broadcastToRefreshMessageFragment();
		openUseOfferFragment();
	}

	@Override
	public void onDistributedOfferRedeemServiceError(IncentivioException incentivioException) {
		stopProgressDialog();
		// The redeem link is enabled again for another attempt. The error message is matched to a
		// specific dialog for unmatched rules or too few points, with a generic text for anything
		// else, except that token errors go to sign-in.
		viewRedeem.setEnabled(true);
		Log.d(TAG, "Error result received for redeem offer. Error Message::" + incentivioException.getErrorMessage()+ " |Error Description::" + incentivioException.getErrorDescription());
		if (!incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") && !incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
			if (incentivioException.getErrorMessage() != null && incentivioException.getErrorMessage().equalsIgnoreCase("REDEMPTION_RULES_DONT_MATCH")) {
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_redemption_rules_not_match_message_text));
			} else if (incentivioException.getErrorMessage() != null && incentivioException.getErrorMessage().equalsIgnoreCase("INSUFFICIENT_POINTS")) {
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_insufficient_points_to_redeem_message_text));
			} else {
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.redeem_offer_generic_error_message_text));
			}
		}else{
			goToSignInActivity();
		}
	}

	/**
	 * Tells the messages fragment, by local broadcast, to reload after a status change.
	 */
	private void broadcastToRefreshMessageFragment(){
		Intent intent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	/**
	 * Tells the check-in result screen, by local broadcast, that a promo code was applied, saved
	 * or abandoned.
	 */
	private void broadcastPromoCodeActions(){
		Intent intent = new Intent().setAction("com.ce.android.base.app.fragment.CheckInResultFragment.promo_code_actions");
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/* Activity transition */
	@Override
	public void startActivity(Intent intent) {
		// Every start of an activity, including those made from this class, plays the slide-up
		// animation.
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
		// Every close plays the slide-back animation after super.finish.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	private void checkForExternalStoragePermissions(){
		// From Android M on, both storage permissions must already be granted for sharing to go
		// ahead here. Otherwise both are requested under REQUEST_EXTERNAL_STORAGE. Older versions
		// grant them at install, so sharing goes ahead at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) &&
					(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)){
				Log.v(TAG,"External Storage Permissions granted.");
				processSocialShareItem(socialShareType);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
			}
		}else{ //Android Version below Marshmallow need not check for permission. Already permission is granted at installation.
			Log.v(TAG,"Lower than Android 6.");
			processSocialShareItem(socialShareType);
		}
	}

	/**
	 * Maps the chosen share target to its publish method; CANCEL only logs.
	 */
	private void processSocialShareItem(ShareOptionFragmentBottom.SocialShareType socialShareType){
		switch (socialShareType){
			case FACEBOOK:
				postToFb();
				break;
			case TWITTER:
				postToTwitter();
				break;
			case CANCEL:
				Log.v(TAG,"Social share dialog canceled.");
				break;
		}
	}
}
