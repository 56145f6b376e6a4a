/*
 * Robolectric tests that drive a signed-in user through reorder, checkout, the payment-choice
 * dialogs, gift cards and saved cards, then check both the screen text and the backend's stored
 * JSON. Each flow chains screens with next(...). Robolectric does not return an activity's result
 * to its caller, so after each payment screen finishes, the test passes its result code and intent
 * to the cart or gift screen with receiveResult. ServiceHarness.idle or idleFor runs queued work
 * before each screen or backend read. The backend's orders and user records carry over between
 * steps within a test, so the second checkout in a test pays the order that the first one opened.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.fasterxml.jackson.databind.node.ObjectNode;

import static org.robolectric.Shadows.shadowOf;

/** Checkout, payment, confirmation, order history, gift cards and saved cards. */
public class CheckoutJobsTest extends AppTestCase {

    /**
     * Pickup with "Pay later": the order is placed unpaid, closed with a NO_PAYMENT entry, shown
     * on the confirmation, and reported to the recommendations service.
     */
    @Test
    public void checkoutSignedInPickupAndConfirmation() {
        Activity cart = reorderToCart(signIn("jane@example.com", "Passw0rd!"));
        // The past order's Ginger Kombucha is no longer sold at the store: the reorder keeps only the bowl.
        String c = screenText(cart);
        // The screen text is the assertion message, so a failure prints what the cart actually
        // showed.
        assertTrue(c, c.contains("Classic Poke Bowl") && !c.contains("Ginger Kombucha"));
        Activity pay = checkout(cart);
        // Payment is optional for PICKUP in the seed: "Pay later" places the order unpaid.
        clickInDialog("Pay later");
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // Only this handoff lets the cart see the finished payment and open the confirmation read
        // by next(cart).
        shadowOf(cart).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ServiceHarness.idle();
        Activity confirmation = next(cart);
        ServiceHarness.idleFor(100);
        String s = screenText(confirmation);
        ObjectNode order = placedOrder();
        assertEquals("CLOSED", order.path("status").asText());
        // Jackson's path returns a missing node instead of null, so an absent check or payment
        // yields an empty string and a failed assertion rather than a NullPointerException.
        assertEquals("NO_PAYMENT", order.path("checks").path(0).path("payments").path(0).path("paymentType").asText());
        assertTrue(s, s.contains(order.path("orderNumber").asText()));
        // The confirmation tells the recommendations service what was ordered.
        assertEquals(order.path("orderId").asText(), backend.recommendationUpdates().get(backend.recommendationUpdates().size() - 1).path("orderId").asText());
    }

    @Test
    public void orderHistoryReorderImHereAndCall() {
        // the home hub loads the user's details, which "I'm here" reads
        Activity history = openHistory(signIn("jane@example.com", "Passw0rd!"));
        String s = screenText(history);
        assertTrue(s, s.contains("998") && s.contains("Mahana Fresh Downtown") && s.contains("$33.45"));
        click(history, "I'm here");
        assertTrue(backend.findOrder("order-900").path("imHere").asBoolean());
        assertTrue(dialogText(), dialogText().contains("Thanks! The store knows you are here."));
        // ACTION_CALL needs CALL_PHONE, so the permission is granted before the click.
        shadowOf(history.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        click(history, "Call store");
        // getNextStartedActivity removes the intent from the queue, so it is read exactly once
        // here.
        android.content.Intent call = shadowOf(history).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:3035550111", call.getData().toString());
    }

    /**
     * Delivery checkout is tried three ways on the same order: a cancelled drop-in, a gift card
     * that is too small, then a paid drop-in.
     */
    @Test
    public void payByCardForDelivery() throws Exception {
        Activity cart = reorderForDeliveryToCart(signIn("jane@example.com", "Passw0rd!"));
        Activity pay = checkout(cart);
        // the drop-in stand-in answers cancelled
        clickInDialog("Credit or debit card");
        returnTo(pay, next(pay));
        assertEquals("Payment was canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // Even after the cancel, the order already exists on the backend and stays OPEN; its id is
        // kept for the later payment.
        shadowOf(cart).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ServiceHarness.idle();
        String orderId = placedOrder().path("orderId").asText();
        assertEquals("OPEN", backend.findOrder(orderId).path("status").asText());

        // The $25.00 gift card does not cover the order.
        click(cart, "Checkout");
        pay = next(cart);
        ServiceHarness.idleFor(100);
        clickInDialog("Mahana Fresh Gift Card");
        assertTrue(dialogText(), dialogText().contains("Insufficient funds on gift card"));

        // Paid by card: the test answers the drop-in paid.
        clickInDialog("Other payment");
        clickInDialog("Credit or debit card");
        // The test's nonce reaches the backend as the payment's externalTxId, which closes the
        // order.
        payInDropIn(pay, "nonce-paid-by-test");
        ObjectNode order = backend.findOrder(orderId);
        assertEquals("CLOSED", order.path("status").asText());
        assertEquals("nonce-paid-by-test", order.path("checks").path(0).path("payments").path(0).path("externalTxId").asText());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(cart).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ServiceHarness.idle();
        Activity confirmation = next(cart);
        ServiceHarness.idleFor(100);
        String s = screenText(confirmation);
        // The delivery address on the confirmation shows the delivery reorder was kept through
        // payment.
        assertTrue(s, s.contains(order.path("orderNumber").asText()) && s.contains("1550 Larimer St"));
    }

    /**
     * Gift card screen: the seeded balance and card details, a cancelled top-up that leaves the
     * balance unchanged, and adding an existing card from Settings.
     */
    @Test
    public void giftCards() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Gift card");
        Activity gift = next(main);
        ServiceHarness.idleFor(100);
        String s = screenText(gift);
        assertTrue(s, s.contains("$25.00") && s.contains("6006 1234 1234 1234") && s.contains("PIN: 1234"));

        // Add value: the amount sheet, then the payment choice; the billing stand-in answers unpaid.
        click(gift, "Add value");
        android.app.Dialog amounts = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        reachable(amounts.findViewById(R.id.tv_amount_2)).performClick();
        reachable(amounts.findViewById(R.id.done_button)).performClick();
        ServiceHarness.idle();
        Activity pay = next(gift);
        ServiceHarness.idleFor(100);
        clickInDialog("Credit or debit card");
        // The drop-in is answered RESULT_CANCELED with null data, as if the user backed out.
        org.robolectric.shadows.ShadowActivity.IntentForResult dropIn = shadowOf(pay).getNextStartedActivityForResult();
        shadowOf(pay).receiveResult(dropIn.intent, Activity.RESULT_CANCELED, null);
        ServiceHarness.idle();
        assertTrue(pay.isFinishing());
        shadowOf(gift).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        ServiceHarness.idleFor(100);
        assertEquals("Payment was canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(gift).contains("$25.00"));
        // The balance is checked on the backend as well as on screen, so a cancelled top-up must
        // not charge the card anywhere.
        assertEquals("25.00", backend.findUserByEmail("jane@example.com").path("giftCards").path(0).path("cardAccountBalance").asText());

        // An existing card is added from Settings → Payments → "Add new gift card".
        Activity settings = drawer(main, "Settings");
        click(settings, "Payments");
        click(settings, "Add another gift card");
        Activity purchase = next(settings);
        click(purchase, "Add card");
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.et_card_no)).setText("6006987698769876");
        ((TextView) sheet.findViewById(R.id.et_card_code)).setText("4321");
        reachable(sheet.findViewById(R.id.done_button)).performClick();
        ServiceHarness.idleFor(100);
        // The new number must appear in the user's gift cards, and the seed's gift card pool must
        // be left empty.
        assertTrue(backend.findUserByEmail("jane@example.com").get("giftCards").toString().contains("6006987698769876"));
        assertTrue(backend.seed().path("giftCardPool").size() == 0);
    }

    /**
     * Saved cards in Settings → Payments: listing, renaming and deleting the seeded Visa.
     */
    @Test
    public void savedPaymentCards() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        Activity settings = drawer(main, "Settings");
        ServiceHarness.idleFor(100);
        click(settings, "Payments");
        ServiceHarness.idleFor(100);
        String s = screenText(settings);
        assertTrue(s, s.contains("My Visa") && s.contains("Ending in 4242"));
        // the gift card is listed too, among the payment instruments
        assertTrue(s, s.contains("Ending in 1234"));

        click(settings, "Edit card");
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_add_card_nickname)).setText("Work Visa");
        reachable(edit.findViewById(R.id.btn_done)).performClick();
        ServiceHarness.idleFor(100);
        // The first payment instrument is the Visa being edited, so the nickname is read there.
        assertEquals("Work Visa", backend.findUserByEmail("jane@example.com").path("paymentInstruments").path(0).path("nickname").asText());
        assertTrue(screenText(settings).contains("Work Visa"));

        click(settings, "Delete card");
        clickInDialog("Delete");
        ServiceHarness.idleFor(100);
        assertTrue(dialogText(), dialogText().contains("Card deleted successfully"));
        // The "Ending in 1234" entry comes from the gift cards, not paymentInstruments, so
        // deleting the one Visa leaves this array at size 0.
        assertEquals(0, backend.findUserByEmail("jane@example.com").path("paymentInstruments").size());
        assertTrue(!screenText(settings).contains("Work Visa"));
    }

    /** Past orders → Reorder (copyorder) → pickup ASAP → the menu → the cart. */
    private static Activity reorderToCart(Activity main) {
        // Shared by tests that need a pickup cart built from the past order.
        Activity history = openHistory(main);
        click(history, "Reorder");
        Activity tab = next(history);
        ServiceHarness.idleFor(100);
        // The pickup screen is continued without changing its time, which is the ASAP path.
        reachable(tab.findViewById(R.id.order_pickup_continue_button)).performClick();
        ServiceHarness.idle();
        Activity menu = next(tab);
        // No click is made on the menu: it opens the cart by itself once the reorder's items are
        // added.
        Activity cart = next(menu);
        ServiceHarness.idleFor(100);
        return cart;
    }
}
