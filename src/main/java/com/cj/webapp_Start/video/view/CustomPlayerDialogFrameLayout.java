package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's dialog layer over the page: one panel at a time, at the right side (full screen) or at
 * the bottom (vertical). A tap beside the panel closes it when that is allowed.
 */
public class CustomPlayerDialogFrameLayout extends FrameLayout {

    public interface Callback {
        /** The panel closed: the player's controls may show again. */
        void showControlWidget();

        void onVisibleChange(int visibility);

        /** The panel closed; direction 0 from the right side, 1 from the bottom. */
        void onViewDismiss(int direction);
    }

    private Callback callback;
    private boolean canceledOnTouchOutside;
    private boolean outsideToGone;
    private boolean vertical;

    public CustomPlayerDialogFrameLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (canceledOnTouchOutside) dismissView(outsideToGone);
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** A panel at the right side; center puts a short one in the middle of the height. */
    public void addContentView(View content, boolean center) {
        vertical = false;
        removeAllViews();
        int width = (int) (300 * getResources().getDisplayMetrics().density);
        addView(content, new LayoutParams(width, center ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /** A panel at the bottom. */
    public void addContentViewVertical(View content, boolean center) {
        vertical = true;
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | (center ? Gravity.CENTER_HORIZONTAL : Gravity.START)));
    }

    /** Whether a tap beside the panel closes it, and then whether the layer goes (GONE) or only hides. */
    public void setCanceledOnTouchOutside(boolean cancel, boolean toGone) {
        canceledOnTouchOutside = cancel;
        outsideToGone = toGone;
    }

    public void show(boolean isVertical) {
        vertical = isVertical;
        bringToFront();
        setVisibility(VISIBLE);
        if (callback != null) callback.onVisibleChange(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getChildCount() > 0;
    }

    public void dismissView(boolean isVisibleToGone) {
        if (!isShowing()) return;
        removeAllViews();
        setVisibility(isVisibleToGone ? GONE : INVISIBLE);
        if (callback != null) {
            callback.onVisibleChange(getVisibility());
            callback.onViewDismiss(vertical ? 1 : 0);
            callback.showControlWidget();
        }
    }
}
