/*
 * A RecyclerView adapter that shows either a list of groups or an array of catalogs, depending on
 * which constructor built it, as tiles with a title and an image. onCreateViewHolder picks a list
 * or circle layout from brand settings for the current mode. onBindViewHolder paints the selected
 * or deselected state from selectedPosition and wires the tap handler, then initializeItem fills
 * the title and loads the image with Glide. Taps and the scroll-sync methods change
 * selectedPosition and then call notifyDataSetChanged, so every visible row is rebound. Binding
 * the selected row can send a Segment product list event, skipped when the title matches the last
 * one sent.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SegmentEvents;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;

import java.util.ArrayList;
import java.util.List;

public class GroupRecycleViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final MenuGridMode menuGridMode;
    private final LayoutInflater inflater;
    /**
     * Filled by the GroupViewHolder constructor and never cleared here, so it holds the title view
     * of every holder this adapter has created.
     */
    private final ArrayList<TextView> titleTextViewList;
    /**
     * Starts at 0, so the first item is drawn as selected before any tap or scroll sync.
     */
    private int selectedPosition = 0;
    private List<GroupResponse> groups;
    /**
     * Set only in catalog mode, just as groups is set only in group mode; getItemCount and getItem
     * read whichever one matches menuGridMode.
     */
    private CatalogResponse[] catalogResponses;
    /**
     * Title of the last selection reported to Segment, so that rebinding the same selected row
     * does not send the event again.
     */
    private String sentSengmentGroupName = "";

    private GroupRecycleViewAdaptor.OnItemClickListener onItemClickListener;

    /**
     * Group-mode constructor; like the catalog one, it resets the shared ImageRefreshTimeManager
     * mapping before any row is bound.
     */
    public GroupRecycleViewAdaptor(Context context, List<GroupResponse> groups) {
	this.context = context;
	this.groups = groups;
	this.menuGridMode = MenuGridMode.MODE_GROUPS;
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	titleTextViewList = new ArrayList<>();

	//Reset image refresh mapping
	ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     * Catalog-mode constructor; groups stays null here, and the changeGroupBubbleColorOnScroll
     * methods iterate groups.
     */
    public GroupRecycleViewAdaptor(Context context, CatalogResponse[] catalogResponses) {
	this.context = context;
	this.catalogResponses = catalogResponses;
	this.menuGridMode = MenuGridMode.MODE_CATALOGS;
	titleTextViewList = new ArrayList<>();
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	//Reset image refresh mapping
	ImageRefreshTimeManager.getInstance().reset();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
	// viewType is ignored, so every row uses one layout: the list layout when the brand's view
	// type for the current mode is LIST, otherwise the circle block.
	View view;
	//Inflate the list layout or the circle block layout.
	if ((IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCatalogViewType() == IBrandProperties.ViewType.LIST && menuGridMode == MenuGridMode.MODE_CATALOGS)
			|| (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupViewType() == IBrandProperties.ViewType.LIST && menuGridMode == MenuGridMode.MODE_GROUPS)) {
	    view = inflater.inflate(R.layout.single_group_block_view_type_list, parent, false);
	} else {
	    view = inflater.inflate(R.layout.single_group_circle_block, parent, false);
	}
	return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
	if (holder instanceof GroupViewHolder) {
	    final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
	    // The lambda captures the position from bind time; because each selection change rebinds
	    // all rows, the captured value is refreshed on the next bind.
	    groupViewHolder.groupItemLayout.setOnClickListener(view -> {
		selectedPosition = position;
		notifyDataSetChanged();
		// The listener runs after the selection is redrawn; any exception it throws is caught and
		// printed so a tap cannot crash the list.
		if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
		    try {
			onItemClickListener.onItemClick(position);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    });

	    // Both branches set the background and the text color, because recycled holders would
	    // otherwise keep the colors of the row they last showed.
	    if (selectedPosition == position) {
		groupViewHolder.selectGroupCircleLayout.setBackgroundResource(R.drawable.custom_select_group_circle_selected);
		groupViewHolder.groupTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.top_menu_item_selected_color));

		//Segment integration: product catalog view
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSegmentEventsTrackEnabled()) {
		    // Runs on every bind of the selected row, including rebinds from notifyDataSetChanged;
		    // callSegmentProductCatalogViewUpdate drops repeats of the same title.
		    callSegmentProductCatalogViewUpdate();
		}
	    } else {
		groupViewHolder.selectGroupCircleLayout.setBackgroundResource(R.drawable.custom_select_group_circle_disabled);
		groupViewHolder.groupTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.top_menu_item_deselected_color));
	    }

	    initializeItem(groupViewHolder, position);
	}
    }

    /**
     * Fills the title and image for the item in the current mode. When the item or its first
     * DisplayInfo is missing, the holder keeps whatever title and image it last had.
     */
    private void initializeItem(@NonNull GroupViewHolder groupViewHolder, final int position) {

	switch (menuGridMode) {

	    case MODE_GROUPS:
		GroupResponse groupResponse = (GroupResponse) getItem(position);

		if (groupResponse != null) {

		    // Only the first DisplayInfo entry is used for the title and the image.
		    if (groupResponse.getDisplayInfo() != null && groupResponse.getDisplayInfo().size() > 0 &&
				    groupResponse.getDisplayInfo().get(0) != null) {

			DisplayInfo groupDisplayInfo = groupResponse.getDisplayInfo().get(0);

			//Set title
			if (groupViewHolder.groupTitleTextView != null) {
			    groupViewHolder.groupTitleTextView.setText(groupDisplayInfo.getTitle());
			}

			//Set maxLines for title text view
			if (!groupDisplayInfo.getTitle().contains(" ")) {
			    groupViewHolder.groupTitleTextView.setMaxLines(1);
			} else {
			    groupViewHolder.groupTitleTextView.setMaxLines(2);
			}

			//Set image
			if (groupDisplayInfo.getSmallImage() != null && groupDisplayInfo.getSmallImage().size() > 0 &&
					groupDisplayInfo.getSmallImage().get(0) != null && !groupDisplayInfo.getSmallImage().get(0).equals("")) {

			    //Set loading icon
			    groupViewHolder.loadingLayout.setVisibility(View.VISIBLE);

			    // The listener hides the loading layout once the load finishes or fails; returning
			    // false lets Glide still update the target itself with the loaded or error
			    // drawable.
			    Glide.with(context)
					    .load(CommonUtils.generateImageUri(groupDisplayInfo.getSmallImage().get(0)))
					    .error(R.drawable.default_image)
					    .listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						    groupViewHolder.loadingLayout.setVisibility(View.GONE);
						    groupViewHolder.groupImageView.setImageResource(R.drawable.img_store_default);
						    groupViewHolder.groupImageView.setVisibility(View.VISIBLE);
						    return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						    groupViewHolder.loadingLayout.setVisibility(View.GONE);
						    groupViewHolder.groupImageView.setVisibility(View.VISIBLE);
						    return false;
						}
					    }).into(groupViewHolder.groupImageView);
			} else {
			    //Set a default image
			    groupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
			    groupViewHolder.loadingLayout.setVisibility(View.GONE);
			    groupViewHolder.groupImageView.setVisibility(View.VISIBLE);
			}
		    }
		}

		//Invalidate min lines for text views
		invalidateTextViewsMinLines();
		break;
	    // Mirrors the group branch, reading a CatalogResponse instead of a GroupResponse.
	    case MODE_CATALOGS:
		CatalogResponse catalogResponse = (CatalogResponse) getItem(position);

		if (catalogResponse != null) {

		    if (catalogResponse.getDisplayInfo() != null && catalogResponse.getDisplayInfo().size() > 0 &&
				    catalogResponse.getDisplayInfo().get(0) != null) {

			DisplayInfo catalogDisplayInfo = catalogResponse.getDisplayInfo().get(0);

			//Set title
			if (groupViewHolder.groupTitleTextView != null) {
			    groupViewHolder.groupTitleTextView.setText(catalogDisplayInfo.getTitle());
			}

			//Set maxLines for title text view
			if (!catalogDisplayInfo.getTitle().contains(" ")) {
			    groupViewHolder.groupTitleTextView.setMaxLines(1);
			} else {
			    groupViewHolder.groupTitleTextView.setMaxLines(2);
			}

			//Set image
			if (catalogDisplayInfo.getSmallImage() != null && catalogDisplayInfo.getSmallImage().size() > 0 &&
					catalogDisplayInfo.getSmallImage().get(0) != null && !catalogDisplayInfo.getSmallImage().get(0).equals("")) {

			    //Set loading icon
			    groupViewHolder.loadingLayout.setVisibility(View.VISIBLE);

			    Glide.with(context)
					    .load(CommonUtils.generateImageUri(catalogDisplayInfo.getSmallImage().get(0)))
					    .error(R.drawable.default_image)
					    .listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						    groupViewHolder.loadingLayout.setVisibility(View.GONE);
						    groupViewHolder.groupImageView.setImageResource(R.drawable.img_store_default);
						    groupViewHolder.groupImageView.setVisibility(View.VISIBLE);
						    return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						    groupViewHolder.loadingLayout.setVisibility(View.GONE);
						    groupViewHolder.groupImageView.setVisibility(View.VISIBLE);
						    return false;
						}
					    }).into(groupViewHolder.groupImageView);
			} else {
			    //Set a default image
			    groupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
			    groupViewHolder.loadingLayout.setVisibility(View.GONE);
			    groupViewHolder.groupImageView.setVisibility(View.VISIBLE);
			}
		    }
		}

		//Invalidate min lines for text views
		invalidateTextViewsMinLines();
		break;
	}
    }

    /**
     * Reports the selected item only when its title differs from the last one reported, and also
     * publishes the title through GroupListingActivity.SELECTED_GROUP_NAME. Two different items
     * with the same title count as one, since the id is not compared.
     */
    private void callSegmentProductCatalogViewUpdate() {
	String[] displayInfoArray = getDisplayInfo();

	if (displayInfoArray != null) {
	    String groupId = displayInfoArray[0];
	    String groupName = displayInfoArray[1];

	    if (!sentSengmentGroupName.equals(groupName)) {
		sentSengmentGroupName = groupName;
		GroupListingActivity.SELECTED_GROUP_NAME = groupName;
		SegmentEvents.getInstance().callProductListView(context, groupId, groupName);
	    }
	}
    }

    /**
     * Returns the selected item's id in index 0 and its title in index 1, or null if unavailable.
     */
    private String[] getDisplayInfo() {
	// The array is returned only when the item has a first DisplayInfo; otherwise the method falls
	// through to return null and no event is sent.
	String[] displayInfoArray = new String[2];

	switch (menuGridMode) {

	    case MODE_GROUPS:
		GroupResponse groupResponse = (GroupResponse) getItem(selectedPosition);

		if (groupResponse != null) {

		    if (groupResponse.getDisplayInfo() != null && groupResponse.getDisplayInfo().size() > 0 &&
				    groupResponse.getDisplayInfo().get(0) != null) {

			displayInfoArray[0] = groupResponse.getGroupId();
			displayInfoArray[1] = groupResponse.getDisplayInfo().get(0).getTitle();

			return displayInfoArray;
		    }

		}
		break;
	    case MODE_CATALOGS:
		CatalogResponse catalogResponse = (CatalogResponse) getItem(selectedPosition);

		if (catalogResponse != null) {

		    if (catalogResponse.getDisplayInfo() != null && catalogResponse.getDisplayInfo().size() > 0 &&
				    catalogResponse.getDisplayInfo().get(0) != null) {

			displayInfoArray[0] = catalogResponse.getCatalogId();
			displayInfoArray[1] = catalogResponse.getDisplayInfo().get(0).getTitle();

			return displayInfoArray;
		    }
		}
		break;
	}

	return null;
    }

    @Override
    public int getItemCount() {
	// The count comes from the list or the array that matches the mode, so the other, null
	// container is never read here.
	switch (menuGridMode) {
	    case MODE_GROUPS:
		return groups.size();
	    case MODE_CATALOGS:
		return catalogResponses.length;
	    default:
		return 0;
	}
    }

    /**
     * To get a group or catalog by index.
     *
     * @param index is position of the item that we want to get.
     * @return group or catalog object.
     */
    public Object getItem(int index) {
	// In group mode an empty list yields null instead of throwing; in catalog mode the array is
	// indexed directly.
	switch (menuGridMode) {
	    case MODE_GROUPS:
		return groups.size() > 0 ? groups.get(index) : null;
	    case MODE_CATALOGS:
		return catalogResponses[index];
	}
	return null;
    }

    /**
     * Looks up the row's views once; a view that is absent from the inflated layout stays null.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

	LinearLayout groupItemLayout;
	ConstraintLayout selectGroupCircleLayout;
	LinearLayout loadingLayout;
	ImageView groupImageView;
	TextView groupTitleTextView;

	private GroupViewHolder(View itemView) {
	    super(itemView);
	    groupItemLayout = itemView.findViewById(R.id.group_item_layout);
	    selectGroupCircleLayout = itemView.findViewById(R.id.select_group_circle_layout);
	    loadingLayout = itemView.findViewById(R.id.single_group_block_loading_layout);
	    groupImageView = itemView.findViewById(R.id.group_square_image);
	    groupTitleTextView = itemView.findViewById(R.id.group_title);

	    // Styling, all-caps and registration in titleTextViewList happen once per holder at
	    // creation, not on each bind.
	    if (groupTitleTextView != null) {
		titleTextViewList.add(groupTitleTextView);

		//Set text style
		CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE_TOP_MENU);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupAndItemTitleAllCaps()) {
		    groupTitleTextView.setAllCaps(true);
		}
	    }

	    // Starts with a transparent image so a new tile shows nothing until initializeItem sets
	    // its image.
	    groupImageView.setImageResource(R.color.transparent);
	}

    }

    /**
     * Selects the first group whose first title matches ignoring case, e.g. "drinks" matches
     * "Drinks" at index 2 and returns 2; with no match, the selection stays as it was.
     */
    public int changeGroupBubbleColorOnScrollUp(String title_text) {
	for (int i = 0; i < groups.size(); i++) {
	    if (groups.get(i).getDisplayInfo().get(0).getTitle().equalsIgnoreCase(title_text)) {
		selectedPosition = i;
		break;
	    }
	}
	notifyDataSetChanged();
	return selectedPosition;
    }

    /**
     * Selects the group just before the match: a match at index 3 gives 2, and a match at 0 gives
     * -1, which equals no row position, so no row is drawn as selected.
     */
    public int changeGroupBubbleColorOnScrollDown(String title_text) {
	for (int i = 0; i < groups.size(); i++) {
	    if (groups.get(i).getDisplayInfo().get(0).getTitle().equalsIgnoreCase(title_text)) {
		selectedPosition = i;
		// Overwrites the value set on the line above.
		selectedPosition = i - 1;
		break;
	    }
	}
	notifyDataSetChanged();
	return selectedPosition;
    }

    /**
     * Stores the position as given, with no range check, and rebinds all rows.
     */
    public void changeGroupBubbleColorByPosition(int position) {
	this.selectedPosition = position;
	notifyDataSetChanged();
    }

    /**
     * To check the text views (group titles) is 2 lines or not.
     * If any one has 2 lines, then change minimum lines for all.
     */
    private void invalidateTextViewsMinLines() {
	// getLineCount reports 0 for a view that has not been laid out yet, so only titles already
	// laid out can trigger the change. Once any title wraps, every collected title gets at least
	// two lines, and nothing here sets it back to one.
	for (int i = 0; i < titleTextViewList.size(); i++) {
	    if (titleTextViewList.get(i).getLineCount() > 1) {
		for (int j = 0; j < titleTextViewList.size(); j++) {
		    titleTextViewList.get(j).setMinLines(2);
		}
		break;
	    }
	}
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
	this.onItemClickListener = listener;
    }

    /**
     * Lets callers tell which collection getItem returns items from.
     */
    public MenuGridMode getMenuGridMode() {
	return menuGridMode;
    }

    /**
     * Receives the adapter position of a tapped row after the selection has been redrawn.
     */
    public interface OnItemClickListener {
	void onItemClick(int position);
    }

    /**
     * Fixed in the constructor; it picks the data source, the layout setting and the id and title
     * fields used for Segment events.
     */
    public enum MenuGridMode {
	MODE_CATALOGS, MODE_GROUPS
    }

}
