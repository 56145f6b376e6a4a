/*
 * Shows the user's point total with an animated count-up, plus a button that opens the video
 * detail screen. On each resume it asks the point service for a summary. The service answers
 * through this activity, which registers itself as listener in onCreate and unregisters in
 * onDestroy. A successful reply scales the raw total down by 1000 and starts a CountDownTimer; its
 * ticks display the elapsed share of the total until the exact value is shown at the end.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

import java.util.Locale;

public class RainForestTrustActivity extends CustomActionBarActivity implements PointSummaryListener {
    private TextView tvPoints;
    private PointService pointService;
    /**
     * Points after the service's raw total is divided by 1000. It is set to zero after an error or
     * a null reply.
     */
    private double totalOriginalPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rain_forest_trust);

        setTitle(getResources().getString(R.string.activity_rainforest_trust_title_text));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointSummaryListener(this);
        }

        tvPoints = (TextView) findViewById(R.id.tv_points);
        TextView tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        TextView tvTitle2 = (TextView) findViewById(R.id.tv_title2);
        TextView tvTitle3 = (TextView) findViewById(R.id.tv_title3);
        Button btnDetails = (Button) findViewById(R.id.btn_details);

        CommonUtils.setTextViewStyle(getApplicationContext(), btnDetails, TextViewUtils.TextViewTypes.BUTTON);

        Typeface tfPoints = Typeface.createFromAsset(getAssets(), "fonts/Cochin-Bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-Regular.ttf");

        tvPoints.setTypeface(tfPoints);

        tvTitle1.setTypeface(tfRegular);

        tvTitle2.setTypeface(tfRegular);

        tvTitle3.setTypeface(tfRegular, Typeface.ITALIC);

        btnDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the static flag so that the detail screen opens with its thumbnail rather
                // than starting the player at once.
                RainForestDetailViewActivity.isFullScreen = false;

                Intent intent = new Intent(RainForestTrustActivity.this, RainForestDetailViewActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Chooses how long the count-up runs and how often it ticks, based on the point total. Smaller
     * totals get a larger divisor and so a longer run per point. For example, 4.2 points use
     * divisor 1000, a 4200 ms run and 30 ms ticks, while 10 points use divisor 10, a 100 ms run
     * and 1 ms ticks.
     */
    private void loadConfirmValues() {
        double dividor;
        if (totalOriginalPoints < 3) {
            dividor = 2000;
        } else if (totalOriginalPoints < 5) {
            dividor = 1000;
        } else {
            dividor = 10;
        }

        final double divisor = dividor;
        final double points = totalOriginalPoints;
        // The run length is points times divisor, so a total of zero gives a zero-length timer
        // that goes straight to onFinish and shows 0.00.
        final long millisInFuture = (long) (points * divisor);

        long countDownInterval = 1;
        if (points < 1) {
            countDownInterval = 50;
        } else if (points < 3) {
            countDownInterval = 40;
        } else if (points < 5) {
            countDownInterval = 30;
        }

        new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Elapsed time divided by the divisor climbs from near 0 to the total. With a 4200
                // ms run and divisor 1000, 2100 ms remaining shows 2.10. Locale.ENGLISH keeps the
                // decimal separator a dot.
                String Result = String.format(Locale.ENGLISH, "%.2f", ((millisInFuture - millisUntilFinished) / divisor));
                tvPoints.setText(Result);
            }

            public void onFinish() {
                // Shows the exact total at the end, since the last tick may fall short of it.
                String Result = String.format(Locale.ENGLISH, "%.2f", points);
                tvPoints.setText(Result);
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadPointSummary() {
        // With no connection, the no-internet dialog is shown. An exception thrown while sending
        // the request shows the generic error dialog. The result itself arrives later in
        // pointSummarySuccess or pointSummaryError.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (pointService != null) {
                try {
                    pointService.getPointSummary();
                } catch (IncentivioException e) {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void pointSummarySuccess(PointSummaryResponse pointSummaryResponse) {
        if (pointSummaryResponse != null) {
            // For example, a raw total of 4200 becomes 4.2.
            totalOriginalPoints = (pointSummaryResponse.getTotalOriginalpoints() / 1000.0);
            loadConfirmValues();
        } else {
            // No timer starts in this branch, so the points text keeps whatever it showed before.
            totalOriginalPoints = 0;
        }
    }

    @Override
    public void pointSummaryError(IncentivioException e) {
        totalOriginalPoints = 0;
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the count-up replays each time the screen comes back.
        loadPointSummary();
    }

    @Override
    protected void onDestroy() {
        if (pointService != null) {
            pointService.setPointSummaryListener(null);
        }
        super.onDestroy();
    }
}
