package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static stubs.backend.StubBackend.A;

/** Inbox messages and offers with their statuses, redeeming, activity-based content, check-in codes, surveys. */
final class ContentApi {
    private static final List<String> OFFER_STATUSES = Arrays.asList("READ", "SAVED", "DELETED", "USER_REDEEMED");
    private static final List<String> GONE = Arrays.asList("DELETED", "USER_REDEEMED", "SYSTEM_REDEEMED", "EXPIRED",
            "SAVED_USER_REDEEMED", "SAVED_SYSTEM_REDEEMED", "DISTRIBUTED_EXPIRED", "SAVED_EXPIRED");

    private ContentApi() {
    }

    static void routes(StubBackend b) {
        b.on("GET", A + "/appcontent", (ex, p) -> {
            ObjectNode out = Json.obj();
            out.set("messageList", messages(ex, ex.user()));
            out.set("offerList", offers(ex, ex.user(), false));
            return out;
        });
        b.on("GET", A + "/appoffers", (ex, p) -> {
            ObjectNode out = Json.obj();
            out.set("offerList", offers(ex, ex.user(), "true".equalsIgnoreCase(ex.q("loyalty"))));
            return out;
        });
        b.on("GET", A + "/appmessages", (ex, p) -> {
            ObjectNode out = Json.obj();
            out.set("messageList", messages(ex, ex.user()));
            return out;
        });
        b.on("GET", A + "/distributedmessages/([^/]+)", (ex, p) -> message(ex.user(), p[0]));
        b.on("POST", A + "/changedistributedmessagestatus", ContentApi::messageStatus);
        b.on("GET", A + "/distributedoffers/([^/]+)", (ex, p) -> offerView(offer(ex.user(), p[0])));
        b.on("POST", A + "/changedistributedofferstatus", ContentApi::offerStatus);
        b.on("POST", A + "/redeemofferbyid", (ex, p) -> {
            ObjectNode user = ex.user();
            redeem(ex, user, offer(user, Json.text(ex.jsonObj(), "distributedOfferId")));
            return "SUCCESS";
        });
        b.on("POST", A + "/processqrcode", ContentApi::processCode);
        b.on("POST", A + "/getactivitybasedcontent", (ex, p) -> activity(ex, "both"));
        b.on("POST", A + "/getactivitybasedoffers", (ex, p) -> activity(ex, "offers").get("offerList"));
        b.on("POST", A + "/getactivitybasedmessages", (ex, p) -> activity(ex, "messages").get("messageList"));
        b.on("POST", "/incentivio-offers-api/clients/([^/]+)/distributeactivitybasedcontent", ContentApi::checkIn);
        for (String path : new String[]{"/surveys/([^/]+)", "/survey/([^/]+)"}) {
            b.on("GET", A + path, (ex, p) -> survey(ex, p[0]));
            b.on("POST", A + path + "/answers", ContentApi::submitSurvey);
            b.on("POST", A + path + "/submit", ContentApi::submitSurvey);
        }
    }

    private static ObjectNode messages(Ex ex, ObjectNode user) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : Json.objects(user.get("messages"))) {
            if (!"DELETED".equals(Json.text(m, "status"))) list.add(m);
        }
        return Json.page(list, ex.qInt("page", 1), ex.qInt("count", 0), "messages");
    }

    private static ObjectNode offers(Ex ex, ObjectNode user, boolean loyaltyOnly) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode o : Json.objects(user.get("offers"))) {
            if (GONE.contains(Json.text(o, "status")) || (loyaltyOnly && !o.path("loyaltyOffer").asBoolean(false))) continue;
            ObjectNode v = offerView(o);
            v.put("eligible", o.path("pointsCost").asInt(0) <= user.path("loyalty").path("confirmedPoints").asInt());
            list.add(v);
        }
        return Json.page(list, ex.qInt("page", 1), ex.qInt("count", 0), "offers");
    }

    static ObjectNode offerView(ObjectNode offer) {
        ObjectNode v = offer.deepCopy();
        v.remove(Arrays.asList("discount", "minSubtotal", "requiredItemId", "distributeOn"));
        v.put("isLoyaltyOffer", offer.path("loyaltyOffer").asBoolean(false));
        return v;
    }

    private static ObjectNode message(ObjectNode user, String id) {
        ObjectNode m = Json.find(user.get("messages"), "distributedMessageId", id);
        if (m == null || "DELETED".equals(Json.text(m, "status"))) throw Ex.badRequest("MESSAGE_NOT_FOUND", "No such message");
        return m;
    }

    private static ObjectNode offer(ObjectNode user, String id) {
        ObjectNode o = Json.find(user.get("offers"), "distributedOfferId", id);
        if (o == null) throw Ex.badRequest("OFFER_NOT_FOUND", "No such offer");
        return o;
    }

    private static Object messageStatus(Ex ex, String[] p) {
        ObjectNode body = ex.jsonObj();
        ObjectNode m = message(ex.user(), Json.text(body, "distributedMessageId"));
        String status = AccountApi.firstText(body, "status", "messageStatus", "distributedMessageStatus", "redeemStatus");
        if (!Arrays.asList("NEW", "READ", "DELETED").contains(status)) throw Ex.badRequest("INVALID_STATUS", "Unknown status " + status);
        m.put("status", status);
        return "SUCCESS";
    }

    private static Object offerStatus(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        ObjectNode body = ex.jsonObj();
        ObjectNode o = offer(user, Json.text(body, "distributedOfferId"));
        String status = AccountApi.firstText(body, "redeemStatus", "status");
        if (!OFFER_STATUSES.contains(status)) throw Ex.badRequest("INVALID_STATUS", "Unknown status " + status);
        if (GONE.contains(Json.text(o, "status"))) throw Ex.badRequest("OFFER_NOT_AVAILABLE", "The offer is no longer available");
        if (status.equals("USER_REDEEMED")) redeem(ex, user, o);
        else if (!(status.equals("READ") && "SAVED".equals(Json.text(o, "status")))) o.put("status", status);
        return "SUCCESS";
    }

    private static void redeem(Ex ex, ObjectNode user, ObjectNode o) {
        if (GONE.contains(Json.text(o, "status"))) throw Ex.badRequest("OFFER_NOT_AVAILABLE", "The offer is no longer available");
        WalletApi.addPoints(ex, user, -o.path("pointsCost").asInt(0), "Redeemed " + Json.text(o, "title"));
        o.put("status", "USER_REDEEMED");
        o.put("updatedDate", LocalDateTime.now(ex.state.clock).format(StoreApi.DATE_TIME));
    }

    private static Object processCode(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        String code = Json.text(ex.jsonObj(), "qrCodeValue");
        ObjectNode o = Json.find(user.get("offers"), "offerCode", code);
        if (o != null) {
            redeem(ex, user, o);
            return "SUCCESS";
        }
        distributeCode(ex, user, code);
        return "SUCCESS";
    }

    /** Gives the user a copy of a seed message or offer (once per user); returns the user's copy. */
    private static ObjectNode distribute(Ex ex, ObjectNode user, ObjectNode template, boolean offer) {
        String idField = offer ? "offerId" : "messageId";
        ArrayNode inbox = (ArrayNode) user.get(offer ? "offers" : "messages");
        ObjectNode have = Json.find(inbox, idField, Json.text(template, idField));
        if (have != null) return have;
        ObjectNode copy = template.deepCopy();
        copy.remove("distributeOn");
        copy.put(offer ? "distributedOfferId" : "distributedMessageId", ex.state.nextId(offer ? "doffer" : "dmsg"));
        copy.put("status", offer ? "DISTRIBUTED" : "NEW");
        copy.put("distributedDate", LocalDateTime.now(ex.state.clock).format(StoreApi.DATE_TIME));
        inbox.add(copy);
        return copy;
    }

    private static ObjectNode activity(Ex ex, String what) {
        ObjectNode user = ex.user();
        ObjectNode body = ex.jsonObj();
        ArrayNode messages = Json.arr();
        ArrayNode offers = Json.arr();
        Iterator<String> events = body.path("events").fieldNames();
        while (events.hasNext()) {
            String event = events.next();
            ObjectNode code = event.equals("check-in") ? checkInCode(ex, body.path("events").path(event)) : null;
            if (event.equals("check-in") && code == null) continue;
            for (String kind : new String[]{"messages", "offers"}) {
                if (!what.equals("both") && !what.equals(kind)) continue;
                for (ObjectNode t : Json.objects(ex.state.seed.get(kind))) {
                    if (!t.path("distributeOn").toString().contains("\"" + event + "\"")) continue;
                    if (code != null && !code.toString().contains("\"" + Json.text(t, kind.equals("offers") ? "offerId" : "messageId") + "\"")) continue;
                    ObjectNode c = distribute(ex, user, t, kind.equals("offers"));
                    if (kind.equals("offers")) offers.add(offerView(c));
                    else messages.add(c);
                }
            }
        }
        ObjectNode out = Json.obj();
        out.putObject("messageList").set("messages", messages);
        out.putObject("offerList").set("offers", offers);
        return out;
    }

    /** A check-in event counts only for a known check-in code (a store code or a store's beacon region), which lists what it earns. */
    private static ObjectNode checkInCode(Ex ex, JsonNode values) {
        for (JsonNode v : values) {
            for (ObjectNode c : Json.objects(ex.state.seed.get("checkInCodes"))) {
                if (Json.text(c, "code").equalsIgnoreCase(v.asText().trim())) return c;
            }
        }
        return null;
    }

    private static ObjectNode distributeCode(Ex ex, ObjectNode user, String code) {
        ObjectNode entry = null;
        for (ObjectNode c : Json.objects(ex.state.seed.get("checkInCodes"))) {
            if (Json.text(c, "code").equalsIgnoreCase(String.valueOf(code).trim())) entry = c;
        }
        if (entry == null) throw Ex.badRequest("INVALID_CHECK_IN_CODE", "This code is not valid");
        ArrayNode used = Json.arrayField(user, "usedCheckInCodes");
        if (used.toString().contains("\"" + Json.text(entry, "code") + "\"")) {
            throw Ex.badRequest("CHECK_IN_CODE_ALREADY_USED", "This code was already used");
        }
        used.add(Json.text(entry, "code"));
        ObjectNode out = Json.obj();
        ArrayNode messages = out.putArray("messages");
        ArrayNode offers = out.putArray("offers");
        for (JsonNode id : entry.path("messageIds")) {
            ObjectNode t = Json.find(ex.state.seed.get("messages"), "messageId", id.asText());
            if (t != null) messages.add(distribute(ex, user, t, false));
        }
        for (JsonNode id : entry.path("offerIds")) {
            ObjectNode t = Json.find(ex.state.seed.get("offers"), "offerId", id.asText());
            if (t == null) continue;
            ObjectNode c = distribute(ex, user, t, true);
            ObjectNode o = offers.addObject();
            for (String f : new String[]{"offerId", "offerCode", "rewardType", "codeFormat", "merchantId", "offerCostType"}) {
                o.put(f, Json.text(c, f));
            }
            o.put("offerTitle", Json.text(c, "title"));
            o.put("reward", c.path("reward").asInt());
            o.put("offerCost", c.path("pointsCost").asInt());
            o.putArray("displayInfo").addObject().put("title", Json.text(c, "title"))
                    .put("shortDescription", Json.text(c, "shortDescription"))
                    .put("longDescription", Json.text(c, "longDescription"))
                    .put("smallImage", Json.text(c, "smallImage")).put("mediumImage", Json.text(c, "mediumImage"));
        }
        return out;
    }

    private static Object checkIn(Ex ex, String[] p) {
        AccountApi.checkClient(ex, p[0]);
        ObjectNode body = ex.jsonObj();
        ObjectNode user = ex.userOrNull();
        if (user == null) user = ex.state.userById(Json.text(body, "userid"));
        if (user == null) throw Ex.error(401, "INVALID_TOKEN", "Sign in to check in");
        return distributeCode(ex, user, Json.text(body, "checkInCode"));
    }

    private static ObjectNode survey(Ex ex, String id) {
        ObjectNode s = Json.find(ex.state.seed.get("surveys"), "surveyId", id);
        if (s == null) throw Ex.badRequest("SURVEY_NOT_FOUND", "No such survey");
        return s;
    }

    private static Object submitSurvey(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        ObjectNode s = survey(ex, p[0]);
        JsonNode body = ex.json();
        JsonNode answers = body.isArray() ? body : body.path("answers");
        for (JsonNode q : s.path("questions")) {
            String qid = Json.text(q, "questionId");
            JsonNode answer = null;
            for (JsonNode a : answers) {
                if (qid.equals(Json.text(a, "questionId"))) answer = a;
            }
            boolean given = answer != null && (answer.path("choiceIds").size() > 0 || !Json.empty(Json.text(answer, "textAnswer")));
            if (q.path("mandatory").asBoolean(false) && !given) {
                throw Ex.badRequest("MANDATORY_QUESTION_NOT_ANSWERED", "Please answer all required questions");
            }
            if (answer == null) continue;
            for (JsonNode c : answer.path("choiceIds")) {
                if (Json.find(q.get("choices"), "choiceId", c.asText()) == null) {
                    throw Ex.badRequest("INVALID_CHOICE", "Unknown choice " + c.asText());
                }
            }
            if ("MULTIPLE_CHOICE".equals(Json.text(q, "type")) ? false : answer.path("choiceIds").size() > 1) {
                throw Ex.badRequest("INVALID_CHOICE", "Only one choice is allowed");
            }
        }
        ObjectNode record = Json.obj().put("surveyId", p[0]);
        record.set("answers", answers);
        Json.arrayField(user, "surveyAnswers").add(record);
        for (ObjectNode m : Json.objects(user.get("messages"))) {
            if (p[0].equals(Json.text(m, "surveyId"))) m.put("status", "READ");
        }
        return Json.obj().put("statusCode", 200).put("message", "Thank you for your answers");
    }
}
