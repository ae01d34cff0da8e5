/*
 * Drives the page's "videoDownload" plug-in end to end against a loopback HTTP server and a small
 * FTP server, both serving random bytes kept in files. The HTTP server holds the request for
 * /a/seg1.ts, and the FTP server holds the second half of each transfer, until the shared latch
 * held is counted down, so a test can catch a download part way. Each test calls the plug-in
 * through call, finds emitted events in out after a recorded index, and uses relaunch to restart
 * the app and check what the manager restores. @After releases held so no server thread stays
 * blocked.
 */
package com.cj.webapp_Start.plugin.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cj.module_base.base.WebCons;
import com.cj.module_base.util.ZSpUtils;
import com.cj.webapp_Start.AppletTest;
import com.cj.webapp_Start.FileServer;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The page's video downloads (plug-in "videoDownload") against loopback servers holding files made here. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest extends AppletTest {
    /**
     * Keyed by the last path segment only, so /a/, /b/ and /jianpian/ all serve the same bytes.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * One latch for both servers; once counted down it stays open, so only the first wait in a
     * test blocks.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    private HttpServer server;
    private ServerSocket ftp;
    private String base;

    @Before
    public void startFileServer() throws IOException {
        // Three segments of 2.0 + 2.0 + 1.5 seconds, with one key file.
        files.put("index.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.key\"\n"
                + "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXTINF:1.5,\nseg2.ts\n#EXT-X-ENDLIST\n").getBytes());
        for (String name : new String[]{"key.key", "seg0.ts", "seg1.ts", "seg2.ts", "cover.jpg", "movie.mp4", "film.mkv"}) {
            // Random sizes of 1000 to 50999 bytes and random content, so each stored copy can be
            // checked byte for byte.
            byte[] bytes = new byte[1000 + new Random().nextInt(50000)];
            new Random().nextBytes(bytes);
            files.put(name, bytes);
        }
        // Port 0 lets the system choose a free port, read back for base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // An unknown name such as none.m3u8 gives a null body, and so a 404.
            byte[] body = files.get(path.substring(path.lastIndexOf('/') + 1));
            try {
                // Only /a/seg1.ts waits (up to 20 s), so download A stops after its first segment
                // while /b/seg1.ts is served at once.
                if (path.equals("/a/seg1.ts")) held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends no body with the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            // A HEAD request gets the status and length but no body.
            if (body != null && !"HEAD".equals(exchange.getRequestMethod())) exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool keeps other requests served while one handler waits on held.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopFileServers() throws IOException {
        // Released before stopping, so waiting handlers and FTP sessions can finish.
        held.countDown();
        server.stop(0);
        if (ftp != null) ftp.close();
    }

    @Test
    public void m3u8DownloadsRunUpToTheLimitPauseResumeAndAreRestored() throws IOException {
        // Starting afresh makes the manager's list come from its scan of the download folder.
        relaunch(); // the app starts afresh: the manager scans the download folder
        String a = base + "/a/index.m3u8", b = base + "/b/index.m3u8";
        // from marks where this step's output begins, so older events are not matched.
        int from = out.size();
        String itemA = download(a, "{\"title\":\"A\",\"coverImg\":{\"horizontalSmall\":\"" + base + "/cover.jpg\",\"verticalSmall\":\"\"}}");
        call(itemA, "resume", "[]");
        // 0.33 is one of three segments.
        awaitEvent(from, itemA, "progress", 0.33); // seg0 is in, seg1 is held by the server
        from = out.size();
        String itemB = download(b, "{\"title\":\"B\"}");
        call(itemB, "resume", "[]");
        // State 1 holds while A has the only download slot.
        awaitEvent(from, itemB, "state", 1); // waiting: one download at a time
        assertEquals(1, call(itemB, "getState", "[]").getAsInt());
        // With the limit raised to 2 B can start, and since its segments are not held it reaches
        // state 4.
        call("videoDownload", "maxDownloadingCount", "[2]");
        awaitEvent(from, itemB, "state", 4);
        from = out.size();
        call(itemA, "pause", "[]");
        awaitEvent(from, itemA, "state", 0);
        // Released only after A is paused, so the held request ends with A already paused.
        held.countDown();

        relaunch();
        itemA = restored(a);
        assertEquals(0, call(itemA, "getState", "[]").getAsInt());
        // The one-in-three progress survives the restart.
        assertEquals(0.33, call(itemA, "getProgress", "[]").getAsDouble(), 0.001);
        assertEquals(4, call(restored(b), "getState", "[]").getAsInt());
        from = out.size();
        call("videoDownload", "startAll", "[]");
        awaitEvent(from, itemA, "state", 4);
        // A playlist's files live in a folder named by the MD5 of its URL, with segments stored as
        // seg-0.ts to seg-2.ts and the key as encryption.key.
        File dir = new File(WebCons.VIDEO_CACHE_FILE_PATH, MD5.md5(a));
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(files.get("seg" + i + ".ts"), Files.readAllBytes(new File(dir, "seg-" + i + ".ts").toPath()));
        }
        assertArrayEquals(files.get("key.key"), Files.readAllBytes(new File(dir, "encryption.key").toPath()));
        // a finished movie that lost a segment shows an error after a restart, and startAll fetches it again
        new File(dir, "seg-1.ts").delete();
        relaunch();
        itemA = restored(a);
        assertEquals(5, call(itemA, "getState", "[]").getAsInt());
        from = out.size();
        call("videoDownload", "startAll", "[]");
        awaitEvent(from, itemA, "state", 4);
        assertArrayEquals(files.get("seg1.ts"), Files.readAllBytes(new File(dir, "seg-1.ts").toPath()));
        // getImgADdr gives the downloaded cover image as Base64.
        assertEquals(Base64.getEncoder().encodeToString(files.get("cover.jpg")), call(itemA, "getImgADdr", "[]").getAsString());
        long size = files.get("seg0.ts").length + files.get("seg1.ts").length + files.get("seg2.ts").length;
        // The text of getFreeSize holds the three segment sizes summed; the key is not counted.
        assertTrue(call("videoDownload", "getFreeSize", "[]").toString().contains(size + ""));

        call(itemA, "remove", "[]");
        // The folder is deleted after remove returns, so the test waits up to 5 s.
        assertTrue(host.waitFor(() -> !dir.exists(), 5000));
        assertNull(itemOf(a));

        from = out.size();
        // none.m3u8 is not served, so the download ends in state 5.
        String missing = download(base + "/c/none.m3u8", "{\"title\":\"C\"}");
        call(missing, "resume", "[]");
        awaitEvent(from, missing, "state", 5);
    }

    @Test
    public void jianPianDownloadPausesFinishesAndIsRestored() throws IOException {
        String url = base + "/jianpian/movie.mp4";
        int from = out.size();
        String item = download(url, "{\"title\":\"JP\",\"infoId\":\"j1\",\"coverImg\":{\"horizontalSmall\":\"\",\"verticalSmall\":\"\"}}");
        // Pausing before any resume still emits state 0.
        call(item, "pause", "[]");
        awaitEvent(from, item, "state", 0);
        // from is kept, so the state 4 event is looked for among all lines since the download
        // began.
        call(item, "resume", "[]");
        awaitEvent(from, item, "state", 4);
        // A jianPian file is kept in a folder named by the MD5 of its file name, not of its URL.
        File file = new File(WebCons.VIDEO_CACHE_FILE_PATH + File.separator + MD5.md5("movie.mp4"), "movie.mp4");
        assertArrayEquals(files.get("movie.mp4"), Files.readAllBytes(file.toPath()));

        // The user id is stored before the restart, so the restore has one to give the finished
        // item.
        ZSpUtils.INSTANCE.put("appUserId", "7");
        relaunch(); // the restore gives the finished item, which has no userId, the user's
        item = restored(url);
        assertEquals(4, call(item, "getState", "[]").getAsInt());
        assertEquals(1.0, call(item, "getProgress", "[]").getAsDouble(), 0);
        call("videoDownload", "updateDataItem", "[\"jp\",\"j1\"]");
        // After updateDataItem the item's userId reads "7,7".
        assertEquals("7,7", call(item, "getContent", "[]").getAsJsonObject().get("userId").getAsString());
        call(item, "remove", "[]");
        assertFalse(file.exists());
        assertNull(itemOf(url));
    }

    @Test
    public void jianPianDownloadRunningWhenThePageClosesComesBackPaused() throws IOException {
        try (FileServer slow = new FileServer()) {
            // put returns the URL the file is served at; the page's comment below shows this
            // server delivering slowly.
            String url = slow.put("/jianpian/movie.mp4", new byte[100 * 1024], 100);
            int from = out.size();
            String item = download(url, "{\"title\":\"JP\",\"infoId\":\"j2\",\"coverImg\":{\"horizontalSmall\":\"\",\"verticalSmall\":\"\"}}");
            call(item, "resume", "[]");
            awaitEvent(from, item, "state", 3); // downloading, slowly
            relaunch(); // the running task ends after the page has gone
            // A task still running when the page closed is restored in state 0, not 3.
            assertEquals(0, call(restored(url), "getState", "[]").getAsInt());
        }
    }

    @Test
    public void ftpDownloadFinishesAndIsRestored() throws IOException {
        String url = "ftp://127.0.0.1:" + startFtpServer() + "/film.mkv";
        int from = out.size();
        String item = download(url, "{\"title\":\"FTP\"}");
        call(item, "resume", "[]");
        // The server stops half way, so a progress strictly between 0 and 1 is seen before held is
        // released.
        awaitProgressUnderOne(from, item); // the server's reply does not state the size
        held.countDown();
        awaitEvent(from, item, "state", 4);
        assertEquals(4, call(item, "getState", "[]").getAsInt());
        assertEquals(1.0, call(item, "getProgress", "[]").getAsDouble(), 0);
        // getFreeSize returns one entry for each listed item.
        assertEquals(call("videoDownload", "list", "[]").getAsJsonArray().size(), call("videoDownload", "getFreeSize", "[]").getAsJsonArray().size());
        // FTP files go to a folder whose name is VIDEO_CACHE_FILE_PATH with "ftp" appended, no
        // separator added.
        File file = new File(WebCons.VIDEO_CACHE_FILE_PATH + "ftp", "film.mkv");
        assertArrayEquals(files.get("film.mkv"), Files.readAllBytes(file.toPath()));

        relaunch();
        item = restored(url);
        assertEquals(4, call(item, "getState", "[]").getAsInt());
        call(item, "remove", "[]");
        assertFalse(file.exists());
        assertNull(itemOf(url));
    }

    private String download(String url, String info) {
        // info is spliced into the argument array as raw JSON, and url is quoted with no escaping.
        return call("videoDownload", "download", "[\"" + url + "\"," + info + "]").getAsJsonObject().get("handle").getAsString();
    }

    /** Closes the app and starts it again, until the manager has begun its new list. */
    private void relaunch() {
        // The old list object is kept so the wait can tell, by identity, when the manager has made
        // a new one.
        List<?> before = CustomVideoDownloadManager.instance.downloadItems;
        host.user("relaunch", null);
        assertTrue(host.waitFor(() -> host.fragment() != null && CustomVideoDownloadManager.instance.downloadItems != before, 20000));
    }

    /** The handle of the item with this url once the manager has restored it. */
    private String restored(String url) {
        String[] handle = new String[1];
        // The one-element array lets the lambda hand the found handle out.
        assertTrue(host.waitFor(() -> (handle[0] = itemOf(url)) != null, 10000));
        return handle[0];
    }

    /** The handle of the listed item with this url, or null. */
    private String itemOf(String url) {
        for (JsonElement item : call("videoDownload", "list", "[]").getAsJsonArray()) {
            String handle = item.getAsJsonObject().get("handle").getAsString();
            // Makes one getUrl call for each listed item until one matches.
            if (url.equals(call(handle, "getUrl", "[]").getAsString())) return handle;
        }
        return null;
    }

    private void awaitEvent(int from, String item, String event, double value) {
        // The first argument is compared within 0.001, so 0.33 matches a progress of one third.
        awaitLine(from, l -> item.equals(text(l, "from")) && event.equals(text(l, "event"))
                && Math.abs(l.getAsJsonArray("args").get(0).getAsDouble() - value) < 0.001, 20000);
    }

    private void awaitProgressUnderOne(int from, String item) {
        awaitLine(from, l -> item.equals(text(l, "from")) && "progress".equals(text(l, "event"))
                && l.getAsJsonArray("args").get(0).getAsDouble() > 0 && l.getAsJsonArray("args").get(0).getAsDouble() < 1, 20000);
    }

    /**
     * A loopback FTP server in passive mode, as the JDK's ftp client talks to it, serving the files
     * without stating their size when a transfer opens; the second half of a file waits for held.
     */
    private int startFtpServer() throws IOException {
        // Bound to loopback on a free port, with a backlog of 5.
        ftp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The loop ends once @After closes the socket: accept then throws and isClosed is
            // true.
            while (!ftp.isClosed()) {
                try {
                    Socket client = ftp.accept();
                    // Each session has its own thread, so one waiting on held does not stop new
                    // connections.
                    new Thread(() -> ftpSession(client)).start();
                } catch (IOException ignored) {
                }
            }
        }).start();
        return ftp.getLocalPort();
    }

    private void ftpSession(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = socket.getOutputStream();
            ServerSocket data = null;
            reply(out, "220 ready");
            for (String line; (line = in.readLine()) != null; ) {
                // At most two parts: the command and the rest of the line.
                String[] command = line.split(" ", 2);
                switch (command[0].toUpperCase()) {
                    case "USER": reply(out, "331 password"); break;
                    case "PASS": reply(out, "230 logged in"); break;
                    case "EPSV":
                        // "EPSV ALL" is only acknowledged; a plain EPSV opens a new data socket
                        // and reports its port in the 229 form.
                        if (line.toUpperCase().endsWith("ALL")) {
                            reply(out, "200 ok");
                        } else {
                            data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                            reply(out, "229 Entering Extended Passive Mode (|||" + data.getLocalPort() + "|)");
                        }
                        break;
                    // The argument's first character is dropped, so "/film.mkv" is looked up as
                    // "film.mkv".
                    case "SIZE": reply(out, "213 " + files.get(command[1].substring(1)).length); break;
                    case "RETR":
                        // RETR looks the argument up as it is, and uses the data socket from the
                        // last EPSV.
                        byte[] body = files.get(command[1]);
                        // The reply gives no byte count.
                        reply(out, "150 Opening BINARY mode data connection");
                        try (Socket transfer = data.accept()) {
                            transfer.getOutputStream().write(body, 0, body.length / 2);
                            // Flushed so the client sees the first half before the wait.
                            transfer.getOutputStream().flush();
                            held.await(20, TimeUnit.SECONDS);
                            transfer.getOutputStream().write(body, body.length / 2, body.length - body.length / 2);
                        }
                        // Each data socket serves one transfer, so the next RETR needs a new EPSV.
                        data.close();
                        reply(out, "226 done");
                        break;
                    // Any other command is simply acknowledged.
                    default: reply(out, "200 ok");
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        // FTP replies end with CR LF and are sent as ASCII.
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
