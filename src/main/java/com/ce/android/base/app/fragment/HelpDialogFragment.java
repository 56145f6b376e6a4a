/*
 * Shows a help layout in a title-less, transparent dialog sized to the full display. A tap on the
 * close icon or on the layout's root view closes it, and when the fragment is destroyed it reports
 * the close to an optional listener.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;

public class HelpDialogFragment extends DialogFragment {


    private HelpViewCloseListener helpViewCloseListener;

    public static HelpDialogFragment newInstance() {
        return new HelpDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is sized from the display metrics in pixels instead of wrapping its content;
        // for example, a 1080 by 2340 display gives a 1080 by 2340 window.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // The dialog starts with an empty match-parent RelativeLayout; the help layout itself
        // comes from onCreateView.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(screenWidth, screenHeight);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_help, container, false);
        ImageView imghelp = (ImageView) view.findViewById(R.id.img_close);
        imghelp.setContentDescription(getString(R.string.accessibility_close));
        imghelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on the root view also dismisses, so touching any area whose child views do not
        // consume the click closes the help.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the listener is called from onDestroy, it also fires when the fragment is
        // destroyed without a dismiss tap, such as during activity teardown.
        if (helpViewCloseListener != null) {
            helpViewCloseListener.onHelpViewCloseListener();
        }
    }

    public HelpViewCloseListener getHelpViewCloseListener() {
        return helpViewCloseListener;
    }

    public void setHelpViewCloseListener(HelpViewCloseListener helpViewCloseListener) {
        this.helpViewCloseListener = helpViewCloseListener;
    }

    public interface HelpViewCloseListener {
        public void onHelpViewCloseListener();
    }
}
