/*
 * Turns a menu's nested option groups into the AddOrderItem list sent when an item is added to an
 * order. getCustomizeOrderGroups first builds a tree of group nodes and item nodes, where item
 * nodes hold their own nested groups, and preselects default or locked modifiers.
 * addOrderItemsOptions splits the top-level groups into those shown on the item detail screen and
 * the rest. getAddOrderSubItems then walks only the selected nodes to build AddOrderItems.
 * Building the tree sorts the caller's SubGroup lists in place and can add inherited groups to
 * Item option lists.
 */
package com.ce.android.base.app.util;

import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This util helps to facilitate the process of adding options when adding item to the order
 */

public class AddItemOptionUtil {

   /**
    * The result lists options from screen groups first, then from the remaining groups, each part
    * in display-rank order. A null or empty optionGroups gives an empty list.
    */
   public static List<AddOrderItem> addOrderItemsOptions(List<SubGroup> optionGroups, boolean inMenuMode) {

       List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = getCustomizeOrderGroups(optionGroups, inMenuMode);
       //separate the options which has minimum selection or are shown on the item detail screen from other set of options
       List<CustomizeOrderItemHolder.CustomizeOrderItem> screenItems = new ArrayList<>();
       for(CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups){
           if(customizeOrderItem.minItemSelections > 0){
               screenItems.add(customizeOrderItem);
           }else {
               // A group with no minimum still counts as a screen group when its
               // display_in_item_detail_screen attribute equals "true", ignoring case.
               if(customizeOrderItem.extendedAttributes != null && customizeOrderItem.extendedAttributes.size() >0 && customizeOrderItem.extendedAttributes.containsKey("display_in_item_detail_screen") &&
                       customizeOrderItem.extendedAttributes.get("display_in_item_detail_screen") != null && customizeOrderItem.extendedAttributes.get("display_in_item_detail_screen").equalsIgnoreCase("true")){
                   screenItems.add(customizeOrderItem);
               }
           }
       }
       // Removing the screen groups from the full list keeps each group from being converted
       // twice.
       for(CustomizeOrderItemHolder.CustomizeOrderItem screenitem : screenItems){
           customizeOrderGroups.remove(screenitem);
       }

       List<AddOrderItem> addOrderItems = getAddOrderSubItems(screenItems);
       addOrderItems.addAll(getAddOrderSubItems(customizeOrderGroups));
        return addOrderItems;
   }

    /**
     * Works recursively. Group nodes carry no itemId, so their selected children are flattened
     * into the caller's level. Item nodes that have both itemId and groupId become AddOrderItems,
     * and their options are built from their own subtree. Unselected nodes are skipped together
     * with everything below them.
     */
    private static List<AddOrderItem> getAddOrderSubItems(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups){
        List<AddOrderItem> addOrderSubItems = new ArrayList<>();
        if(customizeOrderGroups != null && customizeOrderGroups.size() >0 ) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup : customizeOrderGroups) {
                if(customizeOrderGroup.itemSelected){
                    if(customizeOrderGroup.itemId != null && customizeOrderGroup.groupId != null){
                        AddOrderItem addOrderItem = new AddOrderItem();
                        addOrderItem.setItemId(customizeOrderGroup.itemId);
                        addOrderItem.setGroupId(customizeOrderGroup.groupId);
                        // The quantity is at least 1: a selectedItemCount of 0 gives 1, and 3
                        // gives 3.
                        addOrderItem.setQuantity(Math.max(customizeOrderGroup.selectedItemCount, 1));
                        // The filtered sub-items are used only when the full list is empty and a
                        // filtered list exists. Nodes built by getCustomizeOrderGroups always have
                        // a non-null customizeOrderSubItems, which isEmpty needs.
                        addOrderItem.setOptions((customizeOrderGroup.customizeOrderSubItems.isEmpty()
                                && customizeOrderGroup.customizeOrderSubItemsFiltered != null)
                                ? getAddOrderSubItems(customizeOrderGroup.customizeOrderSubItemsFiltered)
                                : getAddOrderSubItems(customizeOrderGroup.customizeOrderSubItems));
                        addOrderSubItems.add(addOrderItem);
                    }else {
                        //check for sub items if not null
                        addOrderSubItems.addAll(getAddOrderSubItems(customizeOrderGroup.customizeOrderSubItems));
                    }
                }
            }
        }
        return addOrderSubItems;
    }

    /**
     * Works recursively. Each SubGroup becomes a group node with its selection limits, holding one
     * item node per Item, and each item node holds the nodes for its own nested groups. A null
     * list gives an empty result.
     */
    private static List<CustomizeOrderItemHolder.CustomizeOrderItem> getCustomizeOrderGroups(List<SubGroup> optionGroups, boolean inMenuMode){
        sortOptionGroups(optionGroups);
        List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = new ArrayList<>();
        if(optionGroups != null && optionGroups.size() >0 ){
            for(SubGroup subGroup : optionGroups) {
                CustomizeOrderItemHolder.CustomizeOrderItem parentOptionItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                    parentOptionItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
                    parentOptionItem.displayInfo = subGroup.getDisplayInfo();
                    parentOptionItem.groupId = subGroup.getGroupId();
                    parentOptionItem.maxItemSelections = getMaxItemSelections(subGroup);
                    parentOptionItem.minItemSelections = getMinItemSelections(subGroup);
                    parentOptionItem.selectionMandatory = subGroup.isSelectionMandatory();
                    parentOptionItem.extendedAttributes = subGroup.getExtendedAttributes();
                    List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems = new ArrayList<>();
                    for (Item item : subGroup.getItems()) {
                        CustomizeOrderItemHolder.CustomizeOrderItem childOptionItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                        childOptionItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
                        childOptionItem.displayInfo = item.getDisplayInfo();
                        childOptionItem.groupId = subGroup.getGroupId();
                        childOptionItem.itemId = item.getItemId();
                        childOptionItem.price = item.getPrice();
                        childOptionItem.maxItemSelections = item.getMaxItemSelections();
                        childOptionItem.minItemSelections = item.getMinItemSelections();
                        childOptionItem.isDefault = item.isDefaultModifier();
                        childOptionItem.isMandatory = item.isLockedModifier();
                        // Outside menu mode, every default or locked item is preselected. In menu
                        // mode, once the group is marked selected, later items are skipped. For
                        // example, with two default items A and B, normal mode selects both, while
                        // menu mode selects only A.
                        if(!inMenuMode){
                            if(item.isDefaultModifier() || item.isLockedModifier()){
                                childOptionItem.itemSelected = true;
                                parentOptionItem.itemSelected = true;
                            }
                        }else {
                            if(!parentOptionItem.itemSelected){
                                if (item.isDefaultModifier() || item.isLockedModifier()) {
                                    childOptionItem.itemSelected = true;
                                    parentOptionItem.itemSelected = true;
                                }
                            }
                        }
                        // This is the Item's own list, so inherited parent groups added here stay
                        // on the Item. The contains check keeps repeated calls from adding the
                        // same group again.
                        List<SubGroup> childOptionGroup = item.getOptionGroups();
                        if(item.isInheritParentOptions() && subGroup.getOptionGroups() != null && !subGroup.getOptionGroups().isEmpty()){
                            for(SubGroup subGroupItem : subGroup.getOptionGroups()){
                                if(!childOptionGroup.contains(subGroupItem)){
                                    childOptionGroup.add(subGroupItem);
                                }
                            }
                        }
                        // The recursion ends at items with no nested groups, which return an empty
                        // list.
                        childOptionItem.customizeOrderSubItems = getCustomizeOrderGroups(childOptionGroup, inMenuMode);
                        customizeOrderItems.add(childOptionItem);
                    }
                    parentOptionItem.customizeOrderSubItems = customizeOrderItems;
                    customizeOrderGroups.add(parentOptionItem);
            }

        }
        return customizeOrderGroups;
    }

    private static void sortOptionGroups(List<SubGroup> optionGroups) {
    if (optionGroups == null) {
        return;
    }
    // Sorts ascending by displayRank. Groups with equal rank keep their order because
    // Collections.sort is stable.
    Collections.sort(optionGroups, (o1, o2) -> (o1.getDisplayRank() < o2.getDisplayRank() ) ? -1 : (o1.getDisplayRank() > o2.getDisplayRank()) ? 1 : 0);
}


    /**
     * The group's own OptionGroupSetting wins only when it is present and not set to inherit;
     * otherwise the SubGroup's value is used. For example, a setting with inherit false and max 2
     * gives 2. A null group gives 0.
     */
    private static int getMaxItemSelections(SubGroup item) {
        int maxItemSelections = 0;
        if (item != null) {
            if (item.getOptionGroupSetting() != null && !item.getOptionGroupSetting().isInheritGroupSettings()) {
                maxItemSelections = item.getOptionGroupSetting().getMaxItemSelections();
            } else {
                maxItemSelections = item.getMaxItemSelections();
            }
        }
        return maxItemSelections;
    }
    /**
     * Uses the same rule as the maximum. A result above zero puts a top-level group among the
     * screen groups in addOrderItemsOptions.
     */
    private static int getMinItemSelections(SubGroup item) {
        int minItemSelections = 0;
        if (item != null) {
            if (item.getOptionGroupSetting() != null && !item.getOptionGroupSetting().isInheritGroupSettings()) {
                minItemSelections = item.getOptionGroupSetting().getMinItemSelections();
            } else {
                minItemSelections = item.getMinItemSelections();
            }
        }
        return minItemSelections;
    }
}
