/*
 * Binds a list of ring sheet entries to rank-list rows. setItems copies the given entries into the
 * adapter's own list and requests a full rebind. onCreateViewHolder inflates an item_rank_list
 * row. onBindViewHolder fills each row with the title, a rounded cover and up to three numbered
 * top names, and wires row clicks to the registered listener.
 */
package com.soldaren.ui.fun.rank;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

class RingSheetAdapter extends RecyclerView.Adapter<RingSheetAdapter.RankItemViewHolder> {
    static class RankItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView updateTimeView;
        private final TextView[] topViews;

        private RankItemViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.rankCover);
            titleView = itemView.findViewById(R.id.rankTitle);
            updateTimeView = itemView.findViewById(R.id.updateTime);
            // The update-time view is hidden in every row, and nothing in this adapter makes it
            // visible again.
            updateTimeView.setVisibility(View.GONE);
            // The row has three fixed name slots, and onBindViewHolder caps the displayed names at
            // this array's length.
            topViews = new TextView[3];
            topViews[0] = itemView.findViewById(R.id.top1);
            topViews[1] = itemView.findViewById(R.id.top2);
            topViews[2] = itemView.findViewById(R.id.top3);
        }
    }

    private final List<RingSheetInfo> items;
    private Context context;
    private OnItemClickListener listener;

    RingSheetAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull RankItemViewHolder viewHolder, int i) {
        // A position outside the list leaves the row as it is, still showing whatever it held
        // before.
        if (i >= 0 && i < items.size()) {
            final RingSheetInfo info = items.get(i);
            String title = info.getSheetTitle();
            viewHolder.titleView.setText(
                    TextUtils.isEmpty(title) ? "" : title);
            String coverUrl = info.getCoverImg();
            // With no cover URL the default drawable is shown instead; both branches round the
            // corners by 5 dp converted to pixels.
            if (TextUtils.isEmpty(coverUrl)) {
                ImageLoader.displayRoundResource(
                        context,
                        R.drawable.ic_ring_sheet_cover_default,
                        viewHolder.coverView,
                        CommonUtils.dp2px(5));
            } else {
                ImageLoader.loadRoundImage(
                        context, coverUrl, viewHolder.coverView, CommonUtils.dp2px(5));
            }
            List<String> topNameList = info.getTopNameList();
            final TextView[] topViews = viewHolder.topViews;
            // Rows are recycled, so all slots are cleared first; otherwise a sheet with fewer than
            // three names would keep names from an earlier bind.
            for (TextView topView : topViews) {
                topView.setText("");
            }
            if (topNameList != null) {
                // For example, five names give length 3, so only the first three are shown; one
                // name fills top1 with "1." followed by the name and leaves the rest blank.
                final int length = Math.min(topNameList.size(), topViews.length);
                for (int j = 0; j < length; j++) {
                    String name = topNameList.get(j);
                    TextView view = topViews[j];
                    view.setText((j + 1) + "." + name);
                }
            }

            // A fresh listener is attached on each bind and captures this position's info, so a
            // click reports the sheet currently shown in the row.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(info);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RingSheetAdapter.RankItemViewHolder onCreateViewHolder(
            @NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_rank_list, viewGroup, false);
        return new RankItemViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(RingSheetInfo info);
    }

    void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    void setItems(List<RingSheetInfo> ringList) {
        // A null or empty list is ignored and the current rows stay, so this method cannot clear
        // the adapter.
        if (ringList == null || ringList.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(ringList);
        // This triggers a full refresh rather than per-item change notifications.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
