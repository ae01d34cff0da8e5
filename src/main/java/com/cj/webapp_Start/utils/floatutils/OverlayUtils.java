package com.cj.webapp_Start.utils.floatutils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayUtils {

    /** Whether the app may draw over other apps; before Android 6 every app may. */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
