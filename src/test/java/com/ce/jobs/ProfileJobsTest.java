/*
 * Drives the app's settings, profile and navigation screens under Robolectric, signing in first,
 * and checks both what the screens show and what the backend stored for the user. Each test finds
 * controls by visible text or view id and clicks them, and idles ServiceHarness after an action
 * whose result it reads next. started and assertHost pop the next recorded activity start from the
 * Robolectric shadow, so every navigation has to be checked in the order it happened or a later
 * check reads the wrong intent. Dialog sheets are found by fragment tag through a recursive search
 * of the fragment manager tree, and web content is checked through the last URL a web view loaded.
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
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Home, settings and profile jobs (8, 30-32, 34, 35, 38, 39). */
public class ProfileJobsTest extends AppTestCase {

    /**
     * Checks the home offer slider's item count and that its first picture really loads, then
     * walks the drawer entries and the bottom tabs. Each entry must start the expected screen: the
     * fragment host with a named tab fragment, or the gift card activity.
     */
    @Test
    public void homeDrawerTabsAndOffersSlider() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        RecyclerView slider = main.findViewById(R.id.main_home_offers_recycler);
        assertTrue(slider.isShown());
        // jane's inbox in the stand-in: 2 messages and 3 offers, of which one is a loyalty reward
        assertEquals(4, slider.getAdapter().getItemCount());
        assertTrue(screenText(main).contains("Welcome to Mahana Fresh"));
        // the first picture comes from the image URL the stand-in gives on its own address, not the placeholder
        assertTrue(backend.seed().path("messages").path(0).path("smallImage").asText().startsWith(backend.url() + "/"));
        android.widget.ImageView picture = slider.getChildAt(0).findViewById(R.id.message_image);
        // The top-left pixel of default_image is the reference. The picture counts as loaded once
        // its own pixel at the same spot differs, which assumes the loaded image does not match
        // the placeholder at that corner.
        int placeholder = ((android.graphics.drawable.BitmapDrawable) main.getDrawable(R.drawable.default_image)).getBitmap().getPixel(0, 0);
        // Polls at most 100 times with a 20 ms pause each, about two seconds plus idling, and
        // stops early as soon as the pixel changes. If it never changes, the assertion below
        // fails.
        for (int wait = 0; wait < 100 && pixel(picture) == placeholder; wait++) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L); // Glide loads on its own threads
            ServiceHarness.idle();
        }
        assertNotEquals(placeholder, pixel(picture));

        reachable(main.findViewById(R.id.main_menu_button)).performClick();
        runFrames(main);
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // The drawer has to be open after the menu click and closed again after a pick, so picking
        // an entry also closes the drawer.
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        pickInDrawer(main, "Settings");
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        // assertHost consumes one recorded start per call, so the drawer picks are asserted one by
        // one right after each pick.
        assertHost(main, "SettingsFragment");
        pickInDrawer(main, "Past orders");
        assertHost(main, "OrdersHistoryFragment");
        pickInDrawer(main, "Gift cards");
        // The drawer's gift card entry opens its own activity instead of the fragment host, so the
        // started component's class name is compared directly.
        assertEquals(GiftCardViewActivity.class.getName(), started(main).getComponent().getClassName());

        click(main, "Order");
        assertHost(main, "StoresTabFragment");
        click(main, "Loyalty");
        assertHost(main, "LoyaltyFragment");
        click(main, "Inbox");
        assertHost(main, "MessagesFragment");
        // The More tab lands on the same SettingsFragment as the drawer's Settings entry.
        click(main, "More");
        assertHost(main, "SettingsFragment");
        click(main, "Gift card");
        assertEquals(GiftCardViewActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Reads the top-left pixel of whatever the view shows right now. The cast assumes a
     * BitmapDrawable, and any other drawable type fails with ClassCastException.
     */
    private static int pixel(android.widget.ImageView view) {
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Edits first name, phone, email marketing, gender, date of birth and dietary preference,
     * saves, and then reads the user record back from the backend to check each field.
     */
    @Test
    public void settingsProfileSavesToTheBackend() {
        Activity settings = openSettings("kai@example.com", "Kai12345");
        assertEquals("Kai", ((TextView) settings.findViewById(R.id.firstName)).getText().toString());
        // kai has no extendedAttributes in the seed
        assertTrue(ShadowDialog.getLatestDialog() == null || !dialogText().contains("Something went wrong"));
        type(settings, R.id.firstName, "Kaiana");
        type(settings, R.id.phone_number, "7205550199");
        reachable(settings.findViewById(R.id.switch_eml_mkt)).performClick();
        reachable(settings.findViewById(R.id.gender)).performClick();
        pickDate(settings, R.id.dob, 1986, 1, 3);
        reachable(settings.findViewById(R.id.edit_dietary_sett)).performClick();
        // Lets the dietary dialog come up before its entries are clicked by text.
        ServiceHarness.idle();
        clickInDialog("VEGAN");
        clickInDialog("Done");
        click(settings, "Save");

        ObjectNode user = backend.findUserByEmail("kai@example.com");
        assertEquals("Kaiana", user.path("firstName").asText());
        assertEquals("7205550199", user.path("phoneNumber").asText());
        // A single click on the gender control is expected to store MALE.
        assertEquals("MALE", user.path("gender").asText());
        // Only the year prefix is checked, so the stored month and day format does not matter. The
        // message shows the full stored value when the check fails.
        assertTrue(user.path("dateOfBirth").asText(), user.path("dateOfBirth").asText().startsWith("1986-"));
        // Extended attributes are stored as upper-case strings, so the switch appears as "TRUE"
        // and not as a JSON boolean.
        assertEquals("TRUE", user.path("extendedAttributes").path("EMAIL_SUBSCRIBE").asText());
        assertEquals("VEGAN", user.path("extendedAttributes").path("DIETARY").asText());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneSignsIn() {
        Activity settings = openSettings("lee@example.com", "Lee12345");
        click(settings, "Change password");
        // "openfragment" is the tag the change-password sheet is shown under. dialogView also
        // searches child fragment managers.
        View sheet = dialogView(settings, "openfragment");
        setText(sheet, R.id.edit_current_pw, "Lee12345");
        setText(sheet, R.id.edit_new_pw, "NewLee12!");
        setText(sheet, R.id.edit_confirm_pw, "NewLee12!");
        reachable(sheet.findViewById(R.id.activity_change_pwd_save_button)).performClick();
        ServiceHarness.idle();
        assertEquals("NewLee12!", backend.findUserByEmail("lee@example.com").path("password").asText());
        // The new password text must not appear anywhere in the app's saved preferences.
        assertFalse("password saved in plain text", savedPreferences().contains("NewLee12!"));

        // The old password must now fail: the helper asserts that no screen opened and that a
        // dialog is showing. Only the new password reaches MainActivity.
        Activity afterOld = signInExpectingToStay("lee@example.com", "Lee12345");
        assertNotNull(afterOld);
        assertEquals("MainActivity", signIn("lee@example.com", "NewLee12!").getClass().getSimpleName());
    }

    @Test
    public void savedDeliveryAddressesEditAndDelete() {
        Activity settings = openSettings("kai@example.com", "Kai12345");
        click(settings, "Addresses");
        ServiceHarness.idleFor(500);
        // Opens the form of the existing address labelled Work.
        click(settings, "Work");
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        setText(form, R.id.edit_name_of_address, "Office");
        setText(form, R.id.edit_apartment_suite, "Suite 300");
        setText(form, R.id.edit_street_no, "1700"); // the street number field takes at most 10 characters
        reachable(form.findViewById(R.id.btn_address_apply)).performClick();
        ServiceHarness.idleFor(500);
        com.fasterxml.jackson.databind.JsonNode saved = backend.findUserByEmail("kai@example.com").path("deliveryAddresses");
        // Exactly one address must remain, so the edit replaced the Work entry instead of adding a
        // second one. The failure message prints the whole stored list.
        assertEquals(saved.toString(), 1, saved.size());
        assertEquals("Office", saved.get(0).path("addressAlias").asText());
        assertEquals("Suite 300", saved.get(0).path("aptSuite").asText());
        assertTrue(screenText(settings).contains("Office"));

        // Deleting the only address leaves the stored list empty, and the alias disappears from
        // the screen.
        click(settings, "Delete");
        ServiceHarness.idleFor(500);
        assertEquals(0, backend.findUserByEmail("kai@example.com").path("deliveryAddresses").size());
        assertFalse(screenText(settings).contains("Office"));
    }

    /**
     * Deletion needs the confirmation text typed into the sheet. Afterwards the backend has no
     * such user, the app session is null, and StarterActivity is started from the main screen.
     */
    @Test
    public void deleteAccountRemovesItAndSignsOut() {
        Activity main = signIn("max@example.com", "Max12345");
        click(main, "More");
        Activity settings = next(main);
        click(settings, "Delete account");
        click(settings, "Delete my account");
        View sheet = dialogView(settings, "delete_account_fragment");
        setText(sheet, R.id.delete_confirmation_edit_text, "DELETE");
        reachable(sheet.findViewById(R.id.delete_account_button)).performClick();
        ServiceHarness.idle();

        assertNull(backend.findUserByEmail("max@example.com"));
        assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
        assertEquals(StarterActivity.class.getName(), started(main).getComponent().getClassName());
    }

    /**
     * Checks that web-backed drawer pages load the expected address and title, that the feedback
     * form rejects an empty send, and that the terms link opens a bundled HTML asset.
     */
    @Test
    public void webAndStaticContent() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        pickInDrawer(main, "Blog");
        assertEquals("Blog", ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());
        // The exact string is compared, and it carries no scheme.
        assertEquals("www.platform.example", lastUrl(main));
        pickInDrawer(main, "Feedback");
        click(main, "Send");
        // The send is rejected on the client: the error sits on the feedback text field.
        assertEquals("Please enter your feedback", String.valueOf(((TextView) main.findViewById(R.id.feedback_message)).getError()));
        pickInDrawer(main, "Video chapters");
        assertEquals("Video chapters", ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());

        click(main, "More");
        Activity settings = next(main);
        ServiceHarness.idleFor(500);
        click(settings, "I agree to the Terms of Use");
        Activity terms = next(settings);
        assertEquals("TermsOfUseActivity", terms.getClass().getSimpleName());
        assertEquals("file:///android_asset/termsofuse.html", lastUrl(terms));
    }

    @Test
    public void environmentSwitchAndTestPush() {
        Activity main = signIn("tester@examplecorp.com", "Tester123");
        // Registers a device token directly, so the backend holds exactly one device that the
        // environment switch below has to remove.
        com.ce.android.base.app.util.ServerUtilities.register(main.getApplicationContext(), "fcm-token-1"); // as a push token would
        ServiceHarness.idle();
        assertEquals(1, backend.devices().size());
        click(main, "More");
        Activity settings = next(main);
        View config = settings.findViewById(R.id.config);
        assertTrue(config.isShown());
        reachable(config).performClick();
        Activity env = next(settings);

        // The trigger button on the environment screen makes the backend record one push
        // notification.
        reachable(env.findViewById(R.id.trigger_button)).performClick();
        ServiceHarness.idle();
        assertEquals(1, backend.pushNotifications().size());

        ((Spinner) env.findViewById(R.id.app_spinner)).setSelection(1);
        // Selecting spinner position 1 above chooses Development. The switch has to save it under
        // app_environment, clear the app session, unregister the device, and finish the screen.
        ServiceHarness.idleFor(500);
        // Mode 0 is Context.MODE_PRIVATE. A missing value reads as null and fails the check.
        assertEquals("Development", env.getSharedPreferences("myPreference", 0).getString("app_environment", null));
        assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
        assertEquals(0, backend.devices().size());
        assertTrue(env.isFinishing());
    }

    @Test
    public void facebookLoginInSettingsOpensFacebook() {
        Activity settings = openSettings("kai@example.com", "Kai12345");
        reachable(settings.findViewById(R.id.authButton)).performClick();
        ServiceHarness.idle();
        // Only the started component is checked, so no Facebook screen has to actually run.
        assertEquals("com.facebook.FacebookActivity", started(settings).getComponent().getClassName());
    }

    /**
     * Checks that invalid input is refused on the client and never reaches the backend: an empty
     * first name, an empty address alias, a mismatched confirmation, and a wrong current password.
     */
    @Test
    public void settingsErrorsEmptyNameAndPasswordMistakes() {
        Activity settings = openSettings("ana@example.com", "Ana12345!");
        type(settings, R.id.firstName, "");
        click(settings, "Save");
        assertNotNull(((TextView) settings.findViewById(R.id.firstName)).getError());
        // The backend still holds the original first name, so Save sent nothing after the field
        // error.
        assertEquals("Ana", backend.findUserByEmail("ana@example.com").path("firstName").asText());

        click(settings, "Addresses");
        ServiceHarness.idleFor(500);
        click(settings, "Home");
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        setText(form, R.id.edit_name_of_address, "");
        reachable(form.findViewById(R.id.btn_address_apply)).performClick();
        ServiceHarness.idle();
        assertNotNull(((TextView) form.findViewById(R.id.edit_name_of_address)).getError());
        // The stored alias is unchanged after the rejected apply.
        assertEquals("Home", backend.findUserByEmail("ana@example.com").path("deliveryAddresses").get(0).path("addressAlias").asText());
        // Dismisses the address form and returns to the General tab so the Change password entry
        // is on screen again.
        ShadowDialog.getLatestDialog().dismiss();
        click(settings, "General");

        click(settings, "Change password");
        View sheet = dialogView(settings, "openfragment");
        setText(sheet, R.id.edit_current_pw, "Ana12345!");
        setText(sheet, R.id.edit_new_pw, "Another12!");
        setText(sheet, R.id.edit_confirm_pw, "Another13!");
        reachable(sheet.findViewById(R.id.activity_change_pwd_save_button)).performClick();
        ServiceHarness.idle();
        assertEquals("The new password and its confirmation do not match",
                String.valueOf(((TextView) sheet.findViewById(R.id.edit_confirm_pw)).getError()));

        // The confirmation now matches, so the only thing wrong in this attempt is the current
        // password.
        setText(sheet, R.id.edit_current_pw, "Wrong1234");
        setText(sheet, R.id.edit_confirm_pw, "Another12!");
        reachable(sheet.findViewById(R.id.activity_change_pwd_save_button)).performClick();
        ServiceHarness.idle();
        // The stored password is unchanged, and the refusal is shown in a dialog instead of as a
        // field error.
        assertEquals("Ana12345!", backend.findUserByEmail("ana@example.com").path("password").asText());
        assertTrue(dialogText().contains("The current password is not correct"));
    }

    // ---- helpers

    private static Activity openSettings(String email, String password) {
        // Signs in, opens settings through the More tab, and waits 500 on the harness so the
        // screen's own loading finishes before callers read it.
        Activity main = signIn(email, password);
        click(main, "More");
        Activity settings = next(main);
        ServiceHarness.idleFor(500);
        return settings;
    }

    /** Signs in with the given credentials; returns the sign-in screen when nothing else was opened. */
    private static Activity signInExpectingToStay(String email, String password) {
        // Starts from the starter screen and reaches the sign-in screen through its Sign in
        // button.
        Activity starter = launch(StarterActivity.class);
        click(starter, "Sign in");
        Activity signIn = next(starter);
        type(signIn, R.id.email, email);
        type(signIn, R.id.password, password);
        // getNextStartedActivity removes the entry it returns, so this empty loop drains every
        // start recorded so far. The null check after the click then sees only what the sign-in
        // caused.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
            // earlier screens' starts
        }
        reachable(signIn.findViewById(R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        assertNull("signed in with " + password, shadowOf(signIn).getNextStartedActivity());
        // A refused sign-in must leave a dialog showing. If there is no dialog at all, this line
        // fails with a NullPointerException.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return signIn;
    }

    private static Intent started(Activity from) {
        // Pops one recorded start and fails if there is none. The next call returns the start
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    private static void assertHost(Activity from, String fragment) {
        Intent intent = started(from);
        assertEquals(FragmentHostActivity.class.getName(), intent.getComponent().getClassName());
        // The tab fragment is named by its simple class name in the bottom_tab_navigation_fragment
        // extra.
        assertEquals(fragment, intent.getStringExtra("bottom_tab_navigation_fragment"));
    }

    /** Opens the drawer and taps the item with this title. */
    /** The address the screen's web view loaded last. */
    private static String lastUrl(Activity activity) {
        // Takes the first web view found under the window's decor view.
        java.util.List<android.webkit.WebView> views = findAll(activity.getWindow().getDecorView(), android.webkit.WebView.class);
        assertFalse("no web view", views.isEmpty());
        return shadowOf(views.get(0)).getLastLoadedUrl();
    }

    /** The content of the dialog fragment shown under this tag, by the screen or by one of its fragments. */
    private static View dialogView(Activity activity, String tag) {
        // The cast to FragmentActivity assumes a support-library activity.
        DialogFragment fragment = (DialogFragment) fragmentInTreeByTag(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        assertNotNull("no dialog " + tag, fragment);
        return fragment.getDialog().getWindow().getDecorView();
    }

    private static androidx.fragment.app.Fragment fragmentInTreeByTag(androidx.fragment.app.FragmentManager manager, String tag) {
        // Depth-first search: the tag is looked up in this manager first, then in each fragment's
        // child manager in list order. It stops at the first hit and returns null when no manager
        // holds the tag.
        androidx.fragment.app.Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            found = fragmentInTreeByTag(manager.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return found;
    }

    private static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        // Idles after each change, so work triggered by the new text runs before the next field is
        // set.
        ServiceHarness.idle();
    }

}
