/*
 * Builds the full-screen "more" panel from initData's arguments and forwards each choice to the
 * VideoMoreCallback. initData clears the panel and rebuilds it. The collect, feedback and report
 * row appears only for online videos. The intro-outro switch and the aspect row always appear. The
 * auto-next switch appears only for videos that are not short. In the switch rows the first child
 * is a plain label. choose marks the tapped item, clears the first child's highlight, then runs
 * the callback.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import io.saas.ol11gt.R;

/**
 * The "more" panel of the full-screen player: collect, feedback, report, skipping intro and outro,
 * the picture's aspect and playing the next episode on.
 */
public class CustomVideoSettingView extends PlayerPanel {

    public interface VideoMoreCallback {
        void onClickVideoCollect(boolean isCollect);

        void onClickFeedBack();

        void onClickReport();

        void onClickJumpHeadEnd(boolean isJump);

        void onClickVideoHeightWidthType(int showType);

        /** 1: play the next episode at the end, 0: stop. */
        void onClickVideoAutoPlayNext(int playType);
    }

    /**
     * SHOW_TYPES and SHOW_TYPE_NAMES are matched by index, so both arrays must keep the same order
     * and length.
     */
    private static final int[] SHOW_TYPES = {GSYVideoType.SCREEN_TYPE_DEFAULT, GSYVideoType.SCREEN_TYPE_16_9,
            GSYVideoType.SCREEN_TYPE_4_3, GSYVideoType.SCREEN_TYPE_FULL};
    private static final int[] SHOW_TYPE_NAMES = {R.string.video_show_default, R.string.video_show_16_9,
            R.string.video_show_4_3, R.string.video_show_full};
    private VideoMoreCallback callback;
    private TextView collect;
    /**
     * The collect tap requests the opposite of this value, and only setCollect changes it, so the
     * next request follows the last setCollect call.
     */
    private boolean hasCollect;

    public CustomVideoSettingView(Context context) {
        super(context);
    }

    public void setPlayerDialogCallback(VideoMoreCallback callback) {
        this.callback = callback;
    }

    public void initData(boolean isLocal, boolean hasCollect, boolean needJump, int showType, int playType, boolean isShort) {
        removeAllViews();
        if (!isLocal) {
            LinearLayout actions = row();
            // The collect item starts with empty text; setCollect below fills it in.
            collect = item(actions, "", () -> callback.onClickVideoCollect(!this.hasCollect));
            item(actions, text(R.string.video_feedback), () -> callback.onClickFeedBack());
            item(actions, text(R.string.video_report), () -> callback.onClickReport());
            // This call must come after collect is created, otherwise setCollect skips the text
            // update.
            setCollect(hasCollect);
        }
        LinearLayout jump = row();
        item(jump, text(R.string.video_jump_head_end), null);
        TextView jumpOn = item(jump, text(R.string.video_jump_on), null);
        TextView jumpOff = item(jump, text(R.string.video_jump_off), null);
        jumpOn.setOnClickListener(v -> choose(jump, jumpOn, () -> callback.onClickJumpHeadEnd(true)));
        jumpOff.setOnClickListener(v -> choose(jump, jumpOff, () -> callback.onClickJumpHeadEnd(false)));
        // The switch starts marked from needJump, and only a tap reports to the callback.
        select(jump, needJump ? jumpOn : jumpOff);

        LinearLayout aspect = row();
        for (int i = 0; i < SHOW_TYPES.length; i++) {
            int type = SHOW_TYPES[i];
            TextView item = item(aspect, text(SHOW_TYPE_NAMES[i]), null);
            item.setOnClickListener(v -> choose(aspect, item, () -> callback.onClickVideoHeightWidthType(type)));
            // A showType that is none of SHOW_TYPES leaves the aspect row with nothing marked.
            if (type == showType) select(aspect, item);
        }
        if (!isShort) {
            LinearLayout next = row();
            item(next, text(R.string.video_auto_next), null);
            TextView nextOn = item(next, text(R.string.video_auto_next_on), null);
            TextView nextOff = item(next, text(R.string.video_auto_next_off), null);
            nextOn.setOnClickListener(v -> choose(next, nextOn, () -> callback.onClickVideoAutoPlayNext(1)));
            nextOff.setOnClickListener(v -> choose(next, nextOff, () -> callback.onClickVideoAutoPlayNext(0)));
            // Only playType 1 marks "on"; any other value, such as 0 or 2, marks "off".
            select(next, playType == 1 ? nextOn : nextOff);
        }
    }

    /**
     * Marks item through select, which repaints the whole row, then sets the row's first child
     * unselected and white before running action.
     */
    private void choose(LinearLayout row, TextView item, Runnable action) {
        select(row, item);
        row.getChildAt(0).setSelected(false);
        ((TextView) row.getChildAt(0)).setTextColor(0xFFFFFFFF);
        action.run();
    }

    private String text(int id) {
        return getContext().getString(id);
    }

    /**
     * Safe to call before initData or for a local video, because the text update is skipped while
     * collect is null.
     */
    public void setCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
        if (collect != null) collect.setText(hasCollect ? R.string.video_collected : R.string.video_collect);
    }
}
