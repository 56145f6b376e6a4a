/*
 * Flattens a catalog into one RecyclerView list of header rows and product rows, laid out by the
 * SuperSLiM grid section manager. The constructor walks the filtered categories in order and adds
 * an optional title header for each, then one product row per item of that category's group. Every
 * row records the adapter position where its section starts. onBindViewHolder passes that
 * position, with the brand's column count, into GridSLM layout params so rows group into sections.
 * Header versus content type comes from the LineItem flag, and each type inflates its own layout.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ProductImageViewHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductCatalogAdaptor extends RecyclerView.Adapter<ProductImageViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0x01;
    private static final int VIEW_TYPE_CONTENT = 0x00;
    private final ArrayList<LineItem> mItems;
    private final Context mContext;
    /**
     * The catalog and groups are only read while the constructor builds mItems; later changes to
     * them do not reach the list.
     */
    private CatalogResponse catalog;
    private Map<String, GroupResponse> groups;
    private boolean mMarginsFixed;

    public ProductCatalogAdaptor(Context context, CatalogResponse catalog, Map<String, GroupResponse> groups) {
        mContext = context;
        this.catalog = catalog;
        this.groups = groups;
        mItems = new ArrayList<>();
        // sectionIndex alternates 0, 1, 0… across categories; pos counts added headers and
        // position counts product rows, the latter only while catalog groups are enabled.
        int sectionIndex = -1;
        int pos = 0;
        int position = 0;
        List<GroupResponse> categories = CommonUtils.getFilteredGroupList(catalog);
        for (GroupResponse category : categories) {
            sectionIndex = (sectionIndex + 1) % 2;
            // Example with titles shown and groups enabled: categories of 3 and 2 items give a
            // header at 0 and items at 1–3, then pos=1 and position=3, so the second section
            // starts at 4, where its header sits. With groups disabled, position stays 0 and this
            // value counts only the headers.
            int sectionManagerPosition = pos + position;
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isProductCatalogTitleVisible()) {
                pos++;
                // The first display info entry supplies the title, so each category needs at least
                // one.
                mItems.add(new LineItem(category.getDisplayInfo().get(0).getTitle(), true, sectionIndex, sectionManagerPosition));
            }
            // Every filtered category's group id must be a key in groups; a missing one makes get
            // return null and the chained call throws.
            List<Item> groupItems = groups.get(category.getGroupId()).getItems();
            for (Item item : groupItems) {
                String imagePath = null;
                // Rows with no small image keep a null imagePath, which onBindViewHolder checks
                // for.
                if (item.getDisplayInfo().get(0).getSmallImage().size() > 0) {
                    imagePath = item.getDisplayInfo().get(0).getSmallImage().get(0);
                }
                mItems.add(new LineItem(imagePath, item, sectionIndex, sectionManagerPosition));
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().productHasCatalogGroups())
                    position++;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Return header for headers, content for everything else
        LineItem item = mItems.get(position);
        return item.isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public ProductImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_header, parent, false);
            TextView lbl = (TextView) view.findViewById(R.id.product_category_lbl);
            CommonUtils.setTextViewStyle(mContext, lbl, TextViewUtils.TextViewTypes.TITLE);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        }
        return new ProductImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductImageViewHolder holder, int position) {
        LineItem item = mItems.get(position);
        View itemView = holder.itemView;
        if (item.isHeader) {
            holder.setTitle(item.title);
        } else {
            // The loading layout is hidden only when the image finishes loading; a failed load
            // leaves it showing.
            if (item.imagePath != null) {
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(item.imagePath), holder.getImageView(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.getLoadingLayout().setVisibility(View.GONE);
                    }
                });
            } else {
                // Reached only when imagePath is null, so null is what goes to setImage here.
                holder.setImage(item.imagePath);
            }
            holder.initClickListener(mContext, item.item);
        }

        // Headers and items alike get grid params; the first position tells the layout manager
        // which section the row belongs to.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        lp.setSlm(GridSLM.ID);
        lp.setNumColumns(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getNumberOfColumns());
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Stores the flag, then asks every header row to rebind.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        // Walks the whole list and notifies each header index one by one, leaving product rows
        // alone.
        for (int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if (item.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * One flattened row: a header carries a title, and a product row carries its Item and optional
     * image path.
     */
    private static class LineItem {
        public int sectionManager;
        public int sectionFirstPosition;
        public boolean isHeader;
        public String title;
        public String imagePath;
        public Item item;

        public LineItem(String title, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.title = title;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }

        /**
         * Product rows are always non-headers; title stays null.
         */
        public LineItem(String image, Item item, int sectionManager, int sectionFirstPosition) {
            this.isHeader = false;
            this.imagePath = image;
            this.item = item;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }
}
