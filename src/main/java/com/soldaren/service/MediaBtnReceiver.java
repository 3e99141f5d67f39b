package com.soldaren.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PlayerManager;

/**
 * Receives the headset and media buttons (MEDIA_BUTTON) and drives the bound PlayerService:
 * play/pause toggles, play, pause, next, previous and stop. registerMediaButton makes this
 * receiver the one the system sends the buttons to. The main screen also routes PlayerService's
 * notification exit broadcast (PlayerService.ACTION_EXIT_APP) here, which closes the app.
 */
public class MediaBtnReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaBtnReceiver";

    /** Registers (true) or unregisters (false) this receiver for the media buttons. */
    @SuppressWarnings("deprecation")
    public static void registerMediaButton(Context context, boolean register) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        ComponentName receiver = new ComponentName(context.getPackageName(), MediaBtnReceiver.class.getName());
        if (register) {
            audioManager.registerMediaButtonEventReceiver(receiver);
        } else {
            audioManager.unregisterMediaButtonEventReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && PlayerService.ACTION_EXIT_APP.equals(intent.getAction())) {
            // The notification's exit button: every app observer closes (the main screen releases the player).
            RingDDApp.exitApp();
            return;
        }
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press acts once, on its first key-down.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        PlayerService service = PlayerManager.getInstance().getPlayerService();
        if (service == null || service.getCurrentCache() == null) {
            return;
        }
        Logger.debug(TAG, "media button " + event.getKeyCode());
        int status = service.getPlayStatus();
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (status == PlayerService.STATUS_PLAYING) {
                    service.pause();
                } else if (status == PlayerService.STATUS_PAUSED) {
                    service.resume();
                } else if (status != PlayerService.STATUS_BUFFERING) {
                    service.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (status == PlayerService.STATUS_PAUSED) {
                    service.resume();
                } else if (status != PlayerService.STATUS_PLAYING && status != PlayerService.STATUS_BUFFERING) {
                    service.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (status == PlayerService.STATUS_PLAYING) {
                    service.pause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.playNext(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                service.playPrevious();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.stopPlay();
                break;
            default:
                handled = false;
                break;
        }
        if (handled && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
