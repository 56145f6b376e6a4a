/*
 * Serves the account routes of the in-memory backend: OAuth tokens, sign-up, profile edits,
 * password, verification, devices, app config, display messages and media. Each handler reads or
 * changes the shared state carried by the exchange and reports a failure by throwing an Ex error
 * with a status and a code.
 */
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import static stubs.backend.StubBackend.A;

/** OAuth tokens, user accounts, verification, devices, sign-out, app config and display texts, media, push. */
final class AccountApi {
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void routes(StubBackend b) {
        b.on("POST", A + "/oauth/token", AccountApi::token);
        b.on("GET", A + "/oauth/logout", AccountApi::logout);
        b.on("GET", "/incentivio-user-api/logout", AccountApi::logout);
        b.on("GET", A + "/useraccounts/accesscode", (ex, p) ->
                ex.state.seed.path("accessCodes").toString().contains("\"" + ex.q("code") + "\""));
        b.on("POST", A + "/useraccounts", AccountApi::signUp);
        b.on("GET", A + "/useraccounts", (ex, p) -> ex.state.publicUser(ex.user()));
        b.on("PUT", A + "/useraccounts", (ex, p) -> updateUser(ex.user(), ex.jsonObj()));
        b.on("PATCH", A + "/useraccounts", AccountApi::patchUser);
        b.on("DELETE", A + "/useraccounts", AccountApi::deleteUser);
        b.on("PUT", A + "/useraccounts/updatepassword", AccountApi::updatePassword);
        b.on("POST", A + "/useraccounts/requestpasswordreset", AccountApi::requestPasswordReset);
        b.on("GET", A + "/useraccounts/([^/]+)/resendverificationmail", AccountApi::resendCode);
        b.on("GET", A + "/verifyUserAccountWithCode", AccountApi::verify);
        b.on("PUT", A + "/devices/([^/]+)", AccountApi::registerDevice);
        b.on("DELETE", A + "/devices/([^/]+)", (ex, p) -> {
            ex.state.devices.remove(p[0]);
            return null;
        });
        b.on("GET", A + "/clients/([^/]+)/webappconfig", (ex, p) -> {
            checkClient(ex, p[0]);
            return ex.state.appConfig();
        });
        b.on("GET", A + "/appcompatibility", AccountApi::compatibility);
        b.on("GET", A + "/appdisplaymessage/([^/]+)", AccountApi::displayMessages);
        b.on("POST", A + "/sendpushnotification", (ex, p) -> {
            ex.state.pushes.add(ex.jsonObj());
            return null;
        });
        b.on("POST", A + "/clients/([^/]+)/media", AccountApi::uploadMedia);
        b.on("GET", A + "/media/(.+)", (ex, p) -> media(ex, p[0]));
        b.on("GET", "/incentivio-media/clients/([^/]+)/media/(.+)/content", (ex, p) -> media(ex, p[1]));
    }

    static void checkClient(Ex ex, String clientId) {
        if (!ex.state.clientId().equals(clientId)) throw Ex.notFound("Client " + clientId);
    }

    private static boolean recaptchaOn(Ex ex, String action) {
        JsonNode r = ex.state.appConfig().path("recaptcha");
        return r.path("isActive").asBoolean(false) && r.path("enableFor").path(action).asBoolean(false);
    }

    static void checkRecaptcha(Ex ex, String action) {
        if (recaptchaOn(ex, action) && Json.empty(ex.header("g-recaptcha-token"))) {
            throw Ex.badRequest("RECAPTCHA_REQUIRED", "reCAPTCHA verification failed");
        }
    }

    private static Object token(Ex ex, String[] p) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                Json.text(ex.state.client(), "clientSecret").getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.header("Authorization"))) {
            throw Ex.error(401, "INVALID_CLIENT", "Bad client credentials");
        }
        String clientHeader = ex.header("CLIENTID");
        if (clientHeader != null && !clientHeader.equals(ex.state.clientId())) {
            throw Ex.error(401, "INVALID_CLIENT", "Unknown client");
        }
        Map<String, List<String>> form = ex.form();
        String grant = first(form, "grant_type");
        if ("password".equals(grant)) {
            checkRecaptcha(ex, "login");
            ObjectNode user = ex.state.userByEmail(first(form, "username"));
            if (user == null || !Json.text(user, "password").equals(first(form, "password"))) {
                throw Ex.badRequest("INVALID_CREDENTIALS", "Bad credentials");
            }
            if (!user.path("verified").asBoolean(true)) {
                throw Ex.badRequest("USER_NOT_VERIFIED", "user not verified");
            }
            return ex.state.issueTokens(user);
        }
        if ("refresh_token".equals(grant)) {
            String userId = ex.state.refreshTokens.remove(first(form, "refresh_token"));
            ObjectNode user = ex.state.userById(userId);
            if (user == null) throw Ex.error(401, "INVALID_REFRESH_TOKEN", "Invalid refresh token");
            return ex.state.issueTokens(user);
        }
        throw Ex.badRequest("UNSUPPORTED_GRANT_TYPE", "Unsupported grant type: " + grant);
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Object logout(Ex ex, String[] p) {
        String token = ex.bearer();
        if (token != null) {
            ex.state.accessTokens.remove(token);
            ex.state.tokenExpiry.remove(token);
        }
        return null;
    }

    private static Object signUp(Ex ex, String[] p) {
        checkRecaptcha(ex, "createAccount");
        ObjectNode body = ex.jsonObj();
        String email = Json.text(body, "email");
        String password = Json.text(body, "password");
        if (Json.empty(email) || !email.contains("@")) throw Ex.badRequest("INVALID_EMAIL", "A valid email is required");
        if (Json.empty(password) || password.length() < 6) {
            throw Ex.badRequest("INVALID_PASSWORD", "The password must have at least 6 characters");
        }
        if (ex.state.userByEmail(email) != null) {
            throw Ex.badRequest("USER_ALREADY_EXISTS", "An account with this email already exists");
        }
        String referral = Json.text(body, "referralCode");
        ObjectNode user = body.deepCopy();
        user.put("userId", ex.state.nextId("user"));
        user.put("email", email.trim());
        String method = Json.text(ex.state.appConfig().path("clientConfig").path("userAccountVerification"), "method");
        boolean verified = Json.empty(method);
        user.put("verified", verified);
        if (!verified) user.put("verificationCode", String.format("%06d", RANDOM.nextInt(1000000)));
        if (!Json.empty(referral) && ex.state.userById(referral) == null && ex.state.userByEmail(referral) == null) {
            user.remove("referralCode");
        }
        ex.state.giveInbox(user);
        ex.state.users.add(user);
        ObjectNode out = Json.obj();
        out.put("userId", Json.text(user, "userId"));
        out.put("email", Json.text(user, "email"));
        out.put("verified", verified);
        out.put("statusCode", 201);
        ex.status = 201;
        return out;
    }

    private static Object updateUser(ObjectNode user, ObjectNode changes) {
        Iterator<Map.Entry<String, JsonNode>> it = changes.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            String f = e.getKey();
            if (f.equals("userId") || f.equals("verified") || java.util.Arrays.asList(State.PRIVATE_USER_FIELDS).contains(f)) {
                continue;
            }
            user.set(f, e.getValue());
        }
        return Json.obj().put("statusCode", 200);
    }

    private static Object patchUser(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        JsonNode body = ex.json();
        for (JsonNode n : body.isArray() ? body : Json.arr().add(body)) {
            String field = n.has("attribute") ? Json.text(n, "attribute") : Json.text(n, "path");
            if (field != null && n.has("value")) {
                ObjectNode one = Json.obj();
                one.set(field.replaceFirst("^/", ""), n.get("value"));
                updateUser(user, one);
            } else if (n.isObject()) {
                updateUser(user, (ObjectNode) n);
            }
        }
        return "SUCCESS";
    }

    private static Object deleteUser(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        String userId = Json.text(user, "userId");
        ex.state.revokeUser(userId);
        for (int i = 0; i < ex.state.users.size(); i++) {
            if (userId.equals(Json.text(ex.state.users.get(i), "userId"))) ex.state.users.remove(i--);
        }
        return Json.obj().put("statusCode", 200);
    }

    private static Object updatePassword(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        ObjectNode body = ex.jsonObj();
        String current = Json.text(body, "currentPassword");
        String next = Json.text(body, "newPassword");
        if (current == null || !current.equals(Json.text(user, "password"))) {
            throw Ex.error(401, "INVALID_CURRENT_PASSWORD", "The current password is not correct");
        }
        if (next == null || next.length() < 6) {
            throw Ex.badRequest("INVALID_PASSWORD", "The password must have at least 6 characters");
        }
        user.put("password", next);
        return Json.obj().put("statusCode", 200);
    }

    static String firstText(JsonNode n, String... fields) {
        for (String f : fields) {
            String v = Json.text(n, f);
            if (v != null) return v;
        }
        return null;
    }

    private static Object requestPasswordReset(Ex ex, String[] p) {
        String email = Json.text(ex.json(), "email");
        ObjectNode user = ex.state.userByEmail(email);
        if (user == null) throw Ex.badRequest("USER_NOT_FOUND", "No account with this email");
        user.put("passwordResetRequested", true);
        return Json.obj().put("statusCode", 200);
    }

    private static Object resendCode(Ex ex, String[] p) {
        ObjectNode user = ex.state.userByEmail(p[0]);
        if (user == null) throw Ex.badRequest("USER_NOT_FOUND", "No account with this email");
        if (user.path("verified").asBoolean(true)) throw Ex.badRequest("USER_ALREADY_VERIFIED", "The account is already verified");
        user.put("verificationCode", String.format("%06d", RANDOM.nextInt(1000000)));
        return "";
    }

    private static Object verify(Ex ex, String[] p) {
        ObjectNode user = ex.state.userByEmail(ex.q("userEmail"));
        if (user == null) throw Ex.badRequest("USER_NOT_FOUND", "No account with this email");
        String code = ex.q("code");
        if (!user.path("verified").asBoolean(true)) {
            if (code == null || !code.equals(Json.text(user, "verificationCode"))) {
                throw Ex.badRequest("INVALID_VERIFICATION_CODE", "The verification code is not correct");
            }
            user.put("verified", true);
            user.remove("verificationCode");
        }
        return "";
    }

    private static Object registerDevice(Ex ex, String[] p) {
        ObjectNode device = ex.jsonObj().deepCopy();
        device.put("deviceId", p[0]);
        ObjectNode user = ex.userOrNull();
        if (user != null) device.put("userId", Json.text(user, "userId"));
        // kept under the device's unique id, the id that the app's DELETE /devices/{id} names
        ex.state.devices.put(Json.text(device, "deviceUniqueId"), device);
        return null;
    }

    private static Object compatibility(Ex ex, String[] p) {
        ObjectNode c = ((ObjectNode) ex.state.seed.path("appCompatibility")).deepCopy();
        String version = ex.q("sdkversion");
        String result = "COMPATIBLE";
        if (version != null) {
            if (compare(version, Json.text(c, "minimumVersion")) < 0) result = "UPGRADE_REQUIRED";
            else if (compare(version, Json.text(c, "recommendedVersion")) < 0) result = "UPGRADE_RECOMMENDED";
        }
        ObjectNode out = Json.obj();
        out.put("appId", Json.text(c, "appId"));
        out.put("sdkCompatibility", result);
        out.put("message", Json.text(c.path("messages"), result));
        return out;
    }

    /** Compares dotted version strings numerically; a null bound counts as "0". */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? num(x[i]) : 0;
            int v = i < y.length ? num(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("[^0-9].*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private static Object displayMessages(Ex ex, String[] p) throws IOException, NoSuchAlgorithmException {
        checkClient(ex, p[0]);
        byte[] json = ex.state.seed.path("displayMessages").toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder checksum = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(json)) checksum.append(String.format("%02x", b));
        ex.responseHeaders.put("incentivio-message-checksum", checksum.toString());
        if (checksum.toString().equals(ex.q("checksum"))) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(json);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static Object uploadMedia(Ex ex, String[] p) {
        ObjectNode user = ex.user();
        checkClient(ex, p[0]);
        byte[] data = ex.body;
        String type = ex.header("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String text = new String(data, StandardCharsets.ISO_8859_1);
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.lastIndexOf("\r\n--");
            if (start >= 4 && end > start) data = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        }
        String id = "profile-" + Json.text(user, "userId"); // one media URL per user: a new upload replaces the last
        ex.state.media.put(id, data);
        return "/media/" + id;
    }

    private static Object media(Ex ex, String id) throws IOException {
        byte[] data = ex.state.media.get(id);
        if (data != null) return data;
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
