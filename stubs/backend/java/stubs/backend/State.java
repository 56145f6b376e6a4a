package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.io.InputStream;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The backend's data, in memory, seeded from backend-seed.json on the class path. */
final class State {
    static final String[] PRIVATE_USER_FIELDS = {"password", "verificationCode", "loyalty", "giftCards",
            "paymentInstruments", "deliveryAddresses", "messages", "offers", "passwordResetRequested", "surveyAnswers",
            "usedCheckInCodes"};

    final ObjectNode seed;
    final ArrayNode users;
    final Map<String, ObjectNode> orders = new LinkedHashMap<>();
    final Map<String, String> accessTokens = new HashMap<>();   // token -> userId
    final Map<String, Long> tokenExpiry = new HashMap<>();      // token -> epoch millis
    final Map<String, String> refreshTokens = new HashMap<>();  // refresh token -> userId
    final Map<String, ObjectNode> devices = new LinkedHashMap<>();
    final List<ObjectNode> pushes = new ArrayList<>();
    final List<ObjectNode> recommendationUpdates = new ArrayList<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, ObjectNode> items = new HashMap<>();      // itemId -> catalog item (options included)
    final Map<String, String> itemCatalog = new HashMap<>();    // itemId -> catalogId
    Clock clock = Clock.systemDefaultZone();
    private int sequence = 1000;

    State() {
        try (InputStream in = State.class.getClassLoader().getResourceAsStream("backend-seed.json")) {
            if (in == null) throw new IllegalStateException("backend-seed.json is not on the class path");
            seed = (ObjectNode) Json.MAPPER.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users = Json.arrayField(seed, "users");
        for (ObjectNode u : Json.objects(users)) giveInbox(u);
        for (ObjectNode c : Json.objects(seed.get("catalogs"))) indexItems(c, Json.text(c, "catalogId"));
        for (ObjectNode o : Json.objects(seed.get("orders"))) orders.put(Json.text(o, "orderId"), o);
    }

    synchronized String nextId(String prefix) {
        return prefix + "-" + (++sequence);
    }

    long now() {
        return clock.millis();
    }

    ObjectNode client() {
        return (ObjectNode) seed.get("client");
    }

    String clientId() {
        return Json.text(client(), "clientId");
    }

    ObjectNode appConfig() {
        return (ObjectNode) seed.get("appConfig");
    }

    // ---- users and tokens

    ObjectNode userByEmail(String email) {
        if (email == null) return null;
        for (ObjectNode u : Json.objects(users)) {
            if (email.trim().equalsIgnoreCase(Json.text(u, "email"))) return u;
        }
        return null;
    }

    ObjectNode userById(String id) {
        return Json.find(users, "userId", id);
    }

    ObjectNode userForToken(String token) {
        String userId = accessTokens.get(token);
        Long exp = tokenExpiry.get(token);
        if (userId == null || exp == null || exp < now()) return null;
        return userById(userId);
    }

    ObjectNode issueTokens(ObjectNode user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        int lifetime = seed.path("tokenLifetimeSeconds").asInt(3600);
        String userId = Json.text(user, "userId");
        accessTokens.put(access, userId);
        tokenExpiry.put(access, now() + lifetime * 1000L);
        refreshTokens.put(refresh, userId);
        ObjectNode out = Json.obj();
        out.put("access_token", access);
        out.put("token_type", "bearer");
        out.put("refresh_token", refresh);
        out.put("expires_in", lifetime);
        out.put("scope", "read write");
        out.put("accountId", userId);
        return out;
    }

    void revokeUser(String userId) {
        accessTokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
    }

    /** Each user gets its own copy of the distributed messages and offers, whose statuses change per user. */
    void giveInbox(ObjectNode u) {
        for (String f : new String[]{"messages", "offers"}) {
            if (u.has(f)) continue;
            ArrayNode inbox = u.putArray(f);
            for (JsonNode n : seed.path(f)) {
                if (!n.has("distributeOn")) inbox.add(n.deepCopy());
            }
        }
        for (String f : new String[]{"giftCards", "paymentInstruments", "deliveryAddresses"}) {
            if (!u.has(f)) u.putArray(f);
        }
        if (!u.has("extendedAttributes")) u.putObject("extendedAttributes"); // the app reads this map in every user's details
        if (!u.has("loyalty")) {
            ObjectNode l = u.putObject("loyalty");
            l.put("loyaltyAccountId", nextId("loyalty"));
            l.put("confirmedPoints", 0);
            l.put("pendingPoints", 0);
            l.putArray("history");
        }
    }

    ObjectNode publicUser(ObjectNode u) {
        ObjectNode out = u.deepCopy();
        out.remove(java.util.Arrays.asList(PRIVATE_USER_FIELDS));
        return out;
    }

    // ---- catalog

    private void indexItems(JsonNode node, String catalogId) {
        if (node == null) return;
        if (node.isArray()) {
            for (JsonNode n : node) indexItems(n, catalogId);
            return;
        }
        if (!node.isObject()) return;
        String itemId = Json.text(node, "itemId");
        if (itemId != null && node.has("price") && !items.containsKey(itemId)) {
            items.put(itemId, (ObjectNode) node);
            itemCatalog.put(itemId, catalogId);
        }
        for (String f : new String[]{"groups", "subGroups", "items", "optionGroups"}) indexItems(node.get(f), catalogId);
    }

    ObjectNode store(String storeId) {
        return Json.find(seed.get("stores"), "storeId", storeId);
    }

    /**
     * The seed names each image by an id, as the media it stands for; a backend hands out image URLs,
     * here on its own address, where the media route serves each one.
     */
    void hostImages(JsonNode node, String mediaUrl) {
        if (node.isArray()) {
            for (JsonNode n : node) hostImages(n, mediaUrl);
            return;
        }
        if (!node.isObject()) return;
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> f = fields.next();
            boolean image = f.getKey().equals("smallImage") || f.getKey().equals("mediumImage") || f.getKey().equals("mapPin");
            if (image && f.getValue().isTextual() && !f.getValue().asText().contains("://")) {
                f.setValue(TextNode.valueOf(mediaUrl + f.getValue().asText()));
            } else if (image && f.getValue().isArray()) {
                ArrayNode urls = (ArrayNode) f.getValue();
                for (int i = 0; i < urls.size(); i++) {
                    if (!urls.get(i).asText().contains("://")) urls.set(i, TextNode.valueOf(mediaUrl + urls.get(i).asText()));
                }
            } else {
                hostImages(f.getValue(), mediaUrl);
            }
        }
    }

    List<String> outOfStock(String storeId) {
        List<String> out = new ArrayList<>();
        for (JsonNode n : seed.path("outOfStock").path(storeId == null ? "" : storeId)) out.add(n.asText());
        return out;
    }
}
