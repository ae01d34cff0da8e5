package com.cj.webapp_Start.utils;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.cj.webapp_Start.base.WebApplication;

import java.io.File;

/**
 * The app's cache folders, inside and outside its private storage.
 */
public class CacheUtils {
    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    private File[] cacheDirs() {
        Context context = WebApplication.getInstance();
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    /** The bytes the cache folders hold. */
    public long getAllCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += FileUtils.getLength(dir);
        }
        return size;
    }

    /** Empties the cache folders. */
    public void deleteAllCache() {
        for (File dir : cacheDirs()) {
            FileUtils.deleteAllInDir(dir);
        }
    }
}
