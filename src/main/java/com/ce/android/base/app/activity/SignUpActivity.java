/*
 * Hosts the sign-up form: it styles the framework action bar when one exists, then adds
 * SignUpFragment only after AppConfigLoader calls back. Back and Up both return to
 * StarterActivity, and starts and finishes add screen transitions.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.AppConfigLoader;
import com.ce.android.base.app.util.CommonUtils;

/**
 * Class to handle Sign Up
 */
public class SignUpActivity extends AppCompatActivity {

    private static final String TAG = "SignUpActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // getActionBar() is the framework action bar, which an AppCompat theme may not provide, so
        // its styling is skipped when it is null.
        if(getActionBar()!=null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            CommonUtils.centerActionBarTitle(this);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));
        }
        // the form reads the app config as it is made: it is added once the config has come (or its request has failed)
        AppConfigLoader.load(this, () -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // After a recreation the restored fragment is found by tag and a second copy is not
            // added.
            SignUpFragment signUpFragment = (SignUpFragment)fragmentManager.findFragmentByTag("SignUpFragment");
            if(signUpFragment == null) {
                // The callback can arrive after the activity state is saved, when commit() would
                // throw IllegalStateException; commitAllowingStateLoss avoids that, at the cost of
                // the transaction not being kept in the saved state.
                fragmentManager.beginTransaction().replace(R.id.activity_sign_up_content_frame, new SignUpFragment(), "SignUpFragment").commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intentStarter = new Intent(SignUpActivity.this, StarterActivity.class);
        // CLEAR_TOP reuses a StarterActivity already in the task and removes the activities above
        // it, instead of stacking a new one.
        intentStarter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    
        startActivity(intentStarter);
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up takes the same path as back.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }
    
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
