package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Google Pay, buying an e-gift card and adding a card in Settings. */
public class CheckoutMoreJobsTest extends AppTestCase {

    @Test
    public void googlePayForDelivery() {
        Activity pay = checkout(reorderForDeliveryToCart(signIn("jane@example.com", "Passw0rd!")));

        // initorder offers Google Pay; the wallet stand-in is not ready to pay, so the sheet offers to set it up.
        String sheet = dialogText();
        assertTrue(sheet, sheet.contains("Set up Google Pay") && sheet.contains("Credit or debit card"));
        while (shadowOf(pay).getNextStartedActivity() != null) {
            // drop what the screen started before the choice
        }
        clickInDialog("Set up Google Pay");
        // The wallet's payment sheet stand-in answers unpaid: the payment screen says so and closes, no payment.
        returnTo(pay, next(pay));
        assertEquals("Payment was canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        ObjectNode order = placedOrder();
        assertEquals("OPEN", order.path("status").asText());
        assertEquals(0, order.path("checks").path(0).path("payments").size());
    }

    @Test
    public void buyEGiftCard() throws Exception {
        Activity purchase = giftCardScreen();
        int cards = giftCards().size();

        // Gift cards are bought as PICKUP, which takes a payment: the card is paid through the drop-in, and only a
        // test makes the drop-in stand-in pay.
        Activity pay = chooseAmount(purchase);
        clickInDialog("Credit or debit card");
        payInDropIn(pay, "nonce-egift");
        returnTo(purchase, pay);
        Activity confirmation = next(purchase);
        assertTrue(screenText(confirmation), screenText(confirmation).contains("Gift card added"));
        assertEquals(cards + 1, giftCards().size());
        ObjectNode bought = (ObjectNode) giftCards().get(cards);
        assertEquals("25.00", bought.path("cardAccountBalance").asText());
        assertEquals("EGIFT", bought.path("cardType").asText());
    }

    @Test
    public void giftCardAmountOfOnlyAPointIsRefused() {
        Activity purchase = giftCardScreen();
        click(purchase, "Purchase");
        Dialog amounts = ShadowDialog.getLatestDialog();
        ((TextView) amounts.findViewById(R.id.et_amount)).setText(".");
        reachable(amounts.findViewById(R.id.done_button)).performClick();
        ServiceHarness.idle();
        assertNotNull(((TextView) amounts.findViewById(R.id.et_amount)).getError());
        assertNull(shadowOf(purchase).getNextStartedActivity());
    }

    @Test
    public void amountSheetOpenWhenTheGiftCardScreenIsRecreated() {
        Activity purchase = giftCardScreen();
        click(purchase, "Purchase");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Rotated with the amount sheet open: the screen comes back without it; the sheet opens again and goes on.
        purchase = recreate(purchase);
        assertNull(((androidx.fragment.app.FragmentActivity) purchase).getSupportFragmentManager()
                .findFragmentByTag(com.ce.android.base.app.fragment.GiftCardPurchaseFragment.TAG));
        Activity pay = chooseAmount(purchase);
        assertTrue(dialogText(), dialogText().contains("Credit or debit card"));
        assertEquals(com.ce.android.base.app.activity.OrderPaymentActivity.class, pay.getClass());
    }

    @Test
    public void addCardInSettingsOpensTheGiftCardWallet() {
        Activity settings = drawer(signIn("jane@example.com", "Passw0rd!"), "Settings");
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

    @Test
    public void cardScreensFromTheGiftCard() {
        // Gift card → "Change": the wallet lists the gift cards that the stand-in gives among the payment instruments.
        Activity wallet = giftCardWallet();
        assertTrue(screenText(wallet), screenText(wallet).contains("Ending in 1234") && !screenText(wallet).contains("4242"));
        // "Add new" (no card chosen): the list of every saved card, then a card's edit screen, which saves its name.
        click(wallet, "Add new");
        Activity list = next(wallet);
        ServiceHarness.idleFor(100);
        String l = screenText(list);
        assertTrue(l, l.contains("My Visa - 4242") && l.indexOf("Select payment method") == l.lastIndexOf("Select payment method")); // one title bar
        click(list, "Edit card");
        Activity edit = next(list);
        ServiceHarness.idleFor(100);
        type(edit, R.id.et_add_card_nickname, "Travel Visa");
        click(edit, "Done");
        ServiceHarness.idleFor(100);
        assertTrue(edit.isFinishing());
        assertEquals("Travel Visa", backend.findUserByEmail("jane@example.com").path("paymentInstruments").path(0).path("nickname").asText());
    }

    @Test
    public void cardEditSheetOpenWhenTheWalletIsRecreated() {
        Activity wallet = giftCardWallet();
        click(wallet, "Edit card");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Rotated with the sheet open: the wallet comes back without it; the sheet opens again.
        wallet = recreate(wallet);
        ServiceHarness.idleFor(100);
        assertNull(((androidx.fragment.app.FragmentActivity) wallet).getSupportFragmentManager()
                .findFragmentByTag(com.ce.android.base.app.fragment.CreditCardAddEditFragmentBottom.TAG));
        click(wallet, "Edit card");
        assertTrue(dialogText(), dialogText().contains("xxxx xxxx xxxx 1234"));
    }

    @Test
    public void payNowInTheGiftCardWalletReturnsTheChosenCard() {
        // The wallet opened from the gift card has no payment method; a chosen card and "pay now" close it.
        Activity wallet = giftCardWallet();
        click(wallet, "Ending in 1234");
        reachable(wallet.findViewById(R.id.btn_pay_now)).performClick();
        ServiceHarness.idle();
        assertTrue(wallet.isFinishing());
    }

    /** Signed in as Jane, Gift card → "Change": returns the card wallet it opens. */
    private static Activity giftCardWallet() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Gift card");
        Activity gift = next(main);
        ServiceHarness.idleFor(100);
        click(gift, "Change");
        Activity wallet = next(gift);
        ServiceHarness.idleFor(100);
        return wallet;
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

    /** Sign in → Settings → Payments → "Add another gift card": the gift card screen. */
    private static Activity giftCardScreen() {
        Activity settings = drawer(signIn("jane@example.com", "Passw0rd!"), "Settings");
        click(settings, "Payments");
        ServiceHarness.idleFor(100);
        click(settings, "Add another gift card");
        return next(settings);
    }
}
