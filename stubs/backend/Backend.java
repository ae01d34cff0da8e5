/*
 * Stand-in for the maker's backend, a server that can't be had: a loopback HTTP server (the JDK's
 * own) that answers the app's calls from the data file it is given (backend.json beside this file),
 * read anew on every call, and serves the files of the folder "files" next to that data file.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Each request rereads and parses the data file, so a missing key or bad JSON fails only that
 * request: the handler in start turns any exception into a 500 whose body is the exception's text.
 * A path with no case of its own falls to the file branch, which answers 404 unless it names a
 * file under "files".
 */
public class Backend {

    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String body;
        switch (path) {
            case "/ping":
                body = "ok";
                break;
            case "/applet/setup":
                body = json.get("setup").toString();
                break;
            case "/app/config": {
                JsonObject config = new JsonObject();
                config.add("config", json.get("config"));
                config.add("ad", json.get("ad"));
                body = config.toString();
                break;
            }
            case "/app/version":
                body = json.get("version").toString();
                break;
            case "/app/splash": {
                String name = json.getAsJsonObject("splash").get("name").getAsString();
                JsonObject splash = new JsonObject();
                splash.addProperty("name", name);
                splash.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + name);
                body = splash.toString();
                break;
            }
            case "/ad/poster": {
                // the ads of the placement type the app asks for: {"data": {"adPlacementType": n}, ...}
                String type = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("data").get("adPlacementType").getAsString();
                JsonObject posters = new JsonObject();
                posters.add("data", json.getAsJsonObject("posters").has(type) ? json.getAsJsonObject("posters").get(type) : new com.google.gson.JsonArray());
                body = posters.toString();
                break;
            }
            default:
                File file = new File(new File(data.getParentFile(), "files"), path.replaceFirst("^/files/", ""));
                if (path.startsWith("/files/") && file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
        }
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
