// Stand-in for the Twitter and Instagram APIs, which can't be had: the calls twitter4j 4.0.7 makes
// for TwitterSnsApi (OAuth 1.0a tokens, the user, followers, direct messages) under /twitter/, and
// the routes of com.kwad.web.InstagramApiInterface (OAuth code, access token, followed-by) under
// /instagram/. Accounts are made on the sign-in pages; follows come from the follow calls.
package kwadstub.backend;

import static kwadstub.backend.KwadStubServer.json;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import kwadstub.backend.KwadStubServer.Call;

/**
 * The sign-in pages (Twitter's oauth/authenticate, Instagram's oauth/authorize) show a form asking
 * for the account name; with screen_name (Twitter) or username (Instagram) already in the query
 * they sign that account in (made on first use) and redirect to the app's callback at once.
 * Followers come from twitter4j's createFriendship (friendships/create) and Instagram's
 * relationship action=follow; direct messages are kept and listed by direct_messages/events/list.
 */
final class SocialStubs {

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100001;

    private final Map<Long, Account> twitter = new LinkedHashMap<>();
    /** Request token -> {secret, callback, verifier, user id}. */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final List<JsonObject> directMessages = new ArrayList<>();

    private final Map<Long, Account> instagram = new LinkedHashMap<>();
    /** Authorization code -> {user id, client id, redirect uri}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Long> instagramTokens = new HashMap<>();

    SocialStubs(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void handle(Call c) throws IOException {
        String path = c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
        if (path.startsWith("/twitter/")) {
            twitter(c, path.substring("/twitter/".length()));
        } else {
            instagram(c, path.substring("/instagram/".length()));
        }
    }

    // ---------------------------------------------------------------- Twitter

    private void twitter(Call c, String path) throws IOException {
        Map<String, String> oauth = oauthParams(c);
        if (path.equals("oauth/request_token")) {
            // Only a non-blank consumer key is needed for a request token here. Twitter also
            // checks the consumer key and secret against a registered app and verifies the OAuth
            // signature.
            if (blank(oauth.get("oauth_consumer_key"))) {
                c.sendText(401, "text/plain", "Missing consumer key");
                return;
            }
            String token = newId();
            String secret = newId();
            requestTokens.put(token, new String[]{secret, or(oauth.get("oauth_callback"), "oob"), null, null});
            c.sendText(200, "application/x-www-form-urlencoded",
                    "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/authenticate") || path.equals("oauth/authorize")) {
            String token = c.param("oauth_token");
            String[] rt = token == null ? null : requestTokens.get(token);
            if (rt == null) {
                c.sendText(400, "text/html", "<html><body>This request token is not valid.</body></html>");
            } else if (blank(c.param("screen_name"))) {
                c.sendText(200, "text/html; charset=UTF-8", signInPage("/twitter/" + path, "oauth_token", token, "screen_name"));
            } else {
                Account a = account(twitter, c.param("screen_name"), c.param("name"));
                rt[2] = newId();
                rt[3] = String.valueOf(a.id);
                if (rt[1].equals("oob")) {
                    c.sendText(200, "text/html", "<html><body>PIN: " + rt[2] + "</body></html>");
                } else {
                    c.redirect(rt[1] + (rt[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + rt[2]);
                }
            }
        } else if (path.equals("oauth/access_token")) {
            String token = oauth.get("oauth_token");
            String verifier = oauth.get("oauth_verifier");
            String[] rt = token == null ? null : requestTokens.get(token);
            if (rt == null || rt[2] == null || !rt[2].equals(verifier)) {
                c.sendText(401, "text/plain", "Invalid request token or verifier");
                return;
            }
            requestTokens.remove(token);
            Account a = twitter.get(Long.parseLong(rt[3]));
            String access = a.id + "-" + newId();
            accessTokens.put(access, a.id);
            c.sendText(200, "application/x-www-form-urlencoded", "oauth_token=" + access + "&oauth_token_secret=" + newId()
                    + "&user_id=" + a.id + "&screen_name=" + URLEncoder.encode(a.name, StandardCharsets.UTF_8));
        } else if (path.startsWith("profile_images/")) {
            c.send(200, "image/png", avatar(path));
        } else if (path.startsWith("1.1/")) {
            // The API calls are admitted on the access token alone. Neither the OAuth signature
            // nor the token secret is checked, unlike Twitter, which rejects unsigned or wrongly
            // signed requests.
            Long id = accessTokens.get(or(oauth.get("oauth_token"), ""));
            if (id == null) {
                c.sendJson(401, twitterError(89, "Invalid or expired token."));
                return;
            }
            twitterApi(c, path.substring(4), twitter.get(id));
        } else {
            c.sendJson(404, twitterError(34, "Sorry, that page does not exist."));
        }
    }

    private void twitterApi(Call c, String path, Account me) throws IOException {
        switch (path) {
            case "account/verify_credentials.json":
                c.sendJson(200, twitterUser(me));
                return;
            case "users/show.json":
            case "friendships/create.json":
            case "followers/list.json": {
                Account a = c.param("user_id") != null ? twitter.get(parseLong(c.param("user_id")))
                        : c.param("screen_name") != null ? byName(twitter, c.param("screen_name")) : path.startsWith("followers") ? me : null;
                if (a == null) {
                    c.sendJson(404, twitterError(50, "User not found."));
                } else if (!path.startsWith("followers")) {
                    if (path.startsWith("friendships") && a != me) a.followers.add(me.id);
                    c.sendJson(200, twitterUser(a));
                } else {
                    // The cursor is the offset in the follower list (-1 = start, 0 = no more).
                    long cursor = parseLong(or(c.param("cursor"), "-1"));
                    int from = cursor < 0 ? 0 : (int) cursor;
                    int count = Math.min(200, (int) parseLong(or(c.param("count"), "20")));
                    List<JsonObject> users = new ArrayList<>();
                    List<Long> all = new ArrayList<>(a.followers);
                    for (long id : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + count))) {
                        users.add(twitterUser(twitter.get(id)));
                    }
                    // The cursors here are plain list offsets, and previous_cursor is always 0.
                    // Twitter returns opaque cursor values that also allow paging backwards.
                    long next = from + count < all.size() ? from + count : 0;
                    c.sendJson(200, json("users", users, "next_cursor", next, "next_cursor_str", String.valueOf(next),
                            "previous_cursor", 0, "previous_cursor_str", "0"));
                }
                return;
            }
            case "direct_messages/events/new.json": {
                JsonObject create = c.json().getAsJsonObject().getAsJsonObject("event").getAsJsonObject("message_create");
                long to = create.getAsJsonObject("target").get("recipient_id").getAsLong();
                if (!twitter.containsKey(to)) {
                    c.sendJson(404, twitterError(108, "Cannot find specified user."));
                    return;
                }
                // The entities are always empty lists here. Twitter fills hashtags, mentions and
                // URLs from the message text.
                create.getAsJsonObject("message_data").add("entities", json("hashtags", List.of(), "symbols", List.of(),
                        "user_mentions", List.of(), "urls", List.of()));
                create.addProperty("sender_id", String.valueOf(me.id));
                JsonObject event = json("type", "message_create", "id", String.valueOf(nextId++),
                        "created_timestamp", String.valueOf(System.currentTimeMillis()), "message_create", create);
                directMessages.add(event);
                c.sendJson(200, json("event", event));
                return;
            }
            case "direct_messages/events/list.json": {
                List<JsonObject> events = new ArrayList<>();
                // Every stored message the caller sent or received is listed, newest first, in one
                // reply with no cursor or count limit. Twitter pages this list.
                for (int i = directMessages.size() - 1; i >= 0; i--) {
                    JsonObject mc = directMessages.get(i).getAsJsonObject("message_create");
                    String mine = String.valueOf(me.id);
                    if (mine.equals(mc.get("sender_id").getAsString()) || mine.equals(mc.getAsJsonObject("target").get("recipient_id").getAsString())) {
                        events.add(directMessages.get(i));
                    }
                }
                c.sendJson(200, json("events", events));
                return;
            }
            default:
                c.sendJson(404, twitterError(34, "Sorry, that page does not exist."));
        }
    }

    private JsonObject twitterUser(Account a) {
        SimpleDateFormat created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        created.setTimeZone(TimeZone.getTimeZone("UTC"));
        String image = baseUrl + "/twitter/profile_images/" + a.id + "_normal.png";
        int following = 0;
        for (Account x : twitter.values()) {
            following += x.followers.contains(a.id) ? 1 : 0;
        }
        // Location, description and statuses_count are fixed values here (empty, and 0). Twitter
        // reports the account's real profile and tweet count.
        return json("id", a.id, "id_str", String.valueOf(a.id), "name", a.fullName, "screen_name", a.name, "location", "",
                "description", "", "protected", false, "verified", false, "followers_count", a.followers.size(),
                "friends_count", following, "statuses_count", 0, "created_at", created.format(new Date(a.created)),
                "profile_image_url", image, "profile_image_url_https", image, "default_profile_image", false, "lang", "en");
    }

    private static JsonObject twitterError(int code, String message) {
        return json("errors", List.of(json("code", code, "message", message)));
    }

    /** The request's parameters with the oauth_* values of its "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauthParams(Call c) {
        Map<String, String> p = new HashMap<>(c.params);
        String h = c.header("Authorization");
        if (h != null && h.startsWith("OAuth ")) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(h);
            while (m.find()) {
                p.put(m.group(1), Call.decodeForm(m.group(2)));
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- Instagram

    private void instagram(Call c, String path) throws IOException {
        Matcher user = Pattern.compile("v1/users/([^/]+)(?:/(followed-by|relationship))?").matcher(path);
        if (path.equals("oauth/authorize")) {
            String redirect = c.param("redirect_uri");
            if (blank(c.param("client_id")) || blank(redirect) || !"code".equals(c.param("response_type"))) {
                c.sendJson(400, instagramError("OAuthException", "client_id, redirect_uri and response_type=code are required"));
            } else if (blank(c.param("username"))) {
                c.sendText(200, "text/html; charset=UTF-8", signInPage("/instagram/oauth/authorize", "client_id",
                        c.param("client_id") + "\"><input type=\"hidden\" name=\"response_type\" value=\"code\"><input type="
                                + "\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("\"", "&quot;"), "username"));
            } else {
                Account a = account(instagram, c.param("username"), c.param("full_name"));
                String code = newId();
                codes.put(code, new String[]{String.valueOf(a.id), c.param("client_id"), redirect});
                String glue = redirect.endsWith("?") || redirect.endsWith("&") ? "" : redirect.contains("?") ? "&" : "?";
                c.redirect(redirect + glue + "code=" + code);
            }
        } else if (path.equals("oauth/access_token")) {
            // The code exchange matches the code, client_id, redirect_uri and grant_type, but
            // never reads client_secret. Instagram required the client's secret for this exchange.
            String[] grant = codes.get(or(c.param("code"), ""));
            if (grant == null || !grant[1].equals(c.param("client_id")) || !grant[2].equals(c.param("redirect_uri"))
                    || !"authorization_code".equals(c.param("grant_type"))) {
                c.sendJson(400, instagramError("OAuthException", "No matching code found."));
                return;
            }
            codes.remove(c.param("code"));
            Account a = instagram.get(Long.parseLong(grant[0]));
            String token = a.id + "." + newId();
            instagramTokens.put(token, a.id);
            c.sendJson(200, json("access_token", token, "user", instagramUser(a)));
        } else if (path.startsWith("profile_pictures/")) {
            c.send(200, "image/png", avatar(path));
        } else if (user.matches()) {
            Long me = instagramTokens.get(or(c.param("access_token"), ""));
            Account a = user.group(1).equals("self") ? instagram.get(me) : instagram.get(parseLong(user.group(1)));
            if (me == null) {
                c.sendJson(400, instagramError("OAuthAccessTokenException", "The access_token provided is invalid."));
            } else if (a == null) {
                c.sendJson(400, instagramError("APINotFoundError", "this user does not exist"));
            } else if ("followed-by".equals(user.group(2))) {
                List<JsonObject> data = new ArrayList<>();
                // All followers come back in one reply, with no pagination object. Instagram paged
                // followed-by lists.
                for (long id : a.followers) {
                    data.add(instagramUser(instagram.get(id)));
                }
                c.sendJson(200, json("meta", json("code", 200), "data", data));
            } else if ("relationship".equals(user.group(2)) && c.method.equals("POST")) {
                boolean follow = "follow".equals(c.param("action"));
                if (follow && a.id != me) a.followers.add(me);
                else a.followers.remove(me);
                c.sendJson(200, json("meta", json("code", 200), "data", json("outgoing_status", a.followers.contains(me) ? "follows" : "none")));
            } else {
                c.sendJson(200, json("meta", json("code", 200), "data", instagramUser(a)));
            }
        } else {
            c.sendJson(404, instagramError("APINotFoundError", "invalid resource"));
        }
    }

    /**
     * The user objects carry no counts block. Instagram's user endpoints also reported media,
     * follows and followed-by counts.
     */
    private JsonObject instagramUser(Account a) {
        return json("id", String.valueOf(a.id), "username", a.name, "full_name", a.fullName,
                "profile_picture", baseUrl + "/instagram/profile_pictures/" + a.id + ".png", "bio", "", "website", "");
    }

    private static JsonObject instagramError(String type, String message) {
        return json("meta", json("error_type", type, "code", 400, "error_message", message));
    }

    // ---------------------------------------------------------------- shared

    private static final class Account {
        long id;
        String name;
        String fullName;
        long created = System.currentTimeMillis();
        final Set<Long> followers = new LinkedHashSet<>();
    }

    /** The account with this user name, made on first sign-in. */
    private Account account(Map<Long, Account> accounts, String name, String fullName) {
        Account a = byName(accounts, name);
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.name = name.trim();
            accounts.put(a.id, a);
        }
        a.fullName = blank(fullName) ? or(a.fullName, a.name) : fullName;
        return a;
    }

    private static Account byName(Map<Long, Account> accounts, String name) {
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(name.trim())) return a;
        }
        return null;
    }

    /** A minimal sign-in form that sends the account name back with the pending grant. */
    private static String signInPage(String action, String hiddenName, String hiddenValue, String field) {
        return "<html><body><form method=\"get\" action=\"" + action + "\"><input type=\"hidden\" name=\"" + hiddenName
                + "\" value=\"" + hiddenValue + "\">Sign in as: <input name=\"" + field + "\"> <input type=\"submit\" "
                + "value=\"Authorize app\"></form></body></html>";
    }

    /** A plain square picture, its colour taken from the account id in the path. */
    private static byte[] avatar(String path) throws IOException {
        Matcher m = Pattern.compile("(\\d+)").matcher(path);
        long seed = m.find() ? Long.parseLong(m.group(1)) : 0;
        BufferedImage img = new BufferedImage(73, 73, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed % 12) / 12f, 0.5f, 0.85f));
        g.fillRect(0, 0, 73, 73);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String newId() { return String.format("%016x%08x", random.nextLong(), random.nextInt()); }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String or(String s, String fallback) { return blank(s) ? fallback : s; }
}
