/*
 * Hosts the sign-in form: onCreate starts the app config load, hides the system action bar in
 * favour of a custom title bar, and adds SignInFragment only when the fragment manager does not
 * already hold one. The fragment reports link taps through linkListener, which reacts only to the
 * forgot-password link. Back and Up both send the user to StarterActivity, and every start or
 * finish adds a screen transition.
 */
package com.ce.android.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.util.AppConfigLoader;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Class to handle Sign In
 */
public class SignInActivity extends AppCompatActivity {
    
    private static final String TAG = "SignInActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing null starts the config load with no callback; the form below is added right away
        // without waiting for it.
        AppConfigLoader.load(this, null);

        setContentView(R.layout.activity_sign_in);
        initActionBar();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup finds a fragment the manager restored after recreation, so a second copy
        // is not added over it.
        SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag("SignInFragment");
        if (signInFragment == null) {
            signInFragment = new SignInFragment();
            fragmentManager.beginTransaction().replace(R.id.activity_sign_in_content_frame, signInFragment, "SignInFragment")
                    .commit();
        }
        // Set on every create, for new and restored fragments alike, so link events reach this
        // activity instance.
        signInFragment.setBaseFragmentStatusListener(linkListener);
    }

    /**
     * The sign-in screen's "Forgot password?" link opens the reset screen of AuthenticationActivity.
     */
    private final BaseFragment.BaseFragmentStatusListener linkListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            // Every other link type is ignored, and isProcessSuccessful below does nothing.
            if (linkType == BaseFragment.LinkType.SIGN_IN_SCR_LINK_FORGOT_PWD) {
                // This start goes through the overridden startActivity, so it gets the upward
                // transition.
                startActivity(new Intent(SignInActivity.this, AuthenticationActivity.class)
                        .putExtra("AUTHENTICATION_KEY", "FORGOT_PASSWORD"));
            }
        }

        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccess, boolean restorePurchaseSelected, String userHash) {
        }
    };

    /**
     * Customise action bar as per app's brand
     */
    private void initActionBar() {

        // do not show action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView tvActionBarTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), tvActionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        tvActionBarTitle.setText(getString(R.string.sign_in_title));

        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            tvActionBarTitle.setAllCaps(true);
        }

        ImageButton btnActionBarBackButton = findViewById(R.id.action_bar_back_image_button);

        // The layout's own back button runs the same path as the system back key.
        btnActionBarBackButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        Intent intentStarter = new Intent(SignInActivity.this, StarterActivity.class);
        // The StarterActivity launch carries is_auto_sign_in_skip set to true.
        intentStarter.putExtra("is_auto_sign_in_skip", true);
        startActivity(intentStarter);
        finish();
        // Requested after finish(), which already runs the back transition, so this slide-right
        // pair is the last transition requested on this exit.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up reuses the back path, so both lead to StarterActivity.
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
