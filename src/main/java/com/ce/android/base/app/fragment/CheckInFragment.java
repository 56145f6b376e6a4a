/*
 * Runs a barcode scanner screen for check-in and hands each scanned code to a
 * CheckInResultFragment. onCreateView inflates the layout only once, reads whether the screen was
 * opened from checkout, styles the caption and checks location permissions. onResume registers the
 * scan callback and sets the screen title. When a scan arrives, showCheckInResults clears the
 * code-entry back stack entry and asks whichever host activity type is present to swap in the
 * result screen, carrying the checkout flag along.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.zxing.Result;

public class CheckInFragment extends BarCodeScannerFragment {

    private static final String TAG = CheckInFragment.class.getSimpleName();

    private View mRoot;

    private boolean isComingFromCheckoutPage=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is kept in a field, so returning to this fragment reuses the same inflated
        // layout instead of building a new one.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.check_in, container, false);
        }

        // The flag stays false when there are no arguments or the key is absent; it is only passed
        // on to the result screen.
        Bundle b= getArguments();
        if(b!=null)
            isComingFromCheckoutPage = b.getBoolean("is_coming_from_checkout",false);

        ConstraintLayout layoutParent = mRoot.findViewById(R.id.check_in_main_layout);
        layoutParent.setPadding(0,0,0,0);

        TextView scanningCaptionViewTxt=mRoot.findViewById(R.id.scanning_caption);

        // Under this brand setting the caption gets the title style and then a fixed 24sp size,
        // which overrides any size the style applied.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()){
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    scanningCaptionViewTxt, TextViewUtils.TextViewTypes.TITLE);
            scanningCaptionViewTxt.setTextSize(24);
        }

        checkForLocationPermissions(false);
        return mRoot;
    }

    /**
     * onResume life cycle method
     */
    @Override
    public void onResume() {
        super.onResume();
        // The callback is set again on every resume; the scanned Result's toString() is used as
        // the check-in code.
        setmCallBack(new IResultCallback() {
            @Override
            public void result(Result result) {
                showCheckInResults(result.toString());
            }
        });

        if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity) getActivity())
                    .setActionBarTitle(getString(R.string.check_in_page_header));
        } else {
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().setTitle(R.string.check_in_page_header);
            }
        }
    }

    private void showCheckInResults(String checkInCode) {
        // Removes the "CheckInCodeFragment" back stack entry and everything above it, so going
        // back from the result does not return to code entry.
        getFragmentManager().popBackStack("CheckInCodeFragment",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CheckInResultFragment fragment = new CheckInResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("checkInCode", checkInCode);
        bundle.putBoolean("request_to_load_home_fragment", false);
        bundle.putBoolean("is_coming_from_checkout",isComingFromCheckoutPage);
        fragment.setArguments(bundle);
        // If the host is neither activity type, nothing is shown after a scan.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.replaceFragment(fragment, CheckInFragment.TAG,
                    getResources().getString(R.string.content));
        } else if (getActivity() instanceof FragmentHostActivity) {
            FragmentHostActivity mainActivity = (FragmentHostActivity) getActivity();
            mainActivity.replaceFragment(fragment, CheckInFragment.TAG,
                    getResources().getString(R.string.content), false, false);
        }
    }
}
