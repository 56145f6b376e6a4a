/*
 * Feeds a grid of menu blocks from either a list of groups or an array of catalogs; the
 * constructor that runs fixes the source and records it in menuGridMode. Each cell shows the first
 * DisplayInfo's title, its short description and its first small image. The image is loaded
 * through Universal Image Loader, and a loading overlay is hidden when the load completes. Two
 * pieces of cross-cell state keep the cells aligned: a flag, computed at construction, saying
 * whether any item has a description, and the list of title views that getView collects and raises
 * to two lines once any title wraps.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BrandMenuGroupGridAdaptor extends BaseAdapter {

    private static final String TAG = BrandMenuGroupGridAdaptor.class.getSimpleName();

    private Context context;
    private List<GroupResponse> groups;
    private CatalogResponse[] catalogResponses;
    private LayoutInflater inflater;

    /**
     * Chooses whether groups or catalogResponses backs every count, item and view; the other field
     * stays null.
     */
    private MenuGridMode menuGridMode;
    /**
     * Every title view handed out by getView, kept so invalidateTextViewsMinLines can give them
     * all the same minimum height.
     */
    private ArrayList<TextView> titleTextViewList;
    /**
     * True once any item has a non-empty short description; decides whether empty descriptions
     * stay INVISIBLE or collapse to GONE.
     */
    private boolean shouldShowDescriptionField;


    public BrandMenuGroupGridAdaptor(Context context, List<GroupResponse> groups) {
        this.context = context;
        this.groups = groups;
        menuGridMode = MenuGridMode.MODE_GROUPS;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleTextViewList = new ArrayList<>();
        shouldShowDescriptionField();
        // Only the group constructor resets the image refresh timer.
        ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     * Reads menuGridMode and the matching source, so each constructor must set both before calling
     * it; the scan stops at the first item with a description. Example: descriptions empty, "Hot",
     * empty give true at the second item.
     */
    private void shouldShowDescriptionField() {

        switch (menuGridMode) {
            case MODE_CATALOGS:
                for (CatalogResponse response : catalogResponses) {
                    if (response != null &&
                            response.getDisplayInfo() != null &&
                            response.getDisplayInfo().size() > 0 &&
                            response.getDisplayInfo().get(0) != null &&
                            !CommonUtils.isStringEmpty(response.getDisplayInfo().get(0).getShortDescription())) {
                        shouldShowDescriptionField = true;
                        break;
                    }
                }
                break;
            case MODE_GROUPS:
                for (GroupResponse response : groups) {
                    if (response != null &&
                            response.getDisplayInfo() != null &&
                            response.getDisplayInfo().size() > 0 &&
                            response.getDisplayInfo().get(0) != null &&
                            !CommonUtils.isStringEmpty(response.getDisplayInfo().get(0).getShortDescription())) {
                        shouldShowDescriptionField = true;
                        break;
                    }
                }
                break;
        }
    }

    public BrandMenuGroupGridAdaptor(Context context, CatalogResponse[] response) {
        this.context = context;
        this.catalogResponses = response;
        menuGridMode = MenuGridMode.MODE_CATALOGS;
        titleTextViewList = new ArrayList<>();
        // Called after catalogResponses and the mode are assigned; called earlier, it would
        // iterate a null array.
        shouldShowDescriptionField();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        switch (menuGridMode) {
            // The default case shares the catalog branch, so any unmatched mode counts the catalog
            // array.
            default:
            case MODE_CATALOGS:
                return catalogResponses.length;
            case MODE_GROUPS:
                return groups.size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (menuGridMode) {
            default:
            case MODE_CATALOGS:
                return catalogResponses[position];
            case MODE_GROUPS:
                // An empty group list yields null rather than an index error, and getView leaves
                // the cell unfilled for a null item.
                if (groups.size() > 0)
                    return groups.get(position);
                else
                    return null;
        }
    }

    public MenuGridMode getMenuGridMode() {
        return menuGridMode;
    }

    public CatalogResponse[] getCatalogResponses() {
        return catalogResponses;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids follow positions rather than the items themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        if (convertView == null) {
            Log.d(TAG, "Creating new View");
            // Inflating with a null parent means the root layout params from the XML are not
            // applied; convertView is reused when the grid passes one back.
            gridView = inflater.inflate(R.layout.single_group_block_card, null);
        } else {
            gridView = convertView;
        }

        final LinearLayout loadingLayout = (LinearLayout) gridView.findViewById(R.id.single_group_block_loading_layout);
        SquareImageView groupImageView = (SquareImageView) gridView.findViewById(R.id.group_square_image);
        TextView groupTitleTextView = (TextView) gridView.findViewById(R.id.group_title);
        // Added on every call, including for reused views, so the same title view can be listed
        // more than once.
        titleTextViewList.add(groupTitleTextView);
        TextView groupShortDescriptionTextView = (TextView) gridView.findViewById(R.id.group_short_description);
        CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // Both branches differ only in the source type: title, description, image, then the
        // min-lines pass.
        switch (menuGridMode) {
            case MODE_CATALOGS:
                CatalogResponse response = (CatalogResponse) getItem(position);
                if (response != null
                        && response.getDisplayInfo() != null
                        && response.getDisplayInfo().size() > 0
                        && response.getDisplayInfo().get(0) != null) {

                    DisplayInfo displayInfo = response.getDisplayInfo().get(0);

                    groupTitleTextView.setText(displayInfo.getTitle());

                    // An empty description keeps its space (INVISIBLE) only when some other cell
                    // shows one, so cells keep the same height; otherwise it is removed (GONE).
                    if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                        if (shouldShowDescriptionField) {
                            groupShortDescriptionTextView.setVisibility(View.INVISIBLE);
                        } else {
                            groupShortDescriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        groupShortDescriptionTextView.setText(displayInfo.getShortDescription());
                        groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    // An image is requested only for a non-null, non-empty first small image;
                    // otherwise the default drawable is shown and the overlay is hidden at once.
                    if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), groupImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // Only a successful load hides the overlay; the listener's other
                                // callbacks keep the SimpleImageLoadingListener defaults.
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                    }

                }

                // Runs after every cell bind so the two-line rule also reaches titles already on
                // screen.
                invalidateTextViewsMinLines();

                break;
            case MODE_GROUPS:
                GroupResponse group = (GroupResponse) getItem(position);
                if (group != null
                        && group.getDisplayInfo() != null
                        && group.getDisplayInfo().size() > 0
                        && group.getDisplayInfo().get(0) != null) {

                    DisplayInfo displayInfo = group.getDisplayInfo().get(0);

                    groupTitleTextView.setText(displayInfo.getTitle());

                    if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                        if (shouldShowDescriptionField) {
                            groupShortDescriptionTextView.setVisibility(View.INVISIBLE);
                        } else {
                            groupShortDescriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        groupShortDescriptionTextView.setText(displayInfo.getShortDescription());
                        groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                    }

                    if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null && !displayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), groupImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                    }

                }

                invalidateTextViewsMinLines();

                break;
        }


        return gridView;
    }

    // Once any title wraps, all titles get at least two lines so the grid cells line up
    private void invalidateTextViewsMinLines() {
        for (int i = 0; i < titleTextViewList.size(); i++) {
            // getLineCount is zero for titles not yet laid out, so only measured titles can
            // trigger this. Example: three titles where the second wraps; all three get
            // setMinLines(2) and the scan stops.
            if (titleTextViewList.get(i).getLineCount() > 1) {
                for (int j = 0; j < titleTextViewList.size(); j++) {
                    titleTextViewList.get(j).setMinLines(2);
                }
                break;
            }
        }
    }

    /**
     * MODE_CATALOGS is set by the array constructor and MODE_GROUPS by the list constructor.
     */
    public enum MenuGridMode {
        MODE_CATALOGS,
        MODE_GROUPS
    }
}
