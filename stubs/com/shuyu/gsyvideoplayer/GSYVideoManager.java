/*
 * Stand-in for GSYVideoPlayer's media manager, a decoder and renderer that can't run here. It keeps the
 * source, the duration it is given, the speed and a playback clock, and calls its listener as playback
 * would: prepared once the source opens (a local file or folder that exists, an http address that answers),
 * error when it doesn't, completion when the clock reaches the duration. Nothing is decoded.
 */
package com.shuyu.gsyvideoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class GSYVideoManager {

    public interface Listener {
        void onPrepared();

        void onAutoCompletion();

        void onError(int what, int extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String url;
    private long duration;
    private float speed = 1f;
    private long position;
    private long startedAt = -1;
    private int generation;
    private Listener listener;
    private final Runnable completion = () -> {
        position = duration;
        startedAt = -1;
        if (listener != null) listener.onAutoCompletion();
    };

    /** Opens url, whose length is duration ms (0 when unknown: it then plays on without an end). */
    public void prepare(String url, long duration, Listener listener) {
        releaseMediaPlayer();
        this.url = url;
        this.duration = duration;
        this.listener = listener;
        int current = generation;
        new Thread(() -> {
            boolean opened = canOpen(url);
            handler.post(() -> {
                if (current != generation) return;
                if (opened) listener.onPrepared();
                else listener.onError(-1, 0);
            });
        }).start();
    }

    private static boolean canOpen(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                try {
                    return conn.getResponseCode() < 400;
                } finally {
                    conn.disconnect();
                }
            }
            String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
            return path != null && path.startsWith("/") && new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public void start() {
        if (url == null || startedAt >= 0) return;
        startedAt = SystemClock.uptimeMillis();
        schedule();
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(completion);
    }

    public void seekTo(long ms) {
        position = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
        schedule();
    }

    public long getCurrentPosition() {
        if (startedAt < 0) return position;
        long now = position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        schedule();
    }

    public void releaseMediaPlayer() {
        generation++;
        handler.removeCallbacks(completion);
        startedAt = -1;
        position = 0;
        url = null;
    }

    private void schedule() {
        handler.removeCallbacks(completion);
        if (startedAt >= 0 && duration > 0) {
            handler.postDelayed(completion, (long) Math.ceil((duration - position) / speed));
        }
    }
}
