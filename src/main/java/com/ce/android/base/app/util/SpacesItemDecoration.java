/*
 * Adds spacing around items that are placed in two columns by the parity of their position. Only
 * the view holder types chosen by isNeedToDecorate get offsets. Each gets a bottom space, top
 * space only on first rows, and half a space on the inner side so the columns are one space apart.
 */
package com.ce.android.base.app.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor;
import com.ce.android.base.app.util.brand.IBrandProperties;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        if (isNeedToDecorate(view, parent)) {

            outRect.bottom = space;

            // Add top margin only for the first two items to avoid double space between items
            int position = parent.getChildLayoutPosition(view);


            // A view type of 1 at position 0 shifts the columns by one, so positions 1 and 2 form
            // the first row and odd positions sit on the left.
            if (parent.getAdapter().getItemViewType(0) == 1) {
                if (position == 1 || position == 2) {
                    outRect.top = space;
                } else if (isNeedToDecorateItemView()) {
                    // The cast requires a GroupItemRecyclerViewAdaptor here. With a sub-group
                    // count of 3, positions 5 and 6 get top space and later positions get none.
                    int subGroup = ((GroupItemRecyclerViewAdaptor) parent.getAdapter()).getSubGroupCount();
                    // the first two items after the header and the sub groups also get a top margin
                    if (position == subGroup + 1 + 1 || position == subGroup + 1 + 1 + 1) {
                        outRect.top = space;
                    } else {
                        outRect.top = 0;
                    }
                } else {
                    outRect.top = space;
                }

                // Example with space 16: an odd position gets left 16 and right 8, and its even
                // neighbour gets left 8 and right 16. The outer edges and the gap between columns
                // therefore each measure 16.
                if (position % 2 == 0) {
                    outRect.right = space;
                    outRect.left = (space / 2);
                } else {
                    outRect.right = (space / 2);
                    outRect.left = space;
                }
            } else {
                if (position == 0 || position == 1) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }

                if (position % 2 == 0) {
                    outRect.right = (space / 2);
                    outRect.left = space;
                } else {
                    outRect.right = space;
                    outRect.left = (space / 2);
                }
            }


        }
    }

    private boolean isNeedToDecorateItemView() {

        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() != IBrandProperties.ViewType.LIST;
    }

    private boolean isNeedToDecorate(View view, RecyclerView parent) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST)
            return viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder;
        else
            return viewHolder instanceof GroupItemRecyclerViewAdaptor.GroupItemViewHolder
                    || viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder;
    }


}
