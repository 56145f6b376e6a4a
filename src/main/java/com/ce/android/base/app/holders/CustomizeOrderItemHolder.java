/*
 * Builds and drives the view for one node of an item customization tree, and keeps the shared
 * option data in step with what the user picks. createNodeView chooses the layout: a header for
 * the root, a list or tile row with checkbox, quantity picker, image, price and customize button
 * for other nodes, or a column of inline option rows for a single-choice group (max 1, min 0 or
 * 1). Selection state lives in the CustomizeOrderItem objects themselves (itemSelected,
 * selectedItemCount), so holders of parent and sibling nodes read one another's choices when
 * counting against the parent node's limits. Every change is reported to
 * OptionItemSelectedListener, and the parent header's "(n)" count is redrawn. createNodeView must
 * run first, because it sets customizeOrderItem and the view fields that toggle, onCheckedChanged
 * and the picker callbacks use.
 */
package com.ce.android.base.app.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.treeview.model.TreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.domain.mobilelist.DisplayInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One holder instance serves exactly one TreeNode, reached through the inherited mNode, and it
 * also acts as the change listener of its own multi-selection checkbox.
 */
public class CustomizeOrderItemHolder extends TreeNode.BaseNodeViewHolder<CustomizeOrderItemHolder.CustomizeOrderItem> implements CompoundButton.OnCheckedChangeListener{

    /**
     * Mutable option data that holders share: flags written here by one node's holder are read
     * when a parent or sibling holder counts selections.
     */
    public static class CustomizeOrderItem {
        /**
         * Passed as the option index when a change comes from a row checkbox rather than from a
         * row of an inline single-selection group; showHideCustomizeButton then looks at the
         * holder's own item instead of a sub-item.
         */
        public static int SELECTION_TYPE_MULTI = -1;
        public String itemId;
        public List<DisplayInfo> displayInfo;
        /**
         * Integer amount that is divided by 1000.0 for display; zero means no price text is shown
         * at all.
         */
        public int price;
        public List<CustomizeOrderItem> customizeOrderSubItems;
        /**
         * Only checked for emptiness, to decide whether a customize button may appear in tile
         * mode.
         */
        public List<CustomizeOrderItem> customizeOrderSubItemsFiltered;
        /**
         * itemType comes with the data, while treeViewType is overwritten by getItemChildNodes
         * (GROUP when there are sub-items, ITEM otherwise); ROOT selects the header layout.
         */
        public CustomizeOrderItemType itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
        public CustomizeTreeViewType treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
        public boolean isDefault;
        public String groupId;
        /**
         * A group with max 1 and min 0 or 1 is drawn as an inline single-selection list; max 0
         * hides the count text and counts as no limit in isValidQuantitySelection.
         */
        public int maxItemSelections = 0;
        public int minItemSelections = 0;
        /**
         * itemSelected marks a chosen option, while selectedItemCount holds its picked quantity;
         * getSelectedChildCount adds the quantity instead of 1 when maxQuantity is neither null
         * nor 1.
         */
        public boolean itemSelected = false;
        public int selectedItemCount = 0;
        public boolean selectionMandatory =  false;
        public boolean isOutOfStock = false;
        /**
         * A mandatory item cannot be deselected: unchecking it re-checks the box, and lowering its
         * picker below minQuantity is refused.
         */
        public boolean isMandatory;
        public Map<String, String> extendedAttributes;
        /**
         * The quantity picker appears only when both bounds are non-null, maxQuantity is not 1 and
         * the item is of type ITEM; a maxQuantity of 0 sets the picker maximum to 999.
         */
        public Integer minQuantity = null;
        public Integer maxQuantity = null;
    }

    /**
     * Whether the data entry is a container of options or a selectable option.
     */
    public enum CustomizeOrderItemType {
        ORDER_ITEM_TYPE_GROUP,
        ORDER_ITEM_TYPE_ITEM
    }

    /**
     * Where the node sits in the tree, which decides the layout and price handling.
     */
    public enum CustomizeTreeViewType {
        VIEW_TYPE_ROOT,
        VIEW_TYPE_GROUP,
        VIEW_TYPE_ITEM
    }
    /**
     * Field views are overwritten on every createNodeView call and stay null for a root node,
     * which is why several are null-checked later.
     */
    private final LayoutInflater inflater;
    private ImageView indicatorImageView;
    private CheckBox itemSelectCheckBox;
    private ImageView itemImageView;
    private FrameLayout imageFrameLayout;
    private Button customizeButton;
    private LinearLayout optionsQuantityLayout;
    private HorizontalNumberPicker optionsQuantityPicker;

    /**
     * Not read when drawing this node; only handed on to the child holders made in
     * getItemChildNodes, since group limits come from the item itself.
     */
    private final int maxItemSelections;
    private final OptionItemSelectedListener optionItemSelectedListener;
    /**
     * Dialog mode changes header styling, disables auto expansion and skips the full-width tile
     * layout.
     */
    private final boolean isDialogMode;
    private final boolean isAutoExpandDisabled;
    private final boolean isTileViewEnabled;
    private CustomizeOrderItem customizeOrderItem;
    /**
     * Set to false just before the code checks a box itself, so the listener reports that change
     * as not made by the user; onCheckedChanged and onOptionQuantitySelect set it back to true
     * when they finish.
     */
    private boolean isCheckBoxItemSelectedByUser = true;
    /**
     * Child nodes attached for the currently chosen single-selection option; they are removed
     * before another option's children are attached.
     */
    private List<TreeNode> alreadyAddedChildNodes = null;
    /**
     * Plain LinearLayout that holds the rows of an inline single-selection group, with rows
     * inserted by index.
     */
    private LinearLayout itemOptionRadioGroup;
    private TextView selectableItemCountTextView;
    /**
     * Keeps initializeSingleSelectionView from adding a second set of option rows to this holder.
     */
    private boolean isSingleSelectionViewInitialized = false;
    private LinearLayout loadingLayout;
    private ImageView groupExpansionIndicator;

    /**
     * onOptionItemSelected receives the row index of an inline option or SELECTION_TYPE_MULTI,
     * plus whether the user made the change; openNestedOptions is fired by the customize buttons.
     */
    public interface OptionItemSelectedListener {
        void onOptionItemSelected(CustomizeOrderItem customizeOrderItem, int selectedOptionIndex, boolean isCheckBoxItemSelectedByUser);
        void openNestedOptions(CustomizeOrderItem item);
    }

    /**
     * The flags given here are copied to every child holder that getItemChildNodes creates, so a
     * whole subtree shares one display mode.
     */
    public CustomizeOrderItemHolder(Context context, int maxItemSelections, OptionItemSelectedListener optionItemSelectedListener,
                                    boolean isDialogMode, boolean isAutoExpandDisabled, boolean isTileViewEnabled) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.maxItemSelections = maxItemSelections;
        this.optionItemSelectedListener = optionItemSelectedListener;
        this.isDialogMode = isDialogMode;
        this.isAutoExpandDisabled = isAutoExpandDisabled;
        this.isTileViewEnabled = isTileViewEnabled;
    }

    // Selects the given option of a single selection group and attaches its nested options as child nodes
    private void optionItemSelect(CustomizeOrderItem customizeOrderItem, String optionText, int optionIndex,
                                  boolean isNestCheckRequired, boolean isCheckBoxItemSelectedByUser, boolean isOptionDeselect) {
        // First make all items as unselected
        customizeOrderItem.itemSelected = false;

        // Every option flag is cleared first, so at most one option ends up selected, and none at
        // all when isOptionDeselect is true.
        for(CustomizeOrderItem item : this.customizeOrderItem.customizeOrderSubItems) {
            item.itemSelected = false;
        }

        // The chosen option is flagged by index, then matched again by title in the loop below,
        // which attaches its nested nodes.
        if(!isOptionDeselect) {
        // Make selected option is selected again
            this.customizeOrderItem.customizeOrderSubItems.get(optionIndex).itemSelected = true;

        // Matching is done on the first display title; if two options share a title, the first one
        // in the list gets the nested nodes and the flag.
        for (CustomizeOrderItem subItem : customizeOrderItem.customizeOrderSubItems) {

            if (subItem.displayInfo.get(0).getTitle().equals(optionText)) {

                // The nodes of the option chosen before are removed and the node collapsed first,
                // so switching options never leaves two options' children attached.
                if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
                    mNode.deleteChildren(alreadyAddedChildNodes);
                    getTreeView().collapseNode(mNode);
                }

                // Only an option that has its own sub-items gets child nodes, built through
                // getItemChildNodes; for an option without them the node keeps no new children.
                if (subItem.customizeOrderSubItems != null && subItem.customizeOrderSubItems.size() > 0) {
                    List<TreeNode> nestedChildNodes = getItemChildNodes(subItem.customizeOrderSubItems);
                    mNode.addChildren(nestedChildNodes);
                    alreadyAddedChildNodes = nestedChildNodes;
                }

                // The initial preselection from initializeSingleSelectionView passes false, so the
                // nested nodes are attached without opening the node; user taps pass true and
                // expand it.
                if (isNestCheckRequired) {
                    getTreeView().expandNode(mNode);
                }

                subItem.itemSelected = true;
                customizeOrderItem.itemSelected = true;
                break;
            } else {
                subItem.itemSelected = false;
            }
        }
        } else {
            // Deselecting an optional choice drops that choice's nested nodes and collapses the
            // node.
            if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
                mNode.deleteChildren(alreadyAddedChildNodes);
                getTreeView().collapseNode(mNode);
            }
        }

        // The listener gets the chosen row index and whether the user made the change.
        if(optionItemSelectedListener != null) {
            optionItemSelectedListener.onOptionItemSelected(customizeOrderItem, optionIndex, isCheckBoxItemSelectedByUser);
        }
    }

    /**
     * Inflates and fills this node's view, stores the item for later callbacks, registers header
     * views and limits on the TreeNode, and sets the initial checked and expanded state; a
     * programmatic setChecked here already runs onCheckedChanged.
     */
    @Override
    public View createNodeView(TreeNode node, CustomizeOrderItem item) {
        View view = null;
        // Every later callback of this holder works on this item, so it must be set before any
        // listener below can fire.
        this.customizeOrderItem = item;
        // The root node only shows a header with the group title, the selected count and an
        // optional selectable-count hint.
        if (item.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT) {
            view = inflater.inflate(R.layout.customize_order_item_header, null, false);
            indicatorImageView = (ImageView) view.findViewById(R.id.customize_order_header_indicator);
            TextView headerTextView = (TextView) view.findViewById(R.id.customize_order_header_text);

            // Make all headers for Item Customize UI options - ALL CAPS -
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsHeadersUpperCase()) {
                // Brand setting that renders option headers in upper case.
                headerTextView.setAllCaps(true);
            }

            selectableItemCountTextView = (TextView)view.findViewById(R.id.customize_order_selectable_item_count);

            // Clears any click handling on the count text, which is only informative here.
            selectableItemCountTextView.setOnClickListener(null);

            // The count text appears only when the brand enables it; setSelectableItemCount may
            // still hide it when the maximum is 0.
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomizedOrderSelectableItemCountEnabled()) {
                selectableItemCountTextView.setVisibility(View.VISIBLE);
            }


            // In dialog mode both texts use the dialog header style; on the detail page the header
            // style depends on a brand flag, while the count text always uses the detail-page
            // style.
            if (isDialogMode) {
                CommonUtils.setTextViewStyle(context, headerTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);

            } else {

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomizedOrderItemHeaderViewCustomFontStylesEnabled()){
                    CommonUtils.setTextViewStyle(context, headerTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);

                } else {
                    CommonUtils.setTextViewStyle(context, headerTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);
                }
                CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);

            }

            setSelectableItemCount(item);

            // The header view and limits are stored on the TreeNode so that child holders can find
            // them later through mNode.getParent() to redraw the count and check limits.
            node.setmHeaderTextView(headerTextView);
            node.setMaxItemSelections(this.customizeOrderItem.maxItemSelections);
            node.setMinItemSelections(item.minItemSelections);
            setItemHeaderWthSelectedOptionCount(headerTextView, this.customizeOrderItem);
        } else {
            // Inflater  list or tile  view
            if(isTileViewEnabled) {
                // Tile and list layouts share the view ids looked up below, except for the option
                // container.
                view = inflater.inflate(R.layout.customize_order_item_multi_selection_tile_view, null, false);
            } else {
                view = inflater.inflate(R.layout.customize_order_item_multi_selection_list_view, null, false);
            }

            // This holder is the checkbox listener, so any setChecked call below that changes the
            // state runs onCheckedChanged.
            itemSelectCheckBox = (CheckBox) view.findViewById(R.id.select_regular_item_check_box);

            itemSelectCheckBox.setOnCheckedChangeListener(this);
            itemImageView = (ImageView) view.findViewById(R.id.regular_sub_item_image);
            // Clips the image to its outline so the image follows the shape of its background.
            itemImageView.setClipToOutline(true);
            imageFrameLayout = (FrameLayout) view.findViewById(R.id.sub_item_image_frame);

            optionsQuantityLayout = (LinearLayout)view.findViewById(R.id.item_quantity_picker_layout);
            optionsQuantityPicker = (HorizontalNumberPicker)view.findViewById(R.id.item_quantity_picker);

            // Quantity changes go through four cases. A value of 999 means the maximum allowed
            // when maxQuantity is 0. A mandatory item is not allowed below minQuantity. A nonzero
            // value at or above minQuantity becomes the new count. Anything else resets the item.
            // Example: minQuantity 1 and value 2 sets the count to 2, then checks the parent's
            // limit.
            optionsQuantityPicker.setListener((numberPicker, i) -> {
                // 999 matches the picker maximum set in onCheckedChanged when maxQuantity is 0, so
                // this is the user hitting that ceiling.
                if(i == 999){
                    Toast.makeText(context, " You can only select max of "+ numberPicker.getValue() + " from "
                            + item.displayInfo.get(0).getTitle(), Toast.LENGTH_SHORT).show();
                } else if (item.isMandatory && i < item.minQuantity){
                    Toast.makeText(context, "You can not deselect " + item.displayInfo.get(0).getTitle()
                            + " as it is a mandatory item.", Toast.LENGTH_SHORT).show();
                    // Moves the picker one step back up, undoing a decrement that would take a
                    // mandatory item below its minimum.
                    optionsQuantityPicker.setValue(i + 1);

                } else if (i !=0 && i >= item.minQuantity){
                    item.selectedItemCount = i;
                    item.itemSelected= true;
                    // The count is stored before validation, so isValidQuantitySelection includes
                    // this new value when it counts the parent's selections; if the limit is
                    // exceeded the picker steps back one.
                    if(isValidQuantitySelection()){
                        onOptionQuantitySelect(i);
                    } else {
                        // Math.max keeps the stepped-back value from going below 0.
                        optionsQuantityPicker.setValue(Math.max((i-1),0));
                    }
                } else {
                    // A quantity of 0, or below minQuantity for a non-mandatory item, hides the
                    // picker and shows the checkbox again.
                    item.selectedItemCount = 0;
                    itemSelectCheckBox.setVisibility(View.VISIBLE);
                    optionsQuantityLayout.setVisibility(View.GONE);

                    // Uncheck the checkbox shortly after the quantity drops to 0
                    new Handler().postDelayed(()-> itemSelectCheckBox.setChecked(false), 10);

                    // Undoes the tile highlight that onCheckedChanged applies while the picker is
                    // shown.
                    if(isTileViewEnabled) {
                        imageFrameLayout.setBackground(null);
                        itemImageView.setAlpha(1.0f);
                    }
                }
            });

            // The loading view stays visible until the image finishes loading or fails, or until
            // it turns out that there is no image.
            loadingLayout = (LinearLayout)view.findViewById(R.id.customize_order_loading_layout);

            customizeButton = (Button) view.findViewById(R.id.btn_customize);
            CommonUtils.setTextViewStyle(context, customizeButton, TextViewUtils.TextViewTypes.BUTTON_OPTION_CUSTOMIZE);
            // The item is captured here, so the button always opens this node's own nested
            // options.
            customizeButton.setOnClickListener(view1 -> {
                if (optionItemSelectedListener != null) {
                    optionItemSelectedListener.openNestedOptions(item);
                }
            });
            // Tile mode lays out the inline single-selection options in its horizontal container.
            if(isTileViewEnabled){
                itemOptionRadioGroup = (LinearLayout) view.findViewById(R.id.customize_order_item_layout_horizontal);
            } else {
                itemOptionRadioGroup = (LinearLayout) view.findViewById(R.id.customize_order_item_layout);
            }

            groupExpansionIndicator = (ImageView)view.findViewById(R.id.group_expand_indicator);

            // Out-of-stock rows have every descendant disabled and are drawn at half opacity.
            setOutOfStockUi(view, item.isOutOfStock);

            TextView regularItemNameTextView = (TextView) view.findViewById(R.id.regular_sub_item_name);

            // Stays empty when there is no usable title; it is used as the row label and as the
            // checkbox content description.
            String groupHeaderName = "";

            if (item.displayInfo != null && item.displayInfo.size() > 0 && item.displayInfo.get(0) != null) {
                DisplayInfo displayInfo = item.displayInfo.get(0);
                if (displayInfo.getTitle() != null)
                    groupHeaderName = displayInfo.getTitle();
                if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                    // Both listeners return false, so Glide still sets the loaded drawable or the
                    // error drawable into the image view after they run.
                    Glide.with(context).load(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0))).error(R.drawable.default_image)
                            .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loadingLayout.setVisibility(View.GONE);

                            if(isTileViewEnabled) {
                                // The default image is shown unless the item is a single-selection
                                // group (min 0 or 1 with max 1). Example: min 2 and max 3 shows
                                // the frame with the default image, while min 0 and max 1 hides
                                // it.
                                if (!(item.minItemSelections == 0 || item.minItemSelections == 1) || !(item.maxItemSelections == 1)) {
                                    itemImageView.setImageResource(R.drawable.default_image);
                                    imageFrameLayout.setVisibility(View.VISIBLE);
                                } else {
                                    imageFrameLayout.setVisibility(View.GONE);
                                }
                            } else {
                                imageFrameLayout.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingLayout.setVisibility(View.GONE);
                            imageFrameLayout.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(itemImageView);
                } else {
                    // With no image URL, the same visibility rules apply without starting a load.
                    loadingLayout.setVisibility(View.GONE);

                    if(isTileViewEnabled) {
                        if (!(item.minItemSelections == 0 || item.minItemSelections == 1) || !(item.maxItemSelections == 1)) {
                            itemImageView.setImageResource(R.drawable.default_image);
                            imageFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            imageFrameLayout.setVisibility(View.GONE);
                        }

                    } else {
                        imageFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Looked up by id and null-checked, since it is optional in the inflated layout.
            RelativeLayout groupBackground = (RelativeLayout) view.findViewById(R.id.customize_item_border_view);


            // A group row is styled like a header, with header color, size and padding, instead of
            // like a selectable option.
            if (item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                // default background color
                if (groupBackground != null) {
                    groupBackground.setBackgroundColor(context.getResources().getColor(R.color.customize_order_item_multi_selection_background_color));
                }
                CommonUtils.setTextViewStyle(context, regularItemNameTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                regularItemNameTextView.setPadding(0,0,0,0);

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsHeadersUpperCase()){
                    regularItemNameTextView.setAllCaps(true);
                }
                regularItemNameTextView.setTextColor(context.getResources().getColor(R.color.customize_option_header_text_color));
                regularItemNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.customize_option_header_text_size));

                // If it is List View, Header will be changed to Group instead of Label in header
                //If Tile View, Label is used as a Header
                if(!isTileViewEnabled) {
                    // In list mode a group row shows its own selectable-count text, set up as on
                    // the root header.
                    selectableItemCountTextView = (TextView) view.findViewById(R.id.customize_order_selectable_item_count);

                    selectableItemCountTextView.setOnClickListener(null);

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomizedOrderSelectableItemCountEnabled()) {
                        selectableItemCountTextView.setVisibility(View.VISIBLE);
                    }


                    if (isDialogMode) {
                        CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                    } else {
                        CommonUtils.setTextViewStyle(context, selectableItemCountTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);

                    }

                    setSelectableItemCount(item);
                }

            } else {

                // A selectable option uses the option title style and the brand's upper-case
                // setting for option items.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsItemsUpperCase()){
                    regularItemNameTextView.setAllCaps(true);
                }

                CommonUtils.setTextViewStyle(context, regularItemNameTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
            }


            // An empty string leaves the price view blank.
            String priceText = "";
            TextView regularItemPriceTextView = (TextView) view.findViewById(R.id.regular_sub_item_price);
            CommonUtils.setTextViewStyle(context, regularItemPriceTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);


            // Example: price 1500 becomes 1.5, is formatted with the #0.00 pattern through
            // CommonUtils.getLocale and shown as +$1.50; a price of 0 skips formatting and shows
            // nothing.
            if (item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                if (item.price != 0) {
                    double priceValue = (item.price / 1000.0);
                    // The variable first holds the format pattern and then the formatted result.
                    priceText = "#0.00";
                    priceText = CommonUtils.getLocale(priceText).format(priceValue);

                    if (item.price >= 0) {
                        priceText = "+$" + priceText;
                    } else {
                        // For a negative price the minus sign produced by formatting is removed
                        // and replaced by the -$ prefix, so -250 shows as -$0.25.
                        priceText = "-$" + priceText.replaceAll("-", "");
                    }
                }
            } else {
                // A group only shows a price when it is a nested group node (not a root) whose
                // TreeNode has a children list.
                if (item.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP) {
                    if (item.price != 0) {
                        if (mNode.getChildren() != null) {
                            double priceValue = (item.price / 1000.0);
                            priceText = "#0.00";
                            priceText = CommonUtils.getLocale(priceText).format(priceValue);

                            if (item.price >= 0) {
                                priceText = "+$" + priceText;
                            } else {
                                priceText = "-$" + priceText.replaceAll("-", "");
                            }
                        }
                    }
                }
                // Group rows never offer their own checkbox; selection happens in their options or
                // child nodes.
                itemSelectCheckBox.setVisibility(View.GONE);
            }

            String regular_option_suffix = "";
            // An asterisk marks any entry that needs at least one selection.
            if (item.minItemSelections > 0) {
                regular_option_suffix = "*";
            }

            // In list mode a group row becomes the header of its children, shown as title,
            // optional asterisk and selected count, and is registered on the node like the root
            // header.
            if(!isTileViewEnabled && item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {

                node.setmHeaderTextView(regularItemNameTextView);
                node.setMaxItemSelections(this.customizeOrderItem.maxItemSelections);
                node.setMinItemSelections(item.minItemSelections);
                setItemHeaderWthSelectedOptionCount(regularItemNameTextView, this.customizeOrderItem);
            } else {
                regularItemNameTextView.setText(groupHeaderName + regular_option_suffix);
            }

            regularItemPriceTextView.setText(priceText);
            // Lets screen readers announce the option title for the checkbox.
            if(itemSelectCheckBox != null) {
                itemSelectCheckBox.setContentDescription(groupHeaderName);
            }

            if (item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                // this is nested selection box
                if ((item.minItemSelections == 0 || item.minItemSelections == 1) && item.maxItemSelections == 1
                        && item.customizeOrderSubItems != null && item.customizeOrderSubItems.size() > 0) {

                    // Child selection is switched off because the options are drawn inline as rows
                    // and not handled as tree children.
                    if(itemSelectCheckBox != null && mNode.getParent().getChildren().size() >= 1) {
                        // The tree no longer manages selection among these children; the inline
                        // rows take over.
                        mNode.setEnableChildSelection(false);

                        groupExpansionIndicator.setVisibility(View.GONE);
                        // Outside dialog mode, tile layouts stretch the row to full width so the
                        // inline option rows fit.
                        if(!isDialogMode && isTileViewEnabled) {
                            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            View rootRadioLayout = view.findViewById(R.id.root_layout);
                            rootRadioLayout.setLayoutParams(para);

                            View rootRadioLayoutInner = view.findViewById(R.id.root_layout_inner);
                            rootRadioLayoutInner.setLayoutParams(para);
                        }

                        // The rows are built once per holder; a preselected option may attach
                        // nested nodes while the view is still being built.
                        initializeSingleSelectionView();
                        itemSelectCheckBox.setVisibility(View.GONE);

                        // Do not add another title
                        // Do not add price  as price get added to options
                        if (node.getParent().getChildren() != null
                                && node.getParent().getChildren().size() >= 1
                                && (node.getLevel()>2) && item.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP
                                && item.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {

                            // A single-selection group nested deeper than level 2 keeps its own
                            // title and price, since there is no separate header label above it.
                            regularItemNameTextView.setVisibility(View.VISIBLE);
                            regularItemPriceTextView.setVisibility(View.VISIBLE);
                            // A group that is its parent's only child is preselected as not made
                            // by the user and opened, so its options show without a tap.
                            if (node.getParent().getChildren().size() == 1) {
                                isCheckBoxItemSelectedByUser = false;
                                // This programmatic check runs onCheckedChanged, which marks the
                                // item selected and reports it with the user flag false.
                                itemSelectCheckBox.setChecked(true);
                                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
                                node.setExpanded(true);
                                groupExpansionIndicator.setVisibility(View.GONE);
                            } else {
                                itemSelectCheckBox.setChecked(false);
                                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
                                node.setExpanded(false);
                            }
                        } else {
                            // Do not add another title as there is a header label for the same
                            regularItemNameTextView.setVisibility(View.GONE);
                            // Do not show price  separately as price get added to option
                            regularItemPriceTextView.setVisibility(View.GONE);

                            // The border view is hidden too, so the inline options sit directly
                            // under the header.
                            if(groupBackground != null) {
                                groupBackground.setVisibility(View.GONE);
                            }

                        }

                    } else {
                        // Remaining group rows start unchecked with their customize button hidden.
                        if (itemSelectCheckBox != null) {
                            itemSelectCheckBox.setChecked(false);
                            showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
                        }
                    }
                } else {
                    // default all the nested elements are selected
                    if (mNode.getParent().getChildren().size() <= 1) {
                        // A group that is the only child of its parent is selected and expanded by
                        // default, reported as not made by the user.
                        isCheckBoxItemSelectedByUser = false;
                        itemSelectCheckBox.setChecked(true);
                        showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
                        // Default selection always expands the item
                        node.setExpanded(true);
                        regularItemPriceTextView.setOnClickListener(null);
                    }
                }
            } else if(item.isMandatory && item.minQuantity == null && item.maxQuantity == null){
                // A mandatory item without quantity limits is always selected, so its checkbox is
                // disabled and its texts are greyed.
                if(itemSelectCheckBox != null){
                    itemSelectCheckBox.setEnabled(false);
                }

                regularItemNameTextView.setTextColor(context.getResources().getColor(R.color.customize_option_item_text_color_disabled));
                regularItemPriceTextView.setTextColor(context.getResources().getColor(R.color.customize_option_item_text_color_disabled));
            }

        }


        // Default and mandatory items open automatically, as do all level-1 nodes, unless in
        // dialog mode or when auto expansion is turned off.
        boolean isExpand = (item.isDefault || item.isMandatory);
        if (!isDialogMode && !isAutoExpandDisabled && (node.getLevel() == 1 || isExpand)) {
            node.setExpanded(true);
        }

        return view;
    }

    /**
     * Picks the hint under the header from the limits: min 1 and max 1 shows the required
     * single-choice text, min 0 and max 1 the optional single-choice text, max 0 hides the hint,
     * and any other pair shows the "up to" text followed by the maximum, so min 2 and max 3 ends
     * in " 3".
     */
    private void setSelectableItemCount(CustomizeOrderItem customizeOrderItem) {
        if(customizeOrderItem.minItemSelections == 1 && customizeOrderItem.maxItemSelections == 1){
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(context.getString(R.string.selectable_item_count)));
        } else if (customizeOrderItem.minItemSelections == 0 && customizeOrderItem.maxItemSelections == 1){
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(context.getString(R.string.selectable_item_count_for_optional_single_option)));
        } else if (customizeOrderItem.maxItemSelections == 0){
            selectableItemCountTextView.setVisibility(View.GONE);
        } else {
            String text = context.getString(R.string.select_up_to_text ) + " " + customizeOrderItem.maxItemSelections;
            selectableItemCountTextView.setText(CommonUtils.getFormattedText(text));
        }
    }

    /**
     * Writes the title, an asterisk when min is above 0, and the number of direct sub-items whose
     * itemSelected flag is set, counting flags and not quantities. Example: a group with min 1 and
     * two of four options chosen reads "Title* (2)". Nothing changes when the view or the title is
     * missing.
     */
    private void setItemHeaderWthSelectedOptionCount(TextView view, CustomizeOrderItem customizeOrderItem){
        if(view != null){
            if( customizeOrderItem.displayInfo != null && customizeOrderItem.displayInfo.size()>0){
                if(customizeOrderItem.displayInfo.get(0).getTitle() != null){
                    String labelTitle = customizeOrderItem.displayInfo.get(0).getTitle();
                    String mandatory = "";
                    if(customizeOrderItem.minItemSelections > 0){
                        mandatory = "*";
                    }

                    int countSelected = 0;
                    if(customizeOrderItem.customizeOrderSubItems != null && !customizeOrderItem.customizeOrderSubItems.isEmpty()){

                        for(int i = 0; i < customizeOrderItem.customizeOrderSubItems.size(); ++i){
                            if(customizeOrderItem.customizeOrderSubItems.get(i).itemSelected){
                                countSelected++;
                            }
                        }
                    }

                    view.setText(CommonUtils.getFormattedText(labelTitle + mandatory +" (" + countSelected +")"));
                }
            }
        }
    }

    /**
     * Builds the inline rows of a single-selection group from four lists of matching index
     * (titles, prices, out-of-stock flags, image URLs), then inflates one row per index and wires
     * its tap and customize handlers.
     */
    private void initializeSingleSelectionView(){
        if(isSingleSelectionViewInitialized) return;
        isSingleSelectionViewInitialized = true;

        List<String> optionItemTitles = new ArrayList<>();
        List<String> optionItemPrices =  new ArrayList<>();
        List<Boolean> outOfStockUiList = new ArrayList<>();
        List<String> optionItemImagesUrl = new ArrayList<>();

        // Stays -1 when nothing is preselected; when several options are selected, default or
        // mandatory, the last one wins, so flags on indexes 1 and 3 preselect 3.
        int alreadySelectedIndex = -1;
        boolean isMandatory = false;

        // With no sub-items, one placeholder row is shown with the "no" string, no price, no image
        // and in stock.
        if(customizeOrderItem.customizeOrderSubItems.isEmpty()){
            optionItemTitles.add(0,context.getResources().getString(R.string.order_customize_text_no));
            optionItemPrices.add(0,"");
            //Add empty value for no images
            optionItemImagesUrl.add(0,null);
            outOfStockUiList.add(0, false);

        } else {
            // for nested selection box
            for (int index = 0; index < customizeOrderItem.customizeOrderSubItems.size(); index++) {
                CustomizeOrderItem item = customizeOrderItem.customizeOrderSubItems.get(index);
                // Each option is expected to have at least one display entry; its first title is
                // the row label and also the key optionItemSelect matches on.
                optionItemTitles.add(index, item.displayInfo.get(0).getTitle());
                String priceText = "";

                // Same scaling as the row price: 1500 becomes 1.5 before formatting.
                if (item.price != 0) {
                    double priceValue = (item.price / 1000.0);
                    priceText = "#0.00";
                    priceText = CommonUtils.getLocale(priceText).format(priceValue);
                }

                // The sign is read from the formatted text: a minus means a discount shown with
                // -$, otherwise +$ is added; zero prices stay empty.
                if (!priceText.isEmpty()) {
                    if (!priceText.contains("-")) {
                        priceText = "+$" + priceText;
                        optionItemPrices.add(index, priceText);
                    } else {
                        priceText = "-$" + priceText.replaceAll("-", "");
                        optionItemPrices.add(index, priceText);
                    }

                } else {
                    optionItemPrices.add(index, priceText);
                }


                if (item.displayInfo.get(0).getSmallImage() != null && !item.displayInfo.get(0).getSmallImage().isEmpty()) {
                    optionItemImagesUrl.add(index, item.displayInfo.get(0).getSmallImage().get(0));

                } else {
                    // Appending null gives the same position as an indexed insert, because entries
                    // are added in index order.
                    optionItemImagesUrl.add(null);
                }

                if (item.itemSelected || item.isDefault || item.isMandatory) {
                    alreadySelectedIndex = index;
                }
                // If any option is mandatory, every row's checkbox is disabled below, so the
                // choice cannot be changed.
                if (item.isMandatory) {
                    isMandatory = true;
                }

                outOfStockUiList.add(index, item.isOutOfStock);
            }
        }

        itemOptionRadioGroup.setVisibility(View.VISIBLE);

        for (int i = 0; i < optionItemTitles.size(); i++) {

            LinearLayout itemLayout;
            if(isTileViewEnabled){
                itemLayout = (LinearLayout) inflater.inflate(R.layout.customize_order_item_single_selection_tile_view, null);
            } else {
                itemLayout = (LinearLayout) inflater.inflate(R.layout.customize_order_item_single_selection_list_view, null);
            }

            // Row, checkbox wrapper and customize button all carry the row index; the tap handler
            // uses it to find the row and each sibling row by tag.
            itemLayout.setTag(i);

            final CheckBox selectItemCheckBox = (CheckBox) itemLayout.findViewById(R.id.select_item_check_box);
            final View selectItemCheckBoxWrapper = itemLayout.findViewById(R.id.select_item_check_box_wrapper);
            selectItemCheckBoxWrapper.setTag(i);

            final Button customizeOptionButton = (Button) itemLayout.findViewById(R.id.btn_customize);
            customizeOptionButton.setTag(i);

            CommonUtils.setTextViewStyle(context, customizeOptionButton, TextViewUtils.TextViewTypes.BUTTON_OPTION_CUSTOMIZE);

            final TextView selectItemTextView = (TextView) itemLayout.findViewById(R.id.select_item_text_view);
            selectItemTextView.setText(optionItemTitles.get(i));

            CommonUtils.setTextViewStyle(context, selectItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsItemsUpperCase()) {
                selectItemTextView.setAllCaps(true);

            }

            // Out-of-stock rows are disabled and faded in the same way as regular rows.
            setOutOfStockUi(itemLayout, outOfStockUiList.get(i));

            TextView selectItemPriceTextView = (TextView) itemLayout.findViewById(R.id.select_item_price_text_view);
            selectItemPriceTextView.setText(optionItemPrices.get(i));

            CommonUtils.setTextViewStyle(context, selectItemPriceTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);


            final LinearLayout loadingLayout = (LinearLayout) itemLayout.findViewById(R.id.customize_order_loading_layout);

            final ImageView imageView = (ImageView)itemLayout.findViewById(R.id.select_item_image_view);
            imageView.setClipToOutline(true);

            final FrameLayout imageFrameLayout = (FrameLayout)itemLayout.findViewById(R.id.image_frame);


            if(optionItemImagesUrl.get(i) != null && !optionItemImagesUrl.get(i).isEmpty()) {
                Glide.with(context).load(CommonUtils.generateImageUri(optionItemImagesUrl.get(i))).error(R.drawable.default_image)
                        .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingLayout.setVisibility(View.GONE);

                        // A failed load shows the default image in tile mode and hides the frame
                        // in list mode.
                        if(isTileViewEnabled) {
                            imageView.setImageResource(R.drawable.default_image);
                            imageFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            imageFrameLayout.setVisibility(View.GONE);
                        }


                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingLayout.setVisibility(View.GONE);
                        imageFrameLayout.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(imageView);
            } else {
                loadingLayout.setVisibility(View.GONE);
                if(isTileViewEnabled) {
                    imageView.setImageResource(R.drawable.default_image);
                    imageFrameLayout.setVisibility(View.VISIBLE);
                } else {
                    imageFrameLayout.setVisibility(View.GONE);
                }

            }

            // The preselected option is checked and its nested nodes are attached with the user
            // flag false and without expansion.
            if (i == alreadySelectedIndex) {
                // Check the already selected option and attach its nested options
                selectItemCheckBox.setChecked(true);
                optionItemSelect(customizeOrderItem, optionItemTitles.get(alreadySelectedIndex), alreadySelectedIndex, false, false, false);
                showHideCustomizeButton(alreadySelectedIndex, customizeOptionButton, true);
            }

            if(isMandatory){
                selectItemCheckBox.setEnabled(false);
            }

            // Tapping a row walks up a fixed number of parents to the row container (two more in
            // tile mode), then updates every row by its tag; the tapped row toggles and all others
            // are unchecked with their buttons hidden.
            selectItemCheckBoxWrapper.setOnClickListener(view -> {
                int tag = Integer.parseInt(view.getTag().toString());
                LinearLayout parentViewGroup = (LinearLayout) view.getParent().getParent().getParent();
                if(isTileViewEnabled){
                    parentViewGroup = (LinearLayout)parentViewGroup.getParent().getParent();
                }

                for (int i1 = 0; i1 < parentViewGroup.getChildCount(); i1++) {

                    LinearLayout itemView = (LinearLayout) parentViewGroup.findViewWithTag(i1);
                    CheckBox selectItemCheckBox1 = (CheckBox) itemView.findViewById(R.id.select_item_check_box);
                    Button customizeOptionButton1 = (Button) itemView.findViewById(R.id.btn_customize);
                    if (i1 == tag) {
                        if(selectItemCheckBox1.isChecked()) {
                            // If the selection is not mandatory then we can deselect the selected item else we cannot
                            if(customizeOrderItem.minItemSelections == 0 && customizeOrderItem.maxItemSelections == 1) {
                                // A checked option can only be cleared in an optional group (min
                                // 0, max 1); in a required group a tap on the chosen row does
                                // nothing.
                                selectItemCheckBox1.setChecked(false);
                                optionItemSelect(customizeOrderItem, optionItemTitles.get(tag), tag, true, true, true);
                                showHideCustomizeButton(tag, customizeOptionButton1, false);
                            }

                        } else {
                            // The data and nested nodes are updated before the box is checked, and
                            // the customize button shows only when the option has filtered
                            // sub-items in tile mode.
                            optionItemSelect(customizeOrderItem, optionItemTitles.get(tag), tag, true, true, false);
                            selectItemCheckBox1.setChecked(true);
                            showHideCustomizeButton(tag, customizeOptionButton1, true);
                        }
                    } else {
                        // The row index is passed, but with false the button is simply hidden.
                        selectItemCheckBox1.setChecked(false);
                        showHideCustomizeButton(tag, customizeOptionButton1, false);
                    }

                }

                // The count goes to the parent's registered header when there is one, otherwise to
                // this node's own header.
                if(mNode.getParent().getmHeaderTextView() != null){
                    setItemHeaderWthSelectedOptionCount( mNode.getParent().getmHeaderTextView(), (CustomizeOrderItem)mNode.getParent().getValue());
                } else {
                    setItemHeaderWthSelectedOptionCount( mNode.getmHeaderTextView(), (CustomizeOrderItem)mNode.getValue());
                }

            });

            // The row's tag picks which option's nested options open.
            customizeOptionButton.setOnClickListener(view -> {
                int tag = Integer.parseInt(view.getTag().toString());
                if(optionItemSelectedListener != null){
                    optionItemSelectedListener.openNestedOptions(customizeOrderItem.customizeOrderSubItems.get(tag));
                }
            } );

            // AddView based on index
            itemOptionRadioGroup.addView(itemLayout, i);

        }

    }


    /**
     * Needs the out-of-stock label in the given layout; for an out-of-stock item it disables all
     * descendants, fades the layout to half opacity and brings the label to the front, otherwise
     * it only hides the label.
     */
    private void setOutOfStockUi(View itemLayout, boolean isOutOfStock){
        TextView itemOutOfStockTextView = (TextView)itemLayout.findViewById(R.id.tv_option_out_of_stock_text);
        if(isOutOfStock){
            disableAllViews((ViewGroup) itemLayout);
            itemLayout.setAlpha(.5f);
            CommonUtils.setTextViewStyle(context, itemOutOfStockTextView, TextViewUtils.TextViewTypes.LABELS);
            itemOutOfStockTextView.setVisibility(View.VISIBLE);
            itemOutOfStockTextView.bringToFront();
        } else {
            itemOutOfStockTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Disables every descendant, depth first; the group passed in keeps its own enabled state.
     */
    private void disableAllViews(ViewGroup parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            child.setEnabled(false);
            if (child instanceof ViewGroup) {
                disableAllViews((ViewGroup) child);
            }
        }
    }

    /**
     * Hiding always works, but showing only happens in tile mode and only when the filtered
     * sub-item list is non-empty. With SELECTION_TYPE_MULTI the holder's own item is checked,
     * otherwise the sub-item at that index; in list mode a request to show does nothing.
     */
    private void showHideCustomizeButton(int index, Button customizeOptionButton, boolean isVisible){
        if(isVisible) {
            if(isTileViewEnabled) {
                if (index == CustomizeOrderItem.SELECTION_TYPE_MULTI) {
                    if (customizeOrderItem.customizeOrderSubItemsFiltered != null && !customizeOrderItem.customizeOrderSubItemsFiltered.isEmpty()) {
                        customizeOptionButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (customizeOrderItem.customizeOrderSubItems.get(index).customizeOrderSubItemsFiltered != null
                            && !customizeOrderItem.customizeOrderSubItems.get(index).customizeOrderSubItemsFiltered.isEmpty()) {
                        customizeOptionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            customizeOptionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles expand and collapse: the header indicator switches between minus and plus. For nodes
     * with sub-items, opening marks the item selected; a group row is checked as not made by the
     * user, and a single-choice group with nothing chosen gets its first option flagged. A
     * non-group row's checkbox follows the open state.
     */
    @Override
    public void toggle(boolean active) {

        if (indicatorImageView != null) {
            indicatorImageView.setImageResource(active ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);
        }

        // Leaf nodes only get the indicator update.
        if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {

            if(active) {
                customizeOrderItem.itemSelected = true;
            }

            // this is group item
            if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {

                // Avoiding Root and none group element from Expansion indicator changes
                if(!mNode.isRoot() && groupExpansionIndicator != null) {
                    // Checked as not made by the user, so the listener does not report the
                    // expansion as a user choice.
                    if (itemSelectCheckBox != null) {
                        isCheckBoxItemSelectedByUser = false;
                        itemSelectCheckBox.setChecked(true);
                    }

                    if (active) {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));


                        // Auto select first option if it is single selection
                        if (customizeOrderItem.maxItemSelections == 1 && customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {

                            // Try to match if any item is selected in the group
                            int selectedChildLength = getSelectedChildCount(customizeOrderItem);

                            // If no selected child then check one from first position
                            if (selectedChildLength == 0) {

                                // By default select true only to first
                                customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;

                            }
                        }

                    } else {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
                    }

                }
            } else {
                if (itemSelectCheckBox != null) {


                    // The checkbox only changes when it differs from the open state, so nothing is
                    // reported again when the state already matches.
                    if (active && !itemSelectCheckBox.isChecked()) {
                        //Expaning and collapsing multi options should not select parent
                        isCheckBoxItemSelectedByUser = false;
                        itemSelectCheckBox.setChecked(true);
                    } else if (!active && itemSelectCheckBox.isChecked()) {
                        itemSelectCheckBox.setChecked(false);
                    }
                }

            }
        }

    }

    /**
     * Syncs the checkbox with the stored flag, marking a check as not made by the user, then hides
     * a visible checkbox and shows it again one second later.
     */
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);
        if (itemSelectCheckBox != null) {

            if(customizeOrderItem.itemSelected) {
                isCheckBoxItemSelectedByUser = false;
            }

            itemSelectCheckBox.setChecked(customizeOrderItem.itemSelected);
            if(itemSelectCheckBox.getVisibility() == View.VISIBLE){
                itemSelectCheckBox.setVisibility(View.INVISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(()-> itemSelectCheckBox.setVisibility(View.VISIBLE), 1000);
            }
        }
    }

    /**
     * After the base handling, for required groups (min and max at least 1) a child turning active
     * is counted with quantities included; above the maximum a message is shown and that child is
     * collapsed. Example: max 2 with three selected children shows the message.
     */
    @Override
    public void toggleChildElement(TreeNode childNode, boolean active) {
        super.toggleChildElement(childNode, active);


        if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && customizeOrderItem.minItemSelections >= 1 && customizeOrderItem.maxItemSelections >= 1 && active) {

            // Get the selection count

            int selectedChildLength = getSelectedChildCount(mNode);

            if (selectedChildLength > customizeOrderItem.maxItemSelections) {
                String messageFormat = context.getResources().getString(R.string.error_message_max_item_selection_exceeded);
                String errorMessage = String.format(messageFormat, "" + customizeOrderItem.maxItemSelections, customizeOrderItem.displayInfo.get(0).getTitle());

                Log.d(CustomizeOrderItemHolder.class.getSimpleName(), errorMessage);
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                if (childNode != null && childNode.isExpanded()) {
                    getTreeView().collapseNode(childNode);
                }
            }

        }

    }

    /**
     * The parameter is the node being counted, which need not be this holder's node. Each selected
     * child adds 1, or its selectedItemCount when maxQuantity is neither null nor 1. Example: one
     * plain choice plus one item with quantity 3 gives 4.
     */
    private int getSelectedChildCount(TreeNode mNode ){
        int selectedChildLength = 0;
        for (TreeNode treenode : mNode.getChildren()
                ) {
            CustomizeOrderItem tempItem = (CustomizeOrderItem) treenode.getValue();

            if(tempItem.itemSelected){
                if(tempItem.maxQuantity == null || tempItem.maxQuantity == 1){
                    selectedChildLength++;
                } else {
                    selectedChildLength += tempItem.selectedItemCount;

                }
            }
        }
        return selectedChildLength;
    }

    /**
     * Counts only the selection flags of the item's direct sub-items and ignores quantities;
     * toggle uses it to decide whether to flag the first option.
     */
    private int getSelectedChildCount(CustomizeOrderItem customizeOrderItem){
        int selectedChildLength1 = 0;
        for(CustomizeOrderItem item : customizeOrderItem.customizeOrderSubItems){
            if(item.itemSelected){
                selectedChildLength1++;
            }
        }

        return selectedChildLength1;
    }

    /**
     * Creates one node and holder per item and overwrites each item's treeViewType. Single-choice
     * groups get no child nodes here, because their holder draws them inline and attaches nested
     * nodes when an option is chosen. Other groups get their children built recursively, with
     * child selection enabled.
     */
    private List<TreeNode> getItemChildNodes(List<CustomizeOrderItem> customizeOrderItems) {
        List<TreeNode> itemTreeNodes = new ArrayList<>();

        for (CustomizeOrderItem item : customizeOrderItems) {
            TreeNode itemNode;
            if (item.customizeOrderSubItems != null && item.customizeOrderSubItems.size() > 0) {
                item.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;
                itemNode = new TreeNode(item).setViewHolder(new CustomizeOrderItemHolder(context, maxItemSelections, optionItemSelectedListener, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));

                if ((item.minItemSelections == 0 || item.minItemSelections == 1) && item.maxItemSelections == 1) {
                    // this is nested just ignore it.
                } else {
                    List<TreeNode> nestedItemTreeNodes = getItemChildNodes(item.customizeOrderSubItems);
                    itemNode.setEnableChildSelection(true);
                    itemNode.addChildren(nestedItemTreeNodes);
                }
            } else {
                item.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                itemNode = new TreeNode(item).setViewHolder(new CustomizeOrderItemHolder(context, maxItemSelections, optionItemSelectedListener, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));
            }

            itemTreeNodes.add(itemNode);
        }
        return itemTreeNodes;
    }

    /**
     * Checking: a quantity item shows the picker if the parent limit allows, otherwise the box is
     * unchecked again. The item is then flagged, the node opened and the parent limit checked.
     * Unchecking: a mandatory item is re-checked, others are cleared and collapsed. Both paths end
     * by notifying the listener, redrawing the parent header and resetting the user flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {

            //If min quantity and max quantity are not null, then only set Quantity numberpicker
            if(customizeOrderItem.maxQuantity != null && customizeOrderItem.minQuantity != null
                    && customizeOrderItem.maxQuantity != 1 && customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM){
                // Example: parent max 2 with two selections already made fails here, and the box
                // is unchecked.
                if(isValidQuantitySelection()){
                    itemSelectCheckBox.setVisibility(View.GONE);
                    optionsQuantityLayout.setVisibility(View.VISIBLE);

                    if(isTileViewEnabled) {
                        imageFrameLayout.setBackgroundColor(context.getResources().getColor(R.color.option_image_background_color));
                        itemImageView.setAlpha(0.3f);
                    }

                    // A maxQuantity of 0 leaves the quantity open, so the picker gets the ceiling
                    // of 999 that the picker listener watches for.
                    if(customizeOrderItem.maxQuantity == 0){
                        optionsQuantityPicker.setMaxValue(999);
                    } else {
                        optionsQuantityPicker.setMaxValue(customizeOrderItem.maxQuantity);
                    }

                    // A first selection starts the picker at minQuantity, or at 1 when minQuantity
                    // is 0; an existing count is restored.
                    if(customizeOrderItem.selectedItemCount == 0){
                        if(customizeOrderItem.minQuantity > 0) {
                            optionsQuantityPicker.setValue(customizeOrderItem.minQuantity);
                        } else {
                            optionsQuantityPicker.setValue(1);
                        }
                    } else if(customizeOrderItem.selectedItemCount > 0){
                        optionsQuantityPicker.setValue(customizeOrderItem.selectedItemCount);
                    }
                } else {
                    // Unchecking runs this method again with false before the return, which clears
                    // the item and reports it.
                    itemSelectCheckBox.setChecked(false);
                    return;
                }


            }

            // Only optional items toggle their customize button with the checkbox.
            if (customizeOrderItem.minItemSelections == 0) {
                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
            }
            customizeOrderItem.itemSelected = true;

            // The node opens only when it has a selected sub-item or a group sub-item.
            if (!mNode.isExpanded() && isItemSelected()) {
                getTreeView().expandNode(mNode);
                groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
            }

            // if there is nested Only flow then nest auto expand
            if(customizeOrderItem.customizeOrderSubItems != null
                    && customizeOrderItem.customizeOrderSubItems.size() == 1
                    && customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP){
                getTreeView().expandNode(mNode);
            }

            // The limit check is skipped when the parent node carries no item.
            if (mNode.getParent().getValue() !=  null) {

                Log.d("Selected child count : ", getSelectedChildCount(mNode.getParent()) + " max limit : " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections);
                // Applies only to a non-group item inside a group whose positive maximum is now
                // exceeded. Example: max 2 and a third selection shows the message.
                if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && ((CustomizeOrderItem) mNode.getParent().getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && getSelectedChildCount(mNode.getParent()) > ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections && ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections > 0) {

                    Toast.makeText(context, "You can only select " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections + " item(s) in " + ((CustomizeOrderItem) mNode.getParent().getValue()).displayInfo.get(0).getTitle() + ". Please update your selection.", Toast.LENGTH_SHORT).show();
                    // The selection is undone only when the item has siblings; the early return
                    // skips the notify and header update below.
                    if (mNode.getParent().getChildren().size() > 1) {
                        customizeOrderItem.itemSelected = false;
                        compoundButton.setChecked(false);
                    }
                    return;
                }
            }
        } else {

            if (customizeOrderItem.minItemSelections == 0) {
                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
            }


            // A mandatory item stays selected, so the checkbox is checked again

            if(customizeOrderItem.isMandatory) {
                // Re-checking runs this listener again with true, reporting the item as not
                // selected by the user.
                customizeOrderItem.itemSelected = true;
                isCheckBoxItemSelectedByUser = false;
                itemSelectCheckBox.setChecked(true);
            } else {
                customizeOrderItem.itemSelected = false;
                // Setting the picker to 0 sends the picker listener into its reset branch, which
                // zeroes the count and shows the checkbox again.
                if(customizeOrderItem.minQuantity != null){
                    optionsQuantityPicker.setValue(0);
                }
            }



            // Collapsing also resets the indicator, so the nested options close with the
            // selection.
            if (mNode.isExpanded()) {
                getTreeView().collapseNode(mNode);
                groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
            }
        }

        // Runs for both paths that reach it, including a mandatory re-check.
        checkForOptionItemSelectedOrDeselectedLogic();

        setItemHeaderWthSelectedOptionCount(mNode.getParent().getmHeaderTextView(), (CustomizeOrderItem) mNode.getParent().getValue());
        // Reset so that the next change counts as made by the user unless a caller clears the flag
        // again.
        isCheckBoxItemSelectedByUser = true;
    }


    /**
     * Applies a validated picker value: a first positive quantity selects the item, shows the
     * customize button for optional items and opens the node, while later values only update the
     * count.
     */
    private void onOptionQuantitySelect(int changeQuantity){
        if(changeQuantity > 0){
            if(!customizeOrderItem.itemSelected){

                if(customizeOrderItem.minItemSelections == 0){
                    showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, true);
                }
                customizeOrderItem.itemSelected = true;
                customizeOrderItem.selectedItemCount = changeQuantity;
                if (!mNode.isExpanded() && isItemSelected()) {
                    getTreeView().expandNode(mNode);
                    groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
                }

                // if there is nested Only flow then nest auto expand
                if(customizeOrderItem.customizeOrderSubItems != null
                        && customizeOrderItem.customizeOrderSubItems.size() == 1
                        && customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP){
                    getTreeView().expandNode(mNode);
                }

            } else {
                customizeOrderItem.selectedItemCount = changeQuantity;
            }

        } else {
            if(customizeOrderItem.minItemSelections == 0){
                showHideCustomizeButton(CustomizeOrderItem.SELECTION_TYPE_MULTI, customizeButton, false);
            }
            if(customizeOrderItem.isMandatory) {
                customizeOrderItem.itemSelected = true;
                isCheckBoxItemSelectedByUser = false;
            }

            if (mNode.isExpanded()) {
                getTreeView().collapseNode(mNode);
            }
        }

        checkForOptionItemSelectedOrDeselectedLogic();
        setItemHeaderWthSelectedOptionCount(mNode.getParent().getmHeaderTextView(), (CustomizeOrderItem) mNode.getParent().getValue());
        isCheckBoxItemSelectedByUser = true;
    }

    /**
     * Decides whether the parent node allows this quantity. A single-choice parent (min 0 or 1
     * with max 1) always refuses. Max 0 means no limit, and otherwise the counted selections,
     * quantities included, must not exceed the maximum. Example: max 4 with 3 elsewhere plus 2
     * here gives 5, so a message is shown and false returned.
     */
    private boolean isValidQuantitySelection(){
        boolean isValidQuantityChange = true;
        int selectedChildLength = getSelectedChildCount(mNode.getParent());

        if((mNode.getParent().getMinItemSelections() == 1 && mNode.getParent().getMaxItemSelections() == 1)){
            return false;
        } else if(mNode.getParent().getMinItemSelections() == 0 && mNode.getParent().getMaxItemSelections() == 1){
            return false;
        } else if(mNode.getParent().getMaxItemSelections() == 0){
            isValidQuantityChange = true;
        } else if(mNode.getParent().getMaxItemSelections() >= selectedChildLength) {
            isValidQuantityChange = true;
        } else {
            Toast.makeText(context, "You can only select " + mNode.getParent().getMaxItemSelections() + " item(s) in " +
                    ((CustomizeOrderItem) mNode.getParent().getValue()).displayInfo.get(0).getTitle() +
                    ". Please update your selection.", Toast.LENGTH_SHORT).show();
            isValidQuantityChange = false;
        }

        return isValidQuantityChange;
    }

    /**
     * Reports a change from a row checkbox or picker to the listener with SELECTION_TYPE_MULTI and
     * the current user flag.
     */
    private void checkForOptionItemSelectedOrDeselectedLogic(){
        optionItemSelectedListener.onOptionItemSelected(customizeOrderItem, CustomizeOrderItem.SELECTION_TYPE_MULTI, isCheckBoxItemSelectedByUser);
    }

    /**
     * True when any sub-item is selected or is itself a group; used to decide whether selecting
     * this item should open its node.
     */
    private boolean isItemSelected() {
        if (this.customizeOrderItem != null && this.customizeOrderItem.customizeOrderSubItems != null && !this.customizeOrderItem.customizeOrderSubItems.isEmpty()) {
            for (CustomizeOrderItem orderItem : this.customizeOrderItem.customizeOrderSubItems) {
                if (orderItem.itemSelected || orderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                    return true;
                }
            }
        }

        return false;
    }

}
