package com.cj.webapp_Start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import backend.Backend;

/**
 * A test that runs the app as the start command does, to the applet page, and calls the page's
 * plug-ins as the page does.
 */
public abstract class AppletTest {
    protected final List<String> out = Collections.synchronizedList(new ArrayList<>());
    protected final AppHost host = new AppHost(out::add, AppHost.Permissions.GRANT);
    private HttpServer backend;

    @Before
    public void startApplet() throws Exception {
        backend = Backend.start(18930, new File("stubs/backend/backend.json"));
        host.launch();
        assertTrue(out.toString(), host.waitFor(() -> host.fragment() != null, 20000));
    }

    @After
    public void stopApplet() {
        host.close();
        backend.stop(0);
    }

    /** The first line after the call that answers target.method; its "answer" (or "error"). */
    protected JsonElement call(String target, String method, String args) {
        int from = out.size();
        host.page("[\"" + target + "\",\"" + method + "\"," + args + "]");
        JsonObject line = awaitLine(from, l -> (target + "." + method).equals(text(l, "to")), 10000);
        return line.has("answer") ? line.get("answer") : line.get("error");
    }

    /** The first page line from index from on that matches, waiting up to timeoutMillis. */
    protected JsonObject awaitLine(int from, Predicate<JsonObject> match, long timeoutMillis) {
        JsonObject[] found = new JsonObject[1];
        host.waitFor(() -> {
            for (int i = from; i < out.size(); i++) {
                String line = out.get(i);
                if (line.startsWith("{")) {
                    JsonObject json = JsonParser.parseString(line).getAsJsonObject();
                    if (match.test(json)) {
                        found[0] = json;
                        return true;
                    }
                }
            }
            return false;
        }, timeoutMillis);
        assertNotNull("no such line in " + out, found[0]);
        return found[0];
    }

    protected static String text(JsonObject line, String key) {
        return line.has(key) && line.get(key).isJsonPrimitive() ? line.get(key).getAsString() : null;
    }
}
