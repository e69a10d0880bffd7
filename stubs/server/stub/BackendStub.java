package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (ApiService, base URL https://api.example/ in the app), which
 * can't be had here: a small HTTP server on this machine that keeps its state in memory, seeded
 * from the JSON files in stubs/server/data (each a JSON object; their keys are merged). Each
 * *Routes class serves the calls of one part of the app. Calls that carry
 * "Authorization: Token token=...,mobile_number=..." are answered for a mobile number the data
 * knows, 401 otherwise.
 *
 * Run: java ... stub.BackendStub [port] (or -Dstub.port=...); tests use {@link #start(int)} with port 0.
 */
public class BackendStub {

    /** Serves one matched call. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final Pattern MOBILE_NUMBER = Pattern.compile("mobile_number=([^,\\s]+)");

    public final Gson gson = new Gson();
    /** The seed data, changed in place by the calls. */
    public final JsonObject data = new JsonObject();
    /** Every call received, as "METHOD /path?query", for tests to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final List<Object[]> routes = new ArrayList<>();
    private HttpServer server;

    public BackendStub() throws IOException {
        File dir = new File("stubs/server/data");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no stub data in " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            JsonObject part = JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
        AppuserRoutes.register(this);
        BookingRoutes.register(this);
        ReportRoutes.register(this);
        BroadcastRoutes.register(this);
        InfoCenterRoutes.register(this);
        PaymentLinkRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one). */
    public static BackendStub start(int port) throws IOException {
        BackendStub stub = new BackendStub();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::dispatch);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8080));
        System.out.println("backend stub: " + stub.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's ApiClient takes (system property api.base.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Serves METHOD calls whose path matches the whole pattern; a leading "api/v1/{locale}/" is
     * written as "(?<locale>[a-z_-]+)" by the route.
     */
    public void route(String method, String pathPattern, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(pathPattern), handler});
    }

    /** The appuser the data holds for this mobile number, or null. */
    public JsonObject findAppuser(String mobileNumber) {
        for (JsonElement user : data.getAsJsonArray("appusers")) {
            if (user.getAsJsonObject().get("mobile_number").getAsString().equals(mobileNumber)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** How many items a page of a paged list holds. */
    public static final int PAGE_SIZE = 10;

    /** Page `page` (from 1) of the items, under `key`, with the list's pagination. */
    public static JsonObject page(List<? extends JsonElement> items, String key, int page) {
        JsonArray shown = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            shown.add(items.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_count", items.size());
        JsonObject body = new JsonObject();
        body.add(key, shown);
        body.add("pagination", pagination);
        return body;
    }

    /** The object of the list whose "id" is this number, or null. */
    public static JsonObject find(JsonArray list, int id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** One more than the largest "id" of the list (1 for an empty list). */
    public static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement item : list) {
            max = Math.max(max, item.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /** The array under this key of the data, made empty if it is missing. */
    public JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            for (Object[] route : routes) {
                Matcher matcher = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(exchange.getRequestMethod()) && matcher.matches()) {
                    ((Handler) route[2]).handle(new Call(this, exchange, matcher));
                    return;
                }
            }
            new Call(this, exchange, null).error(404, "not found");
        } catch (RuntimeException e) {
            new Call(this, exchange, null).error(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** One call: its path parts, query, body and caller, and the ways to answer it. */
    public static class Call {
        public final BackendStub stub;
        public final HttpExchange exchange;
        private final Matcher matcher;
        private byte[] body;

        Call(BackendStub stub, HttpExchange exchange, Matcher matcher) {
            this.stub = stub;
            this.exchange = exchange;
            this.matcher = matcher;
        }

        /** A named group of the route's pattern. */
        public String path(String group) {
            return matcher.group(group);
        }

        /** The first value of a query parameter, or null. */
        public String query(String name) {
            List<String> values = queryAll(name);
            return values.isEmpty() ? null : values.get(0);
        }

        public List<String> queryAll(String name) {
            List<String> values = new ArrayList<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                        values.add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                    }
                }
            }
            return values;
        }

        /** A whole-number query parameter, or the default when it is missing. */
        public int queryInt(String name, int fallback) {
            String value = query(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        public byte[] bodyBytes() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        public JsonObject bodyJson() throws IOException {
            String text = new String(bodyBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /**
         * The appuser named by the Authorization header's mobile_number; answers 401 and returns
         * null when the header is missing or names no appuser of the data.
         */
        public JsonObject requireUser() throws IOException {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher number = MOBILE_NUMBER.matcher(header == null ? "" : header);
            JsonObject user = number.find() ? stub.findAppuser(number.group(1)) : null;
            if (user == null) {
                error(401, "unauthorized");
            }
            return user;
        }

        public void json(int status, Object value) throws IOException {
            send(status, "application/json", stub.gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public void error(int status, String message) throws IOException {
            Map<String, String> error = new LinkedHashMap<>();
            error.put("error", message);
            json(status, error);
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}
