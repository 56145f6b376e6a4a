/*
 * Shows the member's confirmed loyalty points as a punch-card grid, with a horizontal list of
 * loyalty offers below it. Each refresh, whether from onResume, a swipe or a dialog retry, goes
 * through onRefresh, which hides the offer list and requests the point balance. Either balance
 * callback fills the points text, builds the grid and calls makeUIShowHide(false), which then
 * requests the first page of offers. The offers callback drops redeemed items, sorts the rest and
 * rebuilds the offer adapter. isLoading stops a second offers request while one is pending, and
 * isPointZero is set from the points text and read when offers are shown or tapped.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.adapters.CustomLoyaltyPunchAdaptor;
import com.ce.android.base.app.adapters.HomeOffersAdapter;
import com.ce.android.base.app.adapters.HomeOffersAdapter.HomeOffersItem;
import com.ce.android.base.app.adapters.LoyaltyOffersAdapter;
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentArrayItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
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
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Registered as the click, swipe-refresh, point-balance and app-offers listener, so every service
 * reply and user action lands on this one instance.
 */
public class CustomLoyaltyPunchFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, SwipeRefreshLayout.OnRefreshListener, AppOffersListener {

    private static final String TAG = CustomLoyaltyPunchFragment.class.getSimpleName();

    /**
     * One entry per grid cell, 1 for an earned punch and 0 for an empty one; its length also gives
     * the scroll indicator its target position.
     */
    private int[] punchCountData;
    private GridLayoutManager mLayoutManager;

    private PointService pointService;
    private AppContentService appContentService;
    private Paging paging;
    private IBrandProperties brandProperties;

    private RecyclerView punchGrid;
    private TextView loyaltyPointsTextView;
    private TextView viewDetailsTextView;
    private MaterialButton memberCardButton;
    private RecyclerView recyclerLoyaltyOffer;
    private SwipeRefreshLayout swipeLayout;
    private TextView punchScreenBuyText;
    private TextView customPunchAmount;
    private TextView punchScreenBuySubText;
    private TextView punchScreenFreeAmountText;
    private TextView pointDescriptionText;
    private TextView pointDescriptionTitleText;
    private TextView pointDescriptionTitleText2;
    private TextView pointDescriptionTitleText3;
    private ImageView scrollIndicator;
    private ImageView imgCup;
    private LinearLayout layoutTopHeaderBoba;
    private LinearLayout layoutTopHeaderPoint;
    private LoyaltyOffersAdapter loyaltyOffersAdapter;
    /**
     * Copied from the brand in setVisibilityBrandLevelViews during onCreateView, so it is set
     * before any balance reply sizes the grid.
     */
    private int defaultPunchPointCount;

    /**
     * True while an offers request is pending; cleared on every offers reply, on a failed start,
     * when offline and in onDetach.
     */
    private boolean isLoading;
    private boolean isPointBalanceLoaded;
    /**
     * Written by getPointsCountText; when true, offer taps do nothing and the offer adapter is
     * told the points status.
     */
    private boolean isPointZero;

    /**
     * Holds only offers that are not redeemed, kept in their natural sort order, and backs the
     * adapter built in setupLoyaltyOffers.
     */
    private List<AppContentArrayItem> loyaltyOfferList = new ArrayList<>();


    /**
     * brandProperties must be set here because onCreateView reads it before anything else; the
     * point listener is registered early and set again before each request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeAppContentService();
        brandProperties = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
        }
    }

    private void initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
    }

    public void setLoyaltyOfferList(List<HomeOffersItem> list) {

    }

    /**
     * init must run first because every later setup step uses the views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getLoyaltyView(inflater, container);
        init(rootView);
        setupPunchGridAdapter();
        setupSwipeLayout();
        setupClickListener();
        setFontTypes();
        setVisibilityBrandLevelViews();
        return rootView;
    }

    /**
     * The brand flag picks the scrollable layout or the fixed one; both must contain every id that
     * init looks up.
     */
    private View getLoyaltyView(LayoutInflater inflater, ViewGroup container) {
        View rootView;
        if (brandProperties.isScrollableLoyaltyCustomPunchesView()) {
            rootView = inflater.inflate(R.layout.loyalty_custom_punches_scrollable_fragment, container, false);
        } else {
            rootView = inflater.inflate(R.layout.loyalty_custom_punches_fragment, container, false);
        }
        return rootView;
    }

    /**
     * In the scrollable layout the header, cup image and description are shown and the offer list
     * hidden; otherwise the list is shown and the description follows the brand flag. onRefresh
     * and setupLoyaltyOffers change the list's visibility again later.
     */
    private void setVisibilityBrandLevelViews() {
        defaultPunchPointCount = brandProperties.getDefaultPunchesPointCount();

        if (brandProperties.isScrollableLoyaltyCustomPunchesView()) {
            layoutTopHeaderBoba.setVisibility(View.VISIBLE);
            imgCup.setVisibility(View.VISIBLE);
            pointDescriptionText.setVisibility(View.VISIBLE);
            recyclerLoyaltyOffer.setVisibility(View.GONE);
        } else {
            recyclerLoyaltyOffer.setVisibility(View.VISIBLE);
            setVisibilityPointDescription();
        }
    }

    private void setVisibilityPointDescription() {
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()) {
            pointDescriptionText.setVisibility(View.GONE);
        } else {
            pointDescriptionText.setVisibility(View.VISIBLE);
        }
    }

    private void init(View rootView) {
        layoutTopHeaderPoint = rootView.findViewById(R.id.layout_top_hedaer_points);
        layoutTopHeaderBoba = rootView.findViewById(R.id.layout_top_hedaer_boba_times);
        imgCup = rootView.findViewById(R.id.img_cup);
        scrollIndicator = rootView.findViewById(R.id.iv_scroll_indicator);
        memberCardButton = rootView.findViewById(R.id.btn_loyalty_card);
        punchGrid = rootView.findViewById(R.id.rv_punch);
        loyaltyPointsTextView = rootView.findViewById(R.id.tv_loyalty_points);
        viewDetailsTextView = rootView.findViewById(R.id.tv_view_details);
        recyclerLoyaltyOffer = rootView.findViewById(R.id.recycler_loyalty_offer);
        swipeLayout = rootView.findViewById(R.id.points_swipe_container);
        punchScreenBuyText = rootView.findViewById(R.id.buy_text);
        customPunchAmount = rootView.findViewById(R.id.customPunchAmount);
        punchScreenBuySubText = rootView.findViewById(R.id.buy_sub_text);
        punchScreenFreeAmountText = rootView.findViewById(R.id.customPunchFreeAmount);
        pointDescriptionTitleText = rootView.findViewById(R.id.points_description_title_text);
        pointDescriptionTitleText2 = rootView.findViewById(R.id.points_description_title_text2);
        pointDescriptionTitleText3 = rootView.findViewById(R.id.points_description_title_text3);
        pointDescriptionText = rootView.findViewById(R.id.points_description_text);
    }

    private void setFontTypes() {
        CommonUtils.setTextViewStyle(getActivity(), viewDetailsTextView, TextViewUtils.TextViewTypes.LOYALTY_SCREEN_VIEW_DETAILS);
        // setPaintFlags replaces the whole flag set, so this leaves only the underline flag and
        // drops any other paint flags.
        viewDetailsTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), loyaltyPointsTextView, TextViewUtils.TextViewTypes.POINTS_NUMBER);
        CommonUtils.setTextViewStyle(getActivity(), pointDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), punchScreenBuyText, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), customPunchAmount, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), punchScreenBuySubText, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), punchScreenFreeAmountText, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), pointDescriptionTitleText, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), pointDescriptionTitleText2, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), pointDescriptionTitleText3, TextViewUtils.TextViewTypes.BOBA_TIME_LOYALTY_DESCRIPTION);
    }

    private void setupClickListener() {
        memberCardButton.setOnClickListener(this);
        scrollIndicator.setOnClickListener(this);
        viewDetailsTextView.setOnClickListener(this);
    }

    private void setupSwipeLayout() {
        swipeLayout.setOnRefreshListener(this);
        // The four colours alternate as the refresh spinner cycles.
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);
    }

    private void setupPunchGridAdapter() {
        // Five columns, so for example a 15-punch card shows as three rows of five.
        mLayoutManager = new GridLayoutManager(getActivity(), 5);
        punchGrid.setLayoutManager(mLayoutManager);
        punchGrid.setHasFixedSize(true);
        // Each scroll checks again whether the bouncing scroll indicator should be shown.
        punchGrid.setOnScrollListener(mScrollListener);
    }

    @Override
    public void onClick(View v) {
        if (v == memberCardButton) {
            // The card sheet is added to the child fragment manager, while the details sheet below
            // goes to the parent fragment manager.
            new LoyaltyCardBottomSheetFragment().show(getChildFragmentManager(), "cardBottomSheetFragment");
        } else if (v == viewDetailsTextView) {
            CustomLoyaltyPunchesDetailsBottomSheetFragment bottomSheetFragment = new CustomLoyaltyPunchesDetailsBottomSheetFragment();
            bottomSheetFragment.show(Objects.requireNonNull(getFragmentManager()), "pointsBottomSheetFragment");
        } else if (v == scrollIndicator) {
            // Jumps to the last punch cell so the end of the card comes into view.
            mLayoutManager.scrollToPosition(punchCountData.length - 1);
        }
    }

    /**
     * position indexes loyaltyOfferList, the same list the adapter was built on. The detail screen
     * opens only when the offer is not EXPIRED, the balance is above zero and the offer is
     * eligible; in every other case the tap does nothing.
     */
    private void viewLoyaltyOffer(int position) {
        AppContentArrayItem loyaltyOffer = loyaltyOfferList.get(position);
        if (!loyaltyOffer.itemStatus.equalsIgnoreCase("EXPIRED")) {
            if (!isPointZero) {
                if (loyaltyOffer.eligible) {
                    Intent offerDetailIntent = new Intent(getActivity(), OfferDetailActivity.class);
                    offerDetailIntent.putExtra("distributed_offer_id", loyaltyOffer.distributedItemID);
                    offerDetailIntent.putExtra("OfferID", loyaltyOffer.itemID);
                    offerDetailIntent.putExtra("offer_status", loyaltyOffer.itemStatus);
                    offerDetailIntent.putExtra("offer_selected_content", loyaltyOffer);
                    getActivity().startActivity(offerDetailIntent);
                }
            }
        }
    }

    /**
     * Kept as a field so setupPunchGridAdapter can attach the same listener to the grid.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            scrollShowHide();
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the offer detail screen shows the new balance
        // and offers.
        onRefresh();
    }

    /**
     * Unregisters from both services and clears isLoading, so a later getAppOffers call is not
     * blocked by a request that started before detach.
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
     * Decides whether the grid has more cells past the visible ones. Child count plus first
     * visible position estimates the end of the visible range: with 5 children, first position 10
     * and 15 items, 15 >= 15 hides the indicator. The parent's visibility serves as the show/hide
     * state, so the animation starts only on a change from invisible to visible.
     */
    private void scrollShowHide() {
        int lastVisibleItemIndex = mLayoutManager.getChildCount() +
                mLayoutManager.findFirstVisibleItemPosition();
        int allItemCount = mLayoutManager.getItemCount();

        if (lastVisibleItemIndex >= allItemCount) {
            if (((View) scrollIndicator.getParent()).getVisibility() == View.VISIBLE) {
                scrollIndicator.clearAnimation();
                ((View) scrollIndicator.getParent()).setVisibility(View.INVISIBLE);
            }
        } else {
            if (((View) scrollIndicator.getParent()).getVisibility() == View.INVISIBLE) {
                scrollIndicator.clearAnimation();

                // The indicator drops from 80dp above its place to its place after a 100 ms delay
                // over one second with a bounce; fillAfter keeps it at the end position.
                float fromX = 0, toX = 0;
                float fromY = -CommonUtils.dpToPx(80, Objects.requireNonNull(getActivity()));
                float toY = 0;

                TranslateAnimation moveAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
                moveAnimation.setStartOffset(100);
                moveAnimation.setDuration(1000);
                moveAnimation.setFillAfter(true);
                moveAnimation.setInterpolator(new BounceInterpolator());

                scrollIndicator.startAnimation(moveAnimation);
                ((View) scrollIndicator.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Any dialog type except CUSTOM_ERROR has its RETRY button rerun the full refresh, balance
     * first and then offers; all other buttons do nothing.
     */
    private final CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, final CustomAlertDialogType type) {

            if (type != CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        onRefresh();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs only after a balance reply, through makeUIShowHide(false). It always asks for page 1
     * with 10 items, because the page is reset before each request, so a page lowered by an
     * earlier failed reply never carries into the next one.
     */
    private void getAppOffers() {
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
                            paging.setCurrentPage(1);
                        }
                        AppContentRequest request = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);
                        // The content listener is set to null and this fragment is set as the
                        // offers listener, so the reply comes back to onAppOffersServiceSuccess or
                        // onAppOffersServiceError.
                        appContentService.setAppContentListener(null);
                        appContentService.setAppOffersListener(this);
                        appContentService.getAppOffers(request, true);
                    } else {
                        isLoading = false;
                    }
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    isLoading = false;
                }
            }
        } else {
            // When offline the alert's RETRY goes back through onRefresh.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
        }
    }

    /**
     * Hides the grid and starts the spinner before the request, and sets the listener again
     * because onDetach clears it. An exception thrown at the call is handled like a failed reply.
     * With no connection the spinner stops and no request is made, so the offers are not requested
     * either.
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
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * The parameter shadows the isLoading field and only means the balance is loading. Passing
     * false shows the grid, stops the spinner and then starts the offers request, so offers always
     * load after the balance, even after a balance error.
     */
    private void makeUIShowHide(boolean isLoading) {
        if (isLoading) {
            punchGrid.setVisibility(View.GONE);
            swipeLayout.setRefreshing(true);
            isPointBalanceLoaded = false;
        } else {
            punchGrid.setVisibility(View.VISIBLE);
            swipeLayout.setRefreshing(false);
            isPointBalanceLoaded = true;
            getAppOffers();
        }
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse response) {
        if (response != null) {
            int points = response.getConfirmedPoints();
            loyaltyPointsTextView.setText(getPointsCountText(points));
            if (getActivity() != null && !getActivity().isFinishing()) {
                int defaultPunchesPointCount = defaultPunchPointCount;
                // Caps the grid only for a 15-punch card: default 15 with 20 points passes 15, but
                // default 10 with 20 points passes 20.
                setUpPunchGridView(defaultPunchesPointCount == 15 && points > 15 ? defaultPunchesPointCount : points);
            }
        } else {
            loyaltyPointsTextView.setText(getPointsCountText(0));
            Log.d(TAG, "PointBalanceService response not available.");
        }
        makeUIShowHide(false);
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException incentivioException) {
        if (incentivioException != null && incentivioException.getErrorDescription() != null) {
            if (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized")) {
                CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
        }
        loyaltyPointsTextView.setText(getPointsCountText(0));
        makeUIShowHide(false);
    }

    /**
     * Uses the singular string only for counts below 2 other than zero: 0 gives the plural text
     * and sets isPointZero, 1 gives the singular text, and 5 gives the plural text.
     */
    private String getPointsCountText(int pointsCount) {
        if (pointsCount == 0) {
            isPointZero = true;
            return pointsCount + " " + getString(R.string.number_of_punches_text);
        } else if (pointsCount < 2) {
            isPointZero = false;
            return pointsCount + " " + getString(R.string.number_of_punch_text);
        } else {
            isPointZero = false;
            return pointsCount + " " + getString(R.string.number_of_punches_text);
        }
    }

    @Override
    public void onRefresh() {
        // The offer list stays hidden until a non-empty offers reply rebuilds it in
        // setupLoyaltyOffers.
        recyclerLoyaltyOffer.setVisibility(View.GONE);
        loadPointBalance();
    }

    /**
     * With a brand default the grid has that many cells: default 10 with 3 points makes ten 1s,
     * then requiredPunchCount 7 clears indices 9 down to 3, leaving the first three filled. With
     * no default the grid has exactly pointsCount cells, all filled.
     */
    private void setUpPunchGridView(int pointsCount) {
        int requiredPunchCount = 0;
        if (brandProperties.getDefaultPunchesPointCount() > 0) {
            punchCountData = new int[defaultPunchPointCount];
            requiredPunchCount = defaultPunchPointCount - pointsCount;
        } else {
            punchCountData = new int[pointsCount];
        }
        int count = 0;
        // Marks every cell as earned first; count ends equal to the array length.
        for (int value : punchCountData) {
            punchCountData[count] = 1;
            ++count;
        }
        // Unearned punches are cleared from the end of the grid
        int indexCount = count - 1;
        if (requiredPunchCount > 0) {
            for (int x = 0; x < requiredPunchCount; x++) {
                punchCountData[indexCount] = 0;
                indexCount--;
            }
        }

        // A new adapter is built on each balance reply, replacing the previous grid contents.
        CustomLoyaltyPunchAdaptor punchAdaptor = new CustomLoyaltyPunchAdaptor(getActivity(), punchCountData);
        punchGrid.setAdapter(punchAdaptor);
    }

    /**
     * Builds a new horizontal adapter on each call and passes it the current isPointZero, so the
     * offer cards match the latest balance.
     */
    private void setupLoyaltyOffers() {
        if (loyaltyOfferList != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recyclerLoyaltyOffer.setLayoutManager(layoutManager);
            loyaltyOffersAdapter = new LoyaltyOffersAdapter(getActivity(), loyaltyOfferList, HomeOffersAdapter.ViewMode.VIEW_LOYALTY);
            loyaltyOffersAdapter.setClickListener((view, position) -> viewLoyaltyOffer(position));
            loyaltyOffersAdapter.setPointsStatus(isPointZero);
            recyclerLoyaltyOffer.setAdapter(loyaltyOffersAdapter);
            recyclerLoyaltyOffer.setVisibility(View.VISIBLE);
        } else {
            recyclerLoyaltyOffer.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse response) {
        if (response == null) {
            isLoading = false;
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            swipeLayout.setRefreshing(false);
            return;
        }
        loyaltyOfferList.clear();
        if (response.getPaging() != null && response.getPaging().getCurrentPage() == 1) {
            loyaltyOfferList = new ArrayList<>();
        }
        List<AppContentArrayItem> offers = getAppContentItems(response);
        if (offers.size() > 0) {
            loyaltyOfferList.addAll(offers);
            Collections.sort(loyaltyOfferList);
            setupLoyaltyOffers();
        }
        isLoading = false;
        swipeLayout.setRefreshing(false);
    }

    /**
     * Offers with status USER_REDEEMED or SYSTEM_REDEEMED (in any case) are left out, and the rest
     * are converted one by one; a null or empty offer list gives an empty result.
     */
    private List<AppContentArrayItem> getAppContentItems(AppOffersResponse response) {
        List<AppContentArrayItem> offers = new ArrayList<>();
        if (response.getOffers() != null) {
            if (response.getOffers() != null && response.getOffers().size() > 0) {
                for (OfferDetailBrief offer : response.getOffers()) {
                    if (!offer.getStatus().equalsIgnoreCase("USER_REDEEMED") && !offer.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")) {
                        offers.add(CommonUtils.getSelectedOffer(null, null, offer));
                    }
                }
            }
        }
        return offers;
    }

    /**
     * True when the redemption end date is before the current time.
     */
    private boolean isOfferExpired(OfferDetailBrief offer) {
        Date todayDate = Calendar.getInstance().getTime();
        Date offerEndDate = CommonUtils.getDate(offer.getRedemptionEndDate());
        return offerEndDate.before(todayDate);
    }

    @Override
    public void onAppOffersServiceError(IncentivioException incentivioException) {
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
    }
}
