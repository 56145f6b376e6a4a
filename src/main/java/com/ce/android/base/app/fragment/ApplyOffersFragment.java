/*
 * Shows a bottom sheet listing the offers that apply to an order; the user picks one and applies
 * it, or taps "no thanks" to remove the offer already applied. Before the sheet is shown, the
 * caller passes the offers response, the offer id and amount already applied, and the two
 * listeners through setters. The response is kept in a static field, so every instance lists the
 * last response set by any instance. onCreateView sizes the sheet to two thirds of the display
 * height, builds the adapter once with each offer tagged as points, amount or plain offer, and
 * wires the clicks. Both buttons call their listener if it is set, then dismiss.
 */
package com.ce.android.base.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderOffersAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ApplyOffersFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String APPLY_ORDER_OFFER_FRAGMENT_TAG = "apply_order_offer_fragment_tag";
    private View rootView;
    private ApplyOfferDoneListener applyOfferDoneListener;
    private RemoveAppliedOfferListener removeAppliedOfferListener;
    private static String errorMessage;
    private ListView orderOfferListView;
    /**
     * Static and shared: a newer instance that never calls setOffersResponse still lists the last
     * response set.
     */
    private static OrderOffersResponse orderOffersResponse;
    private OrderOffersAdapter orderOffersAdapter;
    /**
     * Both values go to the adapter when it is first built; setting them after that has no effect
     * on this instance.
     */
    private String selectedOfferId;
    private int appliedOfferAmount;
    private List<OrderOffer> orderOfferList;

    public ApplyOffersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the listeners that apply or remove the offer.
        if (applyOfferDoneListener == null) {
            // Only the apply listener is checked, so an instance with just a remove listener also
            // closes at once.
            dismiss();
        }
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        // Posted with zero delay after the show, then the sheet is forced fully open instead of
        // stopping at its peek height.
        getDialog().setOnShowListener(dialog -> new Handler().postDelayed(() -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }, 0));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.no_thanks_text) {
            // The sheet closes even when no remove listener is set.
            if (removeAppliedOfferListener != null) {
                removeAppliedOfferListener.onRemoveAppliedOffer();
            }
            dismiss();
        } else if (id == R.id.btn_apply) {
            if (applyOfferDoneListener != null) {
                // The adapter's selected position indexes orderOfferList, which holds the offers
                // in the same order the adapter got them; the points and amount the user entered
                // also come from the adapter.
                OrderOffer orderOffer = orderOfferList.get(orderOffersAdapter.getSelectedPosition());
                applyOfferDoneListener.onDoneApplyOffer(orderOffer, orderOffersAdapter.getSelectedPoints(), orderOffersAdapter.getSelectedAmount());
            }
            dismiss();
        }
    }

    public void setSelectedOffer(String offerId, int amount) {
        selectedOfferId = offerId;
        appliedOfferAmount = amount;
    }

    public void setOffersResponse(OrderOffersResponse orderOffersResponse) {
        ApplyOffersFragment.orderOffersResponse = orderOffersResponse;
    }

    public void setApplyOfferDoneListener(ApplyOfferDoneListener applyOfferDoneListener) {
        this.applyOfferDoneListener = applyOfferDoneListener;
    }

    public void setRemoveAppliedOfferListener(RemoveAppliedOfferListener removeAppliedOfferListener) {
        this.removeAppliedOfferListener = removeAppliedOfferListener;
    }

    public interface RemoveAppliedOfferListener {
        void onRemoveAppliedOffer();
    }

    public interface ApplyOfferDoneListener {
        void onDoneApplyOffer(OrderOffer orderOffer, int enteredPoints, double enteredAmount);
    }

    private void setAdapterToOrderOfferList() {
        // Built once per instance, so a repeated onCreateView keeps the same entries and the
        // user's selection.
        if (orderOffersAdapter == null) {
            orderOfferList = new ArrayList<>();

            for (OrderOffer offer : orderOffersResponse.getApplicableOffers()) {
                // Variable points wins over variable amount, so an offer flagged both is tagged as
                // points.
                if (offer.isVariablePoints()) {
                    // setOfferType changes the offer objects that belong to the shared static
                    // response.
                    offer.setOfferType(OrderOffersAdapter.POINTS);
                } else if (offer.isVariableAmount()) {
                    offer.setOfferType(OrderOffersAdapter.AMOUNT);
                } else {
                    offer.setOfferType(OrderOffersAdapter.OFFER);
                }
                orderOfferList.add(offer);
            }

            orderOffersAdapter = new OrderOffersAdapter(getActivity(), orderOfferList, selectedOfferId, appliedOfferAmount);
        }

        orderOfferListView.setAdapter(orderOffersAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.apply_offers_dialog, container);
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int height = metrics.heightPixels;

            ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams
                    (ConstraintLayout.LayoutParams.MATCH_PARENT,(int) (height/1.5f));
            rootView.setLayoutParams(layoutParams);
        }

        orderOfferListView = (ListView) rootView.findViewById(R.id.apply_order_offer_list);
        setAdapterToOrderOfferList();
        TextView offerSavingTitle = (TextView) rootView.findViewById(R.id.apply_offer_title);
        TextView offerSavingDescription = (TextView) rootView.findViewById(R.id.apply_offer_description);
        TextView applyButton = (TextView) rootView.findViewById(R.id.btn_apply);
        TextView noThanks = (TextView) rootView.findViewById(R.id.no_thanks_text);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), offerSavingTitle, TextViewUtils.TextViewTypes.APPLY_OFFERS_TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), offerSavingDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), noThanks, TextViewUtils.TextViewTypes.APPLY_OFFERS_NO_THANKS);
        applyButton.setText(CommonUtils.getFormattedText(getString(R.string.change_pw_apply_btn)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), applyButton, TextViewUtils.TextViewTypes.BUTTON);

        applyButton.setOnClickListener(this);
        noThanks.setOnClickListener(this);

        orderOfferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an offer that asks for a points or amount value also scrolls that row
                // to the top of the list.
                orderOffersAdapter.setSelectedPosition(position);
                if (orderOfferList.get(position).isVariableAmount() ||
                        orderOfferList.get(position).isVariablePoints()) {

                    orderOfferListView.smoothScrollToPositionFromTop(position, 0);
                }
            }
        });

        return rootView;
    }
}
