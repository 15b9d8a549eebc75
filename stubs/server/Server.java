package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement server for the app's backends, which can't be had here (stand-in for the catalog
 * backend, its sign-in service, its file host, the quote / photo-upload / analytics services and
 * the SPI project service). Plain JDK, no dependency.
 *
 * It answers from the data files of its data folder (stubs/server/data), read at each request, so
 * that a test may change them between two downloads. The app reaches it through the setting
 * -Dquadenix.backend=http://127.0.0.1:PORT (network.BackendUrl), which turns https://HOST/PATH into
 * http://127.0.0.1:PORT/HOST/PATH; the first path segment here is therefore the host the app
 * names.
 *
 * Start alone: java stubs/server/Server.java [port] [data folder]   (defaults: 8780, stubs/server/data)
 * From a test: Server server = Server.start(0, Paths.get("stubs/server/data")); server.origin(); server.stop();
 */
public final class Server {
    public static final int DEFAULT_PORT = 8780;
    public static final String BACKEND_HOST = "backend.example";

    private final HttpServer http;
    private final Path data;
    private final Path uploads;

    /** Access token to its grant, refresh token to its login. */
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** SPI session token to login. */
    private final Map<String, String> spiSessions = new ConcurrentHashMap<>();

    private final AtomicInteger downloadCompleteEvents = new AtomicInteger();
    private final AtomicInteger analyticsLines = new AtomicInteger();
    private final AtomicInteger uploadCount = new AtomicInteger();
    private final List<Object> quotes = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> projects = Collections.synchronizedList(new ArrayList<>());

    private static final class Grant {
        final String login;
        final long expiresAt;

        Grant(String login, long expiresAt) {
            this.login = login;
            this.expiresAt = expiresAt;
        }
    }

    private Server(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        this.uploads = Files.createTempDirectory("quadenix-server-uploads");
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.http.createContext("/", this::handle);
        this.http.setExecutor(Executors.newCachedThreadPool());
        this.http.start();
    }

    public static Server start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "data"));
    }

    /** Port 0 picks a free port; see {@link #port()}. */
    public static Server start(int port, Path dataFolder) throws IOException {
        if (!Files.isDirectory(dataFolder)) {
            throw new IOException("No data folder at " + dataFolder.toAbsolutePath());
        }
        return new Server(port, dataFolder);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value of the app's quadenix.backend setting for this server. */
    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dataFolder = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "data");
        Server server = start(port, dataFolder);
        System.out.println("Replacement backend on " + server.origin() + " (data: " + server.data + ")");
        System.out.println("Point the app at it with -D" + "quadenix.backend=" + server.origin());
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String[] parts = path.replaceFirst("^/+", "").split("/", 2);
            String host = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            String rest = parts.length > 1 ? parts[1] : "";
            Map<String, Object> spi = readObject("spi.json");
            if (host.equals("_server")) {
                state(exchange);
            } else if (host.equals(BACKEND_HOST)) {
                backend(exchange, rest);
            } else if (spi != null && host.equals(spi.get("host")) && rest.startsWith(spiPath(spi))) {
                spi(exchange, rest.substring(spiPath(spi).length()), spi);
            } else if (host.endsWith(".service.example")) {
                service(exchange, host.substring(0, host.indexOf('.')), rest);
            } else {
                send(exchange, 404, error("Unknown host " + host));
            }
        } catch (HttpError e) {
            send(exchange, e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void backend(HttpExchange exchange, String rest) throws IOException {
        if (rest.equals("oauth/token")) {
            token(exchange);
        } else if (rest.startsWith("api/v7/")) {
            api(exchange, rest.substring("api/v7/".length()));
        } else if (rest.startsWith("cache/") && rest.endsWith(".json")) {
            // The cached JSON files that JSONS lists: a table's rows, no sign-in needed.
            String table = rest.substring("cache/".length(), rest.length() - ".json".length());
            send(exchange, 200, rows(exchange, table, null));
        } else if (rest.startsWith("files/")) {
            file(exchange, data.resolve("files"), rest.substring("files/".length()));
        } else {
            throw new HttpError(404, "No such path " + rest);
        }
    }

    // ---------------------------------------------------------------- sign-in (OAuth2 password grant)

    private void token(HttpExchange exchange) throws IOException {
        requireMethod(exchange, "POST");
        Map<String, List<String>> form = parseForm(new String(body(exchange), StandardCharsets.UTF_8));
        String grantType = first(form, "grant_type");
        String login;
        if ("password".equals(grantType)) {
            login = first(form, "username");
            Map<String, Object> user = user(login);
            if (user == null || !String.valueOf(user.get("password")).equals(first(form, "password"))) {
                send(exchange, 400, map("error", "invalid_grant", "error_description", "Bad login or password"));
                return;
            }
        } else if ("refresh_token".equals(grantType)) {
            login = refreshTokens.remove(String.valueOf(first(form, "refresh_token")));
            if (login == null || user(login) == null) {
                send(exchange, 400, map("error", "invalid_grant", "error_description", "Unknown refresh token"));
                return;
            }
        } else {
            send(exchange, 400, map("error", "unsupported_grant_type"));
            return;
        }
        Map<String, Object> oauth = readObject("oauth.json");
        long lifetime = oauth != null && oauth.get("token_lifetime") instanceof Number
                ? ((Number) oauth.get("token_lifetime")).longValue() : 3600L;
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Grant(login, System.currentTimeMillis() + lifetime * 1000L));
        refreshTokens.put(refreshToken, login);
        // Unlike an OAuth2 token endpoint, which must send Cache-Control: no-store with any token,
        // this answer carries only the JSON content type that send sets.
        send(exchange, 200, map("access_token", accessToken, "token_type", "Bearer",
                "expires_in", lifetime, "refresh_token", refreshToken));
    }

    private Map<String, Object> user(String login) {
        List<Object> users = readArray("users.json");
        if (users == null || login == null) return null;
        for (Object u : users) {
            Map<String, Object> user = asMap(u);
            if (login.equals(user.get("login"))) return user;
        }
        return null;
    }

    /** The login of the request's Bearer token; 401 without a valid one. */
    private String signedIn(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // These 401 answers have only a JSON error body. A bearer-token resource server sends a
        // WWW-Authenticate header with each 401.
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new HttpError(401, "Missing bearer token");
        }
        Grant grant = accessTokens.get(authorization.substring("Bearer ".length()).trim());
        if (grant == null || grant.expiresAt <= System.currentTimeMillis()) {
            throw new HttpError(401, "Invalid or expired token");
        }
        return grant.login;
    }

    // ---------------------------------------------------------------- catalog API

    private void api(HttpExchange exchange, String rest) throws IOException {
        String login = signedIn(exchange);
        Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
        switch (rest) {
            case "version": {
                requireApiKey(exchange);
                Map<String, Object> version = readObject("version.json");
                if (version == null) throw new HttpError(404, "No version data");
                Map<String, Object> answer = absolute(exchange, version);
                answer.put("update", Boolean.parseBoolean(first(query, "update")));
                answer.put("last_update", lastUpdate());
                send(exchange, 200, answer);
                return;
            }
            case "time":
                send(exchange, 200, map("date", System.currentTimeMillis() / 1000L));
                return;
            case "downloadCompleteEvent":
                requireMethod(exchange, "POST");
                requireApiKey(exchange);
                send(exchange, 200, map("count", downloadCompleteEvents.incrementAndGet()));
                return;
            case "catalog_accesses": {
                Map<String, Object> user = user(login);
                List<Object> accesses = new ArrayList<>();
                Object listed = user.get("catalog_accesses");
                if (listed instanceof List) {
                    for (Object access : (List<?>) listed) {
                        accesses.add(absolute(exchange, asMap(access)));
                    }
                }
                send(exchange, 200, accesses);
                return;
            }
            case "jsons": {
                // A chosen catalog access (user_id) must be one of the signed-in user's.
                String access = first(query, "user_id");
                if (access != null && !accessIds(user(login)).contains(access)) {
                    throw new HttpError(403, "Not a catalog access of " + login + ": " + access);
                }
                send(exchange, 200, jsons(exchange));
                return;
            }
            default:
        }
        int slash = rest.indexOf('/');
        String table = slash < 0 ? rest : rest.substring(0, slash);
        String action = slash < 0 ? "" : rest.substring(slash + 1);
        if (!Files.isRegularFile(tableFile(table))) throw new HttpError(404, "No endpoint " + rest);
        switch (action) {
            case "":
                send(exchange, 200, rows(exchange, table, null));
                return;
            case "diff":
                send(exchange, 200, rows(exchange, table, seconds(first(query, "since"))));
                return;
            case "toRemove": {
                requireMethod(exchange, "POST");
                requireApiKey(exchange);
                Map<String, List<String>> form = parseForm(new String(body(exchange), StandardCharsets.UTF_8));
                Set<Long> held = new LinkedHashSet<>();
                for (Object row : readTable(table)) {
                    held.add(((Number) asMap(row).get("id")).longValue());
                }
                List<Object> removed = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : form.entrySet()) {
                    if (e.getKey().equals("ids") || e.getKey().equals("ids[]")) ids.addAll(e.getValue());
                }
                for (String id : ids) {
                    for (String one : id.split(",")) {
                        if (one.isBlank()) continue;
                        long value = Long.parseLong(one.trim());
                        if (!held.contains(value)) removed.add(value);
                    }
                }
                send(exchange, 200, map("ids", removed));
                return;
            }
            default:
                throw new HttpError(404, "No endpoint " + rest);
        }
    }

    /** The calls that carry the app's x-api-key need the key of data/keys.json, when it names one. */
    private void requireApiKey(HttpExchange exchange) {
        Map<String, Object> keys = readObject("keys.json");
        Object expected = keys == null ? null : keys.get("backend_api_key");
        if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            throw new HttpError(403, "Bad x-api-key");
        }
    }

    private Path tableFile(String table) {
        if (!table.matches("[a-z0-9_]+")) throw new HttpError(404, "Bad table name");
        return data.resolve("tables").resolve(table + ".json");
    }

    private List<Object> readTable(String table) {
        List<Object> rows = readArray("tables/" + table + ".json");
        if (rows == null) throw new HttpError(404, "No table " + table);
        return rows;
    }

    /** The table's rows, those changed after since (seconds) when given, with absolute urls. */
    private List<Object> rows(HttpExchange exchange, String table, Long since) {
        List<Object> answer = new ArrayList<>();
        for (Object row : readTable(table)) {
            Map<String, Object> values = asMap(row);
            if (since != null) {
                Object updatedAt = values.get("updated_at");
                if (updatedAt instanceof Number && ((Number) updatedAt).longValue() <= since) continue;
            }
            answer.add(absolute(exchange, values));
        }
        return answer;
    }

    /** Milliseconds are taken for seconds when the value is too large to be seconds. */
    private static Long seconds(String value) {
        if (value == null || value.isBlank()) return 0L;
        long since = Long.parseLong(value.trim());
        return since > 100_000_000_000L ? since / 1000L : since;
    }

    private long lastUpdate() {
        long last = 0;
        try (var files = Files.list(data.resolve("tables"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                for (Object row : asList(Json.parse(Files.readString(file)))) {
                    Object updatedAt = asMap(row).get("updated_at");
                    if (updatedAt instanceof Number) last = Math.max(last, ((Number) updatedAt).longValue());
                }
            }
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
        return last;
    }

    private static Set<String> accessIds(Map<String, Object> user) {
        Set<String> ids = new LinkedHashSet<>();
        if (user.get("catalog_accesses") instanceof List) {
            for (Object access : (List<?>) user.get("catalog_accesses")) {
                ids.add(String.valueOf(asMap(access).get("user_id")));
            }
        }
        return ids;
    }

    /** One cached JSON file per table, with its url and size. */
    private List<Object> jsons(HttpExchange exchange) throws IOException {
        List<Object> files = new ArrayList<>();
        List<Path> tables = new ArrayList<>();
        try (var listing = Files.list(data.resolve("tables"))) {
            listing.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().forEach(tables::add);
        }
        for (Path file : tables) {
            String name = file.getFileName().toString();
            String table = name.substring(0, name.length() - ".json".length());
            byte[] served = Json.write(rows(exchange, table, null)).getBytes(StandardCharsets.UTF_8);
            files.add(map("endpoint", table,
                    "url", origin(exchange) + "/" + BACKEND_HOST + "/cache/" + name,
                    "size", (long) served.length));
        }
        return files;
    }

    /** Values of the form "files/..." become urls on this server; a missing file_size is measured. */
    private Map<String, Object> absolute(HttpExchange exchange, Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("files/")) {
                String relative = (String) e.getValue();
                out.put(e.getKey(), origin(exchange) + "/" + BACKEND_HOST + "/" + relative);
                String sizeKey = e.getKey().replace("file_url", "file_size");
                if (!sizeKey.equals(e.getKey()) && out.get(sizeKey) == null) {
                    Path file = data.resolve(relative).normalize();
                    try {
                        if (file.startsWith(data) && Files.isRegularFile(file)) out.put(sizeKey, Files.size(file));
                    } catch (IOException ignored) {
                        // Left without a size.
                    }
                }
            }
        }
        return out;
    }

    private void file(HttpExchange exchange, Path root, String relative) throws IOException {
        Path file = root.resolve(URLDecoder.decode(relative, StandardCharsets.UTF_8)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) throw new HttpError(404, "No file " + relative);
        byte[] bytes = Files.readAllBytes(file);
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".json") ? "application/json"
                : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- services (ktor, x-api-key)

    private void service(HttpExchange exchange, String service, String rest) throws IOException {
        String key = exchange.getRequestHeaders().getFirst("x-api-key");
        if (service.startsWith("miniconfig")) {
            file(exchange, data.resolve("miniconfig"), rest.replaceFirst("^[^/]*/?", "") + ".json");
            return;
        }
        if (key == null || key.isBlank()) throw new HttpError(403, "Missing x-api-key");
        requireMethod(exchange, "POST");
        Object body = Json.parse(new String(body(exchange), StandardCharsets.UTF_8));
        if (service.startsWith("quote")) {
            Map<String, Object> quote = asMap(body);
            if (!(quote.get("form") instanceof Map)) throw new HttpError(400, "A quote needs a form");
            String id = "Q-" + (quotes.size() + 1) + "-" + Integer.toHexString(Json.write(quote).hashCode());
            quotes.add(map("quote_id", id, "body", quote));
            Map<String, Object> settings = readObject("quote.json");
            List<Object> actions = settings != null && settings.get("quote_actions") instanceof List
                    ? asList(settings.get("quote_actions")) : List.of("display_message");
            send(exchange, 200, map("quote_id", id, "quote_actions", actions,
                    "quote_displays_id", true, "quote_url", null, "quote_ios_app_url", null));
        } else if (service.startsWith("photo")) {
            // The photo is the longest string of the body, in base64.
            String photo = longestString(body);
            if (photo == null) throw new HttpError(400, "No photo in the body");
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(photo.replaceFirst("^data:[^,]*,", ""));
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "The photo is not base64");
            }
            String name = uploadCount.incrementAndGet() + ".jpg";
            Files.write(uploads.resolve(name), bytes);
            send(exchange, 200, map("url", origin(exchange) + "/_server/uploads/" + name, "size", (long) bytes.length));
        } else if (service.startsWith("analytics")) {
            Map<String, Object> batch = asMap(body);
            if (!(batch.get("lines") instanceof List)) throw new HttpError(400, "No lines");
            int count = asList(batch.get("lines")).size();
            analyticsLines.addAndGet(count);
            send(exchange, 200, map("received", (long) count));
        } else {
            throw new HttpError(404, "Unknown service " + service);
        }
    }

    private static String longestString(Object value) {
        String longest = null;
        if (value instanceof String) return (String) value;
        Iterable<?> children = value instanceof Map ? ((Map<?, ?>) value).values()
                : value instanceof List ? (List<?>) value : List.of();
        for (Object child : children) {
            String s = longestString(child);
            if (s != null && (longest == null || s.length() > longest.length())) longest = s;
        }
        return longest;
    }

    // ---------------------------------------------------------------- SPI

    private void spi(HttpExchange exchange, String rest, Map<String, Object> spi) throws IOException {
        if (rest.equals("RESTWS/authentication")) {
            requireMethod(exchange, "POST");
            Map<String, Object> request = asMap(Json.parse(new String(body(exchange), StandardCharsets.UTF_8)));
            String failure = checkSpiToken(String.valueOf(request.get("authToken")), request.get("authClientID"), spi);
            if (failure != null) {
                send(exchange, 200, map("success", false, "message", failure, "errorCode", 401L));
                return;
            }
            String session = UUID.randomUUID().toString();
            spiSessions.put(session, String.valueOf(spi.get("login")));
            send(exchange, 200, map("success", true, "data", map("token", session,
                    "wsUrlRest", origin(exchange) + "/" + spi.get("host") + "/" + spiPath(spi) + "RESTWS/session/")));
        } else if (rest.equals("RESTWS/session/createProject")) {
            requireMethod(exchange, "POST");
            Map<String, Object> request = asMap(Json.parse(new String(body(exchange), StandardCharsets.UTF_8)));
            if (!spiSessions.containsKey(String.valueOf(request.get("sessionID")))) {
                send(exchange, 200, map("success", false, "message", "Unknown session", "errorCode", 403L));
            } else if (!(request.get("talrerelFile") instanceof Map)) {
                send(exchange, 200, map("success", false, "message", "No project", "errorCode", 400L));
            } else {
                String id = "P" + (projects.size() + 1);
                projects.add(map("projectID", id, "body", request.get("talrerelFile")));
                send(exchange, 200, map("success", true, "projectID", id));
            }
        } else if (rest.isEmpty()) {
            // The page that the app opens for a project.
            Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
            String failure = checkSpiToken(first(query, "authToken"), first(query, "authClientId"), spi);
            boolean known = projects.stream().anyMatch(p -> asMap(p).get("projectID").equals(first(query, "projectID")));
            String html = "<html><body>" + (failure != null ? failure : known
                    ? "Project " + first(query, "projectID") : "Unknown project") + "</body></html>";
            byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(failure == null && known ? 200 : 403, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            throw new HttpError(404, "No SPI path " + rest);
        }
    }

    /** The path of the SPI service on its host, "" or ending with a slash. */
    private static String spiPath(Map<String, Object> spi) {
        Object path = spi.get("path");
        return path == null ? "" : String.valueOf(path);
    }

    /** Decrypts "date|login|password|" with the key of spi.json; null when it is accepted. */
    private static String checkSpiToken(String token, Object clientId, Map<String, Object> spi) {
        if (clientId == null || !String.valueOf(clientId).trim().equals(String.valueOf(spi.get("client_id")))) {
            return "Unknown client";
        }
        String clear;
        try {
            String base64 = token.replace('-', '+').replace('_', '/').replace(',', '=').replaceAll("\\s", "");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Base64.getDecoder().decode(String.valueOf(spi.get("key"))), "AES"),
                    new IvParameterSpec(Base64.getDecoder().decode(String.valueOf(spi.get("iv")))));
            clear = new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "Unreadable token";
        }
        String[] fields = clear.split("\\|", -1);
        if (fields.length < 3) return "Malformed token";
        try {
            long time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(fields[0]).getTime();
            if (Math.abs(System.currentTimeMillis() - time) > 24L * 3600L * 1000L) return "Expired token";
        } catch (ParseException e) {
            return "Malformed token date";
        }
        if (!fields[1].equals(spi.get("login")) || !fields[2].equals(spi.get("password"))) {
            return "Bad login or password";
        }
        return null;
    }

    // ---------------------------------------------------------------- state, for tests

    private void state(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/_server/uploads/")) {
            file(exchange, uploads, path.substring("/_server/uploads/".length()));
            return;
        }
        send(exchange, 200, map("download_complete_events", (long) downloadCompleteEvents.get(),
                "analytics_lines", (long) analyticsLines.get(),
                "uploads", (long) uploadCount.get(),
                "quotes", new ArrayList<>(quotes),
                "projects", new ArrayList<>(projects)));
    }

    // ---------------------------------------------------------------- helpers

    private static void requireMethod(HttpExchange exchange, String method) {
        if (!exchange.getRequestMethod().equalsIgnoreCase(method)) {
            throw new HttpError(405, method + " expected");
        }
    }

    private static String origin(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return form;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private Object read(String relative) {
        Path file = data.resolve(relative);
        if (!Files.isRegularFile(file)) return null;
        try {
            return Json.parse(Files.readString(file));
        } catch (IOException e) {
            throw new HttpError(500, e.toString());
        }
    }

    private Map<String, Object> readObject(String relative) {
        Object value = read(relative);
        return value == null ? null : asMap(value);
    }

    private List<Object> readArray(String relative) {
        Object value = read(relative);
        return value == null ? null : asList(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        if (!(value instanceof Map)) throw new HttpError(400, "A JSON object was expected");
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        if (!(value instanceof List)) throw new HttpError(400, "A JSON array was expected");
        return (List<Object>) value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String message) {
        return map("error", message);
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = Json.write(json).getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers (Long or Double), booleans, null. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            json.skip();
            Object value = json.value();
            json.skip();
            if (json.pos != text.length()) throw new HttpError(400, "Trailing characters in JSON at " + json.pos);
            return value;
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        }

        private char peek() {
            if (pos >= text.length()) throw new HttpError(400, "Unexpected end of JSON");
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) throw new HttpError(400, "'" + c + "' expected in JSON at " + pos);
            pos++;
        }

        private Object value() {
            char c = peek();
            switch (c) {
                case '{': {
                    pos++;
                    Map<String, Object> map = new LinkedHashMap<>();
                    skip();
                    if (peek() == '}') {
                        pos++;
                        return map;
                    }
                    while (true) {
                        skip();
                        String key = string();
                        skip();
                        expect(':');
                        skip();
                        map.put(key, value());
                        skip();
                        if (peek() == ',') {
                            pos++;
                        } else {
                            expect('}');
                            return map;
                        }
                    }
                }
                case '[': {
                    pos++;
                    List<Object> list = new ArrayList<>();
                    skip();
                    if (peek() == ']') {
                        pos++;
                        return list;
                    }
                    while (true) {
                        skip();
                        list.add(value());
                        skip();
                        if (peek() == ',') {
                            pos++;
                        } else {
                            expect(']');
                            return list;
                        }
                    }
                }
                case '"':
                    return string();
                default:
                    if (text.startsWith("true", pos)) {
                        pos += 4;
                        return Boolean.TRUE;
                    }
                    if (text.startsWith("false", pos)) {
                        pos += 5;
                        return Boolean.FALSE;
                    }
                    if (text.startsWith("null", pos)) {
                        pos += 4;
                        return null;
                    }
                    return number();
            }
        }

        /** Raw control characters inside strings are kept (the app may send a wrapped base64 line). */
        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = peek();
                pos++;
                if (c == '"') return sb.toString();
                if (c == '\\') {
                    char e = peek();
                    pos++;
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        private Object number() {
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
            String n = text.substring(start, pos);
            if (n.isEmpty()) throw new HttpError(400, "Bad JSON value at " + start);
            if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.parseDouble(n);
            return Long.parseLong(n);
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    switch (c) {
                        case '"': sb.append("\\\""); break;
                        case '\\': sb.append("\\\\"); break;
                        case '\n': sb.append("\\n"); break;
                        case '\r': sb.append("\\r"); break;
                        case '\t': sb.append("\\t"); break;
                        default:
                            if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                            else sb.append(c);
                    }
                }
                sb.append('"');
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                sb.append(value);
            }
        }
    }
}
