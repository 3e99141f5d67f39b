// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): the player over android.media.MediaPlayer.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

/**
 * AliPlayer over the system MediaPlayer. Calls that MediaPlayer would refuse in its current state
 * (start before prepared, pause when idle …) are ignored, as the SDK's player does.
 */
class MediaAliPlayer implements AliPlayer {
    private static final int IDLE = 0;
    private static final int PREPARING = 1;
    private static final int PREPARED = 2;
    private static final int STARTED = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    private static final int ERROR = 6;
    private static final int RELEASED = 7;

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private int state = IDLE;
    private UrlSource source;
    private boolean loop;
    private OnPreparedListener preparedListener;
    private OnRenderingStartListener renderingStartListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    MediaAliPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        player.setOnPreparedListener(mp -> {
            if (state != PREPARING) {
                return;
            }
            state = PREPARED;
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && renderingStartListener != null) {
                renderingStartListener.onRenderingStart();
            }
            return false;
        });
        player.setOnCompletionListener(mp -> {
            if (!loop && completionListener != null) {
                completionListener.onCompletion();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = ERROR;
            if (errorListener != null) {
                errorListener.onError(new ErrorInfo(what, "MediaPlayer error " + what + ", extra " + extra));
            }
            return true;
        });
    }

    @Override
    public void setDataSource(UrlSource source) {
        this.source = source;
    }

    @Override
    public void setSurface(Surface surface) {
        if (state != RELEASED) {
            player.setSurface(surface);
        }
    }

    @Override
    public void prepare() {
        if (state == RELEASED || source == null || source.getUri() == null) {
            return;
        }
        try {
            player.reset();
            String uri = source.getUri();
            if (uri.contains("://")) {
                player.setDataSource(context, Uri.parse(uri));
            } else {
                player.setDataSource(uri);
            }
            player.setLooping(loop);
            state = PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            state = ERROR;
            if (errorListener != null) {
                errorListener.onError(new ErrorInfo(-1, String.valueOf(e.getMessage())));
            }
        }
    }

    @Override
    public void start() {
        if (state == PREPARED || state == PAUSED || state == STARTED) {
            player.start();
            state = STARTED;
        }
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            player.pause();
            state = PAUSED;
        }
    }

    @Override
    public void stop() {
        if (state == PREPARED || state == STARTED || state == PAUSED) {
            player.stop();
            state = STOPPED;
        } else if (state == PREPARING) {
            // A prepare in flight is dropped; its onPrepared is ignored.
            player.reset();
            state = IDLE;
        }
    }

    @Override
    public void reset() {
        if (state != RELEASED) {
            player.reset();
            state = IDLE;
        }
    }

    @Override
    public void release() {
        if (state != RELEASED) {
            player.release();
            state = RELEASED;
        }
    }

    @Override
    public long getDuration() {
        if (state == PREPARED || state == STARTED || state == PAUSED) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
        if (state != RELEASED) {
            player.setLooping(loop);
        }
    }

    @Override
    public void enableHardwareDecoder(boolean enable) {
        // MediaPlayer picks its decoder itself.
    }

    /**
     * MediaPlayer streams the source itself, without the SDK's local cache.
     */
    @Override
    public void setCacheConfig(CacheConfig config) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
