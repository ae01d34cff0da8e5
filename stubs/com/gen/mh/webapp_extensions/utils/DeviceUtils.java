/* Stand-in for the web-app SDK's device helper: shows the activity over the status bar, or gives it back. */
package com.gen.mh.webapp_extensions.utils;

import android.app.Activity;
import android.view.View;

public class DeviceUtils {

    public static void setFullScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void cancelFullScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
