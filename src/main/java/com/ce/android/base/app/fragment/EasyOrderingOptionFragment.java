/*
 * Offers three kinds of order in a full-screen transparent dialog and passes the user's choice to
 * a listener. onCreateDialog builds a title-less dialog that is the size of the display.
 * onCreateView inflates the sheet, styles the three buttons and hides them, then springs the sheet
 * in from the left. When that spring settles, each button springs in from the right with its own
 * start offset and stiffness. A button tap forwards the matching callback and dismisses the
 * dialog, but only when a listener is set. A tap on the sheet container dismisses the dialog
 * directly.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class EasyOrderingOptionFragment extends DialogFragment implements View.OnClickListener {

    private EasyOrderingOptionListener easyOrderingOptionListener;

    /**
     * param1 and param2 are not stored, and the arguments bundle is left empty.
     */
    public static EasyOrderingOptionFragment newInstance(String param1, String param2) {
        EasyOrderingOptionFragment fragment = new EasyOrderingOptionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The dialog window is later sized to these full display dimensions in pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // Placeholder content only: DialogFragment puts the view returned by onCreateView into the
        // dialog.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        final Dialog dialog = new Dialog(getActivity());// custom dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Set the width and height of the dialog
        dialog.getWindow().setLayout(width, height);
        // A touch outside the content cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_bottom_sheet, container, false);

        Button regularOrderButton = root.findViewById(R.id.order_individual);
        Button caterOrderButton = root.findViewById(R.id.order_catering);
        Button officeOrderButton = root.findViewById(R.id.order_office);
        final ConstraintLayout bottomSheet = root.findViewById(R.id.bottom_sheet);
        // Taps on the container close the dialog. The buttons have their own listeners, so their
        // taps go to onClick instead.
        bottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyOrderingOptionFragment.this.dismiss();
            }
        });

        CommonUtils.setTextViewStyle(getActivity(), regularOrderButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), officeOrderButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity(), caterOrderButton, TextViewUtils.TextViewTypes.BUTTON);

        regularOrderButton.setOnClickListener(this);
        officeOrderButton.setOnClickListener(this);
        caterOrderButton.setOnClickListener(this);

        // INVISIBLE keeps each button's space in the layout while it stays hidden until the
        // sheet's spring ends.
        regularOrderButton.setVisibility(View.INVISIBLE);
        officeOrderButton.setVisibility(View.INVISIBLE);
        caterOrderButton.setVisibility(View.INVISIBLE);

        // The sheet rests at zero translation and starts at -1000 pixels, set below. A damping
        // ratio of 0.9 is just under critical, so the spring settles with only a slight overshoot.
        SpringAnimation springAnim = new SpringAnimation(bottomSheet, DynamicAnimation.TRANSLATION_X, 0);
        springAnim.getSpring()
                .setStiffness(800f)
                .setDampingRatio(0.9f);
        springAnim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
                regularOrderButton.setVisibility(View.VISIBLE);
                officeOrderButton.setVisibility(View.VISIBLE);
                caterOrderButton.setVisibility(View.VISIBLE);

                // Start offsets of 800, 600 and 400 pixels are paired with stiffness 200, 250 and
                // 300. The regular button therefore starts farthest away on the softest spring and
                // settles more slowly than the office button.
                SpringAnimation springAnimRegular = new SpringAnimation(regularOrderButton, DynamicAnimation.TRANSLATION_X, 0);
                springAnimRegular.getSpring()
                        .setStiffness(200f)
                        .setDampingRatio(0.9f);
                springAnimRegular.setStartValue(800f);
                springAnimRegular.start();

                SpringAnimation springAnimCater = new SpringAnimation(caterOrderButton, DynamicAnimation.TRANSLATION_X, 0);
                springAnimCater.getSpring()
                        .setStiffness(250f)
                        .setDampingRatio(0.9f);
                springAnimCater.setStartValue(600f);
                springAnimCater.start();

                SpringAnimation springAnimOffice = new SpringAnimation(officeOrderButton, DynamicAnimation.TRANSLATION_X, 0);
                springAnimOffice.getSpring()
                        .setStiffness(300f)
                        .setDampingRatio(0.9f);
                springAnimOffice.setStartValue(400f);
                springAnimOffice.start();

            }
        });
        springAnim.setStartValue(-1000);
        springAnim.start();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callback reaches a detached host, and it must be set again if
        // the fragment is reused.
        easyOrderingOptionListener = null;
    }

    public void setEasyOrderingOptionListener(EasyOrderingOptionListener listener) {
        easyOrderingOptionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap does nothing and the dialog stays open.
        if (easyOrderingOptionListener != null) {
            if (v.getId() == R.id.order_individual) {
                easyOrderingOptionListener.onRegularOrderClick();
            } else if (v.getId() == R.id.order_catering) {
                easyOrderingOptionListener.onCateringOrderClick();
            } else if (v.getId() == R.id.order_office) {
                easyOrderingOptionListener.onOfficeProgramClick();
            }
            dismiss();
        }
    }

    /**
     * Implemented by the caller to receive which of the three order types was picked.
     */
    public interface EasyOrderingOptionListener {
        void onRegularOrderClick();

        void onCateringOrderClick();

        void onOfficeProgramClick();
    }

}
