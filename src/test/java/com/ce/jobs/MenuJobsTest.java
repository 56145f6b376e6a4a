/*
 * Drives the app through menu and delivery jobs under Robolectric and checks both the screens and
 * the backend records each job leaves: delivery to saved and searched addresses, external delivery
 * links, catering scheduled pickup, pickup time pickers across recreation, browsing the catalog,
 * easy ordering by code, out-of-stock rows and ordering rules. Address searches are answered by
 * pushing a Places result back to the activity, while GeocoderStandIn, enabled per test through
 * @Config, returns the address the test last set in its static list. Tests that change backend
 * seed data, the store settings or the clock undo the change in a finally block.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ce.android.base.app.R;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Menu jobs: delivery and scheduled orders, catalogs, browsing the menu, preset and catering orders. */
public class MenuJobsTest extends AppTestCase {

    /** The brand's Places key is a setting like the backend address; these runs give one. */
    @org.junit.Before
    public void givePlacesKey() {
        System.setProperty("places.api.key", "places-key-of-the-test");
    }

    @org.junit.After
    public void dropPlacesKey() {
        // Clearing after each test keeps the key from reaching later tests that run in the same
        // JVM.
        System.clearProperty("places.api.key");
    }

    @Test
    public void deliveryWithSavedAddress() {
        Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Downtown");
        deliverToSaved(orders, "Home");
        String o = screenText(orders);
        // Passing the screen text as the failure message shows what was actually displayed when a
        // check fails.
        assertTrue(o, o.contains("1550 Larimer St") && o.contains("Apt 4") && o.contains("ASAP (45 Mins)"));
        reachable(orders.findViewById(R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idle();
        assertTrue(next(orders) instanceof com.ce.android.base.app.activity.GroupListingActivity);
        com.fasterxml.jackson.databind.JsonNode order = openOrder();
        assertEquals("DELIVERY", order.path("orderType").asText());
        assertEquals("store-1", order.path("locationId").asText());
        // An ASAP order is stored with an empty requested fulfil time, which is how this check
        // tells it apart from a scheduled one.
        assertEquals("", order.path("requestedFulfillTime").asText());
        assertEquals("1550 Larimer St", order.path("delivery").path("deliveryAddress").path("street1").asText());
        assertEquals("Apt 4", order.path("delivery").path("deliveryAddress").path("aptSuite").asText());
    }

    @Test
    public void savedAddressWithoutStreet2ShowsNoNull() {
        Activity orders = orderTypes("kai@example.com", "Kai12345", "Mahana Fresh Downtown");
        deliverToSaved(orders, "Work");
        String o = screenText(orders);
        // The saved "Work" address has no second street line, so any "null" on screen means an
        // absent field was joined into the text as-is.
        assertTrue(o, o.contains("1700 Lincoln St") && !o.contains("null"));
        reachable(orders.findViewById(R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idle();
        String alias = openOrder().path("delivery").path("deliveryAddress").path("addressAlias").asText();
        // Checks the alias the order stores for the address, not only the screen, so a "null"
        // built into the stored alias also fails.
        assertTrue(alias, alias.startsWith("1700 Lincoln St") && !alias.contains("null"));
    }

    @Test
    @Config(shadows = MenuJobsTest.GeocoderStandIn.class)
    public void deliveryWithEnteredAddressIsSavedToo() {
        Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Downtown");
        click(orders, "Delivery");
        android.app.Dialog form = enterPlace(orders, "1700 Lincoln St, Denver, CO 80203, USA", 39.7439, -104.9861, "1700", "Lincoln St");
        reachable(form.findViewById(R.id.btn_address_apply)).performClick();
        ServiceHarness.idle();
        String o = screenText(orders);
        assertTrue(o, o.contains("1700 Lincoln St, Denver, CO 80203, USA") && o.contains("ASAP (45 Mins)"));
        reachable(orders.findViewById(R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idle();
        assertTrue(next(orders) instanceof com.ce.android.base.app.activity.GroupListingActivity);
        com.fasterxml.jackson.databind.JsonNode address = openOrder().path("delivery").path("deliveryAddress");
        // street1 receives the house number, which comes from the geocoded feature name, and
        // street2 receives the thoroughfare; the address JSON is the failure message.
        assertEquals(address.toString(), "1700", address.path("street1").asText());
        assertEquals("Lincoln St", address.path("street2").asText());
        assertEquals(39.7439, address.path("lat").asDouble(), 1e-4);
        // Besides going into the order, an entered delivery address must also appear among the
        // user's saved addresses in the backend.
        assertTrue(backend.findUserByEmail("jane@example.com").path("deliveryAddresses").toString().contains("Lincoln St"));
    }

    @Test
    @Config(shadows = MenuJobsTest.GeocoderStandIn.class)
    public void addAddressInSettingsThroughAddressSearch() {
        Activity main = signIn("sam@example.com", "Sam12345");
        click(main, "More");
        Activity settings = next(main);
        // The 500 ms idle gives the settings screen time to finish its loading before the next
        // tap.
        ServiceHarness.idleFor(500);
        click(settings, "Addresses");
        ServiceHarness.idleFor(500);
        reachable(settings.findViewById(R.id.btn_add_address)).performClick();
        ServiceHarness.idle();
        android.app.Dialog form = dialog();
        answerPlaceSearch(settings, form.findViewById(R.id.order_delivery_address_auto_complete_text_view),
                "1400 Wazee St, Denver, CO 80202, USA", 39.7508, -104.9996, "1400", "Wazee St");
        ((android.widget.TextView) form.findViewById(R.id.edit_name_of_address)).setText("Studio");
        reachable(form.findViewById(R.id.btn_address_apply)).performClick();
        ServiceHarness.idleFor(500);
        com.fasterxml.jackson.databind.JsonNode saved = backend.findUserByEmail("sam@example.com").path("deliveryAddresses");
        // Exactly one saved entry is expected afterwards, with the alias typed into the form and
        // the latitude of the geocoded place.
        assertEquals(saved.toString(), 1, saved.size());
        assertEquals("Studio", saved.get(0).path("addressAlias").asText());
        assertEquals(39.7508, saved.get(0).path("lat").asDouble(), 1e-4);
        assertTrue(screenText(settings).contains("Studio"));
    }

    @Test
    public void externalDeliveryLinks() {
        com.fasterxml.jackson.databind.node.ObjectNode config = (com.fasterxml.jackson.databind.node.ObjectNode) backend.seed().get("appConfig");
        // The flag is set on the shared seed config before sign-in so the order screen reads it
        // when it loads.
        config.put("deliveryExternalLinksEnabled", true);
        try {
            Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Downtown");
            click(orders, "Delivery");
            click(orders, "Order for delivery with a partner");
            android.content.Intent link = shadowOf(orders).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, link.getAction());
            // The partner link opens as a plain VIEW intent on the store's URL; the test reads it
            // from the activity's started-intent queue.
            assertEquals("https://delivery.example/mahana-downtown", String.valueOf(link.getData()));
        } finally {
            // Removing the key in finally limits the change to this test, even when an assertion
            // above fails.
            config.remove("deliveryExternalLinksEnabled");
        }
    }

    @Test
    public void cateringScheduledPickupWithItsCatalog() {
        Activity catering = cateringStores();
        String c = screenText(catering);
        // The catering list must show only catering stores, so a regular store's name on it fails
        // the check.
        assertTrue(c, c.contains("Mahana Fresh Catering Kitchen") && !c.contains("Mahana Fresh Downtown"));
        click(catering, "Mahana Fresh Catering Kitchen");
        Activity orders = next(catering);
        reachable(orders.findViewById(R.id.layout_pickup_time)).performClick();
        ServiceHarness.idle();
        java.util.List<android.widget.TextView> slots = shownSlots();
        if (slots.isEmpty()) { // no slots left today: the sheet opens on its calendar
            clickFirstAvailableDay();
            slots = shownSlots();
        }
        assertFalse(dialogText(), slots.isEmpty());
        // The last shown slot is the latest time on the sheet, so it is still open whenever the
        // run happens.
        String slot = slots.get(slots.size() - 1).getText().toString();
        clickInDialog(slot);
        reachable(dialog().findViewById(R.id.txt_apply_order_times)).performClick();
        ServiceHarness.idle();
        assertTrue(screenText(orders).contains(slot));
        reachable(orders.findViewById(R.id.order_pickup_continue_button)).performClick();
        ServiceHarness.idle();
        Activity menu = next(orders);
        Activity platters = next(menu); // the catalog's only group opens at once
        ServiceHarness.idleFor(500);
        String m = screenText(platters);
        assertTrue(m, m.contains("Platters") && m.contains("Poke Party Platter") && !m.contains("Classic Poke Bowl"));
        com.fasterxml.jackson.databind.JsonNode order = openOrder();
        assertEquals("store-3", order.path("locationId").asText());
        // The slot text, for example "1:30 PM", parses to 13:30; LocalTime prints this as "13:30"
        // without seconds, so the stored time must end in "T13:30:00".
        java.time.LocalTime at = java.time.LocalTime.parse(slot, java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.US));
        assertTrue(order.toString(), order.path("requestedFulfillTime").asText().endsWith("T" + at + ":00"));
    }

    @Test
    public void cateringScheduleSheetOpenWhenTheScreenIsRecreated() {
        Activity catering = cateringStores();
        click(catering, "Mahana Fresh Catering Kitchen");
        Activity orders = next(catering);
        reachable(orders.findViewById(R.id.layout_pickup_time)).performClick();
        ServiceHarness.idle();
        // The tag finds the schedule sheet's fragment, proving the sheet is open before the screen
        // is recreated.
        assertNotNull(((androidx.fragment.app.FragmentActivity) orders).getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag"));
        // Rotated with the sheet open: the screen comes back without the sheet, whose chosen time would go nowhere.
        orders = recreate(orders);
        assertTrue(screenText(orders), screenText(orders).contains("Mahana Fresh Catering Kitchen"));
        // After recreation, no fragment with this tag may remain in the fragment manager.
        assertNull(((androidx.fragment.app.FragmentActivity) orders).getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag"));
    }

    @Test
    public void pickupTimePickerOpenWhenTheScreenIsRecreated() {
        Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Downtown");
        // The picker is opened, ASAP applied, and opened again: the pages of both stay in the screen.
        reachable(orders.findViewById(R.id.layout_pickup_time)).performClick();
        ServiceHarness.idleFor(1500); // the picker fills its day pages after a second
        clickInDialog("ASAP (15 Mins)");
        reachable(dialog().findViewById(R.id.txt_apply_order_times)).performClick();
        ServiceHarness.idle();
        reachable(orders.findViewById(R.id.layout_pickup_time)).performClick();
        ServiceHarness.idleFor(1500);
        // The second opening must still offer the ASAP choice applied the first time.
        assertTrue(dialogText(), dialogText().contains("ASAP (15 Mins)"));
        // Rotated with the picker open: the screen comes back, without the picker.
        orders = recreate(orders);
        ServiceHarness.idleFor(1500);
        String o = screenText(orders);
        // The store name and the applied ASAP choice must both survive recreation.
        assertTrue(o, o.contains("Mahana Fresh Downtown") && o.contains("ASAP (15 Mins)"));
        assertNull(((androidx.fragment.app.FragmentActivity) orders).getSupportFragmentManager().findFragmentByTag("time_picker_fragment_tag"));
    }

    @Test
    public void cateringPickupOnlyDayThenNextDayArrow() {
        com.fasterxml.jackson.databind.node.ObjectNode store = backend.findStore("store-3");
        try {
            store.put("pickupMaxDaysOut", 1); // the sheet's calendar offers one day only
            Activity catering = cateringStores();
            click(catering, "Mahana Fresh Catering Kitchen");
            Activity orders = next(catering);
            reachable(orders.findViewById(R.id.layout_pickup_time)).performClick();
            ServiceHarness.idle();
            // When today still has slots the sheet opens on them, and "Schedule" switches it to
            // the calendar the next step needs.
            if (!shownSlots().isEmpty()) clickInDialog("Schedule");
            clickFirstAvailableDay();
            View calendar = dialog().findViewById(R.id.calendar_view);
            // Choosing a day hides the calendar; the check below expects the next-day arrow to
            // bring it back when no later day exists.
            assertFalse(dialogText(), calendar.isShown());
            reachable(dialog().findViewById(R.id.next_month_image_view)).performClick(); // no later day
            ServiceHarness.idle();
            assertTrue(dialogText(), calendar.isShown());
        } finally {
            // Puts back the value the other catering tests run with.
            store.put("pickupMaxDaysOut", 7);
        }
    }

    @Test
    public void browseTheMenuWithoutOrdering() {
        // OPEN orders are counted before and after browsing; equal counts show browsing created no
        // order.
        long openOrders = backend.orders().stream().filter(o -> "OPEN".equals(o.path("status").asText())).count();
        Activity main = signIn("jane@example.com", "Passw0rd!");
        Activity groups = drawer(main, "Catalog");
        String g = screenText(groups);
        assertTrue(g, g.contains("Bowls") && g.contains("Drinks") && !g.contains("Mahana Fresh")); // its own bar only
        clickGridItem(groups, "Drinks");
        Activity items = next(groups);
        ServiceHarness.idleFor(500);
        String i = screenText(items);
        assertTrue(i, i.contains("Ginger Kombucha") && i.contains("Kona Cold Brew") && !i.contains("Mahana Fresh"));
        click(items, "Kona Cold Brew");
        Activity item = next(items);
        ServiceHarness.idleFor(500);
        String d = screenText(item);
        assertTrue(d, d.contains("Kona Cold Brew") && d.contains("Cold brew coffee"));
        assertEquals(openOrders, backend.orders().stream().filter(o -> "OPEN".equals(o.path("status").asText())).count());
    }

    @Test
    public void easyOrderByCode() {
        Activity easy = easyOrderingByCode();
        // A code bound to a store starts a pickup order at that store and goes straight to its
        // menu.
        type(easy, R.id.office_code_et, "OFFICE1");
        reachable(easy.findViewById(R.id.confirBtn)).performClick();
        ServiceHarness.idle();
        Activity menu = next(easy);
        assertTrue(menu instanceof com.ce.android.base.app.activity.GroupListingActivity);
        com.fasterxml.jackson.databind.JsonNode order = openOrder();
        assertEquals(order.toString(), "store-1", order.path("locationId").asText());
        assertEquals("PICKUP", order.path("orderType").asText());

        // The second code goes through the same screen and leads to an office preset screen
        // instead of a menu.
        type(easy, R.id.office_code_et, "TEAMLUNCH");
        reachable(easy.findViewById(R.id.confirBtn)).performClick();
        ServiceHarness.idle();
        Activity office = next(easy);
        String o = screenText(office);
        assertTrue(o, o.contains("Team lunch delivery") && o.contains("Mahana Fresh Downtown") && o.contains("Call on arrival"));
        reachable(office.findViewById(R.id.sign_in_button)).performClick();
        ServiceHarness.idle();
        Activity orders = next(office);
        String d = screenText(orders);
        assertTrue(d, d.contains("1700 Lincoln St") && !d.contains("null")); // the preset address has no street2
    }

    @Test
    public void unknownEasyCodeYesOrdersWithoutCode() {
        Activity easy = easyOrderingByCode();
        type(easy, R.id.office_code_et, "NOSUCHCODE");
        reachable(easy.findViewById(R.id.confirBtn)).performClick();
        ServiceHarness.idle();
        // An unknown code brings up a dialog that offers to order without a code.
        assertTrue(dialogText(), dialogText().contains("This code was not found"));
        clickInDialog("Yes"); // the user chooses a store and orders without a code
        android.content.Intent stores = shadowOf(easy).getNextStartedActivity();
        assertNotNull("Yes did not open the store list", stores);
        // The extra tells the main screen which bottom tab to show; "StoresTabFragment" selects
        // the store list.
        assertEquals("StoresTabFragment", stores.getStringExtra("bottom_tab_navigation_fragment"));
    }

    /** The easy-ordering screen where a code is typed, opened from the drawer's "Easy ordering". */
    private Activity easyOrderingByCode() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        pickInDrawer(main, "Easy ordering");
        // The drawer entry opens a choice dialog, and order_office is the option that leads to the
        // screen where a code is typed.
        reachable(dialog().findViewById(R.id.order_office)).performClick();
        ServiceHarness.idle();
        return next(main);
    }

    @Test
    public void outOfStockItemIsMarkedAndNotOpened() {
        Activity menu = startPickupOrder("Mahana Fresh Downtown");
        scrollTo(menu, "Ginger Kombucha");
        String m = screenText(menu);
        // The row text is matched in display order, so the "Not available" label must follow the
        // Add button in the out-of-stock row.
        assertTrue(m, m.contains("Ginger Kombucha\nLocal kombucha\n$4.99\nAdd\nNot available"));
        // Draining the started-intent queue means the check after the next tap sees only what that
        // tap starts.
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        click(menu, "Ginger Kombucha");
        // A null next intent shows that tapping the out-of-stock row opened nothing, while the
        // available item below does open its detail screen.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        click(menu, "Lilikoi Lemonade");
        assertTrue(next(menu) instanceof com.ce.android.base.app.activity.OrderItemDetailActivity);
    }

    @Test
    @Config(shadows = MenuJobsTest.GeocoderStandIn.class)
    public void rulesClosedStoreAndAddressOutsideTheDeliveryRadius() {
        // Sunday noon in Denver: Uptown opens Monday to Friday, 10 to 20
        backend.setClock(java.time.Clock.fixed(java.time.Instant.parse("2026-12-20T19:00:00Z"), java.time.ZoneOffset.UTC));
        // The order count taken here is compared after both the closed-store and the
        // outside-radius attempts, so neither may create an order.
        int before = backend.orders().size();
        try {
            Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Uptown");
            String o = screenText(orders);
            // With the store closed at the fixed instant, no ASAP choice is offered, so continuing
            // must ask for a pickup time.
            assertTrue(o, o.contains("Mahana Fresh Uptown") && !o.contains("ASAP"));
            reachable(orders.findViewById(R.id.order_pickup_continue_button)).performClick();
            ServiceHarness.idle();
            assertTrue(dialogText(), dialogText().contains("Please select a Pickup time"));
            assertEquals(before, backend.orders().size());
        } finally {
            // Restores the real clock before the delivery part and for later tests.
            backend.setClock(java.time.Clock.systemUTC());
        }

        Activity orders = orderTypes("jane@example.com", "Passw0rd!", "Mahana Fresh Downtown");
        click(orders, "Delivery");
        enterPlace(orders, "2400 Pearl St, Boulder, CO 80302, USA", 40.0205, -105.2636, "2400", "Pearl St");
        // The geocoded Boulder point is rejected with this message, and the address must not be
        // put on the order screen.
        assertTrue(dialogText(), dialogText().contains("This address is outside the delivery area"));
        assertTrue(!screenText(orders).contains("Pearl St"));
        reachable(orders.findViewById(R.id.order_delivery_continue_button)).performClick();
        ServiceHarness.idle();
        assertEquals(before, backend.orders().size());
    }

    // ---- helpers

    /** Signed in as Jane, Order → "Show catering locations": returns the catering store list it opens. */
    private static Activity cateringStores() {
        // Signs in as the seeded user, then ticks "Show catering locations" on the store list; the
        // list that opens next is returned.
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Order");
        Activity stores = next(main);
        reachable(stores.findViewById(R.id.show_catering_checkbox)).performClick();
        ServiceHarness.idle();
        return next(stores);
    }

    /** The time slots the schedule sheet shows. */
    private static java.util.List<android.widget.TextView> shownSlots() {
        java.util.List<android.widget.TextView> slots = new java.util.ArrayList<>();
        // Only text views visible on the screen count, so slots of a day page that is not shown
        // are skipped.
        for (android.widget.TextView t : findAll(dialog().getWindow().getDecorView(), android.widget.TextView.class)) {
            // The pattern accepts times such as "11:30 AM" or "1:05 PM" and rejects labels such as
            // "ASAP (15 Mins)".
            if (t.isShown() && t.getText().toString().matches("\\d+:\\d\\d [AP]M")) slots.add(t);
        }
        return slots;
    }

    /** Taps the first day the sheet's calendar marks available, turning to the next month when this one has none. */
    private static void clickFirstAvailableDay() {
        View sheet = dialog().getWindow().getDecorView();
        // An available day is recognised only by its text colour equalling this resource colour.
        int available = androidx.core.content.ContextCompat.getColor(sheet.getContext(), R.color.action_bar_title_color);
        // Two passes cover the current month and, after one tap on the arrow, the next month.
        for (int month = 0; month < 2; month++) {
            for (android.widget.TextView day : findAll(sheet, android.widget.TextView.class)) {
                if (day.getId() == R.id.calendarDayText && day.isShown() && day.getCurrentTextColor() == available) {
                    reachable(day).performClick();
                    ServiceHarness.idle();
                    return;
                }
            }
            reachable(sheet.findViewById(R.id.next_month_image_view)).performClick();
            ServiceHarness.idle();
        }
        // The dialog text in the message shows which days the calendar offered.
        throw new AssertionError("no available day in\n" + dialogText());
    }

    /** Scrolls the menu's item list until a row shows the text. */
    private static void scrollTo(Activity menu, String text) {
        for (androidx.recyclerview.widget.RecyclerView r : findAll(menu.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class)) {
            // Only the recycler bound to the menu's item adapter is scrolled; other lists on the
            // screen are skipped.
            if (!(r.getAdapter() instanceof com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor)) continue;
            for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
                // Scrolls one position at a time and idles, so the rows at that position are laid
                // out before their text is read.
                r.scrollToPosition(i);
                ServiceHarness.idle();
                for (android.widget.TextView t : findAll(r, android.widget.TextView.class)) {
                    if (t.isShown() && text.contentEquals(t.getText())) return;
                }
            }
        }
        throw new AssertionError("no row \"" + text + "\" in\n" + screenText(menu));
    }

    /** Taps the grid cell that shows the text. */
    private static void clickGridItem(Activity activity, String text) {
        for (android.widget.AbsListView grid : findAll(activity.getWindow().getDecorView(), android.widget.AbsListView.class)) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                for (android.widget.TextView t : findAll(grid.getChildAt(i), android.widget.TextView.class)) {
                    if (t.isShown() && text.contentEquals(t.getText())) {
                        // Children hold only the visible cells, so the adapter position is the
                        // first visible position plus the child index, e.g. 3 + 1 = 4.
                        int position = grid.getFirstVisiblePosition() + i;
                        // performItemClick runs the grid's item listener with the same arguments a
                        // real tap would pass.
                        grid.performItemClick(grid.getChildAt(i), position, grid.getItemIdAtPosition(position));
                        ServiceHarness.idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no cell \"" + text + "\" on\n" + screenText(activity));
    }

    /** Opens the delivery address form and answers its address search with this place. */
    private static android.app.Dialog enterPlace(Activity orders, String text, double lat, double lon, String number, String street) {
        reachable(orders.findViewById(R.id.layout_whereto_delivery)).performClick();
        ServiceHarness.idle();
        android.app.Dialog form = dialog();
        // The form dialog is returned so callers can press its apply button.
        answerPlaceSearch(orders, form.findViewById(R.id.order_delivery_address_auto_complete_text_view), text, lat, lon, number, street);
        return form;
    }

    /**
     * Taps the address field, which opens the Places search screen (no activity answers it here), and
     * answers it with this place; the device's geocoder then resolves the place's text to this address.
     */
    private static void answerPlaceSearch(Activity activity, View field, String text, double lat, double lon, String number, String street) {
        android.location.Address found = new android.location.Address(java.util.Locale.US);
        found.setAddressLine(0, text);
        found.setFeatureName(number);
        found.setThoroughfare(street);
        // For "1700 Lincoln St, Denver, CO 80203, USA" the parts are "1700 Lincoln St", "Denver",
        // "CO 80203" and "USA", so the text needs at least three parts.
        String[] parts = text.split(", ");
        found.setLocality(parts[1]);
        found.setAdminArea("CO");
        found.setCountryName("US");
        // Skipping the first three characters of "CO 80203" drops the state and the space and
        // leaves "80203".
        found.setPostalCode(parts[2].substring(3));
        found.setLatitude(lat);
        found.setLongitude(lon);
        // The address is set before the tap so it is already in place when the geocoder is called
        // during the search result handling.
        GeocoderStandIn.found = java.util.Collections.singletonList(found);
        reachable(field).performClick();
        ServiceHarness.idle();
        // The tap must start an activity for result; no activity is registered for it, so the
        // intent stays queued and the test reads it back here.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        android.content.Intent request = started == null ? null : started.intent;
        assertNotNull("no address search started; " + dialogText(), request);
        com.google.android.libraries.places.api.model.Place place = com.google.android.libraries.places.api.model.Place.builder()
                .setId("place-" + number).setName(number + " " + street).setAddress(text)
                .setLatLng(new com.google.android.gms.maps.model.LatLng(lat, lon)).build();
        // receiveResult delivers the built Place to the activity as if the search screen had
        // returned it with RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new android.content.Intent().putExtra(com.google.android.libraries.places.widget.Autocomplete.EXTRA_PLACE, place));
        ServiceHarness.idle();
    }

    /** The platform geocoder of a device: answers with the address the test set. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class GeocoderStandIn {
        /**
         * Static so both the tests and the shadow instances see one list; it starts empty and
         * keeps the last list set until another test replaces it.
         */
        static java.util.List<android.location.Address> found = java.util.Collections.emptyList();

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the app's geocoder checks go ahead on the test
            // device.
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocationName(String name, int max) {
            // The name and result limit are ignored; every lookup gets the list the test set.
            return found;
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lon, int max) {
            // Reverse lookups ignore the coordinates and get the same list.
            return found;
        }
    }

    private static android.app.Dialog dialog() {
        // Returns the dialog shown most recently, which is the open sheet or form for the current
        // step.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }



}
