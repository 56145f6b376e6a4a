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
 * This adapter will be responsible to display current punch details for user
 *
 *
 *         Punch details row
 */
public class LoyaltyPunchAdaptor extends RecyclerView.Adapter<LoyaltyPunchAdaptor.ViewHolder> {


    private int[] mData = new int[0];
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public LoyaltyPunchAdaptor(Context context, int[] data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_loyalty_punch, parent, false);
        return new ViewHolder(view);
    }

    // binds the punch image to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int punchValue = mData[position];
        holder.mPunchImageView.setImageResource(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyPunchImage(punchValue));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mPunchImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            mPunchImageView = itemView.findViewById(R.id.punch_image);

        }
    }


}
