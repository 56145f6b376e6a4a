/*
 * Drives the loyalty, inbox, offer and social-sharing flows through the real screens, checking the
 * text the user sees against records in the test backend. Some tests edit the backend's JSON nodes
 * directly to set points or message status, and put the old values back at their end. Code images
 * and member cards are made in the background, so the test either polls through
 * ServiceHarness.idleFor until the expected text appears or blocks AsyncTask's serial executor to
 * catch the moment before the code exists. Facebook sharing is checked up to the launch of the
 * Facebook SDK activity; its result is then fed in by calling onSocialMediaResponse directly.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.UseOfferActivity;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Loyalty, inbox, offers and sharing. */
public class LoyaltyJobsTest extends AppTestCase {

    @Test
    public void loyaltyPointsRewardsHistoryAndCard() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Loyalty");
        Activity loyalty = next(main);
        // The balance is read from the backend so that the screen check does not depend on seeded
        // numbers.
        int points = points();
        String screen = screenText(loyalty);
        assertTrue(screen, screen.contains(points + " Current points balance") && screen.contains("10% off for 50 points"));

        click(loyalty, "View details");
        String history = dialogText();
        assertTrue(history, history.contains("Welcome bonus") && history.contains("Order 998"));
        // The history dialog is dismissed so that dialogText reads the card dialog after the next
        // tap, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        ServiceHarness.idle();

        click(loyalty, "Scan your loyalty card");
        String card = waitForDialogText("MF100200300");
        assertTrue(card, card.contains("MF100200300"));
    }

    @Test
    public void loyaltyCardClosedBeforeItsCodeIsMade() throws InterruptedException {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Loyalty");
        Activity loyalty = next(main);
        // the sheet makes its code on AsyncTask's serial executor: held here until the sheet is closed
        java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch made = new java.util.concurrent.CountDownLatch(1);
        // The serial executor runs one task at a time, so this task blocks every task queued after
        // it, including the sheet's code generation, until closed is counted down.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            click(loyalty, "Scan your loyalty card");
            // The sheet is open while its code task is still blocked, so the card number must not
            // be shown yet.
            assertFalse(dialogText(), dialogText().contains("MF100200300"));
            ShadowDialog.getLatestDialog().cancel();
            ServiceHarness.idle();
        } finally {
            // Releasing the latch in finally keeps the shared executor from staying blocked for
            // later tests when an assertion above fails.
            closed.countDown();
        }
        // Because tasks run in order, made fires only after the held code task has finished, after
        // the sheet was closed.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(made::countDown);
        assertTrue(made.await(60, TimeUnit.SECONDS));
        ServiceHarness.idle();
        // Finishing the code after the sheet closed must leave the loyalty screen alive and
        // unchanged.
        assertTrue(screenText(loyalty), screenText(loyalty).contains("Scan your loyalty card"));
    }

    @Test
    public void pointsHistoryFromTheDrawerAndMemberCard() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        pickInDrawer(main, "Loyalty points");
        String screen = screenText(main);
        // The drawer page stays inside main and must show both the current balance and a history
        // entry.
        assertTrue(screen, screen.contains(String.valueOf(points())) && screen.contains("Welcome bonus"));
        click(main, "Member card");
        Activity card = next(main);
        // Up to 100 rounds of 100 ms, about 10 seconds of idled time, waiting for the generated
        // card code to appear.
        for (int i = 0; i < 100 && !screenText(card).contains("MF100200300"); i++) {
            ServiceHarness.idleFor(100); // the card's code is made in the background
        }
        assertTrue(screenText(card), screenText(card).contains("MF100200300"));
        assertTrue(screenText(drawer(main, "Member")).contains("MF100200300"));
    }

    @Test
    public void shareInStoreProductOnFacebookEarnsContent() {
        grantSharePermissions();
        Activity main = signIn("jane@example.com", "Passw0rd!");
        Activity groups = drawer(main, "Catalog");
        tapRow(groups, "Drinks");
        Activity items = next(groups);
        // The item list loads after the screen opens, so half a second is idled before the
        // RecyclerView is read.
        ServiceHarness.idleFor(500);
        androidx.recyclerview.widget.RecyclerView list = findAll(items.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class).get(0);
        // The product is at the end of the list, so the list is scrolled to the last position to
        // bind its row before the click.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ServiceHarness.idle();
        click(items, "Fresh Coconut");
        com.ce.android.base.app.activity.ProductDetailActivity product =
                (com.ce.android.base.app.activity.ProductDetailActivity) next(items);
        assertTrue(screenText(product), screenText(product).contains("Sold in our stores only"));
        reachable(product.findViewById(com.ce.android.base.app.R.id.product_detail_share_button)).performClick();
        ServiceHarness.idle();
        reachable(ShadowDialog.getLatestDialog().findViewById(com.ce.android.base.app.R.id.custom_social_share_dialog_share_via_facebook)).performClick();
        ServiceHarness.idle();
        // The Facebook button must launch the Facebook SDK activity; nothing beyond that launch
        // runs in this test.
        assertEquals("com.facebook.FacebookActivity", org.robolectric.Shadows.shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        // The share result is fed straight into the activity's callback as a success, standing in
        // for the real Facebook reply.
        product.onSocialMediaResponse(com.ce.android.base.app.activity.AbstractSocialShareBaseActivity.SocialMediaType.FB,
                com.ce.android.base.app.activity.AbstractSocialShareBaseActivity.SocialMediaResponseState.SUCCESS);
        ServiceHarness.idle();
        // A successful share opens a result screen showing the earned offer.
        assertTrue(screenText(next(product)).contains("$2 off for sharing"));
    }

    @Test
    public void offerRedeemRewardInStoreShowsCodeAndDeductsPoints() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Loyalty");
        Activity loyalty = next(main);
        int points = points();
        // The reward row opens the offer screen; redeeming it asks for confirmation first.
        tapRow(loyalty, "Free smoothie for 100 points");
        Activity offer = next(loyalty);
        click(offer, "Redeem");
        assertTrue(dialogText(), dialogText().contains("Do you want to use this offer now?"));
        clickInDialog("Use now");
        String sheet = dialogText();
        // Once confirmed, the sheet shows the redemption code.
        assertTrue(sheet, sheet.contains("SMOOTHIE100"));
        // The reward costs 100 points, so a balance of, for example, 250 must drop to 150 on the
        // backend.
        assertEquals(points - 100, points());
        assertEquals("USER_REDEEMED", offerStatus("doffer-4"));
    }

    @Test
    public void useOfferBarcodeHoldsTheOfferCodeAsWritten() throws Exception {
        // The offer code contains a space and a percent sign to check that it is encoded exactly
        // as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseOfferActivity.class)
                .putExtra("offer_code", "SAVE 10%").putExtra("code_format", "BARCODE");
        Activity use = Robolectric.buildActivity(UseOfferActivity.class, intent).setup().get();
        // Runs the main looper for one second so the barcode image can be set before it is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Bitmap code = ((BitmapDrawable) ((ImageView) use.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        // The ImageView's bitmap is copied into an ARGB pixel array, the input format
        // RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // ZXing's Code 128 reader decodes the rendered image; the text must round-trip unchanged.
        assertEquals("SAVE 10%", new Code128Reader().decode(image).getText());
    }

    @Test
    public void inboxShowsUnreadCountAndSwipeDeletesMessage() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Inbox");
        Activity inbox = next(main);
        // Counts unread messages by splitting the messages JSON on the NEW status marker; two
        // matches give three pieces, so unread is 2.
        int unread = backend.findUserByEmail("jane@example.com").path("messages").toString().split("\"status\":\"NEW\"", -1).length - 1;
        String screen = screenText(inbox);
        assertTrue(screen, screen.contains("Messages (" + unread + ")") && screen.contains("Tell us how we did"));

        swipeDelete(inbox, "Tell us how we did");
        assertEquals("DELETED", itemStatus("messages", "distributedMessageId", "dmsg-2"));
        screen = screenText(inbox);
        // With 3 unread the expected header is "Messages (2)" plus a newline; with exactly 1 it
        // becomes plain "Messages" plus a newline.
        String header = unread > 1 ? "Messages (" + (unread - 1) + ")\n" : "Messages\n"; // no count when nothing is unread
        assertTrue(screen, screen.contains(header) && !screen.contains("Tell us how we did"));
    }

    @Test
    public void swipeDeleteWhileOfflineThenRetryDeletesMessage() {
        com.fasterxml.jackson.databind.node.ObjectNode survey = null;
        for (com.fasterxml.jackson.databind.JsonNode m : backend.findUserByEmail("jane@example.com").path("messages")) {
            if ("dmsg-2".equals(m.path("distributedMessageId").asText())) survey = (com.fasterxml.jackson.databind.node.ObjectNode) m;
        }
        // The status is saved before it is forced to NEW and is put back at the end of the test.
        String before = survey.path("status").asText();
        survey.put("status", "NEW"); // the inbox test may have deleted it already
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Inbox");
        Activity inbox = next(main);
        tapRow(inbox, "Welcome to Mahana Fresh"); // reading a message connects the message service
        next(inbox);
        android.net.ConnectivityManager connectivity =
                (android.net.ConnectivityManager) inbox.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection when the delete is attempted.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        swipeDelete(inbox, "Tell us how we did");
        assertTrue(dialogText(), dialogText().contains("No internet connection."));
        // The original network is restored before Retry, so the retried delete reaches the
        // backend.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        clickInDialog("Retry");
        assertEquals("DELETED", itemStatus("messages", "distributedMessageId", "dmsg-2"));
        survey.put("status", before);
    }

    @Test
    public void offerSaveAndDeleteFromInbox() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Inbox");
        Activity inbox = next(main);
        tapRow(inbox, "$5 off your order");
        Activity offer = next(inbox);
        click(offer, "Favorite");
        // Favoriting sets the offer's status to SAVED and closes the offer screen, which is why
        // the inbox can be tapped again right after.
        assertEquals("SAVED", itemStatus("offers", "distributedOfferId", "doffer-1"));
        assertTrue(offer.isFinishing());
        tapRow(inbox, "Free lemonade with a poke bowl");
        offer = next(inbox);
        click(offer, "Delete");
        // Deleting from the offer screen marks that offer DELETED on the backend.
        assertEquals("DELETED", itemStatus("offers", "distributedOfferId", "doffer-3"));
    }

    @Test
    public void shareMessageOnFacebookEarnsContent() {
        grantSharePermissions();
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Inbox");
        Activity inbox = next(main);
        tapRow(inbox, "Welcome to Mahana Fresh");
        com.ce.android.base.app.activity.MessageDetailActivity message =
                (com.ce.android.base.app.activity.MessageDetailActivity) next(inbox);
        click(message, "Share");
        reachable(ShadowDialog.getLatestDialog().findViewById(com.ce.android.base.app.R.id.custom_social_share_dialog_share_via_facebook)).performClick();
        ServiceHarness.idle();
        clickInDialog("Continue"); // no Facebook app: the share goes on in Facebook's web dialog
        assertEquals("com.facebook.FacebookActivity", org.robolectric.Shadows.shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        // Facebook's share dialog reports success through the callback the activity registered
        message.onSocialMediaResponse(com.ce.android.base.app.activity.AbstractSocialShareBaseActivity.SocialMediaType.FB,
                com.ce.android.base.app.activity.AbstractSocialShareBaseActivity.SocialMediaResponseState.SUCCESS);
        ServiceHarness.idle();
        Activity result = next(message);
        String screen = screenText(result);
        assertTrue(screen, screen.contains("$2 off for sharing"));
        // The share offer must also be on the user's backend record.
        assertTrue(backend.findUserByEmail("jane@example.com").path("offers").toString().contains("offer-share"));
    }

    @Test
    public void rewardRulesNotEnoughPointsAndAlreadyRedeemed() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        com.fasterxml.jackson.databind.node.ObjectNode account =
                (com.fasterxml.jackson.databind.node.ObjectNode) backend.findUserByEmail("jane@example.com").get("loyalty");
        int before = account.path("confirmedPoints").asInt();
        // With 80 points, rewards costing 50 are within reach and the 500-point bowl is not.
        account.put("confirmedPoints", 80);
        click(main, "Loyalty");
        Activity loyalty = next(main);
        android.widget.ListView rewards = findAll(loyalty.getWindow().getDecorView(), android.widget.ListView.class).get(0);
        // Selecting the last row scrolls the list so the bowl row is bound and its text shows.
        rewards.setSelection(rewards.getCount() - 1);
        ServiceHarness.idle();
        String bowl = screenText(loyalty);
        assertTrue(bowl, bowl.contains("Free bowl for 500 points") && bowl.contains("Not eligible")); // 80 points: only the bowl is beyond reach
        // a reward above the balance opens nothing
        tapRow(loyalty, "Free bowl for 500 points");
        // Tapping a reward the user cannot afford must start no activity.
        assertEquals(null, org.robolectric.Shadows.shadowOf(loyalty).getNextStartedActivity());

        tapRow(loyalty, "Free cookie for 50 points");
        Activity offer = next(loyalty);
        // meanwhile the points were spent elsewhere
        account.put("confirmedPoints", 30);
        click(offer, "Redeem");
        clickInDialog("Use now");
        // The balance is lowered to 30 after the offer screen opened, so the 50-point redemption
        // must be refused by the server check.
        assertTrue(dialogText(), dialogText().contains("You don't have enough points to redeem this offer."));
        // A refused redemption leaves the offer status at DISTRIBUTED.
        assertEquals("DISTRIBUTED", offerStatus("doffer-6"));
        clickInDialog("OK");

        // redeemed once, then tried again from the same screen
        account.put("confirmedPoints", 80);
        click(offer, "Redeem");
        clickInDialog("Use now");
        // With 80 points the first redemption succeeds and takes 50, leaving 30.
        assertEquals("USER_REDEEMED", offerStatus("doffer-6"));
        ShadowDialog.getLatestDialog().dismiss();
        ServiceHarness.idle();
        click(offer, "Redeem");
        clickInDialog("Use now");
        // A second redemption of the same offer must fail, and the balance stays at 30 with no
        // second deduction.
        assertTrue(dialogText(), dialogText().contains("The offer could not be redeemed."));
        assertEquals(30, account.path("confirmedPoints").asInt());
        // Puts the original balance back so later tests see the seeded value.
        account.put("confirmedPoints", before);
    }

    /** Pulls the row's swipe layout open and taps the delete button it uncovers. */
    private static void swipeDelete(Activity activity, String title) {
        // Finds the first SwipeLayout holding a TextView with exactly this title, opens it, then
        // taps the delete button it uncovers.
        for (com.ce.android.base.app.util.swipe.SwipeLayout row
                : findAll(activity.getWindow().getDecorView(), com.ce.android.base.app.util.swipe.SwipeLayout.class)) {
            for (TextView t : findAll(row, TextView.class)) {
                if (title.contentEquals(t.getText())) {
                    row.open(false);
                    ServiceHarness.idle();
                    reachable(row.findViewById(com.ce.android.base.app.R.id.message_block_swipe_to_delete_button)).performClick();
                    ServiceHarness.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + title + ":\n" + screenText(activity));
    }

    private static int points() {
        // Reads the confirmed points of the first test user, the account the loyalty tests use.
        return backend.findUserByEmail("jane@example.com").path("loyalty").path("confirmedPoints").asInt();
    }

    private static String offerStatus(String distributedOfferId) {
        return itemStatus("offers", "distributedOfferId", distributedOfferId);
    }

    private static String itemStatus(String list, String idField, String id) {
        // Looks in the given list of the first test user for the item whose idField equals id;
        // returns null when none matches.
        for (com.fasterxml.jackson.databind.JsonNode o : backend.findUserByEmail("jane@example.com").path(list)) {
            if (id.equals(o.path(idField).asText())) return o.path("status").asText();
        }
        return null;
    }

    /** Lets background work (code images) finish until the latest dialog shows the text. */
    private static String waitForDialogText(String text) {
        String shown = dialogText();
        // Polls the latest dialog up to 100 times at 100 ms each and returns its last text even
        // when the match never came, leaving the check to the caller.
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            ServiceHarness.idleFor(100);
            shown = dialogText();
        }
        return shown;
    }

    /** Taps the list row showing the text, as a finger on an AdapterView row does. */
    private static void tapRow(Activity activity, String text) {
        // First pass: a visible TextView with exactly this text is walked up its parents to the
        // view directly inside an AdapterView, then that row is clicked.
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                View row = view;
                while (!(row.getParent() instanceof android.widget.AdapterView)) {
                    row = (View) row.getParent();
                }
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                // The position comes from the AdapterView itself, so the item id passed to the
                // click matches what a real tap on the row would give.
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                ServiceHarness.idle();
                return;
            }
        }
        // not on screen yet: scroll the list to the row, then tap it
        for (android.widget.ListView list : findAll(activity.getWindow().getDecorView(), android.widget.ListView.class)) {
            for (int position = 0; position < list.getCount(); position++) {
                // Second pass: rows are built through getView, so rows that are not laid out yet
                // can be matched; setSelection then scrolls the list to the row.
                View row = list.getAdapter().getView(position, null, list);
                for (TextView t : findAll(row, TextView.class)) {
                    if (text.contentEquals(t.getText())) {
                        list.setSelection(position);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        ServiceHarness.idle();
                        return;
                    }
                }
            }
        }
        // The failure message lists the screen's text and activity name, to make a missing or
        // renamed row easy to see.
        throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ":\n" + screenText(activity));
    }

    /** What a share to Facebook asks for: storage for the picture, and the Internet, granted at install on a device. */
    private static void grantSharePermissions() {
        // Robolectric grants these permissions directly, as a device does at install time, so the
        // share flow does not stop at a permission prompt.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.INTERNET);
    }
}
