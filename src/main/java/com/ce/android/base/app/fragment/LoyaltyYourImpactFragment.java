/*
 * Shows a loyalty card with the user's confirmed point balance and a formatted total of original
 * points, each fetched asynchronously from the point service. The service is taken once in
 * onCreate. The fragment registers itself as balance and summary listener in onResume and clears
 * both in onPause, so callbacks reach it only while it is resumed. Each load hides its number and
 * shows a progress layout, and the matching success or error callback swaps them back, falling
 * back to "0" on a null response, a thrown exception or a service error. Error descriptions of
 * invalid_token or unauthorized, in any case, trigger the auth-failure navigation.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import java.text.DecimalFormat;

/**
 * Fragment showing the user's point balance and point summary.
 */
public class LoyaltyYourImpactFragment extends BaseFragment implements PointBalanceListener, PointSummaryListener {


    /*
     *  UI
     */
    private TextView pointBalanceTextView;
    private TextView pointTextBalanceTextView;
    private TextView pointSummeryTextView;


    private LinearLayout pointBalanceProgressLayout;
    private LinearLayout pointSummeryProgressLayout;


    /*
     * SDK
     */
    private PointService pointService;

    /*
     * Constants
     */
    private static final String TAG = "LoyaltyYourImpactFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pointService may be null here; every later use is guarded by a null check, and with no
        // service nothing is loaded.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_loyalty_your_impact_card, container, false);

        pointBalanceTextView = (TextView) rootView.findViewById(R.id.serving_points);
        pointTextBalanceTextView = (TextView) rootView.findViewById(R.id.serving_points_text);
        pointSummeryTextView = (TextView) rootView.findViewById(R.id.serving_points_total);

        pointBalanceProgressLayout = (LinearLayout) rootView.findViewById(R.id.image_loading_layout_servins);
        pointSummeryProgressLayout = (LinearLayout) rootView.findViewById(R.id.image_loading_layout_total);

        // Styling runs after the fields are bound, since setFontStylesToTextViews styles three of
        // them directly.
        setFontStylesToTextViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set before the loads start so the callbacks from getPointBalance and
        // getPointSummary reach this fragment.
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
            pointService.setPointSummaryListener(this);
        }
        // Runs on every resume, so returning to the screen fetches both values again.
        loadPointBalance();
        loadPointSummary();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listeners while paused stops service callbacks from updating views of a
        // fragment that is no longer in the foreground.
        if (pointService != null) {
            pointService.setPointBalanceListener(null);
            pointService.setPointSummaryListener(null);
        }
    }

    /**
     * Method to apply text styles and make the bold font for topics
     */
    private void setFontStylesToTextViews(View rootView) {

        // getActivity() is dereferenced directly, which relies on the fragment being attached, as
        // it is during onCreateView.
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointBalanceTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointSummeryTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointTextBalanceTextView, TextViewUtils.TextViewTypes.LABELS);

        // The remaining labels are looked up only locally; textView1, textView2, textView4 and
        // textView5 get bold on top of the LABELS style, textView3 and textView6 keep the plain
        // style, and textView8 is italic.
        TextView textView1 = (TextView) rootView.findViewById(R.id.textView1);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView1, TextViewUtils.TextViewTypes.LABELS);
        textView1.setTypeface(textView1.getTypeface(), Typeface.BOLD);

        TextView textView2 = (TextView) rootView.findViewById(R.id.textView2);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView2, TextViewUtils.TextViewTypes.LABELS);
        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);

        TextView textViewoffersonline = (TextView) rootView.findViewById(R.id.textView3);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textViewoffersonline, TextViewUtils.TextViewTypes.LABELS);

        TextView textViewuseofferonline = (TextView) rootView.findViewById(R.id.textView4);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textViewuseofferonline, TextViewUtils.TextViewTypes.LABELS);
        textViewuseofferonline.setTypeface(textViewuseofferonline.getTypeface(), Typeface.BOLD);

        TextView textViewuseoffer = (TextView) rootView.findViewById(R.id.textView5);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textViewuseoffer, TextViewUtils.TextViewTypes.LABELS);
        textViewuseoffer.setTypeface(textViewuseoffer.getTypeface(), Typeface.BOLD);

        TextView textViewthankyou = (TextView) rootView.findViewById(R.id.textView6);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textViewthankyou, TextViewUtils.TextViewTypes.LABELS);

        TextView textViewwhats2 = (TextView) rootView.findViewById(R.id.textView8);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textViewwhats2, TextViewUtils.TextViewTypes.LABELS_ITALIC);

    }

    /**
     * Method to do call for point balance if internet available.
     */
    private void loadPointBalance() {

        // With no connection a no-internet dialog is shown, and the number and progress visibility
        // are left unchanged.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    // The number is hidden and the spinner shown before the request so the result
                    // callback can swap them back.
                    pointBalanceTextView.setVisibility(View.GONE);
                    pointBalanceProgressLayout.setVisibility(View.VISIBLE);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    // If the request throws synchronously, the view is reset here to show "0" and
                    // the spinner is hidden.
                    pointBalanceTextView.setText("0");
                    pointBalanceTextView.setVisibility(View.VISIBLE);
                    pointBalanceProgressLayout.setVisibility(View.GONE);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }


    /**
     * Method to do call for point summary balance if internet available.
     */
    private void loadPointSummary() {

        // Mirrors loadPointBalance for the summary, so when offline each of the two loads calls
        // displayAlertDialog on its own.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    pointSummeryTextView.setVisibility(View.GONE);
                    pointSummeryProgressLayout.setVisibility(View.VISIBLE);
                    pointService.getPointSummary();
                } catch (IncentivioException e) {
                    pointSummeryTextView.setText("0");
                    pointSummeryTextView.setVisibility(View.VISIBLE);
                    pointSummeryProgressLayout.setVisibility(View.GONE);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Method to handle success case of point balance service
     *
     * @param response
     */
    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse response) {
        if (response != null) {
            // Confirmed points are shown unformatted through String.valueOf, unlike the summary
            // total, which gets grouping separators.
            pointBalanceTextView.setText(String.valueOf(response.getConfirmedPoints()));
        } else {
            Log.d(TAG, "Error occurred while loading point balance. ");
            pointBalanceTextView.setText("0");
        }
        // Visibility is restored in both branches, so the spinner is hidden after every success
        // callback.
        pointBalanceTextView.setVisibility(View.VISIBLE);
        pointBalanceProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Method to handle error case of point balance service
     *
     * @param e
     */
    @Override
    public void onPointBalanceServiceError(IncentivioException e) {
        // The value is reset before the auth check, so the card shows "0" even when navigation
        // follows.
        pointBalanceTextView.setText("0");
        pointBalanceTextView.setVisibility(View.VISIBLE);
        pointBalanceProgressLayout.setVisibility(View.GONE);
        //Checking for authentication failure
        if (e != null && e.getErrorDescription() != null) {
            // Only these two descriptions, compared ignoring case, count as authentication
            // failure; any other error just leaves "0" on screen.
            if (e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized")) {
                CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
            }
        }
    }

    /**
     * Method to handle success case of point summary service
     *
     * @param pointSummaryResponse
     */
    @Override
    public void pointSummarySuccess(PointSummaryResponse pointSummaryResponse) {
        if (pointSummaryResponse != null) {
            // The pattern groups thousands, so 1234567 is formatted as "1,234,567" when the
            // returned format uses a comma as the grouping separator.
            DecimalFormat pattern = CommonUtils.getLocale("#,###,###");
            pointSummeryTextView.setText(String.valueOf(pattern.format(pointSummaryResponse.getTotalOriginalpoints())));
        } else {
            Log.d(TAG, "Error occurred while loading point balance. ");
            pointSummeryTextView.setText("0");
        }

        pointSummeryTextView.setVisibility(View.VISIBLE);
        pointSummeryProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Method to handle error case of point summary service
     *
     * @param e
     */
    @Override
    public void pointSummaryError(IncentivioException e) {
        pointSummeryTextView.setText("0");
        pointSummeryTextView.setVisibility(View.VISIBLE);
        pointSummeryProgressLayout.setVisibility(View.GONE);
        //Checking for authentication failure
        if (e != null && e.getErrorDescription() != null) {
            // Same authentication check as onPointBalanceServiceError, so a failed summary call
            // can also trigger the auth-failure navigation.
            if (e.getErrorDescription().equalsIgnoreCase("invalid_token") || e.getErrorDescription().equalsIgnoreCase("unauthorized")) {
                CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
            }
        }
    }
}
