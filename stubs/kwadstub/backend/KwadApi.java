// Stand-in for the app's own backend, which can't be had: the endpoints of
// com.kwad.server.KwadApiInterface as the app reads them, plus the S3-style object store the AWS
// SDK talks to. All data lives in memory; every answer is computed from what was sent before.
package kwadstub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kwadstub.backend.KwadStubServer.Call;

/**
 * The app's API. Status words are the ones DataManager compares ("SUCCESS", "ALREADY_REGISTERED",
 * "INCORRECT_OLD_PASSWORD", ...); a missing or unknown session answers HTTP 401 "Unauthorized";
 * bad input answers HTTP 400 with {"errors":[...]}, the shape the app's ErrorResponse reads.
 */
final class KwadApi {

    static final String OK = "SUCCESS";
    static final String BUCKET = "edc-poc";
    /** Events and places farther than this from the search location are left out. */
    private static final double SEARCH_RADIUS_KM = 50;
    private static final long CREDENTIALS_TTL_MS = 3600_000L;
    private static final DateTimeFormatter WIRE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(ZoneOffset.UTC);

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    final String currentAppVersion = "1.0";
    final List<String> outbox = new ArrayList<>();
    final List<String> interests = new ArrayList<>();
    private final List<University> universities = new ArrayList<>();
    private final List<Residence> residences = new ArrayList<>();
    private final List<Major> majors = new ArrayList<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** Pending friend requests: receiver id -> (sender id -> time sent). */
    private final Map<String, Map<String, Long>> requests = new HashMap<>();
    private final Map<String, Ep> eps = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<ExternalInvite> externalInvites = new ArrayList<>();
    private final Map<String, Asset> assets = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private final Map<String, String[]> passwordResets = new HashMap<>();
    private final Map<String, Entry> routes = new HashMap<>();

    KwadApi(String baseUrl) {
        this.baseUrl = baseUrl;
        route("/api/version", false, (me, b, c) -> version());
        route("/api/v5/auth/iregister", false, (me, b, c) -> register(obj(b)));
        route("/api/v5/auth/ilogin", false, (me, b, c) -> login(obj(b)));
        route("/api/auth/logout", true, (me, b, c) -> logout(c));
        route("/api/auth/forgotpassword", false, (me, b, c) -> forgotPassword(obj(b)));
        route("/api/auth/changepassword", true, (me, b, c) -> changePassword(me, obj(b)));
        route("/api/v5/auth/validateuser", false, (me, b, c) -> validateUser(obj(b)));
        route("/api/v5/auth/irvalidate", false, (me, b, c) -> validateAccount(obj(b)));
        route("/api/v5/auth/upush", true, (me, b, c) -> updatePushToken(me, obj(b)));
        route("/api/v5/auth/sendsupportemail", false, (me, b, c) -> supportMail(obj(b)));
        route("/api/auth/resendlink", false, (me, b, c) -> resendLink(c));
        route("/api/auth/validate", false, (me, b, c) -> validateLink(c));
        route("/api/auth/reset", false, (me, b, c) -> resetPage(c));
        route("/api/v5/assets/add", true, (me, b, c) -> addAssets(me, b));
        route("/api/v5/assets/fetch", true, (me, b, c) -> fetchAssets(obj(b)));
        route("/api/v5/assets/delete", true, (me, b, c) -> deleteAssets(me, b));
        route("/api/v5/ics/profile", true, (me, b, c) -> profile(me, obj(b)));
        route("/api/v5/ics/profile/edit", true, (me, b, c) -> editProfile(me, obj(b)));
        route("/api/v5/ics/confirmfriendrequest", true, (me, b, c) -> confirmFriend(me, obj(b)));
        route("/api/v5/ics/friends", true, (me, b, c) -> profileList(me, friendsOf(me.id), "profiles"));
        route("/api/v5/ics/suggestfriends", true, (me, b, c) -> suggestFriends(me));
        route("/api/v5/ics/disconnect", true, (me, b, c) -> disconnect(me, obj(b)));
        route("/api/v5/ics/connect", true, (me, b, c) -> connect(me, obj(b)));
        route("/api/v5/ics/pcon", true, (me, b, c) -> pendingRequests(me));
        route("/api/v5/ics/invite", true, (me, b, c) -> invite(me, obj(b)));
        route("/api/v5/ics/residences", false, (me, b, c) -> residences(obj(b)));
        route("/api/v5/ics/residences/add", true, (me, b, c) -> addResidence(obj(b)));
        route("/api/v5/ics/university", true, (me, b, c) -> addUniversity(me, obj(b)));
        route("/api/v5/ics/interests", false, (me, b, c) -> withData(strings(interests)));
        route("/api/v5/ics/majors", false, (me, b, c) -> majors());
        route("/api/v5/ics/isextinvited", true, (me, b, c) -> isExternalInvited(me, b));
        route("/api/v5/ics/arefriends", true, (me, b, c) -> areFriends(me, b));
        route("/api/v5/ics/extinvite", true, (me, b, c) -> externalInvite(me, b));
        route("/api/v5/ics/checkin", true, (me, b, c) -> checkIn(me, obj(b)));
        route("/api/v5/ics/epinvitestatus", true, (me, b, c) -> inviteStatus(me, obj(b)));
        route("/api/v5/ics/groups", true, (me, b, c) -> groupList(me));
        route("/api/v5/ics/group", true, (me, b, c) -> saveGroup(me, obj(b)));
        route("/api/v5/ics/group/delete", true, (me, b, c) -> deleteGroups(me, obj(b)));
        route("/api/v5/s/usersearch", true, (me, b, c) -> userSearch(me, obj(b)));
        route("/api/v5/s/search", true, (me, b, c) -> search(me, obj(b)));
        route("/api/v5/s/university", false, (me, b, c) -> universities(obj(b)));
        route("/api/v5/ep/event", true, (me, b, c) -> saveEvent(me, obj(b)));
        route("/api/v5/ep/place", true, (me, b, c) -> savePlace(me, obj(b)));
        route("/api/v5/ep/suggestedit", true, (me, b, c) -> suggestEdit(me, obj(b)));
        route("/api/v5/ep/attend", true, (me, b, c) -> attend(me, obj(b)));
        route("/api/v5/ep/details", true, (me, b, c) -> details(me, obj(b)));
        route("/api/v5/ep/photos", true, (me, b, c) -> photos(me, obj(b)));
        route("/api/v5/cora/comment", true, (me, b, c) -> addComment(me, obj(b)));
        route("/api/v5/cora/comments", true, (me, b, c) -> commentList(me, obj(b)));
        route("/api/v5/cora/rating", true, (me, b, c) -> rate(me, obj(b)));
        route("/api/v5/app/rate", true, (me, b, c) -> rateApp(me, obj(b)));
        route("/api/v5/cora/reportabuse", true, (me, b, c) -> reportAbuse(me, obj(b)));
        route("/api/v5/notification/fetchusernotifications", true, (me, b, c) -> notifications(me));
        route("/api/v5/notification/fetchbadgecount", true, (me, b, c) -> badgeCounts(me));
        route("/api/v5/notification/fetchsettings", true, (me, b, c) -> settings(me));
        route("/api/v5/notification/togglesettings", true, (me, b, c) -> toggleSettings(me, obj(b)));
    }

    // ---------------------------------------------------------------- dispatch and sessions

    private interface Route {
        /** Returns the JSON answer, or null after answering the call itself. */
        JsonElement answer(User me, JsonElement body, Call call) throws IOException;
    }

    private static final class Entry {
        final boolean session;
        final Route route;

        Entry(boolean session, Route route) {
            this.session = session;
            this.route = route;
        }
    }

    /** An HTTP error answer. */
    private static final class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void route(String path, boolean session, Route route) {
        routes.put(path, new Entry(session, route));
    }

    void handle(Call c) throws IOException {
        String path = c.path.length() > 1 && c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
        Entry entry = routes.get(path);
        if (entry == null) {
            c.sendJson(404, errors("Not found: " + path));
            return;
        }
        try {
            User me = sessionUser(c);
            if (entry.session && me == null) {
                c.ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"kwad\"");
                c.sendJson(401, errors("Unauthorized"));
                return;
            }
            JsonElement answer = entry.route.answer(me, c.json(), c);
            if (answer != null) {
                c.sendJson(200, answer);
            }
        } catch (Reply r) {
            c.sendJson(r.code, errors(r.getMessage()));
        } catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
            c.sendJson(400, errors(e.getMessage()));
        }
    }

    /** The token as DataManager sends it: "Bearer " + Base64(token), possibly with line breaks. */
    private static String token(Call c) {
        String h = c.header("Authorization");
        if (h == null) {
            return null;
        }
        h = h.trim();
        if (h.regionMatches(true, 0, "Bearer", 0, 6)) {
            h = h.substring(6);
        }
        h = h.replaceAll("\\s", "");
        if (h.isEmpty()) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(h), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private User sessionUser(Call c) {
        String t = token(c);
        String id = t == null ? null : sessions.get(t);
        return id == null ? null : users.get(id);
    }

    private String newSession(User u) {
        String t = newId(16);
        sessions.put(t, u.id);
        return t;
    }

    // ---------------------------------------------------------------- auth

    private JsonElement version() {
        JsonObject v = new JsonObject();
        v.addProperty("minimum_supported_api_version", "5");
        v.addProperty("current_api_version", "5");
        v.addProperty("api_revision_date", "2016-01-01");
        v.addProperty("minimum_supported_app_version", "1.0");
        v.addProperty("current_app_version_android", currentAppVersion);
        return v;
    }

    private JsonElement register(JsonObject b) {
        String email = lower(s(b, "email", "emailId"));
        String type = upperOr(s(b, "loginType", "login_type"), "PASSWORD");
        String password = s(b, "passwd", "password");
        String socialId = s(b, "socialLoginId", "social_login_id");
        String phone = s(b, "contactNumber", "contact_number");
        if (blank(email) || !email.contains("@")) {
            throw new Reply(400, "A valid e-mail address is required");
        }
        if (userByEmail(email) != null) {
            return status("ALREADY_REGISTERED");
        }
        if (type.equals("PASSWORD") ? blank(password) : blank(socialId)) {
            throw new Reply(400, type.equals("PASSWORD") ? "A password is required" : "A social login id is required");
        }
        if (!blank(phone) && userByPhone(phone) != null) {
            throw new Reply(409, "DUPLICATE_CONTACT_NUMBER");
        }
        User u = new User();
        u.id = newId(12);
        u.email = email;
        u.loginType = type;
        u.socialLoginId = blank(socialId) ? null : socialId;
        if (!blank(password)) {
            setPassword(u, password);
        }
        u.contactNumber = blank(phone) ? null : phone;
        u.pushToken = s(b, "pushToken", "push_token");
        u.validationKey = newId(8);
        applyProfile(u, b);
        users.put(u.id, u);
        mail(u.email, "Validate your e-mail", validationLink(u));
        // Invitations sent to this address before it had an account now reach the account.
        for (ExternalInvite x : externalInvites) {
            if (x.address.equalsIgnoreCase(email) && users.containsKey(x.fromId)) {
                Ep e = x.epId == null ? null : eps.get(x.epId);
                if (e != null) {
                    e.answers.putIfAbsent(u.id, "NEW");
                    e.invitedAt.putIfAbsent(u.id, x.time);
                } else if (!areFriends(u.id, x.fromId)) {
                    requests.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).putIfAbsent(x.fromId, x.time);
                }
            }
        }
        JsonObject r = status(OK);
        r.addProperty("token", newSession(u));
        r.addProperty("validationKey", u.validationKey);
        return r;
    }

    private JsonElement login(JsonObject b) {
        String username = lower(s(b, "username", "email", "userName"));
        String type = upperOr(s(b, "loginType", "login_type"), "PASSWORD");
        String socialId = s(b, "socialLoginId", "social_login_id");
        User u = null;
        if (type.equals("PASSWORD")) {
            u = blank(username) ? null : userByEmail(username);
            if (u != null && !checkPassword(u, s(b, "password", "passwd"))) {
                return message("INVALID_CREDENTIALS", "Incorrect e-mail or password");
            }
        } else {
            for (User x : users.values()) {
                if (type.equals(x.loginType) && x.socialLoginId != null && x.socialLoginId.equals(socialId)) {
                    u = x;
                }
            }
        }
        if (u == null) {
            return message("UNKNOWN_USER", "UNKNOWN_USER");
        }
        String push = s(b, "pushToken", "push_token", "deviceToken", "device_token");
        if (!blank(push)) {
            u.pushToken = push;
        }
        JsonObject r = message(OK, "Welcome back, " + nullToEmpty(u.firstName));
        r.addProperty("token", newSession(u));
        return r;
    }

    private JsonElement logout(Call c) {
        sessions.remove(token(c));
        return status(OK);
    }

    private JsonElement forgotPassword(JsonObject b) {
        User u = userByEmail(lower(s(b, "email")));
        if (u == null) {
            return message("FAILURE", "UNKNOWN_USER");
        }
        String key = newId(12);
        passwordResets.put(key, new String[]{u.id, String.valueOf(System.currentTimeMillis() + CREDENTIALS_TTL_MS)});
        mail(u.email, "Reset your password", baseUrl + "/api/auth/reset?key=" + key);
        return message(OK, "A link to reset the password was sent to " + u.email);
    }

    private JsonElement changePassword(User me, JsonObject b) {
        if (!checkPassword(me, s(b, "oldPassword", "old_password"))) {
            return status("INCORRECT_OLD_PASSWORD");
        }
        String next = s(b, "newPassword", "new_password");
        if (blank(next)) {
            throw new Reply(400, "A new password is required");
        }
        setPassword(me, next);
        return status(OK);
    }

    private JsonElement validateUser(JsonObject b) {
        String email = lower(s(b, "email", "emailId"));
        String phone = s(b, "contactNumber", "contact_number");
        if (blank(email) || !email.contains("@")) {
            throw new Reply(400, "A valid e-mail address is required");
        }
        if (userByEmail(email) != null) {
            return status("ALREADY_REGISTERED");
        }
        if (!blank(phone) && userByPhone(phone) != null) {
            return status("DUPLICATE_CONTACT_NUMBER");
        }
        return status(OK);
    }

    private JsonElement validateAccount(JsonObject b) {
        String id = sessions.get(nullToEmpty(s(b, "token")));
        User u = id == null ? null : users.get(id);
        if (u == null || !u.validationKey.equals(s(b, "validation_key", "validationKey"))) {
            return status("INVALID_VALIDATION_KEY");
        }
        u.validated = true;
        return status(OK);
    }

    private JsonElement updatePushToken(User me, JsonObject b) {
        me.pushToken = s(b, "pushToken", "push_token");
        return status(OK);
    }

    private JsonElement supportMail(JsonObject b) {
        String email = s(b, "email");
        if (blank(email)) {
            throw new Reply(400, "An e-mail address is required");
        }
        mail("support@kwad", "Login problem: " + s(b, "type"), "From " + email);
        return status(OK);
    }

    private JsonElement resendLink(Call c) throws IOException {
        User u = userByEmail(lower(c.param("email")));
        String text;
        if (u == null) {
            text = "No account uses this e-mail address.";
        } else if (u.validated) {
            text = "This e-mail address is already validated.";
        } else {
            mail(u.email, "Validate your e-mail", validationLink(u));
            text = "A new validation e-mail was sent to " + u.email + ".";
        }
        c.sendText(u == null ? 404 : 200, "text/html; charset=UTF-8", page(text));
        return null;
    }

    private JsonElement validateLink(Call c) throws IOException {
        User u = userByEmail(lower(c.param("email")));
        boolean ok = u != null && u.validationKey.equals(c.param("key"));
        if (ok) {
            u.validated = true;
        }
        c.sendText(ok ? 200 : 400, "text/html; charset=UTF-8", page(ok ? "Your e-mail address is validated." : "This link is not valid."));
        return null;
    }

    private JsonElement resetPage(Call c) throws IOException {
        String key = nullToEmpty(c.param("key"));
        String[] reset = passwordResets.get(key);
        if (reset == null || Long.parseLong(reset[1]) < System.currentTimeMillis()) {
            c.sendText(400, "text/html; charset=UTF-8", page("This link is not valid any more."));
        } else if (blank(c.param("password"))) {
            c.sendText(200, "text/html; charset=UTF-8", "<html><body><form method=\"post\" action=\"/api/auth/reset\">"
                    + "<input type=\"hidden\" name=\"key\" value=\"" + key + "\">New password: <input type=\"password\" "
                    + "name=\"password\"> <input type=\"submit\" value=\"Save\"></form></body></html>");
        } else {
            setPassword(users.get(reset[0]), c.param("password"));
            passwordResets.remove(key);
            c.sendText(200, "text/html; charset=UTF-8", page("Your password was changed."));
        }
        return null;
    }

    private String validationLink(User u) {
        return baseUrl + "/api/auth/validate?email=" + URLEncoder.encode(u.email, StandardCharsets.UTF_8) + "&key=" + u.validationKey;
    }

    private static String page(String text) {
        return "<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>";
    }

    private void setPassword(User u, String password) {
        u.salt = newId(8);
        u.passwordHash = sha256(u.salt + password);
    }

    private static boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && u.passwordHash.equals(sha256(u.salt + password));
    }

    // ---------------------------------------------------------------- assets and S3

    private JsonElement addAssets(User me, JsonElement body) {
        JsonArray data = new JsonArray();
        for (JsonElement item : array(body)) {
            JsonObject o = obj(item);
            Asset a = new Asset();
            a.id = newId(12);
            a.ownerId = me.id;
            a.prefix = me.id + "/" + a.id;
            Ep e = eps.get(nullToEmpty(s(o, "ep_id", "epId")));
            if (e != null && visible(e, me)) {
                a.epId = e.id;
                e.photos.add(a.id);
            }
            assets.put(a.id, a);
            data.add(assetJson(a, true));
        }
        return withData(data);
    }

    private JsonElement fetchAssets(JsonObject b) {
        JsonArray data = new JsonArray();
        for (String id : strings(b, "asset_ids", "assetIds", "ids", "assets")) {
            Asset a = assets.get(id);
            if (a != null) {
                data.add(assetJson(a, false));
            }
        }
        JsonObject r = status(data.size() == 0 ? "NOT_FOUND" : OK);
        r.add("data", data);
        return r;
    }

    /** Deletes assets by id; an id of an own event or place deletes that event or place. */
    private JsonElement deleteAssets(User me, JsonElement body) {
        JsonArray results = new JsonArray();
        for (JsonElement item : array(body)) {
            String id = item.isJsonPrimitive() ? item.getAsString() : s(obj(item), "asset_id", "assetId", "id");
            Asset a = assets.get(nullToEmpty(id));
            Ep e = eps.get(nullToEmpty(id));
            boolean done = false;
            if (a != null && a.ownerId.equals(me.id)) {
                assets.remove(a.id);
                objects.remove(BUCKET + "/" + a.prefix + "/raw_upload");
                for (Ep x : eps.values()) {
                    x.photos.remove(a.id);
                    if (a.id.equals(x.bannerAsset)) {
                        x.bannerAsset = null;
                    }
                }
                if (a.id.equals(me.photoAsset)) {
                    me.photoAsset = null;
                }
                done = true;
            } else if (e != null && e.creatorId.equals(me.id)) {
                eps.remove(e.id);
                comments.removeIf(x -> x.epId.equals(e.id));
                done = true;
            }
            results.add(done);
        }
        JsonObject r = status(OK);
        r.add("results", results);
        return r;
    }

    private JsonObject assetJson(Asset a, boolean write) {
        Grant g = new Grant();
        g.accessKey = "ASIA" + newId(8).toUpperCase(Locale.ROOT);
        g.secret = newId(20);
        g.token = newId(32);
        g.objectKey = a.prefix + "/raw_upload";
        g.write = write;
        g.expires = System.currentTimeMillis() + CREDENTIALS_TTL_MS;
        grants.put(g.accessKey, g);
        JsonObject j = new JsonObject();
        j.addProperty("asset_id", a.id);
        j.addProperty("aws_key", g.accessKey);
        j.addProperty("aws_secret", g.secret);
        j.addProperty("aws_token", g.token);
        j.addProperty("s3_bucket", BUCKET);
        j.addProperty("s3_object", g.objectKey);
        j.addProperty("prefix", a.prefix);
        return j;
    }

    /**
     * Object PUT/GET/HEAD/DELETE as the AWS SDK sends them, allowed only with the session
     * credentials handed out by assets/add (write) or assets/fetch (read) for that one object.
     * The signature itself is not checked; the access key and session token are.
     */
    void handleS3(Call c) throws IOException {
        String host = nullToEmpty(c.header("Host")).replaceAll(":\\d+$", "");
        String p = c.path.startsWith("/") ? c.path.substring(1) : c.path;
        String bucket;
        String key;
        if (host.isEmpty() || host.indexOf('.') < 0 || host.matches("[0-9.]+") || host.startsWith("[")) {
            int slash = p.indexOf('/');
            bucket = slash < 0 ? p : p.substring(0, slash);
            key = slash < 0 ? "" : p.substring(slash + 1);
        } else {
            bucket = host.substring(0, host.indexOf('.'));
            key = p;
        }
        Grant g = grantFor(c);
        boolean write = !c.method.equals("GET") && !c.method.equals("HEAD");
        if (g == null || g.expires < System.currentTimeMillis() || !BUCKET.equals(bucket) || !g.objectKey.equals(key)
                || (write && !g.write)) {
            s3Error(c, 403, "AccessDenied", "Access Denied");
            return;
        }
        String name = bucket + "/" + key;
        StoredObject o = objects.get(name);
        switch (c.method) {
            case "PUT": {
                if (c.param("uploadId") != null) {
                    s3Error(c, 501, "NotImplemented", "Multipart uploads are not supported");
                    return;
                }
                String sha = nullToEmpty(c.header("x-amz-content-sha256"));
                boolean chunked = sha.startsWith("STREAMING-") || nullToEmpty(c.header("Content-Encoding")).contains("aws-chunked");
                byte[] data = chunked ? dechunk(c.body) : c.body;
                String md5 = c.header("Content-MD5");
                if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest("MD5", data)))) {
                    s3Error(c, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                    return;
                }
                o = new StoredObject();
                o.data = data;
                o.type = c.header("Content-Type") == null ? "binary/octet-stream" : c.header("Content-Type");
                o.modified = System.currentTimeMillis();
                o.etag = "\"" + hex(digest("MD5", data)) + "\"";
                objects.put(name, o);
                c.ex.getResponseHeaders().set("ETag", o.etag);
                c.send(200, null, new byte[0]);
                return;
            }
            case "GET":
            case "HEAD": {
                if (o == null) {
                    s3Error(c, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                c.ex.getResponseHeaders().set("ETag", o.etag);
                c.ex.getResponseHeaders().set("Last-Modified",
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(o.modified).atZone(ZoneOffset.UTC)));
                if (c.method.equals("HEAD")) {
                    c.ex.getResponseHeaders().set("Content-Length", String.valueOf(o.data.length));
                }
                c.send(200, o.type, o.data);
                return;
            }
            case "DELETE":
                objects.remove(name);
                c.send(204, null, null);
                return;
            default:
                s3Error(c, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private Grant grantFor(Call c) {
        String auth = nullToEmpty(c.header("Authorization"));
        String accessKey = null;
        Matcher m = Pattern.compile("Credential=([^/,\\s]+)/").matcher(auth);
        if (m.find()) {
            accessKey = m.group(1);
        } else if (auth.startsWith("AWS ") && auth.indexOf(':') > 4) {
            accessKey = auth.substring(4, auth.indexOf(':')).trim();
        } else if (c.param("X-Amz-Credential") != null) {
            accessKey = c.param("X-Amz-Credential").split("/")[0];
        } else if (c.param("AWSAccessKeyId") != null) {
            accessKey = c.param("AWSAccessKeyId");
        }
        Grant g = accessKey == null ? null : grants.get(accessKey);
        String token = c.header("x-amz-security-token") != null ? c.header("x-amz-security-token") : c.param("X-Amz-Security-Token");
        return g != null && g.token.equals(token) ? g : null;
    }

    private static void s3Error(Call c, int code, String error, String message) throws IOException {
        c.sendText(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error
                + "</Code><Message>" + message + "</Message><RequestId>0</RequestId></Error>");
    }

    /** Body of a SigV4 streaming upload: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] dechunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
                eol++;
            }
            String head = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) {
                break;
            }
            out.write(in, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- profiles and catalogue

    private JsonElement profile(User me, JsonObject b) {
        String id = s(b, "userId", "user_id", "id");
        User u = blank(id) ? me : users.get(id);
        return u == null ? status("NOT_FOUND") : profileJson(u, me);
    }

    private JsonElement editProfile(User me, JsonObject b) {
        applyProfile(me, b);
        return profileJson(me, me);
    }

    /** Copies the profile fields present in a registration or edit body. */
    private static void applyProfile(User u, JsonObject b) {
        u.firstName = or(s(b, "firstName", "first_name"), u.firstName);
        u.lastName = or(s(b, "lastName", "last_name"), u.lastName);
        u.major = or(s(b, "major"), u.major);
        u.college = or(s(b, "college"), u.college);
        u.residence = or(s(b, "residence"), u.residence);
        u.photoAsset = or(s(b, "photoAsset", "photo_asset"), u.photoAsset);
        Integer year = num(b, "year");
        if (year != null && year != 0) {
            u.year = year;
        }
        if (b.has("attributes") && b.get("attributes").isJsonArray()) {
            u.attributes = strings(b, "attributes");
        }
    }

    private JsonElement majors() {
        JsonArray data = new JsonArray();
        for (Major m : majors) {
            JsonObject j = new JsonObject();
            j.addProperty("name", m.name);
            j.addProperty("majorId", m.id);
            data.add(j);
        }
        return withData(data);
    }

    private JsonElement residences(JsonObject b) {
        String q = lower(s(b, "query", "domain", "domainName", "name"));
        JsonArray list = new JsonArray();
        for (Residence r : residences) {
            if (blank(q) || r.domain.equalsIgnoreCase(q) || r.name.toLowerCase(Locale.ROOT).contains(q)) {
                list.add(residenceJson(r));
            }
        }
        return list;
    }

    private JsonElement addResidence(JsonObject b) {
        String domain = lower(s(b, "domainName", "domain"));
        String name = s(b, "shortName", "name");
        if (blank(domain) || blank(name)) {
            throw new Reply(400, "A residence name and domain are required");
        }
        for (Residence r : residences) {
            if (r.domain.equals(domain) && r.name.equalsIgnoreCase(name.trim())) {
                return residenceJson(r);
            }
        }
        return residenceJson(addResidence(name.trim(), domain));
    }

    private JsonElement addUniversity(User me, JsonObject b) {
        String name = s(b, "universityName", "name");
        if (blank(name)) {
            throw new Reply(400, "A university name is required");
        }
        University u = null;
        for (University x : universities) {
            if (x.name.equalsIgnoreCase(name.trim())) {
                u = x;
            }
        }
        if (u == null) {
            u = addUniversity(name.trim(), me.email.substring(me.email.indexOf('@') + 1));
        }
        JsonObject r = status(OK);
        r.add("data", universityJson(u));
        return r;
    }

    private JsonElement universities(JsonObject b) {
        String q = lower(s(b, "universityName", "query", "name"));
        int offset = intOr(s(b, "offSet", "offset"), 0);
        int limit = intOr(s(b, "limit"), 50);
        List<University> found = new ArrayList<>();
        for (University u : universities) {
            if (blank(q) || u.name.toLowerCase(Locale.ROOT).contains(q) || u.domains.contains(q)) {
                found.add(u);
            }
        }
        JsonArray data = new JsonArray();
        for (University u : page(found, offset, limit)) {
            data.add(universityJson(u));
        }
        JsonObject r = status(OK);
        r.addProperty("count", found.size());
        r.add("data", data);
        return r;
    }

    University addUniversity(String name, String domain) {
        University u = new University();
        u.id = newId(12);
        u.name = name;
        u.domains.add(domain.toLowerCase(Locale.ROOT));
        universities.add(u);
        return u;
    }

    Residence addResidence(String name, String domain) {
        Residence r = new Residence();
        r.id = newId(12);
        r.name = name;
        r.domain = domain.toLowerCase(Locale.ROOT);
        residences.add(r);
        return r;
    }

    void addMajor(String name) {
        Major m = new Major();
        m.id = newId(12);
        m.name = name;
        majors.add(m);
    }

    private static JsonObject universityJson(University u) {
        JsonObject j = new JsonObject();
        j.addProperty("universityId", u.id);
        j.addProperty("name", u.name);
        JsonArray domains = new JsonArray();
        for (String d : u.domains) {
            JsonObject o = new JsonObject();
            o.addProperty("name", d);
            domains.add(o);
        }
        j.add("domains", domains);
        return j;
    }

    private static JsonObject residenceJson(Residence r) {
        JsonObject j = status(OK);
        j.addProperty("id", r.id);
        j.addProperty("name", r.name);
        j.addProperty("domain", r.domain);
        return j;
    }

    // ---------------------------------------------------------------- friends

    private JsonElement connect(User me, JsonObject b) {
        JsonArray results = new JsonArray();
        for (String id : strings(b, "ids", "emails")) {
            User u = users.containsKey(id) ? users.get(id) : userByEmail(lower(id));
            String result;
            if (u == null) {
                if (id.contains("@")) {
                    recordExternalInvite(me, id, null, null);
                    result = "INVITED";
                } else {
                    result = "UNKNOWN_USER";
                }
            } else if (u == me) {
                result = "SELF";
            } else if (areFriends(me.id, u.id)) {
                result = "ALREADY_FRIENDS";
            } else if (requestsTo(me.id).containsKey(u.id)) {
                // They asked first: asking back accepts.
                requestsTo(me.id).remove(u.id);
                befriend(me.id, u.id);
                result = "ACCEPTED";
            } else if (requestsTo(u.id).containsKey(me.id)) {
                result = "ALREADY_SENT";
            } else {
                requestsTo(u.id).put(me.id, System.currentTimeMillis());
                result = OK;
            }
            results.add(result);
        }
        JsonObject r = status(OK);
        r.add("results", results);
        return r;
    }

    private JsonElement confirmFriend(User me, JsonObject b) {
        String from = s(b, "friendId", "friend_id");
        if (from == null || requestsTo(me.id).remove(from) == null) {
            return status("NOT_FOUND");
        }
        if ("ACCEPTED".equalsIgnoreCase(s(b, "connectionStatus", "connection_status"))) {
            befriend(me.id, from);
        }
        return status(OK);
    }

    private JsonElement disconnect(User me, JsonObject b) {
        JsonArray results = new JsonArray();
        for (String id : strings(b, "ids")) {
            boolean removed = friendsOf(me.id).remove(id);
            friendsOf(id).remove(me.id);
            removed |= requestsTo(id).remove(me.id) != null;
            removed |= requestsTo(me.id).remove(id) != null;
            results.add(removed);
        }
        JsonObject r = status(OK);
        r.add("results", results);
        return r;
    }

    private JsonElement pendingRequests(User me) {
        JsonArray list = new JsonArray();
        for (String id : requestsTo(me.id).keySet()) {
            list.add(profileJson(users.get(id), me));
        }
        return list;
    }

    /** Non-friends ranked by mutual friends, then same college, residence and major. */
    private JsonElement suggestFriends(User me) {
        Map<User, Integer> score = new HashMap<>();
        for (User u : users.values()) {
            if (u == me || areFriends(me.id, u.id) || requestsTo(u.id).containsKey(me.id) || requestsTo(me.id).containsKey(u.id)) {
                continue;
            }
            int s = 0;
            for (String f : friendsOf(u.id)) {
                s += areFriends(me.id, f) ? 10 : 0;
            }
            s += same(me.college, u.college) ? 5 : 0;
            s += same(me.residence, u.residence) ? 3 : 0;
            s += same(me.major, u.major) ? 2 : 0;
            if (s > 0) {
                score.put(u, s);
            }
        }
        List<User> ranked = new ArrayList<>(score.keySet());
        ranked.sort(Comparator.comparing((User u) -> -score.get(u)).thenComparing(KwadApi::displayName));
        return profileList(me, ids(page(ranked, 0, 50)), "data");
    }

    /** Answers both readers of this path: KwadProfileStatus ("profiles") and KwadSuggestedProfileStatus ("data"). */
    private JsonElement userSearch(User me, JsonObject b) {
        String name = lower(s(b, "name", "connectionName"));
        int limit = intOr(s(b, "limit"), 50);
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            String hay = (displayName(u) + " " + u.email).toLowerCase(Locale.ROOT);
            if (u != me && !blank(name) && hay.contains(name)) {
                found.add(u);
            }
        }
        JsonObject r = (JsonObject) profileList(me, ids(page(found, 0, limit)), "profiles");
        r.add("data", r.get("profiles"));
        return r;
    }

    private JsonElement profileList(User me, Collection<String> ids, String key) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            if (users.containsKey(id)) {
                list.add(profileJson(users.get(id), me));
            }
        }
        JsonObject r = status(OK);
        r.addProperty("count", list.size());
        r.add(key, list);
        return r;
    }

    private Set<String> friendsOf(String id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Map<String, Long> requestsTo(String id) {
        return requests.computeIfAbsent(id, k -> new LinkedHashMap<>());
    }

    private boolean areFriends(String a, String b) {
        return friendsOf(a).contains(b);
    }

    private void befriend(String a, String b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
    }

    // ---------------------------------------------------------------- groups

    private JsonElement groupList(User me) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) {
            if (g.ownerId.equals(me.id)) {
                list.add(groupJson(g, me));
            }
        }
        JsonObject r = status(OK);
        r.add("groups", list);
        return r;
    }

    private JsonElement saveGroup(User me, JsonObject b) {
        String id = s(b, "id");
        Group g;
        if (blank(id)) {
            if (blank(s(b, "title"))) {
                throw new Reply(400, "A group title is required");
            }
            g = new Group();
            g.id = newId(12);
            g.ownerId = me.id;
            groups.put(g.id, g);
        } else {
            g = groups.get(id);
            if (g == null || !g.ownerId.equals(me.id)) {
                return status("NOT_FOUND");
            }
        }
        g.title = or(s(b, "title"), g.title);
        g.description = or(s(b, "description"), g.description);
        g.photoAsset = or(s(b, "photoAsset", "photo_asset"), g.photoAsset);
        if (b.has("members")) {
            g.members.clear();
            for (String m : strings(b, "members")) {
                if (users.containsKey(m) && !m.equals(me.id) && !g.members.contains(m)) {
                    g.members.add(m);
                }
            }
        }
        return groupJson(g, me);
    }

    private JsonElement deleteGroups(User me, JsonObject b) {
        JsonArray results = new JsonArray();
        for (String id : strings(b, "ids")) {
            Group g = groups.get(id);
            boolean own = g != null && g.ownerId.equals(me.id);
            if (own) {
                groups.remove(id);
            }
            results.add(own);
        }
        JsonObject r = status(OK);
        r.add("results", results);
        return r;
    }

    private JsonObject groupJson(Group g, User me) {
        JsonObject j = status(OK);
        j.addProperty("id", g.id);
        j.addProperty("title", g.title);
        j.addProperty("displayName", g.title);
        j.addProperty("description", g.description);
        j.addProperty("photoUri", g.photoAsset);
        JsonArray members = new JsonArray();
        for (String m : g.members) {
            members.add(profileJson(users.get(m), me));
        }
        j.add("members", members);
        j.addProperty("count", members.size());
        return j;
    }

    // ---------------------------------------------------------------- invitations

    /** Invites listed contacts (users by e-mail or id, or whole groups by id) to ep_id; others get an e-mail. */
    private JsonElement invite(User me, JsonObject b) {
        String epId = s(b, "ep_id", "epId");
        Ep e = blank(epId) ? null : eps.get(epId);
        if (!blank(epId) && (e == null || !visible(e, me))) {
            return status("NOT_FOUND");
        }
        String message = s(b, "personal_message", "personalMessage");
        long now = System.currentTimeMillis();
        for (JsonElement item : array(b.get("contact_list"))) {
            JsonObject c = obj(item);
            String address = or(s(c, "emailId", "email", "email_id"), s(c, "faceBookId", "facebook_id", "facebookId"));
            if (blank(address)) {
                continue;
            }
            List<User> invitees = new ArrayList<>();
            Group g = groups.get(address);
            if (g != null && g.ownerId.equals(me.id)) {
                for (String m : g.members) {
                    invitees.add(users.get(m));
                }
            } else if (users.containsKey(address)) {
                invitees.add(users.get(address));
            } else if (userByEmail(lower(address)) != null) {
                invitees.add(userByEmail(lower(address)));
            } else {
                recordExternalInvite(me, address.contains("@") ? address : address + "@facebook.message", epId, message);
            }
            for (User u : invitees) {
                if (u == me) {
                    continue;
                }
                if (e == null) {
                    if (!areFriends(me.id, u.id)) {
                        requestsTo(u.id).putIfAbsent(me.id, now);
                    }
                } else if (!e.answers.containsKey(u.id)) {
                    e.answers.put(u.id, "NEW");
                    e.invitedAt.put(u.id, now);
                }
            }
        }
        return status(OK);
    }

    /** The three bodies of ics/extinvite: a list of {email, send_msg}, or one {address, epId|type, personalMessage}. */
    private JsonElement externalInvite(User me, JsonElement body) {
        if (body.isJsonArray()) {
            JsonArray results = new JsonArray();
            for (JsonElement item : body.getAsJsonArray()) {
                String address = s(obj(item), "email", "address");
                boolean user = address != null && userByEmail(lower(address)) != null;
                if (address != null && !user) {
                    recordExternalInvite(me, address, null, null);
                }
                results.add(address == null ? "INVALID_ADDRESS" : user ? "USER_ALREADY_EXISTS" : OK);
            }
            JsonObject r = status(OK);
            r.add("results", results);
            return r;
        }
        JsonObject b = obj(body);
        String address = s(b, "address", "email");
        if (blank(address)) {
            throw new Reply(400, "An address is required");
        }
        User u = address.contains("@") ? userByEmail(lower(address)) : userByPhone(address);
        if (u != null) {
            JsonObject r = status("USER_ALREADY_EXISTS");
            r.addProperty("userId", u.id);
            return r;
        }
        recordExternalInvite(me, address, s(b, "epId", "ep_id"), s(b, "personalMessage", "personal_message"));
        return status(OK);
    }

    private void recordExternalInvite(User me, String address, String epId, String message) {
        for (ExternalInvite x : externalInvites) {
            if (x.fromId.equals(me.id) && x.address.equalsIgnoreCase(address) && same(x.epId, epId)) {
                return;
            }
        }
        ExternalInvite x = new ExternalInvite();
        x.fromId = me.id;
        x.address = address;
        x.epId = epId;
        x.time = System.currentTimeMillis();
        externalInvites.add(x);
        Ep e = epId == null ? null : eps.get(epId);
        mail(address, displayName(me) + " invites you" + (e == null ? " to join" : " to " + e.title),
                message == null ? "" : message);
    }

    private boolean invitedByMe(User me, String address) {
        for (ExternalInvite x : externalInvites) {
            if (x.fromId.equals(me.id) && address != null && x.address.equalsIgnoreCase(address)) {
                return true;
            }
        }
        return false;
    }

    /** For each contact: "true" when the caller already invited it or it is a friend, else "false". */
    private JsonElement areFriends(User me, JsonElement body) {
        JsonArray data = new JsonArray();
        for (JsonElement item : array(body)) {
            JsonObject c = obj(item);
            JsonObject contact = new JsonObject();
            contact.addProperty("email", nullToEmpty(s(c, "email")));
            contact.addProperty("phoneNumber", nullToEmpty(s(c, "phoneNumber", "phone_number")));
            JsonObject row = new JsonObject();
            row.add("contact", contact);
            row.addProperty("status", String.valueOf(contactKnown(me, c)));
            data.add(row);
        }
        return withData(data);
    }

    private JsonElement isExternalInvited(User me, JsonElement body) {
        JsonArray list = new JsonArray();
        for (JsonElement item : array(body)) {
            JsonObject c = obj(item).deepCopy();
            c.addProperty("invited", String.valueOf(contactKnown(me, c)));
            list.add(c);
        }
        return list;
    }

    private boolean contactKnown(User me, JsonObject c) {
        String email = s(c, "email");
        String phone = s(c, "phoneNumber", "phone_number");
        User u = !blank(email) ? userByEmail(lower(email)) : !blank(phone) ? userByPhone(phone) : null;
        return (u != null && areFriends(me.id, u.id)) || invitedByMe(me, email) || invitedByMe(me, phone);
    }

    private JsonElement inviteStatus(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "eventId", "epId", "ep_id")));
        if (e == null || !visible(e, me)) {
            return status("NOT_FOUND");
        }
        String wanted = upperOr(s(b, "status"), "NEW");
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> a : e.answers.entrySet()) {
            if (a.getValue().equals(wanted) && users.containsKey(a.getKey())) {
                JsonObject row = new JsonObject();
                row.add("user", profileJson(users.get(a.getKey()), me));
                data.add(row);
            }
        }
        return withData(data);
    }

    // ---------------------------------------------------------------- events and places

    private JsonElement saveEvent(User me, JsonObject b) {
        String id = s(b, "e_id");
        Ep e;
        if (blank(id)) {
            e = new Ep();
            e.type = "EVENT";
            e.creatorId = me.id;
        } else {
            e = eps.get(id);
            if (e == null || !e.isEvent()) {
                return status("NOT_FOUND");
            }
            if (!e.creatorId.equals(me.id)) {
                return status("NOT_ALLOWED");
            }
        }
        String placeId = s(b, "p_id", "placeId");
        Ep place = blank(placeId) ? null : eps.get(placeId);
        if (!blank(placeId) && (place == null || place.isEvent())) {
            throw new Reply(400, "Unknown place " + placeId);
        }
        e.title = or(trim(s(b, "title", "name")), e.title);
        e.catId = or(s(b, "category_id", "cat_id", "catId"), e.catId);
        e.description = or(s(b, "description", "desc"), e.description);
        e.bumpType = or(s(b, "bump_type", "bumpType"), e.bumpType);
        e.bannerAsset = or(s(b, "banner_asset", "bannerAsset", "assetId", "asset_id"), e.bannerAsset);
        e.recurrenceType = or(upper(s(b, "recurrence_type", "recurrenceType")), e.recurrenceType);
        e.recurrenceEnd = or(parseTime(s(b, "recurrence_end_date", "recurrenceEndDate")), e.recurrenceEnd);
        e.start = or(parseTime(s(b, "start_time", "startTime")), e.start);
        e.end = or(parseTime(s(b, "end_time", "endTime")), e.end);
        Boolean priv = bool(b, "private", "isPrivate");
        e.isPrivate = priv != null ? priv : e.isPrivate;
        if (b.has("keywords")) {
            e.keywords = strings(b, "keywords");
        }
        if (place != null) {
            e.placeId = place.id;
            e.lat = place.lat;
            e.lng = place.lng;
            e.address = place.address;
        }
        if (blank(e.title) || e.start == null) {
            throw new Reply(400, "An event needs a title and a start time");
        }
        if (e.end == null) {
            e.end = e.start.plus(Duration.ofHours(2));
        }
        if (e.end.isBefore(e.start)) {
            throw new Reply(400, "The event ends before it starts");
        }
        for (Ep x : eps.values()) {
            if (x != e && x.isEvent() && x.title.equalsIgnoreCase(e.title) && same(x.placeId, e.placeId) && x.start.equals(e.start)) {
                JsonObject r = epJson(x, me, 0, null);
                r.addProperty("status", "ALREADY_EXISTS");
                return r;
            }
        }
        if (blank(id)) {
            e.id = newId(12);
            e.answers.put(me.id, "YES");
            eps.put(e.id, e);
        }
        return epJson(e, me, 0, null);
    }

    private JsonElement savePlace(User me, JsonObject b) {
        String id = s(b, "p_id");
        Ep e;
        if (blank(id)) {
            e = new Ep();
            e.type = "PLACE";
            e.creatorId = me.id;
        } else {
            e = eps.get(id);
            if (e == null || e.isEvent()) {
                return status("NOT_FOUND");
            }
            if (!e.creatorId.equals(me.id)) {
                return status("NOT_ALLOWED");
            }
        }
        e.title = or(trim(s(b, "title", "name")), e.title);
        e.catId = or(s(b, "category_id", "cat_id", "catId"), e.catId);
        e.phone = or(s(b, "phone"), e.phone);
        e.website = or(s(b, "website"), e.website);
        e.address = or(s(b, "address"), e.address);
        e.description = or(s(b, "description", "desc"), e.description);
        e.bumpType = or(s(b, "bump_type", "bumpType"), e.bumpType);
        Boolean priv = bool(b, "private", "isPrivate");
        e.isPrivate = priv != null ? priv : e.isPrivate;
        if (b.has("keywords")) {
            e.keywords = strings(b, "keywords");
        }
        double[] at = location(b.get("location"));
        if (at != null) {
            e.lat = at[0];
            e.lng = at[1];
        }
        if (blank(e.title) || e.lat == null) {
            throw new Reply(400, "A place needs a title and a location");
        }
        for (Ep x : eps.values()) {
            if (x != e && !x.isEvent() && x.title.equalsIgnoreCase(e.title) && distanceKm(new double[]{e.lat, e.lng}, x) < 0.1) {
                JsonObject r = epJson(x, me, 0, null);
                r.addProperty("status", "ALREADY_EXISTS");
                return r;
            }
        }
        if (blank(id)) {
            e.id = newId(12);
            eps.put(e.id, e);
        } else {
            for (Ep x : eps.values()) {
                if (e.id.equals(x.placeId)) {
                    x.lat = e.lat;
                    x.lng = e.lng;
                    x.address = e.address;
                }
            }
        }
        return epJson(e, me, 0, null);
    }

    private JsonElement suggestEdit(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "epId", "ep_id")));
        String msg = s(b, "msg", "message");
        if (e == null || !visible(e, me)) {
            return status("NOT_FOUND");
        }
        if (blank(msg)) {
            throw new Reply(400, "The suggestion is empty");
        }
        e.suggestions.add(me.id + ": " + msg);
        mail(users.get(e.creatorId).email, displayName(me) + " suggests an edit of " + e.title, msg);
        return epJson(e, me, 0, null);
    }

    private JsonElement attend(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        String answer = upper(s(b, "attending", "status"));
        if (e == null || !visible(e, me)) {
            return status("NOT_FOUND");
        }
        if (!"YES".equals(answer) && !"MAYBE".equals(answer) && !"NO".equals(answer)) {
            throw new Reply(400, "attending must be YES, MAYBE or NO");
        }
        e.answers.put(me.id, answer);
        return status(OK);
    }

    private JsonElement details(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) {
            return status("NOT_FOUND");
        }
        return epJson(e, me, intOr(s(b, "process_subsets"), 0), null);
    }

    private JsonElement photos(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) {
            return status("NOT_FOUND");
        }
        JsonObject r = withData(strings(page(e.photos, intOr(s(b, "offset"), 0), intOr(s(b, "limit"), 20))));
        r.addProperty("count", e.photos.size());
        return r;
    }

    /**
     * Events and places by type, time frame (in the caller's time zone, or a date), the caller's
     * invite status, keyword, category, creator and distance from location; nearest first.
     */
    private JsonElement search(User me, JsonObject b) {
        String type = upperOr(s(b, "type"), "DEFAULT");
        List<String> inviteStatus = strings(b, "invite_status");
        boolean creatorOnly = intOr(s(b, "is_creator"), 0) == 1;
        String q = s(b, "q");
        String category = s(b, "category");
        double[] at = location(b.get("location"));
        Instant[] window = window(upperOr(s(b, "time_frame"), "ANY"), s(b, "date"), zone(s(b, "timezone")));
        List<Ep> found = new ArrayList<>();
        for (Ep e : eps.values()) {
            if (!visible(e, me)
                    || (type.equals("EVENTS") && !e.isEvent()) || (type.equals("PLACES") && e.isEvent())
                    || (creatorOnly && !e.creatorId.equals(me.id))
                    || (!inviteStatus.isEmpty() && !inviteStatus.contains("ANY") && !inviteStatus.contains(answerOf(e, me)))
                    || (!blank(category) && !category.equalsIgnoreCase(e.catId))
                    || (!blank(q) && !matches(e, q))
                    || (window != null && e.isEvent() && occurrence(e, window[0], window[1]) == null)
                    || (at != null && e.lat != null && distanceKm(at, e) > SEARCH_RADIUS_KM)) {
                continue;
            }
            found.add(e);
        }
        Comparator<Ep> order = Comparator.comparing(e -> at == null || e.lat == null ? Double.MAX_VALUE : distanceKm(at, e));
        found.sort(order.thenComparing(e -> e.isEvent() ? shown(e, window)[0] : Instant.MAX).thenComparing(e -> e.title));
        JsonArray data = new JsonArray();
        for (Ep e : page(found, intOr(s(b, "offset"), 0), intOr(s(b, "limit"), 100))) {
            data.add(epJson(e, me, intOr(s(b, "process_subsets"), 0), window));
        }
        JsonObject r = withData(data);
        r.addProperty("count", found.size());
        return r;
    }

    /** [from, to) of a time frame; null for ANY. */
    private static Instant[] window(String frame, String date, ZoneId zone) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate today = now.toLocalDate();
        switch (frame) {
            case "NOW":
                return new Instant[]{now.toInstant(), now.plusHours(1).toInstant()};
            case "LATER":
                return new Instant[]{now.plusHours(1).toInstant(), today.plusDays(1).atStartOfDay(zone).toInstant()};
            case "WEEKEND": {
                int dow = today.getDayOfWeek().getValue();
                LocalDate saturday = dow == 7 ? today.minusDays(1) : today.plusDays(6 - dow);
                Instant from = saturday.atStartOfDay(zone).toInstant();
                Instant to = saturday.plusDays(2).atStartOfDay(zone).toInstant();
                return new Instant[]{from.isAfter(now.toInstant()) ? from : now.toInstant(), to};
            }
            case "NEXTWEEK": {
                LocalDate monday = today.with(DayOfWeek.MONDAY).plusWeeks(1);
                return new Instant[]{monday.atStartOfDay(zone).toInstant(), monday.plusWeeks(1).atStartOfDay(zone).toInstant()};
            }
            case "DATE": {
                LocalDate day = parseDate(date);
                return new Instant[]{day.atStartOfDay(zone).toInstant(), day.plusDays(1).atStartOfDay(zone).toInstant()};
            }
            default:
                return null;
        }
    }

    private static LocalDate parseDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd", "dd-MMM-yyyy", "MM/dd/yyyy"}) {
            try {
                return LocalDate.parse(nullToEmpty(date).trim(), DateTimeFormatter.ofPattern(pattern, Locale.US));
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        Instant t = parseTime(date);
        if (t == null) {
            throw new Reply(400, "A DATE search needs a date (yyyy-MM-dd)");
        }
        return t.atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** The first occurrence of an event (repeating by recurrence_type) overlapping [from, to); null if none. */
    private static Instant[] occurrence(Ep e, Instant from, Instant to) {
        Duration length = Duration.between(e.start, e.end);
        ZonedDateTime s = e.start.atZone(ZoneOffset.UTC);
        for (int k = 0; k < 1000; k++) {
            ZonedDateTime start = "DAILY".equals(e.recurrenceType) ? s.plusDays(k)
                    : "WEEKLY".equals(e.recurrenceType) ? s.plusWeeks(k)
                    : "MONTHLY".equals(e.recurrenceType) ? s.plusMonths(k) : s;
            Instant st = start.toInstant();
            Instant en = st.plus(length);
            if ((k > 0 && (start.equals(s) || (e.recurrenceEnd != null && st.isAfter(e.recurrenceEnd)))) || !st.isBefore(to)) {
                return null;
            }
            if (en.isAfter(from) || (length.isZero() && !st.isBefore(from))) {
                return new Instant[]{st, en};
            }
        }
        return null;
    }

    /** The occurrence shown: the one in the searched window, else the next one not over, else the first. */
    private static Instant[] shown(Ep e, Instant[] window) {
        Instant[] o = window != null ? occurrence(e, window[0], window[1]) : occurrence(e, Instant.now(), Instant.MAX);
        return o != null ? o : new Instant[]{e.start, e.end};
    }

    private boolean matches(Ep e, String q) {
        Ep place = e.placeId == null ? null : eps.get(e.placeId);
        User creator = users.get(e.creatorId);
        String hay = String.join(" ", nullToEmpty(e.title), nullToEmpty(e.description), String.join(" ", e.keywords),
                nullToEmpty(e.address), place == null ? "" : place.title, creator == null ? "" : displayName(creator))
                .toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!hay.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private boolean visible(Ep e, User me) {
        boolean mine = e.creatorId.equals(me.id);
        return mine || (!e.disabled && (!e.isPrivate || e.answers.containsKey(me.id)));
    }

    private static String answerOf(Ep e, User me) {
        return e.answers.getOrDefault(me.id, "NONE");
    }

    private JsonObject epJson(Ep e, User me, int subsets, Instant[] window) {
        JsonObject j = status(OK);
        Ep place = e.isEvent() ? (e.placeId == null ? null : eps.get(e.placeId)) : e;
        User creator = users.get(e.creatorId);
        j.addProperty("ep_id", e.id);
        j.addProperty("cat_id", e.catId);
        j.addProperty("type", e.type);
        j.addProperty("title", e.title);
        j.addProperty("phone", e.phone);
        j.addProperty("website", e.website);
        j.addProperty("description", e.description);
        j.addProperty("p_id", place == null ? null : place.id);
        j.addProperty("place_name", place == null ? null : place.title);
        j.addProperty("banner_asset", e.bannerAsset);
        j.add("photos", strings(e.photos));
        String timeline = "UNDETERMINED";
        int ongoing = 0;
        if (e.isEvent()) {
            Instant[] t = shown(e, window);
            Instant now = Instant.now();
            timeline = !t[1].isAfter(now) ? "PAST" : t[0].isAfter(now) ? "UPCOMING" : "ONGOING";
            ongoing = timeline.equals("ONGOING") ? 1 : 0;
            j.addProperty("start_time", WIRE_TIME.format(t[0]));
            j.addProperty("end_time", WIRE_TIME.format(t[1]));
        }
        JsonArray subEvents = new JsonArray();
        if (!e.isEvent()) {
            List<Ep> here = new ArrayList<>();
            for (Ep x : eps.values()) {
                if (e.id.equals(x.placeId) && visible(x, me) && occurrence(x, Instant.now(), Instant.MAX) != null) {
                    here.add(x);
                }
            }
            here.sort(Comparator.comparing(x -> shown(x, null)[0]));
            for (Ep x : here) {
                Instant[] t = shown(x, null);
                ongoing += t[0].isAfter(Instant.now()) ? 0 : 1;
                if (subEvents.size() < subsets) {
                    subEvents.add(epJson(x, me, 0, null));
                }
            }
        }
        j.addProperty("creator", e.creatorId.equals(me.id));
        j.addProperty("creator_id", e.creatorId);
        j.addProperty("creator_name", creator == null ? null : displayName(creator));
        j.addProperty("creator_pic_asset", creator == null ? null : creator.photoAsset);
        JsonArray connections = new JsonArray();
        int attending = 0;
        for (Map.Entry<String, String> a : e.answers.entrySet()) {
            attending += a.getValue().equals("YES") ? 1 : 0;
            if ((a.getValue().equals("YES") || a.getValue().equals("MAYBE")) && areFriends(me.id, a.getKey())) {
                connections.add(profileJson(users.get(a.getKey()), me));
            }
        }
        int positive = 0;
        int negative = 0;
        for (int r : e.ratings.values()) {
            positive += r > 0 ? 1 : 0;
            negative += r < 0 ? 1 : 0;
        }
        int mine = e.ratings.getOrDefault(me.id, 0);
        j.addProperty("friends", connections.size());
        j.addProperty("attending", attending);
        j.addProperty("ongoing", ongoing);
        j.addProperty("positive_ratings", positive);
        j.addProperty("negative_ratings", negative);
        // The caller's own rating, as a 0/1 count on each side.
        j.addProperty("positive_rating_count", mine > 0 ? 1 : 0);
        j.addProperty("negative_rating_count", mine < 0 ? 1 : 0);
        j.addProperty("private", e.isPrivate);
        j.addProperty("address", e.address);
        j.addProperty("disabled", e.disabled);
        if (e.lat != null) {
            JsonObject loc = new JsonObject();
            loc.addProperty("type", "Point");
            JsonArray coordinates = new JsonArray();
            coordinates.add(e.lat);
            coordinates.add(e.lng);
            loc.add("coordinates", coordinates);
            j.add("location", loc);
        }
        j.addProperty("invite_status", answerOf(e, me));
        j.addProperty("event_elasticity", attending >= 10 ? "HIGH" : attending >= 3 ? "MEDIUM" : "LOW");
        j.add("sub_events", subEvents);
        j.add("connections_data", connections);
        j.addProperty("bump_type", e.bumpType == null ? "NON_BUMP" : e.bumpType);
        j.addProperty("recurrence_type", e.recurrenceType == null ? "NEVER" : e.recurrenceType);
        j.add("keywords", strings(e.keywords));
        j.addProperty("event_timeline", timeline);
        j.addProperty("edit_all", e.creatorId.equals(me.id));
        return j;
    }

    // ---------------------------------------------------------------- comments, ratings, abuse, check-in

    private JsonElement addComment(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) {
            throw new Reply(404, "Unknown event or place");
        }
        Comment c = new Comment();
        c.content = nullToEmpty(s(b, "content", "comment"));
        List<String> attached = strings(b, "assets", "asset", "assetId", "asset_id");
        c.assetId = attached.isEmpty() ? null : attached.get(0);
        if (c.content.trim().isEmpty() && c.assetId == null) {
            throw new Reply(400, "The comment is empty");
        }
        c.id = newId(12);
        c.epId = e.id;
        c.userId = me.id;
        c.time = System.currentTimeMillis();
        comments.add(c);
        JsonObject r = status(OK);
        r.add("data", commentJson(c));
        return r;
    }

    private JsonElement commentList(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) {
            return status("NOT_FOUND");
        }
        JsonArray data = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.epId.equals(e.id) && !c.hidden) {
                data.add(commentJson(c));
            }
        }
        return withData(data);
    }

    private JsonObject commentJson(Comment c) {
        User u = users.get(c.userId);
        JsonObject j = new JsonObject();
        j.addProperty("postId", c.id);
        j.addProperty("eventId", c.epId);
        j.addProperty("epId", c.epId);
        j.addProperty("name", u == null ? "" : displayName(u));
        j.addProperty("content", c.content);
        j.addProperty("assetId", c.assetId);
        j.addProperty("profileAsset", u == null ? null : u.photoAsset);
        j.addProperty("timestamp", WIRE_TIME.format(Instant.ofEpochMilli(c.time)));
        return j;
    }

    /** RatingResponse reads the outcome from "text"; "status" carries the same word. */
    private JsonElement rate(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "epId", "ep_id")));
        Integer rating = num(b, "rating");
        if (e == null || !visible(e, me)) {
            return ratingReply("NOT_FOUND", 0, 0);
        }
        if (rating == null || rating < -1 || rating > 1) {
            throw new Reply(400, "rating must be 1, -1 or 0");
        }
        if (rating == 0) {
            e.ratings.remove(me.id);
        } else {
            e.ratings.put(me.id, rating);
        }
        int positive = 0;
        int negative = 0;
        for (int r : e.ratings.values()) {
            positive += r > 0 ? 1 : 0;
            negative += r < 0 ? 1 : 0;
        }
        return ratingReply(OK, positive, negative);
    }

    private JsonElement rateApp(User me, JsonObject b) {
        String state = upper(s(b, "ratingState", "rating_state"));
        if (!"RATED".equals(state) && !"LATER".equals(state) && !"NEVER".equals(state)) {
            throw new Reply(400, "ratingState must be RATED, LATER or NEVER");
        }
        me.appRating = state;
        return ratingReply(OK, 0, 0);
    }

    private static JsonObject ratingReply(String text, int positive, int negative) {
        JsonObject r = status(text);
        r.addProperty("text", text);
        r.addProperty("positiveRating", positive);
        r.addProperty("negativeRating", negative);
        return r;
    }

    /** Flags an event, place or comment; three reports by different users take it down. */
    private JsonElement reportAbuse(User me, JsonObject b) {
        String id = nullToEmpty(s(b, "ep_id", "epId", "postId", "id"));
        Ep e = eps.get(id);
        if (e != null && visible(e, me)) {
            e.abuse.add(me.id);
            e.disabled = e.abuse.size() >= 3;
            return status(OK);
        }
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                c.abuse.add(me.id);
                c.hidden = c.abuse.size() >= 3;
                return status(OK);
            }
        }
        return status("NOT_FOUND");
    }

    /** Records the location, checks into a place or event within 150 m, and sizes the next fence. */
    private JsonElement checkIn(User me, JsonObject b) {
        double[] at = location(b.get("location"));
        if (at == null) {
            throw new Reply(400, "A location is required");
        }
        me.lat = at[0];
        me.lng = at[1];
        Ep nearest = null;
        for (Ep e : eps.values()) {
            if (e.lat != null && visible(e, me) && (nearest == null || distanceKm(at, e) < distanceKm(at, nearest))
                    && (!e.isEvent() || occurrence(e, Instant.now(), Instant.now().plusSeconds(1)) != null)) {
                nearest = e;
            }
        }
        JsonObject r = status(OK);
        int accuracy = 250;
        if (nearest != null) {
            double meters = distanceKm(at, nearest) * 1000;
            if (meters <= 150) {
                nearest.checkIns.add(me.id);
                r.addProperty("ep_id", nearest.id);
            }
            accuracy = (int) Math.max(50, Math.min(1000, Math.round(meters / 2)));
        }
        r.addProperty("accuracy", accuracy);
        r.addProperty("interval", 900);
        return r;
    }

    // ---------------------------------------------------------------- notifications

    private JsonElement notifications(User me) {
        me.notificationsSeen = System.currentTimeMillis();
        boolean all = me.settings[0];
        List<Ep> upcoming = new ArrayList<>();
        List<Ep> eventInvites = new ArrayList<>();
        List<Ep> placeInvites = new ArrayList<>();
        Instant now = Instant.now();
        for (Ep e : eps.values()) {
            String a = answerOf(e, me);
            boolean current = !e.isEvent() || occurrence(e, now, Instant.MAX) != null;
            if (!visible(e, me) || !current) {
                continue;
            }
            if (e.isEvent() && (a.equals("YES") || a.equals("MAYBE")) && occurrence(e, now, now.plus(Duration.ofDays(7))) != null) {
                upcoming.add(e);
            }
            if (a.equals("NEW") && all && me.settings[2]) {
                (e.isEvent() ? eventInvites : placeInvites).add(e);
            }
        }
        upcoming.sort(Comparator.comparing(e -> shown(e, null)[0]));
        JsonObject r = status(OK);
        r.add("upcomingEvents", epList(upcoming, me));
        r.add("eventInvites", epList(eventInvites, me));
        r.add("placeInvites", epList(placeInvites, me));
        JsonArray friendInvites = new JsonArray();
        int friendCount = 0;
        if (all && me.settings[1]) {
            for (String id : requestsTo(me.id).keySet()) {
                User u = users.get(id);
                if (friendCount++ < 3) {
                    JsonObject f = new JsonObject();
                    f.addProperty("friendId", u.id);
                    f.addProperty("friendName", displayName(u));
                    f.addProperty("imageAssetId", u.photoAsset);
                    friendInvites.add(f);
                }
            }
        }
        r.add("friendInvites", friendInvites);
        JsonArray recent = new JsonArray();
        if (all && me.settings[3]) {
            for (Comment c : commentsForMe(me, 0)) {
                if (recent.size() < 10) {
                    recent.add(commentJson(c));
                }
            }
        }
        r.add("comments", recent);
        r.addProperty("upcomingEventsCount", upcoming.size());
        r.addProperty("eventInvitesCount", eventInvites.size());
        r.addProperty("placeInvitesCount", placeInvites.size());
        r.addProperty("friendInvitesCount", friendCount);
        return r;
    }

    /** Unread items since the last notification fetch, and the caller's things to do within a day. */
    private JsonElement badgeCounts(User me) {
        long since = me.notificationsSeen;
        int unread = 0;
        if (me.settings[0]) {
            for (long t : requestsTo(me.id).values()) {
                unread += me.settings[1] && t > since ? 1 : 0;
            }
            for (Ep e : eps.values()) {
                Long t = e.invitedAt.get(me.id);
                unread += me.settings[2] && t != null && t > since && answerOf(e, me).equals("NEW") && visible(e, me) ? 1 : 0;
            }
            unread += me.settings[3] ? commentsForMe(me, since).size() : 0;
        }
        int toDo = 0;
        int onMine = 0;
        Instant now = Instant.now();
        for (Ep e : eps.values()) {
            String a = answerOf(e, me);
            if (e.isEvent() && (a.equals("YES") || a.equals("MAYBE")) && occurrence(e, now, now.plus(Duration.ofDays(1))) != null) {
                toDo++;
            }
        }
        for (Comment c : commentsForMe(me, since)) {
            onMine += eps.get(c.epId).creatorId.equals(me.id) ? 1 : 0;
        }
        JsonObject r = status(OK);
        r.addProperty("notificationBadgeCount", unread);
        r.addProperty("myThingsToDoBadgeCount", toDo);
        r.addProperty("myEventsAndPlacesBadgeCount", onMine);
        return r;
    }

    /** Others' comments, newest first, on what the caller created or attends. */
    private List<Comment> commentsForMe(User me, long since) {
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            Ep e = eps.get(c.epId);
            String a = e == null ? "NONE" : answerOf(e, me);
            if (e != null && !c.hidden && c.time > since && !c.userId.equals(me.id)
                    && (e.creatorId.equals(me.id) || a.equals("YES") || a.equals("MAYBE"))) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonArray epList(List<Ep> list, User me) {
        JsonArray a = new JsonArray();
        for (Ep e : page(list, 0, 3)) {
            a.add(epJson(e, me, 0, null));
        }
        return a;
    }

    private static final String[] SETTINGS = {"allNotifications", "friendInvitations", "eventPlaceInvitations", "comments", "recommendations"};

    private JsonElement settings(User me) {
        JsonObject r = status(OK);
        for (int i = 0; i < SETTINGS.length; i++) {
            r.addProperty(SETTINGS[i], me.settings[i]);
        }
        return r;
    }

    private JsonElement toggleSettings(User me, JsonObject b) {
        for (int i = 0; i < SETTINGS.length; i++) {
            Boolean v = bool(b, SETTINGS[i]);
            if (v != null) {
                me.settings[i] = v;
            }
        }
        return status(OK);
    }

    // ---------------------------------------------------------------- users

    private JsonObject profileJson(User u, User viewer) {
        JsonObject j = status(OK);
        j.addProperty("id", u.id);
        j.addProperty("firstName", u.firstName);
        j.addProperty("lastName", u.lastName);
        j.addProperty("email", u.email);
        j.addProperty("major", u.major);
        j.addProperty("college", u.college);
        j.addProperty("year", u.year);
        j.addProperty("photoAsset", u.photoAsset);
        j.addProperty("residence", u.residence);
        j.add("attributes", strings(u.attributes));
        j.addProperty("role", u.role);
        j.addProperty("friend", viewer != null && areFriends(viewer.id, u.id));
        return j;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(nullToEmpty(email))) {
                return u;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        String digits = nullToEmpty(phone).replaceAll("\\D", "");
        for (User u : users.values()) {
            if (!digits.isEmpty() && u.contactNumber != null && u.contactNumber.replaceAll("\\D", "").equals(digits)) {
                return u;
            }
        }
        return null;
    }

    private static String displayName(User u) {
        return (nullToEmpty(u.firstName) + " " + nullToEmpty(u.lastName)).trim();
    }

    private static List<String> ids(List<User> list) {
        List<String> ids = new ArrayList<>();
        for (User u : list) {
            ids.add(u.id);
        }
        return ids;
    }

    private void mail(String to, String subject, String text) {
        outbox.add(to + " | " + subject + " | " + text);
    }

    // ---------------------------------------------------------------- JSON and small helpers

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject message(String status, String message) {
        JsonObject o = status(status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject withData(JsonArray data) {
        JsonObject o = status(OK);
        o.add("data", data);
        return o;
    }

    private static JsonObject errors(String message) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(message == null ? "Bad request" : message);
        o.add("errors", a);
        return o;
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray strings(Collection<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    /** The first of the keys present as a plain value, as a string. */
    private static String s(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                return e.getAsString();
            }
        }
        return null;
    }

    /** The first of the keys present, as a list of strings (a single value makes a list of one). */
    private static List<String> strings(JsonObject o, String... keys) {
        List<String> list = new ArrayList<>();
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (x.isJsonPrimitive()) {
                        list.add(x.getAsString());
                    }
                }
                return list;
            } else if (e != null && e.isJsonPrimitive()) {
                list.add(e.getAsString());
                return list;
            }
        }
        return list;
    }

    private static Integer num(JsonObject o, String... keys) {
        String v = s(o, keys);
        try {
            return v == null ? null : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Reply(400, keys[0] + " must be a number");
        }
    }

    private static int intOr(String v, int fallback) {
        try {
            return blank(v) ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Boolean bool(JsonObject o, String... keys) {
        String v = s(o, keys);
        return v == null ? null : v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** {type, coordinates:[lat, lng]} as the app writes it, or {latitude, longitude}. */
    private static double[] location(JsonElement e) {
        JsonObject o = obj(e);
        JsonArray c = array(o.get("coordinates"));
        if (c.size() >= 2) {
            return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
        }
        if (o.has("latitude") && o.has("longitude")) {
            return new double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
        }
        return null;
    }

    private static double distanceKm(double[] at, Ep e) {
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(e.lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(e.lng - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** ISO-8601 times with or without millis and offset ("Z", "+0000", "+00:00"), or epoch millis. */
    private static Instant parseTime(String s) {
        if (blank(s)) {
            return null;
        }
        String t = s.trim();
        if (t.matches("\\d{10,}")) {
            return Instant.ofEpochMilli(Long.parseLong(t));
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss[.SSS]XXX", "yyyy-MM-dd'T'HH:mm:ss[.SSS]XX",
                "yyyy-MM-dd'T'HH:mm:ss[.SSS]X"}) {
            try {
                return OffsetDateTime.parse(t, DateTimeFormatter.ofPattern(pattern)).toInstant();
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        try {
            return java.time.LocalDateTime.parse(t.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            throw new Reply(400, "Unreadable time: " + s);
        }
    }

    private static ZoneId zone(String id) {
        try {
            return blank(id) ? ZoneOffset.UTC : ZoneId.of(id);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, limit)));
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        return hex(digest("SHA-256", s.getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String upper(String s) {
        return s == null ? null : s.trim().toUpperCase(Locale.ROOT);
    }

    private static String upperOr(String s, String fallback) {
        return blank(s) ? fallback : upper(s);
    }

    private static <T> T or(T value, T fallback) {
        return value == null || (value instanceof String && ((String) value).isEmpty()) ? fallback : value;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // ---------------------------------------------------------------- records

    private static final class User {
        String id, email, salt, passwordHash, loginType, socialLoginId, contactNumber, pushToken, validationKey;
        String firstName, lastName, major, college, residence, photoAsset, appRating;
        String role = "REGULAR";
        int year;
        boolean validated;
        List<String> attributes = new ArrayList<>();
        /** allNotifications, friendInvitations, eventPlaceInvitations, comments, recommendations. */
        final boolean[] settings = {true, true, true, true, true};
        Double lat, lng;
        long notificationsSeen;
    }

    /** An event (type EVENT, at place placeId) or a place (type PLACE). */
    private static final class Ep {
        String id, type, title, catId, placeId, phone, website, description, bannerAsset, creatorId, address, bumpType, recurrenceType;
        List<String> keywords = new ArrayList<>();
        final List<String> photos = new ArrayList<>();
        Instant start, end, recurrenceEnd;
        boolean isPrivate, disabled;
        Double lat, lng;
        /** The users' answers: YES, MAYBE, NO, or NEW when invited and not answered yet. */
        final Map<String, String> answers = new LinkedHashMap<>();
        final Map<String, Long> invitedAt = new HashMap<>();
        final Map<String, Integer> ratings = new HashMap<>();
        final Set<String> abuse = new HashSet<>();
        final Set<String> checkIns = new LinkedHashSet<>();
        final List<String> suggestions = new ArrayList<>();

        boolean isEvent() {
            return "EVENT".equals(type);
        }
    }

    private static final class Comment {
        String id, epId, userId, content, assetId;
        long time;
        boolean hidden;
        final Set<String> abuse = new HashSet<>();
    }

    private static final class Group {
        String id, ownerId, title, description, photoAsset;
        final List<String> members = new ArrayList<>();
    }

    private static final class ExternalInvite {
        String fromId, address, epId;
        long time;
    }

    private static final class Asset {
        String id, ownerId, epId, prefix;
    }

    /** Session credentials for one S3 object. */
    private static final class Grant {
        String accessKey, secret, token, objectKey;
        boolean write;
        long expires;
    }

    private static final class StoredObject {
        byte[] data;
        String type, etag;
        long modified;
    }

    static final class University {
        String id, name;
        final List<String> domains = new ArrayList<>();
    }

    static final class Residence {
        String id, name, domain;
    }

    static final class Major {
        String id, name;
    }
}
