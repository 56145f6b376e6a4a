package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the REST backend the SDK calls: a small working server on the JDK's HttpServer,
 * state in memory, seeded from backend-seed.json. {@code /incentivio-mobile-api} is the API prefix.
 */
public final class StubBackend {
    static final String A = "/incentivio-mobile-api";

    interface Handler {
        Object handle(Ex ex, String[] p) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final State state = new State();
    private HttpServer server;

    private StubBackend() {
        AccountApi.routes(this);
        StoreApi.routes(this);
        OrderApi.routes(this);
        WalletApi.routes(this);
        ContentApi.routes(this);
        ProviderApi.routes(this);
    }

    /** Adds a route; {@code path} is a regular expression over the raw path, its groups are handed over. */
    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubBackend start(int port) {
        StubBackend b = new StubBackend();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        b.server.createContext("/", b::serve);
        b.server.setExecutor(Executors.newFixedThreadPool(4));
        b.server.start();
        b.state.hostImages(b.state.seed, b.url() + A + "/media/");
        return b;
    }

    /** The server root, e.g. http://127.0.0.1:PORT (the SDK's base URL). */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend on " + b.url());
        Thread.currentThread().join();
    }

    // ---- accessors for tests

    public String clientId() {
        return state.clientId();
    }

    public String clientSecret() {
        return Json.text(state.client(), "clientSecret");
    }

    /** The seed data as loaded (live: changes made through the API show here). */
    public ObjectNode seed() {
        return state.seed;
    }

    public ObjectNode findUserByEmail(String email) {
        synchronized (state) {
            return state.userByEmail(email);
        }
    }

    public ObjectNode findOrder(String orderId) {
        synchronized (state) {
            return state.orders.get(orderId);
        }
    }

    public List<ObjectNode> orders() {
        synchronized (state) {
            return new ArrayList<>(state.orders.values());
        }
    }

    /** The order updates the app sent to the recommendations endpoint. */
    public List<ObjectNode> recommendationUpdates() {
        synchronized (state) {
            return new ArrayList<>(state.recommendationUpdates);
        }
    }

    public ObjectNode findStore(String storeId) {
        return state.store(storeId);
    }

    public List<ObjectNode> devices() {
        synchronized (state) {
            return new ArrayList<>(state.devices.values());
        }
    }

    public List<ObjectNode> pushNotifications() {
        synchronized (state) {
            return new ArrayList<>(state.pushes);
        }
    }

    /** A valid access token for the user, as a sign-in would issue. */
    public String issueAccessToken(String email) {
        synchronized (state) {
            return Json.text(state.issueTokens(state.userByEmail(email)), "access_token");
        }
    }

    /** Makes every issued access token invalid (the next authenticated call gets 401). */
    public void expireAccessTokens() {
        synchronized (state) {
            state.tokenExpiry.replaceAll((k, v) -> 0L);
        }
    }

    /** The clock used for store hours, availability and token expiry. */
    public void setClock(Clock clock) {
        state.clock = clock;
    }

    // ---- dispatch

    private void serve(HttpExchange http) throws IOException {
        Ex ex = null;
        Object result;
        try {
            ex = new Ex(http, state);
            result = dispatch(ex);
        } catch (Ex.ApiError e) {
            http.getResponseHeaders().set("incentivio-code", e.code);
            http.getResponseHeaders().set("incentivio-message", e.getMessage());
            ObjectNode body = Json.obj().put("code", e.code).put("message", e.getMessage());
            send(http, e.status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            http.getResponseHeaders().set("incentivio-code", "SERVER_ERROR");
            http.getResponseHeaders().set("incentivio-message", String.valueOf(e));
            send(http, 500, "text/plain", new byte[0]);
            return;
        }
        ex.responseHeaders.forEach((k, v) -> http.getResponseHeaders().set(k, v));
        if (result == null) {
            send(http, ex.status, "application/json", new byte[0]);
        } else if (result instanceof byte[]) {
            send(http, ex.status, "image/png", (byte[]) result);
        } else if (result instanceof String) {
            send(http, ex.status, "text/plain;charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] json = result instanceof JsonNode ? result.toString().getBytes(StandardCharsets.UTF_8)
                    : Json.MAPPER.writeValueAsBytes(result);
            send(http, ex.status, "application/json;charset=UTF-8", json);
        }
    }

    /**
     * Routes are tried in the order they were registered, so the first full match wins. A path
     * that some route matches only under another method gives 405 rather than 404.
     */
    private Object dispatch(Ex ex) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(ex.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(ex.method)) continue;
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) groups[i] = Ex.decode(m.group(i + 1));
            synchronized (state) {
                return r.handler.handle(ex, groups);
            }
        }
        if (pathKnown) throw Ex.error(405, "METHOD_NOT_ALLOWED", ex.method + " not allowed on " + ex.path);
        throw Ex.error(404, "NOT_FOUND", "No such endpoint: " + ex.method + " " + ex.path);
    }

    private static void send(HttpExchange http, int status, String type, byte[] body) throws IOException {
        http.getResponseHeaders().set("Content-Type", type);
        http.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(body);
            }
        }
        http.close();
    }
}
