/*
 * Lets the user type a check-in code by hand and open CheckInResultFragment with it, or switch to
 * the scanning CheckInFragment. Both moves go through the host's replaceFragment, and only
 * MainActivity and FragmentHostActivity hosts are handled. The two navigation flags read from the
 * arguments are forwarded into the next fragment's arguments. The root view is inflated once and
 * reused whenever the view is created again, while styles and listeners are applied each time.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Manual entry fragment used for allowing user manually entry of their check in code
 */

public class CheckInCodeFragment extends Fragment {

    private static final String TAG = "CheckInCodeFragment";
    /**
     * Kept across view recreation so the same layout instance, with whatever it still holds, is
     * returned again instead of a new inflate.
     */
    private View mRoot;
    /**
     * Defaults to true when the arguments do not carry the key; only an explicit value in the
     * arguments changes it.
     */
    private boolean isRequestedToLoadHomeFragment = true;
    private boolean isComingFromCheckoutPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_check_in_code_card, container, false);
        }
        ConstraintLayout constraintLayout = mRoot.findViewById(R.id.check_in_main_layout);
        // Clears any padding on the main layout, all four sides set to zero.
        int padding =0;
        constraintLayout.setPadding(padding,padding,padding,padding);
        // label
        TextView label = (TextView) mRoot.findViewById(R.id.enter_code_caption);
        // The brand's FlyPie UI flag picks the TITLE text style for the caption; otherwise the
        // LABELS style is used.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()){
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), label, TextViewUtils.TextViewTypes.TITLE);
        }
        else{
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), label, TextViewUtils.TextViewTypes.LABELS);
        }
        // editText
        final EditText checkInCode = (EditText) mRoot.findViewById(R.id.checkin_code_edittext);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), checkInCode, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // Done Btn
        Button doneBtn = (Button) mRoot.findViewById(R.id.done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneBtn, TextViewUtils.TextViewTypes.BUTTON);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If EditText is not empty
                if (checkInCode != null && checkInCode.getText() != null && !checkInCode.getText().toString().isEmpty()) {
                    showCheckInResults(checkInCode.getText().toString());
                    CommonUtils.hideSoftKeyboard(getActivity());
                }
            }
        });

        // Scan Btn
        Button scanBtn = (Button) mRoot.findViewById(R.id.scan_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), scanBtn, TextViewUtils.TextViewTypes.BUTTON);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftKeyboard(getActivity());
                Fragment checkInFragment = new CheckInFragment();
                Bundle bundle = new Bundle();
                // Read at click time, after the arguments below have been parsed, so the scanner
                // receives the flag passed into this fragment.
                bundle.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);
                checkInFragment.setArguments(bundle);
                // A host that is neither MainActivity nor FragmentHostActivity gets no navigation,
                // so the tap has no effect.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).replaceFragment(checkInFragment, TAG, getResources().getString(R.string.check_in_page_header));
                } else if (getActivity() instanceof FragmentHostActivity) {
                    ((FragmentHostActivity) getActivity()).replaceFragment(checkInFragment, TAG, getResources().getString(R.string.check_in_page_header), true, false);
                }
            }
        });

        // Read the navigation flags from the arguments.
        Bundle bundle = getArguments();
        // The containsKey checks keep the field defaults when the arguments omit a key or are
        // missing altogether.
        if (bundle != null && bundle.containsKey("request_to_load_home_fragment")) {
            isRequestedToLoadHomeFragment = bundle.getBoolean("request_to_load_home_fragment", false);
        }

        if (bundle != null && bundle.containsKey("is_coming_from_checkout")) {
            isComingFromCheckoutPage = bundle.getBoolean("is_coming_from_checkout", false);
        }
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // FragmentHostActivity sets the title through its own method; other hosts use the
            // platform action bar only when one is present.
            if (getActivity() instanceof FragmentHostActivity) {
                ((FragmentHostActivity) getActivity()).setActionBarTitle(getString(R.string.check_in_code_page_header));
            } else {
                if (getActivity().getActionBar() != null) {
                    getActivity().getActionBar().setTitle(R.string.check_in_code_page_header);
                }
            }
        }
    }


    private void showCheckInResults(String checkInCode) {
        // Builds the arguments for the result screen: the entered code plus both navigation flags,
        // so that screen can decide where to go next.
        CheckInResultFragment checkInResultFragment = new CheckInResultFragment();
        Bundle b = new Bundle();
        // Pass the check-in code and navigation flags to the result fragment.
        b.putString("checkInCode", checkInCode);
        b.putBoolean("request_to_load_home_fragment", isRequestedToLoadHomeFragment);
        b.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);
        checkInResultFragment.setArguments(b);

        // Replace the current fragment with the result fragment.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).replaceFragment(checkInResultFragment, TAG, getResources().getString(R.string.content));
        } else if (getActivity() instanceof FragmentHostActivity) {
            ((FragmentHostActivity) getActivity()).replaceFragment(checkInResultFragment, TAG, getResources().getString(R.string.content), false, false);
        }
    }
}
