/*
 * Lists six speeds, one per row, and keeps the chosen one in current. A tap records the previous
 * speed, updates current, repaints the marks and reports both speeds to the callback if one is
 * set. setPlaySpeedByFloat changes current from outside without reporting. mark relies on row i
 * holding SPEEDS[i] as its only child, so rows must not be added in any other way.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The play speeds, the current one marked. */
public class CustomVideoSpeedPlayView extends PlayerPanel {

    public interface VideoSpeedPlayCallback {
        /** The chosen speed, the speed before and the chosen one's text. */
        void onSpeedSelectedCallBack(float speed, float lastSpeed, String text);
    }

    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    private VideoSpeedPlayCallback callback;
    private float current = 1f;

    public CustomVideoSpeedPlayView(Context context) {
        super(context);
        for (float speed : SPEEDS) {
            // Float concatenation gives labels such as "0.5X", "1.0X" and "2.0X", and the same
            // text goes to the callback.
            TextView item = item(row(), speed + "X", null);
            item.setOnClickListener(v -> {
                float last = current;
                current = speed;
                mark();
                if (callback != null) callback.onSpeedSelectedCallBack(speed, last, speed + "X");
            });
        }
    }

    public void setPlaySpeedByFloat(Float speed) {
        // A null speed falls back to 1x. Matching is by exact float equality, so a speed such as
        // 3f marks no row.
        current = speed == null ? 1f : speed;
        mark();
    }

    private void mark() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) ((LinearLayout) getChildAt(i)).getChildAt(0);
            // The chosen speed is amber and all others are white.
            item.setTextColor(SPEEDS[i] == current ? 0xFFFFB000 : 0xFFFFFFFF);
        }
    }

    public void setPlayerDialogCallback(VideoSpeedPlayCallback callback) {
        this.callback = callback;
    }
}
