/*
 * Drives store locator, order start and menu jobs under Robolectric and checks screens, started
 * intents and the open order in the backend. Store rows are reached through the list and map tabs,
 * with call and route intents read from each activity's started-intent queue. Catalog shape tests
 * replace the seeded first catalog's groups with one edited deep copy for the length of a check
 * and put the original groups node back in finally, so other tests see the seed unchanged.
 */
package com.ce.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.GroupListingActivity;
import com.ce.android.base.app.activity.StoreDetailActivity;
import com.ce.test.AppTestCase;
import com.ce.test.ServiceHarness;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Ordering jobs: store locator, starting an order, the ordering menu, adding an item. */
public class OrderingJobsTest extends AppTestCase {

    @Test
    public void storeLocatorListMapDetailCallDirections() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Order");
        Activity stores = next(main);
        String s = screenText(stores);
        click(stores, "Map");
        // The map tab needs the long idle before its card list is filled with the stores.
        ServiceHarness.idleFor(4000);
        // Three cards are expected; mapStoreCards returns -1 when no horizontal list exists, which
        // also fails here.
        assertEquals(3, mapStoreCards(stores));
        assertTrue(s, s.contains("Mahana Fresh Downtown") && s.contains("Mahana Fresh Uptown"));

        // The call permission is granted first so the call button starts a call intent straight
        // away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapInRow(stores, "Mahana Fresh Uptown", R.id.call_button_layout);
        Intent call = shadowOf(stores).getNextStartedActivity();
        assertEquals("tel:3035550122", String.valueOf(call.getData()));
        tapInRow(stores, "Mahana Fresh Uptown", R.id.getRouteLayout);
        Intent route = shadowOf(stores).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route intent carries the store address URL-encoded in the daddr parameter, with
        // spaces as %20 and the comma as %2C.
        assertTrue(String.valueOf(route.getData()).contains("daddr=1800%20E%2017th%20Ave%2CDenver"));

        tapInRow(stores, "Mahana Fresh Downtown", R.id.iv_store_info);
        Activity detail = next(stores);
        assertTrue(detail instanceof StoreDetailActivity);
        String d = screenText(detail);
        assertTrue(d, d.contains("1600 Champa St"));
        reachable(detail.findViewById(R.id.call_button)).performClick();
        assertEquals("tel:3035550111", String.valueOf(shadowOf(detail).getNextStartedActivity().getData()));
        reachable(detail.findViewById(R.id.route_button)).performClick();
        assertTrue(String.valueOf(shadowOf(detail).getNextStartedActivity().getData()).contains("daddr=1600%20Champa%20St"));
    }

    @Test
    public void storeDetailRouteStartsFromTheApproximateLocation() {
        // the user allowed only the approximate location; the network provider knows where they are
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.7433);
        here.setLongitude(-104.964);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Order");
        Activity stores = next(main);
        // A null last request shows the store list did not ask again for a permission it already
        // had.
        assertNull("asked again for a location already allowed", shadowOf(stores).getLastRequestedPermission());
        tapInRow(stores, "Mahana Fresh Downtown", R.id.iv_store_info);
        Activity detail = next(stores);
        reachable(detail.findViewById(R.id.route_button)).performClick();
        String route = String.valueOf(shadowOf(detail).getNextStartedActivity().getData());
        // The route's start point must be the network fix, written into the saddr parameter as
        // latitude,longitude.
        assertTrue(route, route.contains("saddr=39.7433,-104.964&"));
    }

    @Test
    public void startOrderPickupAsap() {
        Activity main = signIn("jane@example.com", "Passw0rd!");
        click(main, "Order");
        Activity stores = next(main);
        click(stores, "Mahana Fresh Downtown");
        Activity orders = next(stores);
        String o = screenText(orders);
        assertTrue(o, o.contains("ASAP (15 Mins)") && o.contains("Mahana Fresh Downtown"));
        reachable(orders.findViewById(R.id.order_pickup_continue_button)).performClick();
        ServiceHarness.idle();
        Activity menu = next(orders);
        assertTrue(menu instanceof GroupListingActivity);
        com.fasterxml.jackson.databind.node.ObjectNode order = openOrder();
        assertEquals("store-1", order.path("locationId").asText());
        assertEquals("PICKUP", order.path("orderType").asText());
        // An ASAP pickup is stored with an empty requested fulfil time.
        assertEquals("", order.path("requestedFulfillTime").asText());
    }

    @Test
    public void browseOrderingMenu() {
        Activity menu = startPickupOrder("Mahana Fresh Downtown");
        String m = screenText(menu);
        assertTrue(m, m.contains("Bowls") && m.contains("Classic Poke Bowl") && m.contains("$12.99"));
        assertTrue(m, m.contains("Acai Bowl") && m.contains("Salads") && m.contains("Kale Salad") && m.contains("Drinks"));
    }

    @Test
    public void addItemWithModifiersQuantityAndInstructions() {
        Activity menu = startPickupOrder("Mahana Fresh Downtown");
        click(menu, "Classic Poke Bowl");
        Activity item = next(menu);
        tapInRow(item, "Salmon", R.id.select_item_check_box_wrapper);
        java.util.List<com.ce.android.base.app.util.number_picker.HorizontalNumberPicker> pickers = findAll(
                item.getWindow().getDecorView(), com.ce.android.base.app.util.number_picker.HorizontalNumberPicker.class);
        // The last number picker on the item screen is used; one tap on its "+" takes the quantity
        // from 1 to 2.
        View picker = pickers.get(pickers.size() - 1);
        for (TextView t : findAll(picker, TextView.class)) {
            if ("+".contentEquals(t.getText())) { reachable(t).performClick(); ServiceHarness.idle(); break; }
        }
        type(item, R.id.special_instructions_edittext, "No sesame");
        reachable(item.findViewById(R.id.btn_add_order)).performClick();
        ServiceHarness.idle();
        com.fasterxml.jackson.databind.JsonNode line = openOrder().path("orderItems").path(0);
        assertEquals("item-poke-bowl", line.path("itemId").asText());
        assertEquals(2, line.path("quantity").asInt());
        assertEquals("No sesame", line.path("itemInstructions").asText());
        assertEquals("item-salmon", line.path("options").path(0).path("itemId").asText());
        // The line subtotal is quantity times base price plus option price: 2 × (12990 + 2000) =
        // 29980.
        assertEquals(2 * (12990 + 2000), line.path("itemTotal").path("subtotal").asLong());
    }

    @Test
    public void menuWhoseOnlyGroupIsEmptyOpensWithoutCrash() {
        ObjectNode bowls = seedGroup(0);
        // Replacing the copy's items with an empty array gives a group with nothing in it.
        bowls.putArray("items");
        withOnlyGroup(bowls, () -> {
            Activity menu = startPickupOrder("Mahana Fresh Downtown");
            assertTrue(menu instanceof GroupListingActivity && !menu.isFinishing());
        });
    }

    @Test
    public void groupWithOneItemAndAnEmptySubGroupShowsTheItem() {
        ObjectNode salads = seedGroup(1);
        // The copy is taken before subGroups is added, so the sub-group does not contain itself.
        ObjectNode seasonal = salads.deepCopy();
        seasonal.put("groupId", "group-salads-seasonal");
        seasonal.putArray("items");
        // The salads group keeps its own items and gains one empty sub-group.
        salads.putArray("subGroups").add(seasonal);
        withOnlyGroup(salads, () -> {
            Activity menu = startPickupOrder("Mahana Fresh Downtown");
            Activity group = next(menu); // the catalog's only group opens at once
            ServiceHarness.idleFor(500);
            String g = screenText(group);
            assertTrue(g, g.contains("Kale Salad"));
        });
    }

    // ---- helpers

    /** A copy of the seeded first catalog's group at this index. */
    private static ObjectNode seedGroup(int index) {
        // deepCopy lets callers edit the group without changing the seed until withOnlyGroup puts
        // it in.
        return backend.seed().path("catalogs").path(0).path("groups").path(index).deepCopy();
    }

    /** Runs the check while the seeded first catalog holds only this group, then puts its groups back. */
    private static void withOnlyGroup(ObjectNode group, Runnable check) {
        ObjectNode catalog = (ObjectNode) backend.seed().path("catalogs").path(0);
        // The original groups node is kept so finally can put it back even when the check fails.
        JsonNode groups = catalog.get("groups");
        try {
            catalog.putArray("groups").add(group);
            check.run();
        } finally {
            catalog.set("groups", groups);
        }
    }

    /** The store cards under the map (the map fragment's list, filled with the markers). */
    private static int mapStoreCards(Activity activity) {
        for (androidx.recyclerview.widget.RecyclerView r : findAll(activity.getWindow().getDecorView(),
                androidx.recyclerview.widget.RecyclerView.class)) {
            // The cards are the first recycler whose linear layout manager scrolls horizontally.
            if (r.getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager
                    && ((androidx.recyclerview.widget.LinearLayoutManager) r.getLayoutManager()).getOrientation()
                    == androidx.recyclerview.widget.RecyclerView.HORIZONTAL) {
                // A list without an adapter counts as zero cards.
                return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
            }
        }
        return -1;
    }
}
