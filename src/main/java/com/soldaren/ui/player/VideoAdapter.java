package com.soldaren.ui.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.R;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.core.data.DataManager;
import com.soldaren.data.list.DataList;

import java.util.List;

/**
 * The pages of the player's video list: one full-height item a video, showing its cover (the
 * video itself is drawn by VideoPresenter into the item's texture), its title and uploader, and
 * the buttons for same-ring videos, call show, wallpaper and favourite.
 */
class VideoAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    /** Payload of a partial rebind that refreshes only the favourite button and count. */
    static final int PAYLOAD_FAVORITE = 1;

    interface RingClickListener {
        void onClick(RingData ring);
    }

    interface FavoriteClickListener {
        void onClick(boolean isLike, SimpleViewHolder holder, RingData ring);
    }

    private DataList data;
    private RingClickListener sameRingListener;
    private RingClickListener callShowListener;
    private RingClickListener wallpaperListener;
    private RingClickListener userListener;
    private FavoriteClickListener favoriteListener;

    public void setData(DataList data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnSameRingClickListener(RingClickListener listener) {
        sameRingListener = listener;
    }

    public void setOnCallShowClickListener(RingClickListener listener) {
        callShowListener = listener;
    }

    public void setOnWallpaperClickListener(RingClickListener listener) {
        wallpaperListener = listener;
    }

    public void setOnUserClickListener(RingClickListener listener) {
        userListener = listener;
    }

    public void setOnFavoriteClickListener(FavoriteClickListener listener) {
        favoriteListener = listener;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    private RingData getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SimpleViewHolder(parent.getContext(), R.layout.item_player_video, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position, @NonNull List<Object> payloads) {
        RingData ring = getItem(position);
        if (ring != null && payloads.contains(PAYLOAD_FAVORITE)) {
            bindFavorite(holder, ring);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        RingData ring = getItem(position);
        if (ring == null) {
            return;
        }
        holder.setText(R.id.videoTitle, ring.name)
                .setText(R.id.videoUserName, ring.artist);
        ImageView cover = (ImageView) holder.getView(R.id.videoCover);
        String coverUrl = ring.getVideoCoverUrl();
        if (TextUtils.isEmpty(coverUrl)) {
            cover.setImageResource(R.drawable.ic_duo_player_default_cover);
        } else {
            ImageLoader.load(holder.getContext(), coverUrl, cover, R.drawable.ic_duo_player_default_cover);
        }
        ImageView head = (ImageView) holder.getView(R.id.videoUserHead);
        if (TextUtils.isEmpty(ring.userHead)) {
            head.setImageResource(R.drawable.icon_fans_def_head);
        } else {
            ImageLoader.load(holder.getContext(), ring.userHead, head, R.drawable.icon_fans_def_head);
        }
        holder.setOnClickListener(R.id.videoSameRingBtn, v -> notifyClick(sameRingListener, ring))
                .setOnClickListener(R.id.videoCallShowBtn, v -> notifyClick(callShowListener, ring))
                .setOnClickListener(R.id.videoWallpaperBtn, v -> notifyClick(wallpaperListener, ring))
                .setOnClickListener(R.id.videoUserHead, v -> notifyClick(userListener, ring))
                .setOnClickListener(R.id.videoUserName, v -> notifyClick(userListener, ring));
        ((LikeButton) holder.getView(R.id.videoFavBtn)).setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (favoriteListener != null) {
                    favoriteListener.onClick(true, holder, ring);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (favoriteListener != null) {
                    favoriteListener.onClick(false, holder, ring);
                }
            }
        });
        bindFavorite(holder, ring);
    }

    private void bindFavorite(SimpleViewHolder holder, RingData ring) {
        ((LikeButton) holder.getView(R.id.videoFavBtn)).setLiked(DataManager.getInstance().isLogin() && DataManager.getInstance().getUserInfo().isVideoFavorited(ring.rid));
        holder.setText(R.id.videoFavNum, String.valueOf(Math.max(ring.score, 0)));
    }

    private void notifyClick(RingClickListener listener, RingData ring) {
        if (listener != null) {
            listener.onClick(ring);
        }
    }
}
