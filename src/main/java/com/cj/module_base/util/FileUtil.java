package com.cj.module_base.util;

import android.os.Environment;
import android.os.StatFs;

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
}
