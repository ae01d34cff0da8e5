/*
 * Lists share targets by platform name with a cancel row at the end. A tap passes either the
 * target's data or a cancel to the ClickListener that the panel sets, and setData replaces the
 * whole list.
 */
package com.cj.webapp_Start.video.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.module_base.bean.VideoShareData;

import java.util.ArrayList;
import java.util.List;

import io.saas.ol11gt.R;

/** The share targets of the share panel, and a cancel. */
public class CustomVideoShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ClickListener {
        void onCancel();

        void onSelected(VideoShareData videoShareData);
    }

    private final List<VideoShareData> data = new ArrayList<>();
    private ClickListener clickListener;

    public void setData(List<VideoShareData> data) {
        this.data.clear();
        this.data.addAll(data);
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
        // Position data.size() is the cancel row that getItemCount adds.
        if (position == data.size()) {
            item.setText(R.string.video_cancel);
            item.setOnClickListener(v -> clickListener.onCancel());
            return;
        }
        VideoShareData share = data.get(position);
        item.setText(share.getPlatformName());
        // Captures the item rather than its position, so the callback receives the target this row
        // was bound to.
        item.setOnClickListener(v -> clickListener.onSelected(share));
    }

    @Override
    public int getItemCount() {
        // Always one row more than there are targets, so cancel shows even when there are none.
        return data.size() + 1;
    }
}
