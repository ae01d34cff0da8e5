/* Stand-in for the RxFFmpeg player's window helper: finds a context's activity and shows or hides the system bars. */
package io.microshow.rxffmpeg.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Unwraps ContextWrapper base contexts until an Activity turns up, giving null otherwise, and
 * switches fullscreen and system-bar flags; both toggles need a non-null activity and decor view.
 */
public class Helper {
    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return context instanceof ContextWrapper ? scanForActivity(((ContextWrapper) context).getBaseContext()) : null;
    }

    public static ViewGroup getDecorView(Activity activity) {
        return activity == null ? null : (ViewGroup) activity.getWindow().getDecorView();
    }

    public static void showSysBar(Activity activity, ViewGroup decorView) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void hideSysBar(Activity activity, ViewGroup decorView) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
