/*
 * Shows a list of strings in a RecyclerView, rendering each one from HTML markup into a single
 * styled text line of the order-history sub-item layout.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.List;

public class OrderSubItemRecyclerViewAdaptor extends RecyclerView.Adapter<OrderSubItemRecyclerViewAdaptor.SubItemViewHolder> {
    private List<String> items;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Package-private, so only classes in this adapters package create it. The list is held by
     * reference, so later changes to it appear once the adapter is notified.
     */
    OrderSubItemRecyclerViewAdaptor(Context context, List<String> items){
        this.layoutInflater= LayoutInflater.from(context);
        this.context=context;
        this.items=items;
    }

    @Override
    public SubItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view=layoutInflater.inflate(R.layout.order_history_sub_item,viewGroup,false);
        return new SubItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubItemViewHolder holder, int position) {
        // Tags in each string are interpreted by Html.fromHtml rather than shown literally. The
        // text style is applied again every time the recycled holder is bound.
        holder.subtext.setText(Html.fromHtml(items.get(position)));
        CommonUtils.setTextViewStyle(context,holder.subtext, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the single text view, looked up once for each inflated row.
     */
    static class SubItemViewHolder extends RecyclerView.ViewHolder{
        TextView subtext;

         SubItemViewHolder(View itemView) {
            super(itemView);
            subtext=itemView.findViewById(R.id.subitem);
        }
    }
}
