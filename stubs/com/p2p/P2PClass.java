/*
 * Stand-in for the native P2P engine that fetches the app's "ftp" video links and serves the files
 * to the player on a loopback port. This replacement fetches a url with the JDK's own URL support
 * (which speaks ftp:// as well as http://) on a thread of its own, into
 * VIDEO_CACHE_FILE_PATH/ftp/<last path segment>, reports the sizes (asking an FTP server's SIZE when its
 * reply does not state it, with commons-net), and (after InitP2PServer) serves
 * the files it holds by name on 127.0.0.1:port. A paused transfer starts over when resumed.
 */
package com.p2p;

import android.net.Uri;

import com.cj.module_base.base.WebCons;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class P2PClass {
    /** The loopback port the engine serves its files on, once InitP2PServer has run. */
    public static int port;
    public Map<String, Integer> downingMap = new ConcurrentHashMap<>();
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private int lastTid;

    private static class Transfer {
        int tid;
        String url;
        File file;
        volatile long downSize;
        volatile long fileSize;
        volatile long speed;
        volatile boolean done;
        volatile Thread thread;
    }

    public void InitP2PServer() {
        if (port != 0) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String name = new File(URLDecoder.decode(exchange.getRequestURI().getRawPath(), "GBK")).getName();
                File file = new File(dir(), name);
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                exchange.close();
            });
            server.start();
            port = server.getAddress().getPort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Registers a url without fetching it; its transfer id. */
    public int P2Pdoxadd(byte[] url) throws UnsupportedEncodingException {
        return transfer(new String(url, "GBK")).tid;
    }

    /** Fetches a url (again, from the start, unless it is being fetched or done); its transfer id. */
    public int P2Pdoxdownload(byte[] url) throws UnsupportedEncodingException {
        Transfer transfer = transfer(new String(url, "GBK"));
        synchronized (transfer) {
            if (!transfer.done && transfer.thread == null) {
                transfer.thread = new Thread(() -> fetch(transfer), "p2p-" + transfer.tid);
                transfer.thread.start();
            }
        }
        return transfer.tid;
    }

    public void P2Pdoxpause(byte[] url) throws UnsupportedEncodingException {
        Transfer transfer = transfers.get(new String(url, "GBK"));
        if (transfer != null) {
            transfer.thread = null;
        }
    }

    /** Stops a url's transfer and deletes its file. */
    public void P2Pdoxdel(byte[] url) throws UnsupportedEncodingException {
        Transfer transfer = transfer(new String(url, "GBK"));
        transfers.remove(transfer.url);
        transfer.thread = null;
        transfer.file.delete();
    }

    /** 1 when the url's file is complete, else 0. */
    public int P2Pdoxcheck(byte[] url) throws UnsupportedEncodingException {
        Transfer transfer = transfers.get(new String(url, "GBK"));
        return transfer != null && transfer.done ? 1 : 0;
    }

    public long P2Pgetdownsize(int tid) {
        Transfer transfer = byTid(tid);
        return transfer == null ? 0 : transfer.downSize;
    }

    public long P2Pgetfilesize(int tid) {
        Transfer transfer = byTid(tid);
        return transfer == null ? 0 : transfer.fileSize;
    }

    /** Bytes per second of the running transfer. */
    public long P2Pgetspeed(int tid) {
        Transfer transfer = byTid(tid);
        return transfer == null ? 0 : transfer.speed;
    }

    private synchronized Transfer transfer(String url) {
        Transfer transfer = transfers.get(url);
        if (transfer == null) {
            transfer = new Transfer();
            transfer.tid = ++lastTid;
            transfer.url = url;
            transfer.file = new File(dir(), Uri.parse(url).getLastPathSegment());
            transfers.put(url, transfer);
        }
        return transfer;
    }

    private Transfer byTid(int tid) {
        for (Transfer transfer : transfers.values()) {
            if (transfer.tid == tid) {
                return transfer;
            }
        }
        return null;
    }

    private static File dir() {
        return new File(WebCons.VIDEO_CACHE_FILE_PATH, "ftp");
    }

    private void fetch(Transfer transfer) {
        Thread self = Thread.currentThread();
        try {
            transfer.file.getParentFile().mkdirs();
            URLConnection connection = new URL(transfer.url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(transfer.file)) {
                transfer.fileSize = connection.getContentLengthLong();
                if (transfer.fileSize < 0 && transfer.url.startsWith("ftp")) {
                    transfer.fileSize = ftpSize(Uri.parse(transfer.url));
                }
                transfer.downSize = 0;
                long start = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (transfer.thread != self) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    transfer.downSize += n;
                    transfer.speed = transfer.downSize * 1000 / Math.max(1, System.currentTimeMillis() - start);
                }
            }
            transfer.fileSize = transfer.downSize;
            transfer.done = transfer.thread == self;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            synchronized (transfer) {
                if (transfer.thread == self) {
                    transfer.thread = null;
                }
            }
        }
    }

    /** The size an FTP server gives for the url's file (SIZE), or -1. */
    private static long ftpSize(Uri uri) throws IOException {
        FTPClient client = new FTPClient();
        client.connect(uri.getHost(), uri.getPort() == -1 ? FTP.DEFAULT_PORT : uri.getPort());
        try {
            String[] user = (uri.getUserInfo() == null ? "anonymous:" : uri.getUserInfo()).split(":", 2);
            client.login(user[0], user.length > 1 ? user[1] : "");
            client.setFileType(FTP.BINARY_FILE_TYPE);
            String size = client.getSize(uri.getPath());
            return size == null ? -1 : Long.parseLong(size.trim());
        } finally {
            client.disconnect();
        }
    }
}
