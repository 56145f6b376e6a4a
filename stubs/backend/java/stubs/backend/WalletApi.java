/*
 * Serves the wallet endpoints by reading and changing the signed-in user's JSON record and the
 * shared seed data. No payment processor or gift card provider is ever called. Any request with a
 * non-empty paymentToken counts as paid, whereas a live payment service authorises the card first.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Random;

import static stubs.backend.StubBackend.A;

/** Saved cards, gift cards, delivery addresses and loyalty accounts of the signed-in user. */
final class WalletApi {
    private static final Random RANDOM = new Random();

    private WalletApi() {
    }

    static void routes(StubBackend b) {
        b.on("GET", A + "/paymentinstruments", (ex, p) -> {
            ObjectNode user = ex.user();
            ArrayNode list = ((ArrayNode) user.get("paymentInstruments")).deepCopy();
            for (ObjectNode g : Json.objects(user.get("giftCards"))) {
                String number = Json.text(g, "cardIdentifier");
                list.addObject().put("paymentInstrumentId", Json.text(g, "paymentInstrumentId")).put("paymentType", "GIFT_CARD")
                        .put("cardType", "Gift Card").put("lastFour", number.substring(Math.max(0, number.length() - 4)))
                        .put("isDefault", g.path("isDefault").asBoolean(false));
            }
            ObjectNode out = Json.obj();
            out.set("paymentInstruments", list);
            return out;
        });
        b.on("POST", A + "/paymentinstruments", WalletApi::addCard);
        b.on("PUT", A + "/paymentinstruments/([^/]+)", WalletApi::editCard);
        b.on("DELETE", A + "/paymentinstruments/([^/]+)", (ex, p) -> {
            ArrayNode cards = (ArrayNode) ex.user().get("paymentInstruments");
            if (!remove(cards, "paymentInstrumentId", p[0])) throw Ex.badRequest("CARD_NOT_FOUND", "No such card");
            return null;
        });
        b.on("GET", A + "/mygiftcard", (ex, p) -> {
            ObjectNode card = giftCard(ex.user(), ex.q("cardIdentifier"));
            if (card == null) throw Ex.badRequest("GIFT_CARD_NOT_FOUND", "No gift card found");
            return card;
        });
        b.on("POST", A + "/purchase/ecard", WalletApi::purchaseGiftCard);
        b.on("POST", A + "/giftcard/add-value", WalletApi::addValue);
        b.on("POST", A + "/giftcard/paymentinstruments", WalletApi::addExistingGiftCard);
        b.on("GET", A + "/deliveryaddresses", (ex, p) -> addresses(ex.user()));
        b.on("PUT", A + "/save/singledeliveryaddress", WalletApi::saveAddresses);
        b.on("PUT", A + "/save/multipledeliveryaddresses", (ex, p) -> {
            ((ArrayNode) ex.user().get("deliveryAddresses")).removeAll(); // the app sends the whole list
            return saveAddresses(ex, p);
        });
        b.on("DELETE", A + "/deliveryaddresses/([^/]+)", (ex, p) -> {
            if (!remove((ArrayNode) ex.user().get("deliveryAddresses"), "addressId", p[0])) {
                throw Ex.badRequest("ADDRESS_NOT_FOUND", "No such address");
            }
            return "SUCCESS";
        });
        b.on("GET", A + "/loyaltyaccounts", (ex, p) -> balance(ex.user()));
        b.on("PUT", A + "/loyaltyaccounts", (ex, p) -> setLoyaltyField(ex, "externalId"));
        b.on("PUT", A + "/loyaltyaccounts/loyaltycard", (ex, p) -> setLoyaltyField(ex, "loyaltyCardId"));
        b.on("GET", A + "/loyaltyaccounts/accounthistory", (ex, p) -> Json.page(
                Json.objects(ex.user().path("loyalty").path("history")), ex.qInt("page", 1), ex.qInt("count", 0), "loyaltyHistories"));
        b.on("GET", A + "/loyaltypointssummary", (ex, p) -> {
            JsonNode l = ex.user().path("loyalty");
            int earned = 0;
            for (JsonNode h : l.path("history")) earned += Math.max(0, h.path("currentPoints").asInt());
            ObjectNode out = Json.obj();
            out.put("totalRemainingpoints", l.path("confirmedPoints").asInt());
            out.put("totalOriginalpoints", earned);
            out.put("timeSummarized", LocalDateTime.now(ex.state.clock).format(StoreApi.DATE_TIME));
            return out;
        });
    }

    static boolean remove(ArrayNode list, String field, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(Json.text(list.get(i), field))) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private static Object addCard(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        AccountApi.checkRecaptcha(ex, "payment");
        ObjectNode body = ex.jsonObj();
        String token = Json.text(body, "paymentToken");
        // Only an empty paymentToken is declined; any other token is accepted as a card. When the
        // body gives no lastFour, the token's last four characters are used, whereas a real card
        // vault would tokenise and check the card.
        if (Json.empty(token)) throw Ex.badRequest("CARD_DECLINED", "The card was declined");
        ObjectNode card = body.deepCopy();
        card.remove("paymentToken");
        String id = ex.state.nextId("card");
        card.put("paymentInstrumentId", id);
        if (!card.hasNonNull("lastFour")) card.put("lastFour", token.substring(Math.max(0, token.length() - 4)));
        if (!card.hasNonNull("cardType")) card.put("cardType", "VISA");
        if (!card.hasNonNull("paymentType")) card.put("paymentType", "CARD");
        ArrayNode cards = (ArrayNode) user.get("paymentInstruments");
        if (cards.size() == 0) card.put("isDefault", true);
        if (card.path("isDefault").asBoolean(false)) for (JsonNode c : cards) ((ObjectNode) c).put("isDefault", false);
        cards.add(card);
        return id;
    }

    private static Object editCard(Ex ex, String[] p) {
        ArrayNode cards = (ArrayNode) ex.user().get("paymentInstruments");
        ObjectNode card = Json.find(cards, "paymentInstrumentId", p[0]);
        if (card == null) throw Ex.badRequest("CARD_NOT_FOUND", "No such card");
        ObjectNode body = ex.jsonObj();
        if (body.path("isDefault").asBoolean(false)) for (JsonNode c : cards) ((ObjectNode) c).put("isDefault", false);
        for (String f : new String[]{"nickname", "isDefault", "expirationMonth", "expirationYear", "zipCode"}) {
            if (body.hasNonNull(f)) card.set(f, body.get(f));
        }
        return null;
    }

    /** The user's gift card with this identifier (card number or payment instrument id), or the first one. */
    static ObjectNode giftCard(ObjectNode user, String id) {
        List<ObjectNode> cards = Json.objects(user.get("giftCards"));
        for (ObjectNode c : cards) {
            if (Json.empty(id) || id.equals(Json.text(c, "cardIdentifier")) || id.equals(Json.text(c, "paymentInstrumentId"))) {
                return c;
            }
        }
        return null;
    }

    private static long amount(ObjectNode body) {
        long a;
        try {
            a = (long) Double.parseDouble(String.valueOf(Json.text(body, "amount")));
        } catch (NumberFormatException e) {
            a = 0;
        }
        if (a <= 0) throw Ex.badRequest("INVALID_AMOUNT", "The amount must be above zero");
        return a;
    }

    private static void credit(ObjectNode card, long thousandths) {
        long balance = Math.round(card.path("cardAccountBalance").asDouble() * 1000) + thousandths;
        card.put("cardAccountBalance", String.format("%.2f", balance / 1000.0));
    }

    /**
     * Takes no money: the charge succeeds for any non-empty paymentToken and fails otherwise, so
     * purchases and top-ups never depend on a real payment result.
     */
    private static void charge(ObjectNode body) {
        if (Json.empty(Json.text(body, "paymentToken"))) throw Ex.badRequest("PAYMENT_DECLINED", "The payment was declined");
    }

    private static Object purchaseGiftCard(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        AccountApi.checkRecaptcha(ex, "addGiftCard");
        ObjectNode body = ex.jsonObj();
        long amount = amount(body);
        charge(body);
        ObjectNode card = Json.obj();
        card.put("clientId", ex.state.clientId());
        card.put("userId", Json.text(user, "userId"));
        // The new card number is the fixed prefix 6006 followed by twelve random digits, with a
        // random four-digit security code. Both are made up locally instead of being issued by a
        // gift card provider.
        StringBuilder number = new StringBuilder("6006");
        while (number.length() < 16) number.append(RANDOM.nextInt(10));
        card.put("cardIdentifier", number.toString());
        card.put("securityCode", String.format("%04d", RANDOM.nextInt(10000)));
        card.put("cardAccountBalance", "0.00");
        card.put("cardStatus", "ACTIVE");
        card.put("cardType", "EGIFT");
        card.put("paymentInstrumentId", ex.state.nextId("giftcard"));
        credit(card, amount);
        ((ArrayNode) user.get("giftCards")).add(card);
        return card;
    }

    private static Object addValue(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        ObjectNode body = ex.jsonObj();
        String id = Json.text(body, "cardIdentifier");
        ObjectNode card = Json.empty(id) ? null : giftCard(user, id);
        if (card == null) throw Ex.badRequest("GIFT_CARD_NOT_FOUND", "No gift card found");
        long amount = amount(body);
        charge(body);
        credit(card, amount);
        return card;
    }

    private static Object addExistingGiftCard(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        AccountApi.checkRecaptcha(ex, "addGiftCard");
        ObjectNode body = ex.jsonObj();
        String number = Json.empty(Json.text(body, "cardIdentifier")) ? Json.text(body, "paymentToken") : Json.text(body, "cardIdentifier");
        // Existing gift cards can only come from the giftCardPool in the seed data. A matched card
        // is removed from the pool before it is attached to the user, so the same pool entry
        // cannot be redeemed again.
        ArrayNode pool = Json.arrayField(ex.state.seed, "giftCardPool");
        ObjectNode card = Json.find(pool, "cardIdentifier", number);
        String code = Json.text(body, "cardSecurityCode");
        if (card == null || (card.hasNonNull("securityCode") && !Json.text(card, "securityCode").equals(code))) {
            throw Ex.badRequest("INVALID_GIFT_CARD", "The gift card number or security code is not correct");
        }
        remove(pool, "cardIdentifier", number);
        card.put("userId", Json.text(user, "userId"));
        card.put("clientId", ex.state.clientId());
        if (!card.hasNonNull("paymentInstrumentId")) card.put("paymentInstrumentId", ex.state.nextId("giftcard"));
        ((ArrayNode) user.get("giftCards")).add(card);
        return card;
    }

    private static ObjectNode addresses(ObjectNode user) {
        ObjectNode out = Json.obj();
        out.put("id", Json.text(user, "userId"));
        ArrayNode list = Json.arr();
        for (ObjectNode a : Json.objects(user.get("deliveryAddresses"))) list.add(Json.address(a));
        out.set("deliveryAddressList", list);
        return out;
    }

    private static Object saveAddresses(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        ArrayNode list = (ArrayNode) user.get("deliveryAddresses");
        for (ObjectNode a : Json.objects(ex.jsonObj().get("addresses"))) {
            String id = Json.text(a, "addressId");
            if (Json.empty(id)) {
                a.put("addressId", ex.state.nextId("address"));
                list.add(a);
            } else {
                ObjectNode old = Json.find(list, "addressId", id);
                if (old == null) list.add(a);
                else old.setAll(a);
            }
        }
        return addresses(user).toString();
    }

    private static ObjectNode balance(ObjectNode user) {
        JsonNode l = user.path("loyalty");
        ObjectNode out = Json.obj();
        for (String f : new String[]{"loyaltyAccountId", "loyaltyTierId", "externalId", "loyaltyCardId", "createdDate"}) {
            out.put(f, Json.text(l, f));
        }
        out.put("confirmedPoints", l.path("confirmedPoints").asInt());
        out.put("pendingPoints", l.path("pendingPoints").asInt());
        out.put("confirmedBalance", l.path("confirmedBalance").asDouble(0));
        return out;
    }

    private static Object setLoyaltyField(Ex ex, String field) {
        String value = Json.text(ex.jsonObj(), field);
        if (Json.empty(value)) throw Ex.badRequest("INVALID_REQUEST", field + " is required");
        ((ObjectNode) ex.user().get("loyalty")).put(field, value);
        return null;
    }

    /** Adds (or with a negative number, spends) points and writes a history entry. */
    static void addPoints(Ex ex, ObjectNode user, int points, String description) {
        if (user == null || points == 0) return;
        ObjectNode l = (ObjectNode) user.get("loyalty");
        int now = l.path("confirmedPoints").asInt() + points;
        if (now < 0) throw Ex.badRequest("INSUFFICIENT_POINTS", "Not enough points");
        l.put("confirmedPoints", now);
        ObjectNode h = Json.obj();
        h.put("loyaltyTransactionId", ex.state.nextId("ltx"));
        h.put("loyaltyAccountId", Json.text(l, "loyaltyAccountId"));
        h.put("description", description);
        h.put("currentPoints", points);
        h.put("originalPoints", String.valueOf(points));
        h.put("status", "CONFIRMED");
        h.put("loyaltyTransactionStatus", points > 0 ? "EARNED" : "REDEEMED");
        h.put("transactionDate", LocalDateTime.now(ex.state.clock).format(StoreApi.DATE_TIME));
        Json.arrayField(l, "history").insert(0, h);
    }
}
