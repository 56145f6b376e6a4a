/*
 * Drives the app end to end for check-in, product scans, surveys, push notifications and beacon
 * regions, then checks both the visible screen text and the user records held by the test backend.
 * Each test signs in through the base case, moves between screens with the drawer and list
 * helpers, and calls ServiceHarness.idle() after every tap or delivered event before it reads a
 * result. Scanner results, push messages and beacon entries are passed straight into the app's
 * fragment or service objects instead of coming from a camera, a push server or a radio.
 * Notifications are read back from the Robolectric shadow of the notification manager, and a
 * notification's content intent is replayed to open the screen it targets.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.ScanProductResultActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.fcm.AppFirebaseMessagingService;
import com.ce.android.base.app.scannerv2.BarCodeScannerFragment;
import com.ce.android.base.app.util.ServerUtilities;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Check-in, product scans, surveys, push notifications and beacons. */
public class EngageJobsTest extends AppTestCase {

    @Test
    public void checkInByCodeOrScan() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        Activity host = openDrawerItem(main, "Check in");
        type(host, R.id.checkin_code_edittext, "MAHALO");
        click(host, "Done");
        String screen = screenText(host);
        // The screen must show the generic confirmation and the offer text together, so a bare
        // confirmation with no offer fails.
        assertTrue(screen, screen.contains("Thanks for checking in") && screen.contains("$3 off, thanks for checking in"));
        ObjectNode jane = backend.findUserByEmail("jane@example.com");
        // The earned offer must also be stored on the backend user record, not only shown on
        // screen.
        assertTrue(jane.toString(), jane.get("offers").toString().contains("offer-welcome"));

        Activity scanHost = openDrawerItem(main, "Check in");
        click(scanHost, "Scan");
        // Tapping Scan puts the scanner fragment into content_frame of the check-in host;
        // currentFragment fails the test if nothing is there.
        BarCodeScannerFragment scanner = (BarCodeScannerFragment) currentFragment(scanHost);
        // Raw bytes and result points are null because only the decoded text and the format reach
        // the app through handleResult.
        scanner.handleResult(new Result("BIGORDER", null, null, BarcodeFormat.QR_CODE));
        ServiceHarness.idle();
        screen = screenText(scanHost);
        assertTrue(screen, screen.contains("$10 off orders of $100"));
    }

    @Test
    public void checkInRefusesUnknownAndUsedCodes() {
        Activity main = signIn("sam@example.com", "Sam12345");
        // The offer count is taken before any attempt, so the equality at the end of this block
        // shows that an unknown code adds nothing.
        int offers = backend.findUserByEmail("sam@example.com").get("offers").size();
        Activity host = openDrawerItem(main, "Check in");
        type(host, R.id.checkin_code_edittext, "NOSUCHCODE");
        click(host, "Done");
        String screen = screenText(host);
        assertTrue(screen, screen.contains("This code is not valid"));
        assertEquals(offers, backend.findUserByEmail("sam@example.com").get("offers").size());

        host = openDrawerItem(main, "Check in");
        type(host, R.id.checkin_code_edittext, "MAHALO");
        click(host, "Done");
        assertTrue(screenText(host), screenText(host).contains("$3 off, thanks for checking in"));
        // The count after the first valid use is the baseline: reusing the same code must show the
        // already-used message and leave the count unchanged.
        int earned = backend.findUserByEmail("sam@example.com").get("offers").size();
        host = openDrawerItem(main, "Check in");
        type(host, R.id.checkin_code_edittext, "MAHALO");
        click(host, "Done");
        screen = screenText(host);
        assertTrue(screen, screen.contains("This code was already used") && !screen.contains("$3 off, thanks for checking in"));
        assertEquals(earned, backend.findUserByEmail("sam@example.com").get("offers").size());
    }

    @Test
    public void scanProductsForPoints() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        openDrawerItem(main, "Scan products");
        // Scan products opens no new activity, so openDrawerItem returns main and the scanner is
        // the fragment inside main itself.
        BarCodeScannerFragment scanner = (BarCodeScannerFragment) currentFragment(main);
        scanner.handleResult(new Result("0123456789012", null, null, BarcodeFormat.EAN_13));
        ServiceHarness.idle();
        assertTrue(screenText(main), screenText(main).contains("Scanned code: 0123456789012"));

        openDrawerItem(main, "Scan products");
        // Manual entry starts its own activity; next(main) picks it up, and its submit button
        // starts the result screen in turn.
        reachable(main.findViewById(R.id.doManualButton)).performClick();
        Activity manual = next(main);
        type(manual, R.id.code, "PRODUCT-42");
        reachable(manual.findViewById(R.id.operationButton)).performClick();
        Activity result = next(manual);
        assertTrue(result instanceof ScanProductResultActivity);
        // The typed code reaches the result screen as the checkInCode intent extra.
        assertEquals("PRODUCT-42", result.getIntent().getStringExtra("checkInCode"));
        assertTrue(screenText(result), screenText(result).contains("Scanned code: PRODUCT-42"));
    }

    @Test
    public void answerSurveyFromInbox() {
        Activity survey = openSurvey("jane@example.com", "Passw0rd!");
        tapRadioBeside(survey, "IN THE APP");
        reachable(survey.findViewById(R.id.view_bottom_action)).performClick();
        ServiceHarness.idle();
        assertTrue(dialogText(), dialogText().contains("Thank you for your feedback!"));
        // path() gives a missing node instead of null, so a user with no answers yields an empty
        // string here, not an exception.
        String answers = backend.findUserByEmail("jane@example.com").path("surveyAnswers").toString();
        // Both answers must be stored: the radio choice tapped above, and q1-5, which the test
        // never touches on screen.
        assertTrue(answers, answers.contains("survey-1") && answers.contains("q2-app") && answers.contains("q1-5"));
    }

    @Test
    public void surveyWithRequiredQuestionLeftEmptyIsNotSent() {
        Activity survey = openSurvey("sam@example.com", "Sam12345");
        reachable(survey.findViewById(R.id.view_bottom_action)).performClick();
        ServiceHarness.idle();
        assertTrue(dialogText(), dialogText().contains("Please answer all required questions"));
        // Nothing may be stored on the backend when a required question is blank; size() is 0 for
        // a missing node as well.
        assertTrue(backend.findUserByEmail("sam@example.com").path("surveyAnswers").size() == 0);
    }

    @Test
    public void pushNotificationOpensTheMessage() throws Exception {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        // Registering the token must add it to the backend's device list before any push is sent.
        ServerUtilities.register(main.getApplicationContext(), "fcm-token-1");
        ServiceHarness.idle();
        assertTrue(backend.devices().toString(), backend.devices().toString().contains("fcm-token-1"));

        // The messaging service is built by Robolectric and handed the message directly, the way
        // the push library delivers one.
        AppFirebaseMessagingService fcm = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "A new message for you")
                .addData("MessageID", "msg-welcome").build());
        ServiceHarness.idle();
        Notification notification = lastNotification();
        assertEquals("A new message for you", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The pending intent of the posted notification is unwrapped, and the activity is built
        // from it as a tap on the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity inbox = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        ServiceHarness.idle();
        clickListItem(inbox, "Welcome to Mahana Fresh");
        Activity detail = next(inbox);
        assertTrue(detail instanceof MessageDetailActivity);
        assertTrue(screenText(detail), screenText(detail).contains("Order ahead, earn points and get rewards."));
    }

    @Test
    public void inboxOpenWhenTheScreenIsRecreated() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        Activity inbox = openDrawerItem(main, "Messages");
        assertTrue(screenText(inbox), screenText(inbox).contains("Messages (2)"));
        // Rotated with the inbox shown: it comes back with its messages and unread count, and opens them.
        inbox = recreate(inbox);
        // After recreation the screen must still show the unread count and the message rows that
        // were loaded before.
        String i = screenText(inbox);
        assertTrue(i, i.contains("Messages (2)") && i.contains("Welcome to Mahana Fresh"));
        clickListItem(inbox, "Welcome to Mahana Fresh");
        assertTrue(next(inbox) instanceof MessageDetailActivity);

        // The inbox a notification opened is not put anew by its screen: the one brought back loads and opens.
        AppFirebaseMessagingService fcm = Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "A new message for you")
                .addData("MessageID", "msg-welcome").build());
        ServiceHarness.idle();
        Intent open = shadowOf(lastNotification().contentIntent).getSavedIntent();
        // The inbox is built from the notification's intent and then recreated, to check that it
        // restores its content and does not add a second inbox.
        Activity pushed = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        ServiceHarness.idle();
        pushed = recreate(pushed);
        // The survey row being shown proves the list reloaded after recreation, not only the
        // header.
        assertTrue(screenText(pushed), screenText(pushed).contains("Tell us how we did"));
        clickListItem(pushed, "Welcome to Mahana Fresh");
        assertTrue(next(pushed) instanceof MessageDetailActivity);
    }

    @Test
    public void enteringBeaconRegionPostsEarnedContent() throws Exception {
        signIn("sam@example.com", "Sam12345");
        BeaconDetectorService beacons = (BeaconDetectorService) boundService(BeaconDetectorService.class);
        // Only entry into a region with these fixed identifiers is simulated; the service reacts
        // as if the beacon scanner had reported it.
        beacons.didEnterRegion(new Region("mahanafresh-stores", Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"),
                Identifier.parse("1"), Identifier.parse("1")));
        ServiceHarness.idle();
        StringBuilder texts = new StringBuilder();
        // The texts of all notifications are joined, so the check passes whatever the order in
        // which the region visit posted them.
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            texts.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        assertTrue(texts.toString(), texts.toString().contains("Thanks for checking in"));
        // Entering the region must also add the thank-you message to the user's messages on the
        // backend.
        assertTrue(backend.findUserByEmail("sam@example.com").get("messages").toString().contains("msg-thanks"));
    }

    // ---- helpers

    private static Activity openSurvey(String email, String password) {
        // Signs in, opens the inbox and taps the survey row; the next activity must be a
        // SurveyPageActivity, or the test stops here.
        Activity main = signIn(email, password);
        Activity inbox = openDrawerItem(main, "Messages");
        clickListItem(inbox, "Tell us how we did");
        Activity survey = next(inbox);
        assertTrue(survey instanceof SurveyPageActivity);
        return survey;
    }

    /** Taps the radio button of the choice row titled with this text. */
    private static void tapRadioBeside(Activity activity, String title) {
        // Takes the first visible TextView whose text equals the title exactly; the radio clicked
        // is the first RadioButton under that text's parent.
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && title.contentEquals(view.getText())) {
                reachable(findAll((View) view.getParent(), android.widget.RadioButton.class).get(0)).performClick();
                ServiceHarness.idle();
                return;
            }
        }
        // The failure message carries the whole screen text, so a renamed choice can be seen in
        // the test output.
        throw new AssertionError("no choice \"" + title + "\":\n" + screenText(activity));
    }

    /** Opens the drawer and picks an item; returns the activity it opened, or main when it stays there. */
    private static Activity openDrawerItem(Activity main, String title) {
        // Taps the menu button to open the drawer, then matches String.valueOf of each adapter
        // item against the title, ignoring case.
        reachable(main.findViewById(R.id.main_menu_button)).performClick();
        ServiceHarness.idle();
        ListView drawer = main.findViewById(R.id.main_drawer_list);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(adapter.getItem(i)))) {
                drawer.performItemClick(adapter.getView(i, null, drawer), i, adapter.getItemId(i));
                ServiceHarness.idle();
                // peekNextStartedActivity leaves the started intent in place; when it is null the
                // item swapped content inside main, and main is returned.
                Intent started = shadowOf(main).peekNextStartedActivity();
                return started == null ? main : next(main);
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Taps the row of any list on the screen that shows this text. */
    private static void clickListItem(Activity activity, String text) {
        // Searches every ListView on the screen in view-tree order and taps the first row
        // containing a TextView with exactly this text.
        for (ListView list : findAll(activity.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each row is built fresh through getView with no recycled view, so rows that are
                // scrolled off screen can still be matched.
                View row = adapter.getView(i, null, list);
                for (TextView view : findAll(row, TextView.class)) {
                    if (text.contentEquals(view.getText())) {
                        list.performItemClick(row, i, adapter.getItemId(i));
                        ServiceHarness.idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no list row \"" + text + "\" on " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
    }

    private static Fragment currentFragment(Activity activity) {
        // Looks only in content_frame, which is where the scanner fragment is placed.
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(fragment);
        return fragment;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification lastNotification() {
        // Returns the last entry of the shadow's notification list and fails when nothing has been
        // posted.
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        assertTrue("no notification", !all.isEmpty());
        return all.get(all.size() - 1);
    }

    /** The instance of a service the app bound, as the harness keeps it. */
    private static Service boundService(Class<? extends Service> type) {
        // ServiceHarness keeps the instance the app bound to; a null here means the app never
        // bound that service.
        Service service = ServiceHarness.bound(type);
        assertNotNull("not bound: " + type.getSimpleName(), service);
        return service;
    }
}
