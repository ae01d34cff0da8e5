/*
 * Rebuilds the panel from the shielded-user list on each setDatas call, with one row per user
 * holding the name and a remove item. Tapping remove drops that row at once and reports the name
 * through the callback.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.cj.module_base.bean.ShieldUserData;

import java.util.ArrayList;

import io.saas.ol11gt.R;

/** The shielded senders, each with a remove button. */
public class CustomVideoDanMuBlackUserListView extends PlayerPanel {

    public interface DanMuBlackUserViewCallback {
        void onClickDeleteShieldUser(String shieldUserName);
    }

    private DanMuBlackUserViewCallback callback;

    public CustomVideoDanMuBlackUserListView(Context context) {
        super(context);
    }

    public void setPlayerDialogCallback(DanMuBlackUserViewCallback callback) {
        this.callback = callback;
    }

    public void setDatas(ArrayList<ShieldUserData> users) {
        removeAllViews();
        // An empty list shows a single placeholder row instead.
        if (users.isEmpty()) {
            item(row(), getContext().getString(R.string.video_danmu_shield_empty), null);
        }
        for (ShieldUserData user : users) {
            LinearLayout row = row();
            item(row, user.getShieldUserName(), null);
            // Each lambda captures its own row and user, so a tap removes only that row.
            item(row, getContext().getString(R.string.video_danmu_shield_remove, user.getShieldUserName()), () -> {
                removeView(row);
                // setPlayerDialogCallback must have been called before any remove tap reaches this
                // line.
                callback.onClickDeleteShieldUser(user.getShieldUserName());
            });
        }
    }
}
