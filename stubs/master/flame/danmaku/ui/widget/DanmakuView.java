/*
 * Stand-in for DanmakuFlameMaster's view, a renderer that can't run here. It keeps the comments and a
 * clock that follows the video, and shows each comment for its scroll time (3.8 s times the speed
 * factor) from its own time on as a plain text child, skipping blocked senders; a tap on one goes to
 * the click listener.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Extends LinearLayout and stacks the due comments as TextView children, unlike the library's
 * DanmakuView, which is a plain View that draws and scrolls them itself.
 */
public class DanmakuView extends LinearLayout {

    public interface OnDanmakuClickListener {
        boolean onDanmakuClick(BaseDanmaku danmaku);
    }

    private static final long SCROLL_TIME = 3800;
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private final List<BaseDanmaku> shown = new ArrayList<>();
    private DanmakuContext context = DanmakuContext.create();
    private OnDanmakuClickListener clickListener;
    private long time;
    private long startedAt = -1;
    private boolean visible = true;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            draw();
            if (startedAt >= 0) postDelayed(this, 500);
        }
    };

    public DanmakuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void prepare(DanmakuContext context) {
        this.context = context;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.add(danmaku);
        draw();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        // The flag is ignored here, so comments on screen always vanish at once; the library
        // leaves them on screen when the flag is false.
        danmakus.clear();
        draw();
    }

    public void seekTo(Long ms) {
        time = ms;
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
        draw();
    }

    public void pause() {
        time = getCurrentTime();
        startedAt = -1;
        removeCallbacks(frame);
    }

    public void resume() {
        if (startedAt >= 0) return;
        startedAt = SystemClock.uptimeMillis();
        post(frame);
    }

    public long getCurrentTime() {
        return startedAt < 0 ? time : time + SystemClock.uptimeMillis() - startedAt;
    }

    public void show() {
        visible = true;
        draw();
    }

    public void hide() {
        visible = false;
        draw();
    }

    /** Redraws with the current settings (after a change to the context). */
    public void invalidateDanmaku() {
        draw();
    }

    private void draw() {
        long now = getCurrentTime();
        List<BaseDanmaku> onScreen = new ArrayList<>();
        for (BaseDanmaku danmaku : danmakus) {
            boolean due = danmaku.getTime() <= now && now < danmaku.getTime() + SCROLL_TIME * context.scrollSpeedFactor;
            if (visible && due && !context.userIdBlackList.contains(danmaku.userId)) onScreen.add(danmaku);
        }
        if (onScreen.equals(shown)) return;
        shown.clear();
        shown.addAll(onScreen);
        removeAllViews();
        for (BaseDanmaku danmaku : onScreen) {
            TextView text = new TextView(getContext());
            text.setText(danmaku.text);
            text.setTextColor(danmaku.textColor);
            text.setTextSize(16 * context.scaleTextSize);
            text.setAlpha(context.transparency);
            text.setPadding(0, context.margin, 0, 0);
            text.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onDanmakuClick(danmaku);
            });
            addView(text);
        }
        setVisibility(onScreen.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }
}
