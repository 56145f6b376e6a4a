package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the card tokenizing services of the billing providers (Moneris hosted tokenization,
 * Heartland), which can't be had: each checks the key the payment attributes name and the card it
 * is sent, and then declines, as billing stand-ins answer unpaid.
 */
final class ProviderApi {
    static final String MONERIS_TOKEN = "/moneris/token";
    static final String HEARTLAND_TOKEN = "/SecureSubmit.v1/api/token";

    private ProviderApi() {
    }

    static void routes(StubBackend b) {
        b.on("POST", MONERIS_TOKEN, ProviderApi::moneris);
        b.on("POST", HEARTLAND_TOKEN, ProviderApi::heartland);
    }

    /** Whether a payment attribute (global or of a location) has this value. */
    private static boolean named(Ex ex, String attribute, String value) {
        JsonNode payment = ex.state.seed.path("payment");
        if (value == null || value.isEmpty()) return false;
        if (value.equals(Json.text(payment.path("attributes"), attribute))) return true;
        for (JsonNode location : payment.path("locationAttributes")) {
            if (value.equals(Json.text(location, attribute))) return true;
        }
        return false;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Object moneris(Ex ex, String[] p) {
        Map<String, List<String>> form = ex.form();
        ObjectNode out = Json.obj();
        if (!named(ex, "profileid", first(form, "hpt_id"))) {
            out.putArray("responseCode").add("943");
            out.put("errorMessage", "Unknown hosted tokenization profile");
        } else if (Json.empty(first(form, "input_data")) || Json.empty(first(form, "input_exp"))) {
            out.putArray("responseCode").add("944");
            out.put("errorMessage", "Card number and expiry date are required");
        } else {
            // Even a known profile sent a card number and expiry gets this decline, where the real
            // hosted tokenization service returns a token for a valid card.
            out.putArray("responseCode").add("950");
            out.put("errorMessage", "The card was declined");
        }
        return out;
    }

    private static Object heartland(Ex ex, String[] p) {
        Map<String, List<String>> form = ex.form();
        ObjectNode error = Json.obj();
        if (!named(ex, "publickey", first(form, "api_key"))) {
            error.put("code", "1").put("message", "The public key is not valid.");
        } else if (Json.empty(first(form, "card[number]")) || Json.empty(first(form, "card[exp_year]"))) {
            error.put("code", "2").put("param", "card.number").put("message", "The card number and expiry date are required.");
        } else {
            // A valid key and full card still get this decline, sent with status 400, where the
            // real token service answers a valid card with a token.
            error.put("code", "3").put("message", "The card was declined.");
        }
        ex.status = 400;
        ObjectNode out = Json.obj();
        out.set("error", error);
        return out;
    }
}
