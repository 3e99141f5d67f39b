/*
 * A frame layout that shows one ring's play state with overlaid child indicators (play icon, pause
 * icon, error icon, loading spinner, progress bar), and turns taps into pause, resume or retry
 * calls on the shared player service. The owner binds a ring id, and optionally a play source,
 * through setTargetRingId or setTargetRingIdWithSource, which read the service's status once.
 * syncPlayState then registers a status listener with the observer center that keeps the view in
 * step and starts progress polling while that ring plays. release detaches that listener and
 * cancels the polling timer, so it must be called when the view is no longer used.
 */
package com.soldaren.util.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.PlayProgressTask;
import com.soldaren.util.PlayerManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.listener.PlayStatusListener;
import com.soldaren.ringtone.kernel.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;

/**
 * 铃声的播放状态view
 */
public class RingStateView extends FrameLayout implements View.OnClickListener {
    /**
     * These numbers must match the player's state codes, because onStatusChange passes its state straight to
     * setPlayState. onClick also tests the service status against 2, 3 and 6.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_ERROR = 6;
    /**
     * STATE_PREPARE and STATE_STOP are drawn exactly like STATE_PAUSE in setupStateView.
     */
    public static final int STATE_PREPARE = 4;
    public static final int STATE_STOP = 5;
    private static final String TAG = "RingStateView";


    /**
     * Marks setPlayState's parameter; it is kept only in source and lists no allowed values
     * itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RingState {}

    /**
     * When set, this replaces onClick's default retry, which replays the service's current play
     * list at its current index.
     */
    public interface OnErrorClickListener {
        void onRetry();
    }

    private CircleProgressBar progressView;
    private ImageView playView;
    private ImageView errorView;
    private ImageView pauseView;
    private ProgressBar loadingView;

    // 需要控制的目标ring ID
    private String targetRingId;
    /**
     * Null means any play source matches; otherwise the service's play source must equal it before
     * state is shown or progress starts.
     */
    private String targetSource;

    /**
     * Created lazily by startProgressTimer and nulled together with progressTask by
     * stopProgressTimer.
     */
    private Timer progressTimer;
    /**
     * A non-null task is how startProgressUpdate knows polling is already running.
     */
    private PlayProgressTask progressTask;
    /**
     * Stops initViews from inflating twice and makes setPlayState only record the state until the
     * child views exist.
     */
    private boolean inflated;
    /**
     * Starting at STOP makes the first layout show the pause icon and the progress bar.
     */
    private int playState = STATE_STOP;

    private PlayStatusListener playStatusListener;
    private OnErrorClickListener errorRetryListener;

    public RingStateView(@NonNull Context context) {
        this(context, null);
    }

    public RingStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this frame and makes each child non-clickable so taps reach this
     * view's own click listener.
     */
    private void initViews(@NonNull Context context) {
        if (inflated)
            return;
        LayoutInflater.from(context).inflate(R.layout.layout_ring_state_view, this, true);
        playView = findViewById(R.id.playState);
        playView.setClickable(false);

        pauseView = findViewById(R.id.pauseState);
        pauseView.setClickable(false);

        errorView = findViewById(R.id.errorState);
        errorView.setClickable(false);

        progressView = findViewById(R.id.progressView);
        progressView.setClickable(false);

        loadingView = findViewById(R.id.loadingView);
        loadingView.setClickable(false);

        inflated = true;

        setOnClickListener(this);

        // Applies whatever setPlayState stored before inflation, or the STOP default.
        setupStateView(playState);
    }

    /**
     * Schedules the task on a background timer thread with no delay and a 250 ms period. It is
     * only called from startProgressUpdate, after stopProgressTimer has cleared any earlier timer
     * and task.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTask == null) {
            progressTask = new PlayProgressTask();
        }

        if (progressTimer != null) {
            progressTimer.schedule(progressTask, 0, 250);
        }
    }

    /**
     * A cancelled java.util.Timer or TimerTask cannot be scheduled again, so both references are
     * dropped and the next start builds new ones.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * Returns early while a task exists, so repeated PLAYING callbacks don't schedule a second
     * task.
     */
    private void startProgressUpdate() {
        if (progressTask != null)
            return;

        startProgressTimer();
        progressTask.setPlaying(true);
        progressTask.setProgressBar(progressView);
    }

    /**
     * Each case sets all five children, so nothing from the previous state stays visible. A value
     * that matches no case leaves the current visibilities as they are.
     */
    private void setupStateView(int state) {
        switch (state) {
            case STATE_LOADING:
                playView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                pauseView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);

                break;
            case STATE_PLAYING:
                playView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                pauseView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.INVISIBLE);

                break;
            case STATE_PAUSE:
            case STATE_PREPARE:
            case STATE_STOP:
                playView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                pauseView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                break;
            case STATE_ERROR:
                playView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                pauseView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 主动去获取一次播放状态
     */
    public void syncPlayState() {
        // The listener is created once and kept until release(). onStatusChange forwards a state only when the
        // current ring is targetRingId and, if targetSource is set, the play source matches it;
        // playing also restarts the progress task.
        if (playStatusListener == null) {
            playStatusListener = new PlayStatusListener() {
                @Override
                public void onStatusChange(String url, int duration, int state) {
                    PlayerService service = PlayerManager.getInstance().getPlayerService();
                    if (service != null) {
                        RingData data = service.getCurrentRing();

                        if (data != null && !TextUtils.isEmpty(targetRingId) && targetRingId.equals(data.rid)){
                            if (targetSource == null || targetSource.equals(service.getPlaySource())) {
                                setPlayState(state);
                                // Other states never stop polling here; only stopProgressTimer,
                                // through setTargetRingIdWithSource or release, cancels it.
                                if (state == STATE_PLAYING) {
                                    startProgressUpdate();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPlayModeChange(PlayerService.PlayMode mode) {

                }

                @Override
                public void onSetPlay(String url, int duration) {

                }

                @Override
                public void onCancelPlay(String url, int duration) {

                }
            };

            // Registered only when a new listener is made; release nulls the field, so a later
            // syncPlayState attaches a new one.
            ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
        }

        // One-time check after the listener is in place: if the current ring is the target and the
        // source matches, progress polling starts without looking at the service's status or
        // changing the drawn state.
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service == null)
            return;

        RingData data = service.getCurrentRing();
        if (data == null)
            return;

        if (progressView == null)
            return;
        if (targetRingId == null)
            return;
        if (!targetRingId.equals(data.rid))
            return;

        if (targetSource != null) {
            if (!targetSource.equals(service.getPlaySource())) {
                return;
            }
        }

        startProgressUpdate();
    }

    /**
     * 释放播放状态监听
     */
    public void release() {
        if (playStatusListener != null) {
            ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusListener);
            playStatusListener = null;
        }
        // Also clears progressTask, so a later syncPlayState or setTargetRingId can start polling
        // again.
        stopProgressTimer();
    }

    /**
     * 设置需要绑定的铃声ringId
     * @param ringId 需要绑定的铃声id
     */
    public void setTargetRingId(String ringId) {
        // A null source accepts the ring from any play source.
        setTargetRingIdWithSource(ringId, null);
    }

    /**
     * 设置需要绑定的铃声ringId，和它的播放来源
     * @param ringId 需要绑定的铃声id
     * @param source 需要绑定的铃声播放来源
     */
    public void setTargetRingIdWithSource(String ringId, String source) {
        // The target is always stored. Playing is shown only if a service and a current ring exist
        // and ringId is non-empty. Otherwise the view shows stop.
        targetRingId = ringId;
        targetSource = source;
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            RingData data = service.getCurrentRing();
            if (data != null && !TextUtils.isEmpty(ringId)) {
                if (ringId.equals(data.rid)) {
                    // 2 is STATE_PLAYING's value; any other status, such as pause (3), falls
                    // through to the stop layout below.
                    if (service.getStatus() == 2) {
                        // 有可能播放列表和当前不一致
                        if (targetSource == null || targetSource.equals(service.getPlaySource())) {
                            Logger.debug(TAG, "setTargetRingId: play " + ringId);
                            setPlayState(STATE_PLAYING);
                            startProgressUpdate();
                            return;
                        }
                    }
                }
            }
        }

        // Reached when there is no service or current ring, ringId is empty or another ring, the
        // status is not playing, or the source differs.
        Logger.debug(TAG, "setTargetRingId: stop " + ringId);
        stopProgressTimer();
        setPlayState(STATE_STOP);
    }

    /**
     * Acts only when the target ring is the service's current ring: status 2 pauses, 3 resumes, 6
     * retries, and any other status does nothing. The drawn state is not changed here; it changes
     * only when setPlayState is called, for example from onStatusChange.
     */
    @Override
    public void onClick(View view) {
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service != null) {
            RingData data = service.getCurrentRing();
            if (data != null && !TextUtils.isEmpty(targetRingId) && targetRingId.equals(data.rid)) {
                if (service.getStatus() == 2) {
                    service.pause();
                } else if (service.getStatus() == 3) {
                    service.resume();
                }  else if (service.getStatus() == 6) {
                    if (errorRetryListener != null) {
                        errorRetryListener.onRetry();
                    } else {
                        service.play(service.getPlayList(), service.getCurrentIndex());
                    }
                }
            }
        }
    }

    /**
     * 设置错误重试监听
     * @param listener 错误重试监听器
     */
    public void setOnErrorClickListener(OnErrorClickListener listener) {
        errorRetryListener = listener;
    }

    /**
     * 设置播放状态
     * @param state 播放状态
     */
    public void setPlayState(@RingState int state) {
        if (!inflated) {
            playState = state;
            return;
        }

        // Skipping an unchanged state avoids resetting the five visibilities on every repeated
        // status callback.
        if (state == playState) {
            return;
        }

        playState = state;

        setupStateView(playState);
    }
}
