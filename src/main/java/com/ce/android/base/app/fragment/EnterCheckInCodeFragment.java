/*
 * Shows a dialog where the user types a check-in code and hands the typed text to a registered
 * listener. A caller registers the listener with setData, and the dialog system then calls
 * onCreateView and onActivityCreated. onCreateView builds and sizes the view once and wires the
 * buttons on every call. onActivityCreated sets the window animation. Done passes the code on,
 * hides the keyboard and dismisses the dialog, while close only dismisses it.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class EnterCheckInCodeFragment extends DialogFragment {
    public static final String TAG = EnterCheckInCodeFragment.class.getName();
    private CheckInCodeDoneListener listener;

    private View rootView;

    public interface CheckInCodeDoneListener {
        void onDoneCheckInCode(String identity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so inflation, the title-feature request and the width sizing
        // run only on the first call; later calls reuse the same view and only rebind lookups and
        // click handlers.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.enter_checkin_code_dialog_layout, container);

            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();
            if (window != null) {
                // Window rejects feature requests once content has been added, so the no-title
                // request has to happen here, before the inflated view becomes the dialog's
                // content.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            }

            // The minimum width is 80% of the visible display frame, so a 1080-pixel-wide frame
            // gives 864. If the window is null the rectangle stays empty and the minimum width is
            // 0.
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
        }

        TextView titleView = (TextView) rootView.findViewById(R.id.title_view);
        final EditText checkInCode = (EditText) rootView.findViewById(R.id.checkin_code_edittext);

        View closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             dismiss();
            }
        });

        Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the typed code is dropped and the keyboard is not hidden,
                // but the dialog is still dismissed below.
                if(listener!=null) {
                    listener.onDoneCheckInCode(checkInCode.getText().toString());
                    CommonUtils.hideSoftKeyboard(getActivity());
                }
                dismiss();
            }
        });

        // Apply custom font
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), checkInCode, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        return rootView;
    }

    /**
     * This must be called before the user taps done, or the entered code is discarded.
     */
    public void setData(CheckInCodeDoneListener listener) {
        this.listener = listener;
    }
}
