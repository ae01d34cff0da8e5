package com.cj.module_base.util;

import android.content.res.Resources;
import android.os.Build;

/**
 * The phone's make and system.
 */
public class SystemUtil {

    /** The phone's brand and model. */
    public static String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /** The Android version. */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The screen's width, in px. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The screen's height, in px. */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
