/*
 * Shows the playable resolutions in a vertical RecyclerView whose adapter is supplied from
 * outside. refresh rebuilds resList from the play info and passes it, with the current resolution,
 * to the adapter. setResolutionAdapter must run before refresh or setClickListener, because both
 * use the adapter directly. getResList returns the same list instance that refresh fills.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.module_base.bean.VideoPlayInfoData;
import com.cj.webapp_Start.video.adapter.CustomResolutionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The resolution panel: the video's resolutions, best first, the one playing marked. */
public class CustomVideoResolutionView extends PlayerPanel {
    /**
     * A name's position here is its sort rank, so 1080P (rank 0) comes before default (rank 5).
     */
    private static final List<String> ORDER = Arrays.asList("1080P", "720P", "540P", "480P", "360P", "default");
    private final RecyclerView list;
    private CustomResolutionAdapter adapter;
    private final List<String> resList = new ArrayList<>();

    public CustomVideoResolutionView(Context context) {
        super(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setResolutionAdapter(CustomResolutionAdapter adapter) {
        this.adapter = adapter;
        list.setAdapter(adapter);
    }

    /** Short videos list the page's resolutions; others those the video has addresses for. */
    public void refresh(VideoPlayInfoData info) {
        // The list is cleared first, so if neither branch applies the adapter gets an empty list.
        resList.clear();
        if (info.isShortVideo() && info.getShortResList() != null) {
            resList.addAll(info.getShortResList());
        } else if (info.getVideoPlayAddrData() != null && info.getVideoPlayAddrData().getVideoPlayAddrs() != null) {
            resList.addAll(info.getVideoPlayAddrData().getVideoPlayAddrs().keySet());
            // Only the address-map keys are sorted; a short video's list keeps the page's order.
            // The sort is stable, so unknown names stay in the map's iteration order after the
            // known ones.
            resList.sort((a, b) -> rank(a) - rank(b));
        }
        adapter.setData(resList, info.getCurrentResolution());
    }

    private static int rank(String resolution) {
        int rank = ORDER.indexOf(resolution);
        // Unknown names rank after everything in ORDER: "4K" gets 6, behind default at 5.
        return rank < 0 ? ORDER.size() : rank;
    }

    public void setClickListener(CustomResolutionAdapter.ClickListener listener) {
        adapter.setClickListener(listener);
    }

    public List getResList() {
        return resList;
    }
}
