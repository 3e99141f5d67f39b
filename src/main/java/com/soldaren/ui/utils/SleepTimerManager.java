package com.soldaren.ui.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's sleep timer: after 15, 30 or 45 minutes it pauses playback. Listeners hear the time
 * left once a second and the end of the count.
 */
public class SleepTimerManager {

    public enum TimerMode {
        close(0),
        minite15(15),
        minite30(30),
        minite45(45);

        private final int minutes;

        TimerMode(int minutes) {
            this.minutes = minutes;
        }
    }

    public interface TimerListener {
        /** Milliseconds left until playback stops. */
        void onTick(long millisLeft);

        void onFinish();
    }

    private static SleepTimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TimerListener> listeners = new ArrayList<>();
    private TimerMode mode = TimerMode.close;
    private CountDownTimer timer;

    private SleepTimerManager() {
    }

    public static synchronized SleepTimerManager getInstance() {
        if (instance == null) {
            instance = new SleepTimerManager();
        }
        return instance;
    }

    public TimerMode getMode() {
        return mode;
    }

    /** Starts counting down for the mode's minutes, replacing a count already running. */
    public void start(final TimerMode newMode) {
        handler.post(() -> {
            stopTimer();
            mode = newMode;
            if (newMode == TimerMode.close) {
                return;
            }
            timer = new CountDownTimer(newMode.minutes * 60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    for (TimerListener listener : new ArrayList<>(listeners)) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    timer = null;
                    mode = TimerMode.close;
                    PlayerService service = PlayerManager.getInstance().getPlayerService();
                    if (service != null && service.getPlayStatus() == PlayerService.STATUS_PLAYING) {
                        service.pause();
                    }
                    for (TimerListener listener : new ArrayList<>(listeners)) {
                        listener.onFinish();
                    }
                }
            };
            timer.start();
        });
    }

    /** Stops the count; playback goes on. */
    public void cancel() {
        handler.post(() -> {
            stopTimer();
            mode = TimerMode.close;
        });
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void addListener(TimerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }
}
