/*
 * Maps the device tilt reported by an OrientationEventListener to a requested activity orientation
 * while the player is not hidden. The constructor only builds the listener, which stays off until
 * setEnable(true). releaseListener turns it off and drops it, after which setEnable does nothing.
 */
package com.cj.webapp_Start.video.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.cj.webapp_Start.video.base.player.video_player.CustomStandardGSYVideoPlayer;

/**
 * Turns the screen with the phone while the player shows: landscape when the phone lies on its side,
 * portrait when it stands, while enabled.
 */
public class CustomOrientationUtils {
    private final CustomStandardGSYVideoPlayer player;
    private OrientationEventListener listener;

    public CustomOrientationUtils(Activity activity, CustomStandardGSYVideoPlayer player) {
        this.player = player;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Negative degrees mean the phone lies flat and the tilt is unknown; while the
                // player is hidden, tilts are ignored too.
                if (rotation < 0 || CustomOrientationUtils.this.player.isHide) return;
                // Tilts between the bands, such as 45 or 200 degrees, match no branch and keep the
                // current orientation, so small wobbles near a band's edge do not flip the screen.
                if (rotation <= 30 || rotation >= 330) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (rotation >= 240 && rotation <= 300) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (rotation >= 60 && rotation <= 120) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        };
    }

    public void setEnable(boolean enable) {
        if (listener == null) return;
        if (enable) listener.enable();
        else listener.disable();
    }

    public void releaseListener() {
        if (listener != null) listener.disable();
        listener = null;
    }
}
