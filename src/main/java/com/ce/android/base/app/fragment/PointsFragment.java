/*
 * Shows a loyalty points card: the confirmed and pending balance, a member-since value, and a
 * paged list of point history entries below them. Each onResume or swipe-to-refresh clears the
 * list, resets paging to null and asks the shared point service for the balance. Whether the
 * balance succeeds or fails, its callback marks it loaded and requests the first history page, so
 * history never starts before the balance answer. Later pages are requested from onScroll near the
 * list end, one at a time, guarded by isLoading. Each history failure moves the page counter back
 * so the same page is asked for again. Brand and app-config flags set the styles and decide which
 * button rows and custom text blocks are visible.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.PointsArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.List;

public class PointsFragment extends BaseFragment implements AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener, PointBalanceListener, PointHistoryListener {


	private static final String TAG = "PointsFragment";
	/**
	 * Backs the adapter. Resume and refresh give it a new list rather than clearing it, and build
	 * a new adapter around that list so both point at the same object.
	 */
	private List<PointHistory> pointHistoryList = new ArrayList<>();

	private TextView pointBalanceTextView;
	private TextView pendingPointBalanceTextView;
	private TextView memberSinceTextView;
	private ListView listView;
	private PointsArrayAdaptor adapter;
	private View footerView;
	private View noResultView;
	/**
	 * Null means no page has been requested yet. The first request creates page 0 with a count of
	 * 20, and each history success replaces this with the paging returned by the server.
	 */
	private Paging paging = null; // initial value
	private PointService pointService;
	/**
	 * Set in onCreateView; setupPointsCountLabel later changes its text between the singular and
	 * plural captions.
	 */
	public TextView pointBalanceLbl;
	/**
	 * Blocks overlapping history requests. It is set before a request and cleared by either
	 * history callback, or at once when the request cannot be sent.
	 */
	private boolean isLoading = false;
	/**
	 * While false, onScroll requests no history, because the balance callback requests the first
	 * page itself.
	 */
	private boolean isPointBalanceLoaded = false;
	private SwipeRefreshLayout swipeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no service is available, the listeners are not set and every later load returns
		// without a request.
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if (pointService != null) {
			pointService.setPointBalanceListener(this);
			pointService.setPointHistoryListener(this);
		}
	}

	@Override
	public void onDestroy() {
		if (pointService != null) {
			// Clears both listeners so the service stops calling back into this fragment once it
			// is destroyed.
			pointService.setPointBalanceListener(null);
			pointService.setPointHistoryListener(null);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater mInflater = inflater;
		View view = mInflater.inflate(R.layout.points_card, container, false);
		final TextView pointsDescriptionTextView = (TextView) view.findViewById(R.id.points_description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointsDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		Button redeemPunchButtontop = (Button) view.findViewById(R.id.redeem_punch);
		Button redeemPunchButtontopsingle = (Button) view.findViewById(R.id.redeem_punch_single_button);
		Button memberCardButton = (Button) view.findViewById(R.id.memberCard_button);
		CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), redeemPunchButtontop, TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), redeemPunchButtontopsingle, TextViewUtils.TextViewTypes.BUTTON);
		// Opens the host activity on the loyalty card tab, chosen through the string extra.
		memberCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
				intent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
				getActivity().startActivity(intent);
			}
		});

		// Both redeem buttons, top and single, open the messages tab with the loyalty offer flag
		// set.
		redeemPunchButtontop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
				intent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
				intent.putExtra("messages_fragment_loyalty_offer_key", true);
				getActivity().startActivity(intent);
			}
		});

		redeemPunchButtontopsingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
				intent.putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
				intent.putExtra("messages_fragment_loyalty_offer_key", true);
				getActivity().startActivity(intent);
			}
		});

		LinearLayout loyaltyCardLayoutTop = (LinearLayout) view.findViewById(R.id.linearLayout6);
		LinearLayout loyaltyCardLayoutBelowTop = (LinearLayout) view.findViewById(R.id.linearLayout5);
		LinearLayout expireTextLayout = (LinearLayout) view.findViewById(R.id.expire_text_layout);
		TextView customLoyaltyHeader = (TextView) view.findViewById(R.id.custom_loyalty_header);
		TextView customPointDescriptionHeader = (TextView) view.findViewById(R.id.custom_points_description_header);
		TextView customPointDescription1 = (TextView) view.findViewById(R.id.custom_points_description1);
		TextView customPointDescription2 = (TextView) view.findViewById(R.id.custom_points_description2);
		TextView customPointDescription3 = (TextView) view.findViewById(R.id.custom_points_description3);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescription1, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescription2, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescription3, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
		TextView customPointDescription4 = (TextView) view.findViewById(R.id.custom_points_description4);
		TextView customPointDescription5 = (TextView) view.findViewById(R.id.custom_points_description5);
		TextView customPointDescription6 = (TextView) view.findViewById(R.id.custom_points_description6);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescription4, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescription5, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescription6, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customLoyaltyHeader, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				customPointDescriptionHeader, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);
		LinearLayout customPointsDescriptionLayout = (LinearLayout) view.findViewById(R.id.custom_points_description_layout);
		View dividerbelow = view.findViewById(R.id.divider_below);

		pointBalanceLbl = (TextView) view.findViewById(R.id.pointBalanceLbl);
		TextView pendingPointBalanceLbl = (TextView) view.findViewById(R.id.pendingPointBalanceLbl);
		TextView memberSinceLbl = (TextView) view.findViewById(R.id.memberSinceLbl);
		// With the custom points card, the labels use TITLE style, the expire text is hidden and
		// the custom header, description block and divider are shown. Otherwise those views keep
		// their layout visibility and the labels use LABELS style.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomPointsCardEnabled()) {
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
					pointBalanceLbl, TextViewUtils.TextViewTypes.TITLE);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
					pendingPointBalanceLbl, TextViewUtils.TextViewTypes.TITLE);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
					memberSinceLbl, TextViewUtils.TextViewTypes.TITLE);
			expireTextLayout.setVisibility(View.GONE);
			customLoyaltyHeader.setVisibility(View.VISIBLE);
			customPointsDescriptionLayout.setVisibility(View.VISIBLE);
			dividerbelow.setVisibility(View.VISIBLE);
		} else{
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
					pointBalanceLbl, TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
					pendingPointBalanceLbl, TextViewUtils.TextViewTypes.LABELS);
			CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
					memberSinceLbl, TextViewUtils.TextViewTypes.LABELS);
		}
		// Exactly one of the two loyalty card rows is shown here: the below-top row when the card
		// is in the drawer, otherwise the top row.
		if(isLoyaltyCardInDrawer()){
			loyaltyCardLayoutTop.setVisibility(View.GONE);
			loyaltyCardLayoutBelowTop.setVisibility(View.VISIBLE);
		}
		else{
			loyaltyCardLayoutTop.setVisibility(View.VISIBLE);
			loyaltyCardLayoutBelowTop.setVisibility(View.GONE);
		}
		// The ID card button on home also selects the below-top row, whatever the drawer check
		// gave.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome()){
			loyaltyCardLayoutTop.setVisibility(View.GONE);
			loyaltyCardLayoutBelowTop.setVisibility(View.VISIBLE);
		}
		// With redeem disabled, both redeem buttons are hidden. The below-top row is then visible
		// only for the drawer or home-button flag; the top row keeps the visibility set above.
		if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled()) {
			redeemPunchButtontop.setVisibility(View.GONE);
			redeemPunchButtontopsingle.setVisibility(View.GONE);
			CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
			memberCardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
					intent.putExtra("bottom_tab_navigation_fragment", "LoyaltyCardFragment");
					getActivity().startActivity(intent);
				}
			});
			if(isLoyaltyCardInDrawer()){
				loyaltyCardLayoutBelowTop.setVisibility(View.VISIBLE);
			}
			else {
				loyaltyCardLayoutBelowTop.setVisibility(View.GONE);
			}
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome()){
				loyaltyCardLayoutBelowTop.setVisibility(View.VISIBLE);
			}
		}
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()){
			pointsDescriptionTextView.setVisibility(View.GONE);
		}
		else{
			pointsDescriptionTextView.setVisibility(View.VISIBLE);
		}
		TextView expiredLabel = (TextView) view.findViewById(R.id.tv_expired_label);
		// The expired label is skipped by accessibility services.
		expiredLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				expiredLabel, TextViewUtils.TextViewTypes.LABELS);

		pointBalanceTextView = (TextView) view.findViewById(R.id.pointBalance);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointBalanceTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);

		pendingPointBalanceTextView = (TextView) view.findViewById(R.id.pendingPointBalance);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pendingPointBalanceTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);

		memberSinceTextView = (TextView) view.findViewById(R.id.memberSince);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				memberSinceTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);

		final TextView dateText = (TextView) view.findViewById(R.id.date_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				dateText, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

		final TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				descriptionText, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

		final TextView pointsText = (TextView) view.findViewById(R.id.points_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				pointsText, TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

		// The column titles are all caps when either the brand flag or the global uppercase
		// setting is on.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyPointsHeaderTitlesAllCaps() ||
				CommonUtils.isUpperCaseTitlesEnabled()){
			pointsText.setAllCaps(true);
			dateText.setAllCaps(true);
			descriptionText.setAllCaps(true);
		} else {
			pointsText.setAllCaps(false);
			dateText.setAllCaps(false);
			descriptionText.setAllCaps(false);
		}


		// The footer and the no-result view are inflated once with no parent, so they can be added
		// to and removed from the list as footers later.
		footerView = View.inflate(getActivity(), R.layout.loading, null);
		listView = (ListView) view.findViewById(R.id.pointList);
		listView.setOnScrollListener(this);
		noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
		// A swipe calls onRefresh, and the spinner stays on until a history callback turns it off.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
				R.color.progress_black, R.color.progress_gray);

		return view;
	}

	@Override
	public void onRefresh() {
		// With paging null, the next history request starts again at page 0.
		paging = null; //reinitialize paging object
		// The footer is added before setAdapter and hidden. After the balance request has been
		// sent it is removed again, together with the no-result view, so during a swipe refresh
		// the swipe spinner is the only progress shown.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		pointHistoryList = new ArrayList<>();
		adapter = new PointsArrayAdaptor(getActivity(), pointHistoryList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// A flag left over from an earlier request would otherwise block the first page that the
		// balance callback asks for.
		isLoading = false;
		loadPointBalance();
		listView.removeFooterView(footerView);
		listView.removeFooterView(noResultView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so coming back to the fragment always reloads the balance and
		// history from page 0, with the footer shown as the loading indicator.
		paging = null; //reinitialize paging object
		listView.addFooterView(footerView);
		footerView.setVisibility(View.VISIBLE);
		pointHistoryList = new ArrayList<>();
		adapter = new PointsArrayAdaptor(getActivity(), pointHistoryList);
		listView.setAdapter(adapter);
		loadPointBalance();
	}

	private void loadPointBalance() {
		// When offline, a NO_INTERNET dialog is shown and nothing is requested. With no service,
		// the method returns quietly.
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			if (pointService == null) {
				return;
			}
			try {
				// Reset so that onScroll cannot start history before this balance answer arrives.
				isPointBalanceLoaded = false;
				// The balance listener is registered again before every request.
				pointService.setPointBalanceListener(this);
				pointService.getPointBalance();
			} catch (IncentivioException e) {
				// If the request cannot be sent, no callback will come, so the flag is set here to
				// let onScroll load history by itself.
				isPointBalanceLoaded = true;
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	private void loadPointsHistory() {
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			// Only one history request may be in flight at a time.
			if(isLoading) {
				return;
			}

			if (pointService != null) {
				isLoading = true;
				// The first call builds page 0 of 20 items. Each later call asks for the page
				// after the one last returned; for example, a server currentPage of 0 leads to a
				// request for page 1.
				if (paging == null) {
					paging = new Paging();
					paging.setCount(20); //initial count value
					paging.setCurrentPage(0);
				} else {
					paging.setCurrentPage(paging.getCurrentPage() + 1);
				}

				try {
					PointHistoryRequest request = new PointHistoryRequest(paging);
					pointService.getPointHistory(request);
				} catch (IncentivioException e) {
					e.printStackTrace();
					// The increment is undone and the flag cleared, so a later scroll retries the
					// same page.
					paging.setCurrentPage(paging.getCurrentPage() - 1);
					isLoading = false;
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
			// Clearing the flag lets a later scroll try again once a connection is back.
			isLoading = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing is requested while a request is pending or until the balance step is finished.
		if (!isLoading && isPointBalanceLoaded) {
			// True when the last visible row reaches the end. For example, first 10 plus 8 visible
			// is 18, which is at least a total of 18 rows; a footer counts in that total.
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				// More pages remain when totalPages is greater than currentPage + 1. With 3 pages,
				// currentPage 1 loads page 2 (3 > 2), while currentPage 2 stops (3 > 3 is false).
				// A null paging means nothing has loaded yet.
				if (paging == null || (paging.getTotalPages() > paging.getCurrentPage() + 1)) {
					Log.d(TAG, "[OnScroll] Loading points history.");
					loadPointsHistory();
					footerView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
		if (pointBalanceResponse != null) {
			// Confirmed and pending points are shown as plain numbers.
			pointBalanceTextView.setText(String.valueOf(pointBalanceResponse.getConfirmedPoints()));
			pendingPointBalanceTextView.setText(String.valueOf(pointBalanceResponse.getPendingPoints()));
			if (pointBalanceResponse.getCreatedDate() != null) {
				String dateRegisteredString = pointBalanceResponse.getCreatedDate();
				// Shows an apostrophe followed by characters 2 and 3 of the created date; for a
				// date string that starts with a four-digit year, that is the year's last two
				// digits. A string shorter than 4 characters makes substring throw.
				memberSinceTextView.setText("'" + dateRegisteredString.substring(2, 4));
			}
			setupPointsCountLabel(pointBalanceResponse.getConfirmedPoints());
		} else {
			Log.d(TAG, "Error occurred while loading point balance. ");
			pointBalanceTextView.setText("0"); //TODO strings
			pendingPointBalanceTextView.setText("0");
		}
		// Balance loading is done, and the history's first page is chained from here.
		isPointBalanceLoaded = true;
		loadPointsHistory();
	}

	@Override
	public void onPointBalanceServiceError(IncentivioException e) {
		Log.d(TAG, "Error occurred while loading point balance. " + e.getErrorDescription());
		pointBalanceTextView.setText("0");
		pendingPointBalanceTextView.setText("0");

		// For invalid_token or unauthorized, no dialog is shown; every other error shows the
		// generic error dialog.
		if (e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
			//TODO Show retry and forgot password button if unauthorized. Add global method instead of this in CommonUtils for alert dialog.
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		// Even after a balance error, history loading still goes ahead.
		isPointBalanceLoaded = true;
		footerView.setVisibility(View.GONE);
		loadPointsHistory();
	}

	@Override
	public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse) {
		if (pointHistoryResponse != null) {
			// The server's paging replaces the local one, so later requests and onScroll use its
			// currentPage and totalPages.
			paging = pointHistoryResponse.getPaging();
			if (pointHistoryResponse.getLoyaltyHistories() != null) {
				// Entries already listed are dropped first. Of the rest, only those with non-zero
				// original points and a status other than EXPIRED are kept. Original points that
				// are not numeric make parseInt throw NumberFormatException.
				for (PointHistory ph : getNonDuplicateValues(pointHistoryResponse.getLoyaltyHistories())) {
					if (Integer.parseInt(ph.getOriginalPoints()) != 0 && !ph.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED")) {
						pointHistoryList.add(ph);
					}
				}
			}
			adapter.notifyDataSetChanged();
			listView.requestLayout();
			footerView.setVisibility(View.GONE);
			isLoading = false;
			swipeLayout.setRefreshing(false);
		} else {
			Log.d(TAG, "Empty result for point history");
			// A null response steps the page back so the next scroll asks for the same page again.
			// Paging is non-null here because loadPointsHistory created it before sending the
			// request.
			paging.setCurrentPage(paging.getCurrentPage() - 1);
			listView.removeFooterView(footerView);
			isLoading = false;
			swipeLayout.setRefreshing(false);
		}

	}

	@Override
	public void onPointHistoryServiceError(IncentivioException e) {
		// The page is stepped back so a retry asks for the same page; paging can be null if no
		// page was ever set up.
		if (paging != null) {
			paging.setCurrentPage(paging.getCurrentPage() - 1);
		}
		footerView.setVisibility(View.GONE);
		swipeLayout.setRefreshing(false);
		isLoading = false;

		// An auth failure leads back through goToBackOnAuthFailed. The two not-found messages mean
		// there is no history, so they stay silent. Every other error shows the generic dialog.
		if (e != null && e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") ||
				e.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
			CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
		} else if (e != null && e.getErrorMessage() != null &&
				(e.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") ||
						e.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND"))) {
			//do nothing
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	}

	/**
	 * Returns the items from originList that aren't already in pointHistoryList
	 */
	private List<PointHistory> getNonDuplicateValues(List<PointHistory> originList) {
		// Checks each incoming entry with contains, which uses equals, against the entries already
		// listed. Entries repeated inside originList are each kept, because returnList itself is
		// never checked. The cost grows with the size of both lists multiplied.
		List<PointHistory> returnList = new ArrayList<>();
		for (PointHistory ph : originList) {
			if (!pointHistoryList.contains(ph)) {
				returnList.add(ph);
			}
		}
		return returnList;
	}

	/**
	 * Generic error dialog click listener. Invoked on each type of Alert Dialog button that appears in the fragment
	 */
	private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType dialogType) {
			// process the button clicked event
			if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR && buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
				if (!isLoading) {
					swipeLayout.setRefreshing(true);
					onRefresh();
					listView.removeFooterView(footerView);
				}
			}
		}
	};
	public boolean isLoyaltyCardInDrawer() {
		// The home ID card flag counts as the card being in the drawer.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyIDCardButtonOnHome()) {
			return true;
		}
		AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
		if (appConfigResponse != null) {
			// True unless the config explicitly says false: a null isLoyaltyCard gives true, and
			// false gives false. With no app config at all, the result is false.
			return !(appConfigResponse.isLoyaltyCard() != null && !appConfigResponse.isLoyaltyCard());
		} else {
			return false;
		}
	}

	public void setupPointsCountLabel(int points) {
		// Exactly 1 point gets the singular caption; 0 and every other count get the general
		// balance caption.
		if (points == 1) {
			// getString needs an attached fragment, so the label is left as it is when the
			// fragment is detached.
			if (isAdded()) {
				pointBalanceLbl.setText(getString(R.string.points_list_header_points_caption_one_point));
			}
		} else {
			if (isAdded()) {
				pointBalanceLbl.setText(getString(R.string.current_points_balance_caption));
			}
		}
	}
}
