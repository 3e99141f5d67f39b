/*
 * Plays one local video, passed in the intent as a LocalVideoBean, on a texture view in a loop,
 * and can turn its audio track into a ringtone. onCreate stops the music service, reads the bean
 * and sets up views; the MediaPlayer is created only once the texture's surface is available, and
 * each completion re-prepares the same file so playback restarts. The resumed flag, set in
 * onResume and cleared in onPause, decides whether a prepared player starts. Ringtone making runs
 * on a background executor and reports back through a main-looper handler that holds the activity
 * weakly.
 */
package com.soldaren.ui.video.local;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.CallShowSetter;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.wallpaper.LiveWallpaperService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.pro.VideoAudioExtractor;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.util.WallpaperUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalVideoPlayActivity extends SwipeBackActivity implements TextureView.SurfaceTextureListener {
	private static final String TAG = "LocalVideoPlayActivity";
	private static final int MSG_FAILED = 2;
	private static final int MSG_RESERVED = 3;
	/**
	 * Intent extra key for the bean; it is also passed as the third argument to
	 * CallShowSetter.setRing.
	 */
	private static final String EXTRA_LOCAL_VIDEO = "local_video";

	private LocalVideoBean video;
	private ActivityHandler handler;

	private MediaPlayer mediaPlayer;
	private Surface surface;
	private CustomTextureView textureView;

	/**
	 * True only between onResume and onPause; onPrepared checks it so a player that finishes
	 * preparing while the activity is in the background does not start.
	 */
	private boolean resumed = false;
	private ProgressDialog progressDialog;
	/**
	 * Makes sendPlayLog send at most once, whichever of first completion or onDestroy comes first.
	 */
	private boolean logSent = false;

	public static void launch(@NonNull Context context, @NonNull LocalVideoBean video) {
		Intent intent = new Intent(context, LocalVideoPlayActivity.class);
		intent.putExtra(EXTRA_LOCAL_VIDEO, video);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_local_video_play);
		handler = new ActivityHandler(this);
		stopMusicService();
		loadVideoFromIntent();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must run before the player is released, since sendPlayLog reads position and duration
		// from mediaPlayer and returns early when it is null.
		sendPlayLog(true);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (handler != null) {
			// Drops queued ringtone results so they are not handled after destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// mediaPlayer stays null until the surface texture is available, so on the first resume
		// nothing starts here and onPrepared starts playback instead.
		if (mediaPlayer != null) {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
		initMediaPlayer(st);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// Returning true lets the TextureView release the SurfaceTexture itself; only the Surface
		// wrapper made in initMediaPlayer is released here.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {

	}

	/**
	 * Listeners are attached before preparePlayer so the asynchronous prepare and completion
	 * callbacks always reach them.
	 */
	private void initMediaPlayer(SurfaceTexture st) {
		mediaPlayer = new MediaPlayer();
		surface = new Surface(st);
		mediaPlayer.setSurface(surface);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.debug(TAG, "play prepared ");
				if (resumed) {
					mp.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Logger.debug(TAG, "play completion");
				sendPlayLog(false);
				// preparePlayer resets and reloads the same path, which loops the video; logSent
				// keeps later completions from logging again.
				preparePlayer();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.debug(TAG, "play error what - " + what + " , extra - " + extra);
				// Returning true marks the error handled, so MediaPlayer does not go on to call
				// the completion listener and no reload follows an error.
				return true;
			}
		});
		preparePlayer();
	}

	private void stopMusicService() {
		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null && service.isPlaying()) {
			service.stop();
		}
	}

	private void loadVideoFromIntent() {
		video = getIntent().getParcelableExtra(EXTRA_LOCAL_VIDEO);
		Logger.debug(TAG, "local video : " + video);
	}

	private void setupViews() {
		textureView = (CustomTextureView) findViewById(R.id.local_video_texture);
		textureView.setSurfaceTextureListener(this);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalVideoPlayActivity.this.finish();
			}
		});
		View set = findViewById(R.id.local_video_set);
		// The ringtone button is shown and wired only on API 18 and above; below that it is
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			set.setVisibility(View.VISIBLE);
			set.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(LocalVideoPlayActivity.this, "click_local_video_set_ringtone");
					setRingtone(video.getPath());
				}
			});
		} else {
			set.setVisibility(View.GONE);
		}

		float aspect = getAspectRatio();
		textureView.setAspect(aspect);
	}

	private float getAspectRatio() {
		FileUtils.VideoSize size = FileUtils.getVideoSize(video.getPath());
		float w = size.width;
		float h = size.height;
		// Height over width, e.g. width 1080 and height 1920 gives about 1.78; a zero width, such
		// as for an unreadable file, gives 0.
		return w == 0 ? 0 : (h / w);
	}

	private void preparePlayer() {
		// Keeps a completion during teardown from reloading the player.
		if (isFinishing()) {
			return;
		}
		try {
			// reset returns the player to idle, which setDataSource needs after the player has
			// already played or prepared.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(video.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRingtoneMade(MakeRingData ringData) {
		dismissProgress();
		// The dialog is dismissed first so it closes even when the result is ignored.
		if (isFinishing() || ringData == null) {
			return;
		}
		CallShowSetter.setRing(this, ringData, EXTRA_LOCAL_VIDEO);
	}

	// Extracts the audio track of the video into an mp3 in the background, then hands it to the ringtone setter
	private void setRingtone(@NonNull final String url) {
		showProgress();
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String name = DeviceUtils.getFileName(url);
				// The mp3 is named after the video file, so videos with the same file name share
				// one output path.
				String path = StoragePaths.getDir(16) + name + ".mp3";
				try {
					File file = new File(path);
					// An mp3 already at the target path is reused. Otherwise
					// VideoAudioExtractor.extractAudio must return true for the ringtone to be built.
					if (file.exists() || VideoAudioExtractor.extractAudio(url, path)) {
						RingData data = new MakeRingData();
						data.localPath = path;
						data.artist = "示例应用";
						data.name = name;
						data.duration = video.getDuration();
						// This runs on the executor thread, so the result goes to the main thread
						// as a message whose obj handleMessage casts back to MakeRingData.
						Message msg = handler.obtainMessage();
						msg.obj = data;
						msg.what = ActivityHandler.MSG_RINGTONE_READY;
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when extraction returns false or anything throws; MSG_ERROR only
				// dismisses the progress dialog.
				handler.sendEmptyMessage(ActivityHandler.MSG_ERROR);
			}
		});
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void sendPlayLog(boolean quitPlay) {
		// With no player, because the surface never became available, nothing is logged and
		// logSent stays false, so a later call can still send.
		if (mediaPlayer == null) {
			return;
		}
		if (logSent) {
			return;
		}
		logSent = true;
		// E.g. position 5000 and duration 12000 give
		// "&rid=&curpos=5000&duration=12000&from=local", with "&quitplay=1" added when called from
		// onDestroy.
		String extParams = "&rid=&curpos=" + mediaPlayer.getCurrentPosition() + "&duration=" + mediaPlayer.getDuration() + "&from=local";
		if (quitPlay) {
			extParams += "&quitplay=1";
		}
		Logger.debug(TAG, "sendPlayVideoLog: " + extParams);
		HttpUtils.logEvent("play_video", "success", extParams);
	}

	private void setWallpaper() {
		String path = video.getPath();
		if (StringUtils.isEmpty(path)) {
			return;
		}
		// Stores the video path under "wp_data"; when the live wallpaper service is not running
		// the chooser is opened, otherwise the use is reported and a success toast shown.
		WallpaperUtil.saveString(this, "wp_data", path);
		if (!WallpaperUtil.isWallpaperRunning(this, LiveWallpaperService.class.getName())) {
			WallpaperUtil.openLiveWallpaperChooser(this, getPackageName(), LiveWallpaperService.class.getName());
		} else {
			StatisticsHelper.report("" + video.getId(), 5, "&from=local");
			MobclickAgent.onEvent(this, "local_video_usage", "Wallpaper");
			showSuccessToast();
		}
	}

	private void showSuccessToast() {
		Toast toast = Toast.makeText(this.getApplicationContext(), "设置成功", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showProgress() {
		// The dialog is created once and shown again on later requests.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", "音频提取中...");
		} else {
			progressDialog.show();
		}
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it alive; a
	 * message arriving after the activity is collected is ignored.
	 */
	private static class ActivityHandler extends Handler {
		static final int MSG_ERROR = 2;
		static final int MSG_RINGTONE_READY = 1;

		private final WeakReference<LocalVideoPlayActivity> activityRef;

		private ActivityHandler(LocalVideoPlayActivity activity) {
			// Bound to the main looper so handleMessage runs on the UI thread although messages
			// come from the executor thread.
			super(Looper.getMainLooper());
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LocalVideoPlayActivity activity = this.activityRef.get();
			if (activity != null) {
				if (msg.what == MSG_RINGTONE_READY) {
					activity.onRingtoneMade((MakeRingData) msg.obj);
				} else if (msg.what == MSG_ERROR) {
					activity.dismissProgress();
				}
			}
		}
	}
}
