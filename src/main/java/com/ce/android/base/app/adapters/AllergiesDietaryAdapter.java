/*
 * Lists allergy or dietary options with either checkboxes (multi-selection) or a tick image
 * (single selection), and keeps the caller's selected list in step with clicks. Options are
 * compared in upper case: each bind upper-cases the display text and looks it up in the selected
 * list, and clicks add or remove that upper-case form. After each click the listener receives the
 * whole selected list, and every row is rebound so the ticks match it.
 */
package com.ce.android.base.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

public class AllergiesDietaryAdapter extends RecyclerView.Adapter<AllergiesDietaryAdapter.ViewHolder> {

    public interface OptionAdapterSelectionListener {
         void adapterSelectedOption(List<String> selectedOptionList);
    }

    /**
     * Both lists are held by reference; clicks change the selected list in place, so the caller's
     * list changes too. Entries must be upper case to show as selected.
     */
    private  final List<String> displayList;
    private final List<String> selectedList;
    private final boolean isMultiSelection;
    private final OptionAdapterSelectionListener actionsListener;
    /**
     * The position last bound as selected in single mode; it starts at 0.
     */
    private int singleSelectedId;

    // Provide a suitable constructor (depends on the kind of dataset)
    public AllergiesDietaryAdapter(List<String> allegeDietDynamicList, List<String> allegeDietList,boolean isMultiSelection, OptionAdapterSelectionListener actionsListener) {
        this.displayList = allegeDietDynamicList;
        this.selectedList = allegeDietList;
        this.isMultiSelection=isMultiSelection;
        this.actionsListener=actionsListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AllergiesDietaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.allergies_dietary_section_item, parent, false);
        return new AllergiesDietaryAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AllergiesDietaryAdapter.ViewHolder holder, int position) {
        // The upper-cased text is both displayed and used as the lookup key.
        String item = displayList.get(position).toUpperCase();
        setupSelectionUIVisibility(holder);
        holder.txtAllegeDiet.setText(item);
        setupTicksSelections(holder,item,position);
        holder.itemView.setOnClickListener(v -> itemClickEvent(position));
    }


    private void setupTicksSelections(AllergiesDietaryAdapter.ViewHolder holder, String item, int position) {
        // In single mode, binding a selected row records its position and calls the listener, so
        // the listener also fires on every rebind of that row, not only on clicks.
        if (selectedList.contains(item) ) {
            if (isMultiSelection)  {
                holder.checkBoxSelection.setChecked(true);
            } else {
                singleSelectedId=position;
                holder.radioSelection.setImageResource(R.drawable.round_tick_checked);
                actionsListener.adapterSelectedOption(selectedList);
            }
        } else {
            if (isMultiSelection) {
                holder.checkBoxSelection.setChecked(false);
            } else {
                holder.radioSelection.setImageResource(R.drawable.round_tick_uncheck);
            }
        }
    }


    /**
     * Visibility is set on every bind because holders are recycled between rows.
     */
    private void setupSelectionUIVisibility(ViewHolder holder) {
        if (isMultiSelection)  {
            holder.checkBoxSelection.setVisibility(View.VISIBLE);
            holder.radioSelection.setVisibility(View.GONE);
        } else {
            holder.checkBoxSelection.setVisibility(View.GONE);
            holder.radioSelection.setVisibility(View.VISIBLE);
        }
    }

    private void itemClickEvent(int position) {
        if(isMultiSelection) {
            String item =displayList.get(position).toUpperCase();
            if (selectedList.contains(item)) {
                selectedList.remove(item);
            } else {
                selectedList.add(item);
            }
        } else {
            // In single mode, a click replaces the selection with the clicked item unless that row
            // is the recorded position; for position 0 it always replaces. For example, with the
            // third row selected, tapping the second clears the list and adds the second item.
            // Tapping the selected row leaves it selected.
            if (singleSelectedId != position || singleSelectedId==0) {
                selectedList.clear();
                selectedList.add(displayList.get(position).toUpperCase());
            }

        }
        actionsListener.adapterSelectedOption(selectedList);
        // Every row is rebound because both the old and the new selection change their tick.
        notifyDataSetChanged();
    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return displayList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtAllegeDiet;
        public ImageView radioSelection;
        public CheckBox checkBoxSelection;

        public ViewHolder(View v) {
            super(v);
            txtAllegeDiet = (TextView) v.findViewById(R.id.txt_allege_diet);
            radioSelection = (ImageView) v.findViewById(R.id.img_tick_allege_diet);
            checkBoxSelection= (CheckBox) v.findViewById(R.id.check_box_allege_diet);

            // The title reuses the address-title text style.
            CommonUtils.setTextViewStyle(v.getContext(), txtAllegeDiet, TextViewUtils.TextViewTypes.SETTINGS_ADDRESSES_TITLE);

        }
    }

}
