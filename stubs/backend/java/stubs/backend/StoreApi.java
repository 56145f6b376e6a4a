package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubs.backend.StubBackend.A;

/** Locations, store detail, availability from store hours, delivery radius, catalogs, groups, stock, preset orders. */
final class StoreApi {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private StoreApi() {
    }

    static void routes(StubBackend b) {
        b.on("GET", A + "/locations", StoreApi::locations);
        b.on("GET", A + "/locationsdetail/([^/]+)", (ex, p) -> store(ex, p[0]));
        b.on("POST", A + "/locations/([^/]+)/orderavailability", StoreApi::availability);
        b.on("POST", A + "/locations/([^/]+)/orderavailability/asap", StoreApi::asap);
        b.on("GET", A + "/locations/([^/]+)/withindeliveryradius", (ex, p) ->
                withinRadius(store(ex, p[0]), ex.qDouble("lat", Double.NaN), ex.qDouble("lon", Double.NaN)));
        b.on("GET", A + "/externallinks", (ex, p) -> {
            ObjectNode out = Json.obj();
            out.set("externalLinks", store(ex, ex.q("locationId")).path("externalLinks").deepCopy());
            if (!out.get("externalLinks").isArray()) out.putArray("externalLinks");
            return out;
        });
        b.on("GET", A + "/catalogs", (ex, p) -> catalogs(ex, "*".equals(ex.q("storeIds")) ? null : ex.q("storeIds")));
        b.on("GET", A + "/cachedcatalogs/compressed", (ex, p) -> {
            ArrayNode list = catalogs(ex, ex.q("storeId"));
            StringBuilder sum = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(list.toString().getBytes(StandardCharsets.UTF_8))) {
                sum.append(String.format("%02x", x));
            }
            ex.responseHeaders.put("incentivio-catalog-checksum", sum.toString());
            return list;
        });
        b.on("GET", A + "/groups/([^/]+)", (ex, p) -> {
            for (JsonNode c : ex.state.seed.path("catalogs")) {
                ObjectNode g = findGroup(c, p[0]);
                if (g != null) return g.deepCopy();
            }
            throw Ex.notFound("Group " + p[0]);
        });
        b.on("GET", A + "/items/outofstock/([^/]+)", (ex, p) -> {
            store(ex, p[0]);
            ArrayNode out = Json.arr();
            for (String id : ex.state.outOfStock(p[0])) out.add(id);
            return out;
        });
        b.on("GET", A + "/presetorder/([^/]+)", (ex, p) -> {
            ObjectNode preset = Json.find(ex.state.seed.get("presetOrders"), "code", p[0]);
            if (preset == null) throw Ex.badRequest("INVALID_PRESET_ORDER_CODE", "No preset order with this code");
            ObjectNode out = preset.deepCopy();
            JsonNode info = out.path("deliveryInfo");
            if (info.path("deliveryAddress").isObject()) {
                ((ObjectNode) info).set("deliveryAddress", Json.address((ObjectNode) info.get("deliveryAddress")));
            }
            return out;
        });
    }

    static ObjectNode store(Ex ex, String storeId) {
        ObjectNode s = ex.state.store(storeId);
        if (s == null) throw Ex.badRequest("INVALID_LOCATION", "Unknown location " + storeId);
        return s;
    }

    private static Object locations(Ex ex, String[] p) {
        double lat = ex.qDouble("latitude", 0);
        double lon = ex.qDouble("longitude", 0);
        boolean located = lat != 0 || lon != 0;
        int radius = ex.qInt("radius", 0);
        boolean catering = "true".equalsIgnoreCase(ex.q("iscatering"));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode s : Json.objects(ex.state.seed.get("stores"))) {
            if (catering && !s.path("catering").asBoolean(false)) continue;
            ObjectNode copy = s.deepCopy();
            if (located) {
                double d = Json.miles(lat, lon, s.path("latitude").asDouble(), s.path("longitude").asDouble());
                if (radius > 0 && d > radius) continue;
                copy.put("distance", Math.round(d * 100) / 100.0);
            }
            found.add(copy);
        }
        Comparator<ObjectNode> order = located
                ? Comparator.comparingDouble(s -> s.path("distance").asDouble())
                : Comparator.comparing(s -> String.valueOf(Json.text(s, "title")));
        if (!located && "DESC".equalsIgnoreCase(ex.q("sortdirection"))) order = order.reversed();
        found.sort(order);
        return Json.page(found, ex.qInt("page", 1), ex.qInt("count", 0), "stores");
    }

    static boolean withinRadius(ObjectNode store, double lat, double lon) {
        if (!store.path("deliveryOrdersAccepted").asBoolean(false) || Double.isNaN(lat) || Double.isNaN(lon)) return false;
        double d = Json.miles(lat, lon, store.path("latitude").asDouble(), store.path("longitude").asDouble());
        return d <= store.path("deliveryRadius").asDouble(0);
    }

    /** Whether an address carries coordinates (the SDK's Address sends 0/0 when it has none). */
    static boolean located(JsonNode address) {
        return address.path("lat").asDouble(0) != 0 || address.path("lon").asDouble(0) != 0;
    }

    static ZoneId zone(ObjectNode store) {
        String tz = Json.text(store, "timeZone");
        return tz == null ? ZoneId.systemDefault() : ZoneId.of(tz);
    }

    static LocalDateTime now(Ex ex, ObjectNode store) {
        return LocalDateTime.now(ex.state.clock.withZone(zone(store)));
    }

    /** The opening periods [start, end] of a store on one date for "pickup" or "delivery". */
    static List<LocalDateTime[]> periods(ObjectNode store, String type, LocalDate day) {
        List<LocalDateTime[]> out = new ArrayList<>();
        String name = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        for (JsonNode h : store.path(type + "OrderHours")) {
            if (!name.equalsIgnoreCase(Json.text(h, "dayOfWeek"))) continue;
            out.add(new LocalDateTime[]{day.atTime(LocalTime.parse(Json.text(h, "startTime"))),
                    day.atTime(LocalTime.parse(Json.text(h, "endTime")))});
        }
        return out;
    }

    /** Times an order of this type can be fulfilled on a date: from opening (today: now + processing time) to closing. */
    static List<LocalDateTime> slots(Ex ex, ObjectNode store, String type, LocalDate day) {
        List<LocalDateTime> out = new ArrayList<>();
        if (!store.path(type + "OrdersAccepted").asBoolean(false)) return out;
        int interval = Math.max(5, store.path(type + "AvailabilityInterval").asInt(15));
        LocalDateTime earliest = now(ex, store).plusMinutes(store.path(type + "ProcessingTime").asInt(0));
        for (LocalDateTime[] p : periods(store, type, day)) {
            for (LocalDateTime t = p[0]; !t.isAfter(p[1]); t = t.plusMinutes(interval)) {
                if (!t.isBefore(earliest)) out.add(t);
            }
        }
        return out;
    }

    static boolean asapAvailable(Ex ex, ObjectNode store, String type) {
        if (!store.path(type + "OrdersAccepted").asBoolean(false) || !store.path(type + "AsapSupported").asBoolean(false)) {
            return false;
        }
        LocalDateTime now = now(ex, store);
        LocalDateTime ready = now.plusMinutes(store.path(type + "ProcessingTime").asInt(0));
        return open(store, type, now) && open(store, type, ready);
    }

    /** Whether the store takes orders of this type at t; hours closing at 23:59 run on to midnight. */
    static boolean open(ObjectNode store, String type, LocalDateTime t) {
        for (LocalDateTime[] p : periods(store, type, t.toLocalDate())) {
            if (!t.isBefore(p[0]) && (!t.isAfter(p[1]) || p[1].toLocalTime().equals(LocalTime.of(23, 59)))) return true;
        }
        return false;
    }

    /** Whether a requested time ("yyyy-MM-ddTHH:mm:ss", store time; empty = ASAP) can be served. */
    static boolean timeAvailable(Ex ex, ObjectNode store, String type, String requested) {
        if (Json.empty(requested)) return asapAvailable(ex, store, type);
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(requested.length() > 19 ? requested.substring(0, 19) : requested);
        } catch (RuntimeException e) {
            return false;
        }
        LocalDateTime earliest = now(ex, store).plusMinutes(store.path(type + "ProcessingTime").asInt(0));
        if (t.isBefore(earliest.minusMinutes(1)) || !store.path(type + "OrdersAccepted").asBoolean(false)) return false;
        for (LocalDateTime[] p : periods(store, type, t.toLocalDate())) {
            if (!t.isBefore(p[0]) && !t.isAfter(p[1])) return true;
        }
        return false;
    }

    private static Object availability(Ex ex, String[] p) {
        ObjectNode store = store(ex, p[0]);
        ObjectNode body = ex.jsonObj();
        ObjectNode out = Json.obj();
        for (String type : new String[]{"pickup", "delivery"}) {
            ObjectNode map = Json.obj();
            ArrayNode offDays = Json.arr();
            String first = null;
            LocalDate today = now(ex, store).toLocalDate();
            int maxDays = store.path(type + "MaxDaysOut").asInt(3);
            for (int i = 0; i <= maxDays; i++) {
                LocalDate day = today.plusDays(i);
                if (periods(store, type, day).isEmpty()) offDays.add(day.toString());
                List<LocalDateTime> slots = slots(ex, store, type, day);
                if (slots.isEmpty()) continue;
                ArrayNode arr = map.putArray(day.toString());
                for (LocalDateTime t : slots) arr.addObject().put("time", t.format(TIME)).put("valid", true);
                if (first == null) first = slots.get(0).format(DATE_TIME);
            }
            out.set(type + "TimeSlots", map);
            out.put(type + "Available", first != null);
            out.put("firstAvailable" + (type.equals("pickup") ? "Pickup" : "Delivery") + "Time", first);
            out.set(type + "OffDays", offDays);
            out.put(type + "AsapAvailable", asapAvailable(ex, store, type));
        }
        JsonNode address = body.path("address");
        boolean within = store.path("deliveryOrdersAccepted").asBoolean(false);
        if (located(address)) {
            within = withinRadius(store, address.path("lat").asDouble(), address.path("lon").asDouble());
        }
        out.put("withinDeliveryDistance", within);
        out.put("timeZone", zone(store).getId());
        return out;
    }

    private static Object asap(Ex ex, String[] p) {
        ObjectNode store = store(ex, p[0]);
        String orderType = Json.text(ex.json(), "orderType");
        if (orderType == null) orderType = "PICKUP";
        String type = orderType.equalsIgnoreCase("DELIVERY") ? "delivery" : "pickup";
        ObjectNode out = Json.obj();
        out.put("asapAvailable", asapAvailable(ex, store, type));
        out.put("orderType", orderType.toUpperCase());
        out.put("asapDuration", store.path(type + "ProcessingTime").asInt(0));
        return out;
    }

    /** Catalogs for a store, items marked out of stock for it. */
    static ArrayNode catalogs(Ex ex, String storeId) {
        if (storeId != null) store(ex, storeId);
        List<String> out = ex.state.outOfStock(storeId);
        ArrayNode list = Json.arr();
        for (ObjectNode c : Json.objects(ex.state.seed.get("catalogs"))) {
            JsonNode ids = c.path("storeIds");
            if (storeId != null && ids.isArray() && !ids.toString().contains("\"" + storeId + "\"")) continue;
            ObjectNode copy = c.deepCopy();
            copy.remove("storeIds");
            markOutOfStock(copy, out);
            list.add(copy);
        }
        return list;
    }

    private static void markOutOfStock(JsonNode n, List<String> outOfStock) {
        if (n.isObject() && n.has("itemId") && n.has("price")) {
            ((ObjectNode) n).put("outOfStock", outOfStock.contains(Json.text(n, "itemId")));
        }
        for (JsonNode child : n) {
            if (child.isContainerNode()) markOutOfStock(child, outOfStock);
        }
    }

    static ObjectNode findGroup(JsonNode n, String groupId) {
        if (n.isObject() && groupId.equals(Json.text(n, "groupId"))) return (ObjectNode) n;
        for (JsonNode child : n) {
            if (!child.isContainerNode()) continue;
            ObjectNode g = findGroup(child, groupId);
            if (g != null) return g;
        }
        return null;
    }
}
