/*
 * Shows one menu item passed in the launching intent: its title and both descriptions from the
 * first display info entry, a swipeable pager of its medium images (or a fallback image) and a
 * dollar price. onCreate binds and styles every view first and only then calls setItemDetails,
 * which writes into those fields, so that order must hold. The back button and back press finish
 * with the back transition. The close button returns to MainActivity and clears the activities
 * above it.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A activity class to view the menu item details.
 */
public class BrandMenuItemDetailActivity extends Activity {

    /**
     * Bound in onCreate before setItemDetails reads them, so they are non-null whenever item
     * details are written.
     */
    private TextView itemTitleTextView, itemShortDescriptionTextView, itemLongDescriptionTextView, itemPriceTextView;

    private ViewPager imageSliderViewPager;
    private CirclePageIndicator imageSliderCirclePageIndicator;
    private ScrollView scrollView;

    /**
     * Loading overlay; the only code that hides it is the delayed task posted in
     * initializeImageSlider.
     */
    private LinearLayout loadingLinearLayout;

    /**
     * Fallback image and slider are alternatives: when display info exists, exactly one of them is
     * made visible.
     */
    private RelativeLayout defaultImage;
    private RelativeLayout imageSliderLayout;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_item_layout_card);

        // The layout supplies its own back and close buttons, so the framework action bar is
        // hidden when present.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Can be null when the extra is absent; setItemDetails then leaves every view as inflated.
        Item selectedItem = getIntent().getParcelableExtra("intent_extra_store_selected_group_item");

        itemTitleTextView = findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewTypes.TITLE);

        ImageButton viewItemDialogBackButton = findViewById(R.id.view_item_dialog_back_button);
        viewItemDialogBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton viewItemDialogCloseButton = findViewById(R.id.view_item_dialog_close_button);
        viewItemDialogCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike back, close jumps straight to the home screen instead of only ending this
                // screen.
                BrandMenuItemDetailActivity.this.backToHome();
            }
        });

        itemLongDescriptionTextView = findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemLongDescriptionTextView, TextViewTypes.LONG_DESCRIPTION);

        itemShortDescriptionTextView = findViewById(R.id.item_short_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemShortDescriptionTextView, TextViewTypes.SHORT_DESCRIPTION);

        itemPriceTextView = findViewById(R.id.item_price);
        // A brand setting chooses whether the price uses the title style or the normal price
        // style.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewTypes.PRICE);
        }

        imageSliderViewPager = findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = findViewById(R.id.view_item_layout_image_swipe_indicator);
        scrollView = findViewById(R.id.add_order_scroll);

        loadingLinearLayout = findViewById(R.id.view_item_loading_layout);

        defaultImage = findViewById(R.id.item_detail_default_image);
        imageSliderLayout = findViewById(R.id.item_detail_image_slider_layout);

        // Must run after all findViewById calls above, because it writes into the view fields they
        // set.
        setItemDetails(selectedItem);

        LinearLayout layout = findViewById(R.id.view_item_layout_main);
        CommonUtils.setupSurface(layout, this);
    }

    /**
     * Sets the product/item details for showing in activity screen
     */
    private void setItemDetails(Item selectedItem) {
        String priceValue;
        DecimalFormat format;

        if (selectedItem != null) {
            // Only the first DisplayInfo is used; a null list, an empty list or a null first entry
            // skips text and images, but the price is still set below.
            if (selectedItem.getDisplayInfo() != null && selectedItem.getDisplayInfo().size() > 0
                    && selectedItem.getDisplayInfo().get(0) != null) {
                final DisplayInfo displayInfo = selectedItem.getDisplayInfo().get(0);

                itemTitleTextView.setText(displayInfo.getTitle());
                itemShortDescriptionTextView.setText(displayInfo.getShortDescription());
                itemLongDescriptionTextView.setText(displayInfo.getLongDescription());

                // A non-empty image list shows the slider; null or empty shows the fallback image,
                // so the slider never receives an empty list.
                if (displayInfo.getMediumImage() != null && displayInfo.getMediumImage().size() > 0) {
                    defaultImage.setVisibility(View.GONE);
                    imageSliderLayout.setVisibility(View.VISIBLE);

                    initializeImageSlider(displayInfo.getMediumImage());
                } else {
                    defaultImage.setVisibility(View.VISIBLE);
                    imageSliderLayout.setVisibility(View.GONE);
                }
            }

            // Price is read in thousandths: 12500 / 1000.0 = 12.5, and "#0.00" formats it as
            // "$12.50"; 500 gives "$0.50". Zero or negative shows "$0.00".
            if (selectedItem.getPrice() > 0) {
                double price = selectedItem.getPrice() / 1000.0;
                format = new DecimalFormat("#0.00");
                priceValue = "$" + format.format(price);
            } else {
                priceValue = "$0.00";
            }

            itemPriceTextView.setText(priceValue);

            // The ScrollView takes focus before any child, so focus lands on the ScrollView itself
            // rather than on a child view.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

    /**
     * Initializes the images slider for showing images of products/items
     *
     * @param mediumImageList
     */
    private void initializeImageSlider(List<String> mediumImageList) {
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, mediumImageList);

        imageSliderViewPager.setAdapter(imageSliderAdapter);

        final float density = getResources().getDisplayMetrics().density;
        // 5 dp converted to pixels: at density 2.0 the dot radius is 10 px.
        imageSliderCirclePageIndicator.setRadius(5 * density);

        // With one image the indicator is hidden and never attached to the pager; with two or more
        // it is attached and tracks the current page.
        if (mediumImageList.size() == 1) {
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }

        // Created on the UI thread during onCreate, so the delayed task runs on that thread; it
        // hides the overlay after 2000 ms whether or not images have loaded.
        Handler handler = new Handler();
        // Run the code after the 2000 milliseconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Routed through finish so the back transition is applied.
        finish();
    }

    @Override
    public void finish() {
        // The transition helper runs after super.finish(), and every exit path (back press, back
        // button, close) calls finish.
        super.finish();

        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities above it
     * instead of stacking a new copy; finish then plays the back transition.
     */
    private void backToHome() {
        final Intent intent = new Intent(BrandMenuItemDetailActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
