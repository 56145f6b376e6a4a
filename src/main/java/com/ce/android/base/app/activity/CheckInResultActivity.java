/*
 * Shows the distributed messages and offers held on the shared application instance, and lets the
 * user open each entry or swipe it away to delete it. onCreate reads the intent extras to pick the
 * title and registers a service-connection listener. onResume builds the adapter from the shared
 * message and offer lists: messages come first, then offers, so an offer's index is its adapter
 * position minus the message count. A swipe records the target id and position, then either calls
 * the bound distributed service or binds it and lets onServiceConnected resume the call. The
 * status listeners remove the entry from the shared list and rebuild the adapter; onDestroy sets
 * both shared lists to null.
 */
package com.ce.android.base.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CheckInResultArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Serves as both the swipe-to-delete listener and the item-click listener of its own adapter, and
 * is re-attached each time the adapter is rebuilt in onResume or loadContentList.
 */
public class CheckInResultActivity extends RootActivity implements SwipeToDeleteListener, AdapterView.OnItemClickListener
{
	private static final String TAG = CheckInResultActivity.class.getSimpleName();

	/**
	 * Assigned in onResume, not in onCreate, so it stays null until the first resume; onDestroy,
	 * onActivityResult and the delete listeners all dereference it.
	 */
	IncentivioAplication appContext;


	private TextView noResultNotificationTextView;
	private ListView resultView;


	LinearLayout progressLinear = null;
	/**
	 * These three are filled from the cameFrom, postId and socialMediaName extras, and only when
	 * cameFrom is present.
	 */
	String cameFromView = null;
	String postId = null;
	String socialMediaName = null;
	/**
	 * When non-null, each onResume starts location updates and leaves the loading layout as the
	 * layout defines it; when null, the loading layout is hidden.
	 */
	private String checkInCode = null;

	private CheckInResultArrayAdaptor adapter;

	

	//Message Delete
	private DistributedMessageService distributedMessageService = null;
	

	//Offer Delete
	private DistributedOfferService distributedOfferService = null;

	/**
	 * These flags pick which delete the dialog's Retry button repeats; the message delete is
	 * checked first when both are set. They are reset to false only in the success callbacks.
	 */
	private boolean isMessageDeleteInProgress = false;
	private boolean isOfferDeleteInProgress = false;
	/**
	 * Ids of the pending deletes, kept so the call can be issued again on retry or once the
	 * service binds. Each is set back to null only after a success callback.
	 */
	private String messageIDToBeDeleted = null;
	private String offerIDToBeDeleted = null;
	/**
	 * A message position is an adapter position and also its index in the message list, because
	 * messages come first. An offer position is stored relative to the offer list. The value -1
	 * means no target, and the success callback then skips removal.
	 */
	private int messagePositionToDelete = -1;
	private int offerPositionToDelete = -1;

	private TextView actionBarTitle; 

	//Survey selected values
	private String selectedSurveyID = null;
	/**
	 * Together with selectedSurveyID, these are copied from the clicked survey message in
	 * onItemClick and read by openSurveyActivity, so they hold the last survey chosen.
	 */
	private String selectedShortDescription = null;
	private String selectedLongDescription = null;
	private String selectedMessageTitle = null;
	private String selectedMessageId = null;
	private String selectedMessageStatus = null;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme must be set before super.onCreate and setContentView so the layout inflates
		// with it.
		setTheme(com.ce.android.base.app.R.style.AppThemeMaterial);
		super.onCreate(savedInstanceState);
		setContentView(com.ce.android.base.app.R.layout.check_in_result_card);
		// This must run before the extras are read: it assigns actionBarTitle, whose text the
		// branches below then replace.
		initActionBar();
		noResultNotificationTextView = (TextView) findViewById(com.ce.android.base.app.R.id.noResultNotification);
		CommonUtils.setTextViewStyle(getApplicationContext(), noResultNotificationTextView, TextViewUtils.TextViewTypes.LABELS);
		progressLinear = (LinearLayout)findViewById(com.ce.android.base.app.R.id.loading_layout);
		resultView = (ListView) findViewById(com.ce.android.base.app.R.id.CheckInResultList);
		Bundle extras = getIntent().getExtras();
		// If the intent carries no extras at all, no dialog is shown and the default title from
		// initActionBar stays.
		if(extras != null)
		{
			if(extras.containsKey("checkInCode"))
			{
				actionBarTitle.setText(R.string.check_in_result_page_header);
				checkInCode = extras.getString("checkInCode");
			}
			// When both keys are present, the content title wins because it is set second. The
			// else branch shows the invalid-data dialog only when neither key was supplied.
			if(extras.containsKey("cameFrom"))
			{
				actionBarTitle.setText(R.string.content);
				cameFromView = extras.getString("cameFrom");
				postId = extras.getString("postId");
				socialMediaName = extras.getString("socialMediaName");
			}
			else if(checkInCode == null)
			{
				// The dialog's only button finishes the activity, so the screen is never used
				// without a code or an origin.
				AlertDialog.Builder builder = new AlertDialog.Builder(CheckInResultActivity.this);
				builder.setMessage("Invalid data found");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						CheckInResultActivity.this.finish();
					}
				});
				builder.show();
			}
		}
		// Set listener to capture and properly handle service connection events
		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
	}


	/**
	 * Hides the support action bar and shows the custom title bar from the layout instead. Upper
	 * case takes priority over lower case, and camel case is applied last with all-caps turned
	 * off, so it overrides both. The lower-case and camel-case conversions change only the text
	 * present at this point, so a title set later in onCreate is not converted, while a setAllCaps
	 * setting stays in effect.
	 */
	private void initActionBar() {
		findViewById(R.id.action_bar_material).setVisibility(View.VISIBLE);
		if(getSupportActionBar() != null){
			getSupportActionBar().hide();
		}

		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		actionBarTitle.setText(R.string.content);
		setTitle(R.string.content);


		if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
			actionBarTitle.setAllCaps(true);
		}else if (CommonUtils.isGiftCardTitleLowerCaseEnabled())
		{
			actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
		}

		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
			actionBarTitle.setAllCaps(false);
			final String camelCaseText = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
			actionBarTitle.setText(camelCaseText);
		}



		ImageButton backButton = (ImageButton)findViewById(R.id.action_bar_back_image_button);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// finish is overridden below, so this button also plays the back transition.
				finish();
			}
		});

	}

	@Override
	protected void onResume() 
	{
		// The adapter is rebuilt on every resume from the current shared lists, so changes to
		// those lists made while paused are shown on return.
		super.onResume();

		// get the Incentivio Application Instance
		appContext = IncentivioAplication.getIncentivioAplicationInstance();


		// The adapter receives the message list before the offer list; the offer-index arithmetic
		// elsewhere depends on that order.
		adapter = new CheckInResultArrayAdaptor(getApplicationContext(),appContext.getMessageList(),appContext.getOfferList());
		adapter.setSwipeToDeleteListener(this);
		resultView.setAdapter(adapter);
		resultView.setOnItemClickListener(this);

		if(checkInCode != null)
		{
			// Start location update.
			LocationUtil.getInstance().startLocationUpdates();
		}
		else
		{
			progressLinear.setVisibility(View.GONE);
			// Both shared lists must be non-null here, because size() is called on them directly.
			if(appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0)
			{
				showErrorNotification(getString(R.string.no_offers_result_message));
			}
		}
	}



	@Override
	protected void onPause() 
	{
		// Paired with the start in onResume. Stopping is unconditional, even when no check-in code
		// started updates.
		LocationUtil.getInstance().stopLocationUpdates(); // Stop location updates
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		switch (item.getItemId()) 
		{
			// The Up action navigates to the parent activity declared for this activity, rather
			// than simply finishing it.
			case android.R.id.home:
				// This method is called when the up button is pressed.
				NavUtils.navigateUpFromSameTask(this);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Shows only the notice text; the list stays visible unless the caller hides it, as
	 * onActivityResult does.
	 */
	private void showErrorNotification(String message)
	{
		noResultNotificationTextView.setText(message);
		noResultNotificationTextView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() 
	{
		// Clears the shared results so a later screen does not reuse them. Code that reads the
		// lists afterwards must allow for null.
		appContext.setMessageList(null);
		appContext.setOfferList(null);
		super.onDestroy();
	}


	/**
	 * Id and position are stored before the branch, so the call can be resumed once the service
	 * binds. If the service reports connected but returns null, nothing is sent and no progress
	 * dialog appears.
	 */
	@Override
	public void onSwipeToDeleteItemClicked(Object viewObject, int position) 
	{
		Object object = adapter.getItem(position);
		if(object != null && object instanceof DistributedMessageResponse)
		{
			DistributedMessageResponse messageResponse = (DistributedMessageResponse) object;
			messagePositionToDelete = position;
			messageIDToBeDeleted = messageResponse.getDistributedMessageId();
			if(ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected())
			{
				distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
				if(distributedMessageService != null)
				{
					distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
					deleteMessage(messageResponse.getDistributedMessageId());
				}
			}
			else
			{
				// Bind the distributed message service
				IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
				messageIDToBeDeleted = messageResponse.getDistributedMessageId();
			}
		}

		else if(object != null && object instanceof DistributedOfferResponse)
		{
			DistributedOfferResponse offerResponse = (DistributedOfferResponse) object;

			// For example, with 3 messages a swipe at adapter position 4 targets offer index 1.
			offerPositionToDelete = position - adapter.getMessageCount();
			offerIDToBeDeleted = offerResponse.getDistributedOfferId();

			if(ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected())
			{
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
				if(distributedOfferService != null)
				{
					distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
					deleteOffer(offerResponse.getDistributedOfferId());
				}
			}
			else
			{
				// Bind the distributed offer service
				IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_OFFER_SERVICE);
				offerIDToBeDeleted = offerResponse.getDistributedOfferId();
			}
		}
	}

	/**
	 * Survey messages, matched by type without regard to case, open SurveyPageActivity for a
	 * result. Other messages open MessageDetailActivity, and offers open OfferDetailActivity.
	 * getMessageType must not return null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{

		Log.v(TAG, "ItemClicked at position:"+position);
		Intent n = null;
		Object object = adapter.getItem(position);
		if(object != null && object instanceof DistributedMessageResponse)
		{
			DistributedMessageResponse messageResponse = (DistributedMessageResponse) object;
			if (messageResponse.getMessageType().equalsIgnoreCase("SURVEY")) {
				selectedSurveyID = messageResponse.getSurveyId();
				selectedShortDescription = messageResponse.getShortDescription();
				selectedLongDescription = messageResponse.getLongDescription();
				selectedMessageTitle = messageResponse.getTitle();
				selectedMessageId = messageResponse.getDistributedMessageId();
				selectedMessageStatus = messageResponse.getStatus();
				openSurveyActivity(selectedShortDescription, selectedLongDescription);
			} else {
				n = new Intent(this, MessageDetailActivity.class);
				n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				n.putExtra("MessageID",messageResponse.getMessageId());
				n.putExtra("distributed_message_id", messageResponse.getDistributedMessageId());
				n.putExtra("from_checkin_result" , true);
				// For a message, the adapter position is also its index in the message list, since
				// messages come first.
				n.putExtra("checkin.result.position", position);
				startActivity(n);
			}
			
		}
		else if(object != null && object instanceof DistributedOfferResponse)
		{
			DistributedOfferResponse offerResponse = (DistributedOfferResponse) object;
			// For example, with 2 messages a tap at adapter position 2 is offer index 0.
			int offerPosition = position - adapter.getMessageCount();

			String status  = offerResponse.getStatus();
			// An expired offer has its status overwritten with EXPIRED on the response object
			// itself, so the entry in the shared list keeps that status too.
			if(adapter.isOfferExpired(offerResponse))
			{
				status = "EXPIRED";
			}
			offerResponse.setStatus(status);
			n = new Intent(this, OfferDetailActivity.class);
			n.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			n.putExtra("OfferID", offerResponse.getOfferId());
			n.putExtra("distributed_offer_id", offerResponse.getDistributedOfferId());
			n.putExtra("is_saved_offer", false);
			n.putExtra("is_expired_offer", false);
			n.putExtra("from_checkin_result" , true);
			n.putExtra("offer_status", status);
			n.putExtra("checkin.result.position", offerPosition);
			n.putExtra("offer_selected_content", CommonUtils.getSelectedOffer(offerResponse, null, null));
			startActivity(n);
		}
	}


	/**
	 * The two descriptions come in as parameters, and the remaining extras are read from the
	 * selected fields set by onItemClick. Request code 1024 is the one matched in
	 * onActivityResult.
	 */
	private void openSurveyActivity(String short_desc, String long_desc){
		Intent intent = new Intent(this, SurveyPageActivity.class);
		intent.putExtra("survey_short_description", short_desc);
		intent.putExtra("survey_long_description", long_desc);
		intent.putExtra("survey_id", selectedSurveyID);
		intent.putExtra("survey_title", selectedMessageTitle);
		intent.putExtra("message_id", selectedMessageId);
		intent.putExtra("message_status", selectedMessageStatus);
		startActivityForResult(intent, 1024);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only after a survey returns OK while the shared lists hold exactly one message and no
		// offers, meaning the survey was the only entry. The list is then hidden and the empty
		// notice shown, but the shared list itself is not modified.
		if(resultCode == RESULT_OK){
			//If message clicked is survey then back from survey on completion
			if(requestCode==1024 && appContext.getMessageList().size()==1 && appContext.getOfferList().size()==0 ){
				resultView.setVisibility(View.GONE);
				showErrorNotification(getString(R.string.no_offers_result_message));
			}
		}


	}

	@Override
	public void startActivity(Intent intent) {
		// Both start overrides play the upward transition after every launch, including those from
		// onItemClick and openSurveyActivity.
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(CheckInResultActivity.this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(CheckInResultActivity.this);
	}

	@Override
	public void onBackPressed() {
		// Routing back through finish makes the back transition play here as well.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(CheckInResultActivity.this);
	}

	// //// MESSAGE DELETE CONTINUUM - BEGINS HERE /////

	/**
	 * Delete offer from the server when a tap on Delete button is initiated by the user
	 * @param distributedMessageID
	 */
	private void deleteOffer(String distributedMessageID)
	{
		// Without a connection, the NO_INTERNET dialog is shown and the flag is set, so the
		// dialog's Retry calls this method again.
		if(CommonUtils.isConnectionAvailable(this))
		{
			// The request pairs the id with the DELETED status. The outcome arrives later in
			// distributedOfferUpdateStatusListener, not as a return value.
			DistributedOfferStatusUpdateRequest offerDelete = new DistributedOfferStatusUpdateRequest(distributedMessageID, "DELETED");
			try
			{
				if(distributedOfferService != null)
				{
					distributedOfferService.updateDistributedOfferStatus(offerDelete);
					// The progress dialog is shown only after the request is handed to the
					// service; it is closed in either listener callback.
					showProgressDialog(getString(R.string.prog_title_delete_offer));
					isOfferDeleteInProgress = true;
				}
			}
			catch (IncentivioException e) 
			{
				stopProgressDialog();
				Log.v(TAG, "Exception Occurred:: "+e.getErrorMessage());
				e.printStackTrace();
				// The flag is kept true on failure so customAlertDialogListener's Retry picks this
				// delete.
				isOfferDeleteInProgress = true;
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
			}
		}
		else
		{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
			isOfferDeleteInProgress = true;
		}
	}

	/**
	 * Delete message from the server when a tap on Delete button is initiated by the user
	 * @param distributedMessageID
	 */
	private void deleteMessage(String distributedMessageID)
	{
		// Mirrors deleteOffer for messages: no connection shows NO_INTERNET, a thrown exception
		// shows GENERIC_ERROR, and both leave the flag set for Retry.
		if(CommonUtils.isConnectionAvailable(this))
		{
			DistributedMessageStatusUpdateRequest messageDelete = new DistributedMessageStatusUpdateRequest(distributedMessageID, "DELETED");
			try
			{
				if(distributedMessageService != null)
				{
					distributedMessageService.updateDistributedMessageStatus(messageDelete);
					showProgressDialog(getString(R.string.prog_title_delete_msg));
					isMessageDeleteInProgress = true;
				}
			}
			catch (IncentivioException e) 
			{
				stopProgressDialog();
				Log.v(TAG, "Exception Occurred:: "+e.getErrorMessage());
				e.printStackTrace();
				isMessageDeleteInProgress = true;
				CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
			}
		}
		else
		{
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,null);
			isMessageDeleteInProgress = true;
		}
	}

	// //// MESSAGE LISTENERS CONTINUUM - BEGINS HERE /////


	// Custom dialog listeners defined
	private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =  
			new CustomAlertDialog.CustomAlertDialogListener()
	{
		// Retries only for dialogs other than CUSTOM_ERROR and only on the RETRY button. A pending
		// message delete is retried before an offer delete.
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,CustomAlertDialog.CustomAlertDialogType alertDialogType)
		{
			if(alertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR)
			{
				if(buttonEvent == CustomAlertDialog.ButtonEvent.RETRY)
				{
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					if(isMessageDeleteInProgress)
					{
						if(messageIDToBeDeleted != null)
						{
							deleteMessage(messageIDToBeDeleted);
						}
					}
					else if(isOfferDeleteInProgress)
					{
						if(offerIDToBeDeleted != null)
						{
							deleteOffer(offerIDToBeDeleted);
						}
					}
				}
			}
		}
	};

	/**
	 * Listener to update the message after deleting
	 */
	private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener()
	{
		@Override
		public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse response) 
		{
			// The toast depends on an HTTP 200 status, but the removal and refresh below run for
			// any response delivered to this callback.
			stopProgressDialog();
			if(response != null && HttpURLConnection.HTTP_OK == response.getStatusCode())
			{
				Log.v(TAG, "Message deleted successfully. MessageID::"+messageIDToBeDeleted);
				//Show toast to IncentivioAplication.getContext()
				Toast.makeText(IncentivioAplication.getContext(),
						getString(R.string.toast_message_deleted_successfully_message),
						Toast.LENGTH_SHORT).show();
			}
			// Check if the list of Message delete position is valid
			if (messagePositionToDelete >= 0) 
			{
				// Set newly updated message list
				List<DistributedMessageResponse> updatedMessageList = appContext.getMessageList();
				// Removes by index, which is the adapter position recorded at swipe time.
				updatedMessageList.remove(messagePositionToDelete);
				appContext.setMessageList(updatedMessageList);
				
			}

			// Refresh the content list to fetch the latest list
			loadContentList();
			
			// Reset after the refresh, so a later Retry or service reconnect does not repeat this
			// delete.
			isMessageDeleteInProgress = false;
			messageIDToBeDeleted = null;

			//Check if both offer length and message list are 0
			if(appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0){
				// Covers the case where this delete removed the last remaining entry.
				showErrorNotification(getString(R.string.no_offers_result_message));
			}
		}

		@Override
		public void onDistributedMessageUpdateStatusError(IncentivioException updateStatusError) 
		{
			// The flag and id are left set, so Retry in the GENERIC_ERROR dialog sends the same
			// delete again.
			stopProgressDialog();

			Log.v(TAG, "Message Update to DELETE failed. \nException Occurred:: "+updateStatusError.getErrorMessage());
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
		}
	};

	/**
	 * Listener to update the offer after deleting
	 */
	private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener()
	{
		@Override
		public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) 
		{
			stopProgressDialog();
			if(response != null && HttpURLConnection.HTTP_OK == response.getStatusCode())
			{
				Log.v(TAG, "Offer deleted successfully. OfferID::"+offerIDToBeDeleted);
				//Show toast to IncentivioAplication.getContext()
				Toast.makeText(IncentivioAplication.getContext(),
						getString(R.string.toast_offer_deleted_successfully_message),
						Toast.LENGTH_SHORT).show();
			}
			// Check if the list of Offer delete position is valid
			if (offerPositionToDelete >= 0) 
			{
				// Set newly updated offer list
				List<DistributedOfferResponse> updatedOfferList = appContext.getOfferList();
				// Uses the offer-relative index computed at swipe time, not the adapter position.
				updatedOfferList.remove(offerPositionToDelete);
				appContext.setOfferList(updatedOfferList);
			}

			// Refresh the content list to fetch the latest list
			loadContentList();
			
			// Same reset as for messages, after the adapter is rebuilt.
			isOfferDeleteInProgress = false;
			offerIDToBeDeleted = null;

			//Check if both offer length and message list are 0
			if(appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0){
				showErrorNotification(getString(R.string.no_offers_result_message));
			}
		}

		@Override
		public void onDistributedOfferUpdateStatusError(IncentivioException updateStatusError) 
		{
			stopProgressDialog();

			Log.v(TAG, "Offer Update to DELETE failed. \nException Occurred:: "+updateStatusError.getErrorMessage());
			CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,null);
		}
	};


	/**
	 * Listener to capture the distributed Offer or Message service connection events
	 */
	private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener()
	{
		// Attaches the status listener whenever a service connects, then resumes any delete whose
		// id is still set. Because ids are cleared only on success, a delete that failed earlier
		// is also sent again on reconnect.
		@Override
		public void onServiceConnected(int serviceType) 
		{
			if(serviceType == Constants.DISTRIBUTED_MSG_SERVICE)
			{
				// Receives the connected service type, Set the distributed message service listener
				distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
				if(distributedMessageService != null)
				{
					// Set the Message update listener
					distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

					//Attempt call to update Message status only if a call was requested earlier when service was not bound.
					if(messageIDToBeDeleted != null)
					{
						deleteMessage(messageIDToBeDeleted);
					}
				}
			}
			else if(serviceType == Constants.DISTRIBUTED_OFFER_SERVICE)
			{
				// Receives the connected service type, Set the distributed offer service listener
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
				if(distributedOfferService != null)
				{
					// Set the Offer update listener
					distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);

					//Attempt call to update Offer status only if a call was requested earlier when service was not bound.
					if(offerIDToBeDeleted != null)
					{
						deleteOffer(offerIDToBeDeleted);
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(int serviceType) 
		{
			// With the reference set to null, deleteMessage and deleteOffer skip the request until
			// the service connects again.
			if(serviceType == Constants.DISTRIBUTED_MSG_SERVICE)
			{
				// Reset the message service to null
				distributedMessageService = null;
			}
			else if(serviceType == Constants.DISTRIBUTED_OFFER_SERVICE)
			{
				// Reset the offer service to null
				distributedOfferService = null;
			}
		}
	};
	
	/**
	 * Displays the Progress Dialog
	 * @param dialogMessage
	 */
	private void showProgressDialog(String dialogMessage)
	{
		showCustomProgressDialog(dialogMessage);
	}

	/**
	 * Stops the Progress Dialog
	 */
	private void stopProgressDialog()
	{
		closeCustomProgressDialog();
	}

	/**
	 * Function to load all messages and offers  to be displayed in the list
	 * for user to interact with.
	 * 
	 * It also sets the swipe to delete listener on the list adapter.
	 */
	private void loadContentList(){
		// Rebuilds the adapter from whatever the shared lists now hold; the null checks here only
		// protect the log counts.
		List<DistributedMessageResponse> messageList = appContext.getMessageList();
		List<DistributedOfferResponse> offerList = appContext.getOfferList();

		Log.d(TAG, "Messages : ["+(messageList != null ? messageList.size() : 0)+"] "
				+ "and Offers ["+(offerList != null ? offerList.size() : 0)
				+"]"
				+ "  available for your check-in code");
		adapter = new CheckInResultArrayAdaptor(getApplicationContext(),messageList,offerList);
		adapter.setSwipeToDeleteListener(CheckInResultActivity.this);
		resultView.setAdapter(adapter);
		resultView.setOnItemClickListener(CheckInResultActivity.this);
	}

	// //// MESSAGE LISTENERS CONTINUUM - ENDS HERE /////

	// //// MESSAGE DELETE CONTINUUM - ENDS HERE /////

}
