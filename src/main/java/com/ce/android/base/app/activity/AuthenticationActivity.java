/*
 * Hosts the sign-in, sign-up and password-reset fragments in one container and swaps them on
 * request. onCreate reads the requested screen from the launching intent, but opens a fragment
 * only when the application holds no authentication session. Each fragment reports back through
 * the shared baseFragmentStatusListener. A successful sign-in broadcasts locally, returns
 * RESULT_OK and finishes. A successful sign-up moves to sign-in, and link requests switch screens.
 * Back, the layout's back button and any menu item all finish the activity, which then plays the
 * back transition.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Authentication activity which hosts the signIn,signUp and resetRequest fragments.
 */

public class AuthenticationActivity extends AppCompatActivity {
    /**
     * Stays null when the intent carries no AUTHENTICATION_KEY extra, and onCreate then falls back
     * to sign-in.
     */
    protected String authenticationType = null;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private TextView activityTitle;
    /**
     * Cleared once onCreate has opened its first fragment, and left true when a session already
     * existed and nothing was opened.
     */
    private boolean isFirstTime = true;
    /**
     * The same listener object is handed to every fragment this activity creates. It is also
     * handed to a SignInFragment found already attached under its tag, so all callbacks land here.
     */
    private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean isSuccessful, boolean isSignUp, String signUpEmail) {

            switch (processType) {
                case SIGN_IN:
                    if (isSuccessful) {
                        // The "open_sign_in_success" broadcast goes through LocalBroadcastManager,
                        // so only receivers in this process see it. It is sent before the result
                        // is set and the activity finishes.
                        Intent intent = new Intent().setAction("open_sign_in_success");
                        LocalBroadcastManager.getInstance(AuthenticationActivity.this).sendBroadcast(intent);
                        // The caller that started this activity for a result gets RESULT_OK plus
                        // an "Authentication" extra set to true. A sign-in failure sets no result
                        // and keeps the screen open.
                        Intent intentToReloadOrderBase = new Intent();
                        intentToReloadOrderBase.putExtra("Authentication", true);
                        setResult(Activity.RESULT_OK, intentToReloadOrderBase);
                        finish();
                    }
                    break;
                case SIGN_UP:
                    if (isSuccessful) {
                        // Passes the sign-up flag and email on to the sign-in fragment as its
                        // arguments. This does nothing if a SignInFragment is already attached
                        // under its tag.
                        openSignInFragment(isSignUp, signUpEmail);
                    }
                    break;
            }
        }

        @Override
        public void requestLoadFragment(BaseFragment.LinkType linkType) {
            // The two forgot-password links differ only in which return screen is stored in the
            // reset fragment's arguments.
            switch (linkType) {
                case SIGN_IN:
                    openSignInFragment(false, null);
                    break;
                case SIGN_UP:
                    openSignUpFragment();

                    break;
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(true);
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_authentication);
        // Must follow setContentView, since it looks up views in the layout. It must also come
        // before any open method, because those write to activityTitle.
        setActionbar();

        //Extract the authentication type, whether Sign in or Sign Up
        Bundle extras = getIntent().getExtras();
        // The match below ignores case, so "sign_up" opens sign-up, while an unknown value such as
        // "REGISTER" falls to the sign-in default.
        if (extras != null && extras.containsKey("AUTHENTICATION_KEY")) {
            authenticationType = extras.getString("AUTHENTICATION_KEY");
        }
        if (incentivioAplication.getAuthenticationSession() == null) {
            if (authenticationType != null && authenticationType.equalsIgnoreCase("SIGN_IN")) {
                openSignInFragment(false, null);
            } else if (authenticationType != null && authenticationType.equalsIgnoreCase("SIGN_UP")) {
                openSignUpFragment();
            } else if (authenticationType != null && authenticationType.equalsIgnoreCase("FORGOT_PASSWORD")) {
                openResetPasswordFragment(false);
            } else {
                openSignInFragment(false, null);
            }
            isFirstTime = false;
        }
    }

    /**
     * Method to set the customized action bar for the authentication activity.
     */
    public void setActionbar() {
        // Hides the platform action bar; the back button and title come from the activity's own
        // layout instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImageButton backButton = findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        activityTitle = findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(AuthenticationActivity.this, activityTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
    }

    /**
     * Method which is executed to open the sign in fragment.
     */
    public void openSignInFragment(boolean isSignUp, String signUpEmail) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Re-attaches this activity's listener to a SignInFragment already held by the
        // FragmentManager, because the block below skips creating a new one in that case.
        if (fragmentManager.findFragmentByTag("SignInFragment") instanceof SignInFragment) {
            ((SignInFragment) fragmentManager.findFragmentByTag("SignInFragment")).setBaseFragmentStatusListener(baseFragmentStatusListener);
        }
        // Only builds a fragment when none carries the tag. Repeated requests while sign-in is
        // shown change neither its arguments nor the title.
        if (fragmentManager.findFragmentByTag("SignInFragment") == null) {
            SignInFragment signInFragment = new SignInFragment();
            signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle args = new Bundle();
            args.putBoolean("isSignUp", isSignUp);
            args.putString("signUpEmail", signUpEmail);
            signInFragment.setArguments(args);

            if (isFirstTime) {
                // commitAllowingStateLoss lets the replace go through even after the activity's
                // state has been saved, as can happen from a fragment callback. The cost is that
                // the change may be lost if that state is later restored.
                fragmentManager.beginTransaction().
                        replace(R.id.sign_in_container, signInFragment, "SignInFragment").commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().
                        replace(R.id.sign_in_container, signInFragment, "SignInFragment").commitAllowingStateLoss();
            }
            // Writes both the window title and the custom title view, since the platform action
            // bar is hidden.
            setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
            activityTitle.setText(CommonUtils.getFormattedText(getResources().getString(R.string.fragment_sign_in_title_text)));
        }
    }

    /**
     * Method which opens up the sign up fragment.
     */
    private void openSignUpFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same tag guard as sign-in. Unlike sign-in, no existing SignUpFragment gets the listener
        // re-attached.
        if (fragmentManager.findFragmentByTag("SignUpFragment") == null) {
            SignUpFragment signUpFragment = new SignUpFragment();
            signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);

            if (isFirstTime) {
                // Plain commit() throws IllegalStateException if called after the activity's state
                // has been saved.
                fragmentManager.beginTransaction().
                        replace(R.id.sign_in_container, signUpFragment, "SignUpFragment").commit();
            } else {
                fragmentManager.beginTransaction().
                        replace(R.id.sign_in_container, signUpFragment, "SignUpFragment").commit();
            }
            setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
            activityTitle.setText(CommonUtils.getFormattedText(getResources().getString(R.string.fragment_sign_up_title_text)));
        }
    }

    /**
     * Method which opens up the reset password fragment.
     *
     * @param isFromSignUp whether the reset was requested from the sign up screen
     */
    private void openResetPasswordFragment(boolean isFromSignUp) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("RequestPasswordResetFragment") == null) {
            RequestPasswordResetFragment fragment = new RequestPasswordResetFragment();
            fragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            Bundle args = new Bundle();
            // The return-target string tells the reset fragment which screen the request came
            // from.
            if (isFromSignUp) {
                args.putString("req_pwd_reset_frg_key_return_frg",
                        "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                args.putString("req_pwd_reset_frg_key_return_frg",
                        "req_pwd_reset_frg_return_frg_sign_in");
            }
            fragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.sign_in_container, fragment, "RequestPasswordResetFragment")
                    .commit();
            setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
            activityTitle.setText(CommonUtils.getFormattedText(getResources().getString(R.string.
                    fragment_request_password_reset_title_text)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, goes through onBackPressed and so finishes the
        // activity.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        // The upward transition from CommonUtils runs after each launch, so it replaces the
        // default animation.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(AuthenticationActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(AuthenticationActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes instead of popping fragments; none of the replace transactions are
        // added to the back stack.
        finish();
    }

    @Override
    public void finish() {
        // finish() is the single exit path, so every way out plays the back transition.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(AuthenticationActivity.this);
    }
}
