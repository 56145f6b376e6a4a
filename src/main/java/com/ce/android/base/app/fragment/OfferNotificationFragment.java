/*
 * Shows an offer notification as a dialog with a title, a subtitle, a close icon and a done
 * button, and either button dismisses it. The view is inflated once and cached in rootView, with a
 * minimum size of 30 percent of the visible display frame in each dimension. A window animation
 * style is set on the dialog once the activity is created.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Class to create offer notifications fragment.
 */
public class OfferNotificationFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Public tag constant; nothing inside this class reads it.
     */
    public static final String ORDER_NOTIFICATION_FRAGMENT_TAG = "apply_order_offer_fragment_tag";
    /**
     * Cached root view; it is kept across onCreateView calls so inflation and size setup run only
     * the first time.
     */
    private View rootView;

    //Constructor
    public OfferNotificationFragment() {

    }

    /**
     * OnClickListener for close and done button in order notification fragment.
     * @param v
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Both buttons only dismiss, so closing and confirming behave the same.
        if (id == R.id.offer_notification_close_button) {
            dismiss();
        } else if (id == R.id.offer_notification_done_button) {
            dismiss();
        }

    }

    /**
     * Method to allow dialog animation on showing.
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is dereferenced directly, so this relies on the fragment being shown as a
        // dialog.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.windowAnimations = R.style.dialogAnimation;
    }

    /**
     * Method to create view of order notification fragment.
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // Passing container without an attachToRoot flag attaches the inflated view to it when
            // container is non-null.
            rootView = inflater.inflate(R.layout.offer_notifications_layout, container);
            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();
            // The title bar is removed only on first inflation, together with the size setup.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            // For example, a 1080 by 1920 visible frame gives a minimum of 324 by 576 pixels.
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.30f));
            rootView.setMinimumHeight((int) (displayRectangle.height() * 0.30f));
        }

        // Styles and click listeners are applied on every call, including when the cached view is
        // reused.
        TextView notificationTitle = (TextView) rootView.findViewById(R.id.offer_notification_dialog_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), notificationTitle, TextViewUtils.TextViewTypes.TITLE);

        TextView subTitle = (TextView) rootView.findViewById(R.id.apply_offer_sub_title);
        CommonUtils.setTextViewStyle(getActivity(), subTitle, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        //Close button
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.offer_notification_close_button);
        closeButton.setOnClickListener(this);

        Button button = (Button) rootView.findViewById(R.id.offer_notification_done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), button, TextViewUtils.TextViewTypes.BUTTON);
        button.setOnClickListener(this);
        return rootView;
    }
}
