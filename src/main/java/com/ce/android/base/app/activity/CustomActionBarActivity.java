/*
 * Base activity that sets up the support action bar in one of two modes. One is the standard
 * titled bar with an up button. The other is a branded custom layout whose left and right images
 * report taps to a CustomActionBarListener. Whichever setup method ran last sets
 * isUsingCustomActionBar, and in custom mode setTitle does nothing, so no framework title is
 * applied over the custom view. The brand settings on the application instance decide title casing
 * and the custom bar's images.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * CustomActionBar Activity is the base Activity
 * that manages the ActionBar. Any other Activity
 * that customizes its ActionBar should extend
 * this class.
 */
public class CustomActionBarActivity extends BaseActivity {
    /**
     * True after setCustomActionBar, false after setActionbar. Only setTitle reads it.
     */
    private boolean isUsingCustomActionBar = false;

    /**
     * The last title applied, except the menu title, which is displayed without being stored here.
     */
    protected CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When the brand enables camel case, the title is cast to String before conversion, so callers
     * must pass a String. A null title is not supported, because toString is called on it.
     */
    public void setTitle(CharSequence title) {
        if (!this.isUsingCustomActionBar) {
            if (getSupportActionBar() != null) {

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled())
                    title = CommonUtils.convertToCamelCase((String) title);

                // Compared ignoring case, after any camel-case conversion. A match is displayed
                // but leaves mTitle unchanged.
                if (getString(R.string.title_menu).equalsIgnoreCase(title.toString())) {
                    getSupportActionBar().setTitle(title);
                } else {
                    Log.d("MyActionBar", "setTitle: #3 " + title);
                    mTitle = title;
                    getSupportActionBar().setTitle(mTitle);
                }
            }
        }
    }

    /**
     * Standard mode: up and home buttons are enabled, a transparent icon hides the logo, the title
     * is centered, and the gradient background is applied.
     */
    public void setActionbar() {
        Log.d("MyAction", "setActionbar: #setActionbar ");
        this.isUsingCustomActionBar = false;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(R.color.transparent);
            CommonUtils.centerActionBarTitle(this,55);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
        } else
            Log.v(this.getClass().getSimpleName(), "Unable to load the actionbar.");
    }

    /**
     * Custom mode turns off the framework title and home views and fills the bar with the custom
     * layout at full width and height.
     */
    public void setCustomActionBar(final CustomActionBarListener listener) {
        Log.d("MyAction", "setActionbar: #setCustomActionBar ");
        this.isUsingCustomActionBar = true;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            CommonUtils.centerActionBarTitle(this,55);
            View customActionBarLayout = getLayoutInflater().inflate(R.layout.action_bar_custom_layout_material, null);
            actionBar.setCustomView(customActionBarLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView leftAction = (ImageView) customActionBarLayout.findViewById(R.id.action_bar_action_left);
            ImageView rightAction = (ImageView) customActionBarLayout.findViewById(R.id.action_bar_action_right);
            ImageView centerImage = (ImageView) customActionBarLayout.findViewById(R.id.action_bar_center_logo);
            TextView centerText = (TextView) customActionBarLayout.findViewById(R.id.action_bar_center_title);

            CommonUtils.setTextViewStyle(getApplicationContext(), centerText, TextViewUtils.TextViewTypes.ACTION_BAR);

            leftAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener both images stay inert; no tap is reported.
                    if (listener != null) {
                        listener.onCustomActionBarLeftButtonClicked();
                    }
                }
            });

            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCustomActionBarRightButtonClicked();
                    }
                }
            });

            // A brand resource supplies all three images. Without one, the left image gets the
            // menu icon and the center gets the launcher logo, while the right image keeps
            // whatever the layout defines. The background is the same in both cases.
            CustomActionBarResource actionBarResource = IncentivioAplication.getIncentivioAplicationInstance().getCustomActionBarResource();
            if (actionBarResource != null) {
                leftAction.setImageResource(actionBarResource.getActionLeftImageResource());
                rightAction.setImageResource(actionBarResource.getActionRightImageResource());
                centerImage.setImageResource(actionBarResource.getActionCenterImageResource());
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
            } else {
                leftAction.setImageResource(R.drawable.menu_icon);
                centerImage.setImageResource(R.drawable.ic_launcher);
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gradiant_actionbar));
            }
        } else
            Log.v(this.getClass().getSimpleName(), "Unable to load the custom actionbar.");
    }

    /**
     * Interface that must be implemented in Activities
     * that are using customBar
     */
    public interface CustomActionBarListener {
        /**
         * Called on each tap of the left image, and only when the listener passed to
         * setCustomActionBar is non-null; the same holds for the right image below.
         */
        public void onCustomActionBarLeftButtonClicked();

        public void onCustomActionBarRightButtonClicked();
    }
}
