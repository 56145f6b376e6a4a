/*
 * Feeds a RecyclerView with the rows of one menu group page: section headers, orderable items and
 * sub groups, taken in order from a caller-supplied list of GroupItem rows, plus one footer row
 * after the last of them. getItemViewType maps each row's ItemType to an int view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder from the row at the same position. Item and sub group images load through Glide while a
 * loading overlay shows, and brand settings from the application instance choose list or grid
 * layouts and text options. Taps on rows and on the direct-add button go to the two listener
 * interfaces, except taps on out-of-stock items.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;

import java.util.List;

/**
 * Adaptor that used for single Group view
 * it will shows group/sub group and items in Group page
 */
public class GroupItemRecyclerViewAdaptor extends RecyclerView.Adapter<GroupItemRecyclerViewAdaptor.GroupViewHolder> {


    /**
     * View type ints returned by getItemViewType and switched on in onCreateViewHolder; the footer
     * type is used only for the extra last position, which has no GroupItem.
     */
    private static final int ITEM_VIEW_FOOTER = 4;
	public static final int ITEM_VIEW_TYPE_HEADER = 1;
	public static final int ITEM_VIEW_TYPE_ITEM = 2;
	private static final int ITEM_VIEW_TYPE_SUB_GROUP = 3;
	/**
	 * Used for Glide requests, dp conversion and string lookups; inflation uses the parent's
	 * context instead.
	 */
	private final Context context;
	/**
	 * Held by reference, not copied; every position lookup reads it directly, so a caller that
	 * changes it must notify the adapter.
	 */
	private final List<GroupItem> groupItems;
	private final GroupItemAdaptorListener groupItemAdaptorListener;
	private final DirectAddItemAdaptorListener directAddItemAdaptorListener;
	/**
	 * When false, bind hides the direct-add button's parent on every item row; bind never shows it
	 * again, and because the flag is final the rows stay consistent.
	 */
	private final boolean isStoreHasOrderCapability;

	/**
	 * Row kinds a GroupItem can carry; bind reads headerTitle, item or subGroup depending on which
	 * kind is set.
	 */
	public enum ItemType {
		TYPE_HEADER,
		TYPE_ITEM,
		TYPE_SUB_GROUP,
	}

	/**
	 * Either listener may be null; the holders check before calling them.
	 */
	public GroupItemRecyclerViewAdaptor(Context context, boolean isStoreHasOrderCapability, List<GroupItem> groupItems,
										GroupItemAdaptorListener groupItemAdaptorListener,
										DirectAddItemAdaptorListener directAddItemAdaptorListener) {
		this.context = context;
		this.isStoreHasOrderCapability = isStoreHasOrderCapability;
		this.groupItems = groupItems;
		this.groupItemAdaptorListener = groupItemAdaptorListener;
		this.directAddItemAdaptorListener = directAddItemAdaptorListener;
		// Runs on every construction, so each new adapter resets the process-wide
		// ImageRefreshTimeManager state instead of carrying it over from an earlier one.
		ImageRefreshTimeManager.getInstance().reset();
	}

	@NonNull
	@Override
	public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view;
		switch (viewType) {
			case ITEM_VIEW_TYPE_HEADER:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_header_block, parent, false);
				return new GroupHeaderViewHolder(view);

			case ITEM_VIEW_TYPE_ITEM:
                // Item rows use the card layout when the brand's item view type is LIST and the
                // grid card layout otherwise; bind repeats the same check to decide how images and
                // the out-of-stock label are laid out.
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_card, parent, false);
                }else{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_grid_card, parent, false);
                }
				return new GroupItemViewHolder(view);

			case ITEM_VIEW_TYPE_SUB_GROUP:
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block_card, parent, false);
				return new SubGroupViewHolder(view);

            case ITEM_VIEW_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_items_list_footer_view, parent, false);
                return new FooterViewHolder(view);
		}

		// Reached only for a view type outside the four handled above.
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull final GroupViewHolder holder, int position) {
        // The footer has no GroupItem because its position equals groupItems.size(), so binding
        // stops before the list lookup, which would go out of range.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            return;
        }
		// Stored on the holder so its click listeners can pass the current row to the listeners
		// when tapped.
		holder.groupItem = groupItems.get(position);
		switch (holder.groupItem.itemType) {
			case TYPE_HEADER:
				GroupHeaderViewHolder headerViewHolder = (GroupHeaderViewHolder) holder;
                headerViewHolder.headerTitleTextView.setText(CommonUtils.getFormattedText(holder.groupItem.headerTitle));
				break;

			case TYPE_ITEM:
				final GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;
				// Holders are recycled, so the image is blanked first to keep the previous row's
				// picture from showing while the new one loads.
				groupItemViewHolder.itemImageView.setImageResource(android.R.color.transparent);
				Item item = holder.groupItem.item;
                // Item rows need a non-null item with at least one DisplayInfo; only the first
                // entry is shown.
                DisplayInfo itemDisplayInfo = item.getDisplayInfo().get(0);
                groupItemViewHolder.itemTitleTextView.setText(CommonUtils.getFormattedText(itemDisplayInfo.getTitle()));
                // Posted so it runs after layout, when getLineCount reflects the wrapped title: a
                // one-line title lets the description use 3 lines and a two-line title 2; any
                // other count keeps the max lines this recycled view already had.
                groupItemViewHolder.itemTitleTextView.post(() -> {
                    int lines = groupItemViewHolder.itemTitleTextView.getLineCount();
                    if (lines == 1) {
                        groupItemViewHolder.itemDescriptionTextView.setMaxLines(3);
                    }else if(lines == 2){
                        groupItemViewHolder.itemDescriptionTextView.setMaxLines(2);
                    }
                });
                // The description shows only when the brand enables it and the short description
                // is non-empty; otherwise it is GONE, which the out-of-stock layout below also
                // checks.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldShowDescriptionOnMenuItemsView()) {
                    if (CommonUtils.isStringEmpty(itemDisplayInfo.getShortDescription())) {
                        groupItemViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                    } else {
                        groupItemViewHolder.itemDescriptionTextView.setText(itemDisplayInfo.getShortDescription());
                        groupItemViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                    }
                }else{
                    groupItemViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                }
                String priceText = "";
                // Prices are stored in thousandths: 12500 becomes 12.5 and then "$12.50" with the
                // #0.00 pattern; zero or negative prices leave the field empty.
                if (item.getPrice() > 0)
                {
                    double price = item.getPrice() / 1000.0;
                    priceText = "$" + CommonUtils.getLocale("#0.00").format(price);
                }
                groupItemViewHolder.itemPriceTextView.setText(priceText);
                if(!isStoreHasOrderCapability){
                    ((View) groupItemViewHolder.buttonDirectAddItem.getParent()).setVisibility(View.GONE);
                }
                // Reset to visible first because the LIST branch below may have hidden the frame
                // on a recycled holder.
                groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                // Loads only when the first small image URL is present and not empty.
                if (itemDisplayInfo.getSmallImage() != null && itemDisplayInfo.getSmallImage().size() > 0 && itemDisplayInfo.getSmallImage().get(0) != null && !itemDisplayInfo.getSmallImage().get(0).equals(""))
				{
					groupItemViewHolder.itemImageView.setTag(groupItemViewHolder);
					groupItemViewHolder.loadingLayout.setVisibility(View.VISIBLE);
					// The error drawable covers failures, and the listener hides the loading
					// overlay in both outcomes; both callbacks return false, so Glide still puts
					// the loaded or error drawable into the view itself.
					Glide.with(context)
                            .load(CommonUtils.generateImageUri(itemDisplayInfo.getSmallImage().get(0)))
                            .error(R.drawable.default_image)
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									// A failed load also sets the default image directly and makes
									// the view visible.
									groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
									groupItemViewHolder.itemImageView.setImageResource(R.drawable.default_image);
									groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
									groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
									return false;
								}
							}).into(groupItemViewHolder.itemImageView);
				} else {
                    // Clearing cancels any request still pending for this recycled view, so an
                    // earlier row's image cannot arrive later; list rows then drop the image area
                    // entirely, while grid rows keep it with the default image.
                    Glide.with(context).clear(groupItemViewHolder.itemImageView);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST
                            ) {
                        groupItemViewHolder.imageFrameLayout.setVisibility(View.GONE);
                    } else {
                        groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
                        groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                        groupItemViewHolder.itemImageView.setImageResource(R.drawable.default_image);
                        groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                }
                // Runs after image and description visibility are settled because the LIST layout
                // below is chosen from them; out-of-stock rows are dimmed to 30% opacity and get a
                // 36dp-high label.
                if (item.isOutOfStock()) {
                    groupItemViewHolder.mainContentView.setAlpha(0.3f);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            CommonUtils.dipTpPx(36, context));

                    // LIST mode has three label styles: with no image and no description, a flat
                    // 130dp label at the end, centred vertically; with no image but a description,
                    // a 45-degree ribbon pulled 235dp past the end with 80dp start padding; with
                    // an image, a 45-degree ribbon pulled 155dp past the end with 145dp padding
                    // and larger text.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                        if(groupItemViewHolder.imageFrameLayout.getVisibility() == View.GONE) {
                            if(groupItemViewHolder.itemDescriptionTextView.getVisibility() == View.GONE){
                                groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                                groupItemViewHolder.outOfStockTextView.setTextSize(13);
                                groupItemViewHolder.outOfStockTextView.setRotation(0);
                                groupItemViewHolder.mainContentView.setMinimumHeight(0);
                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(CommonUtils.dipTpPx(130, context),
                                        CommonUtils.dipTpPx(36, context));
                                params1.setMarginEnd(CommonUtils.dipTpPx(10, context));
                                params1.addRule(RelativeLayout.ALIGN_PARENT_END);
                                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                                groupItemViewHolder.outOfStockTextView.setLayoutParams(params1);
                                groupItemViewHolder.outOfStockTextView.setPadding(0, 0, 0, 0);
                            }else {
                                groupItemViewHolder.mainContentView.setMinimumHeight(CommonUtils.dipTpPx(120, context));
                                groupItemViewHolder.outOfStockTextView.setTextSize(13);
                                params.setMarginEnd(-CommonUtils.dipTpPx(235, context));
                                groupItemViewHolder.outOfStockTextView.setRotation(45);
                                groupItemViewHolder.outOfStockTextView.setLayoutParams(params);
                                groupItemViewHolder.outOfStockTextView.setPadding(CommonUtils.dipTpPx(80, context), 0, 0, 0);
                                groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            groupItemViewHolder.mainContentView.setMinimumHeight(CommonUtils.dipTpPx(120, context));
                            groupItemViewHolder.outOfStockTextView.setTextSize(15);
                            params.setMarginEnd(-CommonUtils.dipTpPx(155, context));
                            groupItemViewHolder.outOfStockTextView.setLayoutParams(params);
                            groupItemViewHolder.outOfStockTextView.setRotation(45);
                            groupItemViewHolder.outOfStockTextView.setPadding(CommonUtils.dipTpPx(145, context), 0, 0, 0);
                            groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Grid cards stretch the label 150dp past both edges with 100dp start
                        // padding; rotation is not changed here.
                        params.setMarginStart(-CommonUtils.dipTpPx(150, context));
                        params.setMarginEnd(-CommonUtils.dipTpPx(150, context));
                        groupItemViewHolder.outOfStockTextView.setLayoutParams(params);
                        groupItemViewHolder.outOfStockTextView.setPadding(CommonUtils.dipTpPx(100, context), 0, 0, 0);
                        groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Alpha, minimum height and label visibility are restored because a recycled
                    // holder may come from an out-of-stock row; the label's other settings don't
                    // matter while it is GONE.
                    groupItemViewHolder.mainContentView.setAlpha(1f);
                    groupItemViewHolder.mainContentView.setMinimumHeight(0);
                    groupItemViewHolder.outOfStockTextView.setVisibility(View.GONE);
                }
				break;

			case TYPE_SUB_GROUP:
				final SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) holder;
				// Each bind starts blank with the overlay shown; if the sub group or its first
				// DisplayInfo is missing, the block below is skipped and the row stays that way.
				subGroupViewHolder.groupImageView.setImageResource(android.R.color.transparent);
				subGroupViewHolder.loadingLayout.setVisibility(View.VISIBLE);
				GroupResponse subGroup = holder.groupItem.subGroup;
				if (subGroup != null && subGroup.getDisplayInfo() != null && subGroup.getDisplayInfo().size() > 0 && subGroup.getDisplayInfo().get(0) != null) {
					DisplayInfo subGroupDisplayInfo = subGroup.getDisplayInfo().get(0);
					subGroupViewHolder.groupTitleTextView.setText(subGroupDisplayInfo.getTitle());

					// Falls back from the short to the long description, and hides the field when
					// both are empty.
					if (!CommonUtils.isStringEmpty(subGroupDisplayInfo.getShortDescription())) {
						subGroupViewHolder.groupShortDescriptionTextView.setText(subGroupDisplayInfo.getShortDescription());
						subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
					} else if (!CommonUtils.isStringEmpty(subGroupDisplayInfo.getLongDescription())) {
						subGroupViewHolder.groupShortDescriptionTextView.setText(subGroupDisplayInfo.getLongDescription());
						subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
					} else {
						subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
					}

					// The badge counts direct children only: 2 sub groups and 3 items give 5; with
					// none the badge card is hidden.
					int count = 0;
					if (subGroup.getSubGroups().size() > 0) {
						count = subGroup.getSubGroups().size();
					}
					if (subGroup.getItems().size() > 0) {
						count += subGroup.getItems().size();
					}
					if (count > 0) {
						subGroupViewHolder.groupItemCountTextView.setText(context.getString(R.string.sub_group_items_count_text, String.valueOf(count)));
						subGroupViewHolder.groupItemCountCardView.setVisibility(View.VISIBLE);
					} else {
						subGroupViewHolder.groupItemCountCardView.setVisibility(View.GONE);
					}
					if (subGroupDisplayInfo.getSmallImage() != null && subGroupDisplayInfo.getSmallImage().size() > 0 && subGroupDisplayInfo.getSmallImage().get(0) != null && !subGroupDisplayInfo.getSmallImage().get(0).equals("")) {
						subGroupViewHolder.groupImageView.setTag(subGroupViewHolder);
						// INVISIBLE rather than GONE keeps the image's space while the overlay
						// shows; the listener makes it visible on success or failure.
						subGroupViewHolder.groupImageView.setVisibility(View.INVISIBLE);
						subGroupViewHolder.loadingLayout.setVisibility(View.VISIBLE);
						Glide.with(context)
								.load(CommonUtils.generateImageUri(subGroupDisplayInfo.getSmallImage().get(0)))
                                .error(R.drawable.default_image)
								.listener(new RequestListener<Drawable>() {
									@Override
									public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
										subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
										subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
										subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
										return false;
									}

									@Override
									public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
										subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
										subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
										return false;
									}
								}).into(subGroupViewHolder.groupImageView);
					} else {
						// Cancels any pending load for this recycled view before showing the
						// default image.
						Glide.with(context).clear(subGroupViewHolder.groupImageView);
						subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
						subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
					}
				}
				break;
		}
	}

	/**
	 * True only for a header row inside the list; the footer position (getItemCount() - 1, equal
	 * to groupItems.size()) and anything past it return false.
	 */
	public boolean isHeader(int position) {
		if (position < getItemCount() - 1) {
			if (groupItems == null || groupItems.size() <= 0 || groupItems.size() < position || groupItems.get(position).itemType != ItemType.TYPE_HEADER) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same bounds rules as isHeader, testing for a sub group row instead.
	 */
	public boolean isSubGroup(int position) {
		if (position < getItemCount() - 1) {
			if (groupItems == null || groupItems.size() <= 0 || groupItems.size() < position || groupItems.get(position).itemType != ItemType.TYPE_SUB_GROUP) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public int getItemViewType(int position) {
        // The extra position added by getItemCount is the footer.
        if (position == groupItems.size()) {
            return ITEM_VIEW_FOOTER;
        }
		switch (groupItems.get(position).itemType) {
			case TYPE_HEADER:
				return ITEM_VIEW_TYPE_HEADER;
			case TYPE_ITEM:
				return ITEM_VIEW_TYPE_ITEM;
			case TYPE_SUB_GROUP:
				return ITEM_VIEW_TYPE_SUB_GROUP;
		}
		return super.getItemViewType(position);
	}

	@Override
    public int getItemCount() {
        // One more than the list size to make room for the footer, so an empty list still shows a
        // single footer row.
        return groupItems.size() + 1;
    }

	/**
	 * Counts sub group rows through isSubGroup, so the footer is never counted; 0 for a null or
	 * empty list.
	 */
	public int getSubGroupCount() {
		if (groupItems != null && !groupItems.isEmpty()) {
			int counter = 0;
			for (int i = 0; i < groupItems.size(); i++) {
				if (isSubGroup(i)) {
					counter++;
				}
			}
			return counter;
		}
		return 0;
	}

	/**
	 * The position must index groupItems, so the footer position is not accepted; returns null for
	 * rows without a header title.
	 */
	public String getGroupHeaderTitle(int position) {
		if (groupItems.get(position).headerTitle != null) {
			return groupItems.get(position).headerTitle;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first row whose headerTitle matches ignoring case, which can be a row of any
	 * type that has a title set; -1 when nothing matches.
	 */
	public int getGroupPositionOnList(String groupName) {
		for (int i = 0; i < groupItems.size(); i++) {
			if (groupItems.get(i).headerTitle != null && groupItems.get(i).headerTitle.equalsIgnoreCase(groupName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when rows move.
		return position;
	}

	/**
	 * Base holder for every row type; its click listener forwards the row but ignores taps on
	 * out-of-stock items, while rows without an item, such as headers and sub groups, always pass.
	 */
	class GroupViewHolder extends RecyclerView.ViewHolder {
		GroupItem groupItem;

		GroupViewHolder(View itemView) {
			super(itemView);
            itemView.setOnClickListener(v -> {
                if (groupItemAdaptorListener != null) {
                    if (groupItem.item == null || !groupItem.item.isOutOfStock()) {
                        groupItemAdaptorListener.onGroupItemClicked(groupItem);
                    }
                }
            });
		}
	}

    /**
     * Replaces the base click listener with a no-op: bind never assigns groupItem for the footer,
     * and the base listener reads it.
     */
    public class FooterViewHolder extends GroupViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
            });
        }
    }

	public class GroupHeaderViewHolder extends GroupViewHolder {
		TextView headerTitleTextView;

		GroupHeaderViewHolder(View itemView) {
			super(itemView);
			headerTitleTextView = itemView.findViewById(R.id.group_header_block_title_text_view);
			CommonUtils.setTextViewStyle(context, headerTitleTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_TITLE);
			// The brand setting only turns caps on, once per holder at creation.
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupAndItemTitleAllCaps()) {
				headerTitleTextView.setAllCaps(true);
			}
		}
	}

	public class GroupItemViewHolder extends GroupViewHolder {
        LinearLayout mainContentView;
        LinearLayout loadingLayout;
        TextView itemTitleTextView;
        ImageView itemImageView;
        TextView itemDescriptionTextView;
        TextView itemPriceTextView;
        TextView outOfStockTextView;
        FrameLayout imageFrameLayout;
        ImageButton buttonDirectAddItem;

        GroupItemViewHolder(View itemView) {
            super(itemView);
            mainContentView = itemView.findViewById(R.id.single_item_content);
            loadingLayout = itemView.findViewById(R.id.single_item_block_loading_layout);
            itemTitleTextView = itemView.findViewById(R.id.group_item_title_text_view);
            CommonUtils.setTextViewStyle(context, itemTitleTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupAndItemTitleAllCaps()) {
                itemTitleTextView.setAllCaps(true);
            }
            itemDescriptionTextView = itemView.findViewById(R.id.group_item_description_text_view);
            CommonUtils.setTextViewStyle(context, itemDescriptionTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_SHORT_DESCRIPTION);
            itemPriceTextView = itemView.findViewById(R.id.group_item_price_text_view);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
            outOfStockTextView = itemView.findViewById(R.id.single_item_not_in_store);
            CommonUtils.setTextViewStyle(context, outOfStockTextView, TextViewUtils.TextViewTypes.LABELS);
            imageFrameLayout = itemView.findViewById(R.id.single_item_block_frame_layout);
            itemImageView = itemView.findViewById(R.id.group_item_image_view);
            buttonDirectAddItem = itemView.findViewById(R.id.button_direct_add_item);
            // Applies the same out-of-stock gate as a row tap but reports to the direct-add
            // listener.
            buttonDirectAddItem.setOnClickListener(v -> {
                if (directAddItemAdaptorListener != null) {
                    if (groupItem.item == null || !groupItem.item.isOutOfStock()) {
                        directAddItemAdaptorListener.onDirectAddItemClicked(groupItem);
                    }
                }
            });
        }
    }

	public class SubGroupViewHolder extends GroupViewHolder {
		LinearLayout loadingLayout;
		ImageView groupImageView;
		TextView groupTitleTextView;
		TextView groupShortDescriptionTextView;
		CardView groupItemCountCardView;
		TextView groupItemCountTextView;

		SubGroupViewHolder(View itemView) {
			super(itemView);

			loadingLayout = itemView.findViewById(R.id.single_item_block_loading_layout);

			groupImageView = itemView.findViewById(R.id.group_item_image_view);

			groupTitleTextView = itemView.findViewById(R.id.group_item_title_text_view);
			CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_TITLE);
			// Sub group titles take their caps setting from CommonUtils rather than the brand flag
			// used for header and item titles.
			groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

			groupShortDescriptionTextView = itemView.findViewById(R.id.group_item_description_text_view);
			CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.GROUP_ITEM_SHORT_DESCRIPTION);

			groupItemCountCardView = itemView.findViewById(R.id.sub_group_item_count_card_view);
			groupItemCountTextView = itemView.findViewById(R.id.sub_group_item_count_text_view);
			CommonUtils.setTextViewStyle(context, groupItemCountTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
		}
	}


	/**
	 * One list row; itemType decides which field bind reads: headerTitle for headers, item for
	 * items, subGroup for sub groups, while group is not read by this adapter.
	 */
	public static class GroupItem {
		public ItemType itemType;
		public String headerTitle;
		public GroupResponse subGroup;
		public GroupResponse group;
		public Item item;

		public GroupItem(ItemType itemType) {
			this.itemType = itemType;
		}
	}

	public interface GroupItemAdaptorListener {
		void onGroupItemClicked(GroupItem groupItem);
	}

	public interface DirectAddItemAdaptorListener {
        void onDirectAddItemClicked(GroupItem groupItem);
    }
}
