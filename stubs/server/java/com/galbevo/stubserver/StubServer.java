/*
 * Stand-in for the app's backend, which can't be had: a small working server on this machine
 * (JDK HttpServer and Gson). Its state is loaded from seed.json beside it; each module's
 * endpoints are registered by its *Api class and do the real work on that state.
 */
package com.galbevo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int OK = 200;
    public static final int FAIL = 500;
    public static final int NOT_LOGGED_IN = 401;

    /** One endpoint: the data it answers with, or an ApiError. */
    public interface Handler {
        Object handle(Call call);
    }

    /** A failed request: the code and message the app shows. */
    public static final class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public ApiError(String msg) {
            this(FAIL, msg);
        }
    }

    /** One request: its JSON body (or form fields), uploaded files and the merchant it acts for. */
    public static final class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, byte[]> files;
        public final JsonObject merchant;

        Call(String path, JsonObject body, Map<String, byte[]> files, JsonObject merchant) {
            this.path = path;
            this.body = body;
            this.files = files;
            this.merchant = merchant;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        public int integer(String key, int def) {
            String s = str(key);
            return s.isEmpty() ? def : (int) Double.parseDouble(s);
        }
    }

    private static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    public final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private JsonObject state;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        reset();
    }

    /** Starts a server on [port] (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seed: state, endpoints, sessions, uploads and the request log. */
    public synchronized void reset() {
        routes.clear();
        AppApi.register(this);
        AuthApi.register(this);
        TradeApi.register(this);
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            state = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sessions.clear();
        stored.clear();
        requests.clear();
    }

    /** The live state (a copy of the seed that the endpoints change). */
    public JsonObject state() {
        return state;
    }

    /** The paths requested so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void route(String path, boolean needsLogin, Handler handler) {
        routes.put(path, new Route(needsLogin, handler));
    }

    /** The seed merchant with this phone, or null. */
    public synchronized JsonObject merchant(String phone) {
        for (JsonElement m : state.getAsJsonArray("merchants")) {
            if (m.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a session for the merchant and returns its token. */
    public synchronized String login(JsonObject merchant) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, merchant);
        return token;
    }

    /** Ends every session of the merchant. */
    public synchronized void logout(JsonObject merchant) {
        sessions.values().removeIf(m -> m == merchant);
    }

    /** Keeps an uploaded file and returns the path it is served under. */
    public synchronized String store(String name, byte[] data) {
        String path = "files/" + UUID.randomUUID() + "_" + name;
        stored.put(path, data);
        return path;
    }

    public synchronized byte[] stored(String path) {
        return stored.get(path.startsWith("/") ? path.substring(1) : path);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        requests.add(path);
        byte[] raw = readAll(ex.getRequestBody());
        byte[] file;
        synchronized (this) {
            file = stored.get(path);
        }
        if (file != null) {
            send(ex, 200, file);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Route route;
            JsonObject merchant;
            synchronized (this) {
                route = routes.get(path);
                merchant = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
            }
            if (route == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            if (route.needsLogin && merchant == null) {
                throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
            }
            Map<String, byte[]> files = new HashMap<>();
            JsonObject body = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), raw, files);
            Object data;
            synchronized (this) {
                data = route.handler.handle(new Call(path, body, files, merchant));
            }
            answer.put("code", OK);
            answer.put("msg", "成功");
            answer.put("data", data);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        }
        send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject parseBody(String type, byte[] raw, Map<String, byte[]> files) {
        if (type != null && type.startsWith("multipart/form-data")) {
            return Multipart.parse(type, raw, files);
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? new Gson().fromJson(text, JsonObject.class) : new JsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
