package com.soldaren.ui.cailing;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.soldaren.base.bean.CailingVideo;
import com.soldaren.ringtone.R;
import com.soldaren.util.widget.SimpleSurfaceTextureListener;

/**
 * Plays the video of the page that the pager rests on: one player and one texture view, moved to
 * that page. Leaving the screen pauses it.
 */
class VideoPlayerHelper {

    interface VideoProvider {
        CailingVideo getVideo(int position);
    }

    private final Activity activity;
    private final TextureView textureView;
    private AliPlayer player;
    private Surface surface;
    private RecyclerView recyclerView;
    private VideoProvider provider;
    private int playing = RecyclerView.NO_POSITION;
    private boolean active = true;

    VideoPlayerHelper(Activity activity) {
        this.activity = activity;
        textureView = new TextureView(activity);
        textureView.setSurfaceTextureListener(new SimpleSurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
            }
        });
    }

    /** Releases the player and its surface; the screen calls it when it is destroyed. */
    void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = ((LinearLayoutManager) view.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION && position != playing) {
                        startPlay(position);
                    }
                }
            }
        });
    }

    void setVideoProvider(VideoProvider provider) {
        this.provider = provider;
    }

    /** Shows the page at position and plays its video once the page is laid out. */
    void startPlay(final int position) {
        CailingVideo video = provider == null ? null : provider.getVideo(position);
        if (video == null) {
            return;
        }
        playing = position;
        recyclerView.scrollToPosition(position);
        recyclerView.post(() -> attachTo(position));
        if (player == null) {
            player = AliPlayerFactory.createAliPlayer(activity);
            player.setLoop(true);
            player.setOnPreparedListener(() -> {
                if (active) {
                    player.start();
                }
            });
        }
        player.stop();
        if (surface != null) {
            player.setSurface(surface);
        }
        UrlSource source = new UrlSource();
        source.setUri(video.getVideoUrl());
        player.setDataSource(source);
        player.prepare();
    }

    private void attachTo(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null || position != playing) {
            return;
        }
        if (textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        FrameLayout container = holder.itemView.findViewById(R.id.video_container);
        container.addView(textureView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The screen came to the foreground (true) or left it (false). */
    void setActive(boolean active) {
        this.active = active;
        if (player == null) {
            return;
        }
        if (active) {
            player.start();
        } else {
            player.pause();
        }
    }
}
