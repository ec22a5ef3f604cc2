// Stand-in for the app's API server: a small HTTP server on loopback that serves the two calls
// WidgetApi makes and the images their answers point to. The answers are computed from a data file
// (api-data.json beside this file), read again on every request, so edits show at once.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ApiServer {
    private static final String DEPARTMENTS = "/api/v1/user-app-departments/departments-by-device-id/";
    private static final String NEWS = "/api/v1/news-and-announcements/news-detail-by-identifier/";

    private final Path data;
    private final HttpServer http;

    /** Starts on 127.0.0.1, on a free port. */
    public ApiServer(Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The endpoint as the Flutter side stores it, with its trailing slash. */
    public String endpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            Path image = data.resolveSibling(path.substring(1));
            boolean found = Files.isRegularFile(image);
            // Not image/*: under the JVM, URL.getContent() of an image/* answer is no InputStream.
            send(exchange, found ? 200 : 404, "application/octet-stream", found ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        JsonObject all = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject device = null;
        boolean knownToken = false;
        for (JsonElement element : all.getAsJsonArray("devices")) {
            JsonObject candidate = element.getAsJsonObject();
            knownToken |= candidate.get("token").getAsString().equals(token);
            if (path.equals(DEPARTMENTS + candidate.get("deviceId").getAsString())) {
                device = candidate;
            }
        }
        if (path.startsWith(DEPARTMENTS)) {
            if (device == null || !device.get("token").getAsString().equals(token)) {
                send(exchange, 401, "application/json", new byte[0]);
                return;
            }
            JsonArray departments = new JsonArray();
            for (JsonElement identifier : device.getAsJsonArray("departments")) {
                JsonObject department = department(all, identifier.getAsString());
                if (department != null) {
                    JsonObject answer = new JsonObject();
                    answer.add("identifier", department.get("identifier"));
                    answer.add("fireDepartmentName", department.get("fireDepartmentName"));
                    if (department.has("logo")) {
                        answer.addProperty("logo", endpoint() + "images/" + department.get("logo").getAsString());
                    }
                    departments.add(answer);
                }
            }
            sendJson(exchange, departments);
        } else if (path.startsWith(NEWS) && path.endsWith("/0")) {
            if (!knownToken) {
                send(exchange, 401, "application/json", new byte[0]);
                return;
            }
            JsonObject department = department(all, path.substring(NEWS.length(), path.length() - 2));
            JsonArray news = new JsonArray();
            if (department != null) {
                for (JsonElement element : department.getAsJsonArray("news")) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject answer = new JsonObject();
                    answer.add("_id", item.get("_id"));
                    answer.add("title", item.get("title"));
                    answer.add("date", item.get("date"));
                    if (item.has("image")) {
                        JsonObject image = new JsonObject();
                        image.addProperty("url", endpoint() + "images/" + item.get("image").getAsString());
                        answer.add("firstImage", image);
                    }
                    news.add(answer);
                }
            }
            JsonObject body = new JsonObject();
            body.add("newsAnnouncements", news);
            sendJson(exchange, body);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static JsonObject department(JsonObject all, String identifier) {
        for (JsonElement element : all.getAsJsonArray("departments")) {
            if (element.getAsJsonObject().get("identifier").getAsString().equals(identifier)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
