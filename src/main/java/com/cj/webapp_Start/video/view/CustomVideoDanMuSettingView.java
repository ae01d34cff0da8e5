/*
 * Builds the danmaku settings panel as rows of PlayerPanel items and reports each tap to the
 * callback given to setPlayerDialogCallback. setData clears the panel and rebuilds every row from
 * its arguments, so it can be called again to refresh the marks. The callback must be set before
 * the first tap, because every listener calls it directly. Each row keeps its own highlight
 * through select, which marks the tapped item and resets its siblings. setData takes no shield
 * state, so each rebuild marks the shield row as on.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.saas.ol11gt.R;

/**
 * The danmaku settings panel: text size, speed and line space (levels 0 to 4), transparency (percent),
 * the shielded senders on or off, and their list.
 */
public class CustomVideoDanMuSettingView extends PlayerPanel {

    public interface VideoDanMuSettingCallback {
        void onClickForbiddenUserSetting();

        void onClickDanMuTextSizeSetting(int level);

        void onClickDanMuTextSpeedSetting(int level);

        void onClickForbiddenStateOnOff(boolean isOn);

        void onClickDanMuSpaceSetting(int level);

        void onSeekDanMuAlphaProgress(int progress);
    }

    /**
     * Levels run from 0 to 4 in code but are labelled 1 to 5 for the user.
     */
    private static final int LEVELS = 5;
    /**
     * These are the only transparency choices, so an alpha outside them, such as 60, leaves the
     * row with nothing marked.
     */
    private static final int[] ALPHAS = {25, 50, 75, 100};
    private VideoDanMuSettingCallback callback;

    public CustomVideoDanMuSettingView(Context context) {
        super(context);
    }

    public void setPlayerDialogCallback(VideoDanMuSettingCallback callback) {
        this.callback = callback;
    }

    public void setData(int textSize, int speed, int space, int alpha) {
        removeAllViews();
        // Each setting row reports the zero-based level, not the number shown on the item.
        levels(R.string.video_danmu_size, textSize, level -> callback.onClickDanMuTextSizeSetting(level));
        levels(R.string.video_danmu_speed, speed, level -> callback.onClickDanMuTextSpeedSetting(level));
        levels(R.string.video_danmu_space, space, level -> callback.onClickDanMuSpaceSetting(level));
        LinearLayout alphaRow = row();
        for (int value : ALPHAS) {
            TextView item = item(alphaRow, getContext().getString(R.string.video_danmu_alpha, value), null);
            item.setOnClickListener(v -> {
                select(alphaRow, item);
                callback.onSeekDanMuAlphaProgress(value);
            });
            // Only an exact match is marked, so the current value must be one of ALPHAS.
            if (value == alpha) select(alphaRow, item);
        }
        LinearLayout shield = row();
        TextView on = item(shield, getContext().getString(R.string.video_danmu_shield_on), null);
        TextView off = item(shield, getContext().getString(R.string.video_danmu_shield_off), null);
        on.setOnClickListener(v -> {
            select(shield, on);
            callback.onClickForbiddenStateOnOff(true);
        });
        off.setOnClickListener(v -> {
            select(shield, off);
            callback.onClickForbiddenStateOnOff(false);
        });
        select(shield, on);
        // This single-item row opens the shielded senders' list and is never marked as chosen.
        item(row(), getContext().getString(R.string.video_danmu_shield_list), () -> callback.onClickForbiddenUserSetting());
    }

    private interface Level {
        void set(int level);
    }

    /** A row of the setting's levels, such as "字号1" to "字号5". */
    private void levels(int name, int current, Level action) {
        LinearLayout row = row();
        for (int level = 0; level < LEVELS; level++) {
            // The loop variable changes, so the lambda needs this fixed copy to report the level
            // the item stands for.
            int chosen = level;
            // For example, level 2 is shown as the name followed by "3" but reports 2 when tapped.
            TextView item = item(row, getContext().getString(name) + (level + 1), null);
            item.setOnClickListener(v -> {
                select(row, item);
                action.set(chosen);
            });
            // A current value outside 0 to 4 leaves the row with nothing marked.
            if (level == current) select(row, item);
        }
    }
}
