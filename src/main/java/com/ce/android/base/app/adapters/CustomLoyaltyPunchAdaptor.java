/*
 * Fills a RecyclerView with one punch image per entry of an int array, choosing the brand's empty
 * or filled punch image for each slot. The array is kept as given and its length sets the number
 * of slots. The images are read from the brand of the application singleton each time a slot is
 * bound.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * Used for Holding Custom Loyalty Punch Images
 */
public class CustomLoyaltyPunchAdaptor extends
        RecyclerView.Adapter<CustomLoyaltyPunchAdaptor.ViewHolder> {

    private LayoutInflater mInflater;
    private int[] mData;

    public CustomLoyaltyPunchAdaptor(Context context, int[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.custom_punch_images, parent,
                false);
        return new ViewHolder(view);
    }

    // binds the data to each view in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Zero means an unfilled slot and any other value a filled one. For example, {1, 1, 0}
        // shows two filled punches and then one empty one.
        if (mData[position] == 0) {
            holder.mPunchImageEmptyView.setImageResource(IncentivioAplication
                    .getIncentivioAplicationInstance().getBrand()
                    .getCustomLoyaltyPunchImage());
        } else {
            holder.mPunchImageEmptyView.setImageResource(IncentivioAplication
                    .getIncentivioAplicationInstance().getBrand()
                    .getCustomeLoyaltyPunchFilledImage());
        }
    }

    // returns the number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPunchImageEmptyView;
        public ImageView mPunchImageFilledView;

        /**
         * Looks up both image views once per inflated row, so binding only has to set the image
         * resource.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mPunchImageEmptyView = (ImageView) itemView
                    .findViewById(R.id.custom_punch_img);
            mPunchImageFilledView = (ImageView) itemView
                    .findViewById(R.id.custom_punch_filled_img);
        }
    }

}
