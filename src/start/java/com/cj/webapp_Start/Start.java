package com.cj.webapp_Start;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The start command: runs the backend stand-in, launches the app in Robolectric and drives its
 * applet page from standard input, one page call a line; prints each answer and event as a JSON
 * line, and what the user sees as "# " lines. Each line is taken once the app has been quiet for half
 * a second; after the end of input it runs on until it has been quiet for -Dquiet millis (3000).
 * A line ["app", action, argument] is the user's: back, pause, resume, dialog positive|negative.
 * -Dbackend.port (18930) and -Dbackend.data (stubs/backend/backend.json) set the backend stand-in;
 * -Doffline=true starts without network; -Dpermissions=grant|deny|deny_forever answers the prompt;
 * -Doverlay=deny refuses to let the app draw over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String EOF = "\u0000eof";
    private volatile long lastOutput = System.currentTimeMillis();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        HttpServer backend = Backend.start(Integer.getInteger("backend.port", 18930),
                new File(System.getProperty("backend.data", "stubs/backend/backend.json")));
        AppHost host = new AppHost(line -> {
            lastOutput = System.currentTimeMillis();
            System.out.println(line);
        }, AppHost.Permissions.valueOf(System.getProperty("permissions", "grant").toUpperCase()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        host.overlay = !"deny".equals(System.getProperty("overlay"));
        if (Boolean.getBoolean("offline")) {
            host.user("network", "off");
        }
        host.launch();
        long quiet = Long.getLong("quiet", 3000);
        boolean inputDone = false;
        while (!inputDone || System.currentTimeMillis() - lastOutput < quiet) {
            String line = inputDone ? null : lines.poll(10, TimeUnit.MILLISECONDS);
            if (EOF.equals(line)) {
                inputDone = true;
                lastOutput = System.currentTimeMillis();
            } else if (line != null) {
                // like a user, the next line comes once the app has settled
                long settle = System.currentTimeMillis() + 20000;
                while ((System.currentTimeMillis() - lastOutput < 500 || !host.launchSettled())
                        && System.currentTimeMillis() < settle) {
                    host.step(20);
                }
                JsonArray call = JsonParser.parseString(line).getAsJsonArray();
                if ("app".equals(call.get(0).getAsString())) {
                    host.user(call.get(1).getAsString(), call.size() > 2 ? call.get(2).getAsString() : null);
                } else {
                    host.page(line);
                }
            }
            host.step(20);
        }
        backend.stop(0);
    }
}
