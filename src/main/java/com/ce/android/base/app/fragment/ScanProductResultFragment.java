/*
 * Shows the product code a scan read. There is no product service, so the code itself is the
 * result; Done returns to the home screen when the scan was started from there.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Has no state of its own. Everything it shows and everything Done does comes from the arguments
 * and the host activity.
 */
public class ScanProductResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan_product_result_main, container, false);
        TextView resultTextView = root.findViewById(R.id.scan_product_result_text);
        Button doneButton = root.findViewById(R.id.scan_product_result_done_button);
        CommonUtils.setTextViewStyle(requireContext(), resultTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(requireContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        Bundle args = getArguments();
        // The scanned code is read under the same key the check-in screen uses.
        String code = args != null ? args.getString("checkInCode") : null;
        // Missing arguments mean the home screen is not loaded.
        final boolean loadHome = args != null && args.getBoolean("request_to_load_home_fragment", false);
        // A null or empty code shows the no-offers text. Otherwise the resource string is
        // formatted with the code.
        resultTextView.setText(code == null || code.isEmpty()
                ? getString(R.string.no_offers_result_message)
                : getString(R.string.scan_product_result_code, code));

        doneButton.setOnClickListener(v -> {
            // Done has three outcomes. If the scan started from home and the host is MainActivity,
            // it loads home. If the host is MainActivity otherwise, it goes back to the point
            // scanner with its header.
            if (loadHome && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).loadHomeFragment(getParentFragmentManager());
            } else if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).replaceFragment(new PointScannerFragment(), "PointScannerFragment",
                        getString(R.string.scan_points_page_header));
            } else if (getActivity() != null) {
                // Any other host that is still attached is finished.
                getActivity().finish();
            }
        });
        return root;
    }
}
