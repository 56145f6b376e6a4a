/*
 * Drives the app's account screens through Robolectric against the backend object inherited from
 * AppTestCase, and checks both what the screens show and what the backend recorded. Each test
 * launches activities and types and clicks through helpers such as launch, next, type and click.
 * It then idles ServiceHarness so that pending responses and UI work run before each assertion.
 * Tests that change the seeded appCompatibility or appConfig nodes put the original values back in
 * a finally block, and the resent-code test resets its user's fields at the end. The private
 * helpers find the current dialog, read its visible text, click by label, sign out through the
 * drawer and query the backend with a bearer token.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.SignUpActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Account jobs: app config, sign up, verification, sign in, forgot password, sign out. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void appConfigAndForceUpgrade() {
        // The appCompatibility node is changed in place, so its original versions are kept here
        // for the finally block to restore.
        ObjectNode compatibility = (ObjectNode) backend.seed().get("appCompatibility");
        String minimum = compatibility.get("minimumVersion").asText();
        String recommended = compatibility.get("recommendedVersion").asText();
        try {
            // Raising only the recommended version brings up the optional-update dialog, which
            // offers Later and keeps the session after it is dismissed.
            compatibility.put("recommendedVersion", "9.0.0");
            Activity main = signIn("sam@example.com", "Sam12345");
            // Signing in has loaded the app config, and its account verification method is read
            // back through the application instance.
            assertEquals("EMAIL_CODE", IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs()
                    .getClientConfig().getUserAccountVerification().getMethod());
            View dialog = latestDialog();
            String text = viewText(dialog);
            assertTrue(text, text.contains("A new version of the app is available."));
            clickIn(dialog, "Later");
            assertFalse(dialog.isShown());
            assertNotNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());

            // the user leaves; with the minimum raised, the next start (auto sign-in) must force the update
            main.finish();
            // Destroys the finished activity explicitly so its teardown runs before the next
            // start.
            new android.app.Instrumentation().callActivityOnDestroy(main);
            compatibility.put("minimumVersion", "9.0.0");
            // Each next call follows the activity that the previous screen started, so the auto
            // sign-in is followed from the start page through sign-in to the screen after it.
            Activity again = next(next(launch(StarterActivity.class)));
            assertTrue(again instanceof MainActivity);
            dialog = latestDialog();
            text = viewText(dialog);
            // A forced update offers no Later choice.
            assertTrue(text, text.contains("no longer supported") && !text.contains("Later"));
            clickIn(dialog, "Update");
            // the store page opens and the session ends
            java.util.List<String> started = new java.util.ArrayList<>();
            // getNextStartedActivity removes each intent it returns, so this loop drains every
            // start recorded on the main screen. View intents are kept as action plus data, and
            // explicit ones as the class's short name.
            for (Intent i; (i = shadowOf(again).getNextStartedActivity()) != null; ) {
                started.add(i.getAction() != null ? i.getAction() + " " + i.getData() : i.getComponent().getShortClassName());
            }
            assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " market://details?id=com.ce.android.brand.mahanafresh"));
            assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
        } finally {
            // Runs even when an assertion fails, because the seed node was changed in place.
            compatibility.put("minimumVersion", minimum);
            compatibility.put("recommendedVersion", recommended);
        }
    }

    @Test
    public void signUpWithTermsBirthDateAndAllergies() {
        StarterActivity starter = launch(StarterActivity.class);
        click(starter, "Sign up");
        Activity signUp = next(starter);
        assertTrue(signUp instanceof SignUpActivity);
        type(signUp, R.id.firstName, "Leilani");
        type(signUp, R.id.lastName, "Akana");
        type(signUp, R.id.email, "leilani@example.com");
        type(signUp, R.id.fragment_sign_up_phone_number_masked_edit_text, "3035550199");
        type(signUp, R.id.password, "Aloha123!");
        type(signUp, R.id.confirmPassword, "Aloha123!");

        // terms of use: open, accept, come back
        reachable(signUp.findViewById(R.id.termOfUse)).performClick();
        ServiceHarness.idle();
        // The terms screen is started for a result. The test builds it from the captured intent
        // and later hands its result back with receiveResult, because the second activity is not
        // run on its own.
        Intent termsIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
        TermsOfUseActivity terms = org.robolectric.Robolectric.buildActivity(TermsOfUseActivity.class, termsIntent).setup().get();
        reachable(terms.findViewById(R.id.check_box_terms_of_use_layout)).performClick();
        // Leaving the terms screen by back sets its result code and intent, which are read on the
        // next line.
        terms.onBackPressed();
        shadowOf(signUp).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        ServiceHarness.idle();
        // The checked box on the sign-up screen shows that the terms result was received.
        assertTrue(((android.widget.CheckBox) signUp.findViewById(R.id.termsAndCondition)).isChecked());

        // birth date from the date picker
        pickDate(signUp, R.id.dob, 1995, 6, 14);

        // allergies from the bottom sheet
        reachable(signUp.findViewById(R.id.edit_allergies)).performClick();
        ServiceHarness.idle();
        // The allergies picker is a dialog: its GLUTEN row is chosen, then Done closes it.
        View sheet = latestDialog();
        clickIn(sheet, "GLUTEN");
        clickIn(sheet, "Done");

        reachable(signUp.findViewById(R.id.sighUpButton)).performClick();
        ServiceHarness.idle();
        assertEquals("You signed up successfully", ShadowToast.getTextOfLatestToast());
        Activity signIn = next(signUp);
        assertTrue(signIn instanceof SignInActivity);
        assertEquals("Please verify your account with the link or code we sent you.", ((TextView) signIn.findViewById(R.id.emailVerification)).getText().toString());
        assertFalse(signIn.findViewById(R.id.et_code).isShown()); // the code is entered in the code sheet

        ObjectNode user = backend.findUserByEmail("leilani@example.com");
        assertNotNull(user);
        assertEquals("Leilani", user.path("firstName").asText());
        // Only the digits are compared, so any mask formatting in the stored phone number is
        // ignored.
        assertEquals("3035550199", user.path("phoneNumber").asText().replaceAll("[^0-9]", ""));
        // For the date picked as 1995, 6, 14, either padding of the stored month and day is
        // accepted.
        assertTrue(user.path("dateOfBirth").asText(), user.path("dateOfBirth").asText().startsWith("1995-7-14")
                || user.path("dateOfBirth").asText().startsWith("1995-07-14"));
        assertEquals("GLUTEN", user.path("extendedAttributes").path("ALLERGIES").asText());
        assertFalse(user.path("verified").asBoolean());

        // once verified (the emailed link), the new account signs in
        user.put("verified", true);
        Activity main = signIn("leilani@example.com", "Aloha123!");
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void verifyAccountWithResentCode() {
        // a first start: the sign-in screen fetches the app config itself (verification by emailed code)
        Activity signIn = signInScreen("new.user@example.com", "Welcome1");
        reachable(signIn.findViewById(R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        View sheet = null;
        // Scans the sign-in screen's fragments for the verification bottom sheet and takes its
        // dialog's decor view, so the code field and links are searched inside the sheet's own
        // window.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) signIn).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ce.android.base.app.fragment.AccountVerificationBottomSheetFragment) {
                sheet = ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        assertNotNull("no code sheet", sheet);
        // The code from before the resend, compared below to show that a new one was issued.
        String oldCode = backend.findUserByEmail("new.user@example.com").path("verificationCode").asText();

        // Advances 31 seconds of scheduler time before the resend link is tapped.
        ServiceHarness.idleFor(31000);
        reachable(sheet.findViewById(R.id.tv_resend_code_text)).performClick();
        ServiceHarness.idle();
        String code = backend.findUserByEmail("new.user@example.com").path("verificationCode").asText();
        assertNotEquals(oldCode, code);

        ((TextView) sheet.findViewById(R.id.et_code)).setText(code);
        reachable(sheet.findViewById(R.id.tv_proceed)).performClick();
        ServiceHarness.idle();
        assertTrue(backend.findUserByEmail("new.user@example.com").path("verified").asBoolean());

        // A second tap on sign-in after verification reaches the main screen.
        reachable(signIn.findViewById(R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        assertTrue(next(signIn) instanceof MainActivity);
        // Puts the account back to unverified with a fixed code once the test has passed.
        backend.findUserByEmail("new.user@example.com").put("verified", false).put("verificationCode", "123456");
    }

    @Test
    public void signInRememberMeAutoSignInAndTokenRefresh() throws Exception {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        assertTrue(main instanceof MainActivity);
        // The saved preferences are read as a whole and must not contain the password text.
        assertFalse("password saved in plain text", savedPreferences().contains("Passw0rd!"));
        IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();
        String firstToken = app.getAuthenticationSession().getAccessToken();
        // The first token is accepted by an authenticated GET on the user-accounts path.
        assertEquals(200, status("/incentivio-mobile-api/useraccounts", firstToken));

        // token refresh: the alarm set at sign-in fires the refresh broadcast
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The sign-in scheduled an alarm, and sending its PendingIntent fires the refresh
        // broadcast at once instead of waiting for the alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        ServiceHarness.idle();
        String refreshed = app.getAuthenticationSession().getAccessToken();
        // A new token replaces the first one, and the refreshed token is accepted by the same
        // path.
        assertNotEquals(firstToken, refreshed);
        assertEquals(200, status("/incentivio-mobile-api/useraccounts", refreshed));

        // remember me + auto sign-in: the next start goes to sign in and signs in by itself
        app.clearAuthenticationSession();
        StarterActivity starter = launch(StarterActivity.class);
        Activity signIn = next(starter);
        assertTrue(signIn instanceof SignInActivity);
        // The email field is filled from the remembered account before the screen moves on by
        // itself.
        assertEquals("jane@example.com", ((TextView) signIn.findViewById(R.id.email)).getText().toString());
        Activity home = next(signIn);
        assertTrue(home instanceof MainActivity);
        assertNotNull(app.getAuthenticationSession());
    }

    @Test
    public void forgotPasswordFromSignInLink() {
        Activity signIn = signInWithForgotPasswordTapped();
        Activity reset = next(signIn);
        // an email the backend doesn't know: the error's text, not its code
        type(reset, R.id.req_pwd_reset_email, "nobody@example.com");
        reachable(reset.findViewById(R.id.req_pwd_reset_submit)).performClick(); // the screen's title says "Reset password" too
        ServiceHarness.idle();
        assertEquals("No account with this email", ((TextView) reset.findViewById(R.id.req_pwd_reset_response)).getText().toString());
        type(reset, R.id.req_pwd_reset_email, "sam@example.com");
        reachable(reset.findViewById(R.id.req_pwd_reset_submit)).performClick();
        ServiceHarness.idle();
        String screen = screenText(reset);
        assertTrue(screen, screen.contains("a password reset link has been sent"));
        // The backend records the reset request on the account.
        assertTrue(backend.findUserByEmail("sam@example.com").path("passwordResetRequested").asBoolean());
    }

    @Test
    public void forgotPasswordLeftBeforeTheAnswer() {
        Activity signIn = signInWithForgotPasswordTapped();
        Activity reset = next(signIn);
        type(reset, R.id.req_pwd_reset_email, "nobody@example.com");
        reachable(reset.findViewById(R.id.req_pwd_reset_submit)).performClick();
        // the user leaves before the backend's error arrives; the answer must not crash the app
        reset.finish();
        // The screen is destroyed before idling, so the pending reset response arrives after it is
        // gone.
        new android.app.Instrumentation().callActivityOnDestroy(reset);
        ServiceHarness.idle();
        // The sign-in screen underneath still shows its link, so the late answer did not take the
        // app down.
        assertTrue(screenText(signIn).contains("Forgot password?"));
    }

    @Test
    public void signOutFromDrawer() throws Exception {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        String token = IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccessToken();
        Activity starter = signOut(main);
        assertTrue(starter instanceof StarterActivity);
        assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
        // Signing out removes the automatic sign-in key from the myPreference store.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("myPreference", Context.MODE_PRIVATE)
                .contains("automatic_sign_in"));
        // The token from before sign-out now gets 401 from the same path.
        assertEquals(401, status("/incentivio-mobile-api/useraccounts", token));
        assertTrue(screenText(starter).contains("Sign in"));
    }

    @Test
    public void signOutAlwaysEndsOnTheStartPageWithTheProgressClosed() {
        // no device registered for push: straight to the start page
        Activity starter = signOut(signIn("jane@example.com", "Passw0rd!"));
        assertTrue(starter instanceof StarterActivity);
        assertSignOutProgressDismissed();

        // a device registered for push, but the unregister service is not connected (yet)
        Activity main = signIn("jane@example.com", "Passw0rd!");
        // commit writes the device id preferences synchronously, so the sign-out below sees a
        // registered device.
        RuntimeEnvironment.getApplication().getSharedPreferences("DeviceIdStore", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "fcm-token-1").putString("deviceUniqueId", "device-1").commit();
        // Reports the service connection held under key 12 as disconnected, so sign-out cannot
        // unregister through it.
        com.ce.android.base.app.util.ServiceConnectionsHolder.getInstance().getServiceConnection(12).onServiceDisconnected(null);
        starter = signOut(main);
        assertTrue(starter instanceof StarterActivity);
        // The main screen still finishes and the session is still cleared without the unregister
        // step.
        assertTrue(main.isFinishing());
        assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
        assertSignOutProgressDismissed();
    }

    @Test
    public void signInErrors() {
        // empty fields: nothing is sent, the fields say what is missing
        Activity signIn = signInScreen("", "");
        reachable(signIn.findViewById(R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        assertEquals("Please enter a valid email", ((TextView) signIn.findViewById(R.id.email)).getError().toString());
        assertEquals("Please enter a valid password", ((TextView) signIn.findViewById(R.id.password)).getError().toString());
        // No session exists, so the empty form did not sign anyone in.
        assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());

        // wrong password: the server's message
        type(signIn, R.id.email, "jane@example.com");
        type(signIn, R.id.password, "wrong");
        reachable(signIn.findViewById(R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        View alert = latestDialog();
        String text = viewText(alert);
        assertTrue(text, text.contains("Bad credentials"));
        clickIn(alert, "OK");
        // After the server's alert is dismissed, the sign-in screen starts nothing.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void signUpErrors() {
        StarterActivity starter = launch(StarterActivity.class);
        click(starter, "Sign up");
        Activity signUp = next(starter);
        // Submitting the empty form marks each missing field with an error.
        reachable(signUp.findViewById(R.id.sighUpButton)).performClick();
        ServiceHarness.idle();
        assertEquals("Please enter your email", ((TextView) signUp.findViewById(R.id.email)).getError().toString());
        assertEquals("Please accept the terms of use",
                ((TextView) signUp.findViewById(R.id.termsAndCondition)).getError().toString());
        assertNotNull(((TextView) signUp.findViewById(R.id.firstName)).getError());

        // all but the birth date the brand requires: nothing is sent
        type(signUp, R.id.firstName, "Jane");
        type(signUp, R.id.lastName, "Again");
        type(signUp, R.id.email, "jane.again@example.com");
        type(signUp, R.id.fragment_sign_up_phone_number_masked_edit_text, "3035550100");
        type(signUp, R.id.password, "Aloha123!");
        type(signUp, R.id.confirmPassword, "Aloha123!");
        ((android.widget.CheckBox) signUp.findViewById(R.id.termsAndCondition)).setChecked(true);
        reachable(signUp.findViewById(R.id.sighUpButton)).performClick();
        ServiceHarness.idle();
        // No backend user exists for this email, so nothing was sent while the date was missing.
        assertNull(backend.findUserByEmail("jane.again@example.com"));
        assertEquals("Please select your date of birth", ((TextView) signUp.findViewById(R.id.dob)).getError().toString());

        // an email already taken: the server's message
        type(signUp, R.id.email, "jane@example.com");
        // Picks a birth date and switches to an email that is already taken.
        pickDate(signUp, R.id.dob, 1990, 3, 12);
        reachable(signUp.findViewById(R.id.sighUpButton)).performClick();
        ServiceHarness.idle();
        String text = viewText(latestDialog());
        assertTrue(text, text.contains("An account with this email already exists"));
        // The existing account's last name is unchanged, so the rejected sign-up wrote nothing
        // over it.
        assertEquals("Doe", backend.findUserByEmail("jane@example.com").path("lastName").asText());
    }

    @Test
    public void signUpFormFollowsTheAppConfigOnAFirstStart() {
        ObjectNode config = (ObjectNode) backend.seed().get("appConfig");
        boolean disabled = config.get("signUpPreferenceDisabled").asBoolean();
        try {
            // With the flag on, the sign-up preferences section is hidden while the form fields
            // stay visible; the finally block restores the flag.
            config.put("signUpPreferenceDisabled", true);
            StarterActivity starter = launch(StarterActivity.class);
            click(starter, "Sign up");
            Activity signUp = next(starter);
            assertTrue(signUp.findViewById(R.id.email).isShown());
            assertFalse(signUp.findViewById(R.id.layout_signup_pref).isShown());
        } finally {
            config.put("signUpPreferenceDisabled", disabled);
        }
    }

    // ---- helpers

    private static Activity signInScreen(String email, String password) {
        // Opens sign-in from a fresh start page and fills both fields without submitting, so
        // callers choose when to tap the button. Empty strings leave the fields blank.
        StarterActivity starter = launch(StarterActivity.class);
        click(starter, "Sign in");
        Activity signIn = next(starter);
        type(signIn, R.id.email, email);
        type(signIn, R.id.password, password);
        return signIn;
    }

    /** Start page → Sign in → "Forgot password?": returns the sign-in screen, which opened the reset screen. */
    private static Activity signInWithForgotPasswordTapped() {
        StarterActivity starter = launch(StarterActivity.class);
        click(starter, "Sign in");
        Activity signIn = next(starter);
        // The click only starts the reset screen; callers reach it with next on the returned
        // sign-in screen.
        click(signIn, "Forgot password?");
        return signIn;
    }

    /** Drawer → Sign out → OK; returns the start page the app opens. */
    private static Activity signOut(Activity main) {
        // Opens the drawer from the menu button.
        reachable(main.findViewById(R.id.main_menu_button)).performClick();
        // the drawer slides open as frames are drawn
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // Forty draws with 16 ms idles between them, about 640 ms of frames, let the drawer's
        // slide animation run before its rows are looked up.
        for (int i = 0; i < 40; i++) {
            main.getWindow().getDecorView().draw(canvas);
            ServiceHarness.idleFor(16);
        }
        // the sign-out button is at the end of the drawer's list
        android.widget.ListView drawer = main.findViewById(R.id.main_drawer_list);
        // Selecting the last position scrolls the sign-out row into the list, and the extra draw
        // lays it out so that click can find its text.
        drawer.setSelection(drawer.getCount() - 1);
        main.getWindow().getDecorView().draw(canvas);
        ServiceHarness.idle();
        click(main, "Sign out");
        View dialog = latestDialog();
        assertTrue(viewText(dialog).contains("Are you sure you want to sign out?"));
        clickIn(dialog, "OK");
        // Tapping OK starts the next screen, which is returned as the start page.
        return next(main);
    }

    /** The sign-out's progress dialog (the latest one shown) was dismissed, not left open or only hidden. */
    private static void assertSignOutProgressDismissed() {
        android.app.ProgressDialog progress = null;
        // Keeps the last ProgressDialog in the shown list, so when a test signs out more than once
        // only the most recent dialog is checked.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.app.ProgressDialog) {
                progress = (android.app.ProgressDialog) shown;
            }
        }
        assertNotNull("no progress dialog", progress);
        assertTrue(shadowOf(progress).hasBeenDismissed());
    }

    /** The dialog shown last that is still on screen (progress dialogs come and go in between). */
    private static View latestDialog() {
        Dialog dialog = null;
        // Up to 50 rounds. Each round idles the harness and then keeps the last shown dialog that
        // is still showing. The loop stops on the first round that finds one, and the assertion
        // below fails if none ever appears.
        for (int wait = 0; wait < 50 && dialog == null; wait++) {
            ServiceHarness.idle(); // the answer may still be on its way
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown.isShowing()) {
                    dialog = shown;
                }
            }
        }
        assertNotNull("no dialog on screen", dialog);
        // Returns the decor view so that callers search the dialog's own window, not the
        // activity's.
        return dialog.getWindow().getDecorView();
    }

    /**
     * Joins the text of every shown, non-empty TextView under root, one per line; hidden or empty
     * views add nothing.
     */
    private static String viewText(View root) {
        StringBuilder out = new StringBuilder();
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown() && view.getText().length() > 0) {
                out.append(view.getText()).append('\n');
            }
        }
        return out.toString();
    }

    private static void clickIn(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            // contentEquals compares against the CharSequence directly, and only visible views can
            // match.
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = view;
                // Climbs from the matched text to the nearest ancestor with a click listener,
                // since a label often sits inside a clickable row. If no view has a listener, the
                // climb stops at the root.
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                reachable(target).performClick();
                ServiceHarness.idle();
                // Only the first matching view is clicked.
                return;
            }
        }
        // The failure message lists the visible text so that a wrong label is easy to spot.
        throw new AssertionError("no \"" + text + "\" in:\n" + viewText(root));
    }

    /** The stand-in's answer to an authenticated GET with this token. */
    private static int status(String path, String token) {
        try {
            // Builds the URL from the backend's base URL plus the path and sends a GET with the
            // token as a bearer credential.
            HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + path).openConnection();
            http.setRequestProperty("Authorization", "Bearer " + token);
            // getResponseCode performs the request, and a 401 or other error status comes back as
            // a value rather than an exception.
            int code = http.getResponseCode();
            http.disconnect();
            return code;
        } catch (java.io.IOException e) {
            // I/O failures become assertion errors, so the calling test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }
}
