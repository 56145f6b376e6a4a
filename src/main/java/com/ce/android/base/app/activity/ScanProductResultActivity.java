/*
 * Shows the result of a check-in scan: on creation it reads a "checkInCode" extra and either
 * writes it into the result text or shows a dialog whose OK closes the screen. Location updates
 * run only while the screen is in the foreground, and every exit goes through finish, which adds
 * the back transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;

/**
 * To show the check in result.
 */
public class ScanProductResultActivity extends Activity {
    
    private static final String TAG = "ScanProductResultActivity";

    private ProgressBar imageLoadingProgressBar;
    
    private ProgressBar progressBar;
    
    private TextView noResultNotificationTextView;
    
    private TextView resultTextView;
    
    private ImageView imageView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_product_result);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.transparent_back_button);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        setTitle(R.string.scan_product_result_page_header);
        noResultNotificationTextView = (TextView)findViewById(R.id.noResultNotification);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        resultTextView = (TextView)findViewById(R.id.scanProductResultNotification);
        imageView = (ImageView)findViewById(R.id.resultImage);
        imageLoadingProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        CommonUtils.centerActionBarTitle(this);
        // Only on API 19 and above (greater than JELLY_BEAN_MR2, which is API 18) are the home
        // icon and logo hidden; older versions keep the icon set above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
        Bundle bundle = getIntent().getExtras();
        
        // A missing extras bundle and a bundle without the key both lead to the error dialog.
        if(bundle==null || bundle.containsKey("checkInCode")==false){
            // a dialog needs the activity's window, not the application context
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage("Invalid Check In Code");
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing from the dialog goes through the overridden finish, so the back
                    // transition runs here too.
                    ScanProductResultActivity.this.finish();
                    
                }
            });
            alert.show();
        } else {
            // The code is passed as the format argument of the scan_product_result_code string
            // resource.
            resultTextView.setText(getString(R.string.scan_product_result_code, bundle.getString("checkInCode")));
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume and stopped in onPause, so updates run only while this screen is
        // in the foreground.
        LocationUtil.getInstance().startLocationUpdates();
    }
    
    @Override
    protected void onPause() {
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up goes to the parent activity declared for this screen in the manifest, not to
                // whatever screen opened it.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
       // Back skips the default handling and calls finish directly, which gives the same back
       // transition as every other exit.
       this.finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
