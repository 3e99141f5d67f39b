/*
 * Timer task that, on each run, posts work through ObserverManager to update a ProgressBar from
 * the player service's state. It changes nothing until setProgressBar and setPlaying(true) have
 * been called.
 */
package com.soldaren.ui.utils;

import android.widget.ProgressBar;

import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerManager;

import core.lib.app.observer.ObserverManager;

import java.util.TimerTask;

public class ProgressUpdateTask extends TimerTask {
	private ProgressBar progressBar;
	private boolean playing;


	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setProgressBar(ProgressBar bar) {
		progressBar = bar;
	}

	@Override
	public void run() {
		ObserverManager.getInstance().post(new ObserverManager.Task() {
			@Override
			public void run() {
		if (progressBar != null && playing) {
			progressBar.setMax(100);		
			PlayerService service = PlayerManager.getInstance().getService();
			if (service != null) {
				int playState = service.getPlayState();
				// State 2 follows the play position, state 4 fills the bar, state 5 resets it
				switch (playState) {
				case 2:
					int duration = service.getDuration();
					int position = service.getCurrentPosition();					
					if (duration > 0)
						progressBar.setProgress((int) ((double) position * 100 / (double) duration));
					break;
				case 4:
					progressBar.setProgress(100);
					break;					
				case 5:
					progressBar.setProgress(0);
					break;
				}
			}
		}
			}
		});
	}
}
