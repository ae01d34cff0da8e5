/*
 * Captures this process's logcat output into files/logs/launch.log. getInstance keeps one helper
 * per process, built from the first context passed. start launches logcat, filtered to the app's
 * pid and with times, writing to the file, and stop kills it; both are synchronized and check
 * process, so repeated calls add nothing.
 */
package com.cj.webapp_Start.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the app's log of a launch in a file (files/logs/launch.log) from start until stop.
 */
public class LogcatHelper {
    private static LogcatHelper instance;
    private final File logFile;
    private Process process;

    private LogcatHelper(Context context) {
        logFile = new File(context.getFilesDir(), "logs/launch.log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    public synchronized void start() throws IOException {
        if (process == null) {
            logFile.getParentFile().mkdirs();
            // redirectOutput truncates the file on each start, so every launch log begins empty.
            process = new ProcessBuilder("logcat", "-v", "time", "--pid=" + android.os.Process.myPid())
                    .redirectErrorStream(true).redirectOutput(logFile).start();
        }
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
