// Stand-in for the app's own backend, which can't be had: the endpoints of
// com.kwad.server.KwadApiInterface as the app reads them, plus the S3-style object store the AWS
// SDK talks to. All data lives in memory; every answer is computed from what was sent before.
package kwadstub.backend;

import static kwadstub.backend.KwadStubServer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.time.LocalDateTime;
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
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kwadstub.backend.KwadStubServer.Call;

/**
 * The app's API. Status words are the ones DataManager compares ("SUCCESS", "ALREADY_REGISTERED",
 * "INCORRECT_OLD_PASSWORD", ...); a missing or unknown session answers HTTP 401 "Unauthorized";
 * bad input answers HTTP 400 with {"errors":[...]}, the shape the app's ErrorResponse reads.
 * Catalogue reads (majors, interests, residences, universities) and the sign-up calls need no session.
 */
final class KwadApi {

    static final String OK = "SUCCESS";
    static final String BUCKET = "edc-poc";
    /** Events and places farther than this from the search location are left out. */
    private static final double SEARCH_RADIUS_KM = 50;
    private static final long CREDENTIALS_TTL_MS = 3600_000L;
    private static final DateTimeFormatter WIRE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String[] SETTINGS = {"allNotifications", "friendInvitations", "eventPlaceInvitations", "comments", "recommendations"};

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    final String currentAppVersion = "1.0";
    final List<String> outbox = new ArrayList<>();
    final List<String> interests = new ArrayList<>();
    private final List<University> universities = new ArrayList<>();
    private final List<Residence> residences = new ArrayList<>();
    private final Map<String, String> majors = new LinkedHashMap<>();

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
    /** Long-term account keys: access key to {secret key, bucket it may use}. */
    private final Map<String, String[]> s3Accounts = new HashMap<>();
    /** Password reset key -> {user id, expiry millis}. */
    private final Map<String, String[]> passwordResets = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> publicRoutes = new HashSet<>();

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
        route("/api/v5/ics/profile/edit", true, (me, b, c) -> profileJson(applyProfile(me, obj(b)), me));
        route("/api/v5/ics/confirmfriendrequest", true, (me, b, c) -> confirmFriend(me, obj(b)));
        route("/api/v5/ics/friends", true, (me, b, c) -> profileList(me, friendsOf(me.id), "profiles"));
        route("/api/v5/ics/suggestfriends", true, (me, b, c) -> suggestFriends(me));
        route("/api/v5/ics/disconnect", true, (me, b, c) -> disconnect(me, obj(b)));
        route("/api/v5/ics/connect", true, (me, b, c) -> connect(me, obj(b)));
        route("/api/v5/ics/pcon", true, (me, b, c) -> profileList(me, requestsTo(me.id).keySet(), "profiles").get("profiles"));
        route("/api/v5/ics/invite", true, (me, b, c) -> invite(me, obj(b)));
        route("/api/v5/ics/residences", false, (me, b, c) -> residences(obj(b)));
        route("/api/v5/ics/residences/add", true, (me, b, c) -> addResidence(obj(b)));
        route("/api/v5/ics/university", true, (me, b, c) -> addUniversity(me, obj(b)));
        route("/api/v5/ics/interests", false, (me, b, c) -> json("status", OK, "data", interests));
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

    /** An HTTP error answer. */
    private static final class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void route(String path, boolean session, Route route) {
        routes.put(path, route);
        if (!session) publicRoutes.add(path);
    }

    void handle(Call c) throws IOException {
        String path = c.path.length() > 1 && c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
        Route route = routes.get(path);
        try {
            if (route == null) throw new Reply(404, "Not found: " + path);
            User me = sessionUser(c);
            if (!publicRoutes.contains(path) && me == null) {
                c.replyHeaders.put("WWW-Authenticate", "Bearer realm=\"kwad\"");
                throw new Reply(401, "Unauthorized");
            }
            JsonElement answer = route.answer(me, c.json(), c);
            if (answer != null) c.sendJson(200, answer);
        } catch (Reply r) {
            c.sendJson(r.code, errors(r.getMessage()));
        } catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
            c.sendJson(400, errors(e.getMessage()));
        }
    }

    /** The token as DataManager sends it: "Bearer " + Base64(token), possibly with line breaks. */
    private static String token(Call c) {
        String h = nullToEmpty(c.header("Authorization")).trim();
        if (h.regionMatches(true, 0, "Bearer", 0, 6)) h = h.substring(6);
        h = h.replaceAll("\\s", "");
        try {
            return h.isEmpty() ? null : new String(Base64.getDecoder().decode(h), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private User sessionUser(Call c) {
        String id = sessions.get(nullToEmpty(token(c)));
        return id == null ? null : users.get(id);
    }

    private String newSession(User u) {
        String t = newId(16);
        sessions.put(t, u.id);
        return t;
    }

    // ---------------------------------------------------------------- auth

    private JsonElement version() {
        return json("minimum_supported_api_version", "5", "current_api_version", "5", "api_revision_date", "2016-01-01",
                "minimum_supported_app_version", "1.0", "current_app_version_android", currentAppVersion);
    }

    private JsonElement register(JsonObject b) {
        String email = lower(s(b, "email", "emailId"));
        String type = upperOr(s(b, "loginType", "login_type"), "PASSWORD");
        String password = s(b, "passwd", "password");
        String socialId = s(b, "socialLoginId", "social_login_id");
        String phone = s(b, "contactNumber", "contact_number");
        // Twitter and Google+ give no e-mail address, so a social sign-up may come without one.
        boolean noEmail = blank(email) && !type.equals("PASSWORD");
        if (!noEmail && (blank(email) || !email.contains("@"))) throw new Reply(400, "A valid e-mail address is required");
        if (!noEmail && userByEmail(email) != null) return status("ALREADY_REGISTERED");
        if (type.equals("PASSWORD") ? blank(password) : blank(socialId)) throw new Reply(400, "A password or social login id is required");
        if (!blank(phone) && userByPhone(phone) != null) throw new Reply(409, "DUPLICATE_CONTACT_NUMBER");
        User u = new User();
        u.id = newId(12);
        u.email = nullToEmpty(email);
        u.loginType = type;
        u.socialLoginId = blank(socialId) ? null : socialId;
        if (!blank(password)) setPassword(u, password);
        u.contactNumber = blank(phone) ? null : phone;
        u.pushToken = s(b, "pushToken", "push_token");
        u.validationKey = newId(8);
        users.put(u.id, applyProfile(u, b));
        if (!noEmail) mail(u.email, "Validate your e-mail", validationLink(u));
        // Invitations sent to this address before it had an account now reach the account.
        for (ExternalInvite x : externalInvites) {
            Ep e = x.epId == null ? null : eps.get(x.epId);
            if (!x.address.equalsIgnoreCase(email) || !users.containsKey(x.fromId)) continue;
            if (e != null) {
                e.answers.putIfAbsent(u.id, "NEW");
                e.invitedAt.putIfAbsent(u.id, x.time);
            } else {
                requestsTo(u.id).putIfAbsent(x.fromId, x.time);
            }
        }
        return json("status", OK, "token", newSession(u), "validation_key", u.validationKey);
    }

    private JsonElement login(JsonObject b) {
        String type = upperOr(s(b, "loginType", "login_type"), "PASSWORD");
        String socialId = s(b, "socialLoginId", "social_login_id");
        User u = type.equals("PASSWORD") ? userByEmail(lower(s(b, "email", "username", "userName"))) : null;
        if (u != null && !checkPassword(u, s(b, "passwd", "password"))) return message("INVALID_CREDENTIALS", "Incorrect e-mail or password");
        for (User x : users.values()) {
            if (!type.equals("PASSWORD") && type.equals(x.loginType) && x.socialLoginId != null && x.socialLoginId.equals(socialId)) u = x;
        }
        if (u == null) return message("UNKNOWN_USER", "UNKNOWN_USER");
        u.pushToken = or(s(b, "pushToken", "push_token", "deviceToken"), u.pushToken);
        return json("status", OK, "token", newSession(u), "message", ("Welcome back " + nullToEmpty(u.firstName)).trim());
    }

    private JsonElement logout(Call c) {
        sessions.remove(token(c));
        return status(OK);
    }

    private JsonElement forgotPassword(JsonObject b) {
        User u = userByEmail(lower(s(b, "email")));
        if (u == null) return message("FAILURE", "UNKNOWN_USER");
        String key = newId(12);
        passwordResets.put(key, new String[]{u.id, String.valueOf(System.currentTimeMillis() + CREDENTIALS_TTL_MS)});
        mail(u.email, "Reset your password", baseUrl + "/api/auth/reset?key=" + key);
        return message(OK, "A link to reset the password was sent to " + u.email);
    }

    private JsonElement changePassword(User me, JsonObject b) {
        if (!checkPassword(me, s(b, "oldPassword", "old_password"))) return status("INCORRECT_OLD_PASSWORD");
        String next = s(b, "newPassword", "new_password");
        if (blank(next)) throw new Reply(400, "A new password is required");
        setPassword(me, next);
        return status(OK);
    }

    private JsonElement validateUser(JsonObject b) {
        String email = lower(s(b, "email", "emailId"));
        String phone = s(b, "contactNumber", "contact_number");
        if (blank(email) || !email.contains("@")) throw new Reply(400, "A valid e-mail address is required");
        if (userByEmail(email) != null) return status("ALREADY_REGISTERED");
        return status(!blank(phone) && userByPhone(phone) != null ? "DUPLICATE_CONTACT_NUMBER" : OK);
    }

    private JsonElement validateAccount(JsonObject b) {
        User u = users.get(nullToEmpty(sessions.get(nullToEmpty(s(b, "token")))));
        if (u == null || !u.validationKey.equals(s(b, "validation_key", "validationKey"))) return status("INVALID_VALIDATION_KEY");
        u.validated = true;
        return status(OK);
    }

    private JsonElement updatePushToken(User me, JsonObject b) {
        me.pushToken = s(b, "pushToken", "push_token");
        return status(OK);
    }

    private JsonElement supportMail(JsonObject b) {
        if (blank(s(b, "email"))) throw new Reply(400, "An e-mail address is required");
        mail("support@kwad", "Login problem: " + s(b, "type"), "From " + s(b, "email"));
        return status(OK);
    }

    /** Browser page: sends the validation e-mail again. */
    private JsonElement resendLink(Call c) throws IOException {
        User u = userByEmail(lower(c.param("email")));
        if (u != null && !u.validated) mail(u.email, "Validate your e-mail", validationLink(u));
        page(c, u == null ? 404 : 200, u == null ? "No account uses this e-mail address."
                : u.validated ? "This e-mail address is already validated." : "A new validation e-mail was sent to " + u.email + ".");
        return null;
    }

    /** Browser page: the link of the validation e-mail. */
    private JsonElement validateLink(Call c) throws IOException {
        User u = userByEmail(lower(c.param("email")));
        boolean ok = u != null && u.validationKey.equals(c.param("key"));
        if (ok) u.validated = true;
        page(c, ok ? 200 : 400, ok ? "Your e-mail address is validated." : "This link is not valid.");
        return null;
    }

    /** Browser page: the link of the password reset e-mail, a form, then the new password. */
    private JsonElement resetPage(Call c) throws IOException {
        String key = nullToEmpty(c.param("key"));
        String[] reset = passwordResets.get(key);
        if (reset == null || Long.parseLong(reset[1]) < System.currentTimeMillis()) {
            page(c, 400, "This link is not valid any more.");
        } else if (blank(c.param("password"))) {
            c.sendText(200, "text/html; charset=UTF-8", "<html><body><form method=\"post\" action=\"/api/auth/reset\"><input type="
                    + "\"hidden\" name=\"key\" value=\"" + key + "\">New password: <input type=\"password\" name=\"password\"> "
                    + "<input type=\"submit\" value=\"Save\"></form></body></html>");
        } else {
            setPassword(users.get(reset[0]), c.param("password"));
            passwordResets.remove(key);
            page(c, 200, "Your password was changed.");
        }
        return null;
    }

    private static void page(Call c, int code, String text) throws IOException {
        c.sendText(code, "text/html; charset=UTF-8", "<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>");
    }

    private String validationLink(User u) {
        return baseUrl + "/api/auth/validate?email=" + URLEncoder.encode(u.email, StandardCharsets.UTF_8) + "&key=" + u.validationKey;
    }

    private void setPassword(User u, String password) {
        u.salt = newId(8);
        u.passwordHash = hex(digest("SHA-256", (u.salt + password).getBytes(StandardCharsets.UTF_8)));
    }

    private static boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null
                && u.passwordHash.equals(hex(digest("SHA-256", (u.salt + password).getBytes(StandardCharsets.UTF_8))));
    }

    // ---------------------------------------------------------------- assets and S3

    private JsonElement addAssets(User me, JsonElement body) {
        JsonArray data = new JsonArray();
        for (JsonElement item : array(body)) {
            Asset a = new Asset();
            a.id = newId(12);
            a.ownerId = me.id;
            a.prefix = me.id + "/" + a.id;
            Ep e = eps.get(nullToEmpty(s(obj(item), "ep_id", "epId")));
            if (e != null && visible(e, me)) e.photos.add(a.id);
            assets.put(a.id, a);
            data.add(assetJson(a, true));
        }
        return json("status", OK, "data", data);
    }

    private JsonElement fetchAssets(JsonObject b) {
        JsonArray data = new JsonArray();
        for (String id : strings(b, "asset_ids", "assetIds", "ids")) {
            if (assets.containsKey(id)) data.add(assetJson(assets.get(id), false));
        }
        return json("status", data.size() == 0 ? "NOT_FOUND" : OK, "data", data);
    }

    /** Deletes own assets by id; the id of an own event or place deletes that event or place. */
    private JsonElement deleteAssets(User me, JsonElement body) {
        List<Boolean> results = new ArrayList<>();
        for (JsonElement item : array(body)) {
            String id = nullToEmpty(item.isJsonPrimitive() ? item.getAsString() : s(obj(item), "asset_id", "assetId", "id"));
            Asset a = assets.get(id);
            Ep e = eps.get(id);
            if (a != null && a.ownerId.equals(me.id)) {
                assets.remove(id);
                objects.remove(BUCKET + "/" + a.prefix + "/raw_upload");
                for (Ep x : eps.values()) {
                    x.photos.remove(id);
                    if (id.equals(x.bannerAsset)) x.bannerAsset = null;
                }
                if (id.equals(me.photoAsset)) me.photoAsset = null;
            } else if (e != null && e.creatorId.equals(me.id)) {
                eps.remove(id);
                comments.removeIf(x -> x.epId.equals(id));
            }
            results.add(a != null && a.ownerId.equals(me.id) || e != null && e.creatorId.equals(me.id));
        }
        return json("status", OK, "results", results);
    }

    /** Asset record with short-lived session credentials for its one object: write at add, read at fetch. */
    private JsonObject assetJson(Asset a, boolean write) {
        Grant g = new Grant();
        g.accessKey = "ASIA" + newId(8).toUpperCase(Locale.ROOT);
        g.token = newId(32);
        g.objectKey = a.prefix + "/raw_upload";
        g.write = write;
        g.expires = System.currentTimeMillis() + CREDENTIALS_TTL_MS;
        grants.put(g.accessKey, g);
        return json("asset_id", a.id, "aws_key", g.accessKey, "aws_secret", newId(20), "aws_token", g.token,
                "s3_bucket", BUCKET, "s3_object", g.objectKey, "prefix", a.prefix);
    }

    /** An account's long-term key pair that may list, read and write its bucket (signature checked). */
    void addS3Account(String accessKey, String secretKey, String bucket) {
        s3Accounts.put(accessKey, new String[] {secretKey, bucket});
    }

    /**
     * Object PUT/GET/HEAD/DELETE and ListObjects (GET /bucket) as the AWS SDK sends them, allowed
     * with the session credentials handed out by assets/add (write) or assets/fetch (read) for that
     * one object (access key and session token checked, not the signature), or with a registered
     * account key pair for its whole bucket (SigV4 signature checked against its secret).
     */
    void handleS3(Call c) throws IOException {
        String host = nullToEmpty(c.header("Host")).replaceAll(":\\d+$", "");
        String p = c.path.startsWith("/") ? c.path.substring(1) : c.path;
        boolean pathStyle = host.indexOf('.') < 0 || host.matches("[0-9.]+") || host.startsWith("[");
        String bucket = pathStyle ? p.split("/", 2)[0] : host.substring(0, host.indexOf('.'));
        String key = pathStyle ? (p.contains("/") ? p.split("/", 2)[1] : "") : p;
        Grant g = grantFor(c);
        boolean write = !c.method.equals("GET") && !c.method.equals("HEAD");
        String[] account = s3Accounts.get(accessKeyOf(c));
        if (account != null && account[1].equals(bucket)) {
            // Only a SigV4 request signed in the Authorization header passes for an account key. A
            // presigned URL, with X-Amz-Signature in the query, fails here with
            // SignatureDoesNotMatch, whereas S3 accepts it for the same key pair. The x-amz-date
            // is also never compared with the clock, while S3 refuses a request more than fifteen
            // minutes off with RequestTimeTooSkewed.
            if (!signatureV4(c, account[0])) {
                s3Error(c, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
                return;
            }
            if (key.isEmpty() && c.method.equals("GET")) {
                listObjects(c, bucket);
                return;
            }
        } else if (g == null || g.expires < System.currentTimeMillis() || !BUCKET.equals(bucket) || !g.objectKey.equals(key) || (write && !g.write)) {
            s3Error(c, 403, "AccessDenied", "Access Denied");
            return;
        }
        StoredObject o = objects.get(bucket + "/" + key);
        if (c.method.equals("PUT")) {
            // Multipart uploads are refused: an upload-part PUT answers 501, where S3 stores the
            // part, so a client has to send each object in a single PUT.
            if (c.param("uploadId") != null) {
                s3Error(c, 501, "NotImplemented", "Multipart uploads are not supported");
                return;
            }
            boolean chunked = nullToEmpty(c.header("x-amz-content-sha256")).startsWith("STREAMING-")
                    || nullToEmpty(c.header("Content-Encoding")).contains("aws-chunked");
            byte[] data = chunked ? dechunk(c.body) : c.body;
            String md5 = c.header("Content-MD5");
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest("MD5", data)))) {
                s3Error(c, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                return;
            }
            // Only the body and Content-Type are kept. x-amz-meta-* user metadata and headers such
            // as Cache-Control or Content-Disposition are dropped, where S3 stores them and
            // returns them on GET and HEAD.
            o = new StoredObject();
            o.data = data;
            o.type = c.header("Content-Type") == null ? "binary/octet-stream" : c.header("Content-Type");
            o.modified = System.currentTimeMillis();
            o.etag = "\"" + hex(digest("MD5", data)) + "\"";
            objects.put(bucket + "/" + key, o);
            c.replyHeaders.put("ETag", o.etag);
            c.send(200, null, new byte[0]);
        } else if (c.method.equals("DELETE")) {
            objects.remove(bucket + "/" + key);
            c.send(204, null, null);
        } else if (o == null) {
            s3Error(c, 404, "NoSuchKey", "The specified key does not exist.");
        } else if (c.method.equals("GET") || c.method.equals("HEAD")) {
            c.replyHeaders.put("ETag", o.etag);
            c.replyHeaders.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(o.modified).atZone(ZoneOffset.UTC)));
            c.send(200, o.type, o.data);
        } else {
            // A POST answers 404 NoSuchKey when nothing is stored at the key and 405 otherwise. S3
            // takes POST to start and complete multipart uploads, to delete many objects in one
            // call and for browser form uploads.
            s3Error(c, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    /** The SigV4 ("Credential=KEY/...") or SigV2 ("AWS KEY:sig") access key of a request. */
    private static String accessKeyOf(Call c) {
        String auth = nullToEmpty(c.header("Authorization"));
        Matcher m = Pattern.compile("Credential=([^/,\\s]+)/").matcher(auth);
        return m.find() ? m.group(1) : auth.startsWith("AWS ") && auth.indexOf(':') > 4 ? auth.substring(4, auth.indexOf(':')).trim()
                : c.param("X-Amz-Credential") != null ? c.param("X-Amz-Credential").split("/")[0] : c.param("AWSAccessKeyId");
    }

    /** The grant named by the request's access key, with its session token. */
    private Grant grantFor(Call c) {
        String accessKey = accessKeyOf(c);
        Grant g = accessKey == null ? null : grants.get(accessKey);
        String token = c.header("x-amz-security-token") != null ? c.header("x-amz-security-token") : c.param("X-Amz-Security-Token");
        return g != null && g.token.equals(token) ? g : null;
    }

    /**
     * Checks an "Authorization: AWS4-HMAC-SHA256 Credential=key/date/region/service/aws4_request,
     * SignedHeaders=..., Signature=..." header (SigV4, as the SDK's AWSS3V4Signer makes it) against
     * the secret; for a streaming upload this is the seed signature, the chunk signatures are not checked.
     */
    private static boolean signatureV4(Call c, String secret) {
        Matcher m = Pattern.compile("^AWS4-HMAC-SHA256 Credential=[^/]+/([^,\\s]+),\\s*SignedHeaders=([^,\\s]+),\\s*Signature=(\\p{XDigit}+)$")
                .matcher(nullToEmpty(c.header("Authorization")).trim());
        String date = c.header("x-amz-date");
        if (!m.find() || date == null) return false;
        StringBuilder canonical = new StringBuilder(c.method).append('\n').append(s3Encode(c.path)).append('\n');
        TreeMap<String, String> query = new TreeMap<>();
        c.params.forEach((k, v) -> query.put(s3Encode(k).replace("/", "%2F"), s3Encode(v).replace("/", "%2F")));
        StringBuilder q = new StringBuilder();
        query.forEach((k, v) -> q.append(q.length() == 0 ? "" : "&").append(k).append('=').append(v));
        canonical.append(q).append('\n');
        for (String h : m.group(2).split(";")) {
            canonical.append(h).append(':').append(nullToEmpty(c.header(h)).trim().replaceAll("\\s+", " ")).append('\n');
        }
        canonical.append('\n').append(m.group(2)).append('\n').append(nullToEmpty(c.header("x-amz-content-sha256")));
        String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + m.group(1) + "\n"
                + hex(digest("SHA-256", canonical.toString().getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + secret).getBytes(StandardCharsets.UTF_8);
        for (String part : m.group(1).split("/")) {
            key = hmacSha256(key, part);
        }
        return MessageDigest.isEqual(hex(hmacSha256(key, toSign)).getBytes(StandardCharsets.US_ASCII),
                m.group(3).toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] hmacSha256(byte[] key, String data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key as S3 clients encode it in a path: percent-encoded, '/' kept. */
    private static String s3Encode(String key) {
        return URLEncoder.encode(key, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~").replace("%2F", "/");
    }

    /** ListObjects (version 1): the bucket's keys in order, after marker, starting with prefix, at most max-keys. */
    private void listObjects(Call c, String bucket) throws IOException {
        String prefix = nullToEmpty(c.param("prefix"));
        String marker = nullToEmpty(c.param("marker"));
        // max-keys is not capped: a larger value returns that many keys in one answer, while S3
        // returns at most 1000 keys per page whatever is asked.
        int max = c.param("max-keys") == null ? 1000 : Integer.parseInt(c.param("max-keys"));
        List<String> keys = new ArrayList<>();
        for (String k : new TreeMap<>(objects).keySet()) {
            String key = k.substring(k.indexOf('/') + 1);
            // A delimiter parameter is ignored, so no CommonPrefixes are formed and every key
            // under the prefix is listed flat, unlike S3. list-type=2 is ignored too, so a
            // ListObjectsV2 request gets this version 1 answer, with no KeyCount and no
            // continuation token.
            if (k.startsWith(bucket + "/") && key.startsWith(prefix) && key.compareTo(marker) > 0) keys.add(key);
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>").append(xml(bucket))
                .append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><Marker>").append(xml(marker))
                .append("</Marker><MaxKeys>").append(max).append("</MaxKeys><IsTruncated>").append(keys.size() > max)
                .append("</IsTruncated>");
        for (String key : keys.subList(0, Math.min(max, keys.size()))) {
            StoredObject o = objects.get(bucket + "/" + key);
            // Entries carry no Owner element, which S3 includes in a version 1 listing.
            // ISO_INSTANT also leaves out the fraction when the milliseconds are zero, where S3
            // always writes three digits.
            x.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                    .append(DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(o.modified).truncatedTo(java.time.temporal.ChronoUnit.MILLIS)))
                    .append("</LastModified><ETag>").append(xml(o.etag)).append("</ETag><Size>").append(o.data.length)
                    .append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
        }
        c.sendText(200, "application/xml", x.append("</ListBucketResult>").toString());
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void s3Error(Call c, int code, String error, String message) throws IOException {
        // RequestId is always 0 and no x-amz-request-id header is set, while S3 gives each request
        // its own id.
        c.sendText(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error
                + "</Code><Message>" + message + "</Message><RequestId>0</RequestId></Error>");
    }

    /** Body of a SigV4 streaming upload: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] dechunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0, eol = 0; i < in.length; i = eol + 2) {
            for (eol = i; eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n'); eol++) {
                // find the end of the chunk header
            }
            int size = Integer.parseInt(new String(in, i, eol - i, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            eol += size + 2;
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- profiles and catalogue

    private JsonElement profile(User me, JsonObject b) {
        String id = s(b, "userId", "user_id", "id");
        User u = blank(id) ? me : users.get(id);
        return u == null ? status("NOT_FOUND") : profileJson(u, me);
    }

    /** Copies the profile fields present in a registration or edit body. */
    private static User applyProfile(User u, JsonObject b) {
        u.firstName = or(s(b, "firstName", "first_name"), u.firstName);
        u.lastName = or(s(b, "lastName", "last_name"), u.lastName);
        u.major = or(s(b, "major"), u.major);
        u.college = or(s(b, "college"), u.college);
        u.residence = or(s(b, "residence"), u.residence);
        u.photoAsset = or(s(b, "photoAsset", "photo_asset"), u.photoAsset);
        u.year = intOr(s(b, "year"), 0) != 0 ? intOr(s(b, "year"), 0) : u.year;
        if (b.has("attributes") && b.get("attributes").isJsonArray()) u.attributes = strings(b, "attributes");
        return u;
    }

    private JsonElement majors() {
        List<JsonObject> data = new ArrayList<>();
        majors.forEach((id, name) -> data.add(json("name", name, "majorId", id)));
        return json("status", OK, "data", data);
    }

    /** Residences of an e-mail domain (the query), or whose name contains it. */
    private JsonElement residences(JsonObject b) {
        String q = lower(s(b, "query", "domain", "domainName"));
        List<JsonObject> list = new ArrayList<>();
        for (Residence r : residences) {
            if (blank(q) || r.domain.equals(q) || r.name.toLowerCase(Locale.ROOT).contains(q)) list.add(residenceJson(r));
        }
        return KwadStubServer.toJson(list);
    }

    private JsonElement addResidence(JsonObject b) {
        String domain = lower(s(b, "domain", "domainName"));
        String name = trim(s(b, "name", "shortName"));
        if (blank(domain) || blank(name)) throw new Reply(400, "A residence name and domain are required");
        for (Residence r : residences) {
            if (r.domain.equals(domain) && r.name.equalsIgnoreCase(name)) return residenceJson(r);
        }
        return residenceJson(addResidence(name, domain));
    }

    /** Finds the university by name or adds it, with the caller's e-mail domain. */
    private JsonElement addUniversity(User me, JsonObject b) {
        String name = trim(s(b, "universityName", "name"));
        if (blank(name)) throw new Reply(400, "A university name is required");
        University u = null;
        for (University x : universities) {
            if (x.name.equalsIgnoreCase(name)) u = x;
        }
        return json("status", OK, "data", universityJson(u != null ? u : addUniversity(name, me.email.substring(me.email.indexOf('@') + 1))));
    }

    private JsonElement universities(JsonObject b) {
        String q = lower(s(b, "query", "universityName", "name"));
        List<JsonObject> found = new ArrayList<>();
        for (University u : universities) {
            if (blank(q) || u.name.toLowerCase(Locale.ROOT).contains(q) || u.domains.contains(q)) found.add(universityJson(u));
        }
        // SelectUniversityActivity counts offSet from 1 (1, 51, 101, ...); a search sends none.
        return json("status", OK, "count", found.size(), "data", page(found, intOr(s(b, "offSet", "offset"), 1) - 1, intOr(s(b, "limit"), 50)));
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
        majors.put(newId(12), name);
    }

    private static JsonObject universityJson(University u) {
        List<JsonObject> domains = new ArrayList<>();
        for (String d : u.domains) {
            domains.add(json("name", d));
        }
        return json("universityId", u.id, "name", u.name, "domains", domains);
    }

    private static JsonObject residenceJson(Residence r) {
        return json("status", OK, "id", r.id, "name", r.name, "domain", r.domain);
    }

    // ---------------------------------------------------------------- friends and groups

    /** Friend requests to user ids or e-mail addresses; an unknown address gets an invitation e-mail. */
    private JsonElement connect(User me, JsonObject b) {
        List<String> results = new ArrayList<>();
        for (String id : strings(b, "ids", "emails")) {
            User u = users.containsKey(id) ? users.get(id) : userByEmail(lower(id));
            if (u == null && id.contains("@")) recordExternalInvite(me, id, null, null);
            if (u == null) results.add(id.contains("@") ? "INVITED" : "UNKNOWN_USER");
            else if (u == me) results.add("CANNOT_SEND_FRIEND_REQUEST");
            else if (areFriends(me.id, u.id)) results.add("ALREADY_FRIEND");
            else if (requestsTo(me.id).remove(u.id) != null) results.add(befriend(me.id, u.id)); // they asked first: asking back accepts
            else results.add(requestsTo(u.id).putIfAbsent(me.id, System.currentTimeMillis()) != null ? "PENDING_FRIEND_REQUEST" : OK);
        }
        return json("status", OK, "results", results);
    }

    private JsonElement confirmFriend(User me, JsonObject b) {
        String from = nullToEmpty(s(b, "friendId", "friend_id"));
        if (requestsTo(me.id).remove(from) == null) return status("NOT_FOUND");
        if ("ACCEPTED".equalsIgnoreCase(s(b, "connectionStatus", "connection_status"))) befriend(me.id, from);
        return status(OK);
    }

    private JsonElement disconnect(User me, JsonObject b) {
        List<Boolean> results = new ArrayList<>();
        for (String id : strings(b, "ids")) {
            boolean removed = friendsOf(me.id).remove(id) | friendsOf(id).remove(me.id);
            removed |= requestsTo(id).remove(me.id) != null | requestsTo(me.id).remove(id) != null;
            results.add(removed);
        }
        return json("status", OK, "results", results);
    }

    /** Non-friends ranked by mutual friends, then same college, residence and major. */
    private JsonElement suggestFriends(User me) {
        Map<User, Integer> score = new HashMap<>();
        for (User u : users.values()) {
            if (u == me || areFriends(me.id, u.id) || requestsTo(u.id).containsKey(me.id) || requestsTo(me.id).containsKey(u.id)) continue;
            int s = same(me.college, u.college) ? 5 : 0;
            s += (same(me.residence, u.residence) ? 3 : 0) + (same(me.major, u.major) ? 2 : 0);
            for (String f : friendsOf(u.id)) {
                s += areFriends(me.id, f) ? 10 : 0;
            }
            if (s > 0) score.put(u, s);
        }
        List<User> ranked = new ArrayList<>(score.keySet());
        ranked.sort(Comparator.comparing((User u) -> -score.get(u)).thenComparing(KwadApi::displayName));
        return profileList(me, ids(page(ranked, 0, 50)), "data");
    }

    /** Users by name or e-mail; "profiles" is read by both KwadProfileStatus and KwadSuggestedProfileStatus. */
    private JsonElement userSearch(User me, JsonObject b) {
        String name = nullToEmpty(lower(s(b, "name", "connectionName")));
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !name.isEmpty() && (displayName(u) + " " + u.email).toLowerCase(Locale.ROOT).contains(name)) found.add(u);
        }
        return profileList(me, ids(page(found, 0, intOr(s(b, "limit"), 50))), "profiles");
    }

    private JsonObject profileList(User me, Collection<String> ids, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (users.containsKey(id)) list.add(profileJson(users.get(id), me));
        }
        return json("status", OK, "count", list.size(), key, list);
    }

    private Set<String> friendsOf(String id) { return friends.computeIfAbsent(id, k -> new LinkedHashSet<>()); }

    private Map<String, Long> requestsTo(String id) { return requests.computeIfAbsent(id, k -> new LinkedHashMap<>()); }

    private boolean areFriends(String a, String b) { return friendsOf(a).contains(b); }

    private String befriend(String a, String b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
        return "ACCEPTED";
    }

    private JsonElement groupList(User me) {
        List<JsonObject> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.ownerId.equals(me.id)) list.add(groupJson(g, me));
        }
        return json("status", OK, "groups", list);
    }

    /** Creates (no id) or updates an own group; members are user ids. */
    private JsonElement saveGroup(User me, JsonObject b) {
        Group g = groups.get(nullToEmpty(s(b, "id")));
        if (!blank(s(b, "id")) && (g == null || !g.ownerId.equals(me.id))) return status("NOT_FOUND");
        if (g == null) {
            if (blank(s(b, "title"))) throw new Reply(400, "A group title is required");
            g = new Group();
            g.id = newId(12);
            g.ownerId = me.id;
            groups.put(g.id, g);
        }
        g.title = or(s(b, "title"), g.title);
        g.description = or(s(b, "description"), g.description);
        g.photoAsset = or(s(b, "photoAsset", "photo_asset"), g.photoAsset);
        if (b.has("members")) {
            g.members.clear();
            for (String m : strings(b, "members")) {
                if (users.containsKey(m) && !m.equals(me.id)) g.members.add(m);
            }
        }
        return groupJson(g, me);
    }

    private JsonElement deleteGroups(User me, JsonObject b) {
        List<Boolean> results = new ArrayList<>();
        for (String id : strings(b, "ids")) {
            results.add(groups.containsKey(id) && groups.get(id).ownerId.equals(me.id) && groups.remove(id) != null);
        }
        return json("status", OK, "results", results);
    }

    private JsonObject groupJson(Group g, User me) {
        List<JsonObject> members = new ArrayList<>();
        for (String m : g.members) {
            members.add(profileJson(users.get(m), me));
        }
        return json("status", OK, "id", g.id, "title", g.title, "description", g.description, "photoAsset", g.photoAsset,
                "members", members, "count", members.size());
    }

    // ---------------------------------------------------------------- invitations

    /** Invites the listed contacts (users by e-mail or id) to ep_id, or without ep_id to be friends; others get an e-mail. */
    private JsonElement invite(User me, JsonObject b) {
        String epId = s(b, "ep_id", "epId");
        Ep e = blank(epId) ? null : eps.get(epId);
        if (!blank(epId) && (e == null || !visible(e, me))) return status("NOT_FOUND");
        for (JsonElement item : array(b.get("contact_list"))) {
            JsonObject c = obj(item);
            String address = or(s(c, "emailId", "email"), s(c, "faceBookId", "facebookId"));
            User u = blank(address) ? null : users.containsKey(address) ? users.get(address) : userByEmail(lower(address));
            if (u == null && !blank(address)) {
                recordExternalInvite(me, address.contains("@") ? address : address + "@facebook.message", epId, s(b, "personal_message"));
            } else if (u != null && u != me && e == null && !areFriends(me.id, u.id)) {
                requestsTo(u.id).putIfAbsent(me.id, System.currentTimeMillis());
            } else if (u != null && u != me && e != null) {
                // Inviting again reaches the invitee again; an answer already given stays.
                e.answers.putIfAbsent(u.id, "NEW");
                e.invitedAt.put(u.id, System.currentTimeMillis());
            }
        }
        return status(OK);
    }

    /** The three bodies of ics/extinvite: a list of {email, send_msg}, or one {address, epId|type, personalMessage}. */
    private JsonElement externalInvite(User me, JsonElement body) {
        if (body.isJsonArray()) {
            List<String> results = new ArrayList<>();
            for (JsonElement item : body.getAsJsonArray()) {
                String address = s(obj(item), "email", "address");
                boolean user = address != null && userByEmail(lower(address)) != null;
                if (address != null && !user) recordExternalInvite(me, address, null, null);
                results.add(address == null ? "INVALID_ADDRESS" : user ? "USER_ALREADY_EXISTS" : OK);
            }
            return json("status", OK, "results", results);
        }
        JsonObject b = obj(body);
        String address = s(b, "address", "email");
        if (blank(address)) throw new Reply(400, "An address is required");
        User u = address.contains("@") ? userByEmail(lower(address)) : userByPhone(address);
        if (u != null) return json("status", "USER_ALREADY_EXISTS", "userId", u.id);
        recordExternalInvite(me, address, s(b, "epId", "ep_id"), s(b, "personalMessage", "personal_message"));
        return status(OK);
    }

    private void recordExternalInvite(User me, String address, String epId, String message) {
        for (ExternalInvite x : externalInvites) {
            if (x.fromId.equals(me.id) && x.address.equalsIgnoreCase(address) && same(x.epId, epId)) return;
        }
        ExternalInvite x = new ExternalInvite();
        x.fromId = me.id;
        x.address = address;
        x.epId = epId;
        x.time = System.currentTimeMillis();
        externalInvites.add(x);
        Ep e = epId == null ? null : eps.get(epId);
        mail(address, displayName(me) + " invites you" + (e == null ? " to join" : " to " + e.title), nullToEmpty(message));
    }

    /** For each contact: "true" when the caller already invited it or it is a friend, else "false". */
    private JsonElement areFriends(User me, JsonElement body) {
        List<JsonObject> data = new ArrayList<>();
        for (JsonElement item : array(body)) {
            JsonObject c = obj(item);
            data.add(json("contact", json("email", nullToEmpty(s(c, "email")), "phoneNumber", nullToEmpty(s(c, "phoneNumber"))),
                    "status", String.valueOf(contactKnown(me, c))));
        }
        return json("status", OK, "data", data);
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
        String phone = s(c, "phoneNumber");
        User u = !blank(email) ? userByEmail(lower(email)) : !blank(phone) ? userByPhone(phone) : null;
        for (ExternalInvite x : externalInvites) {
            if (x.fromId.equals(me.id) && (x.address.equalsIgnoreCase(nullToEmpty(email)) || x.address.equals(phone))) return true;
        }
        return u != null && areFriends(me.id, u.id);
    }

    /** The users whose answer to the event equals status (YES, MAYBE, NO, or NEW = invited, not answered). */
    private JsonElement inviteStatus(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "eventId", "epId")));
        if (e == null || !visible(e, me)) return status("NOT_FOUND");
        String wanted = upperOr(s(b, "status"), "NEW");
        List<JsonObject> data = new ArrayList<>();
        e.answers.forEach((id, answer) -> {
            if (answer.equals(wanted)) data.add(json("user", profileJson(users.get(id), me)));
        });
        return json("status", OK, "data", data);
    }

    // ---------------------------------------------------------------- events and places

    /** Creates (no e_id) or updates an own event at place p_id; ALREADY_EXISTS for the same title, place and start. */
    private JsonElement saveEvent(User me, JsonObject b) {
        // The app also updates a place here (its banner after a photo upload), under e_id.
        Ep asPlace = eps.get(nullToEmpty(s(b, "e_id")));
        if (asPlace != null && !asPlace.isEvent()) {
            b.addProperty("p_id", asPlace.id);
            return savePlace(me, b);
        }
        Ep e = editable(me, s(b, "e_id"), "EVENT");
        if (e == null || e.id != null && !e.creatorId.equals(me.id)) return status(e == null ? "NOT_FOUND" : "NOT_ALLOWED");
        Ep place = eps.get(nullToEmpty(s(b, "p_id", "placeId")));
        if (!blank(s(b, "p_id", "placeId")) && (place == null || place.isEvent())) throw new Reply(400, "Unknown place");
        e.title = or(trim(s(b, "title", "name")), e.title);
        e.catId = or(s(b, "category_id", "cat_id"), e.catId);
        e.description = or(s(b, "description"), e.description);
        e.bumpType = or(s(b, "bump_type"), e.bumpType);
        e.bannerAsset = or(s(b, "banner_asset", "asset_id"), e.bannerAsset);
        e.recurrenceType = or(upper(s(b, "recurrence_type")), e.recurrenceType);
        e.recurrenceEnd = or(parseTime(s(b, "recurrence_end_date")), e.recurrenceEnd);
        e.start = or(parseTime(s(b, "start_time")), e.start);
        e.end = or(parseTime(s(b, "end_time")), e.end);
        e.isPrivate = b.has("private") ? bool(b, "private") : e.isPrivate;
        if (b.has("keywords")) e.keywords = strings(b, "keywords");
        if (place != null) {
            e.placeId = place.id;
            e.lat = place.lat;
            e.lng = place.lng;
            e.address = place.address;
        }
        if (blank(e.title) || e.start == null) throw new Reply(400, "An event needs a title and a start time");
        e.end = e.end == null ? e.start.plus(Duration.ofHours(2)) : e.end;
        if (e.end.isBefore(e.start)) throw new Reply(400, "The event ends before it starts");
        for (Ep x : eps.values()) {
            if (x != e && x.isEvent() && x.title.equalsIgnoreCase(e.title) && same(x.placeId, e.placeId) && x.start.equals(e.start)) {
                return epJson(x, me, 0, null, "ALREADY_EXISTS");
            }
        }
        if (e.id == null) {
            e.id = newId(12);
            e.answers.put(me.id, "YES");
            eps.put(e.id, e);
        }
        return epJson(e, me, 0, null, OK);
    }

    /** Creates (no p_id) or updates an own place; ALREADY_EXISTS for the same title within 100 m. */
    private JsonElement savePlace(User me, JsonObject b) {
        Ep e = editable(me, s(b, "p_id"), "PLACE");
        if (e == null || e.id != null && !e.creatorId.equals(me.id)) return status(e == null ? "NOT_FOUND" : "NOT_ALLOWED");
        e.title = or(trim(s(b, "title", "name")), e.title);
        e.catId = or(s(b, "category_id", "cat_id"), e.catId);
        e.phone = or(s(b, "phone"), e.phone);
        e.website = or(s(b, "website"), e.website);
        e.address = or(s(b, "address"), e.address);
        e.description = or(s(b, "description"), e.description);
        e.bumpType = or(s(b, "bump_type"), e.bumpType);
        e.bannerAsset = or(s(b, "banner_asset", "asset_id"), e.bannerAsset);
        e.isPrivate = b.has("private") ? bool(b, "private") : e.isPrivate;
        if (b.has("keywords")) e.keywords = strings(b, "keywords");
        double[] at = location(b.get("location"));
        e.lat = at != null ? at[0] : e.lat;
        e.lng = at != null ? at[1] : e.lng;
        if (blank(e.title) || e.lat == null) throw new Reply(400, "A place needs a title and a location");
        for (Ep x : eps.values()) {
            if (x != e && !x.isEvent() && x.title.equalsIgnoreCase(e.title) && distanceKm(new double[]{e.lat, e.lng}, x) < 0.1) {
                return epJson(x, me, 0, null, "ALREADY_EXISTS");
            }
        }
        if (e.id == null) {
            e.id = newId(12);
            eps.put(e.id, e);
        }
        for (Ep x : eps.values()) {
            if (e.id.equals(x.placeId)) {
                x.lat = e.lat;
                x.lng = e.lng;
                x.address = e.address;
            }
        }
        return epJson(e, me, 0, null, OK);
    }

    /** A new record (id null) when no id is given; else the record of that type, or null. */
    private Ep editable(User me, String id, String type) {
        if (blank(id)) {
            Ep e = new Ep();
            e.type = type;
            e.creatorId = me.id;
            return e;
        }
        Ep e = eps.get(id);
        return e != null && e.type.equals(type) ? e : null;
    }

    private JsonElement suggestEdit(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "epId", "ep_id")));
        if (e == null || !visible(e, me)) return status("NOT_FOUND");
        if (blank(s(b, "msg"))) throw new Reply(400, "The suggestion is empty");
        e.suggestions.add(me.id + ": " + s(b, "msg"));
        mail(users.get(e.creatorId).email, displayName(me) + " suggests an edit of " + e.title, s(b, "msg"));
        return epJson(e, me, 0, null, OK);
    }

    private JsonElement attend(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        String answer = upper(s(b, "attending"));
        if (e == null || !visible(e, me)) return status("NOT_FOUND");
        if (!"YES".equals(answer) && !"MAYBE".equals(answer) && !"NO".equals(answer)) throw new Reply(400, "attending must be YES, MAYBE or NO");
        e.answers.put(me.id, answer);
        return status(OK);
    }

    private JsonElement details(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        return e == null || !visible(e, me) ? status("NOT_FOUND") : epJson(e, me, intOr(s(b, "process_subsets"), 0), null, OK);
    }

    private JsonElement photos(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) return status("NOT_FOUND");
        return json("status", OK, "count", e.photos.size(), "data", page(e.photos, intOr(s(b, "offset"), 0), intOr(s(b, "limit"), 20)));
    }

    /**
     * Events and places by type, time frame (in the caller's time zone, or a date), the caller's
     * invite status, keyword, category, creator and distance from location; nearest first.
     * Places have no times, so every time frame keeps them.
     */
    private JsonElement search(User me, JsonObject b) {
        String type = upperOr(s(b, "type"), "DEFAULT");
        List<String> inviteStatus = strings(b, "invite_status");
        String q = s(b, "q");
        String category = s(b, "category");
        double[] at = location(b.get("location"));
        Instant[] window = window(upperOr(s(b, "time_frame"), "ANY"), s(b, "date"), zone(s(b, "timezone")));
        List<Ep> found = new ArrayList<>();
        for (Ep e : eps.values()) {
            if (visible(e, me) && !(type.equals("EVENTS") && !e.isEvent()) && !(type.equals("PLACES") && e.isEvent())
                    && (intOr(s(b, "is_creator"), 0) != 1 || e.creatorId.equals(me.id))
                    && (inviteStatus.isEmpty() || inviteStatus.contains("ANY") || inviteStatus.contains(answerOf(e, me)))
                    && (blank(category) || category.equalsIgnoreCase(e.catId)) && (blank(q) || matches(e, q))
                    && (window == null || !e.isEvent() || occurrence(e, window[0], window[1]) != null)
                    && (at == null || e.lat == null || distanceKm(at, e) <= SEARCH_RADIUS_KM)) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparing((Ep e) -> at == null || e.lat == null ? Double.MAX_VALUE : distanceKm(at, e))
                .thenComparing(e -> e.isEvent() ? shown(e, window)[0] : Instant.MAX).thenComparing(e -> e.title));
        List<JsonObject> data = new ArrayList<>();
        for (Ep e : page(found, intOr(s(b, "offset"), 0), intOr(s(b, "limit"), 100))) {
            data.add(epJson(e, me, intOr(s(b, "process_subsets"), 0), window, OK));
        }
        return json("status", OK, "count", found.size(), "data", data);
    }

    /** [from, to) of a time frame; null for ANY. */
    private static Instant[] window(String frame, String date, ZoneId zone) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate today = now.toLocalDate();
        LocalDate saturday = today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1) : today.plusDays(6 - today.getDayOfWeek().getValue());
        LocalDate monday = today.with(DayOfWeek.MONDAY).plusWeeks(1);
        switch (frame) {
            case "NOW":
                return new Instant[]{now.toInstant(), now.plusHours(1).toInstant()};
            case "LATER":
                return new Instant[]{now.plusHours(1).toInstant(), today.plusDays(1).atStartOfDay(zone).toInstant()};
            case "WEEKEND":
                return new Instant[]{max(now.toInstant(), saturday.atStartOfDay(zone).toInstant()), saturday.plusDays(2).atStartOfDay(zone).toInstant()};
            case "NEXTWEEK":
                return new Instant[]{monday.atStartOfDay(zone).toInstant(), monday.plusWeeks(1).atStartOfDay(zone).toInstant()};
            case "DATE":
                return new Instant[]{parseDate(date).atStartOfDay(zone).toInstant(), parseDate(date).plusDays(1).atStartOfDay(zone).toInstant()};
            default:
                return null;
        }
    }

    private static LocalDate parseDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd", "dd-MMM-yyyy", "MM/dd/yyyy"}) {
            try {
                return LocalDate.parse(nullToEmpty(date).trim(), DateTimeFormatter.ofPattern(pattern, Locale.US));
            } catch (RuntimeException ignored) {
                // try the next pattern
            }
        }
        if (parseTime(date) == null) throw new Reply(400, "A DATE search needs a date (yyyy-MM-dd)");
        return parseTime(date).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /** The first occurrence of an event (repeating by recurrence_type until recurrence_end_date) overlapping [from, to). */
    private static Instant[] occurrence(Ep e, Instant from, Instant to) {
        Duration length = Duration.between(e.start, e.end);
        ZonedDateTime s = e.start.atZone(ZoneOffset.UTC);
        boolean repeats = "DAILY".equals(e.recurrenceType) || "WEEKLY".equals(e.recurrenceType) || "MONTHLY".equals(e.recurrenceType);
        for (int k = 0; k < 1000 && (k == 0 || repeats); k++) {
            Instant st = ("DAILY".equals(e.recurrenceType) ? s.plusDays(k) : "WEEKLY".equals(e.recurrenceType) ? s.plusWeeks(k) : s.plusMonths(k)).toInstant();
            if (!st.isBefore(to) || (k > 0 && e.recurrenceEnd != null && st.isAfter(e.recurrenceEnd))) return null;
            if (st.plus(length).isAfter(from) || (length.isZero() && !st.isBefore(from))) return new Instant[]{st, st.plus(length)};
        }
        return null;
    }

    /** The occurrence shown: the one in the searched window, else the next one not over, else the first. */
    private static Instant[] shown(Ep e, Instant[] window) {
        Instant[] o = window != null ? occurrence(e, window[0], window[1]) : occurrence(e, Instant.now(), Instant.MAX);
        return o != null ? o : new Instant[]{e.start, e.end};
    }

    /** Every word of q in the title, description, keywords, address, place or creator name. */
    private boolean matches(Ep e, String q) {
        Ep place = eps.get(nullToEmpty(e.placeId));
        User creator = users.get(e.creatorId);
        String hay = String.join(" ", nullToEmpty(e.title), nullToEmpty(e.description), String.join(" ", e.keywords), nullToEmpty(e.address),
                place == null ? "" : place.title, creator == null ? "" : displayName(creator)).toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!hay.contains(word)) return false;
        }
        return true;
    }

    /** Private ones only for the creator and the invited; taken-down ones only for the creator. */
    private static boolean visible(Ep e, User me) {
        return e.creatorId.equals(me.id) || (!e.disabled && (!e.isPrivate || e.answers.containsKey(me.id)));
    }

    private static String answerOf(Ep e, User me) { return e.answers.getOrDefault(me.id, "NONE"); }

    private JsonObject epJson(Ep e, User me, int subsets, Instant[] window, String status) {
        Ep place = e.isEvent() ? eps.get(nullToEmpty(e.placeId)) : e;
        User creator = users.get(e.creatorId);
        Instant now = Instant.now();
        Instant[] t = e.isEvent() ? shown(e, window) : null;
        List<JsonObject> subEvents = new ArrayList<>();
        int ongoing = t != null && t[0].isBefore(now) && t[1].isAfter(now) ? 1 : 0;
        if (!e.isEvent()) {
            List<Ep> here = new ArrayList<>();
            for (Ep x : eps.values()) {
                if (e.id.equals(x.placeId) && visible(x, me) && occurrence(x, now, Instant.MAX) != null) here.add(x);
            }
            here.sort(Comparator.comparing(x -> shown(x, null)[0]));
            for (Ep x : here) {
                ongoing += shown(x, null)[0].isAfter(now) ? 0 : 1;
                if (subEvents.size() < subsets) subEvents.add(epJson(x, me, 0, null, OK));
            }
        }
        List<JsonObject> connections = new ArrayList<>();
        int attending = 0;
        for (Map.Entry<String, String> a : e.answers.entrySet()) {
            attending += a.getValue().equals("YES") ? 1 : 0;
            if ((a.getValue().equals("YES") || a.getValue().equals("MAYBE")) && areFriends(me.id, a.getKey())) {
                connections.add(profileJson(users.get(a.getKey()), me));
            }
        }
        int positive = (int) e.ratings.values().stream().filter(r -> r > 0).count();
        int negative = (int) e.ratings.values().stream().filter(r -> r < 0).count();
        int mine = e.ratings.getOrDefault(me.id, 0);
        return json("status", status, "ep_id", e.id, "cat_id", e.catId, "type", e.type, "title", e.title, "phone", e.phone,
                "website", e.website, "description", e.description, "p_id", place == null ? null : place.id,
                "place_name", place == null ? null : place.title, "banner_asset", e.bannerAsset, "photos", e.photos,
                "start_time", t == null ? null : WIRE_TIME.format(t[0]), "end_time", t == null ? null : WIRE_TIME.format(t[1]),
                "creator", e.creatorId.equals(me.id), "creator_id", e.creatorId,
                "creator_name", creator == null ? null : displayName(creator), "creator_pic_asset", creator == null ? null : creator.photoAsset,
                "friends", connections.size(), "attending", attending, "ongoing", ongoing,
                "positive_ratings", positive, "negative_ratings", negative,
                // the caller's own rating, as a 0/1 count on each side
                "positive_rating_count", mine > 0 ? 1 : 0, "negative_rating_count", mine < 0 ? 1 : 0,
                "private", e.isPrivate, "address", e.address, "disabled", e.disabled,
                "location", e.lat == null ? null : json("type", "Point", "coordinates", List.of(e.lat, e.lng)),
                "invite_status", answerOf(e, me), "event_elasticity", attending >= 10 ? "HIGH" : attending >= 3 ? "MEDIUM" : "LOW",
                "sub_events", subEvents, "connections_data", connections, "bump_type", or(e.bumpType, "NON_BUMP"),
                "recurrence_type", or(e.recurrenceType, "NEVER"), "keywords", e.keywords,
                "event_timeline", t == null ? "UNDETERMINED" : !t[1].isAfter(now) ? "PAST" : t[0].isAfter(now) ? "UPCOMING" : "ONGOING",
                "edit_all", e.creatorId.equals(me.id));
    }

    // ---------------------------------------------------------------- comments, ratings, abuse, check-in

    private JsonElement addComment(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) throw new Reply(404, "Unknown event or place");
        Comment c = new Comment();
        c.content = nullToEmpty(s(b, "content"));
        c.assetId = s(b, "asset_id", "assetId", "assets");
        if (c.content.trim().isEmpty() && c.assetId == null) throw new Reply(400, "The comment is empty");
        c.id = newId(12);
        c.epId = e.id;
        c.userId = me.id;
        c.time = System.currentTimeMillis();
        comments.add(c);
        return json("status", OK, "data", commentJson(c));
    }

    /** Newest first. */
    private JsonElement commentList(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        if (e == null || !visible(e, me)) return status("NOT_FOUND");
        List<JsonObject> data = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).epId.equals(e.id) && !comments.get(i).hidden) data.add(commentJson(comments.get(i)));
        }
        return json("status", OK, "data", data);
    }

    private JsonObject commentJson(Comment c) {
        User u = users.get(c.userId);
        return json("postId", c.id, "epId", c.epId, "name", u == null ? "" : displayName(u), "content", c.content, "assetId", c.assetId,
                "profileAsset", u == null ? null : u.photoAsset, "timestamp", WIRE_TIME.format(Instant.ofEpochMilli(c.time)));
    }

    /** Sets the caller's rating (1, -1, or 0 to take it back); answers the new totals. */
    private JsonElement rate(User me, JsonObject b) {
        Ep e = eps.get(nullToEmpty(s(b, "ep_id", "epId")));
        int rating = intOr(s(b, "rating"), 9);
        if (e == null || !visible(e, me)) return ratingReply("NOT_FOUND", 0, 0);
        if (rating < -1 || rating > 1) throw new Reply(400, "rating must be 1, -1 or 0");
        if (rating == 0) e.ratings.remove(me.id);
        else e.ratings.put(me.id, rating);
        return ratingReply(OK, (int) e.ratings.values().stream().filter(r -> r > 0).count(), (int) e.ratings.values().stream().filter(r -> r < 0).count());
    }

    private JsonElement rateApp(User me, JsonObject b) {
        me.appRating = upper(s(b, "ratingState"));
        if (!List.of("RATED", "LATER", "NEVER").contains(nullToEmpty(me.appRating))) throw new Reply(400, "ratingState must be RATED, LATER or NEVER");
        return ratingReply(OK, 0, 0);
    }

    /** RatingResponse reads its outcome from "text". */
    private static JsonObject ratingReply(String text, int positive, int negative) {
        return json("text", text, "status", text, "positive_ratings", positive, "negative_ratings", negative);
    }

    /** Flags an event, place or comment; three reports by different users take it down. */
    private JsonElement reportAbuse(User me, JsonObject b) {
        String id = nullToEmpty(s(b, "ep_id", "epId", "postId"));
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

    /** Records the location, checks into a place or current event within 150 m, and sizes the next fence (m). */
    private JsonElement checkIn(User me, JsonObject b) {
        double[] at = location(b.get("location"));
        if (at == null) throw new Reply(400, "A location is required");
        me.lat = at[0];
        me.lng = at[1];
        Instant now = Instant.now();
        Ep nearest = null;
        for (Ep e : eps.values()) {
            if (e.lat != null && visible(e, me) && (!e.isEvent() || occurrence(e, now, now.plusSeconds(1)) != null)
                    && (nearest == null || distanceKm(at, e) < distanceKm(at, nearest))) {
                nearest = e;
            }
        }
        double meters = nearest == null ? 500 : distanceKm(at, nearest) * 1000;
        if (meters <= 150) nearest.checkIns.add(me.id);
        return json("status", OK, "ep_id", meters <= 150 ? nearest.id : null, "accuracy", (int) Math.max(50, Math.min(1000, meters / 2)),
                "interval", 900);
    }

    // ---------------------------------------------------------------- notifications

    /** Upcoming events, unanswered invitations, friend requests and others' comments, as the caller's switches allow. */
    private JsonElement notifications(User me) {
        me.notificationsSeen = System.currentTimeMillis();
        Instant now = Instant.now();
        List<Ep> upcoming = new ArrayList<>();
        List<Ep> eventInvites = new ArrayList<>();
        List<Ep> placeInvites = new ArrayList<>();
        for (Ep e : eps.values()) {
            String a = answerOf(e, me);
            if (!visible(e, me) || (e.isEvent() && occurrence(e, now, Instant.MAX) == null)) continue;
            if (e.isEvent() && (a.equals("YES") || a.equals("MAYBE")) && occurrence(e, now, now.plus(Duration.ofDays(7))) != null) upcoming.add(e);
            if (a.equals("NEW") && me.settings[2]) (e.isEvent() ? eventInvites : placeInvites).add(e);
        }
        upcoming.sort(Comparator.comparing(e -> shown(e, null)[0]));
        List<JsonObject> friendInvites = new ArrayList<>();
        Set<String> asking = me.settings[1] ? requestsTo(me.id).keySet() : Set.of();
        for (String id : page(new ArrayList<>(asking), 0, 3)) {
            User u = users.get(id);
            friendInvites.add(json("friendId", u.id, "friendName", displayName(u), "imageAssetId", u.photoAsset));
        }
        List<JsonObject> recent = new ArrayList<>();
        for (Comment c : me.settings[3] ? page(commentsForMe(me, 0), 0, 10) : List.<Comment>of()) {
            recent.add(commentJson(c));
        }
        return json("status", OK, "upcomingEvents", epList(upcoming, me), "eventInvites", epList(eventInvites, me),
                "placeInvites", epList(placeInvites, me), "friendInvites", friendInvites, "comments", recent,
                "upcomingEventsCount", upcoming.size(), "eventInvitesCount", eventInvites.size(),
                "placeInvitesCount", placeInvites.size(), "friendInvitesCount", asking.size());
    }

    /** Unread items since the last notification fetch; events to attend within a day; others' comments on own ones. */
    private JsonElement badgeCounts(User me) {
        long since = me.notificationsSeen;
        boolean[] on = me.settings;
        Instant now = Instant.now();
        int unread = on[3] ? commentsForMe(me, since).size() : 0;
        int toDo = 0;
        for (long t : requestsTo(me.id).values()) {
            unread += on[1] && t > since ? 1 : 0;
        }
        for (Ep e : eps.values()) {
            String a = answerOf(e, me);
            unread += on[2] && a.equals("NEW") && e.invitedAt.getOrDefault(me.id, 0L) > since && visible(e, me) ? 1 : 0;
            toDo += e.isEvent() && (a.equals("YES") || a.equals("MAYBE")) && occurrence(e, now, now.plus(Duration.ofDays(1))) != null ? 1 : 0;
        }
        long onMine = commentsForMe(me, since).stream().filter(c -> eps.get(c.epId).creatorId.equals(me.id)).count();
        return json("status", OK, "notificationBadgeCount", unread, "myThingsToDoBadgeCount", toDo, "myEventsAndPlacesBadgeCount", onMine);
    }

    /** Others' comments after since, newest first, on what the caller created or attends. */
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

    private List<JsonObject> epList(List<Ep> list, User me) {
        List<JsonObject> a = new ArrayList<>();
        for (Ep e : page(list, 0, 3)) {
            a.add(epJson(e, me, 0, null, OK));
        }
        return a;
    }

    private JsonElement settings(User me) {
        JsonObject r = status(OK);
        for (int i = 0; i < SETTINGS.length; i++) {
            r.addProperty(SETTINGS[i], me.settings[i]);
        }
        return r;
    }

    private JsonElement toggleSettings(User me, JsonObject b) {
        for (int i = 0; i < SETTINGS.length; i++) {
            if (b.has(SETTINGS[i])) me.settings[i] = bool(b, SETTINGS[i]);
        }
        return status(OK);
    }

    // ---------------------------------------------------------------- users

    private JsonObject profileJson(User u, User viewer) {
        return json("status", OK, "id", u.id, "firstName", u.firstName, "lastName", u.lastName, "email", u.email, "major", u.major,
                "college", u.college, "year", u.year, "photoAsset", u.photoAsset, "residence", u.residence, "attributes", u.attributes,
                "role", u.role, "isFriend", viewer != null && areFriends(viewer.id, u.id));
    }

    /** The role of an account; only the server's operators set it. */
    void setRole(String email, String role) { userByEmail(email).role = role; }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(nullToEmpty(email))) return u;
        }
        return null;
    }

    private User userByPhone(String phone) {
        String digits = nullToEmpty(phone).replaceAll("\\D", "");
        for (User u : users.values()) {
            if (!digits.isEmpty() && u.contactNumber != null && u.contactNumber.replaceAll("\\D", "").equals(digits)) return u;
        }
        return null;
    }

    private static String displayName(User u) { return (nullToEmpty(u.firstName) + " " + nullToEmpty(u.lastName)).trim(); }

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

    private static JsonObject status(String status) { return json("status", status); }

    private static JsonObject message(String status, String message) { return json("status", status, "message", message); }

    private static JsonObject errors(String message) {
        return json("errors", List.of(message == null ? "Bad request" : message));
    }

    private static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonElement e) { return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }

    /** The first of the keys present as a plain value, as a string. */
    private static String s(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
        }
        return null;
    }

    /** The first of the keys present, as a list of strings (a single value makes a list of one). */
    private static List<String> strings(JsonObject o, String... keys) {
        List<String> list = new ArrayList<>();
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) list.add(e.getAsString());
            for (JsonElement x : array(e)) {
                if (x.isJsonPrimitive()) list.add(x.getAsString());
            }
            if (e != null && !e.isJsonNull()) return list;
        }
        return list;
    }

    private static int intOr(String v, int fallback) {
        try {
            return blank(v) ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        String v = nullToEmpty(s(o, key));
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /** {type, coordinates:[lat, lng]} as the app writes it (latitude first), or {latitude, longitude}. */
    private static double[] location(JsonElement e) {
        JsonObject o = obj(e);
        JsonArray c = array(o.get("coordinates"));
        if (c.size() >= 2) return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
        if (o.has("latitude") && o.has("longitude")) return new double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
        return null;
    }

    private static double distanceKm(double[] at, Ep e) {
        double dLat = Math.toRadians(e.lat - at[0]);
        double dLng = Math.toRadians(e.lng - at[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(e.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** ISO-8601 times with or without millis and offset ("Z", "+0000", "+00:00"; none = UTC), or epoch millis. */
    private static Instant parseTime(String s) {
        if (blank(s)) return null;
        String t = s.trim();
        if (t.matches("\\d{10,}")) return Instant.ofEpochMilli(Long.parseLong(t));
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss[.SSS]XXX", "yyyy-MM-dd'T'HH:mm:ss[.SSS]XX", "yyyy-MM-dd'T'HH:mm:ss[.SSS]X"}) {
            try {
                return OffsetDateTime.parse(t, DateTimeFormatter.ofPattern(pattern)).toInstant();
            } catch (RuntimeException ignored) {
                // try the next pattern
            }
        }
        try {
            return LocalDateTime.parse(t.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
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

    private static Instant max(Instant a, Instant b) { return a.isAfter(b) ? a : b; }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, limit))));
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String nullToEmpty(String s) { return s == null ? "" : s; }

    private static String trim(String s) { return s == null ? null : s.trim(); }

    private static String lower(String s) { return s == null ? null : s.trim().toLowerCase(Locale.ROOT); }

    private static String upper(String s) { return s == null ? null : s.trim().toUpperCase(Locale.ROOT); }

    private static String upperOr(String s, String fallback) { return blank(s) ? fallback : upper(s); }

    private static <T> T or(T value, T fallback) {
        return value == null || (value instanceof String && ((String) value).isEmpty()) ? fallback : value;
    }

    private static boolean same(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

    // ---------------------------------------------------------------- records

    private static final class User {
        String id, email, salt, passwordHash, loginType, socialLoginId, contactNumber, pushToken, validationKey, appRating;
        String firstName, lastName, major, college, residence, photoAsset;
        String role = "REGULAR";
        int year;
        boolean validated;
        List<String> attributes = new ArrayList<>();
        /** allNotifications (sent as "all the others on"; each kind follows its own switch), friendInvitations, eventPlaceInvitations, comments, recommendations. */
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
        String id, ownerId, prefix;
    }

    /** Session credentials for one S3 object. */
    private static final class Grant {
        String accessKey, token, objectKey;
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
}
