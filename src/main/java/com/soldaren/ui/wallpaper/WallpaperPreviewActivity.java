/*
 * Shows a full-screen preview of a video wallpaper and lets the user set it. A caller packs a
 * RingData, list id, optional origin rectangle and status-bar flag into an Intent, and may pause
 * the shared PlayerService first. The activity reads those extras, builds a looping, cached player
 * that draws into a TextureView, and expands the preview layout out of the origin rectangle.
 * Playback begins only when the player is prepared and the activity is resumed. The set button
 * lazily creates a WallpaperSetter whose callbacks drive the progress dialog, toasts and setup
 * dialog. On destroy the service is resumed if it was playing at launch, and the setter and player
 * are released.
 */
package com.soldaren.ui.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.WallpaperSettingDialog;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.RingtoneSetter;
import com.soldaren.util.StatisticsHelper;
import com.soldaren.util.widget.CustomTextureView;
import com.soldaren.util.widget.SimpleSurfaceTextureListener;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.widget.WallpaperPreviewLayout;
import com.soldaren.util.widget.listvideo.ScreenRectHolder;
import com.soldaren.util.widget.listvideo.VideoCoverImageView;
import com.soldaren.ringtone.kernel.Logger;

public class WallpaperPreviewActivity extends AppCompatActivity implements WallpaperPreviewLayout.AnimationListener {
	private static final String TAG = "WallpaperPreviewActivit";

	private static final String EXTRA_RING_DATA = "extra_ring_data";

	private static final String EXTRA_LIST_ID = "extra_list_id";
	/**
	 * Carries the service play status captured in launch; onDestroy compares it with 2 to decide
	 * whether to resume the service.
	 */
	private static final String EXTRA_PLAYER_STATE = "extra_player_state";
	private static final String EXTRA_COMPACT_STATUS_BAR = "extra_compact_status_bar";
	/**
	 * Optional; when absent, initViews copies the rectangle held by ScreenRectHolder instead.
	 */
	private static final String EXTRA_INIT_RECT = "extra_init_rect";

	private WallpaperPreviewLayout previewLayout;

	private CustomTextureView textureView;

	private View setButton;

	private RingData ringData;
	private String listId;
	/**
	 * Defaults to 5 when the extra is missing, for example when no service existed at launch, so
	 * onDestroy then leaves the service alone.
	 */
	private int playerState;
	/**
	 * Stays null until the first tap on the set button, which is why onActivityResult and
	 * onDestroy check it.
	 */
	private WallpaperSetter downloader;

	// 播放视频的播放器
	private AliPlayer player;
	/**
	 * Wraps the TextureView's SurfaceTexture and is released together with the player when that
	 * texture is destroyed.
	 */
	private Surface playerSurface;

	private boolean compactStatusBar;

	private ProgressDialog progressDialog;
	private WallpaperSettingDialog setupDialog;

	/**
	 * prepared and resumed together gate playback: whichever of onPrepared or onResume happens
	 * second calls start. For example, if preparation finishes while paused, onPrepared skips
	 * start and the next onResume starts it.
	 */
	private boolean prepared;
	private boolean resumed;

	public static void start(@NonNull Context context, @NonNull RingData ring) {
		// Uses an empty list id and no origin rectangle, so the expand animation starts from
		// ScreenRectHolder's rectangle.
		startWithListId(context, ring, "", true);
	}

	public static void launch(@NonNull Context context, @NonNull RingData ring, String listId, Rect initRect,
							  boolean compactStatusBar) {
		Intent intent = new Intent(context, WallpaperPreviewActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service or application
		// context, start this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_RING_DATA, ring);
		intent.putExtra(EXTRA_LIST_ID, listId);
		intent.putExtra(EXTRA_COMPACT_STATUS_BAR, compactStatusBar);
		if (initRect != null) {
			intent.putExtra(EXTRA_INIT_RECT, initRect);
		}

		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null) {
			int state = service.getPlayStatus();
			// The status is stored whatever its value, so onDestroy can see what the service was
			// doing before the preview opened.
			intent.putExtra(EXTRA_PLAYER_STATE, state);
			// 状态为 2 时在预览前暂停播放，退出时再恢复
			if (state == 2) {
				service.pause();
			}
		}
		context.startActivity(intent);
	}

	public static void startWithListId(@NonNull Context context, @NonNull RingData ring, String listId,
									   boolean compactStatusBar) {
		launch(context, ring, listId, null, compactStatusBar);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Disables the window transition, so only the preview layout's own expand animation is
		// visible; finish does the same on exit.
		overridePendingTransition(0, 0);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_wallpaper_preview);
		// The order matters: initData must set ringData before initPlayer and initViews read it,
		// and initPlayer must create the player before bindListeners installs the surface listener
		// that uses it.
		initData();
		initPlayer();
		initViews();
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (player != null) {
			player.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// If preparation has not finished, onPrepared starts playback later instead.
		if (player != null && prepared) {
			player.start();
		}
	}

	@Override
	protected void onDestroy() {
		PlayerService service = PlayerManager.getInstance().getPlayerService();
		if (service != null) {
			// Resumes the service only when launch paused it, so a service that was already
			// stopped or paused stays that way.
			if (playerState == 2) {
				service.resume();
			}
		}
		if (downloader != null) {
			downloader.release();
		}
		// The player may already be null here if onSurfaceTextureDestroyed released it first.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (previewLayout != null) {
			// Back does not finish directly; it runs the collapse animation, and onAnimationEnd
			// finishes the activity.
			previewLayout.animateToRect();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (downloader != null) {
			// Every result goes to the setter when one exists; results that arrive before the
			// first set tap are ignored.
			downloader.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Suppresses the exit transition, matching the one suppressed in onCreate.
		overridePendingTransition(0, 0);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			ringData = intent.getParcelableExtra(EXTRA_RING_DATA);
			listId = intent.getStringExtra(EXTRA_LIST_ID);
			playerState = intent.getIntExtra(EXTRA_PLAYER_STATE, 5);
			compactStatusBar =
					intent.getBooleanExtra(EXTRA_COMPACT_STATUS_BAR, true);
		}
		if (ringData == null) {
			// A missing RingData aborts creation, since the player source, aspect and cover all
			// depend on it.
			throw new IllegalArgumentException("RingData must not be null !");
		}
	}

	private void initPlayer() {
		player = AliPlayerFactory.createAliPlayer(this);
		CacheConfig cacheConfig = new CacheConfig();
		// Caching is capped at 100 for mMaxDurationS and 800 MB, stored in the directory
		// StoragePaths returns for 11.
		cacheConfig.mEnable = true;
		cacheConfig.mMaxDurationS = 100;
		cacheConfig.mDir = StoragePaths.getDirectory(11);
		cacheConfig.mMaxSizeMB = 800;
		player.setCacheConfig(cacheConfig);
		// Looping makes the video repeat, so the completion listener below only logs.
		player.setLoop(true);
		player.enableHardwareDecoder(true);

		player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
			@Override
			public void onPrepared() {
				// The flag is set before checking resumed, so a later onResume can still start
				// playback.
				prepared = true;
				if (resumed) {
					player.start();
				}
			}
		});
		player.setOnErrorListener(new IPlayer.OnErrorListener() {
			@Override
			public void onError(ErrorInfo errorInfo) {
				Logger.debug(TAG, "onError: " + errorInfo.getMsg() + ", extra: " + errorInfo.getCode());
			}
		});
		player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
			@Override
			public void onCompletion() {
				Logger.debug(TAG, "onCompletion: ");
			}
		});
		// Preparation starts before any surface exists; the surface listener attaches one when the
		// TextureView becomes available.
		prepareSource();
	}

	private void initViews() {
		previewLayout = findViewById(R.id.previewLayout);
		setButton = findViewById(R.id.setButton);

		Rect initRect = getIntent().getParcelableExtra(EXTRA_INIT_RECT);
		if (initRect == null) {
			initRect = new Rect();
			ScreenRectHolder.getInstance().copyRect(initRect);
		}

		previewLayout.setCompactStatusBar(compactStatusBar);
		previewLayout.setTargetRect(initRect);

		textureView = findViewById(R.id.textureView);
		Logger.debug(TAG, "initViews: " + ringData.aspect);
		textureView.setAspect(ringData.aspect);
		VideoCoverImageView coverImage = findViewById(R.id.coverImage);
		coverImage.setAspect(ringData.aspect);
		// Deferred with post so the expand animation runs on a later pass, after the layout has
		// been laid out.
		previewLayout.post(new Runnable() {
			@Override
			public void run() {
				previewLayout.expandFromRect();
			}
		});

		// The cover image uses the same aspect as the video and falls back to black until the
		// image loads.
		ImageLoader.load(this, ringData.getVideoCoverUrl(), coverImage, R.color.bkg_black);
	}

	private void bindListeners() {
		textureView.setSurfaceTextureListener(surfaceListener);
		previewLayout.setAnimationListener(this);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloader == null) {
					initDownloader();
				}
				// Each tap reuses the one setter, so repeated taps go through the same callbacks
				// and dialogs.
				downloader.setWallpaper(WallpaperPreviewActivity.this, ringData.getVideoUrl());
			}
		});
		findViewById(R.id.backButton).setOnClickListener(v -> onBackClick(v));
	}

	private void onBackClick(View v) {
		finish();
	}

	@Override
	public void onAnimationStart() {
		if (player != null) {
			player.pause();
		}
		if (setButton != null) {
			setButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationEnd() {
		finish();
	}

	private void prepareSource() {
		UrlSource source = new UrlSource();
		source.setUri(ringData.getVideoUrl());
		player.setDataSource(source);
		player.prepare();
	}

	private void initDownloader() {
		if (downloader == null) {
			downloader = new WallpaperSetter().setCallback(new WallpaperSetter.WallpaperSetCallback() {
				@Override
				public void onDownloadProgress(float progress) {
					// progress is a fraction; for example, 0.427 becomes 42.7 and the int cast
					// truncates it to "42%".
					showProgress("下载中 " + (int) (progress * 100F) + "%");
				}

				@Override
				public void onDownloadStart() {
					showProgress("开始下载视频");
				}

				@Override
				public void onSettingStart() {
					showProgress("壁纸设置中");
				}

				@Override
				public void onHideLoading() {
					dismissProgress();
				}

				@Override
				public void onReadyToSet() {
					showSetupDialog();
				}

				@Override
				public void onPermissionDenied() {
					ToastUtils.show("设置壁纸需要(存储)权限保存视频文件");
				}

				@Override
				public void onError(String msg) {
					dismissProgress();
					ToastUtils.show(msg);
				}
			});
		}
	}

	private void reportWallpaperSet() {
		if (ringData == null) {
			return;
		}
		// Builds a query fragment, for example listId "abc" and uid 7 give "&from=abc&tuid=7".
		String params = "&from=" + listId + "&tuid=" + ringData.uid;
		StatisticsHelper.report(ringData.rid, 26, params);
	}


	private TextureView.SurfaceTextureListener surfaceListener = new SimpleSurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			Logger.debug(TAG, "onSurfaceTextureAvailable: ");
			playerSurface = new Surface(surface);
			// Attaches the surface to a player that may already be preparing.
			player.setSurface(playerSurface);
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			Logger.debug(TAG, "onSurfaceTextureDestroyed: ");
			if (player != null) {
				// Releasing here means onDestroy later finds player null and skips its own
				// release.
				player.setSurface(null);
				player.stop();
				player.release();
				player = null;
			}
			if (playerSurface != null) {
				playerSurface.release();
				playerSurface = null;
			}
			// The superclass's return value decides whether the TextureView releases the
			// SurfaceTexture itself.
			return super.onSurfaceTextureDestroyed(surface);
		}
	};

	private void showSetupDialog() {
		// The report is sent on every call, even when the dialog is already showing and no new one
		// opens.
		reportWallpaperSet();
		if (setupDialog != null && setupDialog.isShowing()) {
			return;
		}
		setupDialog = new WallpaperSettingDialog(this);
		setupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the setup dialog hands the ring to RingtoneSetter with the fixed
				// codes 6 and 0.
				RingtoneSetter.setRingtone(WallpaperPreviewActivity.this,
						ringData, listId, 6, 0);
			}
		});
		setupDialog.show();
	}

	private void showProgress(String message) {
		if (progressDialog == null) {
			// Created once, non-cancelable, and then reused; ProgressDialog.show already displays
			// it, so the later isShowing check only matters on reuse.
			progressDialog = ProgressDialog.show(this, "", message);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog.isShowing()) {
			// Cancel hides the dialog but keeps the instance, so showProgress can show it again
			// with a new message.
			progressDialog.cancel();
		}
	}
}
