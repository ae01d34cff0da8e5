/*
 * Downloads one M3U8 movie on a thread of its own and records its progress so it can resume.
 * Builder fills a DloadTaskInfo in state 1, and start() marks the task 3 and launches download().
 * That thread fetches the playlist and key when no ts has been counted yet, then each remaining ts
 * in order, saving the JSON and notifying the listener after each one. Each thread gets a fresh
 * runToken object; pause(), stop() and deletion clear the field, and the thread checks it between
 * buffers and under the lock before recording anything, so a stale thread exits without writing
 * state. Every state change and every scheduling call synchronizes on the M3U8ParallelDloader
 * singleton.
 */
package com.cj.module_video_download.download;

import com.cj.module_video_download.download.api.M3U8DloadListener;
import com.cj.module_video_download.download.data.DloadTaskInfo;
import com.cj.module_video_download.download.data.M3U8Parse;
import com.cj.module_video_download.download.data.MovieDloadInfo;
import com.cj.module_video_download.download.data.MovieInfo;
import com.cj.module_video_download.download.data.TsInfo;
import com.google.gson.Gson;
import com.liulishuo.okdownload.core.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Describe: 一个 M3U8 影片的下载。先把播放列表下载到影片目录并用 M3U8Parse 解析，再依次下载密钥
 * (encryption.key) 和每个 ts 片 (seg-N.ts)。每一步之后 DloadTaskInfo 存成 JSON (taskInfo.json)，
 * 重启后由 scanLocalMovieTask 读回，暂停后从下一个没下完的 ts 片继续。
 * 什么时候开始由 M3U8ParallelDloader 的队列决定；状态都在 M3U8ParallelDloader 上同步改动。
 */
public class M3U8DloaderTask<E extends MovieInfo> {
    /**
     * Name of the JSON file that save() writes in the movie directory and that
     * ParallelQueueHelper.scanLocalMovieTask reads back.
     */
    static final String TASK_INFO_FILE = "taskInfo.json";
    private static final Gson GSON = new Gson();

    /**
     * The persisted state; save() writes this whole object, including the parsed ts list, after
     * every change.
     */
    private final DloadTaskInfo<E> mDloadTaskInfo;
    private M3U8DloadListener m3U8DloadListener;
    //当前下载线程的标记；暂停或删除时清空，旧线程看到后停下
    private volatile Object runToken;

    /**
     * Package-private: tasks come from Builder or from the JSON that scanLocalMovieTask reads.
     */
    M3U8DloaderTask(DloadTaskInfo<E> dloadTaskInfo) {
        mDloadTaskInfo = dloadTaskInfo;
    }

    public static Builder toBuilder(String url) {
        return new Builder(url);
    }

    /**
     * Derived from the movie URL on each call, so two tasks for the same URL share an id and a
     * directory; addTask refuses the second one.
     */
    public String getId() {
        return M3U8Parse.generationId(mDloadTaskInfo.getMovieUrl());
    }

    public DloadTaskInfo<E> getmDloadTaskInfo() {
        return mDloadTaskInfo;
    }

    public void setM3U8DloadListener(M3U8DloadListener m3U8DloadListener) {
        this.m3U8DloadListener = m3U8DloadListener;
    }

    /**
     * 立即开始下载，不看队列的上限；已在下载或已完成的任务不变
     */
    public void start() {
        synchronized (M3U8ParallelDloader.with()) {
            int state = mDloadTaskInfo.getDownState();
            // State 3 with a null token is a task recorded as downloading that has no live thread,
            // such as one read back from JSON after the process ended; it is started again rather
            // than skipped.
            if (state == 7 || (state == 3 && runToken != null)) {
                return;
            }
            // A new token makes any older thread of this task fail its token checks and exit
            // without recording progress.
            Object token = new Object();
            runToken = token;
            changeTaskState(3);
            new Thread(() -> download(token), "m3u8-" + getId()).start();
        }
    }

    /**
     * 停止下载并标为暂停，空出的位置交给下一个等待的任务
     */
    public void pause() {
        synchronized (M3U8ParallelDloader.with()) {
            // Cleared for every state so a running thread stops: fetch throws
            // InterruptedIOException at its next buffer, and download's catch sees the changed
            // token and returns quietly instead of marking an error.
            runToken = null;
            int state = mDloadTaskInfo.getDownState();
            if (state == 2 || state == 3) {
                changeTaskState(4);
                // The paused task no longer counts as state 3, so schedule() can fill its slot.
                M3U8ParallelDloader.with().parallelQueueHelper().schedule();
            }
        }
    }

    /**
     * 暂停、出错或新建的任务重新排队等待，有空位时开始；标为文件不全 (6) 的影片从头重新下载
     */
    public void restart() {
        synchronized (M3U8ParallelDloader.with()) {
            int state = mDloadTaskInfo.getDownState();
            if (state == 3 || state == 7) {
                return;
            }
            if (state == 6) {
                // A zero ts count makes download() fetch and parse the playlist again, so the
                // movie starts over; downPercent keeps its old value until the first ts completes.
                mDloadTaskInfo.setDloadTsCount(0);
                mDloadTaskInfo.setDloadSize(0);
            }
            // A task that is already waiting is not saved or announced again; only schedule runs.
            if (state != 2) {
                changeTaskState(2);
            }
            M3U8ParallelDloader.with().parallelQueueHelper().schedule();
        }
    }

    /**
     * Saves and notifies while holding the lock, so listener callbacks run on the calling thread
     * inside the lock.
     */
    public void changeTaskState(int state) {
        synchronized (M3U8ParallelDloader.with()) {
            mDloadTaskInfo.setDownState(state);
            save();
            if (m3U8DloadListener != null) {
                m3U8DloadListener.taskState(mDloadTaskInfo, state);
            }
        }
    }

    void stop() {
        // Only clears the token and leaves the state unchanged, unlike pause; deleteTaskById calls
        // it before removing the task.
        runToken = null;
    }

    void save() {
        File dir = new File(mDloadTaskInfo.getMoviePath());
        // The directory is created first because save can run before download() has made it, for
        // example from addTask.
        dir.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, TASK_INFO_FILE)), StandardCharsets.UTF_8)) {
            // The file is rewritten whole each time; a failed write is only printed, and the
            // in-memory state then runs ahead of the file.
            GSON.toJson(mDloadTaskInfo, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void download(Object token) {
        Object lock = M3U8ParallelDloader.with();
        DloadTaskInfo<E> info = mDloadTaskInfo;
        MovieDloadInfo<E> movie = info.getMovieDloadInfo();
        File dir = new File(info.getMoviePath());
        try {
            dir.mkdirs();
            // The count is also zero after a restart from state 6; a resumed task skips this block
            // and reuses the ts list already in the saved JSON.
            if (info.getDloadTsCount() == 0) {//还没有下载任何 ts：下载并解析播放列表
                File m3u8 = new File(dir, movie.getM3u8Name());
                fetch(info.getMovieUrl(), m3u8, token);
                // Cleared before parsing, so the empty check below only sees a key found in this
                // parse.
                movie.setAesKey("");
                M3U8Parse.readM3U8Buf(movie, m3u8.getPath());
                if (movie.getTotalTsCount() == 0) {
                    throw new IOException("no ts in " + info.getMovieUrl());
                }
                if (!movie.getAesKey().isEmpty()) {//加密的影片，密钥保存为 encryption.key
                    File key = new File(dir, "encryption.key");
                    fetch(resolve(movie, movie.getAesKey()), key, token);
                    // From here on aesKey holds the local key path, and that path is what gets
                    // saved.
                    movie.setAesKey(key.getPath());
                }
            }
            List<TsInfo> tsInfos = movie.getTsInfos();
            // Starts at the first ts not yet counted, so a resumed task skips finished segments; a
            // segment cut off mid-fetch is fetched again and its file truncated.
            for (int i = info.getDloadTsCount(); i < tsInfos.size(); i++) {
                TsInfo tsInfo = tsInfos.get(i);
                File ts = new File(dir, "seg-" + i + ".ts");
                long time = System.currentTimeMillis();
                long size = fetch(resolve(movie, tsInfo.getTsName()), ts, token);
                // Bytes per second, with at least 1 ms elapsed to avoid dividing by zero: 500000
                // bytes in 250 ms gives 2000000.
                long speed = size * 1000 / Math.max(1, System.currentTimeMillis() - time);
                synchronized (lock) {
                    // A task paused or deleted during the fetch drops this segment unrecorded,
                    // even though its file was written.
                    if (token != runToken) {
                        return;
                    }
                    // The saved ts name becomes the local file path.
                    tsInfo.setTsName(ts.getPath());
                    info.setDloadTsCount(i + 1);
                    info.setDloadSize(info.getDloadSize() + size);
                    // Integer percent: after the 3rd of 7 segments, 3 * 100 / 7 = 42.
                    info.setDownPercent((i + 1) * 100 / tsInfos.size());
                    save();
                    if (m3U8DloadListener != null) {
                        m3U8DloadListener.speed(info, Util.humanReadableBytes(speed, true) + "/s", size);
                        m3U8DloadListener.dloadFileSize(info, info.getDloadSize());
                        m3U8DloadListener.progress(info, info.getDownPercent());
                    }
                }
            }
            synchronized (lock) {
                if (token != runToken) {
                    return;
                }
                runToken = null;
                // Clearing the token before setting state 7 leaves no live run, and schedule then
                // fills the freed slot.
                changeTaskState(7);
                M3U8ParallelDloader.with().parallelQueueHelper().schedule();
            }
        } catch (IOException e) {
            synchronized (lock) {
                if (token != runToken) {//暂停或删除了
                    return;
                }
                e.printStackTrace();
                runToken = null;
                // The state is set directly rather than through changeTaskState, so the listener
                // hears taskError and not taskState.
                info.setDownState(5);
                save();
                if (m3U8DloadListener != null) {
                    m3U8DloadListener.taskError(info, 5);
                }
                M3U8ParallelDloader.with().parallelQueueHelper().schedule();
            }
        }
    }

    /**
     * 相对的 ts 或密钥地址按播放列表所在目录解析
     */
    private static String resolve(MovieDloadInfo<?> movie, String name) throws IOException {
        return new URL(new URL(movie.getBaseUrl()), name).toString();
    }

    /**
     * Streams url into file, truncating the file first, and returns the bytes written; the token
     * is checked after each read of up to 8192 bytes, so a read already in progress is not cut
     * short.
     */
    private long fetch(String url, File file, Object token) throws IOException {
        long size = 0;
        try (InputStream in = new URL(url).openConnection().getInputStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (token != runToken) {
                    throw new InterruptedIOException("stopped");
                }
                out.write(buffer, 0, n);
                size += n;
            }
        }
        return size;
    }

    public static class Builder {
        private final String url;
        private MovieInfo movieInfo;
        private M3U8DloadListener m3U8DloadListener;

        Builder(String url) {
            this.url = url;
        }

        public Builder setMovieInfo(MovieInfo movieInfo) {
            this.movieInfo = movieInfo;
            return this;
        }

        public Builder setM3U8DloadListener(M3U8DloadListener m3U8DloadListener) {
            this.m3U8DloadListener = m3U8DloadListener;
            return this;
        }

        /**
         * Builds a new task in state 1 without saving it; the JSON first appears when addTask
         * moves it to state 2. The movie directory is the root path plus the URL's id, so
         * setRootPath must run first; with no root set, new File yields a relative path made of
         * the id alone.
         */
        public M3U8DloaderTask<MovieInfo> builder() {
            MovieDloadInfo<MovieInfo> movie = new MovieDloadInfo<>();
            movie.setMovieInfo(movieInfo);
            // resolve() later resolves the key and ts names against this base.
            movie.setBaseUrl(M3U8Parse.getRootUrl(url));
            movie.setM3u8Name(M3U8Parse.getM3U8Filename(url));
            DloadTaskInfo<MovieInfo> info = new DloadTaskInfo<>();
            info.setMovieUrl(url);
            info.setMoviePath(new File(M3U8ParallelDloader.with().getRootPath(), M3U8Parse.generationId(url)).getPath());
            info.setCreateTime(System.currentTimeMillis());
            info.setDownState(1);
            info.setMovieDloadInfo(movie);
            M3U8DloaderTask<MovieInfo> task = new M3U8DloaderTask<>(info);
            task.setM3U8DloadListener(m3U8DloadListener);
            return task;
        }
    }
}
