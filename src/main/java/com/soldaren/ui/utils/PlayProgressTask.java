package com.soldaren.ui.utils;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.CircleProgressBar;

import java.util.TimerTask;

/**
 * Timer task (run every 250 ms by the list screens) that moves a circle progress bar along with
 * the player service: the play position while playing, full when completed, empty when stopped.
 * The bar is touched only on the main thread.
 */
public class PlayProgressTask extends TimerTask {

    private volatile CircleProgressBar progressBar;
    private volatile boolean playing;

    public void setProgressBar(CircleProgressBar bar) {
        progressBar = bar;
    }

    /** Whether a ring of this screen is playing; the bar is left alone otherwise. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setRunning(boolean running) {
        setPlaying(running);
    }

    @Override
    public void run() {
        RingDDApp.getMainHandler().post(this::updateBar);
    }

    private void updateBar() {
        CircleProgressBar bar = progressBar;
        if (bar == null || !playing) {
            return;
        }
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service == null) {
            return;
        }
        switch (service.getPlayStatus()) {
            case PlayerService.STATUS_PLAYING:
                int duration = service.getDuration();
                if (duration > 0) {
                    bar.setMax(duration);
                    bar.setProgress(service.getCurrentPosition());
                }
                break;
            case PlayerService.STATUS_COMPLETED:
                bar.setMax(1);
                bar.setProgress(1);
                break;
            case PlayerService.STATUS_STOPPED:
                bar.setProgress(0);
                break;
            default:
                break;
        }
    }
}
