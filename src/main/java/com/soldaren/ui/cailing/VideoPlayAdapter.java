package com.soldaren.ui.cailing;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.base.bean.CailingVideo;
import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.adapter.CommonViewHolder;

/** The video colour rings' pages, one a screen: the video's name, close, and set as my video ring. */
class VideoPlayAdapter extends android.support.v7.widget.RecyclerView.Adapter<CommonViewHolder> {

    interface OnCloseListener {
        void onClose();
    }

    interface OnShowDialogListener {
        void onShowDialog();
    }

    private final List<CailingVideo> videos = new ArrayList<>();
    private OnCloseListener closeListener;
    private OnShowDialogListener showDialogListener;

    VideoPlayAdapter(List<CailingVideo> videos) {
        if (videos != null) {
            this.videos.addAll(videos);
        }
    }

    void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    void setOnShowDialogListener(OnShowDialogListener listener) {
        showDialogListener = listener;
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cailing_video_play, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        holder.setText(R.id.video_name, videos.get(position).getName())
                .setOnClickListener(R.id.video_close, v -> {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                })
                .setOnClickListener(R.id.video_set_cailing, v -> {
                    if (showDialogListener != null) {
                        showDialogListener.onShowDialog();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
