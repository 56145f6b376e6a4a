/*
 * Shows the detail screen for one menu item passed in the launching Intent: title, descriptions,
 * price, image slider, icon badges and an optional special-info link. onCreate binds the views and
 * merges the item's own option groups with inherited ones from the Intent, dropping duplicates by
 * title. It then calls setItemDetails, which fills the views and builds the option UI. Option
 * groups become CustomizeOrderItem trees, split across two shared lists: groups shown inline on
 * the page, and the rest, which go to an expandable CustomizeOrderFragment. The inline list is
 * built lazily and removes its groups from the other list, so any code that relies on the split
 * must run after it.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.CustomizeOrderFragment;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ItemDetailActivity extends AppCompatActivity {

    private LinearLayout   loadingLinearLayout;
    private RelativeLayout imageSliderLayout;
    private RelativeLayout navigationButtonLayout;
    private ViewPager imageSliderViewPager;
    private CirclePageIndicator imageSliderCirclePageIndicator;
    private TextView itemTitleTextView;
    private TextView itemLongDescriptionTextView;
    private TextView itemShortDescriptionTextView;
    private TextView itemPriceTextView;
    private AutofitTextView customizeOrderButton;
    /**
     * Merged option groups: the item's own groups first, then inherited ones when the item
     * inherits parent options, with later title duplicates removed. getCustomizeOrderGroups sorts
     * this same list in place by display rank every time it is passed in. Stays null when the
     * Intent carries no item, and every option path checks for that.
     */
    private List<SubGroup> optionGroups;
    /**
     * Groups for the expandable customize section. Built from optionGroups on first need, then
     * shrunk by getDetailPageOptions, which removes every group it moves to the inline list. After
     * that split the two lists share no group.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups;
    /**
     * Groups shown inline on the page. Stays null until getDetailPageOptions runs with a non-empty
     * optionGroups, and is never rebuilt after that first build.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroupsDetailPage;
    private ImageView defaultImage;
    private TextView customizeOrderOrderContainerTitle;

    private FrameLayout imageFrame;
    private LinearLayout itemDetailsLayout;
    private ScrollView scrollView;
    /**
     * 屏幕创建初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before setContentView so the inflated layout resolves its attributes
        // against the translucent-status theme.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeMaterialTranslucentStatus);
        setContentView(R.layout.view_item_layout_card);

        TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(),titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

        // The framework ActionBar is hidden because the layout supplies its own back and close
        // buttons, plus an action bar view that setItemDetails shows when there are no images.
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        View mainScrollLayout = findViewById(R.id.view_item_detail_main_layout);
        // Makes the root layout pad itself for the system bars instead of drawing under the
        // translucent status bar.
        mainScrollLayout.setFitsSystemWindows(true);

        Intent intent = getIntent();
        // The item may be null if the extra is missing. Option building and setItemDetails then do
        // nothing, leaving the layout's defaults.
        Item groupItem = intent.getParcelableExtra("intent_extra_store_selected_group_item");
        itemTitleTextView = (TextView) findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(),itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        ImageButton backButton = (ImageButton)findViewById(R.id.view_item_dialog_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden finish, so the back transition animation plays.
                ItemDetailActivity.this.finish();
            }
        });

        ImageButton closeButton = (ImageButton)findViewById(R.id.view_item_dialog_close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back button, this returns to MainActivity and clears the activities
                // above it.
                backToHome();
            }
        });
        itemLongDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(),itemLongDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        itemShortDescriptionTextView = (TextView) findViewById(R.id.item_short_description);
        CommonUtils.setTextViewStyle(getApplicationContext(),itemShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        itemPriceTextView = (TextView) findViewById(R.id.item_price);
        // The brand decides whether the price uses the title style or the dedicated price style.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.TITLE);
        }
        else {
            CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
        }
        imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
        scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
        loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
        defaultImage = (ImageView) findViewById(R.id.image_default);
        navigationButtonLayout = (RelativeLayout) findViewById(R.id.navigation_buttons_layout);
        imageSliderLayout = (RelativeLayout) findViewById(R.id.item_detail_image_slider_layout);
        imageFrame = (FrameLayout) findViewById(R.id.item_detail_frame_layout);
        itemDetailsLayout = (LinearLayout) findViewById(R.id.item_detail_layout);
        customizeOrderButton = (AutofitTextView) findViewById(R.id.customize_order);
        // The customize button starts hidden. updateCustomizeButtonText later only changes its
        // text or hides it again, and nothing in this class sets it visible.
        customizeOrderButton.setVisibility(View.GONE);

        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isIncludeFontPaddingEnabled()){
            itemLongDescriptionTextView.setIncludeFontPadding(true);
        }

        // The attribute key gets a language suffix for non-default languages. For example, a brand
        // key "info" with selected language "FR" and default "en" becomes "info_fr"; the
        // comparison ignores case, so "EN" against "en" keeps the plain key.
        String specialInfoAttributeKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemDetailSpecialInfoAttributeKey();
        String selectedLanguageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
        if (!selectedLanguageCode.equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getDefaultLanguageCode())) {
            specialInfoAttributeKey += "_" + selectedLanguageCode.toLowerCase();
        }
        //若未配置特殊信息字段，或item的扩展属性中不包含该字段，则不显示特殊信息按钮
        if(specialInfoAttributeKey != null
                && groupItem != null
                && groupItem.getExtendedAttributes() != null
                && groupItem.getExtendedAttributes().containsKey(specialInfoAttributeKey)) {
            TextView specialInfo = (TextView)findViewById(R.id.special_info_title);
            specialInfo.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), specialInfo, TextViewUtils.TextViewTypes.TITLE);
            // A final copy is needed because specialInfoAttributeKey is reassigned above, so the
            // anonymous listener cannot capture it directly.
            final String extendedAttributeKe = specialInfoAttributeKey;

            specialInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSpecialInfoFragment(extendedAttributeKe);
                }
            });
        }

        // Add Inherited modifier groups directly to item.
        List<SubGroup> inheritedOptionGroups = intent.getParcelableArrayListExtra("intent_extra_store_selected_group_item_options");

        // optionGroups is created only when an item exists. With no item it stays null, and
        // removeDuplicate and all later option checks skip it.
        if(groupItem != null){
            if(optionGroups==null){
                optionGroups = new ArrayList<>();
            }
            if(groupItem.getOptionGroups() != null && groupItem.getOptionGroups().size() > 0){
                optionGroups.addAll(groupItem.getOptionGroups());
            }
        }
        // Inherited groups are appended only when the item allows it. They go after the item's own
        // groups, so removeDuplicate keeps the item's version of any group whose title repeats.
        if(inheritedOptionGroups != null && inheritedOptionGroups.size() > 0 && groupItem != null) {
            if(groupItem.isInheritParentOptions()) {
                optionGroups.addAll(inheritedOptionGroups);
            }
        }
        // Removes duplicates before any CustomizeOrderItem lists are built, so both option
        // fragments see each title once.
        removeDuplicate(optionGroups);
        if(groupItem != null && groupItem.getDisplayInfo()!=null && !groupItem.getDisplayInfo().isEmpty() && groupItem.getDisplayInfo().get(0)!=null) {
            DisplayInfo displayInfo = groupItem.getDisplayInfo().get(0);
            itemTitleTextView.setText(displayInfo.getTitle());
        }
        setItemDetails(groupItem);
        //自定义皮肤显示
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.view_item_layout_main);
        CommonUtils.setupSurface(mainLayout, this);
    }

    /**
     * 去除重复的optionGroups
     */
    private void removeDuplicate(List<SubGroup> optionGroups) {
        // Keeps the first group for each title, compared without case, and removes later ones in
        // place. Each group needs at least one DisplayInfo with a non-null title, or the
        // comparison throws.
        if(optionGroups!=null && !optionGroups.isEmpty()){
            for (int i = 0; i < optionGroups.size(); i++) {
                for (int j = i + 1; j < optionGroups.size(); j++) {
                    if(optionGroups.get(i).getDisplayInfo().get(0).getTitle().equalsIgnoreCase(optionGroups.get(j).getDisplayInfo().get(0).getTitle())){
                        optionGroups.remove(j);
                        // Removal shifts later groups left, so j steps back to recheck the same
                        // index. For titles [Size, Sauce, size, SIZE], i=0 removes index 2, then
                        // rechecks index 2 (now SIZE) and removes it too, leaving [Size, Sauce].
                        j--;
                    }
                }
            }
        }
    }

    /**
     * detail page icons update UI based on the item's extended attributes
     */
    private void setViewIconUI(Item selectedGroupItem){
        // Each of the five keys ViewItemIcon1 to ViewItemIcon5 is checked on its own. A present
        // key reveals its container and loads the attribute value as the image URI; a missing key
        // leaves its container as the layout defines it.
        if (selectedGroupItem != null && selectedGroupItem.getExtendedAttributes() != null && !selectedGroupItem.getExtendedAttributes().isEmpty()){
            if (selectedGroupItem.getExtendedAttributes().containsKey("ViewItemIcon1")) {
                findViewById(R.id.ll_view_item_icon_1).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(selectedGroupItem.getExtendedAttributes().get("ViewItemIcon1"), (ImageView)findViewById(R.id.iv_view_item_icon_1) );
            }
            if (selectedGroupItem.getExtendedAttributes().containsKey("ViewItemIcon2")) {
                findViewById(R.id.ll_view_item_icon_2).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(selectedGroupItem.getExtendedAttributes().get("ViewItemIcon2"), (ImageView)findViewById(R.id.iv_view_item_icon_2) );
            }
            if (selectedGroupItem.getExtendedAttributes().containsKey("ViewItemIcon3")) {
                findViewById(R.id.ll_view_item_icon_3).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(selectedGroupItem.getExtendedAttributes().get("ViewItemIcon3"), (ImageView)findViewById(R.id.iv_view_item_icon_3) );
            }
            if (selectedGroupItem.getExtendedAttributes().containsKey("ViewItemIcon4")) {
                findViewById(R.id.ll_view_item_icon_4).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(selectedGroupItem.getExtendedAttributes().get("ViewItemIcon4"), (ImageView)findViewById(R.id.iv_view_item_icon_4) );
            }
            if (selectedGroupItem.getExtendedAttributes().containsKey("ViewItemIcon5")) {
                findViewById(R.id.ll_view_item_icon_5).setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(selectedGroupItem.getExtendedAttributes().get("ViewItemIcon5"), (ImageView)findViewById(R.id.iv_view_item_icon_5) );
            }
        }
    }

    private void updateCustomizeButtonText() {
        // Logs to standard output. Each isCustomizeOptionsAvailable call here rebuilds the whole
        // CustomizeOrderItem tree and re-sorts optionGroups.
        System.out.println("optionGroups : " + optionGroups
                + ", isCustomizeOptionsAvailable : " + isCustomizeOptionsAvailable()
                + ", isDetailPageOptionsAvailable : " + isDetailPageOptionsAvailable());
        // First branch: nothing is left for the customize section. The button hides if inline
        // groups exist or the app config hides customization; otherwise it gets the "no
        // customization" text.
        if(optionGroups==null || optionGroups.size()==0|| !isCustomizeOptionsAvailable()) {
            if(isDetailPageOptionsAvailable()) {
                customizeOrderButton.setVisibility(View.GONE);
            } else {
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if(appConfigResponse != null && appConfigResponse.isHideCustomization()) {
                    customizeOrderButton.setVisibility(View.GONE);
                } else {
                    customizeOrderButton.setText(R.string.order_customize_btn_text_no);
                }
            }
        } else {
            if(isDetailPageOptionsAvailable()) {
                // Equal sizes mean every group moved inline, so there is nothing more to
                // customize. For example, 3 groups with 3 inline hides the button; 3 with 1 inline
                // shows the "more" text.
                if(optionGroups.size() == customizeOrderGroupsDetailPage.size()) {
                    customizeOrderButton.setVisibility(View.GONE);
                } else {
                    customizeOrderButton.setText(R.string.order_more_customize_text);
                }
            } else {
                // Customize groups exist but none are inline, so the plain customize text is used.
                customizeOrderButton.setText(R.string.order_customize_text);
            }
        }
    }

    /**
     * Replace customize options fragment.
     */
    private void replaceCustomizeOptionsView() {
        // This must run before showExpandCustomizeOptionsFragment, because building the inline
        // list removes those groups from customizeOrderGroups. The expandable section then
        // receives only the remaining ones.
        getDetailPageOptions();
        if (isDetailPageOptionsAvailable()){
            FragmentManager fragmentManager = getSupportFragmentManager();
            CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
            // Embedded, non-dialog, new-order mode with no listener. The tile layout follows the
            // brand's option-group view type.
            customizeOrderFragment.setCustomizeOrderFragmentListener(null);
            customizeOrderFragment.setIsEditMode(false);
            customizeOrderFragment.setDialogMode(false);
            customizeOrderFragment.setTileViewEnabled(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getOptionGroupViewType() == IBrandProperties.OptionsGroupsViewType.TILE_VIEW);
            customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroupsDetailPage);

            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.options_container);
            viewGroup.setVisibility(View.VISIBLE);

            // replace swaps out any fragment already in options_container, so rerunning does not
            // stack copies.
            fragmentManager.beginTransaction().replace(R.id.options_container, customizeOrderFragment, "customize_order_fragment_tag").commit();
        }
    }

    private boolean isDetailPageOptionsAvailable() {
        // Checking availability has a side effect: it triggers the lazy split into inline and
        // customize groups.
        getDetailPageOptions();
        return customizeOrderGroupsDetailPage!=null && customizeOrderGroupsDetailPage.size()>0;
    }

    private void getDetailPageOptions() {
        // Runs the split only once. If optionGroups is null or empty the inline list stays null,
        // and later calls return at once.
        if (this.customizeOrderGroupsDetailPage == null) {
            if (this.optionGroups != null && this.optionGroups.size() > 0) {
                if (customizeOrderGroups == null) {
                    this.customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                }
                this.customizeOrderGroupsDetailPage = new ArrayList<>();
                for (CustomizeOrderItemHolder.CustomizeOrderItem orderItem : this.customizeOrderGroups) {
                    // Groups that need at least one selection always go inline, whatever their
                    // attributes.
                    if (orderItem.minItemSelections > 0) {
                        this.customizeOrderGroupsDetailPage.add(orderItem);
                    } else if(orderItem.extendedAttributes != null && orderItem.extendedAttributes.size() > 0 && orderItem.extendedAttributes.containsKey("display_in_item_detail_screen") && orderItem.extendedAttributes.get("display_in_item_detail_screen") != null) {

                        // Only the value "true", ignoring case, moves an optional group inline.
                        // Any other value leaves it in the customize list.
                        String strCustomizationMin = orderItem.extendedAttributes.get("display_in_item_detail_screen");
                        if (strCustomizationMin.equalsIgnoreCase("true")) {
                            this.customizeOrderGroupsDetailPage.add(orderItem);
                        }
                    }
                }
                // Removal happens in a second pass because the first loop iterates
                // customizeOrderGroups, and removing from it there would throw
                // ConcurrentModificationException. The same objects are removed, so the two lists
                // end up disjoint.
                for (CustomizeOrderItemHolder.CustomizeOrderItem orderItem: this.customizeOrderGroupsDetailPage) {
                    this.customizeOrderGroups.remove(orderItem);
                }
            }
        }
    }

    /**
     * Set fetched selected item details to user interface.
     */
    private void setItemDetails(Item groupItem) {
        // Does nothing for a null item, leaving every view as inflated.
        if(groupItem != null){
            String price = "";
            if(groupItem.getDisplayInfo()!=null) {
                if(groupItem.getDisplayInfo() != null && groupItem.getDisplayInfo().size() > 0
                        && groupItem.getDisplayInfo().get(0)!=null) {
                    DisplayInfo displayInfo = groupItem.getDisplayInfo().get(0);
                    itemTitleTextView.setText(displayInfo.getTitle());
                    // A null or empty short description hides its view, so no blank line remains.
                    if (displayInfo.getShortDescription() == null || displayInfo.getShortDescription().equals("")) {
                        itemShortDescriptionTextView.setVisibility(View.GONE);
                    } else {
                        itemShortDescriptionTextView.setVisibility(View.VISIBLE);
                        itemShortDescriptionTextView.setText(displayInfo.getShortDescription());
                    }
                    // The long description appears only when the brand enables it and the text is
                    // non-empty; otherwise its view is hidden.
                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowLongDescriptionOnBrowseMenu()){
                        if (displayInfo.getLongDescription() == null || displayInfo.getLongDescription().equals("")) {
                            itemLongDescriptionTextView.setVisibility(View.GONE);
                        } else {
                            itemLongDescriptionTextView.setVisibility(View.VISIBLE);
                            itemLongDescriptionTextView.setText(displayInfo.getLongDescription());
                        }
                    }
                    else{
                        itemLongDescriptionTextView.setVisibility(View.GONE);
                    }

                    // With images: if the default image view exists it is hidden and the details
                    // get the with-image top padding; otherwise the navigation buttons are hidden.
                    // In both cases the slider is shown and filled.
                    if (displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0) {
                        if (this.defaultImage != null){
                            this.defaultImage.setVisibility(View.GONE);
                            this.itemDetailsLayout.setPadding(0,(int)getResources().getDimension(R.dimen.item_details_layout_with_img),0,0);
                        } else {
                            this.navigationButtonLayout.setVisibility(View.GONE);
                        }
                        this.imageSliderLayout.setVisibility(View.VISIBLE);
                        initializeImageSlider(displayInfo.getMediumImage());
                    }else{
                        // Without images, the image frame and overlay buttons disappear. The
                        // layout's own action bar is shown instead, with its back button finishing
                        // the activity, and both content views get the no-image padding.
                        this.imageFrame.setVisibility(View.GONE);
                        this.navigationButtonLayout.setVisibility(View.GONE);
                        LinearLayout itemDetailView = (LinearLayout)findViewById(R.id.item_detail_view);
                        itemDetailView.setPadding(0, (int) getResources().getDimension(R.dimen.item_top_padding),0,0);
                        RelativeLayout actionBar = (RelativeLayout)findViewById(R.id.action_bar);
                        actionBar.setVisibility(View.VISIBLE);
                        ImageButton backButton = (ImageButton)findViewById(R.id.action_bar_back_image_button);
                        itemDetailsLayout.setPadding(0,(int)getResources().getDimension(R.dimen.item_details_layout_without_img),0,0);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ItemDetailActivity.this.finish();
                            }
                        });
                    }
                }
            }
            if (groupItem.getPrice() > 0) {
                // The price is stored in thousandths of a dollar. For example, 12500 becomes 12.5,
                // formats as "12.50" and shows as "$12.50". A price of 0 or less leaves the text
                // empty.
                double priceInDollar = groupItem.getPrice() / 1000.00;
                DecimalFormat priceFormat = new DecimalFormat("#0.00");
                String formatedPriceInDollar = priceFormat.format(priceInDollar);
                price = "$" + formatedPriceInDollar;
            }
            itemPriceTextView.setText(price);
            // Lets the scroll view take focus before its children, so no child view takes focus
            // first on its own.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            // The order matters. The inline fragment splits the groups first, the expandable
            // fragment then gets what remains, and the button text is chosen from the finished
            // split.
            replaceCustomizeOptionsView();
            showExpandCustomizeOptionsFragment();
            updateCustomizeButtonText();
            setViewIconUI(groupItem);
        }

    }

    /**
     * Open special info in a fragment.
     *
     * @param attributeKey Item's extended attribute key.
     */
    private void openSpecialInfoFragment(String attributeKey) {
        // The item is read again from the Intent. This listener is attached only when the item's
        // attributes contain the key, so the lookup finds a value.
        FragmentManager fragmentManager = getSupportFragmentManager();
        SpecialInfoFragment specialInfoFragment = new SpecialInfoFragment();
        Item groupItem = getIntent().getParcelableExtra("intent_extra_store_selected_group_item");
        // The attribute value is passed to SpecialInfoFragment as the image URL it displays, and
        // the fragment is shown as a dialog.
        specialInfoFragment.setSelectedInfoImageUrl(groupItem.getExtendedAttributes().get(attributeKey));
        specialInfoFragment.show(fragmentManager, "special_info_tag");
    }

    private void openCustomizeOptionsFragment() {
        // Shows the customize groups in a dialog fragment. When nothing is left for customizing,
        // or every group is already inline, it shows the not-available error alert instead.
        if(optionGroups != null && optionGroups.size()>0 && isCustomizeOptionsAvailable()) {
            if(customizeOrderGroupsDetailPage != null && (customizeOrderGroupsDetailPage.size() == optionGroups.size())) {
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.optionsGroup_not_available));
            } else {
                if(customizeOrderGroups==null) {
                    customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
                customizeOrderFragment.setCustomizeOrderFragmentListener(null);
                customizeOrderFragment.setIsEditMode(false);
                customizeOrderFragment.setDialogMode(true);
                customizeOrderFragment.setTileViewEnabled(false);
                // customizeOrderGroups is already reduced by the split if that has run; otherwise
                // it is built here from all option groups.
                customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroups);
                customizeOrderFragment.show(fragmentManager, "customize_order_fragment_tag");
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.optionsGroup_not_available));
        }
    }

    /**
     * Open customize order fragment.
     */
    private void showExpandCustomizeOptionsFragment() {
        // Embeds the expandable section only when some group is not flagged for the detail page
        // and not every group already moved inline.
        if(optionGroups != null && optionGroups.size()>0 && isCustomizeOptionsAvailable())
        {
        if (customizeOrderGroupsDetailPage == null || (customizeOrderGroupsDetailPage.size() != optionGroups.size())) {
            if (customizeOrderGroups == null) {
                customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            CustomizeOrderFragment customizeOrderFragment = new CustomizeOrderFragment();
            customizeOrderFragment.setCustomizeOrderFragmentListener(null);
            customizeOrderFragment.setIsEditMode(false);
            customizeOrderFragment.setDialogMode(false);
            // Auto-expand is disabled so the groups start collapsed inside the page.
            customizeOrderFragment.setAutoExpandDisabled(true);
            customizeOrderFragment.setCustomizeOrderGroups(customizeOrderGroups);

            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.customize_order_container);
            viewGroup.setVisibility(View.VISIBLE);

            // This uses the same tag as the inline fragment but a different container, and replace
            // swaps any fragment already there.
            fragmentManager.beginTransaction().replace(R.id.customize_order_container, customizeOrderFragment, "customize_order_fragment_tag").commit();
        }
            }}

    private boolean isCustomizeOptionsAvailable() {
        if (optionGroups != null && optionGroups.size() > 0) {
            // Returns true at the first group without display_in_item_detail_screen set to "true".
            // A required group without the flag still counts here, even though the split puts it
            // inline. The whole tree is rebuilt on each call.
            for (CustomizeOrderItemHolder.CustomizeOrderItem orderItem : this.getCustomizeOrderGroups(optionGroups)) {
                if (!(orderItem.extendedAttributes != null && orderItem.extendedAttributes.size() > 0 && orderItem.extendedAttributes.containsKey("display_in_item_detail_screen") && orderItem.extendedAttributes.get("display_in_item_detail_screen") != null && orderItem.extendedAttributes.get("display_in_item_detail_screen").equalsIgnoreCase("true"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getCustomizeOrderGroups(List<SubGroup> subGroups) {
        if (subGroups != null) {
            // Sorting happens in place, so the caller's list, including optionGroups, is reordered
            // by display rank.
            sortOptionGroups(subGroups);
        }
        List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems = new ArrayList<>();
        if(subGroups != null && subGroups.size() > 0) {
            for (SubGroup subGroup : subGroups) {
                CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                customizeOrderItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
                customizeOrderItem.displayInfo = subGroup.getDisplayInfo();
                customizeOrderItem.groupId = subGroup.getGroupId();
                customizeOrderItem.maxItemSelections = getMaxItemSelections(subGroup);
                customizeOrderItem.minItemSelections = getMinItemSelections(subGroup);
                customizeOrderItem.selectionMandatory = subGroup.isSelectionMandatory();
                customizeOrderItem.extendedAttributes = subGroup.getExtendedAttributes();

                List<CustomizeOrderItemHolder.CustomizeOrderItem> subCustomizeOrderItems = new ArrayList<>();
                // Each item becomes a child entry, and its own option groups are converted
                // recursively into nested sub-items. A null or empty option-group list yields an
                // empty list.
                for (Item item:subGroup.getItems()) {
                    CustomizeOrderItemHolder.CustomizeOrderItem subCustomizeOrderItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                    subCustomizeOrderItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
                    subCustomizeOrderItem.displayInfo = item.getDisplayInfo();
                    subCustomizeOrderItem.groupId = subGroup.getGroupId();
                    subCustomizeOrderItem.itemId = item.getItemId();
                    subCustomizeOrderItem.price = item.getPrice();
                    subCustomizeOrderItem.maxItemSelections = item.getMaxItemSelections();
                    subCustomizeOrderItem.minItemSelections = item.getMinItemSelections();
                    subCustomizeOrderItem.customizeOrderSubItems = getCustomizeOrderGroups(item.getOptionGroups());
                    subCustomizeOrderItems.add(subCustomizeOrderItem);
                }
                customizeOrderItem.customizeOrderSubItems = subCustomizeOrderItems;
                customizeOrderItems.add(customizeOrderItem);
            }
        }
        return customizeOrderItems;
    }

    private void sortOptionGroups(List<SubGroup> optionGroups) {
        // Orders groups by ascending display rank. Collections.sort is stable, so groups with
        // equal rank keep their merged order.
        Collections.sort(optionGroups, new Comparator<SubGroup>() {
            @Override
            public int compare(SubGroup lhs, SubGroup rhs) {
                if ( lhs.getDisplayRank() < rhs.getDisplayRank())
                    return -1;
                if (lhs.getDisplayRank() > rhs.getDisplayRank())
                    return 1;
                return 0;
            }
        });

    }
    private int getMaxItemSelections(SubGroup subGroup) {
        if(subGroup != null) {
            // If there is no option-group setting, or the setting inherits group settings, the
            // group's own limit applies; otherwise the setting's limit overrides it. A null group
            // gives 0.
            if(subGroup.getOptionGroupSetting()==null || subGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                return  subGroup.getMaxItemSelections();
            } else {
                return subGroup.getOptionGroupSetting().getMaxItemSelections();
            }
        }
        return 0;
    }

    private int getMinItemSelections(SubGroup subGroup) {
        if(subGroup != null) {
            // Same rule as getMaxItemSelections. The result decides inline placement: any value
            // above 0 puts the group on the detail page.
            if(subGroup.getOptionGroupSetting()==null || subGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                return  subGroup.getMinItemSelections();
            } else {
                return subGroup.getOptionGroupSetting().getMinItemSelections();
            }
        }
        return 0;
    }

    /**
     * Initialize view pager and circle page indicator with given list of image url path.
     * @param mediumImage images url list.
     */
    private void initializeImageSlider(List<String> mediumImage) {
        ImageSliderAdapter adapter = new ImageSliderAdapter(ItemDetailActivity.this,mediumImage);
        imageSliderViewPager.setAdapter(adapter);
        float density = getResources().getDisplayMetrics().density;
        // The indicator radius is 5 dp converted to pixels. For example, density 2.0 gives a
        // 10-pixel radius.
        imageSliderCirclePageIndicator.setRadius(5 * density);
        // A single image hides the page indicator, because there is nothing to page through. Two
        // or more images bind the indicator to the pager.
        if (mediumImage.size() ==1){
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }
        /**
         * Keeps showing the loading layout for two seconds before hiding it.
         */
        final Handler handler = new Handler();
        // The Handler is created on the UI thread, so the delayed hide runs there. It is posted
        // only when images exist, since this method runs only then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    private void backToHome() {
        Intent jumpToHomeIntent = new Intent(ItemDetailActivity.this,MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
        // activities above it, rather than starting a new one.
        jumpToHomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(jumpToHomeIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly, so the system back key also plays the back transition.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the helper's back-transition animation right after super.finish(). Both buttons,
        // the no-image back button and the system back key all end here.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

}
