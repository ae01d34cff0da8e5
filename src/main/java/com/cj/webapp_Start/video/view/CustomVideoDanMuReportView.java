/*
 * Stacks a scrolling list of report reasons above an action row that holds a shield toggle and a
 * send item. The adapter given to setDanMuReportLisAdapter both shows the reasons and reports the
 * chosen one, so it must be set before refresh or a send tap. Send passes the chosen reason and
 * the toggle state to the callback.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.module_base.bean.DanMuReportData;
import com.cj.webapp_Start.video.adapter.CustomDanMuReportAdapter;

import java.util.ArrayList;

import io.saas.ol11gt.R;

/** The danmaku report panel: the page's reasons, whether to shield the sender too, and send. */
public class CustomVideoDanMuReportView extends PlayerPanel {

    public interface VideoDanMuReportCallback {
        void onClickSendDanMuReport(DanMuReportData reason, boolean isForbidden);
    }

    private final RecyclerView list;
    private CustomDanMuReportAdapter adapter;
    private VideoDanMuReportCallback callback;
    private boolean forbid;

    public CustomVideoDanMuReportView(Context context) {
        super(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 lets the list fill whatever height the action row leaves.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout actions = row();
        TextView shield = item(actions, context.getString(R.string.video_danmu_report_shield), null);
        shield.setOnClickListener(v -> {
            // Each tap flips the flag; amber text marks shielding on and white marks it off.
            // refresh leaves the flag as it is.
            forbid = !forbid;
            shield.setTextColor(forbid ? 0xFFFFB000 : 0xFFFFFFFF);
        });
        item(actions, context.getString(R.string.video_danmu_report_send), () -> {
            DanMuReportData reason = adapter.getSelected();
            // Without a selected reason the tap does nothing.
            if (reason != null) callback.onClickSendDanMuReport(reason, forbid);
        });
    }

    public void setDanMuReportLisAdapter(CustomDanMuReportAdapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    public void refresh(ArrayList<DanMuReportData> reasons) {
        adapter.setData(reasons);
    }

    public void setPlayerDialogCallback(VideoDanMuReportCallback callback) {
        this.callback = callback;
    }
}
