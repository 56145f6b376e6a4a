/*
 * Feeds menu cells from either a list of GroupResponse or an array of CatalogResponse. The
 * constructor fixes menuGridMode, and every other method switches on it to count, fetch and draw
 * items. Each cell shows the title, short description and first small image from the item's first
 * DisplayInfo. The cell is a list row or a card, chosen by the brand's view type for that mode.
 * shouldShowDescriptionField decides whether empty descriptions keep their space, and
 * titleTextViewList gathers bound titles so that all of them get two lines once any one wraps.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GroupGridAdaptor extends BaseAdapter {
    private List<GroupResponse> groups;
    private Context context;
    private CatalogResponse[] catalogResponses;
    private LayoutInflater inflater;
    /**
     * Set by whichever constructor ran and never changed afterward; only the data field that
     * matches it is filled.
     */
    private MenuGridMode menuGridMode;
    /**
     * Gains an entry each time getView finds a title view; invalidateTextViewsMinLines walks all
     * of them.
     */
    private ArrayList<TextView> titleTextViewList;
    /**
     * True when at least one item has a non-empty short description. Empty descriptions are then
     * made INVISIBLE so they keep their height; otherwise they are made GONE.
     */
    private boolean shouldShowDescriptionField;

    public enum MenuGridMode {
        MODE_CATALOGS, MODE_GROUPS
    }

    public GroupGridAdaptor(Context context, List<GroupResponse> groups) {
        this.context = context;
        this.groups = groups;
        this.menuGridMode = MenuGridMode.MODE_GROUPS;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleTextViewList = new ArrayList<>();
        // Must come after menuGridMode and groups are set, since it switches on the mode and walks
        // the list.
        this.shouldShowDescriptionField();
        ImageRefreshTimeManager.getInstance().reset();
    }

    public GroupGridAdaptor(Context context, CatalogResponse[] catalogResponses) {
        this.context = context;
        this.catalogResponses = catalogResponses;
        this.menuGridMode = MenuGridMode.MODE_CATALOGS;
        this.titleTextViewList = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same order rule as the other constructor: set the mode and array first, then scan.
        this.shouldShowDescriptionField();
        ImageRefreshTimeManager.getInstance().reset();
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        View v = convertView;

        // The layout is picked only when inflating, so a recycled view keeps the layout it was
        // made with. Example: in MODE_CATALOGS with catalog view type LIST, the list layout is
        // used and the group view type is ignored; any other type gets the card layout.
        if (v == null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCatalogViewType() == IBrandProperties.ViewType.LIST && this.menuGridMode == MenuGridMode.MODE_CATALOGS ||
                    IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupViewType() == IBrandProperties.ViewType.LIST && this.menuGridMode == MenuGridMode.MODE_GROUPS) {
                v = inflater.inflate(R.layout.single_group_block_view_type_list, parent, false);
            } else {
                v = inflater.inflate(R.layout.single_group_block_card, parent, false);
            }
        }

        // These views are looked up on every call rather than kept in a holder.
        final LinearLayout loadingLayout = (LinearLayout) v.findViewById(R.id.single_group_block_loading_layout);
        final ImageView groupImageView = (ImageView) v.findViewById(R.id.group_square_image);
        TextView titleTextView = (TextView) v.findViewById(R.id.group_title);

        if (titleTextView != null) {
            titleTextViewList.add(titleTextView);
            // Style and upper-case setting are applied on every bind, recycled title views
            // included.
            CommonUtils.setTextViewStyle(this.context, titleTextView, TextViewUtils.TextViewTypes.TITLE);
            titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }

        TextView shortDescriptionTextView = (TextView) v.findViewById(R.id.group_short_description);
        CommonUtils.setTextViewStyle(this.context, shortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // Clears any recycled picture first, so the old image doesn't show while a new one loads
        // or when the item has no display info.
        groupImageView.setImageResource(R.color.transparent);

        switch (this.menuGridMode) {

            case MODE_GROUPS:
                GroupResponse groupToDisplay = (GroupResponse) getItem(position);
                // An item without a first DisplayInfo skips all filling below; only the image
                // clear above applies.
                if (groupToDisplay != null && groupToDisplay.getDisplayInfo() != null
                        && groupToDisplay.getDisplayInfo().size() > 0 && groupToDisplay.getDisplayInfo().get(0) != null) {
                    DisplayInfo displayInfo = groupToDisplay.getDisplayInfo().get(0);

                    if (titleTextView != null) {
                        titleTextView.setText(displayInfo.getTitle());
                    }

                    if (shortDescriptionTextView != null) {
                        if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            // Example: if any group has a description, a group without one gets
                            // INVISIBLE and its cell keeps the same height as the others. If no
                            // group has one, GONE removes that space.
                            if (shouldShowDescriptionField) {
                                shortDescriptionTextView.setVisibility(View.INVISIBLE);
                            } else {
                                shortDescriptionTextView.setVisibility(View.GONE);
                            }

                        } else {
                            shortDescriptionTextView.setText(displayInfo.getShortDescription());
                            shortDescriptionTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only the first small image is used, and a null or empty entry counts as no
                    // image.
                    if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)),
                                groupImageView,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        // Only a completed load swaps the loading layout for the
                                        // image here.
                                        loadingLayout.setVisibility(View.GONE);
                                        groupImageView.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        // Without an image, the default drawable shows at once and the loading
                        // layout is hidden.
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                        groupImageView.setVisibility(View.VISIBLE);
                    }

                }

                // Runs after every bind, so a title that has just wrapped can raise all titles to
                // two lines.
                invalidateTextViewsMinLines();
                break;
            case MODE_CATALOGS:
                // Same steps as MODE_GROUPS, applied to the catalog's first DisplayInfo.
                CatalogResponse catalogToDisplay = (CatalogResponse) getItem(position);
                if (catalogToDisplay != null && catalogToDisplay.getDisplayInfo() != null
                        && catalogToDisplay.getDisplayInfo().size() > 0 && catalogToDisplay.getDisplayInfo().get(0) != null) {

                    DisplayInfo displayInfo = catalogToDisplay.getDisplayInfo().get(0);

                    if (titleTextView != null) {
                        titleTextView.setText(displayInfo.getTitle());
                    }

                    if (shortDescriptionTextView != null) {
                        if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            if (shouldShowDescriptionField) {
                                shortDescriptionTextView.setVisibility(View.INVISIBLE);
                            } else {
                                shortDescriptionTextView.setVisibility(View.GONE);
                            }
                        } else {
                            shortDescriptionTextView.setText(displayInfo.getShortDescription());
                            shortDescriptionTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {
                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)),
                                groupImageView,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);

                                        loadingLayout.setVisibility(View.GONE);
                                        groupImageView.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                        groupImageView.setVisibility(View.VISIBLE);
                    }

                }

                invalidateTextViewsMinLines();
                break;
            default:
                break;
        }

        return v;
    }

    // When any title wraps, give all titles two lines so the cells line up
    private void invalidateTextViewsMinLines() {
        int minLines = 0;
        for(int i = 0; i < this.titleTextViewList.size(); i++) {
            // getLineCount returns 0 for a title that has not been laid out yet, so such a view
            // cannot trigger the change.
            int lineCount = this.titleTextViewList.get(i).getLineCount();
            if(lineCount > 1) {
                minLines = 2;
                break;
            }
        }

        // Min lines are only raised, never set back, so once any title wraps every tracked title
        // keeps two lines. Example: titles of 1, 1 and 3 lines all get minLines 2.
        if (minLines == 2) {
            for (int i = 0 ; i < this.titleTextViewList.size(); i++) {
                this.titleTextViewList.get(i).setMinLines(minLines);
            }
        }
    }

    @Override
    public int getCount() {
        int groupCount = 0;
        switch (this.menuGridMode) {
            case MODE_GROUPS:
                // Reads the field the constructor filled for this mode; the other data field is
                // null.
                groupCount = groups.size();
                break;
            case MODE_CATALOGS:
                groupCount = catalogResponses.length;
                break;
        }

        return groupCount;

    }

    @Override
    public Object getItem(int position) {
        Object toReturn = null;
        switch (this.menuGridMode) {
            case MODE_GROUPS:
                // In group mode an empty list gives null instead of throwing; catalog mode indexes
                // the array directly.
                if (groups.size() > 0) {
                    toReturn = groups.get(position);
                }
                break;
            case MODE_CATALOGS:
                toReturn = catalogResponses[position];
                break;
        }
        return toReturn;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    /**
     * Runs once from the constructor, so later changes to the items don't update
     * shouldShowDescriptionField. Each loop stops at the first item whose first DisplayInfo has a
     * non-empty short description.
     */
    private void shouldShowDescriptionField() {
        switch (this.menuGridMode) {
            case MODE_GROUPS:
                for (GroupResponse group: this.groups) {
                    if(group != null && group.getDisplayInfo() != null && group.getDisplayInfo().size() > 0 && group.getDisplayInfo().get(0) != null &&
                            !CommonUtils.isStringEmpty(group.getDisplayInfo().get(0).getShortDescription())) {
                        shouldShowDescriptionField = true;
                        break;
                    }
                }
                break;

            case MODE_CATALOGS:
                for (CatalogResponse catalog: this.catalogResponses) {
                    if(catalog != null && catalog.getDisplayInfo() != null && catalog.getDisplayInfo().size() > 0 && catalog.getDisplayInfo().get(0) != null &&
                            !CommonUtils.isStringEmpty(catalog.getDisplayInfo().get(0).getShortDescription())) {
                        shouldShowDescriptionField = true;
                        break;
                    }
                }
                break;

        }
    }

    /**
     * Lets callers tell whether getItem returns a GroupResponse or a CatalogResponse.
     */
    public MenuGridMode getMenuGridMode() {
        return menuGridMode;
    }


}
