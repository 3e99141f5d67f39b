/*
 * Lets a logged-in user add a description and tags to a local or recorded video and publish it.
 * onCreate reads the video, cover, audio and bgm fields from the launching intent, previews the
 * cover and fills the tag grid from SheetTagManager, waiting on a load listener when tags are not
 * loaded yet. onClickShare checks the input on the main thread, then on a worker thread gets a
 * numeric rid, uploads the video, an optional audio track and a cover under rid-prefixed names,
 * and reports their URLs and metadata to the server. The worker talks back only by posting
 * messages to UploadMessageHandler, which clears the uploading flag and the dialog on the main
 * thread. Successful uploads are recorded in preferences for the duplicate check and the daily cap
 * of 20.
 */
package com.soldaren.ui.makevideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.cailing.PhoneBindDialog;
import com.soldaren.ui.sheet.SheetTagManager;
import com.soldaren.ui.sheet.detail.SheetTagAdapter;
import com.soldaren.ui.user.UserLoginActivity;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.CloudStorageUtils.CloudFileType;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.CustomAlertDialog;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.pro.VideoUploadObserver;
import com.umeng.umzid.pro.VideoAudioExtractor;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UploadVideoActivity extends BaseFragmentActivity {
	private static final String TAG = "UploadVideoActivity";

	/**
	 * Result codes the worker posts to the handler; each return path in the upload Runnable sends
	 * exactly one of them.
	 */
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_NEED_PHONE = 3;

	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and handleMessage runs there.
	 */
	private UploadMessageHandler handler = new UploadMessageHandler(this);

	private SheetTagAdapter tagAdapter;
	private EditText shareText;
	/**
	 * The path fields below are filled by onCreate from the intent; the worker may overwrite
	 * audioPath and coverPath with files it generates itself.
	 */
	private String videoPath;
	private String audioPath;
	private String coverPath;
	private String videoName;
	/**
	 * When non-empty, the audio upload is skipped and this value is reported to the server as rid
	 * instead of the new video rid.
	 */
	private String bgmRid;
	/**
	 * Read as a long extra for local videos but as an int extra otherwise.
	 */
	private long duration;
	private String album;
	private ImageView coverView;
	private String videoSource;
	private TextView counterView;
	private View progressView;
	/**
	 * Upper bound used both by the live counter and by the length check in onClickShare.
	 */
	private static final int MAX_TEXT_LENGTH = 30;

	/**
	 * Kept only so onDestroy can unregister it; stays null when tags were already loaded in
	 * onCreate.
	 */
	private SheetTagManager.SheetLoadListener sheetListener;

	/**
	 * Uses shareText's window token, so it must not be called before onCreate has bound shareText.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) RingDDApp.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(shareText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 关闭上传对话框
	 */
	void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showProgressDialog call builds
		// a new dialog with its own tip.
		progressDialog = null;
	}

	void showProcessingDialog(){
		showProgressDialog("正在处理...");
	}

	void showProgressDialog(String tip) {
		// When a dialog already exists the call does nothing, so the new tip is not applied.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setMessage(tip);
			progressDialog.setIndeterminate(false);
			// Back can close the dialog, but that does not stop the worker or reset uploading;
			// only the handler clears that flag.
			progressDialog.setBackCancelable(true);
			progressDialog.setOutsideCancelable(false);
			progressDialog.show();
		}
	}
	public void onClickClose(View view) {
		hideKeyboard();
		finish();
	}

	private LoadingDialog progressDialog = null;
	/**
	 * Set before the worker starts and cleared in handleMessage for any message, so repeated taps
	 * cannot start a second upload meanwhile.
	 */
	private boolean uploading = false;

	/**
	 * Checks run in order: login, in-progress upload, duplicate video, empty text, then length
	 * between 6 and 30 characters; each failure shows a toast or opens login and stops.
	 */
	public void onClickShare(View view) {
		if (!DataManager.getInstance().isLogin()) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			return;
		}
		if (uploading) {
			return;
		}

		Context context = RingDDApp.getContext();
		// 看下本地有没有以前上传的数据，不能上传两次一样的视频
		String hasUploadVideos = PrefsUtils.getString(context, "user_upload_video_list", "");
		// The stored list has the form "|v1|v2"; adding a trailing "|" lets contains match whole
		// names only, e.g. "v1" finds "|v1|" but "v" does not match "|v|".
		if (!StringUtils.isEmpty(hasUploadVideos) && (hasUploadVideos + "|").contains("|" + videoName + "|")) {
			Logger.debug(TAG, "该视频已经上传过啦！");
			ToastUtils.show("该视频已经上传过啦！审核通过后会出现在个人主页。");
			return;
		}

		String content = shareText.getText().toString();
		if (StringUtils.isEmpty(content)) {
			ToastUtils.show("请给视频配上你想说的话吧！可以增加关注度哦！");
			return;
		}

		if (content.length() > MAX_TEXT_LENGTH) {
			ToastUtils.show("字数太多了，不能超过" + MAX_TEXT_LENGTH + "个字");
			return;
		}

		if (content.length() < 6) {
			ToastUtils.show("字数太少了，不能少于6个字");
			return;
		}

		// Selected tag ids are joined with "|", e.g. ids 3 and 17 give "3|17"; the string stays
		// empty when nothing is selected.
		String tags = "";
		if (tagAdapter != null) {
			List<Long> selectedIds = tagAdapter.getSelectedTagIds();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < selectedIds.size(); i++) {
				if (i > 0) {
					builder.append("|");
				}
				builder.append(selectedIds.get(i));
			}
			tags = builder.toString();
		}


		Logger.debug(TAG, "handleMessage: tags = " + tags );
		Logger.debug(TAG, "start to upload");

		uploading = true;
		showProgressDialog("正在上传,请稍候...");
		// Final copy so the anonymous Runnable can capture it.
		final String tagList = tags;
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 现在在后台上传，获取上传video的数量限制
				String curDate = DeviceUtils.getDate("yyyyMMdd");
				// Daily count is keyed by the yyyyMMdd date and only incremented after the server
				// confirms success, so failed attempts do not use up the 20 allowed.
				int todayUpload = PrefsUtils.getInt(RingDDApp.getContext(), curDate, 0);
				if (todayUpload >= 20) {
					Message normalMessage = handler.obtainMessage();
					normalMessage.what = MSG_ERROR;
					normalMessage.obj = "上传失败，每天最多上传20个哦，您已经超过限制！";
					handler.sendMessage(normalMessage);
					return;
				}

				Date now = new Date();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				// This timestamp names local remote files and the generated audio and cover files.
				String nowstr = fmt.format(now);

				HashMap<String, String> map = new HashMap<String, String>();
				// genRid either returns "needphone", asking for phone verification, or should
				// return a positive numeric rid; anything else is treated as an error.
				String videoRid = RingHttpRequest.genRid(true);
				/**
				 * 1、生成videoRid
				 * 2、通过bcs上传视频文件
				 * 3、通过bcs上传音频文件
				 * 4、通过bcs上传封面文件
				 * 5、通知服务端上传成功
				 */
				if ("needphone".equals(videoRid)) {
					Logger.error(TAG, "need to check phone");
					Message normalMessage = handler.obtainMessage();
					normalMessage.what = MSG_NEED_PHONE;
					normalMessage.obj = "上传需要验证您的手机号！";
					handler.sendMessage(normalMessage);
					return;
				} else if (TextUtils.isEmpty(videoRid) || videoRid.equals("0") || !DeviceUtils.isNumeric(videoRid)) {
					Logger.error(TAG, "gen video rid error, result:" + videoRid );
					Message normalMessage = handler.obtainMessage();
					normalMessage.what = MSG_ERROR;
					normalMessage.obj = "上传失败，gen video rid error";
					handler.sendMessage(normalMessage);

					map.put("ret", "genrid error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					return;
				} else {
					Logger.debug(TAG, "gen video rid,success. rid:" + videoRid);
				}


				// 这里开始BCS上传
				Logger.debug(TAG, "开始BCS 上传");
				// video
				FileUtils.VideoSize size = FileUtils.getVideoSize(videoPath);
				Logger.debug(TAG, "video width:" + size.width + ", video height:" + size.height);
				// For a 720x1280 video this gives "720_1280", appended to the remote file name.
				String sizetail = size.width + "_" + size.height;
				String remoteName = "";

				// Local videos are renamed by timestamp, e.g. "<nowstr>_720_1280.mp4"; others keep
				// their base name plus the size suffix.
				if (videoSource.equals("local")) {
					remoteName = nowstr + "_" + sizetail + ".mp4";

				} else {
					remoteName = FileUtils.getBaseName(videoPath) + "_" + sizetail + ".mp4";
				}
				// With rid 123 the stored name becomes "123_<remoteName>"; getUrl derives the
				// access URL from that name separately from the upload call.
				String videoRemoteName = videoRid + "_" + remoteName;	// 服务器上的文件名和文件的访问地址不一样，所以给出服务器上的文件名
				String video_url = CloudStorageUtils.getUrl(videoRemoteName, CloudFileType.video);
				Logger.debug(TAG, "video url:" + video_url);
				boolean ret = CloudStorageUtils.upload(videoPath, videoRid + "_" + remoteName, CloudFileType.video);
				// Only a failed video upload aborts the whole job; audio and cover failures
				// further down are logged and the job continues.
				if (!ret) {
					Logger.error(TAG, "bcs video 上传失败");
					map.put("ret", "bcs upload video error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					Message normalMessage = handler.obtainMessage();
					normalMessage.what = MSG_ERROR;
					normalMessage.obj = "上传失败，bcs video 上传失败";
					handler.sendMessage(normalMessage);
					return;//error
				}
				Logger.debug(TAG, "bcs video 上传成功");
				// audio
				String audio_url = "";
				// Audio is only handled when no bgm rid was given; when no audio file was passed
				// in, the track is extracted from the video into a new .aac file.
				if(StringUtils.isEmpty(bgmRid)){
					if (StringUtils.isEmpty(audioPath)) {
						audioPath = StoragePaths.getDirectory(2) + nowstr + ".aac";
						try {
							if (VideoAudioExtractor.extractAudio(videoPath, audioPath)) {
								Logger.debug(TAG, "本地视频，提取音轨成功!， path:" + audioPath);
							} else {
								// Clearing the path skips the audio upload, leaving audio_url
								// empty in the report.
								audioPath = "";
								Logger.debug(TAG, "本地视频，提取音轨失败!");
							}
						} catch (IOException e) {
							audioPath = "";
							e.printStackTrace();
						}
					}
					// The audio URL is computed before the upload, so on upload failure it is
					// still reported to the server.
					if (!StringUtils.isEmpty(audioPath)) {
						String audio_name = FileUtils.getFileName(audioPath);
						String audioRemoteName = videoRid + "_" + audio_name;	// 服务器上的音频的名字
						audio_url = CloudStorageUtils.getUrl(audioRemoteName, CloudFileType.audio);
                        Logger.debug(TAG, "audio url:" + audio_url);
						ret = CloudStorageUtils.upload(audioPath, videoRid + "_" + audio_name, CloudFileType.audio);
						if (!ret) {
							Logger.error(TAG, "bcs audio 上传失败");
							map.put("ret", "bcs upload audio error");
							MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
						} else {
							Logger.debug(TAG, "bcs audio 上传成功");
						}
					} else {
						Logger.debug(TAG, "获取音轨失败，这次就不上传音轨文件了那就！");
					}
				}else{
					Logger.debug(TAG, "伴奏为收藏的铃声，不需要上传audio");
				}
				// cover
				if (StringUtils.isEmpty(coverPath)) {
					coverPath = StoragePaths.getDirectory(2) + nowstr + ".jpg";
					if (FileUtils.saveThumbnail(videoPath, coverPath)) {
						Logger.debug(TAG, "本地视频，获取缩略图成功");
					} else {
						Logger.debug(TAG, "本地视频，获取缩略图失败");
					}
				}
				String pic_name = FileUtils.getFileName(coverPath);
				String coverRemoteName = videoRid + "_" + pic_name;	// 服务器上的pic的名字
				String cover_url = CloudStorageUtils.getUrl(coverRemoteName, CloudFileType.cover);
                Logger.debug(TAG, "cover url:" + cover_url);
				ret = CloudStorageUtils.upload(coverPath, videoRid + "_" + pic_name, CloudFileType.cover);
				if (!ret) {
					Logger.error(TAG, "bcs cover 上传失败");
					map.put("ret", "bcs upload cover error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
				} else {
					Logger.debug(TAG, "bcs cover 上传成功");
				}

				// 通知服务器上传结果
				String todaystr = "";
				String aspect = "";
				// Reports the bgm rid when one was given, otherwise the new video rid.
				String rid = StringUtils.isEmpty(bgmRid) ? videoRid : bgmRid;
				// Aspect is height over width to three decimals, e.g. 720x1280 gives 1.778; it
				// stays empty when the width is not positive.
				if (size.width > 0)  {
					DecimalFormat df0 = new DecimalFormat("0.000");  // 三位小数
					aspect = df0.format((float)(size.height) / (float)(size.width));
				}

				// tags and videosrc are sent as-is while text fields are URL-encoded;
				// String.valueOf turns a null album into "null".
				String postArgs = "&action=video&rid=" + rid + "&vrid=" + videoRid
						+ "&video_url=" + HttpUtils.urlEncode(video_url)
						+ "&audio_url=" + HttpUtils.urlEncode(audio_url)
						+ "&cover_url=" + HttpUtils.urlEncode(cover_url)
						+ "&des=" + HttpUtils.urlEncode(content)
						+ "&duration=" + duration
						+ "&album=" + HttpUtils.urlEncode(String.valueOf(album))
						+ "&tags=" + tagList
						+ "&videosrc=" + videoSource
						+ "&username=" + HttpUtils.urlEncode(DataManager.getInstance().getUserInfo().getUserName())
						+ "&artist=" + HttpUtils.urlEncode(DataManager.getInstance().getUserInfo().getUserName())
						+ "&aspect=" + aspect
						+ "&date=" + todaystr;
				String ret2 = HttpUtils.request("uploadsucc", postArgs);
				// Only the reply "0" counts as success; any other reply is shown in the error
				// toast.
				if ("0".equals(ret2)) {
					Logger.debug(TAG, "上传后的铃声数据通知服务器。 成功");
					map.put("ret", "success");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					// 成功后把视频的文件名字加到sp文件中，判断是否上传过这个视频

					String hasUploadVideos = PrefsUtils.getString(RingDDApp.getContext(), "user_upload_video_list", "");
					hasUploadVideos = hasUploadVideos + "|" + videoName;
					PrefsUtils.putString(RingDDApp.getContext(), "user_upload_video_list", hasUploadVideos);
					Message normalMessage = handler.obtainMessage();
					normalMessage.what = MSG_SUCCESS;
					normalMessage.obj = "上传成功!";
					handler.sendMessage(normalMessage);
					// Bumps the same date-keyed counter checked at the start of the worker.
					int retryUploadTime = PrefsUtils.getInt(RingDDApp.getContext(), curDate, 0);
					PrefsUtils.putInt(RingDDApp.getContext(), curDate, retryUploadTime + 1);
					Logger.debug(TAG, "upload end");
				} else {
					Logger.debug(TAG, "上传后的铃声数据通知服务器。 失败, msg:" + ret2);
					map.put("ret", "upload inform error");
					MobclickAgent.onEvent(RingDDApp.getContext(), "USER_VIDEO_UPLOAD", map);
					Message normalMessage = handler.obtainMessage();
					normalMessage.what = MSG_ERROR;
					normalMessage.obj = "上传失败, " + ret2;
					handler.sendMessage(normalMessage);
					return;
				}
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);

		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.bkg_green), 0);

		coverView = (ImageView) findViewById(R.id.video_cover);
		shareText = (EditText) findViewById(R.id.share_text);
		progressView = findViewById(R.id.progressView);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tagList);
		// Tags are laid out four per row.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		tagAdapter = new SheetTagAdapter(this);
		recyclerView.setAdapter(tagAdapter);

		counterView = (TextView)findViewById(R.id.text_num_counter);
		counterView.setText("0/" + MAX_TEXT_LENGTH);
		shareText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts characters the same way as the length check in onClickShare.
				int num = s.length();
				counterView.setText(num + "/" + MAX_TEXT_LENGTH);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			videoSource = intent.getStringExtra("video_source");
			// Local videos only carry path, duration and album; other sources may also carry a
			// cover, an audio file and a bgm rid.
			if ("local".equals(videoSource)) {
				videoPath = intent.getStringExtra("video_path");
				duration = intent.getLongExtra("duration", 0);
				album = intent.getStringExtra("video_album");
				Glide.with(this)
						.load(Uri.fromFile(new File(videoPath)))
						.into(coverView);
			} else {
				videoPath = intent.getStringExtra("video_path");

				duration = intent.getIntExtra("duration", 0);
				album = intent.getStringExtra("video_album");

				coverPath = intent.getStringExtra("video_cover");
				audioPath = intent.getStringExtra("audio_path");
				bgmRid = intent.getStringExtra("bgm_rid");
				if (StringUtils.isEmpty(coverPath)) {
					Glide.with(this)
							.load(Uri.fromFile(new File(videoPath)))
							.into(coverView);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes the cover at half width and height, a quarter of the pixels, for the
					// preview.
					options.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeFile(coverPath, options);
					coverView.setImageBitmap(bitmap);
				}
			}
			Logger.debug(TAG, "cover:" + coverPath);
			Logger.debug(TAG, "videopath:" + videoPath);
			// The base name of the video path is the key used for the duplicate-upload check.
			videoName = FileUtils.getBaseName(videoPath);
			Logger.debug(TAG, "video name: " + videoName);
			Logger.debug(TAG, "audiopath:" + audioPath);
			Logger.debug(TAG, "bgmRid:" + bgmRid);

			Logger.debug(TAG, "duration:" + duration);
			Logger.debug(TAG, "album:" + album);
		}

		SheetTagManager manager = SheetTagManager.getInstance();
		// If tags are loaded they are shown at once; otherwise a spinner shows until the listener
		// fires.
		if (manager.isLoaded()) {
			tagAdapter.setTags(manager.getTags());
		} else {
			progressView.setVisibility(View.VISIBLE);
			sheetListener = new SheetTagManager.SheetLoadListener() {
				@Override
				public void onLoaded() {
					progressView.setVisibility(View.GONE);
					tagAdapter.setTags(manager.getTags());
				}
			};
			manager.addLoadListener(sheetListener);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering keeps the shared manager from calling back into a destroyed activity.
		if (sheetListener != null) {
			SheetTagManager.getInstance().removeLoadListener(sheetListener);
		}
		super.onDestroy();
	}

	/**
	 * Static with a weak reference so queued messages do not keep a closed activity alive;
	 * messages arriving after it is gone or finishing are dropped.
	 */
	private static class UploadMessageHandler extends Handler {
		private final WeakReference<UploadVideoActivity> activityRef;
		UploadMessageHandler(UploadVideoActivity pImportFragment) {
			activityRef = new WeakReference<UploadVideoActivity>(pImportFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final UploadVideoActivity activity = activityRef.get();
			if(activity == null || activity.isFinishing()){
				return;
			}
			// Cleared for every message code, including unknown ones, so a new upload can be
			// started afterwards.
			activity.uploading = false;
			switch (msg.what) {
				case MSG_SUCCESS:
					activity.dismissProgressDialog();
					activity.hideKeyboard();
					// On OK the activity finishes and VIDEO_UPLOAD observers are notified
					// asynchronously with true.
					CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity)
							.setMessage("上传成功，可以到个人主页查看。")
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									activity.finish();
									// 出发刷新自己的接口
									ObserverCenter.getInstance().notifyAsync(ObserverType.OBSERVER_VIDEO_UPLOAD,
											new ObserverCenter.ObserverCallback<VideoUploadObserver>() {
												@Override
												public void call() {
													this.observer.onUploadFinished(true);
												}
											});
								}
							}).create();
					dialog.show();
					break;

				case MSG_ERROR:
					activity.dismissProgressDialog();
					activity.hideKeyboard();
					ToastUtils.show((String) msg.obj);
					break;

				// The entered phone is sent to "phonecert"; on success it is stored in the user
				// info, and the user has to tap share again to upload.
				case MSG_NEED_PHONE:
					activity.dismissProgressDialog();
					activity.hideKeyboard();
					ToastUtils.show((String) msg.obj);
					PhoneBindDialog phoneBind = new PhoneBindDialog(activity, "", new PhoneBindDialog.PhoneInputCallback() {
						@Override
						public void onPhoneEntered(String phone) {
							HttpUtils.requestAsync("phonecert", "&phone=" + phone, new HttpUtils.ResultCallback() {
								@Override
								public void onSuccess(String ret) {
									UserInfo info = DataManager.getInstance().getUserInfo();
									info.setBindedPhoneNum(phone);
									DataManager.getInstance().setUserInfo(info);
									Logger.debug(TAG, "绑定成功");
									ToastUtils.show("绑定成功，现在可以上传视频啦");
								}

								@Override
								public void onFailure(String ret, String message) {
									Logger.error(TAG, "绑定失败");
									ToastUtils.show("绑定失败, " + message);
								}
							});
						}
					});
					phoneBind.show();
					break;
				default:
					break;
			}
		}
	}


}
