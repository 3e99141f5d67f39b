/*
 * Shows a charge video full screen, even over the lock screen, for at most 15 seconds. show starts
 * it with a path and an aspect. startHidden, or any intent that lacks the action extra, makes
 * checkIntent return false, and onCreate then finishes at once. Playback waits for the TextureView
 * surface: onSurfaceTextureAvailable creates the MediaPlayer and starts async preparation, and
 * onPrepared starts the video and schedules finish. Completion, an error, the close or change
 * button and onStop all finish the activity, and onDestroy releases the player and clears pending
 * callbacks.
 */
package com.soldaren.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.callshow.ui.CustomTextureView;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.ringtone.kernel.Logger;

import java.io.IOException;

public class DuoChargeVideoActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
	private static final String TAG = "DuoChargeVideoActivity";

	public static final String EXTRA_VIDEO_PATH = "video_path";
	public static final String EXTRA_VIDEO_ASPECT = "video_aspect";
	public static final String EXTRA_VIDEO_ACTION = "video_action";

	private String videoPath;
	private float videoAspect;
	private MediaPlayer mediaPlayer;
	private CustomTextureView textureView;
	private Handler handler = new Handler();
	private Runnable finishRunnable;
	private Surface surface;

	/**
	 * Copies the extras into fields. If the player already exists, as on a new intent, the pending
	 * finish is removed and the new path is prepared at once. On first creation the player is
	 * null, so playback waits for the surface. Returns true only for a non-empty path.
	 */
	private boolean checkIntent(Intent intent) {
		Logger.debug(TAG, "checkIntent: ");

		if (intent == null) {
			return false;
		}
		int show = intent.getIntExtra(EXTRA_VIDEO_ACTION, 2);
		Logger.debug(TAG, "checkIntent: show = "+show);

		// 2 is both the startHidden value and the default when the extra is missing. From onCreate
		// it leads to finish. On a new intent it returns before touching the running playback or
		// its finish timer.
		if (show == 2) {
			return false;
		}

		videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
		videoAspect = intent.getFloatExtra(EXTRA_VIDEO_ASPECT, 0.0f);
		if (textureView != null) {
			textureView.setAspect(videoAspect);
		}

		Logger.debug(TAG, "checkIntent: path = " + videoPath + " , aspect = " + videoAspect);

		if (mediaPlayer != null) {
			if (finishRunnable != null) {
				handler.removeCallbacks(finishRunnable);
			}
			startPlayback();
		}

		return !TextUtils.isEmpty(videoPath);
	}

	public static void startHidden(Context context) {
		Intent intent = new Intent(context, DuoChargeVideoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_VIDEO_ACTION, 2);
		context.startActivity(intent);
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();

		// The listeners are method references on this activity, attached once to each new player.
		mediaPlayer.setOnPreparedListener(this::onPrepared);
		mediaPlayer.setOnErrorListener(this::onError);
		mediaPlayer.setOnCompletionListener(this::onCompletion);
	}

	private void onPrepared(MediaPlayer mediaPlayer) {
		Logger.debug(TAG, "initMediaPlayer: ");
		mediaPlayer.start();

		// Stored so checkIntent can cancel it when a new video replaces this one; the 15000 ms
		// delay caps every video at 15 seconds, however long the file is.
		finishRunnable = this::finish;
		handler.postDelayed(finishRunnable, 15000);
	}

	/**
	 * Any playback error closes the screen.
	 */
	private boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
		finish();
		return false;
	}

	private void onCompletion(MediaPlayer mediaPlayer) {
		finish();
	}

	/**
	 * Opens WelcomeActivity in a new task with the change_charge extra, closes this screen and
	 * logs the change event.
	 */
	private void onChangeRingClick(View view) {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.putExtra("change_charge", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		HttpUtils.logEvent("play_charge", "change");
	}

	private void onCloseClick(View view) {
		finish();
	}

	public static void show(Context context, String path, float aspect) {
		Intent intent = new Intent(context, DuoChargeVideoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_VIDEO_PATH, path);
		intent.putExtra(EXTRA_VIDEO_ASPECT, aspect);
		intent.putExtra(EXTRA_VIDEO_ACTION, 1);

		context.startActivity(intent);
		Logger.debug(TAG, "show: path = "+path+" , aspect = "+aspect);
	}

	/**
	 * Needs a player that already exists; reset lets it take a new path from whatever state it is
	 * in. A path that cannot be opened finishes the activity rather than leaving a blank screen.
	 */
	private void startPlayback() {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.prepareAsync();

			Logger.debug(TAG, "startMediaPlay: ");
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Also detaches the surface so the player stops referring to a surface that is about to be
	 * released.
	 */
	private void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setSurface(null);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Turns off the close animation; onCreate does the same for the open animation before the
		// window appears.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate: ");

		Window window = getWindow();
		// These flags let the video appear over the lock screen, wake the display and cover the
		// status bar.
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// checkIntent runs before setContentView, so textureView and mediaPlayer are still null
		// here and it only stores the extras.
		boolean check = checkIntent(getIntent());
		if (!check) {
			finish();
			return;
		}
		setContentView(R.layout.layout_duo_charge_video_view);

		textureView = (CustomTextureView) findViewById(R.id.textureView);
		textureView.setSurfaceTextureListener(this);
		textureView.setAspect(videoAspect);

		ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
		TextView changeButton = (TextView) findViewById(R.id.changeRing);

		changeButton.setOnClickListener(view -> onChangeRingClick(view));

		ViewGroup.MarginLayoutParams changeLayoutParams = (ViewGroup.MarginLayoutParams) changeButton.getLayoutParams();
		// The window is full screen, so the change button's top margin and the close button's top
		// padding are both increased by the status bar height to keep them clear of it.
		int offset = DeviceUtils.getStatusBarHeight(this);
		changeLayoutParams.topMargin += offset;
		changeButton.setLayoutParams(changeLayoutParams);

		closeButton.setPadding(closeButton.getPaddingLeft(), closeButton.getPaddingTop() + offset, closeButton.getPaddingRight(), closeButton.getPaddingBottom());
		closeButton.setOnClickListener(view -> onCloseClick(view));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping and releasing the player, then removing every handler callback, keeps the
		// delayed finish from firing after destroy.
		stopPlayback();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any move to the background, such as the screen turning off or another app opening,
		// closes the video instead of leaving it paused.
		finish();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
		// The player is created here rather than in onCreate, so it exists only once there is a
		// surface to draw on. A surface from an earlier texture is released before it is replaced.
		if (mediaPlayer == null) {
			initMediaPlayer();
		}
		if (surface != null) {
			surface.release();
		}
		surface = new Surface(surfaceTexture);
		mediaPlayer.setSurface(surface);

		// Starts preparing videoPath; onPrepared then starts playback and the 15-second finish
		// timer.
		startPlayback();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true tells the TextureView to release the SurfaceTexture itself. Playback is
		// stopped first because the Surface built on that texture becomes invalid.
		stopPlayback();
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

	}
}
