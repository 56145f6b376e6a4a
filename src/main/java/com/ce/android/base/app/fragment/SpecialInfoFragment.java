/*
 * Shows a dialog that loads one image from a URL and has close and done buttons, both of which
 * dismiss it. The caller sets the image URL before the view is built. The window has no title and
 * is sized to at least 80 percent of the visible display area.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SpecialInfoFragment extends DialogFragment implements OnClickListener {
    public static final String SPECIAL_INFO_FRAGMENT_TAG = "special_info_tag";

    private String selectedLocation;
    private String selectedImageUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the dialog's enter and exit animation style on its window attributes.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_info_dialog, container);

        Rect displayRect = new Rect();
        Window window = getDialog().getWindow();

        // Runs before the dialog's content is set, since requestFeature must come before content
        // is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().getWindowVisibleDisplayFrame(displayRect);
        // Example: a visible frame of 1080 by 1920 pixels gives a minimum of 864 by 1536.
        view.setMinimumWidth((int) (displayRect.width() * .8f));
        view.setMinimumHeight((int) (displayRect.height() * .8f));

        ImageButton closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        Button doneButton = view.findViewById(R.id.done_button);
        CommonUtils.setTextViewStyle(getActivity(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(this);

        // With no URL set before the view is built, the image view is left as the layout defines
        // it.
        if (selectedImageUrl != null) {
            ImageView mainImageView = view.findViewById(R.id.main_image);
            ImageLoader.getInstance()
                    .displayImage(CommonUtils.generateImageUri(selectedImageUrl), mainImageView);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons share this handler and both just close the dialog.
        if (id == R.id.close_button || id == R.id.done_button) {
            dismiss();
        }
    }

    /**
     * Read only in onCreateView, so it must be called before the dialog is shown.
     */
    public void setSelectedInfoImageUrl(String selectedImageUrl) {
        this.selectedImageUrl = selectedImageUrl;
    }
}
