package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/** JSON, paging and distance helpers shared by the handlers. */
final class Json {
    static final ObjectMapper MAPPER = new ObjectMapper();

    private Json() {
    }

    static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    static ArrayNode arr(List<? extends JsonNode> nodes) {
        ArrayNode a = arr();
        a.addAll(nodes);
        return a;
    }

    static String text(JsonNode n, String field) {
        JsonNode v = n == null ? null : n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static List<ObjectNode> objects(JsonNode array) {
        List<ObjectNode> out = new ArrayList<>();
        if (array != null) {
            for (JsonNode n : array) {
                if (n.isObject()) out.add((ObjectNode) n);
            }
        }
        return out;
    }

    static ArrayNode arrayField(ObjectNode n, String field) {
        JsonNode v = n.get(field);
        if (v instanceof ArrayNode) return (ArrayNode) v;
        return n.putArray(field);
    }

    static ObjectNode find(JsonNode array, String field, String value) {
        if (array == null || value == null) return null;
        for (JsonNode n : array) {
            if (value.equals(text(n, field))) return (ObjectNode) n;
        }
        return null;
    }

    /**
     * One page of a list. Pages count from 1 (a requested page 0 is page 1).
     * Puts the page's rows under listField and {count, currentPage, total, totalPages} under "paging".
     */
    static ObjectNode page(List<? extends JsonNode> all, int page, int count, String listField) {
        int p = Math.max(page, 1);
        int c = count <= 0 ? Math.max(all.size(), 1) : count;
        int from = Math.min((p - 1) * c, all.size());
        int to = Math.min(from + c, all.size());
        ObjectNode out = obj();
        out.set(listField, arr(all.subList(from, to)));
        ObjectNode paging = out.putObject("paging");
        paging.put("count", c);
        paging.put("currentPage", p);
        paging.put("total", all.size());
        paging.put("totalPages", (all.size() + c - 1) / c);
        return out;
    }

    /** An address as the app writes one: an empty string for a missing part. */
    static ObjectNode address(ObjectNode a) {
        ObjectNode copy = a.deepCopy();
        for (String f : new String[]{"street1", "street2", "city", "state", "country", "postalCode"}) {
            if (!copy.hasNonNull(f)) copy.put(f, "");
        }
        return copy;
    }

    /** Money in the API is held in thousandths of the currency unit. */
    static double display(long thousandths) {
        return thousandths / 1000.0;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
