package com.ce.android.base.app.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;

/**
 * Class in charge of showing the loyalty information popup.
 */
public class LoyaltyInfoPopupFragmentDialog extends DialogFragment {

    /**
     * Reference to Layout to inflate
     */
    private View rootView;

    /**
     * The tag useful for debugging purposes.
     */
    public static final String TAG = LoyaltyInfoPopupFragmentDialog.class.getCanonicalName();

    /**
     * Called when the activity has been created; sets the dialog animation.
     *
     * @param savedInstanceState Activity bundle with saved instance from onSaveInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    /**
     * Inflates the popup layout and sets up the close button.
     *
     * @param inflater           The layout inflater
     * @param container          The group of views
     * @param savedInstanceState Activity bundle with saved instance from onSaveInstanceState
     * @return The inflated view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_fragment_loyalty_info_popup, container, false);
            final Rect displayRect = new Rect();
            final Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.getDecorView().getWindowVisibleDisplayFrame(displayRect);
            }
            rootView.setMinimumWidth((int) ((displayRect.width() * 0.8f)));
        }

        final ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.dialog_close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Called when activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        final WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
