// Stand-in for the app's own backend, which can't be had: a small HTTP server on 127.0.0.1 that
// answers the app's API (KwadApi), the S3-style object PUT/GET and bucket listing of the AWS SDK
// (on a port of its own) and plain stand-ins for the Twitter and Instagram APIs (SocialStubs). All in memory.
package kwadstub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.kwad.sns.aws.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the stand-in on 127.0.0.1. The app reaches it through its settings: the base URL of
 * KwadClient (getBaseUrl), the S3 endpoint (getS3Endpoint), the Instagram endpoint
 * (getInstagramEndpoint) and twitter4j's own twitter4j.* properties (getTwitter4jProperties).
 * Paths: /api/... the app's API, /twitter/... Twitter, /instagram/... Instagram; S3 listens on a
 * port of its own (path-style /bucket/key, or virtual-host bucket.host/key).
 */
public class KwadStubServer {

    private final HttpServer server;
    private final ServerSocket s3;
    private final ExecutorService pool;
    private KwadApi api;
    private final SocialStubs social;
    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastAnswer;

    private KwadStubServer(HttpServer server, ServerSocket s3, ExecutorService pool) {
        this.server = server;
        this.s3 = s3;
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
        ServerSocket s3 = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        KwadStubServer stub = new KwadStubServer(http, s3, pool);
        http.createContext("/", stub::handle);
        http.setExecutor(pool);
        http.start();
        pool.execute(stub::acceptS3);
        return stub;
    }

    public void stop() {
        server.stop(0);
        try {
            s3.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** Endpoint for KwadClient's RestAdapter; every API path already starts with /api. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** Endpoint for the AmazonS3Client (path-style requests, since the host is an IP address). */
    public String getS3Endpoint() { return "http://127.0.0.1:" + s3.getLocalPort(); }

    /** Replaces InstagramSnsApi.INSTAGRAM_ENDPOINT. */
    public String getInstagramEndpoint() { return getBaseUrl() + "/instagram"; }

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
     * Forgets every account, post and message of the app's backend; the reference lists are seeded
     * again. The Twitter and Instagram stand-ins keep theirs, as those services would.
     */
    public synchronized KwadStubServer reset() {
        api = new KwadApi(getBaseUrl());
        return seedCatalogue();
    }

    /**
     * Adds the reference lists a real server holds and the app cannot create itself:
     * universities with their e-mail domains, majors, interests and residences; and the
     * deployment's AWS account (the key pair in com.kwad.sns.aws.Constants), which owns its bucket.
     */
    public KwadStubServer seedCatalogue() {
        synchronized (api) {
            api.addS3Account(Constants.AWS_ACCESS_KEY, Constants.AWS_SECRET_KEY, Constants.BUCKET_NAME);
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

    /** Gives an account a role (REGULAR, LAUNCHSQUAD or ADMIN), as the real server's operators do. */
    public void setRole(String email, String role) {
        synchronized (api) {
            api.setRole(email, role);
        }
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
        busy.incrementAndGet();
        try {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
                    headers, ex.getRequestBody().readAllBytes(), true, (code, replyHeaders, data) -> {
                        replyHeaders.forEach(ex.getResponseHeaders()::set);
                        boolean none = data == null || ex.getRequestMethod().equals("HEAD");
                        ex.sendResponseHeaders(code, none ? -1 : data.length);
                        if (!none) {
                            ex.getResponseBody().write(data);
                        }
                    });
            if (call.path.startsWith("/api/")) {
                synchronized (api) {
                    api.handle(call);
                }
            } else if (call.path.startsWith("/twitter/") || call.path.startsWith("/instagram/")) {
                synchronized (social) {
                    social.handle(call);
                }
            } else {
                call.sendText(404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = ("{\"errors\":[\"" + String.valueOf(e).replace("\"", "'") + "\"]}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    /**
     * Waits (up to five seconds) until no request has been open for a fifth of a second, so that
     * what a client had under way is answered before, say, a reset.
     */
    public void awaitQuiet() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end
                && (busy.get() > 0 || System.currentTimeMillis() - lastAnswer < 200)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The S3 listener: plain HTTP/1.1 on its own socket, because S3 clients read response headers
     * by their exact spelling ("ETag"), which com.sun.net.httpserver does not keep.
     */
    private void acceptS3() {
        while (!s3.isClosed()) {
            try {
                Socket socket = s3.accept();
                pool.execute(() -> serveS3(socket));
            } catch (IOException | RuntimeException e) {
                // closed by stop(), or the pool is shut down
            }
        }
    }

    private void serveS3(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
                for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                     size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    body.write(in.readNBytes(size));
                    readLine(in);
                }
            } else if (headers.containsKey("Content-Length")) {
                body.write(in.readNBytes(Integer.parseInt(headers.get("Content-Length"))));
            }
            String target = request[1];
            int q = target.indexOf('?');
            boolean head = request[0].equalsIgnoreCase("HEAD");
            Call call = new Call(request[0], q < 0 ? target : target.substring(0, q), q < 0 ? null : target.substring(q + 1),
                    headers, body.toByteArray(), false, (code, replyHeaders, data) -> {
                        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(REASONS.getOrDefault(code, "Error")).append("\r\n");
                        replyHeaders.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
                        sb.append("Content-Length: ").append(data == null ? 0 : data.length).append("\r\nConnection: close\r\n\r\n");
                        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                        if (data != null && !head) {
                            out.write(data);
                        }
                        out.flush();
                    });
            synchronized (api) {
                api.handleS3(call);
            }
        } catch (IOException e) {
            // a broken connection: nothing more to answer
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** A JSON object from key/value pairs; a value is null, a string, number, boolean, JSON or a collection of these. */
    static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], toJson(keysAndValues[i + 1]));
        }
        return o;
    }

    static JsonElement toJson(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        JsonArray a = new JsonArray();
        for (Object x : (Collection<?>) v) {
            a.add(toJson(x));
        }
        return a;
    }

    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 204, "No Content", 400, "Bad Request",
            403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed", 501, "Not Implemented");

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /** One request: method, decoded path, query and form parameters, headers, body; and the ways to answer it. */
    static final class Call {
        interface Responder {
            /** data null = no body. */
            void respond(int code, Map<String, String> headers, byte[] data) throws IOException;
        }

        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        /** Headers of the answer, sent with their spelling kept where the transport allows. */
        final Map<String, String> replyHeaders = new LinkedHashMap<>();
        private final Map<String, String> headers;
        private final Responder responder;

        Call(String method, String rawPath, String rawQuery, Map<String, String> headers, byte[] body, boolean formBody,
             Responder responder) {
            this.method = method.toUpperCase();
            this.path = decode(rawPath);
            this.headers = headers;
            this.body = body;
            this.responder = responder;
            parseForm(rawQuery, params);
            if (formBody && contentType().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String header(String name) {
            return headers.get(name);
        }

        /** Every request header (names case-insensitive). */
        Map<String, String> headers() {
            return headers;
        }

        private String contentType() { return header("Content-Type") == null ? "" : header("Content-Type"); }

        String param(String name) {
            return params.get(name);
        }

        /** The body as JSON; JsonNull when empty. A malformed body throws IllegalArgumentException. */
        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty() || contentType().startsWith("application/x-www-form-urlencoded")) {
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
                replyHeaders.put("Content-Type", contentType);
            }
            responder.respond(code, replyHeaders, code == 204 ? null : data);
        }

        void sendJson(int code, JsonElement json) throws IOException {
            send(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void sendText(int code, String contentType, String text) throws IOException {
            send(code, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        void redirect(String location) throws IOException {
            replyHeaders.put("Location", location);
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
