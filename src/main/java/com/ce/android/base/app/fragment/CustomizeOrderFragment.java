/*
 * Shows an order item's option groups as an expandable tree and turns the chosen options into
 * order request items. It runs either as a bottom sheet dialog with a Done button or as a view
 * inside the item detail screen. The setters must run before the fragment is created: onCreate
 * reads the dialog flag, and onCreateView builds the tree from the groups. While building the
 * tree, getTreeRoot and getItemNodes write each item's treeViewType, and isValidSelections and
 * validateGroupItem later read that value as they walk the same items recursively. They record a
 * message and a failing item in static fields shared by every instance, and onClick uses these to
 * expand and scroll to the failing group. getAddOrderSubItems and getUpdateOrderSubItems flatten
 * the selected items into request objects, and each one yields results only in its own edit mode.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.treeview.model.TreeNode;
import com.android.treeview.view.AndroidTreeView;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the holder's selection listener so that, when embedded, taps on option rows can be
 * passed on to the hosting activity.
 */
public class CustomizeOrderFragment extends BottomSheetDialogFragment
		implements View.OnClickListener, CustomizeOrderItemHolder.OptionItemSelectedListener {

	/**
	 * Called only after a Done tap has passed validation, and only when there is at least one
	 * group; it receives the fragment's edit-mode flag.
	 */
	public interface CustomizeOrderFragmentListener {
		void onDoneButtonClicked(boolean isEditModeEnabled);
	}

	public static final String CUSTOMIZE_ORDER_FRAGMENT_TAG = "customize_order_fragment_tag";
	/**
	 * Decides which converter produces output, because each one returns an empty list in the other
	 * mode; it also stops onDismiss from clearing selections.
	 */
	private boolean isEditMode = false;
	/**
	 * Set just before dismiss() after a valid Done tap, so that onDismiss keeps the user's
	 * selections.
	 */
	private boolean isDoneButtonTapped;
	/**
	 * Must be set before onCreate; it chooses the dialog layout or the inline tree, and it blocks
	 * holder callbacks from reaching the activity.
	 */
	private boolean isDialogMode;
	private boolean isAutoExpandDisabled;
	private boolean isTileViewEnabled;
	private ScrollView containerScrollView;
	/**
	 * Top-level groups; the tree building and onDismiss change these items in place, so the
	 * caller's objects see those changes.
	 */
	private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = null;
	private AndroidTreeView androidTreeView;
    /**
     * Static, so it is shared by all instances; isValidSelections clears it on every call,
     * including its own recursive calls.
     */
    private static String errorMessage;
    /**
     * Root-level nodes in the same order as customizeOrderGroups, so an index into one list is
     * valid for the other; onClick and expandInvalidNode rely on this.
     */
    private List<TreeNode> treeNodes;
	private CustomizeOrderFragmentListener customizeOrderFragmentListener = null;
	/**
	 * First failing item found by validation; static and shared, and it stays null when every
	 * check passes.
	 */
	private static CustomizeOrderItemHolder.CustomizeOrderItem invalidSelectionItem = null;

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static CustomizeOrderItemHolder.CustomizeOrderItem getInvalidSelectionItem() {
		return invalidSelectionItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In inline mode the dialog is turned off, so the fragment's view is placed into its
		// container like a normal fragment view instead of opening a window.
		if (!isDialogMode) {
			setShowsDialog(false);
		}
	}

	/**
	 * Works only in dialog mode, since containerScrollView is set only there; posting delays the
	 * scroll until pending layout is done, so view.getTop() is current.
	 */
	public void scrollToView(View view) {
		containerScrollView.post(() -> containerScrollView.smoothScrollTo(0, view.getTop()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only dialogs get the slide animation and the drag handling; in inline mode there is no
		// dialog window to configure.
		if(isDialogMode && getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
			getDialog().setOnShowListener(dialog -> {
				Handler handler = new Handler();
				// The zero-delay post runs the sheet lookup after the show callback returns rather
				// than inside it; BottomSheetBehavior.from throws if the found view has no bottom
				// sheet behavior.
				handler.postDelayed(() -> {
                    final BottomSheetDialog d = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // Keep the sheet expanded while its content is scrolled, so dragging scrolls instead of closing
                            if (newState == BottomSheetBehavior.STATE_DRAGGING && containerScrollView.getScrollY() != 0) {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        }
                    });
				}, 0);
			});
		}
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// A dismissal that was neither a valid Done nor an edit resets itemSelected on the
		// top-level groups only; selection flags on nested items are not changed.
		if (!isEditMode && !isDoneButtonTapped) {
			if (customizeOrderGroups != null && !customizeOrderGroups.isEmpty()) {
				for (CustomizeOrderItemHolder.CustomizeOrderItem group : customizeOrderGroups) {
					if (group.itemSelected) {
						group.itemSelected = false;
					}
				}
			}
		}
	}

	/**
	 * Returns true for a null or empty list. With showValidationError set, each failure overwrites
	 * the message and shows it as a toast; otherwise failure messages are appended, joined by
	 * commas. The isValid && ... form skips further recursive checks in this loop once something
	 * has failed, but the inline minimum-count checks below still run.
	 */
	public static boolean isValidSelections(AppCompatActivity contextActivity, List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems, boolean showValidationError) {
		// Both static results are reset here on every call, including the recursive calls made
		// from this method and from validateGroupItem.
		errorMessage = "";
		invalidSelectionItem = null;
		boolean isValid = true;
		if (customizeOrderItems != null && customizeOrderItems.size() > 0) {
			for (CustomizeOrderItemHolder.CustomizeOrderItem parentItem : customizeOrderItems) {
				// A root group that needs picks is handled entirely by validateGroupItem, which
				// also requires the group itself to be marked selected.
				if (parentItem.treeViewType == CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT && parentItem.minItemSelections > 0) {
					isValid = isValid && validateGroupItem(contextActivity, parentItem, showValidationError);
				} else if ((parentItem.treeViewType == CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT || parentItem.treeViewType == CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ITEM || parentItem.treeViewType == CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_GROUP) && (parentItem.itemType == CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP || (parentItem.itemType == CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM && parentItem.itemSelected))) {
					if ((parentItem.customizeOrderSubItems != null && parentItem.customizeOrderSubItems.size() > 0) || (parentItem.customizeOrderSubItemsFiltered != null && parentItem.customizeOrderSubItemsFiltered.size() > 0)) {
						// A non-null filtered list takes precedence over the unfiltered one, even
						// when it is empty.
						if (parentItem.customizeOrderSubItemsFiltered != null) {
							// A non-root item with exactly one child is checked through
							// validateGroupItem: on the item itself when it sets a minimum, or
							// else on that single child.
							if (parentItem.customizeOrderSubItemsFiltered.size() == 1 && parentItem.treeViewType != CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT) {
								if (parentItem.minItemSelections > 0) {
									isValid = isValid && validateGroupItem(contextActivity, parentItem, showValidationError);
								} else {
									isValid = isValid && validateGroupItem(contextActivity, parentItem.customizeOrderSubItemsFiltered.get(0), showValidationError);
								}
							} else {
								if (parentItem.minItemSelections > 0) {
									// Counts picks, where a selected child adds its
									// selectedItemCount, or 1 when that is 0; for example A
									// selected ×3 plus B selected ×0 gives 4, which meets a
									// minimum of 2.
									int selectedItemCount = 0;
									for (CustomizeOrderItemHolder.CustomizeOrderItem subItem : parentItem.customizeOrderSubItemsFiltered) {
										if (subItem.itemSelected) {
											if (subItem.selectedItemCount > 0) {
												selectedItemCount += subItem.selectedItemCount;
											} else {
												selectedItemCount++;
											}
										}
									}
									// Only when the minimum is met are the children themselves
									// validated recursively.
									if (selectedItemCount >= parentItem.minItemSelections) {
										isValid = isValid && isValidSelections(contextActivity, parentItem.customizeOrderSubItemsFiltered, showValidationError);
									} else {
										isValid = false;
										if (showValidationError) {
											// Needs displayInfo to have at least one entry,
											// because its first title is put into the message
											// together with the minimum.
											errorMessage = String.format(contextActivity.getResources().getString(R.string.error_message_min_item_selection_not_reached), parentItem.minItemSelections + "", parentItem.displayInfo.get(0).getTitle());
											Toast.makeText(contextActivity, errorMessage, Toast.LENGTH_SHORT).show();
										} else {
											errorMessage += (errorMessage.length() == 0 ? "" : ",") + String.format(contextActivity.getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement), parentItem.minItemSelections + "", parentItem.displayInfo.get(0).getTitle());
										}
										// Keeps the first failing item found in this pass rather
										// than the last one.
										if (invalidSelectionItem == null) {
											invalidSelectionItem = parentItem;
										}
									}
								} else {
									isValid = isValid && isValidSelections(contextActivity, parentItem.customizeOrderSubItemsFiltered, showValidationError);
								}
							}
						} else {
							// Same rules as the filtered branch above, applied to the unfiltered
							// list when no filtered list exists.
							if (parentItem.customizeOrderSubItems.size() == 1 && parentItem.treeViewType != CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT) {
								if (parentItem.minItemSelections > 0) {
									isValid = isValid && validateGroupItem(contextActivity, parentItem, showValidationError);
								} else {
									isValid = isValid && validateGroupItem(contextActivity, parentItem.customizeOrderSubItems.get(0), showValidationError);
								}
							} else {
								if (parentItem.minItemSelections > 0) {
									int selectedItemCount = 0;
									for (CustomizeOrderItemHolder.CustomizeOrderItem subItem : parentItem.customizeOrderSubItems) {
										if (subItem.itemSelected) {
											if (subItem.selectedItemCount > 0) {
												selectedItemCount += subItem.selectedItemCount;
											} else {
												selectedItemCount++;
											}
										}
									}
									if (selectedItemCount >= parentItem.minItemSelections) {
										isValid = isValid && isValidSelections(contextActivity, parentItem.customizeOrderSubItems, showValidationError);
									} else {
										isValid = false;
										if (showValidationError) {
											errorMessage = String.format(contextActivity.getResources().getString(R.string.error_message_min_item_selection_not_reached), parentItem.minItemSelections + "", parentItem.displayInfo.get(0).getTitle());
											Toast.makeText(contextActivity, errorMessage, Toast.LENGTH_SHORT).show();
										} else {
											errorMessage += (errorMessage.length() == 0 ? "" : ",") + String.format(contextActivity.getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement), parentItem.minItemSelections + "", parentItem.displayInfo.get(0).getTitle());
										}
										if (invalidSelectionItem == null) {
											invalidSelectionItem = parentItem;
										}
									}
								} else {
									isValid = isValid && isValidSelections(contextActivity, parentItem.customizeOrderSubItems, showValidationError);
								}
							}
						}
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * Counts picks from the filtered list when it is non-null, otherwise from the unfiltered list,
	 * which must then be non-null. With minimum 0 and no mandatory or selected child, the group
	 * passes at once. Otherwise it passes only if the count meets the minimum and the group itself
	 * is selected, and then its children are validated. Example: minimum 0, one child selected but
	 * the group not selected, gives false.
	 */
	private static boolean validateGroupItem(AppCompatActivity contextActivity, CustomizeOrderItemHolder.CustomizeOrderItem parentItem, boolean showValidationError) {
		int selectedItemCount = 0;
		if (parentItem.customizeOrderSubItemsFiltered != null) {
			for (CustomizeOrderItemHolder.CustomizeOrderItem subItem : parentItem.customizeOrderSubItemsFiltered) {
				if (subItem.itemSelected) {
					if (subItem.selectedItemCount > 0) {
						selectedItemCount += subItem.selectedItemCount;
					} else {
						selectedItemCount++;
					}
				}
			}
		} else {
			for (CustomizeOrderItemHolder.CustomizeOrderItem subItem : parentItem.customizeOrderSubItems) {
				if (subItem.itemSelected) {
					if (subItem.selectedItemCount > 0) {
						selectedItemCount += subItem.selectedItemCount;
					} else {
						selectedItemCount++;
					}
				}
			}
		}

		// hasMandatorySubItems looks only at the unfiltered list, even when the count above came
		// from the filtered one.
		if (parentItem.minItemSelections <= 0 && !hasMandatorySubItems(parentItem)) {
			return true;
		} else if (selectedItemCount >= parentItem.minItemSelections && parentItem.itemSelected) {
			if (parentItem.customizeOrderSubItemsFiltered != null) {
				return isValidSelections(contextActivity, parentItem.customizeOrderSubItemsFiltered, showValidationError);
			} else {
				return isValidSelections(contextActivity, parentItem.customizeOrderSubItems, showValidationError);
			}
		} else {
			if (showValidationError) {
				errorMessage = String.format(contextActivity.getResources().getString(R.string.error_message_min_item_selection_not_reached), parentItem.minItemSelections + "", parentItem.displayInfo.get(0).getTitle());
				Toast.makeText(contextActivity, errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				errorMessage += (errorMessage.length() == 0 ? "" : ",") + String.format(contextActivity.getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement), parentItem.minItemSelections + "", parentItem.displayInfo.get(0).getTitle());
			}
			// Unlike the inline checks in isValidSelections, this always overwrites the failing
			// item.
			invalidSelectionItem = parentItem;
			return false;
		}
	}

	/**
	 * A null or empty child list gives false; any child that is mandatory or already selected
	 * makes the group need a full check.
	 */
	private static boolean hasMandatorySubItems(CustomizeOrderItemHolder.CustomizeOrderItem parentItem) {
		if (parentItem.customizeOrderSubItems != null && !parentItem.customizeOrderSubItems.isEmpty()) {
			for (CustomizeOrderItemHolder.CustomizeOrderItem subItem : parentItem.customizeOrderSubItems) {
				if (subItem.isMandatory || subItem.itemSelected) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Must be called before the view is created, since the tree is built from this list in
	 * onCreateView.
	 */
	public void setCustomizeOrderGroups(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups) {
		this.customizeOrderGroups = customizeOrderGroups;
	}

	public void setCustomizeOrderFragmentListener(CustomizeOrderFragmentListener customizeOrderFragmentListener) {
		this.customizeOrderFragmentListener = customizeOrderFragmentListener;
	}

	@Override
	public void onClick(View v) {
		// Only the dialog's Done button is wired to this listener.
		if (v.getId() == R.id.customize_order_dialog_done_button) {
			if (isValidSelections((AppCompatActivity) getActivity(), customizeOrderGroups, true)) {
				if (customizeOrderGroups != null && customizeOrderGroups.size() > 0 && customizeOrderFragmentListener != null) {
					customizeOrderFragmentListener.onDoneButtonClicked(isEditMode);
				}
				// Set before dismiss() because dismissing triggers onDismiss, which reads this
				// flag.
				isDoneButtonTapped = true;
				dismiss();
			} else {
				// Validation fails only for a non-null list, so the list exists here; indexOf
				// gives -1 when the failing item is nested below the top level, and then nothing
				// is expanded.
				int position = customizeOrderGroups.indexOf(invalidSelectionItem);
				if (position >= 0) {
					expandInvalidNode(position, true, -1);
					// Assumes the tree view's own layout is a ScrollView wrapping a LinearLayout
					// whose children follow the group order, so the index found above picks the
					// matching row.
					scrollToView(((LinearLayout) ((ScrollView) containerScrollView.getChildAt(0)).getChildAt(0)).getChildAt(position));
				}
			}
		}
	}

	/**
	 * Does nothing when the tree is not built or position is out of range. When collapseAll is
	 * set, it closes every node first so that only the target stays open. A subPosition of 0 or
	 * more also expands that grandchild under the node's first child; -1 skips this step.
	 */
	public void expandInvalidNode(int position, boolean collapseAll, int subPosition) {
		if (androidTreeView != null && treeNodes != null && !treeNodes.isEmpty() && treeNodes.size() > position && treeNodes.get(position) != null) {
			if (collapseAll) {
				androidTreeView.collapseAll();
			}
			TreeNode treeNode = treeNodes.get(position);
			androidTreeView.expandNode(treeNode);
			if(subPosition >= 0 && treeNode.getChildren() != null && !treeNode.getChildren().isEmpty() && treeNode.getChildren().get(0) != null && treeNode.getChildren().get(0).getChildren() != null && !treeNode.getChildren().get(0).getChildren().isEmpty() && treeNode.getChildren().get(0).getChildren().size() > subPosition) {
				androidTreeView.expandNode(treeNode.getChildren().get(0).getChildren().get(subPosition));
			}
		}
	}

	/**
	 * Returns an empty list unless in edit mode. A selected item with both an item and a group id
	 * becomes one request item, with quantity max(selectedItemCount, 1), so 0 gives 1 and 3 gives
	 * 3. A selected item lacking either id adds its children's results at its own level.
	 * Unselected items and their subtrees are left out. Selected items need a non-null unfiltered
	 * child list, since isEmpty() is called on it.
	 */
	public List<UpdateOrderItem> getUpdateOrderSubItems(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems) {
		List<UpdateOrderItem> customOrderItems = new ArrayList<>();
		if (isEditMode && customizeOrderItems != null && customizeOrderItems.size() > 0) {
			for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderItems) {
				if (customizeOrderItem.itemSelected) {
					if (customizeOrderItem.itemId != null && customizeOrderItem.groupId != null) {
						UpdateOrderItem orderItem = new UpdateOrderItem();
						orderItem.setItemId(customizeOrderItem.itemId);
						orderItem.setGroupId(customizeOrderItem.groupId);
						orderItem.setQuantity(Math.max(customizeOrderItem.selectedItemCount, 1));
						orderItem.setPrice(customizeOrderItem.price);
						// Options come from the filtered list only when the unfiltered list is
						// empty and a filtered list exists.
						orderItem.setOptions(customizeOrderItem.customizeOrderSubItems.isEmpty() && customizeOrderItem.customizeOrderSubItemsFiltered != null ? getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItemsFiltered) : getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItems));
						customOrderItems.add(orderItem);
					} else {
						customOrderItems.addAll(getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItems));
					}
				}
			}
		}
		return customOrderItems;
	}

	/**
	 * Same traversal and quantity rule as getUpdateOrderSubItems, but it produces add-request
	 * items and returns an empty list in edit mode.
	 */
	public List<AddOrderItem> getAddOrderSubItems(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems) {
		List<AddOrderItem> customOrderItems = new ArrayList<>();
		if (!isEditMode && customizeOrderItems != null && customizeOrderItems.size() > 0) {
			for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderItems) {
				if (customizeOrderItem.itemSelected) {
					if (customizeOrderItem.itemId != null && customizeOrderItem.groupId != null) {
						AddOrderItem orderItem = new AddOrderItem();
						orderItem.setItemId(customizeOrderItem.itemId);
						orderItem.setGroupId(customizeOrderItem.groupId);
						orderItem.setQuantity(Math.max(customizeOrderItem.selectedItemCount, 1));
						orderItem.setPrice(customizeOrderItem.price);
						orderItem.setOptions(customizeOrderItem.customizeOrderSubItems.isEmpty() && customizeOrderItem.customizeOrderSubItemsFiltered != null ? getAddOrderSubItems(customizeOrderItem.customizeOrderSubItemsFiltered) : getAddOrderSubItems(customizeOrderItem.customizeOrderSubItems));
						customOrderItems.add(orderItem);
					} else {
						customOrderItems.addAll(getAddOrderSubItems(customizeOrderItem.customizeOrderSubItems));
					}
				}
			}
		}
		return customOrderItems;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Both branches call getAndroidTreeView, so androidTreeView is non-null by the time the
		// brand check below runs.
		if (isDialogMode) {
			view = inflater.inflate(R.layout.customize_order_dialog, container);
			containerScrollView = view.findViewById(R.id.customize_order_container);
			containerScrollView.addView(getAndroidTreeView());
			Button doneButton = view.findViewById(R.id.customize_order_dialog_done_button);
			CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
			doneButton.setOnClickListener(this);
		} else {
			view = getAndroidTreeView();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The inline tree is indented from the left by the brand's item margin and sized to
			// its content.
			layoutParams.setMargins((int) getResources().getDimension(R.dimen.order_item_select_size_margin), 0, 0, 0);
			view.setLayoutParams(layoutParams);
		}
		// Brand settings can start the list-style tree collapsed; this runs after the tree exists,
		// so it overrides any expansion set up while building.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.LIST_VIEW && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemDetailOptionGroupsCollapsed()) {
			androidTreeView.collapseAll();
		}
		return view;
	}

	/**
	 * Each call creates a new tree view and, through getTreeRoot, rebuilds treeNodes, replacing
	 * any earlier tree.
	 */
	private View getAndroidTreeView() {
		TreeNode root = getTreeRoot();
		androidTreeView = new AndroidTreeView(getActivity(), root);
		androidTreeView.setDefaultContainerStyle(R.style.CustomTreeNodeStyle);
		androidTreeView.setSelectionModeEnabled(true);
		androidTreeView.setTileViewEnabled(isTileViewEnabled);
		return androidTreeView.getView();
	}

	/**
	 * Marks every top group as ROOT before its holder is built, so the validator treats it as a
	 * root.
	 */
	private TreeNode getTreeRoot() {
		TreeNode root = TreeNode.root();
		treeNodes = new ArrayList<>();
		if (customizeOrderGroups != null && !customizeOrderGroups.isEmpty()) {
			for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup : customizeOrderGroups) {
				customizeOrderGroup.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
				TreeNode treeNode = new TreeNode(customizeOrderGroup).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup.maxItemSelections, this, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));
				// A group allowing at most one pick gets one synthetic GROUP child that copies the
				// group's fields; for example min 1/max 1 or min 0/max 1 take this path, while min
				// 2/max 3 gets real child nodes.
				if ((customizeOrderGroup.minItemSelections == 0 || customizeOrderGroup.minItemSelections == 1) && customizeOrderGroup.maxItemSelections == 1) {
					CustomizeOrderItemHolder.CustomizeOrderItem singleItemSelectionOrderItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
					singleItemSelectionOrderItem.itemType = customizeOrderGroup.itemType;
					singleItemSelectionOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_GROUP;
					singleItemSelectionOrderItem.displayInfo = customizeOrderGroup.displayInfo;
					singleItemSelectionOrderItem.groupId = customizeOrderGroup.groupId;
					singleItemSelectionOrderItem.itemId = customizeOrderGroup.itemId;
					singleItemSelectionOrderItem.price = customizeOrderGroup.price;
					singleItemSelectionOrderItem.maxItemSelections = customizeOrderGroup.maxItemSelections;
					singleItemSelectionOrderItem.minItemSelections = customizeOrderGroup.minItemSelections;
					singleItemSelectionOrderItem.itemSelected = customizeOrderGroup.itemSelected;
					singleItemSelectionOrderItem.selectedItemCount = customizeOrderGroup.selectedItemCount;
					singleItemSelectionOrderItem.maxQuantity = customizeOrderGroup.maxQuantity;
					singleItemSelectionOrderItem.minQuantity = customizeOrderGroup.minQuantity;
					if (customizeOrderGroup.minItemSelections == 0) {
						// With minimum 0, the copy gets a new list holding the same item objects,
						// so changes to its list leave the original list alone; with minimum 1 the
						// list is shared.
						List<CustomizeOrderItemHolder.CustomizeOrderItem> subItems = new ArrayList<>();
						for (int i = 0; i < customizeOrderGroup.customizeOrderSubItems.size(); i++) {
							subItems.add(customizeOrderGroup.customizeOrderSubItems.get(i));
						}
						singleItemSelectionOrderItem.customizeOrderSubItems = subItems;
					} else {
						singleItemSelectionOrderItem.customizeOrderSubItems = customizeOrderGroup.customizeOrderSubItems;
					}
					singleItemSelectionOrderItem.extendedAttributes = customizeOrderGroup.extendedAttributes;
					treeNode.addChildren(new TreeNode(singleItemSelectionOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup.maxItemSelections, this, isDialogMode, isAutoExpandDisabled, isTileViewEnabled)));
				} else {
					List<TreeNode> childrenList = getItemNodes(customizeOrderGroup);
					treeNode.setEnableChildSelection(true);
					treeNode.addChildren(childrenList);
				}
				// Added in group order, which keeps indices aligned with customizeOrderGroups.
				treeNodes.add(treeNode);
			}
		}
		root.addChildren(treeNodes);

		return root;
	}

	/**
	 * Items with children become GROUP nodes, and items without children become ITEM nodes using
	 * the parent's maximum. A child group's holder gets the parent's maximum, and a child item
	 * with children gets 0. Single-pick groups whose only child is a group recurse and start
	 * selected; other single-pick groups get no child nodes here.
	 */
	private List<TreeNode> getItemNodes(CustomizeOrderItemHolder.CustomizeOrderItem parent) {
		TreeNode treeNodeItem;
		List<TreeNode> childrenNodes = new ArrayList<>();

		for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : parent.customizeOrderSubItems) {
			if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
				customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_GROUP;
				int maxSelections = customizeOrderItem.itemType == CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP ? parent.maxItemSelections : 0;
				treeNodeItem = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), maxSelections, this, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));
				if (customizeOrderItem.itemType == CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && (customizeOrderItem.minItemSelections == 0 || customizeOrderItem.minItemSelections == 1) && customizeOrderItem.maxItemSelections == 1) {
					if (customizeOrderItem.customizeOrderSubItems.size() == 1 && customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
						List<TreeNode> treeNodes = getItemNodes(customizeOrderItem);
						treeNodeItem.setEnableChildSelection(true);
						treeNodeItem.setSelected(true);
						treeNodeItem.addChildren(treeNodes);
					} else if (customizeOrderItem.minItemSelections == 0 && customizeOrderItem.customizeOrderSubItems.size() > 0 && customizeOrderItem.customizeOrderSubItems.get(0).itemId != null && !customizeOrderItem.customizeOrderSubItems.get(0).itemId.equals(getString(R.string.order_customize_text_no))) {
						List<CustomizeOrderItemHolder.CustomizeOrderItem> subItems = new ArrayList<>();
						subItems.addAll(customizeOrderItem.customizeOrderSubItems);
						customizeOrderItem.customizeOrderSubItems = subItems;
					}
				} else {
					List<TreeNode> treeNodes = getItemNodes(customizeOrderItem);
					treeNodeItem.setEnableChildSelection(true);
					treeNodeItem.addChildren(treeNodes);
				}
			} else {
				customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ITEM;
				treeNodeItem = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), parent.maxItemSelections, this, isDialogMode, isAutoExpandDisabled, isTileViewEnabled));
			}
			childrenNodes.add(treeNodeItem);
		}
		return childrenNodes;
	}

	/**
	 * Must be set before conversion; it decides which of the two converters returns items and
	 * whether onDismiss clears selections.
	 */
	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	/**
	 * Must be set before onCreate, which reads it to decide whether to show a dialog.
	 */
	public void setDialogMode(boolean isDialogMode) {
		this.isDialogMode = isDialogMode;
	}

	/**
	 * Passed to every holder created while the tree is built, so it must be set before
	 * onCreateView.
	 */
	public void setAutoExpandDisabled(boolean isAutoExpandDisabled) {
		this.isAutoExpandDisabled = isAutoExpandDisabled;
	}

	/**
	 * Forwarded to the tree view and to every holder, so it must also be set before onCreateView.
	 */
	public void setTileViewEnabled(boolean isTileViewEnabled) {
		this.isTileViewEnabled = isTileViewEnabled;
	}

	@Override
	public void onOptionItemSelected(CustomizeOrderItemHolder.CustomizeOrderItem groupItem, int position, boolean openForEdit) {
        // Forwards only when embedded; if the host is not an OrderItemDetailActivity, the cast
        // throws, the exception is printed, and the tap is ignored.
        if (!isDialogMode && getActivity() != null) {
            try {
                ((OrderItemDetailActivity) getActivity()).optionItemSelected(groupItem, position, openForEdit);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

	@Override
	public void openNestedOptions(CustomizeOrderItemHolder.CustomizeOrderItem groupItem) {
        // Same forwarding rule as onOptionItemSelected: the host activity is asked to open the
        // group's nested options as a bottom sheet.
        if (!isDialogMode && getActivity() != null) {
            try {
                ((OrderItemDetailActivity) getActivity()).openNestedOptionsAsBottomSheetDialog(groupItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
