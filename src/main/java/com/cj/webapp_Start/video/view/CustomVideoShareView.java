/*
 * Shows the share targets in a horizontal RecyclerView whose adapter the panel creates itself.
 * Both refresh methods rebuild the whole list through shareData. They differ only in the poster
 * entry's text: the poster label, or the language-converted save label once the poster shows.
 * isShort is fixed at construction and decides whether the poster entry (type "7") is included.
 * Taps go to the listener passed to setVideoShareAdapter.
 */
package com.cj.webapp_Start.video.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.module_base.bean.VideoShareData;
import com.cj.module_base.util.KtxKt;
import com.cj.webapp_Start.video.adapter.CustomVideoShareAdapter;

import java.util.ArrayList;
import java.util.List;

import io.saas.ol11gt.R;

/**
 * The share panel: the share targets by the types the page knows (7: the poster). Once the poster
 * shows, its entry becomes "save the picture".
 */
public class CustomVideoShareView extends PlayerPanel {
    private final boolean isShort;
    /**
     * The adapter is created with the panel, so a listener can be set before any refresh.
     */
    private final CustomVideoShareAdapter adapter = new CustomVideoShareAdapter();

    public CustomVideoShareView(Context context, boolean isShort) {
        super(context);
        this.isShort = isShort;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void refreshShareData() {
        adapter.setData(shareData(getContext().getString(R.string.video_share_poster)));
    }

    public void refreshShareDataBySaveImage() {
        adapter.setData(shareData(KtxKt.language(getContext().getString(R.string.share_save))));
    }

    /** The targets; short videos have no poster. */
    private List<VideoShareData> shareData(String posterName) {
        // Types "1" to "4" are always listed in this order; a short video gets 4 entries and any
        // other video gets 5.
        List<VideoShareData> data = new ArrayList<>();
        data.add(new VideoShareData("1", getContext().getString(R.string.video_share_wechat)));
        data.add(new VideoShareData("2", getContext().getString(R.string.video_share_moments)));
        data.add(new VideoShareData("3", getContext().getString(R.string.video_share_qq)));
        data.add(new VideoShareData("4", getContext().getString(R.string.video_share_link)));
        if (!isShort) data.add(new VideoShareData("7", posterName));
        return data;
    }

    public void setVideoShareAdapter(CustomVideoShareAdapter.ClickListener listener) {
        adapter.setClickListener(listener);
    }

    /**
     * The panel is itself the view that gets added to the dialog layer.
     */
    public View provideView() {
        return this;
    }
}
