// Stand-in for the platform REST API and the web account site (not available here): every call of
// NorvilixApi and WebAccountApi on one loopback HTTP port, answered from the request and the
// stand-in's own state (accounts, tokens, activations, products, servers, sessions), plus its own
// /_stub/images/... path for pictures. Session rules: NEW -> HANDSHAKE -> ACTIVE -> STOPPED/ABORTED.
package standin.platform;

import static standin.stream.StreamStandIn.map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.stream.StreamStandIn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class PlatformStandIn implements StreamStandIn.Directory {
    public static final String TRIAL_GROUP = "Free trial volunteers";
    public static final String TRIAL_EVENT = "play_on_norvilix";
    public static final String AUTH_HEADER = "X-Auth-Token";
    public static final double EARTH_RADIUS_M = 6_371_008.8;

    public static final class Token {
        public UUID token, clientId;
        public long issuedAt, expiresAt; // expiresAt 0 = never
    }

    public static final class Activation {
        public UUID activationId, clientId, token;
        public String code, status; // PENDING, CONFIRMED, CONSUMED
        public JsonNode hwInfo;
        public long createdAt;
        public int polls;
    }

    public static final class Session {
        public UUID sessionId, clientId, productId, serverId, sessionToken, copiedFrom;
        public boolean test, tcpHandshaken;
        public String schedHints, status, abortComment;
        public List<UUID> candidates = new ArrayList<>();
        public long lastHeartbeat, order;
    }

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A reply that is not JSON (images, empty bodies, cookies). */
    private static final class Raw {
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private interface Handler {
        Object handle(Req req) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String template, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(template.replaceAll("\\{\\w+}", "([^/]+)"));
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final class Req {
        final HttpExchange ex;
        final Matcher path;
        final Map<String, String> query;
        final byte[] body;
        UUID clientId;

        Req(HttpExchange ex, Matcher path, byte[] body) {
            this.ex = ex;
            this.path = path;
            this.query = form(ex.getRequestURI().getRawQuery());
            this.body = body;
        }

        UUID pathUuid(int group) {
            return uuid(path.group(group), "path");
        }

        UUID queryUuid(String name) {
            return uuid(query.get(name), name);
        }

        Double queryNumber(String name) {
            String value = query.get(name);
            try {
                return value == null ? null : Double.valueOf(value);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "bad number " + name);
            }
        }

        JsonNode json() {
            try {
                JsonNode node = body.length == 0 ? null : json.readTree(body);
                return node == null ? json.createObjectNode() : node;
            } catch (IOException e) {
                throw new HttpError(400, "malformed JSON");
            }
        }

        String host() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return host != null ? host : "127.0.0.1:" + port();
        }
    }

    private final StreamStandIn stream;
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService workers;

    // State; every access holds this object's lock.
    private final Map<UUID, Seed.Account> accounts = new LinkedHashMap<>();
    private final Map<UUID, Seed.Product> products = new LinkedHashMap<>();
    private final Map<UUID, Seed.Server> servers = new LinkedHashMap<>();
    private final Map<UUID, Token> tokens = new LinkedHashMap<>();
    private final Map<UUID, Activation> activations = new LinkedHashMap<>();
    private final Map<String, UUID> webLogins = new HashMap<>(); // SID -> token
    private final Map<UUID, Session> sessions = new LinkedHashMap<>();
    private long sessionOrder;
    private long tokenTtlMillis;
    private long activationTtlMillis = 10 * 60_000L;
    private final Map<String, Integer> failNext = new HashMap<>(); // path -> status of its next call

    public PlatformStandIn(StreamStandIn stream) {
        this.stream = stream;
        stream.setDirectory(this);
        // platform API
        route("POST", "/accounting/activation/start", false, this::startActivation);
        route("GET", "/accounting/activation/poll", false, this::pollActivation);
        route("GET", "/accounting/prepaid/prepaid_msecs_left/{accountId}", true, this::prepaidMsecsLeft);
        route("GET", "/accounting/myaccount", true, r -> accountJson(accounts.get(r.clientId)));
        route("GET", "/product-manager/product/listFull2", true, this::listProducts);
        route("GET", "/session-manager/endpoints/{sessionId}", true, this::endpoints);
        route("PUT", "/session-manager/sessions/{sessionId}/start_handshake/{serverId}", true, this::startHandshake);
        route("POST", "/session-manager/copy/{sessionId}", true, this::copySession);
        route("PUT", "/session-manager/sessions/{sessionId}/stop", true,
                r -> sessionsJson(end(ownSession(r), "STOPPED", null)));
        // PUT is idempotent: an aborted session aborted again (the app's last abort after every endpoint
        // refused the 's' handshake) is answered as it is.
        route("PUT", "/session-manager/sessions/{sessionId}/abort", true, r -> {
            Session s = ownSession(r);
            return sessionsJson("ABORTED".equals(s.status) ? s : end(s, "ABORTED", text(r.json().get("abort_comment"))));
        });
        route("GET", "/session-manager/sessions", true, this::listSessions);
        route("POST", "/session-manager/sessions", true, r -> createSession(r, false));
        route("POST", "/session-manager/sessions/test", true, r -> createSession(r, true));
        route("PUT", "/session-manager/sessions/{sessionId}/register_client_heartbeat", true, this::heartbeat);
        route("PUT", "/session-manager/sessions/{sessionId}/activate", true, this::activate);
        route("GET", "/server-manager/serverproduct/servercount/{productId}", true, this::serverCount);
        route("POST", "/server-manager/servers/public/web", true, this::publicServers);
        route("GET", "/server-manager/servers/{serverId}", true, r -> serverJson(knownServer(r.pathUuid(1)), null));
        route("POST", "/server-manager/sessiontoken", true, this::sessionToken);
        route("POST", "/token-verifier/renewProxyToken", false, r -> verifyOrRenew(r, true));
        route("POST", "/token-verifier/verifyProxyToken", false, r -> verifyOrRenew(r, false));
        // web account site
        route("POST", "/login", false, this::webLogin);
        route("GET", "/getmyaccount", false, this::webAccount);
        route("GET", "/web/cities/{name}", false,
                r -> new Raw("image/png", Png.fromName(r.path.group(1), 120, 80)));
        // the stand-in's own path
        route("GET", "/_stub/images/{name}.png", false,
                r -> new Raw("image/png", Png.fromName(r.path.group(1), 160, 90)));
    }

    private void route(String method, String template, boolean auth, Handler handler) {
        routes.add(new Route(method, template, auth, handler));
    }

    // ---- life cycle ----

    /** Binds 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            workers.shutdownNow();
            http = null;
        }
    }

    // ---- Java accessors for tests and runners ----

    /** Fills the fresh stand-in's catalogue (accounts, products, servers); each server gets its six streaming ports. */
    public synchronized void seed(Seed seed) throws IOException {
        for (Seed.Account a : seed.accounts) {
            if (a.clientId == null) {
                a.clientId = UUID.randomUUID();
            }
            accounts.put(a.clientId, a);
        }
        for (Seed.Product p : seed.products) {
            if (p.productId == null) {
                p.productId = UUID.randomUUID();
            }
            products.put(p.productId, p);
        }
        for (Seed.Server s : seed.servers) {
            if (s.serverId == null) {
                s.serverId = UUID.randomUUID();
            }
            s.basePort = stream.open(s.serverId);
            servers.put(s.serverId, s);
        }
    }

    public synchronized Seed.Account account(String username) {
        return accounts.values().stream().filter(a -> a.username.equals(username)).findFirst().orElse(null);
    }

    public synchronized Seed.Server server(String name) {
        return servers.values().stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    public synchronized List<Seed.Server> servers() {
        return new ArrayList<>(servers.values());
    }

    public synchronized void setServerState(UUID serverId, String state) {
        knownServer(serverId).state = state;
    }

    /** Issues a token for the account (as a completed activation or web login would). */
    public synchronized UUID issueToken(String username) {
        Seed.Account account = account(username);
        if (account == null) {
            throw new HttpError(404, "unknown account " + username);
        }
        return newToken(account.clientId).token;
    }

    /** Lifetime of tokens issued from now on; 0 = no expiry (default). */
    public synchronized void setTokenTtl(long millis) {
        tokenTtlMillis = millis;
    }

    public synchronized void setActivationTtl(long millis) {
        activationTtlMillis = millis;
    }

    /** The next call of this path (e.g. "/accounting/myaccount") is answered with this error status. */
    public synchronized void failNext(String path, int status) {
        failNext.put(path, status);
    }

    /** What the user does on the web site with the TV code: binds the account; returns the new token. */
    public synchronized UUID confirmActivation(String code, String username) {
        Activation a = activations.values().stream()
                .filter(x -> "PENDING".equals(x.status) && x.code.equals(code) && !expired(x))
                .findFirst().orElseThrow(() -> new HttpError(404, "no pending activation with code " + code));
        Seed.Account account = account(String.valueOf(username));
        if (account == null) {
            throw new HttpError(404, "unknown account " + username);
        }
        a.clientId = account.clientId;
        a.token = newToken(account.clientId).token;
        a.status = "CONFIRMED";
        return a.token;
    }

    public synchronized List<Activation> activations() {
        return new ArrayList<>(activations.values());
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    public synchronized Session session(UUID sessionId) {
        return sessions.get(sessionId);
    }

    public synchronized String sessionStatus(UUID sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.status;
    }

    /** A stop from the server side (the client's next heartbeat gets 409). */
    public synchronized void stopSession(UUID sessionId) {
        end(knownSession(sessionId), "STOPPED", "stopped by the server");
    }

    /**
     * A session as the service leaves it once started (created, token registered, handshaken,
     * ACTIVE), for tests that open the player directly; the server's own state is left alone.
     */
    public synchronized Session startedSession(String username, UUID serverId, UUID sessionToken) {
        Seed.Server server = knownServer(serverId);
        Session s = newSession(account(username).clientId, server.products.get(0), false, null, List.of(serverId));
        s.serverId = serverId;
        s.sessionToken = sessionToken;
        s.tcpHandshaken = true;
        s.status = "ACTIVE";
        return s;
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            int status = 200;
            Object result;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                result = dispatch(ex, body);
            } catch (HttpError e) {
                status = e.status;
                result = map("message", e.getMessage());
            } catch (RuntimeException | IOException e) {
                status = 500;
                result = map("message", String.valueOf(e));
            }
            Raw raw = result instanceof Raw ? (Raw) result
                    : new Raw("application/json; charset=utf-8", json.writeValueAsBytes(result));
            raw.headers.forEach(ex.getResponseHeaders()::add);
            if (raw.body.length == 0) {
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", raw.type);
                ex.sendResponseHeaders(status, raw.body.length);
                ex.getResponseBody().write(raw.body);
            }
        } finally {
            ex.close();
        }
    }

    private Object dispatch(HttpExchange ex, byte[] body) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) {
                continue;
            }
            Req req = new Req(ex, m, body);
            synchronized (this) {
                Integer failure = failNext.remove(path);
                if (failure != null) {
                    throw new HttpError(failure, "failure asked for by the test");
                }
                if (route.auth) {
                    req.clientId = authenticate(ex.getRequestHeaders().getFirst(AUTH_HEADER));
                }
                return route.handler.handle(req);
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, "no such call: " + ex.getRequestMethod() + " " + path);
    }

    private UUID authenticate(String header) {
        Token t = null;
        try {
            t = header == null ? null : tokens.get(UUID.fromString(header.trim()));
        } catch (IllegalArgumentException ignored) {
            // not a UUID: unknown
        }
        if (t == null || expired(t) || !accounts.containsKey(t.clientId)) {
            throw new HttpError(401, header == null ? "missing " + AUTH_HEADER : "unknown or expired token");
        }
        return t.clientId;
    }

    // ---- accounting ----

    private Object startActivation(Req r) {
        Activation a = new Activation();
        a.activationId = UUID.randomUUID();
        do {
            a.code = String.format("%06d", random.nextInt(1_000_000));
        } while (activations.values().stream().anyMatch(x -> "PENDING".equals(x.status) && x.code.equals(a.code)));
        a.status = "PENDING";
        a.hwInfo = r.json();
        a.createdAt = System.currentTimeMillis();
        activations.put(a.activationId, a);
        return map("uuid", a.activationId, "code", a.code);
    }

    private Object pollActivation(Req r) {
        Activation a = activations.get(r.queryUuid("activationId"));
        if (a == null || !a.code.equals(r.query.get("code")) || expired(a) || "CONSUMED".equals(a.status)) {
            throw new HttpError(404, "no such pending activation");
        }
        a.polls++;
        if ("PENDING".equals(a.status)) {
            return map("uuid", a.activationId, "code", a.code, "token", null);
        }
        a.status = "CONSUMED";
        return map("uuid", a.activationId, "code", a.code, "token", a.token);
    }

    private Object prepaidMsecsLeft(Req r) {
        Seed.Account account = accounts.get(r.pathUuid(1));
        if (account == null) {
            throw new HttpError(404, "unknown account");
        }
        if (!account.clientId.equals(r.clientId)) {
            throw new HttpError(403, "another client's account");
        }
        return map("prepaid_get_msecs_left", account.prepaidMsecsLeft);
    }

    private Map<String, Object> accountJson(Seed.Account a) {
        return map("uuid", a.clientId, "name", a.name, "emails", a.emails, "trial_msecs_left", a.trialMsecsLeft,
                "primary_qiwi_bankcard_id", a.primaryQiwiBankcardId, "use_mts_billing", a.useMtsBilling,
                "use_subscription", a.useSubscription, "use_prepaid", a.usePrepaid);
    }

    // ---- token verifier and web site ----

    private Object verifyOrRenew(Req r, boolean renew) {
        Token t = null;
        String sent = text(r.json().get("proxy_token"));
        try {
            t = sent == null ? null : tokens.get(UUID.fromString(sent));
        } catch (IllegalArgumentException ignored) {
            // "null" or garbage: unknown
        }
        if (t == null || !accounts.containsKey(t.clientId)) {
            return map("proxyToken", renew ? null : sent, "verificationStatus", "unknown", "message", "unknown token",
                    "client_id", null, "client_roles", List.of());
        }
        if (!renew && expired(t)) {
            return map("proxyToken", sent, "verificationStatus", "expired", "message", "token expired",
                    "client_id", t.clientId, "client_roles", List.of());
        }
        Token out = renew ? newToken(t.clientId) : t;
        return map("proxyToken", out.token, "verificationStatus", "success", "message", "ok",
                "client_id", out.clientId, "client_roles", accounts.get(out.clientId).roles);
    }

    private Object webLogin(Req r) {
        Map<String, String> fields = form(new String(r.body, StandardCharsets.UTF_8));
        Seed.Account account = accounts.values().stream()
                .filter(a -> a.username.equals(fields.get("username")) && a.password.equals(fields.get("password")))
                .findFirst().orElse(null);
        Raw reply = new Raw("text/plain", new byte[0]);
        if (account != null) {
            String sid = UUID.randomUUID().toString().replace("-", "");
            webLogins.put(sid, newToken(account.clientId).token);
            reply.headers.put("Set-Cookie", "SID=" + sid + "; Path=/; HttpOnly");
        }
        return reply;
    }

    private Object webAccount(Req r) {
        String cookies = r.ex.getRequestHeaders().getFirst("Cookie");
        UUID token = null;
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("SID") && webLogins.containsKey(kv[1])) {
                token = webLogins.get(kv[1]);
            }
        }
        return map("login", token == null ? null : map("proxyToken", map("proxy_token", token)));
    }

    // ---- catalogue ----

    private Object listProducts(Req r) {
        Double limit = r.queryNumber("limit");
        return products.values().stream()
                .sorted(Comparator.comparing((Seed.Product p) -> String.valueOf(p.title), String.CASE_INSENSITIVE_ORDER))
                .limit(limit == null ? Long.MAX_VALUE : Math.max(0, limit.longValue()))
                .map(p -> map("productId", p.productId, "title", p.title, "displayName", p.displayName,
                        "publisher", p.publisher, "developer", p.developer, "requiredAccount", p.requiredAccount,
                        "licenseType", p.licenseType, "ageGroup", p.ageGroup, "descriptionEn", p.descriptionEn,
                        "descriptionRu", p.descriptionRu, "aliases", p.aliases, "inShopUrl", p.inShopUrl,
                        "metacriticScore", p.metacriticScore, "cardPicture", picture(r, p.cardPicture),
                        "pagePicture", picture(r, p.pagePicture)))
                .toList();
    }

    private static String picture(Req r, String name) {
        if (name == null || name.startsWith("http")) {
            return name;
        }
        return "http://" + r.host() + "/_stub/images/" + name + ".png";
    }

    private Object publicServers(Req r) {
        JsonNode p = r.json();
        List<UUID> wanted = new ArrayList<>();
        p.path("products").forEach(n -> wanted.add(uuid(n.asText(), "products")));
        JsonNode geo = p.path("geo");
        Double lat = number(geo.get("latitude")), lon = number(geo.get("longitude")), radius = number(geo.get("radius"));
        List<Map<String, Object>> out = new ArrayList<>();
        servers.values().stream()
                .filter(s -> s.published)
                .filter(s -> wanted.isEmpty() || s.products.stream().anyMatch(wanted::contains))
                .map(s -> new AbstractMap.SimpleEntry<>(s, distance(s, lat, lon)))
                .filter(e -> e.getValue() == null || radius == null || e.getValue() <= radius)
                .sorted(Comparator.comparing(e -> e.getValue() == null ? 0L : e.getValue()))
                .forEach(e -> out.add(serverJson(e.getKey(), e.getValue())));
        return out;
    }

    private Object serverCount(Req r) {
        UUID productId = r.pathUuid(1);
        Double lat = r.queryNumber("latitude"), lon = r.queryNumber("longitude"), radius = r.queryNumber("radius");
        boolean trial = TRIAL_EVENT.equals(r.query.get("server_group_event"));
        return (int) free(productId, trial, lat, lon, radius).count();
    }

    /**
     * Servers free for the product (LISTEN, of the trial group if asked, within the radius), each with its
     * distance (0 without a point).
     */
    private Stream<Map.Entry<Seed.Server, Long>> free(UUID productId, boolean trial, Double lat, Double lon, Double radius) {
        return servers.values().stream()
                .filter(s -> "LISTEN".equals(s.state) && s.products.contains(productId))
                .filter(s -> !trial || s.groups.contains(TRIAL_GROUP))
                .map(s -> Map.entry(s, Objects.requireNonNullElse(distance(s, lat, lon), 0L)))
                .filter(e -> radius == null || e.getValue() <= radius);
    }

    private Map<String, Object> serverJson(Seed.Server s, Long distance) {
        Map<String, Object> m = map("uuid", s.serverId, "state", s.state, "user_id", s.ownerId, "name", s.name,
                "longitude", s.longitude, "latitude", s.latitude, "city_name", s.city,
                "description", s.description, "groups_list", s.groups);
        if (distance != null) {
            m.put("distance", distance);
        }
        return m;
    }

    /** Great-circle (haversine) distance in whole metres, or null without a point. */
    public static Long distance(Seed.Server s, Double lat, Double lon) {
        if (lat == null || lon == null) {
            return null;
        }
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.latitude);
        double dp = p2 - p1, dl = Math.toRadians(s.longitude - lon);
        double h = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    // ---- sessions ----

    private Object createSession(Req r, boolean test) {
        JsonNode body = r.json();
        UUID productId = uuid(text(body.get("product_id")), "product_id");
        String serverText = text(body.get("server_id"));
        UUID serverId = serverText == null ? null : uuid(serverText, "server_id");
        String hints = text(body.get("sched_hints"));
        if (!products.containsKey(productId)) {
            throw new HttpError(404, "unknown product");
        }
        List<UUID> candidates = new ArrayList<>();
        if (test) {
            if (serverId == null) {
                throw new HttpError(400, "server_id is required for a test session");
            }
            candidates.add(knownServer(serverId).serverId);
        } else if (serverId != null) {
            Seed.Server s = knownServer(serverId);
            if (!"LISTEN".equals(s.state) || !s.products.contains(productId)) {
                throw new HttpError(409, "server is not free for this product");
            }
            candidates.add(serverId);
        } else {
            Map<String, String> h = form(hints);
            Double lat = hintNumber(h, "latitude"), lon = hintNumber(h, "longitude"), radius = hintNumber(h, "radius");
            boolean trial = TRIAL_EVENT.equals(h.get("server_group_event"));
            free(productId, trial, lat, lon, radius)
                    .filter(e -> e.getKey().published)
                    .sorted(Map.Entry.comparingByValue())
                    .forEach(e -> candidates.add(e.getKey().serverId));
        }
        if (candidates.isEmpty()) {
            throw new HttpError(409, "no free server for this product");
        }
        Session s = newSession(r.clientId, productId, test, hints, candidates);
        return sessionsJson(s);
    }

    private Session newSession(UUID clientId, UUID productId, boolean test, String hints, List<UUID> candidates) {
        Session s = new Session();
        s.sessionId = UUID.randomUUID();
        s.clientId = clientId;
        s.productId = productId;
        s.test = test;
        s.schedHints = hints;
        s.candidates = new ArrayList<>(candidates);
        s.status = "NEW";
        s.lastHeartbeat = System.currentTimeMillis();
        s.order = ++sessionOrder;
        sessions.put(s.sessionId, s);
        return s;
    }

    private Object copySession(Req r) {
        Session from = ownSession(r);
        Session s = newSession(from.clientId, from.productId, from.test, from.schedHints, from.candidates);
        s.copiedFrom = from.sessionId;
        return sessionsJson(s);
    }

    private Object listSessions(Req r) {
        UUID client = r.query.containsKey("client_id") ? r.queryUuid("client_id") : null;
        String status = r.query.get("status");
        Double limit = r.queryNumber("limit");
        List<Session> found = sessions.values().stream()
                .filter(s -> s.clientId.equals(r.clientId) && (client == null || client.equals(s.clientId)))
                .filter(s -> status == null || status.equals(s.status))
                .sorted(Comparator.comparingLong((Session s) -> s.order).reversed())
                .limit(limit == null ? Long.MAX_VALUE : Math.max(0, limit.longValue()))
                .toList();
        return map("sessions", found.stream().map(this::sessionJson).toList());
    }

    private Object endpoints(Req r) {
        Session s = ownSession(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (UUID serverId : s.candidates) {
            Seed.Server server = servers.get(serverId);
            if (server == null) {
                continue;
            }
            byte[] key = (s.sessionId + "/" + serverId).getBytes(StandardCharsets.UTF_8);
            list.add(map("uuid", UUID.nameUUIDFromBytes(key), "server_id", serverId, "ip", "127.0.0.1",
                    "city", server.city, "base_port", server.basePort, "priority", list.size()));
        }
        return map("message", list.size() + " endpoints", "endpoints", list);
    }

    private Object sessionToken(Req r) {
        Session s = ownSessionById(r.queryUuid("sessionId"), r.clientId);
        UUID token = r.queryUuid("token");
        if (!"NEW".equals(s.status) && !"HANDSHAKE".equals(s.status)) {
            throw new HttpError(409, "session is " + s.status);
        }
        s.sessionToken = token;
        return sessionsJson(s);
    }

    private Object startHandshake(Req r) {
        Session s = ownSession(r);
        Seed.Server server = knownServer(r.pathUuid(2));
        if (!"NEW".equals(s.status) || s.test || !s.candidates.contains(server.serverId) || !"LISTEN".equals(server.state)) {
            throw new HttpError(409, "cannot start a handshake: " + (s.test ? "test " : "") + "session " + s.status
                    + ", server " + server.state);
        }
        s.status = "HANDSHAKE";
        s.serverId = server.serverId;
        server.state = "HANDSHAKE";
        server.currentSession = s.sessionId;
        return sessionsJson(s);
    }

    private Object activate(Req r) {
        Session s = ownSession(r);
        if (!s.tcpHandshaken || !("HANDSHAKE".equals(s.status) || s.test && "NEW".equals(s.status))) {
            throw new HttpError(409, "cannot activate: session " + s.status + (s.tcpHandshaken ? "" : ", no TCP handshake"));
        }
        s.status = "ACTIVE";
        Seed.Server server = servers.get(s.serverId);
        if (server != null) {
            server.state = "BUSY";
            server.currentSession = s.sessionId;
        }
        return sessionsJson(s);
    }

    private Object heartbeat(Req r) {
        Session s = ownSession(r);
        if (!live(s)) {
            throw new HttpError(409, "session is " + s.status);
        }
        s.lastHeartbeat = System.currentTimeMillis();
        return sessionsJson(s);
    }

    /** Ends a live session (STOPPED, ABORTED): frees its server and closes its streams. */
    private Session end(Session s, String status, String comment) {
        if (!live(s)) {
            throw new HttpError(409, "session is already " + s.status);
        }
        s.status = status;
        s.abortComment = comment;
        Seed.Server server = s.serverId == null ? null : servers.get(s.serverId);
        if (server != null && s.sessionId.equals(server.currentSession)) {
            server.state = "LISTEN";
            server.currentSession = null;
        }
        stream.closeSession(s.sessionId);
        return s;
    }

    private static boolean live(Session s) {
        return "NEW".equals(s.status) || "HANDSHAKE".equals(s.status) || "ACTIVE".equals(s.status);
    }

    private Map<String, Object> sessionJson(Session s) {
        return map("uuid", s.sessionId, "status", s.status, "client_id", s.clientId, "product_id", s.productId,
                "server_id", s.serverId, "test", s.test, "abort_comment", s.abortComment);
    }

    private Map<String, Object> sessionsJson(Session s) {
        return map("sessions", List.of(sessionJson(s)));
    }

    private Session ownSession(Req r) {
        return ownSessionById(r.pathUuid(1), r.clientId);
    }

    private Session ownSessionById(UUID sessionId, UUID clientId) {
        Session s = knownSession(sessionId);
        if (!s.clientId.equals(clientId)) {
            throw new HttpError(403, "another client's session");
        }
        return s;
    }

    private Session knownSession(UUID sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            throw new HttpError(404, "unknown session " + sessionId);
        }
        return s;
    }

    private Seed.Server knownServer(UUID serverId) {
        Seed.Server s = servers.get(serverId);
        if (s == null) {
            throw new HttpError(404, "unknown server " + serverId);
        }
        return s;
    }

    // ---- the streaming stand-in's questions (StreamStandIn.Directory) ----

    @Override
    public synchronized boolean handshake(UUID serverId, UUID sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            return false;
        }
        boolean ok = "HANDSHAKE".equals(s.status) && serverId.equals(s.serverId)
                || s.test && "NEW".equals(s.status) && s.candidates.contains(serverId);
        if (ok) {
            s.tcpHandshaken = true;
            s.serverId = serverId;
        }
        return ok;
    }

    @Override
    public synchronized UUID sessionForToken(UUID serverId, UUID token) {
        for (Session s : sessions.values()) {
            if (token.equals(s.sessionToken) && s.tcpHandshaken && serverId.equals(s.serverId)
                    && ("HANDSHAKE".equals(s.status) || "ACTIVE".equals(s.status) || s.test && "NEW".equals(s.status))) {
                return s.sessionId;
            }
        }
        return null;
    }

    // ---- helpers ----

    private Token newToken(UUID clientId) {
        Token t = new Token();
        t.token = UUID.randomUUID();
        t.clientId = clientId;
        t.issuedAt = System.currentTimeMillis();
        t.expiresAt = tokenTtlMillis > 0 ? t.issuedAt + tokenTtlMillis : 0;
        tokens.put(t.token, t);
        return t;
    }

    private static boolean expired(Token t) {
        return t.expiresAt > 0 && System.currentTimeMillis() > t.expiresAt;
    }

    private boolean expired(Activation a) {
        return System.currentTimeMillis() - a.createdAt > activationTtlMillis;
    }

    private static UUID uuid(String text, String what) {
        try {
            if (text == null) {
                throw new HttpError(400, "missing " + what);
            }
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "malformed UUID in " + what);
        }
    }

    private static String text(JsonNode node) {
        return node == null || node.isNull() ? null : node.asText();
    }

    private static Double number(JsonNode node) {
        return node == null || !node.isNumber() ? null : node.asDouble();
    }

    private static Double hintNumber(Map<String, String> hints, String name) {
        try {
            return hints.containsKey(name) ? Double.valueOf(hints.get(name)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** key=value&... (URL-decoded); a bare key maps to "". */
    private static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
