/*
 * Lets the user pick a video from the device and preview it before moving on to
 * UploadVideoActivity. onCreate builds the views and asks for storage permission; once permission
 * is granted, two Runnables scan for videos on AsyncExecutor and post their results as Messages to
 * a main-thread Handler. The Handler fills one of two four-column grids, records loaded or failed
 * flags, and plays the first video of whichever source is showing in a SurfaceView. videoPath,
 * selectedVideo and mediaPlayer are shared by the grids, the playback helpers and the next button,
 * so a tap in either grid replaces the selection that is passed on.
 */
package com.soldaren.ui.makevideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.svideo.editor.R;
import com.bumptech.glide.Glide;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.ScreenUtil;
import com.soldaren.util.PermissionHelper;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.umzid.pro.PhoneVideo;
import com.umeng.umzid.pro.PhoneVideoScanner;
import com.soldaren.ringtone.kernel.Logger;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 选择视频的界面
 */

public class SelectVideoActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final static String TAG = "SelectVideo";

	/**
	 * Message codes posted by the scan tasks and by a permission denial, and read by handler on
	 * the main thread.
	 */
	private final static int MSG_LOCAL_SCAN_OK = 1;
	private final static int MSG_LOCAL_SCAN_FAIL = 2;
	private final static int MSG_ALBUM_SCAN_OK = 3;
	private final static int MSG_ALBUM_SCAN_FAIL = 4;

	/**
	 * The grid now showing, set by the radio group listener; it decides which scan result starts
	 * playback and which visibility update takes effect.
	 */
	private enum SourceType {
		local, album
	}
	// 加载正在加载和加载失败的提示
	private LinearLayout loadingLayout;
	private TextView failTip;
	private LinearLayout failLayout;
	private Map<String, List<PhoneVideo>> videoMap;
	private LinearLayout videoTypeLayout;

	private RadioGroup sourceRadioGroup;
	private SourceType currentSource;

	private RecyclerView localRecycler;
	private RecyclerView albumRecycler;

	/**
	 * Loaded flags are set once the handler has installed a grid's adapter; failed flags make the
	 * update methods show the fail layout instead of the loading layout while the grid is not
	 * loaded.
	 */
	private boolean localLoaded;
	private boolean albumLoaded;
	private boolean localFailed;
	private boolean albumFailed;
	private VideoAdapter localAdapter;
	private VideoAdapter albumAdapter;

	private SurfaceView surfaceView;
	private final int requestCode = 101;
	private String videoPath;
	/**
	 * Set together with videoPath by the handler's auto-pick and by grid taps; null means the next
	 * button refuses to continue.
	 */
	private PhoneVideo selectedVideo;
	private boolean playbackStarted;
	MediaPlayer mediaPlayer = new MediaPlayer(); // 播放器
	private int seekPosition = 0;    // 当前播放的位置，播放界面因后台销毁恢复后接着播放

	/**
	 * 检查存储权限，授予后启动本地视频和相册视频的扫描任务。
	 */
	private void requestStoragePermission() {
		// On denial, the tip text is replaced and both fail messages are posted so whichever grid
		// is showing leaves the loading state. On grant, both scans run concurrently and each
		// posts exactly one result message.
		PermissionHelper.requestStorage(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onDenied() {
				failTip.setText("扫描本地视频需要[存储]权限，点击获取权限");
				handler.sendEmptyMessage(MSG_LOCAL_SCAN_FAIL);
				handler.sendEmptyMessage(MSG_ALBUM_SCAN_FAIL);
			}

			@Override
			public void onGranted() {
				AsyncExecutor.execute(scanLocalTask);
				AsyncExecutor.execute(scanAlbumTask);
			}

			@Override
			public String getRationale() {
				return "扫描本地视频需要使用存储权限，请您授予该权限";
			}

			@Override
			public String getDeniedMessage() {
				return null;
			}
		});
	}

	/**
	 * Does nothing unless the album grid is current. A loaded grid wins over a failure; otherwise
	 * it shows either the loading layout or the fail layout, never both, and both grids stay
	 * hidden.
	 */
	private void updateAlbumVisibility() {
		if (currentSource == SourceType.album) {
			if (albumLoaded) {
				loadingLayout.setVisibility(View.INVISIBLE);
				failLayout.setVisibility(View.GONE);
				albumRecycler.setVisibility(View.VISIBLE);
				localRecycler.setVisibility(View.INVISIBLE);
			} else {
				loadingLayout.setVisibility(albumFailed ? View.INVISIBLE : View.VISIBLE);
				failLayout.setVisibility(albumFailed ? View.VISIBLE : View.GONE);
				albumRecycler.setVisibility(View.INVISIBLE);
				localRecycler.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Mirror of updateAlbumVisibility for the local grid, keyed on localLoaded and localFailed.
	 */
	private void updateLocalVisibility() {
		if (currentSource == SourceType.local) {
			if (localLoaded) {
				loadingLayout.setVisibility(View.INVISIBLE);
				failLayout.setVisibility(View.GONE);
				albumRecycler.setVisibility(View.INVISIBLE);
				localRecycler.setVisibility(View.VISIBLE);
			} else {
				loadingLayout.setVisibility(localFailed ? View.INVISIBLE : View.VISIBLE);
				failLayout.setVisibility(localFailed ? View.VISIBLE : View.GONE);
				albumRecycler.setVisibility(View.INVISIBLE);
				localRecycler.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Letterboxes the surface inside its parent while keeping the video's aspect ratio. Example: a
	 * 1920x1080 video (ratio 1.78) in a 1080x1920 parent (0.5625) is wider, so width becomes 1080,
	 * height becomes 1080/1.78 = 607, and top and bottom margins are (1920-607)/2 = 656. The cast
	 * means the surface's layout params must be FrameLayout params.
	 */
	private void adjustSurfaceSize(View surfaceContainer, int width, int height){
		ViewGroup parentView = (ViewGroup)surfaceContainer.getParent();
		int parentWidth = parentView.getWidth();
		int parentHeight = parentView.getHeight();
		Logger.debug(TAG, "videowidth:" + width + ",videoHeight:" + height);
		Logger.debug(TAG, "parent view width:" + parentWidth + ",height:" + parentHeight);
		// Before the parent has been measured its size is 0, and the surface keeps its current
		// layout.
		if (parentWidth > 0 && parentHeight > 0){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)surfaceContainer.getLayoutParams();
			if ((float)width / (float)height > (float)parentWidth/ (float)parentHeight){
				layoutParams.width = parentWidth;
				layoutParams.height = (int)((float)parentWidth / ((float)width / (float)height));
				layoutParams.setMargins(0, (parentHeight - layoutParams.height) /2, 0,
						(parentHeight - layoutParams.height) / 2 );
			}else{
				layoutParams.height = parentHeight;
				layoutParams.width = (int)((float)parentHeight * ((float)width / (float)height));
				layoutParams.setMargins((parentWidth - layoutParams.width) /2, 0,
						(parentWidth - layoutParams.width) / 2, 0);
			}
			surfaceContainer.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 扫描本地视频文件的任务
	 */
	private Runnable scanLocalTask = new Runnable() {
		@Override
		public void run() {
			Logger.debug(TAG, "scan local video");
			// Runs on an AsyncExecutor thread. The argument 1 is what sets this scan apart from
			// scanAlbumTask, which passes 0.
			List<PhoneVideo> videoInfos = new PhoneVideoScanner(SelectVideoActivity.this).scanVideos(1);
			List<PhoneVideo> updateVideoInfos = new ArrayList<>();
			videoMap = new HashMap<>();
			videoMap.put("所有视频", videoInfos);
			// Groups videos by album name, filing an empty name under "Camera"; the "所有视频" entry
			// is the scanned list itself.
			for (PhoneVideo videoInfo : videoInfos) {
				String videoName = videoInfo.getAlbum();
				if (TextUtils.isEmpty(videoName)) {
					videoName = "Camera";
				}

				if (videoMap.containsKey(videoName)) {
					videoMap.get(videoName).add(videoInfo);
				} else {
					List<PhoneVideo> videoInfoList = new ArrayList<>();
					videoInfoList.add(videoInfo);
					videoMap.put(videoName, videoInfoList);
				}
			}
			// An empty result counts as a failure. localFailed is set here before the message is
			// posted, so the local grid shows the fail layout even if it is selected later.
			if (videoInfos == null || videoInfos.size() == 0) {
				Logger.debug(TAG, "scan local video failed");
				localFailed = true;
				Message message = new Message();
				message.what = MSG_LOCAL_SCAN_FAIL;
				handler.sendMessage(message);
			} else {
				Logger.debug(TAG, "scan success, size:" + videoInfos.size());
				Message message = new Message();
				message.what = MSG_LOCAL_SCAN_OK;
				// The list travels in message.obj and is cast back to List<PhoneVideo> in handleMessage.
				message.obj = videoInfos;
				handler.sendMessage(message);
			}
		}
	};

	private Runnable scanAlbumTask = new Runnable() {
		@Override
		public void run() {
			Logger.debug(TAG, "scan album video");
			List<PhoneVideo> videoInfos = new PhoneVideoScanner(SelectVideoActivity.this).scanVideos(0);
			List<PhoneVideo> updateVideoInfos = new ArrayList<>();
			videoMap = new HashMap<>();
			videoMap.put("所有视频", videoInfos);
			for (PhoneVideo videoInfo : videoInfos) {
				String videoName = videoInfo.getAlbum();
				if (TextUtils.isEmpty(videoName)) {
					videoName = "Camera";
				}
				if (videoMap.containsKey(videoName)) {
					videoMap.get(videoName).add(videoInfo);
				} else {
					List<PhoneVideo> videoInfoList = new ArrayList<>();
					videoInfoList.add(videoInfo);
					videoMap.put(videoName, videoInfoList);
				}
			}
			// Unlike the local scan, this sets no flag; albumFailed is set when the handler
			// receives the fail message.
			if (videoInfos == null || videoInfos.size() == 0) {
				Logger.debug(TAG, "scan album failed");
				Message message = new Message();
				message.what = MSG_ALBUM_SCAN_FAIL;
				handler.sendMessage(message);
			} else {
				Logger.debug(TAG, "scan album success, size:" + videoInfos.size());
				Message message = new Message();
				message.what = MSG_ALBUM_SCAN_OK;
				message.obj = videoInfos;
				handler.sendMessage(message);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the local scan is restarted when a storage grant arrives through an activity
		// result.
		if (PermissionHelper.isStorageGrantedOnResult(this, requestCode))
		{
			AsyncExecutor.execute(scanLocalTask);
		}
	}

	// 当SurfaceHolder 被创建或者被销毁的时候是我们播放哪部分工作的地方
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Logger.info(TAG, "SurfaceHolder 被创建");
			// seekPosition is nonzero only after surfaceDestroyed saved a running position. It is
			// reset to 0 so a later surface creation does not replay.
			if (seekPosition > 0) {
				playVideo(seekPosition, videoPath);
				seekPosition = 0;
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Logger.info(TAG, "SurfaceHolder 大小被改变");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Logger.info(TAG, "SurfaceHolder 被销毁");
			// The position is saved only while playing. A paused or stopped player leaves
			// seekPosition at 0, so no playback resumes when the surface comes back.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				seekPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
	};

	// 播放视频
	protected void playVideo(final int position, String videoPath) {
		// A missing file shows a toast and leaves any current player untouched.
		File file = new File(videoPath);
		if (!file.exists()) {
			Toast.makeText(this, "视频文件路径错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Each call builds a fresh player. Any earlier one, including a paused one that
			// stopPlayback left alone, is released first.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(file.getAbsolutePath()); // 指定视频文件的路径

			// Requires initView to have set surfaceView; frames are drawn to its holder.
			mediaPlayer.setDisplay(surfaceView.getHolder()); // 把视频画面输出到SurfaceView
			Logger.info(TAG, "开始装载");
			mediaPlayer.setLooping(true); // 设置为循环播放
			// Preparation is asynchronous. onPrepared then starts the player and seeks to
			// position, which is how surfaceCreated resumes from a saved offset.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 设置准备好的监听
				@Override
				public void onPrepared(MediaPlayer mp) {
					Logger.info(TAG, "装载完成");
					mediaPlayer.start(); // 开始播放
					// prepareAsync或prepare执行成功后，调用seekTo方法才有效
					mediaPlayer.seekTo(position); // 从position处开始播放

				}
			});
			// 监听播放是否完成
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
				}
			});
			// 监听播放时发生错误
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Reports the error without restarting playback. Returning false lets MediaPlayer
					// also invoke the completion listener.
					Toast.makeText(SelectVideoActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
					playbackStarted = false;
					return false;
				}
			});
			// The surface is resized once the decoder reports real dimensions; zero sizes are
			// ignored to avoid dividing by zero in adjustSurfaceSize.
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					Logger.debug(TAG, "onVideoSizeChanged, width:" + width + ",height:" + height);
					if (width > 0 && height > 0){
						adjustSurfaceSize(surfaceView, width, height);
					}
				}
			});
		} catch (Exception e) { // 记得捕捉异常
			e.printStackTrace();
		}
	}

	/**
	 * Flips between start and pause on the current player and shows a toast naming the new state.
	 */
	protected void togglePlayback() {
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			Toast.makeText(this, "继续播放", Toast.LENGTH_SHORT).show();
		}
		else {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				Toast.makeText(this, "暂停播放", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A running player is rewound in place; otherwise playback is rebuilt from offset 0 with the
	 * shared videoPath.
	 */
	protected void replay() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(0); // 跳到开头
			Toast.makeText(this, "重新播放", Toast.LENGTH_SHORT).show();
		} else {
			playbackStarted = false;
			playVideo(0, videoPath);
		}
	}

	protected void stopPlayback() {
		// Acts only while playing, then stops, releases and nulls the player.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playbackStarted = false;
		}
	}

	@SuppressLint ("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOCAL_SCAN_OK: {
					failLayout.setVisibility(View.GONE);
					// msg.obj carries the scanned list, which becomes the adapter's backing list.
					localAdapter = new VideoAdapter(SelectVideoActivity.this, (List<PhoneVideo>) msg.obj);
					localRecycler.setAdapter(localAdapter);
					localLoaded = true;
					updateLocalVisibility();
					List<PhoneVideo> videoInfoList = (List<PhoneVideo>) msg.obj;
					// The first video is picked and played only if its grid is the one showing.
					// The new adapter's selectedPosition starts at 0, so its checkmark marks the
					// same item.
					if (videoInfoList != null && videoInfoList.size() > 0) {
						if (currentSource == SourceType.local) {
							videoPath = videoInfoList.get(0).getPath();
							selectedVideo = videoInfoList.get(0);
							stopPlayback();
							playVideo(0, videoPath);
						}
					}
				}
				break;
				case MSG_LOCAL_SCAN_FAIL:
					// The failure is shown only if the local grid is current; localFailed was
					// already set by the scan task.
					if (currentSource == SourceType.local) {
						localFailed = true;
						loadingLayout.setVisibility(View.INVISIBLE);
						failLayout.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_ALBUM_SCAN_OK: {
					albumAdapter = new VideoAdapter(SelectVideoActivity.this, (List<PhoneVideo>) msg.obj);
					albumRecycler.setAdapter(albumAdapter);
					albumLoaded = true;
					updateAlbumVisibility();
					List<PhoneVideo> videoInfoList = (List<PhoneVideo>) msg.obj;
					if (videoInfoList != null && videoInfoList.size() > 0) {
						if (currentSource == SourceType.album) {
							videoPath = videoInfoList.get(0).getPath();
							selectedVideo = videoInfoList.get(0);
							stopPlayback();
							playVideo(0, videoPath);
						}
					}
				}
				break;
				case MSG_ALBUM_SCAN_FAIL:
					// albumFailed is recorded even while the local grid is showing, so switching
					// tabs later shows the fail layout.
					albumFailed = true;
					if (currentSource == SourceType.album) {
						loadingLayout.setVisibility(View.INVISIBLE);
						failLayout.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};

	private void initView() {
		loadingLayout = (LinearLayout) findViewById(com.soldaren.ringtone.R.id.loading);
		failLayout = (LinearLayout) findViewById(com.soldaren.ringtone.R.id.fail);
		// Tapping the fail layout goes back to loading and restarts the permission check and both
		// scans.
		failLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				requestStoragePermission();
			}
		});
		failTip = (TextView) findViewById(com.soldaren.ringtone.R.id.fail_tip);
		// Default tip for an empty scan; a permission denial overwrites it.
		failTip.setText("没有找到本地视频");
		videoTypeLayout = (LinearLayout) findViewById(com.soldaren.ringtone.R.id.video_type_layout);
		sourceRadioGroup = (RadioGroup) findViewById(com.soldaren.ringtone.R.id.rg_video_select);
		localRecycler = (RecyclerView) findViewById(com.soldaren.ringtone.R.id.recyclerView_local);
		localRecycler.setLayoutManager(new GridLayoutManager(this, 4));
		albumRecycler = (RecyclerView) findViewById(com.soldaren.ringtone.R.id.recyclerView_album);
		albumRecycler.setLayoutManager(new GridLayoutManager(this, 4));


		// Switching tabs only changes which grid and state layouts are visible. The video already
		// selected keeps playing.
		sourceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				if (i == com.soldaren.ringtone.R.id.btn_local) {
					currentSource = SourceType.local;
					updateLocalVisibility();
				} else if (i == com.soldaren.ringtone.R.id.btn_album) {
					currentSource = SourceType.album;
					updateAlbumVisibility();
				}

			}
		});

		surfaceView = (SurfaceView) findViewById(com.soldaren.ringtone.R.id.video_surfaceview);
		surfaceView.getHolder().addCallback(surfaceCallback);
		// Draws the surface above the window so the preview is not hidden by sibling views.
		surfaceView.setZOrderOnTop(true);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(com.soldaren.ringtone.R.id.btn_next).setOnClickListener(this);
		// The change listener is registered above, so this check fires it and sets album as the
		// starting source.
		sourceRadioGroup.check(com.soldaren.ringtone.R.id.btn_album);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == com.soldaren.ringtone.R.id.btn_next) {
			// Playback is stopped even when the press is rejected for having no selection.
			stopPlayback();
			if (selectedVideo == null) {
				ToastUtils.show("请选择视频");
				return;
			}
			finish();
			if (currentSource == SourceType.local || currentSource == SourceType.album) {
				// Both sources send "local" as video_source, along with the shared path and the
				// selected video's duration and album.
				Intent intent = new Intent(RingDDApp.getContext(), UploadVideoActivity.class);
				intent.putExtra("video_source", "local");
				intent.putExtra("video_path", videoPath);
				intent.putExtra("duration", selectedVideo.getDuration());
				intent.putExtra("video_album", selectedVideo.getAlbum());
				startActivity(intent);
			}
		} else if (id == com.soldaren.ringtone.R.id.video_surfaceview) {
			togglePlayback();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.soldaren.ringtone.R.layout.activity_select_video);
		StatusBarUtil.setColor(this, ColorUtils.getColor(com.soldaren.ringtone.R.color.bkg_green),0);
		// initView must run first, because the permission callbacks and the handler use failTip,
		// the layouts and the grids.
		initView();
		requestStoragePermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases whatever player is left, including a paused one that stopPlayback would skip.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Grid adapter for one source. Each instance keeps its own checkmark position, while taps
	 * write into the activity's shared selection.
	 */
	private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

		private OnItemClickListener listener;
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Starts at 0, so the first cell shows a checkmark before any tap.
		 */
		private int selectedPosition;
		private List<PhoneVideo> videos;

		public VideoAdapter(Context context, List<PhoneVideo> videos) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.videos = videos;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new VideoViewHolder(inflater.inflate(com.soldaren.ringtone.R.layout.adapter_select_video_item, parent, false));
		}

		@Override
		public void onBindViewHolder(final VideoViewHolder holder, final int position) {
			PhoneVideo videoInfo = videos.get(position);
			// Splits milliseconds into hours, leftover minutes and leftover seconds. Example:
			// 3725000 ms gives 1 h, 62-60 = 2 min and 3725-3720 = 5 s, shown as "01:02:05".
			String duration = String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(videoInfo.getDuration()),
					TimeUnit.MILLISECONDS.toMinutes(videoInfo.getDuration()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(videoInfo.getDuration())),
					TimeUnit.MILLISECONDS.toSeconds(videoInfo.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoInfo.getDuration()))
			);
			holder.durationText.setText(duration);
			// Square cells a quarter of the screen wide, less a few pixels for spacing. Example: a
			// 1080-pixel screen gives (1080-4)/4 = 269.
			int thumb_video_w = (ScreenUtil.getScreenWidth() - 4) / 4;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumb_video_w, thumb_video_w);
			holder.thumbnail.setLayoutParams(layoutParams);
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedPosition = position;
					String path = videos.get(position).getPath();
					// Tapping the video that is already playing does not restart it; a null path
					// changes nothing but the checkmark.
					if (path != null && !path.equals(videoPath)) {
						try {
							Logger.debug(TAG, "local videoPath:" + path);
							videoPath = path;
							selectedVideo = videos.get(position);
							Logger.debug(TAG, "duration:" + selectedVideo.getDuration());
							stopPlayback();
							playVideo(0, path);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error(TAG, "exception");
						}
					}
					// A full rebind moves the checkmark to the tapped cell and clears it from the
					// old one.
					notifyDataSetChanged();
				}
			});
			holder.checkBox.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
			Glide.with(SelectVideoActivity.this)
					.load(Uri.fromFile(new File(videoInfo.getPath())))
					.into(holder.thumbnail);
		}

		@Override
		public int getItemCount() {
			// A null list shows an empty grid.
			return videos == null ? 0 : videos.size();
		}

		public class VideoViewHolder extends RecyclerView.ViewHolder {
			ImageView thumbnail;
			TextView durationText;
			CheckBox checkBox;

			public VideoViewHolder(View itemView) {
				super(itemView);
				durationText = (TextView) itemView.findViewById(com.soldaren.ringtone.R.id.text_duration);
				thumbnail = (ImageView) itemView.findViewById(com.soldaren.ringtone.R.id.simpleDraweeView);
				checkBox = (CheckBox) itemView.findViewById(com.soldaren.ringtone.R.id.choose_check);
			}
		}
	}


	/**
	 * Callback shape taken by VideoAdapter.setOnItemClickListener, reporting the tapped item view
	 * and its adapter position.
	 */
	public interface OnItemClickListener {
		void onItemClick(View itemView, int position);
	}
}
