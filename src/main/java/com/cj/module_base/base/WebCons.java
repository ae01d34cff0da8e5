/*
 * Shared static values: download folder paths, local broadcast action names and a development
 * flag. BaseApplication.onCreate calls init, and until that runs the three paths are null.
 */
package com.cj.module_base.base;

import android.content.Context;

import java.io.File;

/**
 * App-wide constants: the download folders (set from the app's files folder at start) and the local
 * broadcast actions.
 */
public class WebCons {
    public static String STORY_CACHE_FILE_PATH;
    public static String CARTOON_CACHE_FILE_PATH;
    public static String VIDEO_CACHE_FILE_PATH;

    public static final String NETWORK_ERROR = "com.cj.webapp_Start.NETWORK_ERROR";
    public static final String RECEIVER_UNKNOWN_VIDEO = "com.cj.webapp_Start.UNKNOWN_VIDEO";
    public static final String RECEIVER_OTHER_LOGIN = "com.cj.webapp_Start.OTHER_LOGIN";
    public static final String RECEIVER_APP_FORGROUND = "com.cj.webapp_Start.APP_FORGROUND";

    public static boolean isLocalDev = false;

    /**
     * Builds each folder under the app's external files folder, and only the video path ends with
     * a separator. For a root of /r it gives /r/story, /r/cartoon and /r/video/.
     */
    static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        STORY_CACHE_FILE_PATH = new File(root, "story").getPath();
        CARTOON_CACHE_FILE_PATH = new File(root, "cartoon").getPath();
        VIDEO_CACHE_FILE_PATH = new File(root, "video").getPath() + File.separator;
    }
}
