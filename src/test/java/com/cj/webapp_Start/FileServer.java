/*
 * Serves byte arrays that a test registers by path on a free loopback port. Each request is
 * handled on a pooled thread, supports HEAD and an open-ended Range, and streams its body in 1 KiB
 * chunks with an optional pause after each. That lets download tests watch progress, resume a
 * download and run several downloads at once.
 */
package com.cj.webapp_Start;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A loopback HTTP server for download tests: the files the test puts, each sent slowly if asked, with requests served side by side. */
public class FileServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Integer> slow = new ConcurrentHashMap<>();
    private final ExecutorService requests = Executors.newCachedThreadPool();

    public FileServer() throws IOException {
        // Port 0 lets the system pick a free port, which put() reads back into each url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is used, so a query string does not change which file is served.
            byte[] file = files.get(exchange.getRequestURI().getPath());
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the start of "bytes=N-" is used: "bytes=2048-" on a 5000-byte file sends 2952
            // bytes with "bytes 2048-4999/5000" and status 206.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            byte[] body = java.util.Arrays.copyOfRange(file, from, file.length);
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            }
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            // HEAD passes -1 so no body is sent, while the Content-Length header set above still
            // gives the size.
            exchange.sendResponseHeaders(range == null ? 200 : 206, head ? -1 : body.length);
            int pause = slow.getOrDefault(exchange.getRequestURI().getPath(), 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // With a pause of 100 ms, a 5000-byte file goes out as five flushed chunks over
                // about half a second.
                for (int i = 0; i < body.length && !head; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (InterruptedException | IOException ignored) {
            }
        });
        // The cached pool gives every request its own thread, so one slow download does not hold
        // up others.
        server.setExecutor(requests);
        server.start();
    }

    /** Serves body at path; with pauseMillis, each KiB waits that long. Returns the url. */
    public String put(String path, byte[] body, int pauseMillis) {
        // Putting the same path again replaces both its bytes and its pause.
        files.put(path, body);
        slow.put(path, pauseMillis);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
        // Interrupting the pool wakes handlers that are sleeping between chunks, and their catch
        // ends the response.
        requests.shutdownNow();
    }
}
