/*
 * Shows a confirmation popup after an item is added to the cart, with a background image and a
 * close button, stretched to fill the screen over a transparent window. getInstance stores the
 * item name, quantity and close listener directly in fields, not in arguments, so an instance the
 * system recreates through the empty constructor has an empty name, quantity 0 and no listener.
 * The brand's popup type chooses between an uppercase message over a rotating drawable, and a
 * styled, tappable message over an image loaded by Glide. Each close path dismisses first and then
 * notifies the listener if one is set.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;

public class AddItemSuccessPopupFragmentDialog extends DialogFragment {

    /**
     * Preference key for the number of the background image shown last, so each new popup advances
     * to the next image.
     */
    private static final String IMAGE_OPTION_KEY = "image_option";
    public static final String TAG = "com.ce.android.base.app.fragment.AddItemSuccessPopupFragmentDialog";
    private View rootView;
    private String itemName = "";
    private int itemQuantity = 0;
    private AddItemSuccessPopupFragmentDialogCloseListener listener = null;

    public AddItemSuccessPopupFragmentDialog() {
        // Required empty public constructor
    }

    /**
     * The values live only in this object's fields and are not written to the fragment arguments
     * or the saved state.
     */
    public static AddItemSuccessPopupFragmentDialog getInstance(String itemName, int quantity, AddItemSuccessPopupFragmentDialogCloseListener listener) {
        AddItemSuccessPopupFragmentDialog cartDomainFragmentDialog = new AddItemSuccessPopupFragmentDialog();
        cartDomainFragmentDialog.listener = listener;
        cartDomainFragmentDialog.itemName = itemName;
        cartDomainFragmentDialog.itemQuantity = quantity;
        return cartDomainFragmentDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // getWindow can return null, so the animation style is applied only when a window exists.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflation and sizing happen once; a later onCreateView reuses the cached view and
            // only repeats the text and listener setup below.
            rootView = inflater.inflate(R.layout.dialog_fragment_add_item_success_popup, container, false);
            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();

            if (window != null) {
                // Window features must be requested before the dialog's content is set, which is
                // why the title bar is removed while the view is first built.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            }

            // Minimum width is 80% of the visible display frame, e.g. a 1080-pixel-wide frame
            // gives 864; with no window the rect stays empty and the minimum is 0.
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
        }

        TextView message = (TextView) rootView.findViewById(R.id.message);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessPopupType() == IBrandProperties.AddItemSuccessPopupType.IMAGE_SLIDER) {
            // For example, "Latte" with quantity 2 shows "LATTE (2) HAS BEEN ADDED TO YOUR CART".
            // In this mode the message is not clickable.
            message.setText((itemName + " (" + itemQuantity +") HAS BEEN ADDED TO YOUR CART").toUpperCase());
        } else {
            CommonUtils.setTextViewStyle(CommonUtils.getCurrentActivity(), message, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);
            // In the other popup types a tap on the message closes the popup just like the close
            // button.
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                    if (listener != null) {
                        listener.onDialogClose();
                    }
                }
            });
        }

        final ImageView backgroundImageView = (ImageView) rootView.findViewById(R.id.background_image);
        setBackgroundImage(backgroundImageView);

        ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();

                if (listener != null) {
                    listener.onDialogClose();
                }
            }
        });
        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume, forcing the window to full screen with a transparent background so
        // only the layout itself is seen.
        ViewGroup.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public interface AddItemSuccessPopupFragmentDialogCloseListener {
        void onDialogClose();
    }

    private void setBackgroundImage(ImageView backgroundImage) {

        if (backgroundImage != null) {
            // Stored values outside 1 to 4 become 0 before the increment, so the images cycle 1,
            // 2, 3, 4, 5, 1: a stored 4 gives 5, and a stored 5 gives 1.
            int option = CommonUtils.getIntegerPreference(getActivity(), IMAGE_OPTION_KEY);

            if (option < 1 || option > 4) {
                option = 0;
            }

            option++;

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAddItemSuccessPopupType() == IBrandProperties.AddItemSuccessPopupType.IMAGE_SLIDER) {
                backgroundImage.setImageResource(getImageResource(option));
            } else {
                Glide.with(this).load(R.raw.add_item_image).into(backgroundImage);
            }

            // Saved in both branches, so the counter advances even when the raw image is shown
            // instead of a numbered drawable.
            CommonUtils.saveIntegerPreference(getActivity(), IMAGE_OPTION_KEY, option);
        }
    }

    /**
     * Maps 1 to 5 onto the five popup drawables; any other value falls back to the first one.
     */
    private int getImageResource(int option) {
        int image;

        switch (option) {
            case 1:
                image = R.drawable.img_popup_01;
                break;

            case 2:
                image = R.drawable.img_popup_02;
                break;

            case 3:
                image = R.drawable.img_popup_03;
                break;

            case 4:
                image = R.drawable.img_popup_04;
                break;

            case 5:
                image = R.drawable.img_popup_05;
                break;

            default:
                image = R.drawable.img_popup_01;
                break;
        }

        return image;
    }
}
