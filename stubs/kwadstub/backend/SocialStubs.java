// Stand-in for the Twitter and Instagram APIs, which can't be had: the calls twitter4j 4.0.7 makes
// for TwitterSnsApi (OAuth 1.0a tokens, the user, followers, direct messages) under /twitter/, and
// the routes of com.kwad.web.InstagramApiInterface (OAuth code, access token, followed-by) under
// /instagram/. Accounts are made on the sign-in pages; follows come from the follow calls.
package kwadstub.backend;

import com.google.gson.JsonArray;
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
            String verifier = or(oauth.get("oauth_verifier"), c.param("oauth_verifier"));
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
            case "friendships/create.json": {
                Account a = twitterTarget(c, null);
                if (a == null) {
                    c.sendJson(404, twitterError(50, "User not found."));
                    return;
                }
                if (path.startsWith("friendships") && a != me) {
                    a.followers.add(me.id);
                }
                c.sendJson(200, twitterUser(a));
                return;
            }
            case "followers/list.json": {
                Account a = twitterTarget(c, me);
                if (a == null) {
                    c.sendJson(404, twitterError(50, "User not found."));
                    return;
                }
                long cursor = Long.parseLong(or(c.param("cursor"), "-1"));
                int from = cursor < 0 ? 0 : (int) cursor;
                int count = Math.min(200, Integer.parseInt(or(c.param("count"), "20")));
                List<Long> all = new ArrayList<>(a.followers);
                JsonArray users = new JsonArray();
                for (int i = from; i < Math.min(all.size(), from + count); i++) {
                    users.add(twitterUser(twitter.get(all.get(i))));
                }
                long next = from + count < all.size() ? from + count : 0;
                long previous = from == 0 ? 0 : -Math.max(1, from - count);
                JsonObject r = new JsonObject();
                r.add("users", users);
                r.addProperty("next_cursor", next);
                r.addProperty("next_cursor_str", String.valueOf(next));
                r.addProperty("previous_cursor", previous);
                r.addProperty("previous_cursor_str", String.valueOf(previous));
                c.sendJson(200, r);
                return;
            }
            case "direct_messages/events/new.json": {
                JsonObject create = c.json().getAsJsonObject().getAsJsonObject("event").getAsJsonObject("message_create");
                long to = create.getAsJsonObject("target").get("recipient_id").getAsLong();
                if (!twitter.containsKey(to)) {
                    c.sendJson(404, twitterError(108, "Cannot find specified user."));
                    return;
                }
                JsonObject data = create.getAsJsonObject("message_data");
                JsonObject entities = new JsonObject();
                for (String k : new String[]{"hashtags", "symbols", "user_mentions", "urls"}) {
                    entities.add(k, new JsonArray());
                }
                data.add("entities", entities);
                create.addProperty("sender_id", String.valueOf(me.id));
                JsonObject event = new JsonObject();
                event.addProperty("type", "message_create");
                event.addProperty("id", String.valueOf(nextId++));
                event.addProperty("created_timestamp", String.valueOf(System.currentTimeMillis()));
                event.add("message_create", create);
                directMessages.add(event);
                JsonObject r = new JsonObject();
                r.add("event", event);
                c.sendJson(200, r);
                return;
            }
            case "direct_messages/events/list.json": {
                JsonArray events = new JsonArray();
                for (int i = directMessages.size() - 1; i >= 0; i--) {
                    JsonObject mc = directMessages.get(i).getAsJsonObject("message_create");
                    String mine = String.valueOf(me.id);
                    if (mine.equals(mc.get("sender_id").getAsString())
                            || mine.equals(mc.getAsJsonObject("target").get("recipient_id").getAsString())) {
                        events.add(directMessages.get(i));
                    }
                }
                JsonObject r = new JsonObject();
                r.add("events", events);
                c.sendJson(200, r);
                return;
            }
            default:
                c.sendJson(404, twitterError(34, "Sorry, that page does not exist."));
        }
    }

    /** The account named by user_id or screen_name, else the fallback. */
    private Account twitterTarget(Call c, Account fallback) {
        if (c.param("user_id") != null) {
            return twitter.get(Long.parseLong(c.param("user_id")));
        }
        if (c.param("screen_name") != null) {
            return byName(twitter, c.param("screen_name"));
        }
        return fallback;
    }

    private JsonObject twitterUser(Account a) {
        SimpleDateFormat created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        created.setTimeZone(TimeZone.getTimeZone("UTC"));
        String image = baseUrl + "/twitter/profile_images/" + a.id + "_normal.png";
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("id_str", String.valueOf(a.id));
        u.addProperty("name", a.fullName);
        u.addProperty("screen_name", a.name);
        u.addProperty("location", "");
        u.addProperty("description", "");
        u.addProperty("protected", false);
        u.addProperty("verified", false);
        u.addProperty("followers_count", a.followers.size());
        u.addProperty("friends_count", following(twitter, a));
        u.addProperty("statuses_count", 0);
        u.addProperty("created_at", created.format(new Date(a.created)));
        u.addProperty("profile_image_url", image);
        u.addProperty("profile_image_url_https", image);
        u.addProperty("default_profile_image", false);
        u.addProperty("lang", "en");
        return u;
    }

    private static JsonObject twitterError(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(e);
        JsonObject r = new JsonObject();
        r.add("errors", list);
        return r;
    }

    /** The oauth_* values of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauthParams(Call c) {
        Map<String, String> p = new HashMap<>();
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
            JsonObject r = new JsonObject();
            r.addProperty("access_token", token);
            r.add("user", instagramUser(a));
            c.sendJson(200, r);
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
                JsonArray data = new JsonArray();
                for (long id : a.followers) {
                    data.add(instagramUser(instagram.get(id)));
                }
                c.sendJson(200, instagramOk(data));
            } else if ("relationship".equals(user.group(2)) && c.method.equals("POST")) {
                boolean follow = "follow".equals(c.param("action"));
                if (follow && a.id != me) {
                    a.followers.add(me);
                } else {
                    a.followers.remove(me);
                }
                JsonObject status = new JsonObject();
                status.addProperty("outgoing_status", a.followers.contains(me) ? "follows" : "none");
                c.sendJson(200, instagramOk(status));
            } else {
                c.sendJson(200, instagramOk(instagramUser(a)));
            }
        } else {
            c.sendJson(404, instagramError("APINotFoundError", "invalid resource"));
        }
    }

    private JsonObject instagramUser(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(a.id));
        u.addProperty("username", a.name);
        u.addProperty("full_name", a.fullName);
        u.addProperty("profile_picture", baseUrl + "/instagram/profile_pictures/" + a.id + ".png");
        u.addProperty("bio", "");
        u.addProperty("website", "");
        return u;
    }

    private static JsonObject instagramOk(com.google.gson.JsonElement data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject r = new JsonObject();
        r.add("meta", meta);
        r.add("data", data);
        return r;
    }

    private static JsonObject instagramError(String type, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("error_type", type);
        meta.addProperty("code", 400);
        meta.addProperty("error_message", message);
        JsonObject r = new JsonObject();
        r.add("meta", meta);
        return r;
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
            if (a.name.equalsIgnoreCase(name.trim())) {
                return a;
            }
        }
        return null;
    }

    private static int following(Map<Long, Account> accounts, Account who) {
        int n = 0;
        for (Account a : accounts.values()) {
            n += a.followers.contains(who.id) ? 1 : 0;
        }
        return n;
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

    private String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String s, String fallback) {
        return blank(s) ? fallback : s;
    }
}
