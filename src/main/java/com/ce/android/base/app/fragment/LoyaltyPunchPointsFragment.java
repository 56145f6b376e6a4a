/*
 * Shows the user's loyalty point history as a paged list with pull-to-refresh. The list is fetched
 * from the PointService taken in onCreate, and results come back through the PointHistoryListener
 * callbacks. onResume and the swipe gesture call onRefresh, which resets paging and the list and
 * then requests page 0. Reaching the end of the list requests the next page while isLoading is
 * false and the paging reports more pages. Success appends filtered entries to the list the
 * adapter shows, and failures step the page counter back. Brand and app-config flags decide which
 * buttons and text blocks are visible.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchPointsAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyPunchPointsFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener, PointHistoryListener {

	private static final String TAG = LoyaltyPunchPointsFragment.class.getSimpleName();
	/**
	 * redeemButton sits beside memberCardButton, and SingleRedeemButton sits in its own layout;
	 * onCreateView shows one of the two layouts depending on isLoyaltyCardInDrawer.
	 */
	private Button memberCardButton, redeemButton, SingleRedeemButton;
	private ListView listView;
	private View noResultView;
	private ImageView pointsImageView;
	private ImageView scrollIndicator;
	private LoyaltyPunchPointsAdaptor adapter;
	/**
	 * This is the list the adapter renders. onRefresh replaces it and the adapter together, and
	 * onPointHistoryServiceSuccess appends to it, so the adapter must always wrap this same
	 * instance.
	 */
	private List<PointHistory> pointHistoryList = new ArrayList<PointHistory>();
	/**
	 * null means nothing has been requested since the last refresh, so the next load starts at
	 * page 0. Otherwise it holds the page size and current page, taken from the last server
	 * response.
	 */
	private Paging paging = null;
	/**
	 * Blocks overlapping requests. makeUIShowHide sets it to true before a request, and the
	 * success or error callback clears it.
	 */
	private boolean isLoading = false;
	private SwipeRefreshLayout swipeLayout;
	private PointService pointService;
	private LinearLayout singleRedeemButtonLayout;
	private LinearLayout redeemAndCardButtonLayout;
	
	/**
	 * Only a RETRY press on a dialog other than CUSTOM_ERROR does anything. It restarts from the
	 * first page unless a request is already in flight.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
				CustomAlertDialogType type) {
			if(type != CustomAlertDialogType.CUSTOM_ERROR){
				switch(buttonEvent){
				case RETRY:
					if(!isLoading){
						swipeLayout.setRefreshing(true);
						onRefresh();
					}
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The holder may return null. In that case no request is ever sent, and loadPointsHistory
		// only clears the loading state.
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if(pointService != null)
			pointService.setPointHistoryListener(this);
	}

	@Override
	public void onDestroy() {
		// Detaching the listener keeps responses that arrive after destruction from reaching this
		// fragment's views.
		if(pointService != null)
			pointService.setPointHistoryListener(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loyalty_punch_points_card, container, false);
		TextView descriptionText = (TextView)view.findViewById(R.id.points_description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), descriptionText, TextViewTypes.SHORT_DESCRIPTION);
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled())
			descriptionText.setVisibility(View.GONE);
		else
			descriptionText.setVisibility(View.VISIBLE);

		final TextView tvExpiredLabel = (TextView)view.findViewById(R.id.tv_expired_label);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvExpiredLabel, TextViewTypes.LABELS);

		final TextView tvDateLabel = (TextView)view.findViewById(R.id.date_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvDateLabel, TextViewTypes.TITLE);
		tvDateLabel.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		final TextView tvDescriptionTextLabel = (TextView)view.findViewById(R.id.description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvDescriptionTextLabel, TextViewTypes.TITLE);
		tvDescriptionTextLabel.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		pointsImageView = (ImageView)view.findViewById(R.id.iv_punch);
		pointsImageView.setOnClickListener(this);
		
		scrollIndicator = (ImageView)view.findViewById(R.id.iv_scroll_indicator);
		scrollIndicator.setOnClickListener(this);

		redeemButton = (Button)view.findViewById(R.id.redeem_punch);
		redeemButton.setOnClickListener(this);
		SingleRedeemButton = (Button)view.findViewById(R.id.redeem_punch_single_button);
		SingleRedeemButton.setOnClickListener(this);
		memberCardButton = (Button)view.findViewById(R.id.memberCard_button);
		memberCardButton.setOnClickListener(this);

		CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), redeemButton, TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton, TextViewTypes.BUTTON);		
		
		if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled()){
			
			SingleRedeemButton.setVisibility(View.GONE);
			redeemButton.setVisibility(View.GONE);
		}
			
		listView = (ListView)view.findViewById(R.id.pointList);
		listView.setOnScrollListener(this);
		// Inflated without a parent so it can serve as a list footer; onRefresh removes it from
		// the list.
		noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
		swipeLayout.setOnRefreshListener(this);

		singleRedeemButtonLayout = (LinearLayout)view.findViewById(R.id.linearLayout6);
		redeemAndCardButtonLayout = (LinearLayout)view.findViewById(R.id.linearLayout5);

		final LinearLayout layoutUpperText = (LinearLayout) view.findViewById(R.id.expire_text_layout);
		final TextView tvPunchHeadingText = (TextView) view.findViewById(R.id.custom_loyalty_header);
		final TextView tvPunchDescriptionHeading = (TextView) view.findViewById(R.id.custom_points_description_header);
		final TextView tvPunchDescriptionListItem1 = (TextView)view.findViewById(R.id.custom_points_description1);
		final TextView tvPunchDescriptionListItem2 = (TextView)view.findViewById(R.id.custom_points_description2);
		final TextView tvPunchDescriptionListItem3 = (TextView)view.findViewById(R.id.custom_points_description3);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionListItem1, TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionListItem2, TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionListItem3, TextViewTypes.CUSTOM_POINTS_DESCRIPTION);

		final TextView tvPunchDescriptionListItem4 = (TextView)view.findViewById(R.id.custom_points_description4);
		final TextView tvPunchDescriptionListItem5 = (TextView)view.findViewById(R.id.custom_points_description5);
		final TextView tvPunchDescriptionListItem6 = (TextView)view.findViewById(R.id.custom_points_description6);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionListItem4, TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionListItem5, TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionListItem6, TextViewTypes.SHORT_DESCRIPTION);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchHeadingText, TextViewTypes.POINT_CARD_TITLES);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvPunchDescriptionHeading, TextViewTypes.POINT_CARD_TITLES);
		final LinearLayout layoutPunchDescription = (LinearLayout) view.findViewById(R.id.custom_points_description_layout);
		final View divider = view.findViewById(R.id.divider_below);

		// A custom points card hides the expiry text block and shows the custom heading, the
		// description block and the divider instead.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomPointsCardEnabled()) {
			layoutUpperText.setVisibility(View.GONE);
			tvPunchHeadingText.setVisibility(View.VISIBLE);
			layoutPunchDescription.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}

		// In drawer mode the redeem and member-card pair is shown; otherwise only the single
		// redeem button is shown.
		if(isLoyaltyCardInDrawer()){
			singleRedeemButtonLayout.setVisibility(View.GONE);
			redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
		} else {
			singleRedeemButtonLayout.setVisibility(View.VISIBLE);
			redeemAndCardButtonLayout.setVisibility(View.GONE);
		}

		swipeLayout.setColorSchemeResources(R.color.progress_black,
				R.color.progress_gray,
				R.color.progress_black,
				R.color.progress_gray);
		return view;
	}

	@Override
	public void onRefresh() {
		// Clearing paging makes loadPointsHistory start again at page 0. The new list and adapter
		// drop every entry loaded earlier.
		paging = null;
		pointHistoryList = new ArrayList<PointHistory>();
		adapter = new LoyaltyPunchPointsAdaptor(getActivity(), pointHistoryList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		loadPointsHistory();
		listView.removeFooterView(noResultView);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The history is rebuilt from the first page every time the fragment resumes, including
		// the first time it is shown.
		onRefresh();
	}

	/**
	 * isLoading always takes the argument. Hiding the list and showing the spinner happen only
	 * while paging is on page 0, so later pages load with the list still visible.
	 */
	private void makeUIShowHide(boolean isLoading){

		this.isLoading = isLoading;
		if(paging != null && paging.getCurrentPage() == 0 ){
			if(isLoading){
				listView.setVisibility(View.GONE);
				swipeLayout.setRefreshing(true);
				this.isLoading = true;
			}
			else{
				listView.setVisibility(View.VISIBLE);
				swipeLayout.setRefreshing(false);
				this.isLoading = false;
			}
		}
	}

	private void loadPointsHistory(){
		// Without a network the NO_INTERNET dialog is shown and paging is left unchanged; the
		// dialog's RETRY goes through onRefresh.
		if(!CommonUtils.isConnectionAvailable(getActivity())) {
			CommonUtils.displayAlertDialog(getFragmentManager(), 
					customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
			return;
		}
		if(!isLoading && pointService != null){
			// Example: after a refresh, paging is null, so page 0 is requested with 20 items per
			// page. Once a response sets currentPage to 0, the next load advances it to 1.
			if(paging == null){
				paging = new Paging();
				paging.setCount(20);
				paging.setCurrentPage(0);
			}else{
				paging.setCurrentPage(paging.getCurrentPage() + 1);
			}

			try {
				// Marking the fragment as loading before the call keeps onScroll from starting a
				// second request while this one is pending.
				PointHistoryRequest pointHistoryRequest = new PointHistoryRequest(paging);
				makeUIShowHide(true);
				pointService.getPointHistory(pointHistoryRequest);
			} catch (IncentivioException e) {
				e.printStackTrace();
				makeUIShowHide(false);
				// Undoes the page advance, so the next attempt asks for the same page again.
				paging.setCurrentPage(paging.getCurrentPage() - 1);
				CommonUtils.displayAlertDialog(getFragmentManager(), 
						customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
			}		

		}else{
			// Reached when isLoading is already true or pointService is null. This clears
			// isLoading and, on page 0, shows the list and stops the spinner.
			makeUIShowHide(false);		
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires once the last row is visible. Example: firstVisibleItem 0, visibleItemCount 10 and
		// totalItemCount 10 gives 10 >= 10.
		if (!isLoading && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
			// Example: with totalPages 3 and currentPage 1, 3 > 2 so page 2 is loaded. At
			// currentPage 2, 3 > 3 is false, so loading stops. The adapter check skips loading
			// before onRefresh has set up an adapter.
			if(paging == null || paging.getTotalPages() > paging.getCurrentPage() + 1){
				if(adapter != null){
					Log.d(TAG, "[OnScroll] Loading points history.");
					loadPointsHistory();						
				}				
			}

		}

		scrollShowHide(visibleItemCount, totalItemCount, firstVisibleItem);
	}
	
	private void scrollShowHide(int visibleItemCount, int totalItemCount, int firstVisibleItem){
		// The indicator's parent is hidden once the last row is visible and shown again when more
		// rows lie below. The visibility checks make the animation start only on the change from
		// INVISIBLE to VISIBLE, not on every scroll callback.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			if(((View) scrollIndicator.getParent()).getVisibility() == View.VISIBLE){
				scrollIndicator.clearAnimation();
				((View) scrollIndicator.getParent()).setVisibility(View.INVISIBLE);
			}
		}else{
			if(((View) scrollIndicator.getParent()).getVisibility() == View.INVISIBLE){
				scrollIndicator.clearAnimation();
				// Drops from 80dp above its resting place after a 100ms delay, bouncing over one
				// second. setFillAfter keeps it at the end position.
				TranslateAnimation tanim = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
		        tanim.setStartOffset(100);
		        tanim.setDuration(1000);
		        tanim.setFillAfter(true);
		        tanim.setInterpolator(new BounceInterpolator());
	
		        scrollIndicator.startAnimation(tanim);
		        ((View) scrollIndicator.getParent()).setVisibility(View.VISIBLE);
	    	}
		}
	}
	
	@Override
	public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse) {
		// A null response adds nothing and undoes the page advance made by loadPointsHistory.
		if(pointHistoryResponse == null) {
			Log.d(TAG, "Empty result for point history");
			makeUIShowHide(false);
			paging.setCurrentPage(paging.getCurrentPage() - 1);
		}else{
			// The server's paging replaces the local one, so onScroll's totalPages and currentPage
			// come from the latest response.
			paging = pointHistoryResponse.getPaging();
			if(pointHistoryResponse.getLoyaltyHistories() != null) {
				// Entries already in the list are dropped first.
				for (PointHistory pointHistory : getNonDuplicateValues(pointHistoryResponse.getLoyaltyHistories())) {
					// Entries whose original points parse to 0, or whose status is EXPIRED in any
					// case, are not shown. A non-numeric points value makes parseInt throw
					// NumberFormatException here.
					if (Integer.parseInt(pointHistory.getOriginalPoints()) != 0 && !pointHistory.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {
						pointHistoryList.add(pointHistory);
					}
				}
			}
			// The adapter holds pointHistoryList, so notifying it is enough to show the appended
			// rows.
			adapter.notifyDataSetChanged();
			listView.requestLayout();
			makeUIShowHide(false);
		}
	}

	@Override
	public void onPointHistoryServiceError(IncentivioException error) {
		// Undoes the page advance so the same page is requested next time.
		if(paging != null)
			paging.setCurrentPage(paging.getCurrentPage() - 1);
		
		// invalid_token or unauthorized in the description hands off to the auth-failure flow. The
		// two not-found messages count as an empty history. Any other error shows the generic
		// dialog, whose RETRY refreshes.
		if (error != null && error.getErrorDescription() != null
				&& (error.getErrorDescription().equalsIgnoreCase("invalid_token") || error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
			CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());					
		} else 	if(error != null && error.getErrorMessage() != null &&
				(error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") || 
				error.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND"))){
			// No history yet: no error dialog is shown
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), 
					customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
		}
		// The loading state is reset here whatever the page, unlike makeUIShowHide, which touches
		// the views only on page 0.
		listView.setVisibility(View.VISIBLE);
		swipeLayout.setRefreshing(false);		
		isLoading = false;
	}

	/**
	 * Keeps the entries of a new page that pointHistoryList does not already contain, compared
	 * with PointHistory.equals through contains. Entries within the same page are not compared
	 * with each other.
	 */
	private List<PointHistory> getNonDuplicateValues(List<PointHistory> pointHistories) {

		List<PointHistory> pHistoryList = new ArrayList<PointHistory>();

		for (PointHistory existingPointHistory : pointHistories) {
			if(!pointHistoryList.contains(existingPointHistory)) {
				pHistoryList.add(existingPointHistory);
			}
		}

		return pHistoryList;
	}
	
	@Override
	public void onClick(View view) {

		// Both redeem buttons open the messages screen with the loyalty-offer flag set; the
		// member-card button opens LoyaltyCardFragment by name.
		if(view == redeemButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
			intent.putExtra("messages_fragment_loyalty_offer_key", true);		
			getActivity().startActivity(intent);

		}else if(view == SingleRedeemButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
			intent.putExtra("messages_fragment_loyalty_offer_key", true);		
			getActivity().startActivity(intent);

		}else if(view == memberCardButton) {
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
			getActivity().startActivity(intent);
			
		}else if(view == scrollIndicator){
			// Posting runs the jump on the list's message queue. It selects the last adapter row,
			// which scrolls the list to its end.
			listView.post(new Runnable() {
				
				@Override
				public void run() {
					listView.setSelection(adapter.getCount() - 1);
				}
			});
			
		}else if(view == pointsImageView){			
			((FragmentHostActivity)getActivity()).replaceFragment(new LoyaltyPunchFragment(), "Loyalty", getString(R.string.title_loyalty_punches), false, true);
		}
	}	

	/**
	 * Returns true when the brand puts the loyalty ID button on the home screen. Otherwise the app
	 * config decides, where a null isLoyaltyCard counts as true, and with no app config at all the
	 * result is false.
	 */
	public boolean isLoyaltyCardInDrawer() {
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome()) {
			return true;
		}
		AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
		if (appConfigResponse != null) {
			return appConfigResponse.isLoyaltyCard() == null || appConfigResponse.isLoyaltyCard();
		} else {
			return false;
		}
	}
  
}
