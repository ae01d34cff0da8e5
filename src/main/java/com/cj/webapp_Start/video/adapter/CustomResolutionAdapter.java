/*
 * Shows the resolution choices as text rows, followed by one extra cancel row, and marks the
 * current choice with the highlight colour. For long videos, a 1080P row the user has no member
 * right to, and a 720P row that needs a user level, get a label that says so. Taps pass the row
 * position or a cancel to the ClickListener, and the panel decides what follows.
 */
package com.cj.webapp_Start.video.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.module_base.bean.VideoUserInfo;

import java.util.ArrayList;
import java.util.List;

import io.saas.ol11gt.R;

/** The resolutions of the resolution panel; those the user has no right to yet say what opens them. */
public class CustomResolutionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ClickListener {
        void onCancel();

        void onSelected(int position);
    }

    private final VideoUserInfo userInfo;
    private final boolean isShort;
    private final List<String> resolutions = new ArrayList<>();
    private String current;
    private ClickListener clickListener;

    public CustomResolutionAdapter(VideoUserInfo userInfo, boolean isShort) {
        this.userInfo = userInfo;
        this.isShort = isShort;
    }

    public void setData(List<String> resolutions, String current) {
        this.resolutions.clear();
        this.resolutions.addAll(resolutions);
        this.current = current;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext(), null, 0, R.style.video_panel_item)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView item = (TextView) holder.itemView;
        item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // The extra last row, one past the end of resolutions, is cancel.
        if (position == resolutions.size()) {
            item.setText(R.string.video_cancel);
            item.setTextColor(0xFFFFFFFF);
            item.setOnClickListener(v -> clickListener.onCancel());
            return;
        }
        String resolution = resolutions.get(position);
        // The key "default" is shown by its localised name; other keys are shown as they are.
        String text = "default".equals(resolution) ? item.getContext().getString(R.string.video_resolution_default) : resolution;
        // short videos have no member resolutions
        if (!isShort && "1080P".equals(resolution) && !userInfo.isCurrentUserVip1080Switch()) {
            text = item.getContext().getString(R.string.video_resolution_vip, text);
        } else if (!isShort && "720P".equals(resolution) && !userInfo.isCurrentUser720PSwitch() && userInfo.getCurrentUserGradle720() > 0) {
            text = item.getContext().getString(R.string.video_resolution_level, text, userInfo.getCurrentUserGradle720());
        }
        item.setText(text);
        // The raw keys are compared, so current must use the same strings as resolutions (e.g.
        // "720P"), not the shown labels.
        item.setTextColor(resolution.equals(current) ? 0xFFFFB000 : 0xFFFFFFFF);
        // The position passed is also the index in resolutions, because the cancel row comes last.
        item.setOnClickListener(v -> clickListener.onSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // One row more than there are resolutions, for cancel, so an empty list still shows
        // cancel.
        return resolutions.size() + 1;
    }
}
