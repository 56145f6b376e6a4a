/*
 * Shows a dialog with recommended items in a horizontal list. Tapping an item opens its detail
 * page. Adding an item either adds it straight to the order or opens its detail page when one of
 * its option groups requires a selection. The next and close buttons both just dismiss, and every
 * dismissal tells the listener to continue ordering. setRecommendationList must be called before
 * the view is created, and setMessageData only after it, because it writes to messageTextView.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.RecommendationRecyclerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;

import java.util.List;
import java.util.Objects;

public class RecommendationFragment extends DialogFragment implements View.OnClickListener {

    private TextView messageTextView;

    /**
     * Cached layout, reused by later onCreateView calls.
     */
    private View rootView;

    private List<Item> items;

    private RecommendationActionListener actionListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup that runs once: removes the title and sets a minimum size of 90% of the visible
        // display frame. For example, a 1080 by 1920 frame gives a minimum of 972 by 1728.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recommendations_dialog, container);
            Rect displayRectangle = new Rect();
            final Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
            rootView.setMinimumHeight((int) (displayRectangle.height() * 0.9f));
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.items_recycler_view);
        Button nextBtn = rootView.findViewById(R.id.items_next_button);
        ImageButton ibClose = rootView.findViewById(R.id.items_close);
        messageTextView = rootView.findViewById(R.id.item_message_text_view);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);
        TextView tvTiltle = rootView.findViewById(R.id.items_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvTiltle, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), nextBtn, TextViewUtils.TextViewTypes.BUTTON);
        nextBtn.setOnClickListener(this);
        ibClose.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.line_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // A new adapter is built on each onCreateView with whatever list the items field holds at
        // that moment.
        recyclerView.setAdapter(new RecommendationRecyclerAdaptor(getActivity(), items, new RecommendationRecyclerAdaptor.RecommendationItemClickListener() {

            @Override
            public void onItemClick(Item item, int position) {
                if (null != actionListener) {
                    actionListener.viewItemDetailPage(item, position);
                }
            }

            @Override
            public void onItemAdd(Item item, int position) {
                // The item's own option groups are checked first. Parent groups are checked only
                // when the item has none and inherits from its parent. For example, an item with
                // no groups of its own that inherits a parent group whose minimum selection is 1
                // goes to the detail page. Any other case adds the item directly.
                if (actionListener != null) {
                    if (item.getOptionGroups() != null && !item.getOptionGroups().isEmpty()) {
                        if (isMandatoryOptions(item.getOptionGroups())) {
                            actionListener.viewItemDetailPage(item, position);
                        } else {
                            actionListener.addItemToOrder(item, position);
                        }
                    } else if (item.isInheritParentOptions()) {
                        if (item.getParentOptionGroups() != null && !item.getParentOptionGroups().isEmpty()) {
                            if (isMandatoryOptions(item.getParentOptionGroups())) {
                                actionListener.viewItemDetailPage(item, position);
                            } else {
                                actionListener.addItemToOrder(item, position);
                            }
                        } else {
                            actionListener.addItemToOrder(item, position);
                        }
                    } else {
                        actionListener.addItemToOrder(item, position);
                    }
                }
            }
        }));

        return rootView;
    }

    /**
     * Returns true as soon as any subgroup needs at least one selection; an empty list returns
     * false.
     */
    private boolean isMandatoryOptions(List<SubGroup> subGroups) {
        for (SubGroup subGroup : subGroups) {
            if (subGroup.getMinItemSelections() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Next and close behave the same way; both only dismiss, and onDismiss sends the listener
        // callback.
        if (view.getId() == R.id.items_close || view.getId() == R.id.items_next_button) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whatever caused it, and notifies the listener before the base
        // class handles the dismissal.
        if (null != actionListener) {
            actionListener.continueOrdering();
        }
        super.onDismiss(dialog);
    }

    public void setMessageData(String category, int itemMode) {
        // The resource is formatted with itemMode first and category second. messageTextView is
        // only assigned in onCreateView, so this must be called after the view exists.
        messageTextView.setText(getString(R.string.recommendation_add_message, itemMode, category));
    }

    public void setRecommendationList(List<Item> items) {
        // Keeps the caller's list as given; it is read when the view is created.
        this.items = items;
    }

    /**
     * Specify a listener object.
     *
     * @param listener listener object for this class.
     */
    public void setActionListener(RecommendationActionListener listener) {
        actionListener = listener;
    }

    /**
     * Callback interface used to indicate the action a user take during item add to order.
     */
    public interface RecommendationActionListener {

        /**
         * This method should be called when user adds an item which has no mandatory modifier.
         *
         * @param item     local item object.
         * @param position item position on list.
         */
        void addItemToOrder(Item item, int position);

        /**
         * This method should be called when user clicks on an item, or adds an item which has a mandatory modifier.
         *
         * @param item     local item object.
         * @param position item position on list.
         */
        void viewItemDetailPage(Item item, int position);

        /**
         * This method should be called when the add recommendation dialog fragment is dismissed.
         */
        void continueOrdering();

    }
}
