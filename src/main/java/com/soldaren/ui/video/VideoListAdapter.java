package com.soldaren.ui.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.LoadMoreView;

/**
 * A grid of video covers (title and likes) from a DDList, followed by a load-more footer that
 * asks for the next page when it comes into view.
 */
class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final DDList list;
    private final int coverRadius = CommonUtils.dip2px(5.0F);
    private LoadMoreView loadMoreView;
    private OnItemClickListener listener;

    /** Taps on a video. */
    interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    VideoListAdapter(Context context, DDList list) {
        this.context = context;
        this.list = list;
    }

    void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size() + (loadMoreView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_VIDEO : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = loadMoreView.getView();
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video_home, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoHolder) {
            ((VideoHolder) holder).bind(position);
        } else if (loadMoreView != null && list.hasMoreData()) {
            loadMoreView.loadMore();
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView title;
        private final TextView favCount;
        private final TextView commentNum;

        VideoHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.item_video_home_cover_image);
            title = itemView.findViewById(R.id.item_video_home_title);
            favCount = itemView.findViewById(R.id.item_video_home_fav_count);
            commentNum = itemView.findViewById(R.id.item_video_home_comment_num);
            itemView.findViewById(R.id.item_video_home_del).setVisibility(View.GONE);
            itemView.findViewById(R.id.item_video_home_info).setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (listener != null && getAdapterPosition() >= 0) {
                    listener.onItemLongClick(getAdapterPosition());
                }
                return true;
            });
        }

        void bind(int position) {
            Object item = list.get(position);
            if (!(item instanceof RingData)) {
                return;
            }
            RingData video = (RingData) item;
            title.setText(video.name);
            favCount.setText(DeviceUtils.formatCount(video.score));
            commentNum.setText(DeviceUtils.formatCount(video.commentNum));
            ImageLoader.loadRoundedImage(context, video.getVideoCoverUrl(), cover, coverRadius);
        }
    }
}
