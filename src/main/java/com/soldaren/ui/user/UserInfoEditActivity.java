/*
 * Lets the user edit a profile passed in as a UserData extra: name, sex, intro, and a head and a
 * background picture. A picture goes from the camera or gallery to a crop screen, then is saved
 * locally as a JPEG and shown in place. The picType field, set by the clicked button, decides
 * which picture each step targets. Save uploads any saved pictures on a background thread, then a
 * Handler message brings control back to the main thread, where the changed fields are posted in
 * one request. Success returns the changes as "new_user_data" with RESULT_OK; back, swipe or no
 * change returns RESULT_CANCELED.
 */
package com.soldaren.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.settings.CropImageActivity;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.StringUtils;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.AlertDialogs;
import com.soldaren.util.widget.LoadingDialog;
import com.soldaren.util.widget.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息编辑页面
 */
public class UserInfoEditActivity extends SlidingActivity implements View.OnClickListener {
	private final static String TAG = "UserInfoEditActivity";
	/**
	 * The camera and album intents share this code, so onActivityResult tells them apart only by
	 * whether the result carries a data Uri.
	 */
	private final static int REQUEST_PICK_IMAGE = 2;//拍照或从相册选图
	private final static int REQUEST_CROP_IMAGE = 3;//裁剪图片
	private final int headType = 0;
	private final int bkgType = 1;


	private ImageView bkgImage;
	private ImageView headImage;
	private EditText userNameEdit;
	private TextView ddidText;
	private TextView sexText;
	private EditText introEdit;

	private AlertDialogs dialog;
	private UserData userData;
	/**
	 * Set by saveAndShowPic once a cropped picture is saved; a non-empty value is what makes
	 * uploadPics upload it.
	 */
	private String headPicPath;//裁剪后头像图片路径
	private String bkgPicPath;//裁剪后背景图片
	/**
	 * Chosen when the camera is launched so onActivityResult can rebuild the same file Uri if the
	 * camera returns no data.
	 */
	private String cameraPicName = null;

	/**
	 * Holds "head" or "bkg", set in onClick before the picture dialog opens and read again in
	 * onActivityResult and saveAndShowPic to pick crop size, file name and target view.
	 */
	private String picType;//区分上传头像还是背景

	/**
	 * Filled by the background upload only when it reports success; saveUserInfo sends a picture
	 * field only when its URL is non-empty.
	 */
	private String uploadedHeadUrl;
	private String uploadedBkgUrl;

	/**
	 * Non-null only while a loading dialog is showing; showLoading and hideLoading use this null
	 * check to keep at most one open.
	 */
	private LoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_edit);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_change_bkg).setOnClickListener(this);
		findViewById(R.id.btn_change_head).setOnClickListener(this);
		findViewById(R.id.btn_copy_ddid).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		userNameEdit = (EditText) findViewById(R.id.et_user_name);
		introEdit = (EditText) findViewById(R.id.et_user_intro);
		ddidText = (TextView) findViewById(R.id.tv_ddid);
		sexText = (TextView) findViewById(R.id.tv_sex);
		sexText.setOnClickListener(this);
		bkgImage = (ImageView) findViewById(R.id.iv_bkg);
		headImage = (ImageView) findViewById(R.id.user_head);


		Intent intent = getIntent();
		if (intent != null) {
			// This profile becomes the baseline that saveUserInfo compares the edited fields
			// against.
			UserData data = intent.getParcelableExtra("userdata");
			if (data != null) {
				userData = data;
				showUserData(data);
			} else {
				Logger.warn(TAG, "ringdata is null");
			}
		}
	}

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {
		// Swiping right counts as cancel, the same as the back button.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Empty URLs and an empty intro are skipped, leaving the layout's defaults; an empty ddid
	 * hides its view with INVISIBLE, which keeps its space in the layout.
	 */
	private void showUserData(UserData userData) {
		userNameEdit.setText(userData.userName);
		if (!StringUtils.isEmpty(userData.headUrl)) {
			ImageLoader.getInstance().displayImage(userData.headUrl, headImage, ImageOptions.getInstance().getHeadOptions());
		}
		if (!StringUtils.isEmpty(userData.ddid)) {
			ddidText.setText("" + userData.ddid);
		} else {
			ddidText.setVisibility(View.INVISIBLE);
		}
		if (!StringUtils.isEmpty(userData.bgurl)) {
			ImageLoader.getInstance().displayImage(userData.bgurl, bkgImage, ImageOptions.getInstance().whiteStretchOptions());
		}
		if (!StringUtils.isEmpty(userData.intro)) {
			introEdit.setText(userData.intro);
		}
		sexText.setText(userData.sex);
	}

	private void showSexDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.choice_set_sex, null, false);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.selector_group);
		// The chosen label is written straight into sexText and the dialog closes; saveUserInfo
		// later reads that label back as the new sex value.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				switch (checkedId) {
					case R.id.male:
						sexText.setText("男");
						break;
					case R.id.female:
						sexText.setText("女");
						break;
					case R.id.secket:
						sexText.setText("保密");
						break;
					default:
						break;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// The dialog field is shared with the picture dialog, so it refers to whichever was
		// created last.
		dialog = new AlertDialogs.AlertDialogBuilder(this).setView(view).create();
		dialog.show();
	}

	private void showPicChoiceDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.choise_choose_pic, null, false);
		view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraPicName = "" + System.currentTimeMillis() + ".jpg";
				it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StoragePaths.getDirectory(6), cameraPicName)));
				// resolveActivity returns null when no app handles the intent; in that case only a
				// toast is shown and the dialog stays open so the other source can be chosen.
				if (RingDDApp.getInstance().getApplicationContext().getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) == null) {
					ToastUtils.show("请先安装相机");
				} else {
					startActivityForResult(it, REQUEST_PICK_IMAGE);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
		view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				if (RingDDApp.getInstance().getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
					ToastUtils.show("请先安装相册");
				} else {
					startActivityForResult(intent, REQUEST_PICK_IMAGE);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
		dialog = new AlertDialogs.AlertDialogBuilder(this).setView(view).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving the previous picture and paths untouched.
		if (resultCode == RESULT_OK) {
			Bitmap photo = null;
			Uri photoUri = null;
			switch (requestCode) {
				case REQUEST_PICK_IMAGE: // 拍照或从相册选图
					if (data != null) {
						// 获取选择的图片
						photoUri = data.getData();
						// A gallery pick returns its Uri in data; a camera that writes to
						// EXTRA_OUTPUT may return an Intent without one, so the file named by
						// cameraPicName is used instead.
						if (photoUri == null && cameraPicName != null) {
							photoUri = Uri.fromFile(new File(StoragePaths.getDirectory(6), cameraPicName));
						}
					} else if (cameraPicName != null) {
						// 没有返回数据时使用拍照保存的文件
						photoUri = Uri.fromFile(new File(StoragePaths.getDirectory(6), cameraPicName));
					} else {
						break;
					}
					// 按屏幕宽度计算裁剪尺寸
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					if (photoUri != null) {
						Logger.debug(TAG, "捕获图片结束，准备截取图片");
						if (picType.equals("head")) {
							// Head crops are square at three quarters of the screen width, e.g. a
							// 1080 px wide screen gives 1080*3/4 = 810, so 810 x 810.
							startCrop(photoUri, dm.widthPixels * 3 / 4, dm.widthPixels * 3 / 4, REQUEST_CROP_IMAGE);
						} else {
							// Background crops keep that width but are 7/10 as tall; with 1080 px,
							// 810*7/10 = 567, integer division truncating each step, so 810 x 567.
							startCrop(photoUri, dm.widthPixels * 3 / 4, dm.widthPixels * 3 / 4 * 7 / 10, REQUEST_CROP_IMAGE);
						}
					} else {
						ToastUtils.show("相机未提供图片,换个相机试试");
					}
					break;
				case REQUEST_CROP_IMAGE:  // 获取从截取页面返回的图片

					// The crop result is read as a file path from the data Uri first; if decoding
					// it gives nothing, a bitmap in the "data" extra is tried, and if both fail
					// nothing changes.
					Uri tempUri = data.getData();
					if (tempUri != null) {
						photo = BitmapFactory.decodeFile(tempUri.getPath());
					}
					if (photo == null) {
						Bundle extra = data.getExtras();
						if (extra != null) {
							photo = (Bitmap) extra.get("data");
						}
					}
					if (photo != null) {
						saveAndShowPic(photo);
					}
					break;
			}
		}
	}

	private void saveAndShowPic(Bitmap bit) {
		// The second-level timestamp keeps each new save from reusing an earlier file name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String date = sDateFormat.format(new Date());
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		String path;
		if (picType.equals("head")) {
			// The name also carries the user's ddid; after upload the same file name is what
			// getUrl turns into the stored URL.
			path = StoragePaths.getDirectory(2) + "user_head_" + userInfo.getDDid() + "_" + date + ".jpg";
		} else {
			path = StoragePaths.getDirectory(2) + "user_bkg_" + userInfo.getDDid() + "_" + date + ".jpg";
		}
		Logger.debug(TAG, " 压缩图片, 路径：" + path);
		// Saved as JPEG at quality 90; only on success are the path fields set, so a failed save
		// leaves any earlier saved picture as the one to upload.
		boolean isSaveSuccess = DeviceUtils.saveBitmap(bit, Bitmap.CompressFormat.JPEG, 90, path);
		if (isSaveSuccess) {
			Logger.debug(TAG, "保存图片成功");
			// ImageLoader takes scheme-prefixed URIs, so the plain path is wrapped as a file URI
			// before display.
			String uri = ImageDownloader.Scheme.FILE.wrap(path);
			if (picType.equals("head")) {
				headPicPath = path;
				ImageLoader.getInstance().displayImage(uri, headImage, ImageOptions.getInstance().getHeadOptions());
			} else {
				bkgPicPath = path;
				ImageLoader.getInstance().displayImage(uri, bkgImage, ImageOptions.getInstance().whiteStretchOptions());
			}
		} else {
			Logger.error(TAG, "保存图片出错");
			ToastUtils.show("保存图片出错");
		}
	}

	/**
	 * Passes X and Y both as the aspect ratio and as the output size, and return-data false with
	 * save_path asks for the result as a file rather than an inline bitmap.
	 */
	public void startCrop(Uri path, int X, int Y, int requestCode) {
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.setDataAndType(path, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", X);
		intent.putExtra("aspectY", Y);
		intent.putExtra("outputX", X);
		intent.putExtra("outputY", Y);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		intent.putExtra("save_path", StoragePaths.getDirectory(6) + "skin_" + String.valueOf(System.currentTimeMillis()) + ".png");
		startActivityForResult(intent, requestCode);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_change_bkg:
				picType = "bkg";
				showPicChoiceDialog();
				break;
			case R.id.btn_save:
				// Saving always goes through uploadPics, even when no picture changed; empty paths
				// are skipped there before saveUserInfo runs.
				uploadPics();
				break;
			case R.id.btn_change_head:
				picType = "head";
				showPicChoiceDialog();
				break;
			case R.id.btn_copy_ddid:
				if (userData != null) {
					// The content ClipboardManager exists from Honeycomb on; older versions use
					// the text one, and both receive the ddid as plain text.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager c = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						c.setText(userData.ddid);
					} else {
						android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						c.setText(userData.ddid);
					}
					ToastUtils.show("已复制到剪贴板");
				}
				break;
			case R.id.tv_sex:
				showSexDialog();
				break;
			case R.id.back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}
	}

	void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(msg);
			// Back may close the dialog, but a tap outside may not.
			loadingDialog.setBackCancelable(true);
			loadingDialog.setOutsideCancelable(false);
			loadingDialog.show();
		}
	}

	void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field lets the next showLoading create a fresh dialog.
			loadingDialog = null;
		}
	}

	/**
	 * Created on the main thread, so messages posted from the upload thread are handled there and
	 * saveUserInfo can read the views.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what == 0 is used, sent once per save after the uploads finish.
			if (msg.what == 0) {
				saveUserInfo();
			}
		}
	};

	private void uploadPics() {
		showLoading("请稍候...");
		// Uploads run off the main thread one after another, background first, then head; a failed
		// upload only logs and leaves its URL field as it was.
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {

				if (!StringUtils.isEmpty(bkgPicPath)) {
					boolean ret = CloudStorageUtils.upload(bkgPicPath, FileUtils.getFileName(bkgPicPath), CloudStorageUtils.CloudFileType.userBkg);
					if (ret) {
						uploadedBkgUrl = CloudStorageUtils.getUrl(FileUtils.getFileName(bkgPicPath), CloudStorageUtils.CloudFileType.userBkg);
						Logger.debug(TAG, "上传bkg成功， url:" + uploadedBkgUrl);
					} else {
						Logger.debug(TAG, "上传bkg失败");
					}
				}

				if (!StringUtils.isEmpty(headPicPath)) {
					boolean ret = CloudStorageUtils.upload(headPicPath, FileUtils.getFileName(headPicPath), CloudStorageUtils.CloudFileType.userHead);
					if (ret) {
						uploadedHeadUrl = CloudStorageUtils.getUrl(FileUtils.getFileName(headPicPath), CloudStorageUtils.CloudFileType.userHead);
						Logger.debug(TAG, "上传bkg成功， url:" + uploadedHeadUrl);
					} else {
						Logger.debug(TAG, "上传head失败");
					}
				}

				// Sent whether or not any upload succeeded, handing control back to the main
				// thread.
				Message msg = new Message();
				msg.what = 0;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds a JSON body holding only the fields that differ from the original userData, plus a
	 * UserData holding just those values; unchanged fields stay unset in both.
	 */
	private void saveUserInfo() {
		UserInfo userInfo = DataManager.getInstance().getUserInfo();
		JSONObject jo = new JSONObject();
		final UserData updated = new UserData();
		boolean hasChange = false;
		try {
			String newUserName = userNameEdit.getText().toString();
			if (!userData.userName.equals(newUserName)) {
				// Name and intro pass through DateUtils2.encode for the JSON, while updated keeps
				// the raw text.
				jo.put("usernamev1", DateUtils2.encode(newUserName));
				updated.userName = newUserName;
				hasChange = true;
			}

			if (!StringUtils.isEmpty(uploadedBkgUrl)) {
				jo.put("bgurl", uploadedBkgUrl);
				updated.bgurl = uploadedBkgUrl;
				hasChange = true;
			}

			if (!StringUtils.isEmpty(uploadedHeadUrl)) {
				jo.put("headurlv1", uploadedHeadUrl);
				updated.headUrl = uploadedHeadUrl;
				hasChange = true;
			}

			String newSex = sexText.getText().toString();
			// The dialog writes the label text, so comparing it with the original sex string
			// detects a change; choosing the same value again counts as none.
			if (!userData.sex.equals(newSex)) {
				jo.put("sex", newSex);
				updated.sex = newSex;
				hasChange = true;
			}

			String newIntro = introEdit.getText().toString();
			if (!userData.intro.equals(newIntro)) {
				jo.put("intro", DateUtils2.encode(newIntro));
				updated.intro = newIntro;
				hasChange = true;
			}
		} catch (JSONException e) {
			// 写入字段失败时仍按有修改处理
			hasChange = true;
			e.printStackTrace();
		}

		if (hasChange) {
			Logger.debug(TAG, "有变化，提交修改");
			Logger.debug(TAG, "json:" + jo.toString());
			// The signed-in user's uid is sent as both uid and tuid query values, with the JSON as
			// the body.
			HttpUtils.post("setuserinfo", "&uid=" + userInfo.getUid() + "&tuid=" + userInfo.getUid(), jo, new HttpUtils.HttpCallback() {
				@Override
				public void onSuccess(String response) {
					Logger.debug(TAG, "保存成功, res:" + response);
					hideLoading();

					// Only name and head picture are copied into the cached UserInfo; the other
					// changed fields reach the caller only through the new_user_data extra.
					UserInfo userInfo = DataManager.getInstance().getUserInfo();
					if (!StringUtils.isEmpty(updated.userName)) {
						userInfo.setUserName(updated.userName);
					}
					if (!StringUtils.isEmpty(updated.headUrl)) {
						userInfo.setHeadPic(updated.headUrl);
					}
					DataManager.getInstance().setUserInfo(userInfo);
					Intent intent = new Intent();
					intent.putExtra("new_user_data", updated);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onFailure(String err, String response) {
					Logger.debug(TAG, "保存失败");
					hideLoading();
					ToastUtils.show("资料修改失败!");
				}
			});
		} else {
			Logger.debug(TAG, "无改变，quit");
			// Nothing changed, so the activity closes as cancelled without sending a request.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
