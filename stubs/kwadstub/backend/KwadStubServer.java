// Stand-in for the app's own backend, which can't be had: one small HTTP server on 127.0.0.1 that
// answers the app's API (KwadApi), the S3-style object PUT/GET of the AWS SDK, and plain stand-ins
// for the Twitter and Instagram APIs (SocialStubs). Everything is kept in memory.
package kwadstub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in on 127.0.0.1. The app reaches it through its settings: the base URL of
 * KwadClient (getBaseUrl), the S3 endpoint (getS3Endpoint), the Instagram endpoint
 * (getInstagramEndpoint) and twitter4j's own twitter4j.* properties (getTwitter4jProperties).
 * Paths: /api/... the app's API, /twitter/... Twitter, /instagram/... Instagram, anything else
 * is S3 (path-style /bucket/key, or virtual-host bucket.host/key).
 */
public class KwadStubServer {

    private final HttpServer server;
    private final ExecutorService pool;
    private final KwadApi api;
    private final SocialStubs social;

    private KwadStubServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        this.api = new KwadApi(base);
        this.social = new SocialStubs(base);
    }

    /** Starts a server on the given port of 127.0.0.1; 0 picks any free port. */
    public static KwadStubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kwad-stub");
            t.setDaemon(true);
            return t;
        });
        KwadStubServer stub = new KwadStubServer(http, pool);
        http.createContext("/", stub::handle);
        http.setExecutor(pool);
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Endpoint for KwadClient's RestAdapter; every API path already starts with /api. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Endpoint for the AmazonS3Client (path-style requests, since the host is an IP address). */
    public String getS3Endpoint() {
        return getBaseUrl();
    }

    /** Replaces InstagramSnsApi.INSTAGRAM_ENDPOINT. */
    public String getInstagramEndpoint() {
        return getBaseUrl() + "/instagram";
    }

    /** twitter4j settings (system properties or twitter4j.properties) that lead it here. */
    public Map<String, String> getTwitter4jProperties() {
        String t = getBaseUrl() + "/twitter/";
        Map<String, String> p = new LinkedHashMap<>();
        p.put("twitter4j.restBaseURL", t + "1.1/");
        p.put("twitter4j.oauth.requestTokenURL", t + "oauth/request_token");
        p.put("twitter4j.oauth.authorizationURL", t + "oauth/authorize");
        p.put("twitter4j.oauth.accessTokenURL", t + "oauth/access_token");
        p.put("twitter4j.oauth.authenticationURL", t + "oauth/authenticate");
        p.put("twitter4j.oauth2.tokenURL", t + "oauth2/token");
        return p;
    }

    /** Mail, SMS and social messages the backend would have sent, oldest first ("to | subject | text"). */
    public List<String> getSentMessages() {
        synchronized (api) {
            return new ArrayList<>(api.outbox);
        }
    }

    /**
     * Adds the reference lists a real server holds and the app cannot create itself:
     * universities with their e-mail domains, majors, interests and residences.
     */
    public KwadStubServer seedCatalogue() {
        synchronized (api) {
            api.addUniversity("Arizona State University", "asu.edu");
            api.addUniversity("University of Arizona", "arizona.edu");
            api.addUniversity("Northern Arizona University", "nau.edu");
            api.addUniversity("Stanford University", "stanford.edu");
            for (String m : Arrays.asList("Accounting", "Biology", "Business", "Chemistry", "Computer Science",
                    "Economics", "Electrical Engineering", "English", "History", "Journalism", "Mathematics",
                    "Mechanical Engineering", "Music", "Nursing", "Physics", "Political Science", "Psychology")) {
                api.addMajor(m);
            }
            api.interests.addAll(Arrays.asList("Art", "Books", "Coffee", "Concerts", "Dance", "Fitness", "Food",
                    "Gaming", "Hiking", "Movies", "Music", "Outdoors", "Parties", "Photography", "Sports",
                    "Technology", "Theatre", "Travel", "Volunteering"));
            api.addResidence("Manzanita Hall", "asu.edu");
            api.addResidence("Palo Verde Main", "asu.edu");
            api.addResidence("Tooker House", "asu.edu");
            api.addResidence("Coronado Residence Hall", "arizona.edu");
            api.addResidence("Yavapai Hall", "arizona.edu");
            api.addResidence("Wilson Hall", "nau.edu");
            api.addResidence("Lagunita Court", "stanford.edu");
        }
        return this;
    }

    /** Start command: {@code java kwadstub.backend.KwadStubServer [port]} (default 8080; 0 = any free port). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        KwadStubServer stub = start(port).seedCatalogue();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("Kwad backend stand-in: " + stub.getBaseUrl());
        System.out.println("S3 endpoint: " + stub.getS3Endpoint());
        System.out.println("Instagram endpoint: " + stub.getInstagramEndpoint());
        for (Map.Entry<String, String> e : stub.getTwitter4jProperties().entrySet()) {
            System.out.println(e.getKey() + "=" + e.getValue());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call call = new Call(ex);
            if (call.path.startsWith("/api/")) {
                synchronized (api) {
                    api.handle(call);
                }
            } else if (call.path.startsWith("/twitter/") || call.path.startsWith("/instagram/")) {
                synchronized (social) {
                    social.handle(call);
                }
            } else {
                synchronized (api) {
                    api.handleS3(call);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = ("{\"errors\":[\"" + String.valueOf(e).replace("\"", "'") + "\"]}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    /** One request: method, decoded path, query and form parameters, body; and the ways to answer it. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            this.path = decode(ex.getRequestURI().getRawPath());
            parseForm(ex.getRequestURI().getRawQuery(), params);
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            this.body = out.toByteArray();
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        /** The body as JSON; JsonNull when empty. A malformed body throws IllegalArgumentException. */
        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return JsonNull.INSTANCE;
            }
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("malformed JSON body");
            }
        }

        void send(int code, String contentType, byte[] data) throws IOException {
            if (contentType != null) {
                ex.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean noBody = data == null || method.equals("HEAD") || code == 204;
            ex.sendResponseHeaders(code, noBody ? -1 : data.length);
            if (!noBody) {
                OutputStream os = ex.getResponseBody();
                os.write(data);
            }
        }

        void sendJson(int code, JsonElement json) throws IOException {
            send(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void sendText(int code, String contentType, String text) throws IOException {
            send(code, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        void redirect(String location) throws IOException {
            ex.getResponseHeaders().set("Location", location);
            send(302, "text/plain", location.getBytes(StandardCharsets.UTF_8));
        }

        static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decodeForm(k), decodeForm(v));
            }
        }

        static String decodeForm(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** Percent-decoding of a path: unlike form decoding, '+' stays '+'. */
        static String decode(String raw) {
            return raw == null ? "" : URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }
}
