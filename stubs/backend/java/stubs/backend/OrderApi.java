/*
 * Holds orders as JSON objects in the shared in-memory map `ex.state.orders` and changes them in
 * place, with amounts kept in thousandths of the currency unit. `routes` registers one handler per
 * order endpoint on the `StubBackend`. The handlers for reading, changing items and applying a
 * discount call `totals`, which reprices the order from its stored lines, the applied offer, the
 * store's tax rate, the delivery fee and the tip. `pay` copies the order before `placeOrder` runs
 * its checks. If that call throws `Ex.ApiError`, `pay` restores the copy, so a refused payment
 * leaves the order open as it was. Otherwise `placeOrder` closes the order, adds a check with one
 * payment and gives loyalty points to signed-in users.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static stubs.backend.StubBackend.A;

/** Orders: create, items with modifiers, totals, offers and discounts, payment, history, copy, "I'm here", recommendations. */
final class OrderApi {
    private static final List<String> SPENT = Arrays.asList("DELETED", "USER_REDEEMED", "SYSTEM_REDEEMED", "EXPIRED",
            "SAVED_USER_REDEEMED", "SAVED_SYSTEM_REDEEMED", "DISTRIBUTED_EXPIRED", "SAVED_EXPIRED");
    private static final List<String> ORDER_FIELDS = Arrays.asList("orderType", "requestedFulfillTime", "delivery",
            "customer", "orderNote", "orderInstructions", "tableNumber", "presetOrderId", "restrictedOrder", "languageCode");

    private OrderApi() {
    }

    static void routes(StubBackend b) {
        b.on("PUT", A + "/orders", OrderApi::createOrUpdate);
        b.on("GET", A + "/orders/([^/]+)", (ex, p) -> view(ex, order(ex, p[0])));
        b.on("DELETE", A + "/orders/([^/]+)", (ex, p) -> {
            order(ex, p[0]);
            ex.state.orders.remove(p[0]);
            return null;
        });
        b.on("PATCH", A + "/orders/([^/]+)", OrderApi::patch);
        b.on("PUT", A + "/orders/([^/]+)/orderitems", OrderApi::addItem);
        b.on("POST", A + "/orders/([^/]+)/orderitemprice", (ex, p) ->
                buildItem(ex, StoreApi.store(ex, Json.text(order(ex, p[0]), "locationId")), ex.jsonObj(), null).get("itemTotal"));
        b.on("PUT", A + "/orders/([^/]+)/updateorderitems", OrderApi::updateItems);
        b.on("DELETE", A + "/orders/([^/]+)/orderitems/([^/]+)", OrderApi::deleteItem);
        b.on("GET", A + "/orders/([^/]+)/calculatetotal", (ex, p) -> totals(ex, openOrder(ex, p[0])));
        b.on("POST", A + "/orderoffers", OrderApi::orderOffers);
        b.on("POST", A + "/orders/([^/]+)/applydiscount", OrderApi::applyDiscount);
        b.on("POST", A + "/orders/([^/]+)/removediscount", (ex, p) -> {
            openOrder(ex, p[0]).remove("appliedOffer");
            return Json.obj().put("status", "SUCCESS");
        });
        b.on("POST", A + "/orders/payment/initorder", OrderApi::initPayment);
        b.on("POST", A + "/orders/([^/]+)/makepayment", (ex, p) -> pay(ex, p[0], ex.user()));
        b.on("POST", A + "/orders/([^/]+)/makeguestpayment", (ex, p) -> pay(ex, p[0], null));
        b.on("GET", A + "/orders-history", OrderApi::history);
        b.on("POST", A + "/orders/([^/]+)/copyorder", OrderApi::copy);
        b.on("POST", A + "/users/([^/]+)/orders/markimhere", OrderApi::imHere);
        b.on("POST", A + "/ml/mobile/user/basket", OrderApi::recommendations);
        b.on("POST", A + "/ml/mobile/user/update/order", (ex, p) -> {
            ex.state.recommendationUpdates.add(ex.jsonObj());
            return "";
        });
    }

    static ObjectNode order(Ex ex, String id) {
        ObjectNode o = ex.state.orders.get(id);
        if (o == null) throw Ex.badRequest("INVALID_ORDER", "Unknown order " + id);
        return o;
    }

    static ObjectNode openOrder(Ex ex, String id) {
        ObjectNode o = order(ex, id);
        if (!"OPEN".equals(Json.text(o, "status"))) throw Ex.badRequest("ORDER_CLOSED", "The order is already placed");
        return o;
    }

    private static String type(ObjectNode order) {
        return "DELIVERY".equalsIgnoreCase(Json.text(order, "orderType")) ? "delivery" : "pickup";
    }

    private static Object createOrUpdate(Ex ex, String[] p) {
        ObjectNode body = ex.jsonObj();
        ObjectNode user = ex.userOrNull();
        String id = Json.text(body, "orderId");
        ObjectNode existing = id == null ? null : ex.state.orders.get(id);
        ObjectNode order = existing == null ? null : existing.deepCopy();
        if (order == null) {
            order = Json.obj();
            order.put("orderId", ex.state.nextId("order"));
            order.put("status", "OPEN");
            order.putArray("orderItems");
            if (user != null) order.put("userId", Json.text(user, "userId"));
        } else if (!"OPEN".equals(Json.text(order, "status"))) {
            throw Ex.badRequest("ORDER_CLOSED", "The order is already placed");
        }
        String locationId = Json.text(body, "locationId") != null ? Json.text(body, "locationId") : Json.text(order, "locationId");
        ObjectNode store = StoreApi.store(ex, locationId);
        for (String f : ORDER_FIELDS) {
            if (body.hasNonNull(f)) order.set(f, body.get(f));
        }
        if (!order.hasNonNull("orderType")) order.put("orderType", "PICKUP");
        checkOrderType(ex, store, order);
        order.put("clientId", ex.state.clientId());
        order.put("locationId", locationId);
        order.put("merchantId", Json.text(store, "merchantId"));
        order.put("locationName", Json.text(store.path("displayInfo").path(0), "title"));
        if (user != null && !order.hasNonNull("customer")) order.set("customer", customer(user));
        if (existing != null) existing.setAll(order);
        else ex.state.orders.put(Json.text(order, "orderId"), order);
        return Json.obj().put("orderId", Json.text(order, "orderId"));
    }

    private static void checkOrderType(Ex ex, ObjectNode store, ObjectNode order) {
        String type = type(order);
        if (!store.path(type + "OrdersAccepted").asBoolean(false)) {
            throw Ex.badRequest("ORDER_TYPE_NOT_SUPPORTED", "This location does not take " + type + " orders");
        }
        JsonNode addr = order.path("delivery").path("deliveryAddress");
        if (type.equals("delivery") && StoreApi.located(addr)
                && !StoreApi.withinRadius(store, addr.path("lat").asDouble(), addr.path("lon").asDouble())) {
            throw Ex.badRequest("OUTSIDE_DELIVERY_RADIUS", "The address is outside the delivery area");
        }
        String time = Json.text(order, "requestedFulfillTime");
        if (!Json.empty(time) && !StoreApi.timeAvailable(ex, store, type, time)) {
            throw Ex.badRequest("ORDER_TIME_NOT_AVAILABLE", "The location is not open at the requested time");
        }
    }

    static ObjectNode customer(ObjectNode user) {
        ObjectNode c = Json.obj();
        c.put("customerId", Json.text(user, "userId"));
        for (String f : new String[]{"firstName", "lastName", "email"}) c.put(f, Json.text(user, f));
        c.put("phone", Json.text(user, "phoneNumber"));
        return c;
    }

    private static Object patch(Ex ex, String[] p) {
        ObjectNode order = openOrder(ex, p[0]);
        JsonNode body = ex.json();
        ObjectNode changed = order.deepCopy();
        for (JsonNode op : body.isArray() ? body : Json.arr().add(body)) {
            String path = String.valueOf(Json.text(op, "path")).replaceFirst("^/", "");
            JsonNode value = op.get("value");
            String text = value == null || value.isNull() ? null : value.asText();
            if (path.equals("fulfillTime") || path.equals("requestedFulfillTime")) {
                changed.put("requestedFulfillTime", text);
            } else if (path.equals("deliveryInfo") || path.equals("delivery")) {
                try {
                    changed.set("delivery", value != null && value.isTextual() ? Json.MAPPER.readTree(text) : value);
                } catch (java.io.IOException e) {
                    throw Ex.badRequest("INVALID_REQUEST", "deliveryInfo is not JSON");
                }
            } else if (path.equals("gratuity")) {
                changed.put("gratuity", value == null ? 0 : value.asInt());
            } else {
                changed.put(path, text);
            }
        }
        checkOrderType(ex, StoreApi.store(ex, Json.text(order, "locationId")), changed);
        order.setAll(changed);
        ex.responseHeaders.put("incentivio-code", "SUCCESS");
        ex.responseHeaders.put("incentivio-message", "Order updated");
        return "SUCCESS";
    }

    /** An order line (or a modifier under it) priced from the catalog: (price + modifiers) x quantity. */
    static ObjectNode buildItem(Ex ex, ObjectNode store, JsonNode req, String orderItemId) {
        String itemId = Json.text(req, "itemId");
        ObjectNode item = itemId == null ? null : ex.state.items.get(itemId);
        if (item == null) throw Ex.badRequest("INVALID_ITEM", "Unknown item " + itemId);
        String title = Json.text(item, "title");
        if (ex.state.outOfStock(Json.text(store, "storeId")).contains(itemId)) {
            throw Ex.badRequest("ITEM_OUT_OF_STOCK", title + " is out of stock");
        }
        int qty = req.path("quantity").asInt(1);
        if (qty < 1 || (item.hasNonNull("maxQuantity") && qty > item.path("maxQuantity").asInt())
                || (item.hasNonNull("minQuantity") && qty < item.path("minQuantity").asInt())) {
            throw Ex.badRequest("INVALID_QUANTITY", "Quantity " + qty + " is not allowed for " + title);
        }
        ObjectNode line = Json.obj();
        line.put("orderItemId", orderItemId != null ? orderItemId : ex.state.nextId("line"));
        line.put("itemId", itemId);
        line.put("itemType", req.hasNonNull("itemType") ? Json.text(req, "itemType") : "ITEM");
        line.put("itemName", title);
        JsonNode info = item.path("displayInfo").path(0);
        line.put("displayInfoTitle", info.isMissingNode() ? title : Json.text(info, "title"));
        if (info.isObject()) line.set("displayInfo", info.deepCopy());
        String groupId = Json.text(req, "groupId");
        line.put("groupId", groupId);
        ObjectNode group = line.putObject("group");
        group.put("groupId", groupId);
        for (JsonNode c : ex.state.seed.path("catalogs")) {
            ObjectNode g = groupId == null ? null : StoreApi.findGroup(c, groupId);
            if (g != null) {
                group.put("groupName", Json.text(g, "title"));
                group.put("groupDisplayName", Json.text(g.path("displayInfo").path(0), "title"));
                break;
            }
        }
        line.put("catalogId", ex.state.itemCatalog.get(itemId));
        for (String f : new String[]{"sku", "upc", "brandId", "categoryId", "externalId"}) {
            if (item.hasNonNull(f)) line.put(f, Json.text(item, f));
        }
        line.put("uom", Json.text(item, "uom"));
        line.put("quantity", qty);
        line.put("unitPrice", item.path("price").asInt());
        line.put("itemInstructions", Json.text(req, "itemInstructions"));
        if (req.has("additionalAttributes")) line.set("additionalAttributes", req.get("additionalAttributes"));
        ArrayNode options = line.putArray("options");
        long optionsTotal = 0;
        for (JsonNode o : req.path("options")) {
            ObjectNode opt = buildItem(ex, store, o, null);
            options.add(opt);
            optionsTotal += opt.path("itemTotal").path("subtotal").asLong();
        }
        long subtotal = (item.path("price").asLong() + optionsTotal) * qty;
        line.set("itemTotal", money(Json.obj(), subtotal, optionsTotal * qty, 0, 0, 0));
        return line;
    }

    private static ObjectNode money(ObjectNode t, long preDiscount, long options, long discount, long extra, long gratuity) {
        long subtotal = preDiscount - discount;
        long total = subtotal + extra + gratuity;
        t.put("preDiscountSubtotal", preDiscount);
        t.put("optionsTotal", options);
        t.put("totalDiscountApplied", discount);
        t.put("appliedDiscount", discount);
        t.put("subtotal", subtotal);
        t.put("gratuity", gratuity);
        t.put("total", total);
        t.put("displayPreDiscountSubtotal", Json.display(preDiscount));
        t.put("displayTotalDiscountApplied", Json.display(discount));
        t.put("displayAppliedDiscount", Json.display(discount));
        t.put("displaySubtotal", Json.display(subtotal));
        t.put("displayGratuity", Json.display(gratuity));
        t.put("displayTotal", Json.display(total));
        return t;
    }

    private static long itemsSubtotal(ObjectNode order) {
        long sum = 0;
        for (JsonNode l : order.path("orderItems")) sum += l.path("itemTotal").path("subtotal").asLong();
        return sum;
    }

    /** Why an offer can't be used on this order, or null when it can. */
    static String offerProblem(ObjectNode order, ObjectNode offer, ObjectNode user) {
        if (offer == null || SPENT.contains(Json.text(offer, "status"))) return "OFFER_NOT_AVAILABLE";
        String end = Json.text(offer, "redemptionEndDate");
        if (end != null && end.length() >= 10 && LocalDate.parse(end.substring(0, 10)).isBefore(LocalDate.now())) {
            return "OFFER_EXPIRED";
        }
        if (!offer.has("discount")) return "OFFER_NOT_APPLICABLE";
        String required = Json.text(offer, "requiredItemId");
        if (required != null && !order.path("orderItems").toString().contains("\"itemId\":\"" + required + "\"")) {
            return "ITEM_REQUIRED";
        }
        if (itemsSubtotal(order) < offer.path("minSubtotal").asLong(0)) return "MIN_SUBTOTAL_NOT_MET";
        if (user != null && offer.path("pointsCost").asInt(0) > user.path("loyalty").path("confirmedPoints").asInt()) {
            return "INSUFFICIENT_POINTS";
        }
        return null;
    }

    static long discountOf(ObjectNode offer, long subtotal) {
        JsonNode d = offer.path("discount");
        long v = "PERCENTAGE".equals(Json.text(d, "type")) ? Math.round(subtotal * d.path("value").asDouble() / 100.0)
                : d.path("value").asLong();
        return Math.min(v, subtotal);
    }

    static ObjectNode appliedOffer(Ex ex, ObjectNode order) {
        ObjectNode user = ex.state.userById(Json.text(order, "userId"));
        String id = Json.text(order, "appliedOffer");
        if (user == null || id == null) return null;
        ObjectNode offer = Json.find(user.get("offers"), "distributedOfferId", id);
        if (offerProblem(order, offer, user) != null) {
            order.remove("appliedOffer");
            return null;
        }
        return offer;
    }

    /** Recomputes the order's totals from its lines, discount, tax, delivery fee and tip. */
    static ObjectNode totals(Ex ex, ObjectNode order) {
        ObjectNode store = ex.state.store(Json.text(order, "locationId"));
        long pre = itemsSubtotal(order);
        long options = 0;
        ObjectNode counts = Json.obj();
        int count = 0;
        for (JsonNode l : order.path("orderItems")) {
            options += l.path("itemTotal").path("optionsTotal").asLong();
            String itemId = Json.text(l, "itemId");
            counts.put(itemId, counts.path(itemId).asInt() + l.path("quantity").asInt());
            count += l.path("quantity").asInt();
        }
        ObjectNode offer = appliedOffer(ex, order);
        long discount = offer == null ? 0 : discountOf(offer, pre);
        ArrayNode discounts = order.putArray("orderDiscounts");
        if (offer != null) {
            discounts.addObject().put("discountId", Json.text(offer, "offerId"))
                    .put("description", Json.text(offer, "title"))
                    .put("amountOfDiscount", discount).put("discountAmount", discount).put("appliedDiscount", discount);
        }
        long tax = Math.round((pre - discount) * store.path("taxRate").asDouble(0) / 100.0);
        long fee = type(order).equals("delivery") ? store.path("deliveryFee").asLong(0) : 0;
        ObjectNode t = money(Json.obj(), pre, options, discount, tax + fee, order.path("gratuity").asLong(0));
        ObjectNode taxes = t.putObject("taxSummary").put("totalTaxes", tax);
        taxes.putArray("taxes").addObject().put("taxId", "sales-tax").put("taxDescription", "Sales tax")
                .put("taxAmountApplied", tax).put("displayTaxAmountApplied", Json.display(tax));
        ObjectNode charges = t.putObject("chargeSummary").put("taxableCharges", 0).put("nonTaxableCharges", fee)
                .put("totalCharges", fee);
        ArrayNode chargeList = charges.putArray("charges");
        if (fee > 0) {
            chargeList.addObject().put("chargeId", "delivery-fee").put("chargeName", "Delivery fee").put("chargeDescription", "Delivery fee")
                    .put("delivery", true).put("chargeApplied", fee).put("displayChargeApplied", Json.display(fee));
        }
        order.set("orderTotal", t);
        ObjectNode icd = order.putObject("itemsCountDetails");
        icd.set("itemsCount", counts);
        icd.put("totalItemsCount", count);
        return t;
    }

    static ObjectNode view(Ex ex, ObjectNode order) {
        if ("OPEN".equals(Json.text(order, "status"))) totals(ex, order);
        return order;
    }

    private static ObjectNode itemsResponse(Ex ex, ObjectNode order) {
        ObjectNode out = Json.obj();
        out.set("orderTotal", totals(ex, order));
        out.set("orderItems", order.get("orderItems"));
        out.set("itemsCountDetails", order.get("itemsCountDetails"));
        return out;
    }

    private static Object addItem(Ex ex, String[] p) {
        ObjectNode order = openOrder(ex, p[0]);
        ObjectNode store = StoreApi.store(ex, Json.text(order, "locationId"));
        ObjectNode line = buildItem(ex, store, ex.jsonObj(), null);
        Json.arrayField(order, "orderItems").add(line);
        return itemsResponse(ex, order);
    }

    private static Object updateItems(Ex ex, String[] p) {
        ObjectNode order = openOrder(ex, p[0]);
        ObjectNode store = StoreApi.store(ex, Json.text(order, "locationId"));
        ArrayNode lines = Json.arrayField(order, "orderItems");
        for (JsonNode u : ex.jsonObj().path("orderItems")) {
            String lineId = Json.text(u, "orderItemId");
            int index = indexOf(lines, lineId);
            if (index < 0) throw Ex.badRequest("ITEM_NOT_IN_ORDER", "The order has no item " + lineId);
            if (u.path("quantity").asInt(1) <= 0) {
                lines.remove(index);
            } else {
                ObjectNode req = ((ObjectNode) u).deepCopy();
                if (!req.hasNonNull("itemId")) req.put("itemId", Json.text(lines.get(index), "itemId"));
                if (!req.hasNonNull("groupId")) req.put("groupId", Json.text(lines.get(index), "groupId"));
                lines.set(index, buildItem(ex, store, req, lineId));
            }
        }
        return itemsResponse(ex, order);
    }

    private static int indexOf(ArrayNode lines, String lineId) {
        for (int i = 0; i < lines.size(); i++) {
            if (lineId != null && lineId.equals(Json.text(lines.get(i), "orderItemId"))) return i;
        }
        return -1;
    }

    private static Object deleteItem(Ex ex, String[] p) {
        ObjectNode order = openOrder(ex, p[0]);
        ArrayNode lines = Json.arrayField(order, "orderItems");
        int index = indexOf(lines, p[1]);
        if (index < 0) throw Ex.badRequest("ITEM_NOT_IN_ORDER", "The order has no item " + p[1]);
        lines.remove(index);
        ObjectNode out = itemsResponse(ex, order);
        out.remove("itemsCountDetails");
        return out;
    }

    static ObjectNode orderOffer(ObjectNode offer, ObjectNode order, ObjectNode user) {
        ObjectNode o = Json.obj();
        for (String f : new String[]{"offerId", "distributedOfferId", "offerCode", "title", "shortDescription",
                "longDescription", "codeFormat", "smallImage", "mediumImage", "status", "redemptionEndDate",
                "distributedDate", "updatedDate", "merchantId"}) {
            o.put(f, Json.text(offer, f));
        }
        o.put("clientId", Json.text(user, "clientId"));
        o.put("pointsCost", offer.path("pointsCost").asInt(0));
        o.put("availablePoints", user.path("loyalty").path("confirmedPoints").asInt());
        o.put("discountAmount", discountOf(offer, itemsSubtotal(order)));
        o.put("offerType", offer.path("pointsCost").asInt(0) > 0 ? 1 : 0);
        return o;
    }

    private static Object orderOffers(Ex ex, String[] p) {
        ObjectNode body = ex.jsonObj();
        ObjectNode order = order(ex, Json.text(body, "orderId"));
        ObjectNode user = ex.user();
        ObjectNode out = Json.obj();
        ArrayNode applicable = out.putArray("applicableOffers");
        ArrayNode itemRequired = out.putArray("itemRequiredOffers");
        for (ObjectNode offer : Json.objects(user.get("offers"))) {
            String problem = offerProblem(order, offer, user);
            if (problem == null) applicable.add(orderOffer(offer, order, user));
            else if (problem.equals("ITEM_REQUIRED")) itemRequired.add(orderOffer(offer, order, user));
        }
        return out;
    }

    private static Object applyDiscount(Ex ex, String[] p) {
        ObjectNode order = openOrder(ex, p[0]);
        ObjectNode user = ex.user();
        ObjectNode body = ex.jsonObj();
        ObjectNode offer = Json.find(user.get("offers"), "distributedOfferId", Json.text(body, "distributedOfferId"));
        if (offer == null) offer = Json.find(user.get("offers"), "offerId", Json.text(body, "offerId"));
        String problem = offerProblem(order, offer, user);
        if (problem != null) throw Ex.badRequest(problem, "This offer can't be applied to the order");
        order.put("userId", Json.text(user, "userId"));
        order.put("appliedOffer", Json.text(offer, "distributedOfferId"));
        totals(ex, order);
        return Json.obj().put("status", "SUCCESS");
    }

    private static Object initPayment(Ex ex, String[] p) {
        ObjectNode body = ex.jsonObj();
        String orderId = Json.text(body, "orderId");
        if (orderId != null) openOrder(ex, orderId);
        ObjectNode out = Json.obj();
        ObjectNode attrs = ((ObjectNode) ex.state.seed.path("payment").path("attributes")).deepCopy();
        JsonNode location = ex.state.seed.path("payment").path("locationAttributes").path(String.valueOf(Json.text(body, "locationId")));
        if (location.isObject()) attrs.setAll((ObjectNode) location);
        if (attrs.path("url").asText().startsWith("/")) {
            attrs.put("url", "http://" + ex.http.getLocalAddress().getHostString() + ":" + ex.http.getLocalAddress().getPort()
                    + attrs.path("url").asText());
        }
        out.set("attributes", attrs);
        out.set("paymentConfigs", ex.state.seed.path("payment").path("paymentConfigs").deepCopy());
        return out;
    }

    private static List<String> paymentModes(Ex ex, String orderType) {
        List<String> modes = new ArrayList<>();
        for (JsonNode c : ex.state.seed.path("payment").path("paymentConfigs")) {
            if (orderType.equalsIgnoreCase(Json.text(c, "orderType"))) {
                for (JsonNode m : c.path("paymentModes")) modes.add(m.asText());
            }
        }
        return modes;
    }

    /** Places the order; a refused payment leaves the order as it was. */
    private static Object pay(Ex ex, String orderId, ObjectNode user) {
        ObjectNode order = openOrder(ex, orderId);
        ObjectNode before = order.deepCopy();
        try {
            return placeOrder(ex, order, user);
        } catch (Ex.ApiError e) {
            order.removeAll();
            order.setAll(before);
            throw e;
        }
    }

    private static Object placeOrder(Ex ex, ObjectNode order, ObjectNode user) {
        String orderId = Json.text(order, "orderId");
        ObjectNode body = ex.jsonObj();
        AccountApi.checkRecaptcha(ex, "payment");
        if (order.path("orderItems").size() == 0) throw Ex.badRequest("EMPTY_ORDER", "The order has no items");
        ObjectNode store = StoreApi.store(ex, Json.text(order, "locationId"));
        String type = type(order);
        if (user != null) {
            order.put("userId", Json.text(user, "userId"));
            if (!order.hasNonNull("customer")) order.set("customer", customer(user));
        } else {
            ObjectNode c = order.hasNonNull("customer") ? (ObjectNode) order.get("customer") : order.putObject("customer");
            for (String f : new String[]{"firstName", "lastName", "email"}) {
                if (body.hasNonNull(f)) c.put(f, Json.text(body, f));
            }
            if (body.hasNonNull("phone")) c.put("phone", Json.text(body, "phone"));
            if (Json.empty(Json.text(c, "email"))) throw Ex.badRequest("GUEST_DETAILS_REQUIRED", "Guest email is required");
        }
        if (!StoreApi.timeAvailable(ex, store, type, Json.text(order, "requestedFulfillTime"))) {
            throw Ex.badRequest("ORDER_TIME_NOT_AVAILABLE", "The location is not open at the requested time");
        }
        order.put("gratuity", Math.max(0, body.path("gratuity").asInt(0)));
        for (String f : new String[]{"orderNote", "tableNumber"}) {
            if (body.hasNonNull(f)) order.put(f, Json.text(body, f));
        }
        if (body.hasNonNull("orderOptionInfo")) order.set("orderOptionInfo", body.get("orderOptionInfo"));
        if (body.hasNonNull("deliveryInstructions") && order.path("delivery").isObject()) {
            ((ObjectNode) order.get("delivery")).put("deliveryInstructions", Json.text(body, "deliveryInstructions"));
        }
        ObjectNode t = totals(ex, order);
        JsonNode limits = store.path(type + "OrderValueLimits");
        long subtotal = t.path("subtotal").asLong();
        if (subtotal < limits.path("minOrderValue").asLong(0)) {
            throw Ex.badRequest("MIN_ORDER_VALUE_NOT_MET", "The order is below the minimum order value");
        }
        if (limits.path("maxOrderValue").asLong(0) > 0 && subtotal > limits.path("maxOrderValue").asLong()) {
            throw Ex.badRequest("MAX_ORDER_VALUE_EXCEEDED", "The order is above the maximum order value");
        }
        long total = t.path("total").asLong();
        String paymentType = String.valueOf(Json.text(body, "paymentType"));
        List<String> modes = paymentModes(ex, Json.text(order, "orderType"));
        ObjectNode payment = Json.obj();
        payment.put("paymentTxId", ex.state.nextId("tx"));
        payment.put("paymentType", paymentType);
        payment.put("amount", total);
        switch (paymentType) {
            case "NO_PAYMENT":
            case "PAYMENT_SKIPPED":
                if (!modes.contains("PAYMENT_OPTIONAL") && !modes.contains("NO_PAYMENT")) {
                    throw Ex.badRequest("PAYMENT_REQUIRED", "This order must be paid");
                }
                break;
            case "GIFT_CARD": {
                ObjectNode card = user == null ? null : WalletApi.giftCard(user, Json.text(body, "paymentToken"));
                if (card == null) throw Ex.badRequest("GIFT_CARD_NOT_FOUND", "No gift card to pay with");
                long balance = Math.round(card.path("cardAccountBalance").asDouble() * 1000);
                if (balance < total) throw Ex.badRequest("INSUFFICIENT_GIFT_CARD_BALANCE", "The gift card balance is too low");
                card.put("cardAccountBalance", String.format("%.2f", (balance - total) / 1000.0));
                payment.put("cardType", "GIFT_CARD");
                String id = Json.text(card, "cardIdentifier");
                payment.put("lastFour", id.substring(Math.max(0, id.length() - 4)));
                break;
            }
            case "CARD_NOT_PRESENT":
            case "GOOGLE_PAY": {
                String token = Json.text(body, "paymentToken");
                if (Json.empty(token)) throw Ex.badRequest("PAYMENT_DECLINED", "The payment was declined");
                ObjectNode saved = user == null ? null : Json.find(user.get("paymentInstruments"), "paymentInstrumentId", token);
                payment.put("externalTxId", token);
                payment.put("cardType", saved != null ? Json.text(saved, "cardType") : Json.text(body, "cardType"));
                payment.put("lastFour", saved != null ? Json.text(saved, "lastFour") : null);
                break;
            }
            default:
                throw Ex.badRequest("INVALID_PAYMENT_TYPE", "Unsupported payment type " + paymentType);
        }
        ObjectNode offer = appliedOffer(ex, order);
        if (offer != null) {
            offer.put("status", "USER_REDEEMED");
            WalletApi.addPoints(ex, user, -offer.path("pointsCost").asInt(0), "Redeemed " + Json.text(offer, "title"));
        }
        ObjectNode check = Json.arrayField(order, "checks").addObject();
        check.put("checkId", ex.state.nextId("check"));
        check.putArray("payments").add(payment);
        LocalDateTime now = StoreApi.now(ex, store);
        String fulfil = Json.text(order, "requestedFulfillTime");
        if (Json.empty(fulfil)) fulfil = now.plusMinutes(store.path(type + "ProcessingTime").asInt(0)).format(StoreApi.DATE_TIME);
        order.put("status", "CLOSED");
        order.put("orderNumber", ex.state.nextId("").substring(1));
        order.put("orderFulfillTime", fulfil);
        order.put("closedTime", now.format(StoreApi.DATE_TIME));
        order.put("displayImHereButton", type.equals("pickup") && store.path("imHereEnabled").asBoolean(false));
        if (type.equals("delivery")) order.put("trackingUrl", "https://tracking.example/" + orderId);
        if (user != null) {
            int points = (int) (total / 1000) * ex.state.seed.path("loyaltyRules").path("pointsPerDollar").asInt(1);
            WalletApi.addPoints(ex, user, points, "Order " + Json.text(order, "orderNumber"));
        }
        ObjectNode out = Json.obj();
        out.put("orderId", orderId);
        out.put("orderStatus", paymentType.equals("NO_PAYMENT") || paymentType.equals("PAYMENT_SKIPPED")
                ? "ORDER_SUCCESS" : "PAYMENT_SUCCESS");
        out.put("orderNumber", Json.text(order, "orderNumber"));
        out.put("orderFulfillTime", fulfil);
        out.put("trackingUrl", Json.text(order, "trackingUrl"));
        return out;
    }

    private static List<ObjectNode> userHistory(Ex ex, ObjectNode user, boolean imHereOnly) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode o : ex.state.orders.values()) {
            if (!Json.text(user, "userId").equals(Json.text(o, "userId")) || !"CLOSED".equals(Json.text(o, "status"))) continue;
            if (imHereOnly && !o.path("displayImHereButton").asBoolean(false)) continue;
            list.add(0, o);
        }
        return list;
    }

    private static Object history(Ex ex, String[] p) {
        List<ObjectNode> list = userHistory(ex, ex.user(), "true".equalsIgnoreCase(ex.q("imhereeligible")));
        return Json.page(list, ex.qInt("page", 1), ex.qInt("count", 0), "orders");
    }

    private static Object copy(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        ObjectNode source = order(ex, p[0]);
        if (!Json.text(user, "userId").equals(Json.text(source, "userId"))) throw Ex.badRequest("INVALID_ORDER", "Not your order");
        ObjectNode store = StoreApi.store(ex, Json.text(source, "locationId"));
        ObjectNode order = Json.obj();
        order.put("orderId", ex.state.nextId("order"));
        order.put("status", "OPEN");
        order.put("userId", Json.text(user, "userId"));
        for (String f : new String[]{"clientId", "merchantId", "locationId", "locationName", "orderType", "delivery", "customer"}) {
            if (source.has(f)) order.set(f, source.get(f).deepCopy());
        }
        ArrayNode lines = order.putArray("orderItems");
        for (JsonNode l : source.path("orderItems")) {
            if (!ex.state.outOfStock(Json.text(store, "storeId")).contains(Json.text(l, "itemId"))) {
                lines.add(buildItem(ex, store, l, null));
            }
        }
        ex.state.orders.put(Json.text(order, "orderId"), order);
        return view(ex, order);
    }

    private static Object imHere(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        String orderId = Json.text(ex.jsonObj(), "orderId");
        List<ObjectNode> eligible = userHistory(ex, user, true);
        ObjectNode order = null;
        for (ObjectNode o : eligible) {
            if (orderId == null || orderId.equals(Json.text(o, "orderId"))) {
                order = o;
                break;
            }
        }
        if (order == null) throw Ex.badRequest("IM_HERE_NOT_ALLOWED", "There is no order to check in for");
        order.put("imHere", true);
        order.put("displayImHereButton", false);
        return Json.obj().put("message", "Thanks! The store knows you are here.");
    }

    private static Object recommendations(Ex ex, String[] p) {
        ObjectNode body = ex.jsonObj();
        ObjectNode order = ex.state.orders.get(Json.text(body, "orderId"));
        String inOrder = order == null ? body.path("orderItems").toString() : order.path("orderItems").toString();
        ObjectNode out = Json.obj().put("code", 0);
        ArrayNode details = out.putArray("recommendationDetails");
        List<String> added = new ArrayList<>();
        Iterator<Map.Entry<String, JsonNode>> it = ex.state.seed.path("recommendations").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (!inOrder.contains("\"" + e.getKey() + "\"")) continue;
            for (JsonNode r : e.getValue()) {
                String id = r.asText();
                if (inOrder.contains("\"" + id + "\"") || added.contains(id) || !ex.state.items.containsKey(id)) continue;
                added.add(id);
                details.addObject().put("itemId", id).put("objId", id).put("catalogId", ex.state.itemCatalog.get(id));
            }
        }
        return out;
    }
}
