/*
 * Drives the cart screens through Robolectric. Each test signs in, starts an order and adds items
 * through the menu and item detail screens, then edits the cart. It checks both the screen text
 * and the open order the backend holds, read through openOrder. Backend amounts are thousandths of
 * a dollar, and money formats them the way the screens do so the two can be compared. Finished
 * screens hand control back through backTo, and idling lets responses arrive before each
 * assertion; some tests also recreate the cart with a sheet open or remove the network to check
 * recovery.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

/** Cart jobs: edit an item, the cart, offers on the order. */
public class CartJobsTest extends AppTestCase {

    @Test
    public void editItemFromCart() {
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        click(cart, "Edit");
        Activity edit = next(cart);
        // Choosing Tofu leaves it as the line's only option in place of Salmon, and one tap on
        // plus raises the quantity from 1 to 2.
        tapInRow(edit, "Tofu", R.id.select_item_check_box_wrapper);
        plus(edit);
        type(edit, R.id.special_instructions_edittext, "Extra ginger");
        reachable(edit.findViewById(R.id.btn_add_order)).performClick();
        ServiceHarness.idle();
        // Saving the edit finishes the detail screen.
        assertTrue(edit.isFinishing());
        com.fasterxml.jackson.databind.JsonNode line = openOrder().path("orderItems").path(0);
        assertEquals(1, openOrder().path("orderItems").size());
        assertEquals(2, line.path("quantity").asInt());
        assertEquals("Extra ginger", line.path("itemInstructions").asText());
        assertEquals("item-tofu", line.path("options").path(0).path("itemId").asText());
        assertEquals(1, line.path("options").size());
        // Two of the $12.99 bowl, in thousandths: 2 × 12990 = 25980, shown as $25.98.
        assertEquals(2 * 12990, line.path("itemTotal").path("subtotal").asLong());
        // Back on the cart, the total and quantity reflect the edit, and reopening the editor
        // shows the updated price on its button.
        backTo(cart, edit);
        String c = screenText(cart);
        assertTrue(c, c.contains("$25.98") && c.contains("(2)"));
        click(cart, "Edit");
        String e = screenText(next(cart));
        assertTrue(e, e.contains("Update order - $25.98"));
    }

    @Test
    public void itemInstructionsSheetOpenWhenTheCartIsRecreated() {
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        tapInRow(cart, "Classic Poke Bowl", R.id.lbl_instructions_image);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Rotated with the sheet open: the cart comes back without it; the sheet opens again and saves.
        cart = recreate(cart);
        ServiceHarness.idleFor(100);
        assertNull(((androidx.fragment.app.FragmentActivity) cart).getSupportFragmentManager()
                .findFragmentByTag(com.ce.android.base.app.fragment.SpecialInstructionsFragment.TAG));
        tapInRow(cart, "Classic Poke Bowl", R.id.lbl_instructions_image);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.special_instructions_edittext)).setText("No onions");
        reachable(sheet.findViewById(R.id.done_button)).performClick();
        ServiceHarness.idleFor(100);
        assertEquals("No onions", openOrder().path("orderItems").path(0).path("itemInstructions").asText());
    }

    @Test
    public void cartTipNotesRemoveRecommendationsTotals() {
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        String c = screenText(cart);
        // The bowl with Salmon is $14.99, the 14990 subtotal the offer test starts from, and no
        // table-number prompt is shown.
        assertTrue(c, c.contains("$14.99") && c.contains("$1.20") && !c.contains("Add table number"));
        assertTrue(c, c.contains("18%") && c.contains("(15%)")); // the app config's options and default
        // Choosing 20% sets the tip, which later appears as (20%).
        click(cart, "20%");
        type(cart, R.id.order_cart_layout_order_note, "Please knock");
        // Checkout first offers recommendations, and adding the lemonade puts a second line on the
        // order.
        click(cart, "Checkout");
        String r = dialogText();
        assertTrue(r, r.contains("You might also like") && r.contains("Lilikoi Lemonade") && r.contains("$3.99"));
        clickInDialog("Add");
        ServiceHarness.idleFor(100);
        ObjectNode order = openOrder();
        assertEquals(2, order.path("orderItems").size());
        c = screenText(cart);
        assertTrue(c, c.contains("Lilikoi Lemonade") && c.contains("(20%)"));
        assertTrue(c, c.contains(money(order.path("orderTotal").path("subtotal").asLong()))
                && c.contains(money(order.path("orderTotal").path("taxSummary").path("totalTaxes").asLong())));
        // The checkout bar shows the stand-in's total plus the 20% tip.
        long tip = Math.round(order.path("orderTotal").path("total").asLong() * 0.2 / 10) * 10;
        // The tip is 20% of the total rounded to whole cents. For example, a total of 17990 gives
        // 17990 × 0.2 / 10 = 359.8, which rounds to 360; times 10 that is 3600, shown as $3.60.
        assertTrue(c, c.contains(money(tip)) && c.contains(money(order.path("orderTotal").path("total").asLong() + tip)));

        // Removing the lemonade leaves only the bowl, and the tip is recomputed from the new
        // total.
        tapInRow(cart, "Lilikoi Lemonade", R.id.img_remove);
        ServiceHarness.idleFor(100);
        order = openOrder();
        assertEquals(1, order.path("orderItems").size());
        assertEquals("item-poke-bowl", order.path("orderItems").path(0).path("itemId").asText());
        c = screenText(cart);
        tip = Math.round(order.path("orderTotal").path("total").asLong() * 0.2 / 10) * 10;
        assertTrue(c, !c.contains("Lilikoi Lemonade") && c.contains(money(order.path("orderTotal").path("total").asLong() + tip)));

        // Placing the order carries the note and the tip the cart showed.
        click(cart, "Checkout");
        next(cart);
        ServiceHarness.idleFor(100);
        // Pay later closes the order on the backend, which then holds the note typed earlier and
        // the tip computed from the last total.
        clickInDialog("Pay later");
        ObjectNode placed = backend.findOrder(order.path("orderId").asText());
        assertEquals("CLOSED", placed.path("status").asText());
        assertEquals("Please knock", placed.path("orderNote").asText());
        assertEquals(tip, placed.path("gratuity").asLong());
    }

    @Test
    public void applyAndRemoveOffer() {
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        // Two offers are listed before any is applied.
        assertTrue(textView(cart, "2 offers available").isShown());
        reachable(cart.findViewById(R.id.offer_layout)).performClick();
        ServiceHarness.idle();
        String offers = dialogText();
        assertTrue(offers, offers.contains("Free lemonade with a poke bowl") && offers.contains("10% off for 50 points"));
        android.widget.ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.apply_order_offer_list);
        // Clicks the second row, at position 1, through the list's item-click path.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        clickInDialog("Apply");
        ServiceHarness.idleFor(100);
        ObjectNode order = openOrder();
        assertEquals("doffer-3", order.path("appliedOffer").asText());
        // The applied offer takes 3990 off: 14990 − 3990 = 11000, shown as $11.00.
        assertEquals(14990 - 3990, order.path("orderTotal").path("subtotal").asLong());
        String c = screenText(cart);
        assertTrue(c, c.contains("$11.00") && c.contains("-$3.99 (Free lemonade with a poke bowl)") && c.contains("Change offer"));

        reachable(cart.findViewById(R.id.offer_layout)).performClick();
        ServiceHarness.idle();
        // No thanks removes the applied offer and returns the subtotal to 14990.
        clickInDialog("No thanks");
        ServiceHarness.idleFor(100);
        order = openOrder();
        assertTrue(order.toString(), !order.has("appliedOffer"));
        assertEquals(14990, order.path("orderTotal").path("subtotal").asLong());
        c = screenText(cart);
        assertTrue(c, c.contains("2 offers available") && !c.contains("$3.99") && !c.contains("$11.00"));
    }

    @Test
    public void offersSheetOpenWhenTheCartIsRecreated() {
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        reachable(cart.findViewById(R.id.offer_layout)).performClick();
        ServiceHarness.idle();
        assertTrue(dialogText(), dialogText().contains("Free lemonade with a poke bowl"));
        // Rotated with the sheet open: the cart comes back without it; the sheet opens again and applies.
        cart = recreate(cart);
        ServiceHarness.idleFor(100);
        // After recreation, no fragment is found under the offer sheet's tag.
        assertNull(((androidx.fragment.app.FragmentActivity) cart).getSupportFragmentManager().findFragmentByTag("apply_order_offer_fragment_tag"));
        reachable(cart.findViewById(R.id.offer_layout)).performClick();
        ServiceHarness.idle();
        android.widget.ListView list = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.apply_order_offer_list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        clickInDialog("Apply");
        ServiceHarness.idleFor(100);
        assertEquals("doffer-3", openOrder().path("appliedOffer").asText());
    }

    @Test
    public void offersThatDoNotApply() {
        // A lemonade alone ($3.99): under doffer-1's $15 minimum and without doffer-3's poke bowl.
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        click(cart, "Checkout");
        clickInDialog("Add");
        ServiceHarness.idleFor(100);
        tapInRow(cart, "Classic Poke Bowl", R.id.img_remove);
        ServiceHarness.idleFor(100);
        // Removing the bowl leaves only the lemonade, so only one offer is counted as available.
        assertEquals("item-lemonade", openOrder().path("orderItems").path(0).path("itemId").asText());
        assertTrue(screenText(cart).contains("1 offer available"));
        reachable(cart.findViewById(R.id.offer_layout)).performClick();
        ServiceHarness.idle();
        String offers = dialogText();
        assertTrue(offers, offers.contains("10% off for 50 points"));
        assertTrue(offers, !offers.contains("$5 off your order") && !offers.contains("Free lemonade with a poke bowl"));
    }

    @Test
    public void removeItemAfterUnavailableItemsWereDeleted() {
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        click(cart, "Checkout");
        clickInDialog("Add");
        ServiceHarness.idleFor(100);
        // The lemonade's catalog is no longer offered, so the reloaded cart asks to delete it.
        ObjectNode lemonade = (ObjectNode) openOrder().path("orderItems").get(1);
        assertEquals("item-lemonade", lemonade.path("itemId").asText());
        lemonade.put("catalogId", "catalog-gone");
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the cart makes it reload the order with the changed catalog id.
        in.callActivityOnPause(cart);
        in.callActivityOnResume(cart);
        ServiceHarness.idleFor(100);
        // Choosing Change time in the dialog leaves the order with only the bowl.
        clickInDialog("Change time");
        ServiceHarness.idleFor(100);
        assertEquals("item-poke-bowl", openOrder().path("orderItems").path(0).path("itemId").asText());
        assertEquals(1, openOrder().path("orderItems").size());

        // Removing the last item empties the order.
        tapInRow(cart, "Classic Poke Bowl", R.id.img_remove);
        ServiceHarness.idleFor(100);
        assertEquals(0, openOrder().path("orderItems").size());
    }

    @Test
    public void requiredModifierNotChosen() {
        Activity menu = startPickupOrder("Mahana Fresh Downtown");
        click(menu, "Classic Poke Bowl");
        Activity detail = next(menu);
        assertTrue(screenText(detail).contains("Add to order - $12.99"));
        // Adding without a protein shows the required-selection dialog, keeps the detail screen
        // open and adds nothing to the order.
        reachable(detail.findViewById(R.id.btn_add_order)).performClick();
        ServiceHarness.idle();
        assertTrue(dialogText(), dialogText().contains("Please select 1 selections required from Choose a protein."));
        assertTrue(!detail.isFinishing());
        assertEquals(0, openOrder().path("orderItems").size());
    }

    @Test
    public void orderAboveStoreMaximum() {
        Activity menu = startPickupOrder("Mahana Fresh Downtown");
        for (int n = 0; n < 2; n++) {
            click(menu, "Classic Poke Bowl");
            Activity detail = next(menu);
            tapInRow(detail, "Salmon", R.id.select_item_check_box_wrapper);
            // Starting at quantity 1, nineteen taps on plus reach 20.
            for (int i = 1; i < 20; i++) plus(detail);
            reachable(detail.findViewById(R.id.btn_add_order)).performClick();
            ServiceHarness.idle();
            backTo(menu, detail);
        }
        reachable(menu.findViewById(R.id.check_out_layout)).performClick();
        ServiceHarness.idle();
        Activity cart = next(menu);
        ServiceHarness.idleFor(100);
        // Two lines of 20 bowls at 14990: 2 × 20 × 14990 = 599600, shown as $599.60.
        assertEquals(2 * 20 * 14990, openOrder().path("orderTotal").path("subtotal").asLong());
        assertTrue(screenText(cart).contains("$599.60"));
        click(cart, "Checkout");
        assertTrue(dialogText(), dialogText().contains("Pickup orders can be up to $500."));
        // String.valueOf turns a missing next intent into the text null, so the check passes when
        // nothing was started as well as when some other screen was.
        assertTrue(!String.valueOf(shadowOf(cart).peekNextStartedActivity()).contains("OrderPaymentActivity"));
        // The order stays open after the refused checkout.
        assertEquals("OPEN", openOrder().path("status").asText());
    }

    @Test
    public void deliveryCartInstructionsAndMinimumOrder() {
        Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Downtown");
        // deliverToSaved picks the saved address named Home.
        deliverToSaved(orders, "Home");
        reachable(orders.findViewById(R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idle();
        Activity menu = next(orders);
        Activity cart = addAndOpenCart(menu, "Classic Poke Bowl", "Salmon");
        String c = screenText(cart);
        ObjectNode total = (ObjectNode) openOrder().path("orderTotal");
        assertTrue(c, c.contains("1550 Larimer St") && c.contains("Delivery instructions")
                && c.contains(money(total.path("chargeSummary").path("totalCharges").asLong())) && c.contains("$2.99"));
        String address = ((TextView) cart.findViewById(R.id.val_delivery_address)).getText().toString();
        // The address line starts with the unit and street and contains no null piece.
        assertTrue(address, address.startsWith("Apt 4, 1550 Larimer St") && !address.contains("null"));
        type(cart, R.id.order_cart_layout_delivery_instruction, "Ring twice");

        // Under the $15 delivery minimum (a lemonade alone, with tax and fee) the cart refuses checkout.
        click(cart, "Checkout");
        clickInDialog("Add");
        ServiceHarness.idleFor(100);
        tapInRow(cart, "Classic Poke Bowl", R.id.img_remove);
        ServiceHarness.idleFor(100);
        // With only the lemonade left, Checkout shows the delivery range and does not open
        // payment, and the typed instructions are kept.
        click(cart, "Checkout");
        assertTrue(dialogText(), dialogText().contains("Delivery orders must be between $15 and $300."));
        assertTrue(!String.valueOf(shadowOf(cart).peekNextStartedActivity()).contains("OrderPaymentActivity"));
        assertEquals("Ring twice", ((TextView) cart.findViewById(R.id.order_cart_layout_delivery_instruction)).getText().toString());
    }

    @Test
    public void promoCodeThatDoesNotApply() {
        // The code BIGORDER earns "$10 off orders of $100", which a $14.99 order can't use.
        Activity cart = cartWith("Classic Poke Bowl", "Salmon");
        // Promo code opens a host screen where the code is entered and the offer row it unlocks is
        // opened.
        click(cart, "Promo code");
        Activity host = next(cart);
        type(host, R.id.checkin_code_edittext, "BIGORDER");
        click(host, "Done");
        openRow(host, "$10 off orders of $100");
        Activity offer = next(host);
        ServiceHarness.idleFor(100);
        click(offer, "Use now");
        String error = dialogText();
        assertTrue(error, error.contains("$10 off orders of $100") && error.contains("Back to order"));
        // The offer was not applied to the order but remains on the account's offer list.
        assertTrue(!openOrder().has("appliedOffer"));
        assertTrue(backend.findUserByEmail("jane@example.com").get("offers").toString().contains("offer-big-order"));
        clickInDialog("Back to order");
        // Back to order finishes both the offer screen and the promo host.
        assertTrue(offer.isFinishing() && host.isFinishing());
    }

    @Test
    public void promoOfferRetryAfterNoInternet() {
        // Sam, as Jane uses the code in promoCodeThatDoesNotApply.
        Activity orders = orderTypes("sam@example.com", "Sam12345", "Mahana Fresh Downtown");
        reachable(orders.findViewById(R.id.order_pickup_continue_button)).performClick();
        ServiceHarness.idle();
        Activity cart = addAndOpenCart(next(orders), "Classic Poke Bowl", "Salmon");
        click(cart, "Promo code");
        Activity host = next(cart);
        type(host, R.id.checkin_code_edittext, "BIGORDER");
        click(host, "Done");
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) host.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Setting the active network to null makes the app see no connection while the offer
        // screen opens; the saved network info is restored before Retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openRow(host, "$10 off orders of $100");
        Activity offer = next(host);
        ServiceHarness.idleFor(100);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        clickInDialog("Retry");
        // After Retry with the network back, the offer screen stays open.
        assertTrue(!offer.isFinishing());
    }

    // ---- helpers

    /** Signs in, starts an ASAP pickup at Downtown, adds the item with the option, and opens the cart. */
    private static Activity cartWith(String item, String option) {
        return addAndOpenCart(startPickupOrder("Mahana Fresh Downtown"), item, option);
    }

    /** From the menu: adds the item with the option, then opens the cart from the checkout bar. */
    private static Activity addAndOpenCart(Activity menu, String item, String option) {
        click(menu, item);
        Activity detail = next(menu);
        // A null option skips the choice and adds the item as it is.
        if (option != null) tapInRow(detail, option, R.id.select_item_check_box_wrapper);
        reachable(detail.findViewById(R.id.btn_add_order)).performClick();
        ServiceHarness.idle();
        backTo(menu, detail);
        // The checkout bar opens the cart, and the extra 100 ms of idling lets the cart load its
        // order.
        reachable(menu.findViewById(R.id.check_out_layout)).performClick();
        ServiceHarness.idle();
        Activity cart = next(menu);
        ServiceHarness.idleFor(100);
        return cart;
    }

    /** The finished screen hands its result back and the one under it comes to the front again. */
    private static void backTo(Activity under, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult delivers the finished screen's result code and intent to the screen
        // beneath it. Pausing and resuming that screen then runs its resume work as if it had come
        // back to the front.
        shadowOf(under).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(under);
        in.callActivityOnResume(under);
        ServiceHarness.idle();
    }

    /** Taps "+" on the item's quantity picker (the last picker on the screen). */
    private static void plus(Activity item) {
        // Uses the last number picker on the screen. An empty list makes get(-1) throw, and a
        // picker with no + label does nothing.
        java.util.List<com.ce.android.base.app.util.number_picker.HorizontalNumberPicker> pickers = findAll(
                item.getWindow().getDecorView(), com.ce.android.base.app.util.number_picker.HorizontalNumberPicker.class);
        for (TextView t : findAll(pickers.get(pickers.size() - 1), TextView.class)) {
            if ("+".contentEquals(t.getText())) {
                reachable(t).performClick();
                ServiceHarness.idle();
                return;
            }
        }
    }

    /** Money in thousandths as the app shows it: 4100 → "$4.10". */
    private static String money(long thousandths) {
        // Formats thousandths as dollars with two decimals in US style: 25980 / 1000.0 = 25.98
        // gives $25.98, and 14990 gives $14.99.
        return String.format(java.util.Locale.US, "$%.2f", thousandths / 1000.0);
    }

}
