package com.cj.module_base.base;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * The app's open screens.
 */
public class ScreenManager {
    private static final ScreenManager INSTANCE = new ScreenManager();

    public static ScreenManager getScreenManager() {
        return INSTANCE;
    }

    /** Closes every screen the app has open. */
    public void clearAllActivity() {
        ActivityUtils.finishAllActivities();
    }
}
