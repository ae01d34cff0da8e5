/*
 * Lists report reasons as text rows and keeps at most one chosen row. A tap stores that row's
 * position and redraws every row, so only the chosen one takes the highlight colour, and
 * getSelected maps the position back to its reason. setData replaces the whole list and clears the
 * choice.
 */
package com.cj.webapp_Start.video.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cj.module_base.bean.DanMuReportData;

import java.util.ArrayList;
import java.util.List;

import io.saas.ol11gt.R;

/** The reasons to report a danmaku for; one can be chosen. */
public class CustomDanMuReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<DanMuReportData> data = new ArrayList<>();
    /**
     * Index of the chosen reason in data, or -1 while none is chosen.
     */
    private int selected = -1;

    public CustomDanMuReportAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DanMuReportData> data) {
        this.data.clear();
        this.data.addAll(data);
        // Reset because an old index could point at a different reason in the new list, or past
        // its end.
        selected = -1;
        notifyDataSetChanged();
    }

    /** The chosen reason, or null. */
    public DanMuReportData getSelected() {
        return selected < 0 ? null : data.get(selected);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context, null, 0, R.style.video_panel_item)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView item = (TextView) holder.itemView;
        item.setText(data.get(position).getComments());
        item.setTextColor(position == selected ? 0xFFFFB000 : 0xFFFFFFFF);
        item.setOnClickListener(v -> {
            // Read from the holder at tap time, because the position captured at bind time goes
            // stale once rows move.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
