package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInRequest;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Google Pay, buying an e-gift card and adding a card in Settings (jobs 17, 29, 33). */
public class CheckoutMoreJobsTest extends AppTestCase {

    @Test
    public void googlePayForDelivery() {
        Activity history = CheckoutJobsTest.openHistory(signIn("jane@example.com", "Passw0rd!"));
        click(history, "Reorder");
        Activity tab = next(history);
        ServiceHarness.idleFor(100);
        click(tab, "Delivery");
        ServiceHarness.idleFor(100);
        click(tab, "Saved addresses");
        clickInDialog("Home");
        clickInDialog("Apply");
        ServiceHarness.idleFor(100);
        reachable(tab.findViewById(R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idleFor(100);
        Activity menu = next(tab);
        Activity cart = next(menu);
        ServiceHarness.idleFor(100);
        click(cart, "Checkout");
        clickInDialog("Continue");
        Activity pay = next(cart);
        ServiceHarness.idleFor(100);

        // initorder offers Google Pay; the wallet stand-in is not ready to pay, so the sheet offers to set it up.
        String sheet = dialogText();
        assertTrue(sheet, sheet.contains("Set up Google Pay") && sheet.contains("Credit or debit card"));
        while (shadowOf(pay).getNextStartedActivity() != null) {
            // drop what the screen started before the choice
        }
        clickInDialog("Set up Google Pay");
        // Braintree's Google Payment stand-in hands out no tokenization parameters: no wallet sheet, no drop-in, no payment.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ObjectNode order = CheckoutJobsTest.placedOrder();
        assertEquals("OPEN", order.path("status").asText());
        assertEquals(0, order.path("checks").path(0).path("payments").size());
    }

    @Test
    public void buyEGiftCard() {
        Activity settings = CheckoutJobsTest.drawer(signIn("jane@example.com", "Passw0rd!"), "Settings");
        click(settings, "Payments");
        ServiceHarness.idleFor(100);
        click(settings, "Add new gift card");
        Activity purchase = next(settings);
        int cards = giftCards().size();

        // Gift cards are bought as PICKUP, which the seed's merchant lets through with no payment: no token, declined.
        Activity pay = chooseAmount(purchase);
        assertTrue(pay.isFinishing());
        returnTo(purchase, pay);
        assertTrue(dialogText(), dialogText().contains("The payment was declined"));
        assertEquals(cards, giftCards().size());

        // With payment required, the card is paid through the drop-in; only a test makes the drop-in stand-in pay.
        ArrayNode modes = (ArrayNode) backend.seed().path("payment").path("paymentConfigs").path(0).path("paymentModes");
        modes.set(0, TextNode.valueOf("PAYMENT_REQUIRED"));
        DropInRequest.paidNonce = "nonce-egift";
        try {
            pay = chooseAmount(purchase);
            clickInDialog("Credit or debit card");
            ShadowActivity.IntentForResult dropIn = shadowOf(pay).getNextStartedActivityForResult();
            shadowOf(pay).receiveResult(dropIn.intent, Activity.RESULT_OK, dropIn.intent);
            ServiceHarness.idle();
        } finally {
            DropInRequest.paidNonce = null;
            modes.set(0, TextNode.valueOf("NO_PAYMENT"));
        }
        returnTo(purchase, pay);
        Activity confirmation = next(purchase);
        assertTrue(screenText(confirmation), screenText(confirmation).contains("Gift card purchased"));
        assertEquals(cards + 1, giftCards().size());
        ObjectNode bought = (ObjectNode) giftCards().get(cards);
        assertEquals("25.00", bought.path("cardAccountBalance").asText());
        assertEquals("EGIFT", bought.path("cardType").asText());
    }

    @Test
    public void addCardInSettingsOpensTheGiftCardWallet() {
        Activity settings = CheckoutJobsTest.drawer(signIn("jane@example.com", "Passw0rd!"), "Settings");
        click(settings, "Payments");
        ServiceHarness.idleFor(100);
        while (shadowOf(settings).getNextStartedActivity() != null) {
            // drop what the screen started before the choice
        }
        // "Add card" has no action; a new credit card is not entered here for Braintree (the drop-in keeps cards).
        click(settings, "Add card");
        assertNull(shadowOf(settings).peekNextStartedActivity());
        click(settings, "New credit card");
        Activity wallet = next(settings);
        assertEquals(GiftCardPurchaseActivity.class, wallet.getClass());
        String s = screenText(wallet);
        assertTrue(s, s.contains("Gift cards") && s.contains("Purchase") && s.contains("Add card"));
        assertEquals(1, backend.findUserByEmail("jane@example.com").path("paymentInstruments").size());
    }

    private static ArrayNode giftCards() {
        return (ArrayNode) backend.findUserByEmail("jane@example.com").get("giftCards");
    }

    /** "Purchase", the $25 amount, done: returns the payment screen it opens. */
    private static Activity chooseAmount(Activity purchase) {
        click(purchase, "Purchase");
        Dialog amounts = ShadowDialog.getLatestDialog();
        reachable(amounts.findViewById(R.id.tv_amount_2)).performClick();
        reachable(amounts.findViewById(R.id.done_button)).performClick();
        ServiceHarness.idle();
        Activity pay = next(purchase);
        ServiceHarness.idleFor(100);
        return pay;
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ServiceHarness.idleFor(100);
    }
}
