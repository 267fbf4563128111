/*
 * Replacement of the app's backend (AppConst's servers, not reachable here) for runs and tests.
 * Answers the app's requests from the data file (system property xblmagic.backend.data, default
 * stubs/backend-data.json) and serves the files of the media folder next to it under /media/.
 * Strings in the data that start with "media/" are answered as URLs on this server.
 */
package com.youban.xblmagic.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    private static final String EXIT_PATH = "/xblbase/xbl_AR_exit_buttom_recommand.php";
    private static final String EXIT_APP_PATH = "/xblbase/exit_app.php";

    private static HttpServer server;
    private static JsonObject data;
    private static File mediaDir;
    private static String base;

    public static synchronized String start(int port) {
        File file = new File(System.getProperty("xblmagic.backend.data", "stubs/backend-data.json"));
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mediaDir = new File(file.getAbsoluteFile().getParentFile(), "media");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm("POST".equals(exchange.getRequestMethod())
                ? body : exchange.getRequestURI().getRawQuery());
        JsonObject out = new JsonObject();
        if (path.equals("/daoliu/recommend")) {
            out.add("info", resolve(data.get("recommend")));
        } else if (path.equals("/videosource/getAlbumInfo")) {
            JsonElement songs = data.getAsJsonObject("albums").get(String.valueOf(form.get("setid")));
            JsonObject result = new JsonObject();
            result.add("resList", songs != null ? resolve(songs) : new JsonArray());
            out.add("result", result);
        } else if (path.equals("/common/adswitch")) {
            JsonElement publish = data.getAsJsonObject("adswitch").get(String.valueOf(form.get("app")));
            JsonObject adInfo = new JsonObject();
            adInfo.addProperty("publish", publish != null ? publish.getAsString() : "0");
            JsonObject list = new JsonObject();
            list.add("adInfo", adInfo);
            out.add("list", list);
        } else if (path.equals(EXIT_PATH)) {
            // The body is JSON {"module": ...}; the answer names where that module's app is read.
            String module = JsonParser.parseString(body).getAsJsonObject().get("module").getAsString();
            if (!data.getAsJsonObject("exitRecommend").has(module)) {
                send(exchange, 200, "application/json; charset=utf-8", new byte[0]);
                return;
            }
            out.addProperty("module", module);
            out.addProperty("url", base + EXIT_APP_PATH + "?module=" + module);
        } else if (path.equals(EXIT_APP_PATH)) {
            JsonElement app = data.getAsJsonObject("exitRecommend").get(String.valueOf(form.get("module")));
            if (app == null) {
                send(exchange, 200, "application/json; charset=utf-8", new byte[0]);
                return;
            }
            out = resolve(app).getAsJsonObject();
        } else {
            String name = path.startsWith("/media/") ? path.substring(7) : "";
            File file = new File(mediaDir, name);
            if (name.isEmpty() || name.contains("/") || !file.isFile()) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
            }
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonElement resolve(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), resolve(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(resolve(item));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("media/")) {
            return new JsonPrimitive(base + "/" + element.getAsString());
        }
        return element;
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
