/*
 * Replacement for the app's backend, which cannot be had (not the real server):
 * the server frame (HTTP, envelope, state from data.json, login and user info).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement for the app's backend, whose real server cannot be had: a loopback HTTP server
 * answering in the app's envelope {"code":0,"message":…,"data":…} (code 0 = success). Its state
 * is seeded from data.json (path in the system property baimi.server.data, by default
 * stubs/server/data.json) and kept in memory; every endpoint computes its answer from that state
 * and the request.
 *
 * An endpoint is one method taking a {@link Request} and returning the envelope's data (any value
 * Gson can write, or null; a byte[] is an image, sent without the envelope); throwing {@link ApiError} answers with an error envelope. Register it
 * in {@link #routes()} under its path from ApiService. Data lives in named JSON arrays
 * ({@link #table}); add an array to data.json to seed one.
 */
public final class BackendServer {

    /** One endpoint. */
    interface Endpoint {
        Object handle(Request request);
    }

    /** Answers with an error envelope carrying this code and message. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        ApiError(String message) {
            this(1, message);
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String name;
        final String filename;
        final byte[] bytes;

        Upload(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** One call: its query, form and multipart text fields in one map, its files and headers. */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Upload> uploads = new ArrayList<>();
        private final HttpExchange exchange;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The parameter, or null when absent. */
        String param(String name) {
            return params.get(name);
        }

        /** The parameter; absent or blank is bad input. */
        String required(String name) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) throw new ApiError("缺少参数" + name);
            return value;
        }

        int intParam(String name, int fallback) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) return fallback;
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("参数" + name + "不是数字");
            }
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject state;
    private final Map<String, Endpoint> routes = new HashMap<>();
    /** Last code sent to each phone. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Token of each session → user identifier. */
    private final Map<String, String> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public BackendServer() {
        String file = System.getProperty("baimi.server.data", "stubs/server/data.json");
        try {
            state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        routes();
    }

    /** The endpoint table: one line per path of ApiService, then one line per area class. */
    private void routes() {
        route("enter/sendcode", this::sendLoginCode);
        route("enter/login", this::login);
        route("user/info", this::userInfo);
        new WorkerEndpoints(this);
        new OrderEndpoints(this);
        new MainPersonEndpoints(this);
        new PartyEndpoints(this);
        new FreeEndpoints(this);
        new ShopEndpoints(this);
    }

    /** Registers the endpoint of a path; area classes (XxxEndpoints) call it from routes(). */
    void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /**
     * Listens on the loopback address (port 0 = any free one) and returns the base URL. Goods
     * seeded without a picture get the one served here for them.
     */
    public String start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::dispatch);
        http.start();
        String host = loopback.getHostAddress();
        if (host.contains(":")) host = "[" + host + "]";
        String base = "http://" + host + ":" + http.getAddress().getPort() + "/";
        for (JsonElement row : table("goods")) {
            JsonObject goods = row.getAsJsonObject();
            if (text(goods, "goods_img").isEmpty()) goods.addProperty("goods_img", base + "goods/picture.png");
        }
        return base;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    /** For tests: the last code sent to the phone, as the user would read it from the SMS. */
    public synchronized String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------- endpoints: login, user

    /** enter/sendcode: tel → a new 4-digit code for that phone; the data is an empty object (the app reads it as non-null). */
    private Object sendLoginCode(Request request) {
        String tel = request.required("tel");
        if (!tel.matches("1\\d{10}")) throw new ApiError("手机号格式不正确");
        smsCodes.put(tel, String.format("%04d", random.nextInt(10000)));
        return new JsonObject();
    }

    /**
     * enter/login: tel and the code last sent to it → a session token. A phone without a user
     * registers a new one; given openids are bound to the user.
     */
    private Object login(Request request) {
        String tel = request.required("tel");
        String code = request.required("code");
        if (!code.equals(smsCodes.get(tel))) throw new ApiError("验证码错误");
        smsCodes.remove(tel);
        JsonObject user = find(table("users"), "username", tel);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("identifier", String.valueOf(nextId(table("users"), "identifier")));
            user.addProperty("username", tel);
            user.addProperty("nickname", tel.substring(0, 3) + "****" + tel.substring(7));
            user.addProperty("sex", 0);
            user.addProperty("type", 1);
            user.addProperty("msg_status", 0);
            table("users").add(user);
        }
        for (String site : new String[]{"wx", "qq", "wb"}) {
            String openid = request.param(site + "_openid");
            if (openid != null && !openid.isEmpty()) user.addProperty(site + "_openid", openid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("identifier").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("user_token", token);
        return data;
    }

    /** user/info: the user of the token, with the user's own invite link. */
    private Object userInfo(Request request) {
        JsonObject user = currentUser(request).deepCopy();
        user.addProperty("popularize_url", ShopEndpoints.inviteLink(request, user));
        return user;
    }

    // ---------------------------------------------------------------- helpers for endpoints

    /** A new session token of the user. */
    String openSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("identifier").getAsString());
        return token;
    }

    /** The user whose token came in the user_token header; none is an error. */
    JsonObject currentUser(Request request) {
        String token = request.header("user_token");
        String id = token == null ? null : sessions.get(token);
        JsonObject user = id == null ? null : find(table("users"), "identifier", id);
        if (user == null) throw new ApiError(401, "请先登录");
        return user;
    }

    /** The named array of the state; created empty when the data file has none. */
    JsonArray table(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** The first row whose key has this value (compared as text), or null. */
    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The field's value as text, "" when it is absent or null. */
    static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    /** The current time in the app's form, yyyy-MM-dd HH:mm:ss. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** One more than the largest numeric value of the key, 1 for an empty array. */
    static long nextId(JsonArray rows, String key) {
        long max = 0;
        for (JsonElement row : rows) {
            JsonElement field = row.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull()) max = Math.max(max, field.getAsLong());
        }
        return max + 1;
    }

    /**
     * One page of the rows in the shape of MultiPageEntity, from the request's page (from 1) and
     * limit (default 10).
     */
    static JsonObject page(JsonArray rows, Request request) {
        int page = Math.max(1, request.intParam("page", 1));
        int limit = Math.max(1, request.intParam("limit", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) list.add(rows.get(i));
        JsonObject pager = new JsonObject();
        pager.addProperty("page", page);
        pager.addProperty("page_size", limit);
        JsonObject result = new JsonObject();
        result.add("page", pager);
        result.add("list", list);
        return result;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Endpoint endpoint = routes.get(path);
        JsonObject envelope = new JsonObject();
        int status = 200;
        try {
            if (endpoint == null) {
                status = 404;
                throw new ApiError(404, "no endpoint " + path);
            }
            Request request = new Request(exchange);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            parseBody(exchange, request);
            Object data = endpoint.handle(request);
            if (data instanceof byte[]) { // an image, served as it is
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, ((byte[]) data).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write((byte[]) data);
                }
                return;
            }
            envelope.addProperty("code", 0);
            envelope.addProperty("message", "成功");
            envelope.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        } catch (ApiError e) {
            envelope.addProperty("code", e.code);
            envelope.addProperty("message", e.getMessage());
            envelope.add("data", JsonNull.INSTANCE);
        }
        byte[] bytes = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseBody(HttpExchange exchange, Request request) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || body.length == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.UTF_8), request);
        }
    }

    /** Text parts go to params, parts with a filename to uploads. */
    private static void parseMultipart(byte[] body, byte[] delimiter, Request request) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // the CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int split = indexOf(body, headerEnd, partStart);
            String headers = new String(body, partStart, split - partStart, StandardCharsets.UTF_8);
            int contentStart = split + headerEnd.length;
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, next - 2);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename == null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                request.uploads.add(new Upload(name, filename, content));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
