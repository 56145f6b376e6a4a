/*
 * Binds one RecyclerView row that shows a product image, a title label and a loading layout. The
 * constructor looks the three views up once, and setTitle and setImage then fill them on each
 * bind. initClickListener makes the image open the product detail screen, passing values from the
 * item's first display-info entry as extras.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ProductDetailActivity;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 *
 * To display item dynamically in list
 */
public class ProductImageViewHolder extends RecyclerView.ViewHolder {
    /**
     * Title image attr
     */
    private TextView titleView;
    /**
     * grid image attr
     */
    private ImageView imageView;
    /**
     * Only looked up here; callers reach it through getLoadingLayout to show or hide loading.
     */
    private LinearLayout loadingLayout;

    /**
     * Init image fetch attr
     *
     * @param itemView
     */
    public ProductImageViewHolder(final View itemView) {
        super(itemView);
        imageView = itemView
                .findViewById(R.id.product_grid_item);
        titleView = itemView
                .findViewById(R.id.product_category_lbl);
        loadingLayout = itemView.findViewById(R.id.product_grid_block_loading_layout);
    }

    /**
     * Setter method
     *
     * @param title
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    public void setVisibilityGone()
    {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Loading single item
     *
     * @param imagePath
     */
    public void setImage(String imagePath) {
        if (imageView != null) {
            if (imagePath != null){
                // CommonUtils turns the path into a full URI, and the shared ImageLoader loads it
                // into this view asynchronously.
                String imagePathStr = CommonUtils.generateImageUri(imagePath);
                Log.d(ProductImageViewHolder.class.getSimpleName(), "Image Path : ["+imagePathStr+"]");
                ImageLoader.getInstance().displayImage(imagePathStr, imageView);
            }else {
                // Holders are reused, so a null path still sets the launcher icon; otherwise the
                // previous row's image would remain visible.
                imageView.setImageResource(R.drawable.ic_launcher);
            }
        }
    }


    /**
     * Grid click image passing values
     *
     * @param mContext
     * @param item
     */
    public void initClickListener(final Context mContext,
            final Item item) {
        if (imageView != null) {
            // The item's values are read when the image is tapped, not when the listener is
            // attached. getDisplayInfo must hold at least one entry and its image lists must be
            // non-null, or the tap throws.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent productIntent = new Intent(mContext, ProductDetailActivity.class);
                    productIntent.putExtra("TITLE_KEY", item.getDisplayInfo().get(0).getTitle());
                    productIntent.putExtra("SHORT_DESCRIPTION_KEY",
                            item.getDisplayInfo().get(0).getShortDescription());
                    productIntent.putExtra("LONG_DESCRIPTION_KEY",
                            item.getDisplayInfo().get(0).getLongDescription());
                    productIntent.putExtra("ITEM_ID_KEY", item.getItemId());
                    productIntent.putExtra("external_id_key", item.getExternalId());
                    // The image lists are copied into ArrayLists because putStringArrayListExtra
                    // accepts only that type. The detail screen must read them with these exact
                    // keys, including the lower-case external_id_key.
                    productIntent.putStringArrayListExtra("MEDIUM_IMAGE_KEY",
                            new ArrayList<>(item.getDisplayInfo().get(0)
                                    .getMediumImage()));
                    productIntent.putStringArrayListExtra("SMALL_IMAGE_KEY",
                            new ArrayList<>(item.getDisplayInfo().get(0)
                                    .getSmallImage()));
                    mContext.startActivity(productIntent);
                }
            });
        }
    }

    /**
     * Getter for Image view
     *
     * @return
     */
    public ImageView getImageView() {
        return imageView;
    }

    public LinearLayout getLoadingLayout() {
        return loadingLayout;
    }
}
