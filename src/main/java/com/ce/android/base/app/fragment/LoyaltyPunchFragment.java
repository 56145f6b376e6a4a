/*
 * Shows the user's loyalty balance as punches: a count label, a grid with one cell per punch and a
 * horizontal list of loyalty offers, plus controls that open card and punch-detail bottom sheets.
 * Each resume or pull-to-refresh runs onRefresh, which asks the point service for the balance. Its
 * success or error callback fills the label and grid and then, through makeUIShowHide(false),
 * requests a page of app offers; the offer callbacks then build the offer list. The steps share
 * state in fields: isLoading stops offer requests from overlapping, paging holds the page to fetch
 * and is rolled back on failure, and isPointZero, set by the label step, goes to the offers
 * adapter and blocks opening offer details. The service listeners are registered in onCreate and
 * before each request, and cleared in onDetach.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.adapters.HomeOffersAdapter;
import com.ce.android.base.app.adapters.LoyaltyOffersAdapter;
import com.ce.android.base.app.adapters.LoyaltyPunchAdaptor;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Contains all the punches earned by the user and shows them on the screen using grid views.
 * It also has buttons / TextView to navigate to other screens.
 */

public class LoyaltyPunchFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, SwipeRefreshLayout.OnRefreshListener, AppOffersListener {
    /**
     * Log tag for the balance callbacks and the column calculation.
     */
    private static final String TAG = "LoyaltyPunchFragment";

    private ImageView scrollIndicator;
    private TextView viewDetailsTextView;
    private Button memberCardButton;
    private TextView pointDescriptionText;
    private RecyclerView recyclerPunchGrid;
    private SwipeRefreshLayout swipeLayout;
    private TextView txtPunchCount;
    /**
     * False while a balance request is running and true once it has ended, whether it succeeded,
     * failed or was skipped for lack of network. The dialog retry reads it so that a retry never
     * starts a second balance load on top of a running one.
     */
    private boolean isPointBalanceLoaded;
    /**
     * Points that make up one punch, read from the brand in onCreateView. It divides the balance
     * in the label and grid code; the grid code and the last label branches check it for zero
     * first.
     */
    private int punchConstant;

    /**
     * One entry per grid cell, holding the points in that cell: full cells hold punchConstant and
     * a trailing partial cell holds the remainder. Its length gives the last position for the
     * scroll indicator.
     */
    private int[] punchCountData;

    private GridLayoutManager mLayoutManager;

    private RecyclerView recyclerLoyaltyOffer;
    /**
     * Offers shown in the horizontal list. It is refilled from each offers response and handed to
     * a new adapter each time.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> loyaltyOfferList = new ArrayList<>();

    /**
     * True only when the last label update found a zero punch count. It is passed to the offers
     * adapter and makes viewLoyaltyOffer ignore taps.
     */
    private boolean isPointZero;

    //appContentService object
    private AppContentService appContentService;
    /**
     * Page state for the offers request. Null means the next request starts at page 1 with 10
     * items. Each later request moves one page forward, and each failure moves it back one page.
     */
    private Paging paging;
    /**
     * True while an offers request is in flight. getAppOffers returns early while it is set, and
     * every offers callback and onDetach clear it.
     */
    private boolean isLoading;
    //point service object
    private PointService pointService;

    /**
     * Handles buttons on this fragment's alert dialogs. RETRY reloads everything through
     * onRefresh.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                                       CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

                    // Dialogs of type CUSTOM_ERROR, which show a server-supplied description,
                    // never trigger a reload here.
                    if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR
                            && buttonEvent == CustomAlertDialog.ButtonEvent.RETRY) {
                        if (isPointBalanceLoaded) {
                            onRefresh();
                        }
                    }
                }
            };

    /**
     * Takes both services from the shared holder before any view exists. The balance listener is
     * registered at once, so a response can reach this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeAppContentService();
        pointService = ServiceConnectionsHolder.getInstance().getPointService();

        if (pointService != null) {
            pointService.setPointBalanceListener(this);
        }
    }

    private void initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
    }

    /**
     * Every return to the screen reloads the balance and, after it, the offers.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Unregistering both listeners stops service callbacks from reaching a fragment that is no
     * longer attached. Clearing isLoading keeps a request whose answer will never arrive here from
     * blocking later offer loads.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (pointService != null) {
            pointService.setPointBalanceListener(null);
        }
        if (appContentService != null) {
            appContentService.setAppOffersListener(null);
        }
        isLoading = false;
    }

    /**
     * inits must run before the listener, font and grid setup because they use the view fields it
     * fills. punchConstant is read here, before any balance arrives, because both punch methods
     * divide by it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.loyalty_custom_punches_fragment, container, false);

        punchConstant = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchConstant();

        inits(layoutView);
        setClickListeners();
        applyFonts();
        callPunchGridView();
        callSwipeView();

        setupPointsDescriptionVisibility();

        return layoutView;
    }

    /**
     * Setup points description visibility.
     */
    private void setupPointsDescriptionVisibility() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()) {
            pointDescriptionText.setVisibility(View.GONE);
        } else {
            pointDescriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh calls onRefresh on this fragment.
     */
    private void callSwipeView() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);
    }

    /**
     * Uses the brand's fixed column count when that option is on; otherwise the count comes from
     * the screen width through getColumnsCount. The scroll listener keeps the scroll indicator in
     * step with the grid position.
     */
    private void callPunchGridView() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomNoColumnsEnabled()) {
            mLayoutManager = new GridLayoutManager(getActivity(),
                    IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomColumnsNo());
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), getColumnsCount());
        }

        recyclerPunchGrid.setLayoutManager(mLayoutManager);
        recyclerPunchGrid.addOnScrollListener(mScrollListener);
    }

    private void applyFonts() {
        CommonUtils.setTextViewStyle(getActivity(), viewDetailsTextView,
                TextViewUtils.TextViewTypes.LOYALTY_SCREEN_VIEW_DETAILS);
        // Setting UNDERLINE_TEXT_FLAG this way replaces any paint flags the text view already had.
        viewDetailsTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        CommonUtils.setTextViewStyle(getActivity(), memberCardButton,
                TextViewUtils.TextViewTypes.BUTTON);

        CommonUtils.setTextViewStyle(getActivity(), pointDescriptionText,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), txtPunchCount,
                TextViewUtils.TextViewTypes.TITLE);

        txtPunchCount.setTypeface(txtPunchCount.getTypeface());
    }

    private void setClickListeners() {
        scrollIndicator.setOnClickListener(this);
        viewDetailsTextView.setOnClickListener(this);
        memberCardButton.setOnClickListener(this);
    }


    /**
     * Finds every view this fragment uses by id. The casts assume the layout holds these widget
     * types.
     */
    private void inits(View layoutView) {

        scrollIndicator = (ImageView) layoutView.findViewById(R.id.iv_scroll_indicator);
        viewDetailsTextView = (TextView) layoutView.findViewById(R.id.tv_view_details);
        memberCardButton = (Button) layoutView.findViewById(R.id.btn_loyalty_card);
        recyclerPunchGrid = (RecyclerView) layoutView.findViewById(R.id.rv_punch);
        pointDescriptionText = (TextView) layoutView.findViewById(R.id.points_description_text);
        txtPunchCount = (TextView) layoutView.findViewById(R.id.tv_loyalty_points);
        swipeLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.points_swipe_container);
        recyclerLoyaltyOffer = (RecyclerView) layoutView.findViewById(R.id.recycler_loyalty_offer);
    }

    /**
     * Builds a new horizontal adapter over the current offer list each time it is called. Taps are
     * forwarded by position to viewLoyaltyOffer. If the list is null, both the offers list and the
     * swipe container are hidden.
     */
    private void setupLoyaltyOffers() {
        if (loyaltyOfferList != null) {
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            recyclerLoyaltyOffer.setLayoutManager(layoutManager);
            LoyaltyOffersAdapter offersAdapter =
                    new LoyaltyOffersAdapter(getActivity(), loyaltyOfferList, HomeOffersAdapter.ViewMode.VIEW_LOYALTY);
            offersAdapter.setClickListener((view, position) -> viewLoyaltyOffer(position));
            offersAdapter.setPointsStatus(isPointZero);
            recyclerLoyaltyOffer.setAdapter(offersAdapter);
            recyclerLoyaltyOffer.setVisibility(View.VISIBLE);
        } else {
            recyclerLoyaltyOffer.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This method will fetch loyalty app offers
     */
    private void getAppOffers() {
        // Returns without a request when offline (after showing the no-internet dialog), when a
        // request is already running, or when there is no service. Example: after a refresh sets
        // paging to null, the first call asks for page 1; if a later call arrives while paging is
        // kept, it asks for page 2. If the request throws, the page is moved back one so that the
        // next call asks for the same page again.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading) {
                try {
                    if (appContentService != null) {
                        isLoading = true;

                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        final AppContentRequest appContentRequest
                                = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().
                                getLanguageCode(), paging);

                        // set listener and load loyalty app offers list
                        appContentService.setAppContentListener(null);
                        // The listener is set just before the request so that its result comes
                        // back to onAppOffersServiceSuccess or onAppOffersServiceError.
                        appContentService.setAppOffersListener(this);
                        appContentService.getAppOffers(appContentRequest, true);
                    }
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    paging.setCurrentPage(paging.getCurrentPage() - 1);
                    isLoading = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
        }
    }

    /**
     * Opens the offer detail screen only when the tapped offer's status is not EXPIRED (any letter
     * case), the user has a non-zero punch count, and the offer is marked eligible. Any other tap
     * does nothing. The intent carries the distributed id, the offer id, the status and the whole
     * item.
     */
    private void viewLoyaltyOffer(int position) {
        MessageArrayAdaptor.AppContentArrayItem selOffers = loyaltyOfferList.get(position);
        if (!selOffers.itemStatus.equalsIgnoreCase("EXPIRED")) {
            if (!isPointZero) {
                if (selOffers.eligible) {
                    Intent offerDetailIntent = new Intent(getActivity(), OfferDetailActivity.class);
                    offerDetailIntent.putExtra("distributed_offer_id",
                            selOffers.distributedItemID);
                    offerDetailIntent.putExtra("OfferID", selOffers.itemID);
                    offerDetailIntent.putExtra("offer_status",
                            selOffers.itemStatus);
                    offerDetailIntent.putExtra("offer_selected_content", selOffers);
                    requireActivity().startActivity(offerDetailIntent);
                }
            }
        }

    }

    /**
     * The card sheet is shown on the child fragment manager and the details sheet on the
     * activity's manager, with this fragment's status listener attached. The scroll indicator
     * jumps the grid to its last punch cell.
     */
    @Override
    public void onClick(View v) {
        if (v == memberCardButton) {
            LoyaltyCardBottomSheetFragment bottomSheetFragment = new LoyaltyCardBottomSheetFragment();
            bottomSheetFragment.show(getChildFragmentManager(), "cardBottomSheetFragment");
        } else if (v == viewDetailsTextView) {
            LoyaltyPunchDetailsBottomSheetFragment bottomSheetFragment = new LoyaltyPunchDetailsBottomSheetFragment();
            bottomSheetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            bottomSheetFragment.show(requireActivity().getSupportFragmentManager(), "punchesBottomSheetFragment");
        } else if (v == scrollIndicator) {
            mLayoutManager.scrollToPosition(punchCountData.length - 1);
        }
    }

    /**
     * Each scroll event rechecks whether the last punch is on screen.
     */
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView pRecyclerView, int pDx, int pDy) {
            scrollShowHide();
        }
    };

    /**
     * The last punch counts as reached when the first visible position plus the number of laid-out
     * children covers the item count. For example, with 12 cells, first visible 6 and 6 children,
     * 6 + 6 >= 12 hides the indicator. Only the indicator's parent is toggled, and only on a
     * change of state, so the bounce does not restart on every scroll event. INVISIBLE keeps the
     * parent's layout space.
     */
    private void scrollShowHide() {
        final int visibleItemCount = mLayoutManager.getChildCount();
        final int totalItemCount = mLayoutManager.getItemCount();
        final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
            // hide scroll indicator if reach last visible punch
            if (((View) scrollIndicator.getParent()).getVisibility() == View.VISIBLE) {
                scrollIndicator.clearAnimation();
                ((View) scrollIndicator.getParent()).setVisibility(View.INVISIBLE);
            }
        } else {
            if (((View) scrollIndicator.getParent()).getVisibility() == View.INVISIBLE) {
                scrollIndicator.clearAnimation();
                // When the indicator reappears, it drops from 80dp above its place after a 100 ms
                // delay and bounces for one second. It stays at its end position afterward.
                Animation animation = new TranslateAnimation(0, 0,
                        -CommonUtils.dpToPx(80, requireActivity()), 0);
                animation.setStartOffset(100);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                animation.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(animation);
                ((View) scrollIndicator.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When online with a service, the loading state is shown before the request. The listener is
     * registered again so the callback reaches this fragment even if onDetach had cleared it. A
     * thrown exception goes through the normal error callback, so the spinner stops and offers
     * still load. Offline, the spinner stops and isPointBalanceLoaded is set so that the dialog's
     * retry can refresh.
     */
    private void loadPointBalance() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    makeUIShowHide(true);
                    pointService.setPointBalanceListener(this);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    onPointBalanceServiceError(e);
                }
            }
        } else {
            swipeLayout.setRefreshing(false);
            isPointBalanceLoaded = true;
            CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(),
                    customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * The parameter shadows the isLoading field and means the balance load, not the offers
     * request. Ending the balance load always chains into getAppOffers, so offers are fetched only
     * after a balance success or error.
     */
    private void makeUIShowHide(boolean isLoading) {
        if (isLoading) {
            recyclerPunchGrid.setVisibility(View.GONE);
            swipeLayout.setRefreshing(true);
            isPointBalanceLoaded = false;
        } else {
            recyclerPunchGrid.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            isPointBalanceLoaded = true;
            getAppOffers();
        }
    }

    /**
     * Only confirmed points are used. The label is always updated, but the grid is rebuilt only
     * while the activity is alive and not finishing. A null response shows zero and leaves the
     * previous grid in place.
     */
    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {

        if (pointBalanceResponse != null) {
            Log.d(TAG, "PointBalanceServiceSuccess.");
            final int confirmedPoints = pointBalanceResponse.getConfirmedPoints();
            setUpPunchContTextView(confirmedPoints);
            // to check the activity is alive or not
            if (getActivity() != null && !getActivity().isFinishing()) {
                setUpPunchGridView(confirmedPoints);
            }
        } else {
            Log.d(TAG, "PointBalanceService response not available. ");
            setUpPunchContTextView(0);
        }

        makeUIShowHide(false);
    }

    /**
     * The label is reset to zero punches first. An invalid_token or unauthorized description, in
     * any letter case, goes to the auth-failure path. Any other description is shown in a
     * CUSTOM_ERROR dialog, whose retry this fragment ignores. A missing exception or description
     * gives a GENERIC_ERROR dialog. Either way, the UI then leaves its loading state and requests
     * offers.
     */
    @Override
    public void onPointBalanceServiceError(IncentivioException incentivioException) {
        setUpPunchContTextView(0);

        if (incentivioException != null && incentivioException.getErrorDescription() != null &&
                (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
                        || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else if (incentivioException != null && incentivioException.getErrorDescription() != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    incentivioException.getErrorDescription());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
        makeUIShowHide(false);
    }

    /**
     * The offers list stays hidden until a response with items rebuilds it. Paging is reset to
     * page 1 only when no offers request is running, so a running request keeps its page state.
     */
    @Override
    public void onRefresh() {
        recyclerLoyaltyOffer.setVisibility(View.GONE);
        if (!isLoading) {
            paging = null;
        }
        loadPointBalance();
    }

    /**
     * Turns the balance into punches as a double and picks the wording. Example with punchConstant
     * 10: 0 points gives "0" and the plural text and sets isPointZero; 5 gives the half-punch
     * string and the singular text; 3 gives "0.3" singular; 10 gives "1" singular; 30 gives "3"
     * plural; 25 gives "2.5" plural; 27 gives "2.7" plural.
     */
    private void setUpPunchContTextView(int pPointBalance) {

        StringBuilder punchTextViewStringBuilder = new StringBuilder();
        double punchSum = pPointBalance / (double) punchConstant;
        isPointZero = false;
        if (punchSum == 0) {
            isPointZero = true;
            punchTextViewStringBuilder.append("0");
            punchTextViewStringBuilder.append(" ");
            punchTextViewStringBuilder.append(getString(R.string.number_of_punches_text_loyalty_punch_fragment));
        } else if (punchSum == 0.5) {
            punchTextViewStringBuilder.append(getString(R.string.punch_half));
            punchTextViewStringBuilder.append(" ");
            punchTextViewStringBuilder.append(getString(R.string.number_of_punch_text_loyalty_punch_fragment));
        } else if (punchSum >= 0.1 && punchSum < 1) {
            punchTextViewStringBuilder.append(punchSum);
            punchTextViewStringBuilder.append(" ");
            punchTextViewStringBuilder.append(getString(R.string.number_of_punch_text_loyalty_punch_fragment));
        } else if (punchConstant != 0 && pPointBalance == punchConstant) {
            punchTextViewStringBuilder.append(pPointBalance / punchConstant);
            punchTextViewStringBuilder.append(" ");
            punchTextViewStringBuilder.append(getString(R.string.number_of_punch_text_loyalty_punch_fragment));
        } else if (punchConstant != 0) {
            if (pPointBalance % punchConstant == 0) {
                punchTextViewStringBuilder.append(pPointBalance / punchConstant);
                punchTextViewStringBuilder.append(" ");
                punchTextViewStringBuilder.append(getString(R.string.number_of_punches_text_loyalty_punch_fragment));
            } else {
                double abnormalPunchSum = 1.0 * pPointBalance;
                // Tests whether the leftover points are exactly half a punch. Both branches show
                // the same quotient with the plural text.
                if ((abnormalPunchSum % punchConstant) / punchConstant == 0.5) {
                    punchTextViewStringBuilder.append(punchSum);
                    punchTextViewStringBuilder.append(" ");
                    punchTextViewStringBuilder.append(getString(R.string.number_of_punches_text_loyalty_punch_fragment));
                } else {
                    punchTextViewStringBuilder.append(abnormalPunchSum / punchConstant);
                    punchTextViewStringBuilder.append(" ");
                    punchTextViewStringBuilder.append(getString(R.string.number_of_punches_text_loyalty_punch_fragment));
                }
            }
        }

        txtPunchCount.setText(punchTextViewStringBuilder.toString());
    }

    /**
     * This method return the punches in array to show them inside gridview
     *
     * @param pPointBalance pointbalance to depicts the punches
     */
    private void setUpPunchGridView(int pPointBalance) {
        // array len will be point balance / punch constant
        boolean ifPerfectMultiple = true;
        // Example with punchConstant 10: 27 points gives length 3 and cells [10, 10, 7]; 30 points
        // gives [10, 10, 10]; 0 points gives an empty grid. When punchConstant is zero, nothing is
        // built and the previous adapter stays.
        int len;
        if (punchConstant != 0) {
            if (pPointBalance % punchConstant == 0) {
                len = pPointBalance / punchConstant;
            } else {
                len = (pPointBalance / punchConstant) + 1;
                ifPerfectMultiple = false;
            }
            punchCountData = new int[len];

            // Fills every full punch cell. The remainder cell is written only when the balance is
            // not an exact multiple.
            for (int index = 0; index < (pPointBalance / punchConstant); index++) {
                punchCountData[index] = punchConstant;
            }

            if (!ifPerfectMultiple) {
                punchCountData[pPointBalance / punchConstant] = pPointBalance % punchConstant;
            }

            LoyaltyPunchAdaptor loyaltyPunchAdaptor = new LoyaltyPunchAdaptor(getActivity(), punchCountData);
            recyclerPunchGrid.setAdapter(loyaltyPunchAdaptor);
        }
    }

    /**
     * Computes how many punch cells fit across the screen after subtracting both item margins and
     * both card margins, rounding down. For example, a width of 1080 px with 40 px item space, 32
     * px card space and 200 px items gives 1008 / 200 = 5, which is returned as 4. Results of 1 or
     * less become 1, and 2 stays 2. The dimension values are cast to int before they are doubled.
     */
    public int getColumnsCount() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int itemSpace = (int) getResources().getDimension(R.dimen.loyalty_punch_item_margin) * 2;
        int cardSpace = (int) getResources().getDimension(R.dimen.card_view_margin) * 2;
        int itemWidth = (int) getResources().getDimension(R.dimen.loyalty_punch_item_width);
        int columns = (displayMetrics.widthPixels - (itemSpace + cardSpace)) / itemWidth;
        Log.d(TAG, "Columns Count. " + columns);
        if (columns <= 1) {
            columns = 1;
        } else if (columns == 2) {
            columns = 2;
        } else {
            columns = columns - 1;
        }
        return columns;
    }

    /**
     * @param fragmentManager instance is used for initiating a fragment transaction.
     */
    public void showLoyaltyInfoPopup(FragmentManager fragmentManager) {

        // Shows the info dialog only when the brand's configured day exactly equals today's full
        // weekday name in the device's default locale. The comparison is case-sensitive, so the
        // configured text must match the locale's spelling.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.getDefault());
        String currentDay = sdf.format(date);
        String configuredDay = IncentivioAplication.getIncentivioAplicationInstance().getBrand().loyaltyInfoPopupRequiredDay();

        if (currentDay.equals(configuredDay)) {
            LoyaltyInfoPopupFragmentDialog dialog = new LoyaltyInfoPopupFragmentDialog();
            dialog.show(fragmentManager, LoyaltyInfoPopupFragmentDialog.TAG);
        }
    }

    /**
     * A null response moves the page back, ends the request and stops the spinner. Otherwise the
     * list is cleared first, so it ends up holding only this response's filtered items, sorted by
     * the items' own ordering. If no items remain, the adapter is not rebuilt and the list hidden
     * by onRefresh stays hidden.
     */
    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse) {
        if (appOffersResponse == null) {
            isLoading = false;
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            swipeLayout.setRefreshing(false);
            return;
        }
        loyaltyOfferList.clear();

        if (appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1) {
            loyaltyOfferList = new ArrayList<>();
        }
        List<MessageArrayAdaptor.AppContentArrayItem> offersList = getAppContentItems(appOffersResponse);
        if (offersList.size() > 0) {
            loyaltyOfferList.addAll(offersList);
            Collections.sort(loyaltyOfferList);
            setupLoyaltyOffers();
        }
        isLoading = false;
        swipeLayout.setRefreshing(false);
    }

    /**
     * Undoes the page step taken by getAppOffers, so the next attempt asks for the same page. The
     * generic error dialog's retry reloads through onRefresh once the balance load has ended.
     */
    @Override
    public void onAppOffersServiceError(IncentivioException incentivioException) {
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);
        CommonUtils.displayAlertDialog(requireActivity().getSupportFragmentManager(),
                customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Converts the response's offers into list items, skipping those whose status is USER_REDEEMED
     * or SYSTEM_REDEEMED in any letter case. A null or empty offer list yields an empty result.
     * The local list shadows the field, which stays untouched here.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> getAppContentItems(AppOffersResponse appOffersResponse) {
        List<MessageArrayAdaptor.AppContentArrayItem> loyaltyOfferList = new ArrayList<>();
        List<OfferDetailBrief> offers;

        if (appOffersResponse.getOffers() != null && appOffersResponse.getOffers() != null) {
            offers = appOffersResponse.getOffers();
            if (offers != null && offers.size() > 0) {
                for (OfferDetailBrief offerDetaiBrief : offers) {
                    if (!(offerDetaiBrief.getStatus().equalsIgnoreCase("USER_REDEEMED")
                            || offerDetaiBrief.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED"))) {
                        loyaltyOfferList.add(CommonUtils.getSelectedOffer(null, null, offerDetaiBrief));
                    }
                }
            }
        }
        return loyaltyOfferList;
    }

    /**
     * True when the offer's redemption end date, as parsed by CommonUtils.getDate, lies before the
     * current time.
     */
    private boolean isOfferExpired(OfferDetailBrief offerDetaiBrief) {
        Date currentDate = Calendar.getInstance().getTime();
        Date redemptionEndDate = CommonUtils.getDate(offerDetaiBrief.getRedemptionEndDate());
        return redemptionEndDate.before(currentDate);
    }
}
