/*
 * Lays out the episode buttons in rows of five inside a PlayerPanel, wrapped in a ScrollView so
 * long lists scroll. setAdapterByVideoType clears and rebuilds the panel on each call. Each button
 * first closes the dialog layer. Unless its episode is the one already playing, it then tells the
 * native view which episode is current and starts playback, either from the local address or by
 * sending the address request with the current resolution.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cj.module_base.bean.CustomVideoEpisodesData;
import com.cj.module_base.bean.VideoPlayInfoData;
import com.cj.module_base.util.KtxKt;
import com.cj.module_base.util.SendEventMapDataUtil;
import com.cj.webapp_Start.video.nativeview.CustomVideoPlayerNativeView;

import java.util.ArrayList;

import io.saas.ol11gt.R;

/**
 * The episode panel: the episodes, the one playing marked, five a row. A choice plays a local
 * episode's file at once, or asks the page for the online episode's address (event VideoPlayAddr).
 */
public class CustomVideoSelectEpisodeView extends ScrollView {
    private static final int PER_ROW = 5;
    private final PlayerPanel panel;

    public CustomVideoSelectEpisodeView(Context context) {
        super(context);
        panel = new PlayerPanel(context);
        addView(panel);
    }

    public void setAdapterByVideoType(VideoPlayInfoData info, ArrayList<CustomVideoEpisodesData> episodes,
                                      CustomPlayerDialogFrameLayout dialogLayout, CustomVideoPlayerNativeView nativeView, boolean isLocal) {
        panel.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < episodes.size(); i++) {
            CustomVideoEpisodesData episode = episodes.get(i);
            // A new row starts at i = 0, 5, 10 and so on, so the seventh episode (i = 6) goes into
            // the second row.
            if (i % PER_ROW == 0) row = panel.row();
            // Show type 3 uses the medle_qi label format and every other type uses medle_ji; the
            // chosen string goes through language before the episode is filled in.
            int format = info.getCurrentShowType() == 3 ? R.string.medle_qi : R.string.medle_ji;
            TextView item = PlayerPanel.item(row, String.format(KtxKt.language(getContext().getString(format)), episode.getEpisode()), () -> {
                dialogLayout.dismissView(false);
                // Tapping the episode already playing only closes the dialog.
                if (episode.getEpisodeId().equals(info.getCurrentEpisodeId())) return;
                nativeView.changeCurrentEpisodeData(episode.getEpisodeId());
                if (isLocal) {
                    nativeView.setLocalResPlay(episode.getAddr());
                } else {
                    // Online episodes have no address yet, so the request carries the current
                    // resolution and the new episode id.
                    nativeView.sendEvent(SendEventMapDataUtil.getVideoPlayAddrMap(info.getCurrentResolution(), episode.getEpisodeId()), null);
                }
            });
            // The current episode gets the same amber that PlayerPanel.select uses, but without
            // the selected state.
            if (episode.getEpisodeId().equals(info.getCurrentEpisodeId())) item.setTextColor(0xFFFFB000);
        }
    }
}
