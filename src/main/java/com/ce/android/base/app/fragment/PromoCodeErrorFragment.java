/*
 * Shows a promo-code dialog that displays the offer title given through setData and styles its
 * texts and buttons. setData must run before the view is created, because onCreateView reads
 * offerTitle. Each of the close, view-offer and back-to-order controls dismisses the dialog. Only
 * back-to-order also tells the registered listener that the promo code flow is done.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class PromoCodeErrorFragment extends DialogFragment {

    private String offerTitle;

    /**
     * Cached inflated layout. Later onCreateView calls reuse it and only rebind text, styles and
     * click handlers.
     */
    private View rootView;

    /**
     * Optional callback; it is checked for null before use.
     */
    private onPromoCodeNavigationListener listener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the no-title request run only for the first view, since requestFeature has
        // to happen before the window content is added.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.promo_code_error_fragment, container, false);
            final Window window = getDialog().getWindow();
            if (null != window) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        ImageView closeView = rootView.findViewById(R.id.close_button);
        TextView promoPreIntroTextView = rootView.findViewById(R.id.tv_promo_code_pre_intro);
        TextView promoOfferTitleTextView = rootView.findViewById(R.id.tv_promo_code_offer_title);
        TextView promoCodeSavedTextView = rootView.findViewById(R.id.tv_promo_code_saved);
        TextView promoPostIntroTextView = rootView.findViewById(R.id.tv_promo_code_post_intro);
        Button viewOfferBtn = rootView.findViewById(R.id.btn_view_offer);
        Button backToOrderBtn = rootView.findViewById(R.id.btn_back_to_order);

        // A brand setting puts both the offer title and the saved text in capitals.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPromoCodeOfferTitleUpperCase()) {
            promoOfferTitleTextView.setAllCaps(true);
            promoCodeSavedTextView.setAllCaps(true);
        }

        promoOfferTitleTextView.setText(CommonUtils.getFormattedText(offerTitle));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        viewOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        backToOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first and then notifies the listener, so the dialog is already closing
                // when the caller moves on.
                dismiss();
                if (null != listener) {
                    listener.onPromoCodeNavigationDone();
                }
            }
        });

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), promoPreIntroTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), promoOfferTitleTextView, TextViewUtils.TextViewTypes.TITLE);
        // The saved message comes from a string resource, while the offer title comes from
        // setData.
        promoCodeSavedTextView.setText(CommonUtils.getFormattedText(getString(R.string.promo_code_saved)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), promoCodeSavedTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), promoPostIntroTextView, TextViewUtils.TextViewTypes.LABELS);
        // The buttons only get a content description here from string resources; their visible
        // text is not set in this method.
        viewOfferBtn.setContentDescription(CommonUtils.getFormattedText(getString(R.string.promo_code_view_offer)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), viewOfferBtn, TextViewUtils.TextViewTypes.BUTTON);
        backToOrderBtn.setContentDescription(CommonUtils.getFormattedText(getString(R.string.promo_code_back)));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), backToOrderBtn, TextViewUtils.TextViewTypes.BUTTON);
        return rootView;
    }

    /**
     * Stores the title and the listener for the next onCreateView; calling it after the view
     * exists does not update the shown title.
     */
    public void setData(String offerTitle, onPromoCodeNavigationListener listener) {
        this.offerTitle = offerTitle;
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume and sets the width to the screen width and the height to fit
        // the content.
        final ViewGroup.LayoutParams params =
                getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * Callback interface used to indicate the action a user take during add promo code flow.
     */
    public interface onPromoCodeNavigationListener {

        /**
         * This method should be called when user finish the add promo code flow.
         */
        void onPromoCodeNavigationDone();
    }
}
