package com.cj.module_base.util;

import android.os.Environment;
import android.os.StatFs;

import com.cj.module_base.base.BaseApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's storage.
 */
public class FileUtil {

    /** The size of the phone's storage, in bytes. */
    public static long getTotalSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /** The storage still free for the app, in bytes. */
    public static long getFreeSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    /** Keeps the page's danmaku items, each episode's (by their "episodeId") in its own file (getDanMuFile). */
    public static void saveDanMuFileToLocalPath(List items) {
        Map<String, List<Object>> byEpisode = new LinkedHashMap<>();
        for (Object item : items) {
            Object episodeId = item instanceof Map ? ((Map) item).get("episodeId") : null;
            byEpisode.computeIfAbsent(String.valueOf(episodeId), k -> new ArrayList<>()).add(item);
        }
        for (Map.Entry<String, List<Object>> entry : byEpisode.entrySet()) {
            File file = getDanMuFile(entry.getKey());
            file.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(file)) {
                new Gson().toJson(entry.getValue(), writer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The file of an episode's danmaku. */
    public static File getDanMuFile(String episodeId) {
        return new File(new File(BaseApplication.getInstance().getCacheDir(), "danmu"), episodeId + ".json");
    }
}
