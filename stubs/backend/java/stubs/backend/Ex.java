package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request to the stub backend: method, path, query, headers, body, and the signed-in user if any. */
final class Ex {
    /** An answer the SDK reads as an error: status plus incentivio-code / incentivio-message headers. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    final HttpExchange http;
    final State state;
    final String method;
    final String path;
    final Map<String, List<String>> query;
    final byte[] body;
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    int status = 200;

    Ex(HttpExchange http, State state) throws IOException {
        this.http = http;
        this.state = state;
        this.method = http.getRequestMethod().toUpperCase();
        this.path = http.getRequestURI().getRawPath();
        this.query = parseForm(http.getRequestURI().getRawQuery());
        this.body = http.getRequestBody().readAllBytes();
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static ApiError error(int status, String code, String message) {
        return new ApiError(status, code, message);
    }

    static ApiError badRequest(String code, String message) {
        return new ApiError(400, code, message);
    }

    static ApiError notFound(String what) {
        return new ApiError(404, "NOT_FOUND", what + " not found");
    }

    String q(String name) {
        List<String> v = query.get(name);
        if (v == null) {
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) v = e.getValue();
            }
        }
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    int qInt(String name, int def) {
        String v = q(name);
        try {
            return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double qDouble(String name, double def) {
        String v = q(name);
        try {
            return v == null || v.isEmpty() ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON tree; an empty body gives an empty object. */
    JsonNode json() {
        if (body.length == 0) return Json.obj();
        try {
            return Json.MAPPER.readTree(body);
        } catch (IOException e) {
            throw badRequest("INVALID_REQUEST", "Malformed JSON body");
        }
    }

    ObjectNode jsonObj() {
        JsonNode n = json();
        if (!n.isObject()) throw badRequest("INVALID_REQUEST", "JSON object expected");
        return (ObjectNode) n;
    }

    Map<String, List<String>> form() {
        return parseForm(bodyText());
    }

    /** The user whose bearer token the request carries; 401 when it is missing, unknown or expired. */
    ObjectNode user() {
        ObjectNode u = userOrNull();
        if (u == null) throw error(401, "INVALID_TOKEN", "Invalid or expired access token");
        return u;
    }

    ObjectNode userOrNull() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return state.userForToken(auth.substring(7).trim());
    }

    String bearer() {
        String auth = header("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }
}
