package com.cj.module_base.util;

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
}
