package com.soldaren.ui.mine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.RingData;
import com.soldaren.core.listener.PlayStatusObserver;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.player.DuoPlayerActivity;
import com.soldaren.ui.utils.PlayProgressTask;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.CircleProgressBar;

import java.util.Timer;

/**
 * Lifecycle helper of the list pages (user main page, sheet detail, rank list, sheet square …):
 * it drives the page's bottom play bar (the view play_controller_contain, when the page's layout
 * has one) with the player: the current ring's name, play/pause, buffering, next, progress while
 * the page is in front, and a tap on the name opens the player. The activity forwards its
 * create, pause, resume, destroy and focus changes.
 */
public class MainPageLifecycle implements View.OnClickListener {
    private static final long PROGRESS_PERIOD_MS = 250L;

    private final Activity activity;
    private View container;
    private View playButton;
    private View pauseButton;
    private View bufferingView;
    private CircleProgressBar progressBar;
    private TextView songText;
    private Timer timer;
    private PlayProgressTask progressTask;
    private DDList pageList;
    private boolean observing;

    private final PlayStatusObserver playStatusObserver = new PlayStatusObserver() {
        @Override
        public void onSetPlay(String listId, int index) {
            refresh();
        }

        @Override
        public void onCancelPlay(String listId, int index) {
            refresh();
        }

        @Override
        public void onStatusChange(String listId, int index, int status) {
            refresh();
        }
    };

    public MainPageLifecycle(Activity activity) {
        this.activity = activity;
    }

    /** Binds the play bar of the page, if it has one, and starts following the player. */
    public void onCreate() {
        container = activity.findViewById(R.id.play_controller_contain);
        if (container == null) {
            return;
        }
        playButton = container.findViewById(R.id.ringitem_play);
        pauseButton = container.findViewById(R.id.ringitem_pause);
        bufferingView = container.findViewById(R.id.ringitem_download_progress);
        progressBar = (CircleProgressBar) container.findViewById(R.id.play_progress_bar);
        songText = (TextView) container.findViewById(R.id.tv_play_controller_song_text);
        listen(playButton);
        listen(pauseButton);
        listen(songText);
        listen(container.findViewById(R.id.iv_play_next));
        ObserverCenter.getInstance().attach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
        observing = true;
        refresh();
    }

    /** The list the page shows: the play button plays it when the player has nothing loaded. */
    public void setList(DDList list) {
        pageList = list;
    }

    public void onResume() {
        startProgress();
        refresh();
    }

    public void onPause() {
        stopProgress();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            refresh();
        }
    }

    public void onDestroy() {
        if (observing) {
            ObserverCenter.getInstance().detach(ObserverType.OBSERVER_PLAY_STATUS, playStatusObserver);
            observing = false;
        }
        stopProgress();
        pageList = null;
    }

    @Override
    public void onClick(View v) {
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ringitem_play) {
            int status = service.getPlayStatus();
            if (status == PlayerService.STATUS_PAUSED) {
                service.resume();
            } else if (service.getCurrentRing() == null && pageList != null && pageList.size() > 0) {
                service.playList(pageList, 0);
            } else if (status == PlayerService.STATUS_ERROR && service.getCurrentList() != null) {
                service.playList(service.getCurrentList(), service.getCurrentIndex());
            } else {
                service.play();
            }
        } else if (id == R.id.ringitem_pause) {
            service.pause();
        } else if (id == R.id.iv_play_next) {
            service.playNext(true);
        } else if (id == R.id.tv_play_controller_song_text) {
            if (service.getCurrentRing() != null) {
                DuoPlayerActivity.start(activity);
            }
        }
    }

    private void listen(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /** Shows the bar while the player has a current ring, with the controls of its status. */
    private void refresh() {
        if (container == null) {
            return;
        }
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        RingData ring = service != null ? service.getCurrentRing() : null;
        if (ring == null) {
            container.setVisibility(View.GONE);
            setPlaying(false);
            return;
        }
        container.setVisibility(View.VISIBLE);
        if (songText != null) {
            songText.setText(ring.name);
        }
        int status = service.getPlayStatus();
        boolean buffering = status == PlayerService.STATUS_BUFFERING;
        boolean playing = status == PlayerService.STATUS_PLAYING;
        show(bufferingView, buffering);
        show(pauseButton, playing);
        show(playButton, !buffering && !playing);
        show(progressBar, !buffering);
        setPlaying(playing);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setPlaying(boolean playing) {
        if (progressTask != null) {
            progressTask.setPlaying(playing);
        }
    }

    private void startProgress() {
        if (progressBar == null || timer != null) {
            return;
        }
        timer = new Timer();
        progressTask = new PlayProgressTask();
        progressTask.setProgressBar(progressBar);
        timer.schedule(progressTask, 0, PROGRESS_PERIOD_MS);
    }

    /** A cancelled Timer cannot be scheduled again, so both are dropped. */
    private void stopProgress() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }
}
