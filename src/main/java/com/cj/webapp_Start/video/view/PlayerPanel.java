package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.saas.ol11gt.R;

/** A panel of the player's dialog layer: a dark column of rows of tappable texts. */
class PlayerPanel extends LinearLayout {

    PlayerPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        setClickable(true);
    }

    /** A new row of the panel. */
    LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** A text in parent; a tap runs action (none: a label). */
    static TextView item(LinearLayout parent, String text, Runnable action) {
        TextView item = new TextView(parent.getContext(), null, 0, R.style.video_panel_item);
        item.setText(text);
        if (action != null) item.setOnClickListener(v -> action.run());
        parent.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    /** Marks the chosen one of the items of a row. */
    static void select(LinearLayout row, View chosen) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            child.setSelected(child == chosen);
            ((TextView) child).setTextColor(child == chosen ? 0xFFFFB000 : 0xFFFFFFFF);
        }
    }
}
