/*
 * Bottom sheet offered before checkout with items recommended for the order. Adding an item or
 * opening it reports that choice while the sheet stays open and then shows what was added;
 * Continue or closing the sheet reports continueOrdering.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.RecommendationRecyclerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class RecommendationFragmentBottomSheet extends BottomSheetDialogFragment {

    /**
     * Starts empty. The adapter receives this list when the view is created, so
     * setRecommendationList has to be called before then to change what is shown.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * While null, item choices and the closing of the sheet are reported to no one.
     */
    private RecommendationActionListener actionListener;
    /**
     * Stays null until the view exists. setMessageData checks for that.
     */
    private TextView messageTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recommendation_bottom_sheet_main, container, false);
        TextView titleTextView = root.findViewById(R.id.recommendation_sheet_title);
        Button continueButton = root.findViewById(R.id.recommendation_sheet_continue_button);
        RecyclerView recyclerView = root.findViewById(R.id.recommendation_sheet_items);
        messageTextView = root.findViewById(R.id.recommendation_sheet_message);
        CommonUtils.setTextViewStyle(requireContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(requireContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(requireContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);

        // Lays the recommendations out as one horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new RecommendationRecyclerAdaptor(getActivity(), items,
                new RecommendationRecyclerAdaptor.RecommendationItemClickListener() {
                    @Override
                    public void onItemClick(Item item, int quantity) {
                        // Tapping an item always opens its detail page with the chosen quantity.
                        chooseItem(item, quantity, true);
                    }

                    @Override
                    public void onItemAdd(Item item, int quantity) {
                        // The add button adds the item straight to the order. If the item has
                        // option groups that require a selection, it opens the detail page
                        // instead.
                        chooseItem(item, quantity, hasMandatoryOptions(item));
                    }
                }));

        // Continue only dismisses the sheet. onDismiss then reports continueOrdering, so Continue
        // and closing the sheet any other way take the same path.
        continueButton.setOnClickListener(v -> dismiss());
        return root;
    }

    /**
     * Routes a choice to the listener, or to nothing when there is no listener. The sheet itself
     * stays open either way.
     */
    private void chooseItem(Item item, int quantity, boolean openDetail) {
        if (actionListener != null) {
            if (openDetail) {
                actionListener.viewItemDetailPage(item, quantity);
            } else {
                actionListener.addItemToOrder(item, quantity);
            }
        }
    }

    private boolean hasMandatoryOptions(Item item) {
        // Uses the item's own option groups when there are any. Otherwise it uses the parent's
        // groups if the item inherits parent options, and otherwise no groups at all. Example: no
        // own groups, inherit set, and a parent group with a minimum of 1 gives true.
        List<SubGroup> groups = item.getOptionGroups() != null && !item.getOptionGroups().isEmpty()
                ? item.getOptionGroups() : (item.isInheritParentOptions() ? item.getParentOptionGroups() : null);
        if (groups != null) {
            for (SubGroup subGroup : groups) {
                // One group that needs at least one selection is enough to make the options
                // mandatory. If every group's minimum is 0, the result is false.
                if (subGroup.getMinItemSelections() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The superclass handles the dismissal first. continueOrdering is reported afterwards, for
        // every dismissal.
        super.onDismiss(dialog);
        if (actionListener != null) {
            actionListener.continueOrdering();
        }
    }

    /**
     * Shows which item was added to the order and how many.
     */
    public void setMessageData(String itemTitle, int quantity) {
        // Ignored before the view exists or after the sheet has been detached.
        if (messageTextView != null && isAdded()) {
            // Formats the resource string with the quantity and then the title, for example 2 and
            // "Fries".
            messageTextView.setText(getString(R.string.recommendation_sheet_added, quantity, itemTitle));
            messageTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setRecommendationList(List<Item> items) {
        // The list reference is kept as given rather than copied.
        this.items = items;
    }

    public void setActionListener(RecommendationActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Implemented by the host, which carries out each choice. The sheet only reports choices and
     * never changes the order itself.
     */
    public interface RecommendationActionListener {

        void continueOrdering();

        void addItemToOrder(Item item, int quantity);

        void viewItemDetailPage(Item item, int quantity);
    }
}
