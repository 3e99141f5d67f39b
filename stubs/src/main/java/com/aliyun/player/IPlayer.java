// Stand-in for the Aliyun player SDK (com.aliyun.player, not on Maven Central): the player's calls and listeners.
package com.aliyun.player;

import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

/**
 * A video player: give it a source and a surface, prepare it, then start, pause and stop it.
 */
public interface IPlayer {

    /** Called once the source is prepared and can be started. */
    interface OnPreparedListener {
        void onPrepared();
    }

    /** Called when the first video frame has been drawn. */
    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    /** Called when playback ends (never while looping). */
    interface OnCompletionListener {
        void onCompletion();
    }

    /** Called when the source cannot be opened or played. */
    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    void setDataSource(UrlSource source);

    void setSurface(Surface surface);

    /** Opens the source in the background; OnPreparedListener is told when it is ready. */
    void prepare();

    void start();

    void pause();

    void stop();

    /** Back to the state before setDataSource; the player can be used again. */
    void reset();

    /** Frees the player; it cannot be used afterwards. */
    void release();

    /** Length of the prepared source in milliseconds; 0 before it is prepared. */
    long getDuration();

    void setLoop(boolean loop);

    void enableHardwareDecoder(boolean enable);

    void setCacheConfig(CacheConfig config);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnRenderingStartListener(OnRenderingStartListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
