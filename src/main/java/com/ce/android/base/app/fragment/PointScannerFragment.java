/*
 * Barcode scanning screen for earning points, built on `BarCodeScannerFragment`. A manual-entry
 * button opens `ManualPointScanActivity` instead of scanning. Each time the fragment resumes, it
 * registers a callback that takes the scanned text and replaces the content with
 * `ScanProductResultFragment` in the host `MainActivity`, passing along a home-screen flag read
 * from the fragment arguments.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.ManualPointScanActivity;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.google.zxing.Result;

/**
 * This uses the zxing library to scan a barcode to earn points.
 */
public class PointScannerFragment extends BarCodeScannerFragment {

    private static final String TAG = "PointScannerFragment";

    private View mRoot;
    private Button haveAProblemButton;
    /**
     * Copied into the result screen's arguments. Stays false when the argument is absent.
     */
    private boolean isRequestedToLoadHomeFragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating View");

        mRoot = inflater.inflate(R.layout.scan_points, container, false);
        haveAProblemButton = mRoot.findViewById(R.id.doManualButton);
        haveAProblemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent manualScan = new Intent(getActivity(), ManualPointScanActivity.class);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                getActivity().startActivity(manualScan);
            }
        });

        Bundle requestBundle = getArguments();
        // When arguments exist but lack the key, the field keeps its false default.
        if (requestBundle != null && requestBundle.containsKey("request_to_load_home_fragment")) {
            isRequestedToLoadHomeFragment = requestBundle.getBoolean("request_to_load_home_fragment", false);
        }

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume. The cast assumes the host is `MainActivity`; any other host
        // throws a ClassCastException when a result arrives.
        setmCallBack(new IResultCallback() {
            @Override
            public void result(Result result) {
                MainActivity activity = (MainActivity) getActivity();
                ScanProductResultFragment frag = new ScanProductResultFragment();
                Bundle frag_bundle = new Bundle();
                // The scanned result's text is passed as the check-in code.
                frag_bundle.putString("checkInCode", result.toString());
                frag_bundle.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);
                frag.setArguments(frag_bundle);
                activity.replaceFragment(frag, TAG, "CONTENT");
            }
        });
    }
}
