package com.alvatix.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (not reachable here), on the JDK's HTTP server at 127.0.0.1: the
 * endpoints that the app calls, over data it keeps and changes on posts.
 * <ul>
 * <li>GET /list/... : a page of the list at that path (and "id" query), from "offset", "size" cards;
 * answers {card, clear, nextOffset}.</li>
 * <li>POST /v1/history/add (url, title), /v1/history/remove (url...), /v1/history/clear.</li>
 * <li>POST /v1/favorites/add (type Video|Playlist, key, title), /v1/favorites/remove (type, key...),
 * /v1/favorites/clear (type).</li>
 * <li>POST /v1/follow (userId): the creator is followed (recommend list and /list/self/following).</li>
 * <li>GET /v1/account, POST /v1/account (fields to change): the account.</li>
 * <li>POST /v1/share/generate (JSON with originUrl): a short link /s/N, which redirects there.</li>
 * <li>POST /v1/push/token (token); GET and POST (JSON) of /v1/push/config, /v1/upgrade/self,
 * /v1/upgrade/latest, /v1/home/pop (the start-up pop) and /v1/content/config (the content settings):
 * the documents last posted.</li>
 * <li>GET /v1/music/meta (title, artist): the tag candidates of the seeded list "/v1/music/meta"
 * whose title, and artist when given, hold those asked for (ignoring case).</li>
 * <li>GET /plugins/NAME: the plugin package last posted there; the torrent one starts as a package
 * naming the stand-in engine (com.alvatix.torrent.TorrentEngine in stubs/).</li>
 * </ul>
 * Start: java com.alvatix.server.AppServer [port] [seed.json], where seed.json maps list paths to
 * card arrays and document paths to documents; then point the app's API host
 * (Config.setCustomApiUrl) at the printed URL.
 */
public class AppServer implements HttpHandler {
    static final String HISTORY = "/list/self/history";
    static final String LOVED_VIDEOS = "/list/self/loved/videos";
    static final String LOVED_SNAPLISTS = "/list/self/loved/snaplists";
    static final String FOLLOWING = "/list/self/following";
    static final String RECOMMENDED = "/list/creator/recommend/silent";
    static final int KEY = 6;
    static final int TITLE = 1;
    static final int USER_ID = 20028;
    static final int FOLLOWED = 20027;

    private final HttpServer server;
    private final Map<String, List<JsonObject>> lists = new HashMap<>();
    private final Map<String, JsonElement> documents = new HashMap<>();
    private final List<String> shortLinks = new ArrayList<>();
    private final List<String> pushTokens = new ArrayList<>();
    private final Map<String, byte[]> plugins = new HashMap<>();
    private JsonObject account = new JsonObject();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        plugins.put("/plugins/torrent", "torrent plugin: stand-in engine com.alvatix.torrent.TorrentEngine\n".getBytes(StandardCharsets.UTF_8));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.seed(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8));
        }
        System.out.println(server.url());
    }

    /** The base URL to give the app's API-host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Adds the lists of a JSON object {"/list/path": [card, ...], ...}; a path given an object
     * (such as "/v1/home/pop") serves that document.
     */
    public synchronized void seed(String json) {
        for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(json).getAsJsonObject().entrySet()) {
            if (entry.getValue().isJsonObject()) {
                documents.put(entry.getKey(), entry.getValue());
                continue;
            }
            for (JsonElement card : entry.getValue().getAsJsonArray()) {
                list(entry.getKey()).add(card.getAsJsonObject());
            }
        }
    }

    /** A card: its kind, title (annotation 1), key (annotation 6) and action. */
    public static JsonObject card(int cardId, String title, String key, String action) {
        JsonObject card = new JsonObject();
        card.addProperty("cardId", cardId);
        if (action != null) {
            card.addProperty("action", action);
        }
        JsonArray annotations = new JsonArray();
        annotations.add(annotation(TITLE, title, null));
        annotations.add(annotation(KEY, key, null));
        card.add("annotation", annotations);
        return card;
    }

    public static JsonObject annotation(int id, String value, Integer intValue) {
        JsonObject annotation = new JsonObject();
        annotation.addProperty("annotationId", id);
        if (value != null) {
            annotation.addProperty("stringValue", value);
        }
        if (intValue != null) {
            annotation.addProperty("intValue", intValue);
        }
        return annotation;
    }

    public synchronized void addCard(String listPath, JsonObject card) {
        list(listPath).add(card);
    }

    /** The cards of the list now (a copy). */
    public synchronized List<JsonObject> cards(String listPath) {
        return new ArrayList<>(list(listPath));
    }

    public synchronized JsonObject account() {
        return account.deepCopy();
    }

    public synchronized List<String> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> list = lists.get(key);
        if (list == null) {
            list = new ArrayList<>();
            lists.put(key, list);
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseForm(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            String body = post ? read(exchange.getRequestBody()) : "";
            synchronized (this) {
                if (path.startsWith("/list/")) {
                    String id = first(query, "id");
                    answer(exchange, 200, page(id == null ? path : path + "?id=" + id, first(query, "offset"), first(query, "size")));
                } else if (path.startsWith("/s/")) {
                    int index = Integer.parseInt(path.substring(3));
                    exchange.getResponseHeaders().add("Location", shortLinks.get(index));
                    answer(exchange, 302, null);
                } else if (path.startsWith("/plugins/")) {
                    if (post) {
                        plugins.put(path, body.getBytes(StandardCharsets.UTF_8));
                    }
                    byte[] plugin = plugins.get(path);
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(plugin == null ? 404 : 200, plugin == null ? -1 : plugin.length);
                    if (plugin != null) {
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(plugin);
                        }
                    }
                    exchange.close();
                } else if (post) {
                    answer(exchange, 200, post(path, body, exchange.getRequestHeaders().getFirst("Content-Type")));
                } else if (path.equals("/v1/account")) {
                    answer(exchange, 200, account);
                } else if (path.equals("/v1/music/meta")) {
                    answer(exchange, 200, musicMeta(first(query, "title"), first(query, "artist")));
                } else {
                    JsonElement document = documents.get(path);
                    answer(exchange, document == null ? 404 : 200, document);
                }
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, null);
        }
    }

    private JsonElement post(String path, String body, String contentType) {
        Map<String, List<String>> form = contentType != null && contentType.startsWith("application/json")
                ? new HashMap<String, List<String>>() : parseForm(body);
        switch (path) {
            case "/v1/history/add":
                remove(HISTORY, form.get("url"));
                list(HISTORY).add(0, card(15, first(form, "title"), first(form, "url"), first(form, "url")));
                break;
            case "/v1/history/remove":
                remove(HISTORY, form.get("url"));
                break;
            case "/v1/history/clear":
                list(HISTORY).clear();
                break;
            case "/v1/favorites/add":
                boolean video = "Video".equals(first(form, "type"));
                list(video ? LOVED_VIDEOS : LOVED_SNAPLISTS).add(0,
                        card(video ? 15 : 16, first(form, "title"), first(form, "key"), first(form, "action")));
                break;
            case "/v1/favorites/remove":
                remove(lovedList(form), form.get("key"));
                break;
            case "/v1/favorites/clear":
                list(lovedList(form)).clear();
                break;
            case "/v1/follow":
                follow(first(form, "userId"));
                break;
            case "/v1/account":
                for (Map.Entry<String, List<String>> field : form.entrySet()) {
                    account.addProperty(field.getKey(), field.getValue().get(0));
                }
                return account;
            case "/v1/share/generate":
                JsonObject request = new JsonParser().parse(body).getAsJsonObject();
                shortLinks.add(request.get("originUrl").getAsString());
                JsonObject link = new JsonObject();
                link.addProperty("shortenUrl", url() + "s/" + (shortLinks.size() - 1));
                return link;
            case "/v1/push/token":
                pushTokens.add(first(form, "token") != null ? first(form, "token") : body);
                break;
            default:
                JsonElement document = new JsonParser().parse(body);
                documents.put(path, document);
                return document;
        }
        return new JsonObject();
    }

    private JsonArray musicMeta(String title, String artist) {
        JsonArray found = new JsonArray();
        for (JsonObject candidate : list("/v1/music/meta")) {
            if (holds(candidate, "title", title) && holds(candidate, "artist", artist)) {
                found.add(candidate);
            }
        }
        return found;
    }

    private static boolean holds(JsonObject candidate, String field, String asked) {
        return asked == null || asked.isEmpty() || (candidate.has(field)
                && candidate.get(field).getAsString().toLowerCase().contains(asked.toLowerCase()));
    }

    private String lovedList(Map<String, List<String>> form) {
        return "Video".equals(first(form, "type")) ? LOVED_VIDEOS : LOVED_SNAPLISTS;
    }

    /** Marks userId followed on the recommended cards and adds it to the following list once. */
    private void follow(String userId) {
        JsonObject creator = null;
        for (JsonObject card : list(RECOMMENDED)) {
            if (userId.equals(annotationValue(card, USER_ID))) {
                creator = card;
                for (JsonElement annotation : card.getAsJsonArray("annotation")) {
                    JsonObject value = annotation.getAsJsonObject();
                    if (value.get("annotationId").getAsInt() == FOLLOWED) {
                        value.addProperty("intValue", 1);
                    }
                }
            }
        }
        for (JsonObject card : list(FOLLOWING)) {
            if (userId.equals(annotationValue(card, USER_ID))) {
                return;
            }
        }
        JsonObject followed = creator != null ? creator.deepCopy() : card(17, userId, userId, null);
        if (creator == null) {
            followed.getAsJsonArray("annotation").add(annotation(USER_ID, userId, null));
        }
        list(FOLLOWING).add(followed);
    }

    private void remove(String listPath, List<String> keys) {
        if (keys == null) {
            return;
        }
        Iterator<JsonObject> cards = list(listPath).iterator();
        while (cards.hasNext()) {
            if (keys.contains(annotationValue(cards.next(), KEY))) {
                cards.remove();
            }
        }
    }

    private static String annotationValue(JsonObject card, int id) {
        if (!card.has("annotation")) {
            return null;
        }
        for (JsonElement annotation : card.getAsJsonArray("annotation")) {
            JsonObject value = annotation.getAsJsonObject();
            if (value.get("annotationId").getAsInt() == id && value.has("stringValue")) {
                return value.get("stringValue").getAsString();
            }
        }
        return null;
    }

    private JsonObject page(String listKey, String offset, String size) {
        List<JsonObject> cards = list(listKey);
        int from = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        int count = size == null ? 10 : Integer.parseInt(size);
        int to = Math.min(cards.size(), from + count);
        JsonObject page = new JsonObject();
        JsonArray array = new JsonArray();
        for (int i = Math.min(from, to); i < to; i++) {
            array.add(cards.get(i));
        }
        page.add("card", array);
        page.addProperty("clear", from == 0);
        if (to < cards.size()) {
            page.addProperty("nextOffset", String.valueOf(to));
        }
        return page;
    }

    private static String first(Map<String, List<String>> values, String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                List<String> list = values.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    values.put(name, list);
                }
                list.add(value);
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
