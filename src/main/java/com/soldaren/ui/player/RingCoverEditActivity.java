/*
 * Lets the user pick a new cover image for one ring, named by the rid extra, and reports the
 * choice back to the screen that launched it. start and startFromFragment put the rid, name and
 * current cover URL in the intent, and onCreate reads them. A pick goes through PhotoPicker into
 * onPicked, which shows the image and sets an OK result holding the local path and rid;
 * getLocalPathFromResult reads that result back. Confirming runs uploadCover on AsyncExecutor,
 * which uploads the file to cloud storage, sends the URL through the addCover request and posts a
 * CoverUpdateCallback with the outcome.
 */
package com.soldaren.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.ui.utils.PhotoPicker;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.CloudStorageUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.ToastUtils;
import core.lib.app.observer.ObserverManager;
import com.soldaren.ringtone.kernel.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RingCoverEditActivity extends SwipeBackActivity implements PhotoPicker.PickListener {
	private static final String TAG = "RingCoverEditActivity";
	private static final String EXTRA_RID = "extra_ring_cover_rid";
	private static final String EXTRA_RING_NAME = "extra_ring_cover_ring_name";
	private static final String EXTRA_RING_COVER = "extra_ring_cover_ring_cover";
	private static final String EXTRA_LOCAL_PATH = "extra_ring_cover_local_path";
	
	private PhotoPicker picker;
	private String localCoverPath;
	private ImageView coverView;
	private String ringRid;
	private String ringName;
	private String ringCover;
	
	/**
	 * Refuses to confirm until a picture has been picked. Otherwise it starts the upload in the
	 * background and closes the screen without waiting, so the outcome reaches listeners only
	 * through the posted CoverUpdateCallback.
	 */
	private void confirmCover() {
		if (TextUtils.isEmpty(localCoverPath)) {
			ToastUtils.show("请选择封面");
			return;
		}
		AsyncExecutor.execute(this::uploadCover);
		finish();
	}
	
	/**
	 * The picker is created on first use with this activity as its callback, so later picks and
	 * onActivityResult reach the same instance.
	 */
	private void pickCover() {
		if (picker == null) {
			picker = new PhotoPicker(this);
			picker.setCallback(this);
		}
		picker.show3("ring_cover");
	}
	
	@Nullable
	public static String getLocalPathFromResult(String rid, Intent data) {
		if (data == null) {
			return null;
		}
		String retRid = data.getStringExtra(EXTRA_RID);
		if (TextUtils.isEmpty(rid) || !rid.equals(retRid)) {
			return null;
		}
		return data.getStringExtra(EXTRA_LOCAL_PATH);
	}
	
	/**
	 * Runs off the main thread. The addCover request is sent only when the cloud upload succeeded
	 * and gave a non-empty URL. Any failure leaves result false, and a callback is posted in every
	 * case.
	 */
	private void uploadCover() {
		String url = "";
		if (!StringUtils.isEmpty(localCoverPath)) {
			String cutPath = localCoverPath;
			String filename = FileUtils.getFileName(cutPath);
			CloudStorageUtils.CloudFileType fileType = CloudStorageUtils.CloudFileType.ringCover;
			if (CloudStorageUtils.upload(cutPath, filename, fileType)) {
				url = CloudStorageUtils.getUrl(FileUtils.getFileName(localCoverPath), fileType);
				Logger.debug(TAG, "上传铃声封面成功， url:" + url);
			} else {
				Logger.debug(TAG, "上传铃声封面失败");
			}
		}
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			JSONObject data = new JSONObject();
			try {
				data.put("ringCover", url)
						.put("rid", ringRid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.debug(TAG, "doUploadRingCover: " + data.toString());
			String response = HttpUtils.request("addCover", "", data, true);
			if ("success".equals(response)) {
				result = true;
			}
		}
		final boolean uploaded = result;
		ObserverManager.getInstance().post(new CoverUpdateCallback(this, uploaded));
	}
	
	private void onPickClick(View view) {
		pickCover();
	}
	
	public static void start(Activity activity, String rid, String ringName, String ringCover, int requestCode) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, RingCoverEditActivity.class);
		intent.putExtra(EXTRA_RING_NAME, ringName);
		intent.putExtra(EXTRA_RID, rid);
		intent.putExtra(EXTRA_RING_COVER, ringCover);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startFromFragment(Fragment fragment, String rid, String ringName, String ringCover,
	                         int requestCode) {
		if (fragment == null || fragment.getContext() == null) {
			return;
		}
		Intent intent = new Intent(fragment.getContext(), RingCoverEditActivity.class);
		intent.putExtra(EXTRA_RING_NAME, ringName);
		intent.putExtra(EXTRA_RID, rid);
		intent.putExtra(EXTRA_RING_COVER, ringCover);
		fragment.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onPicked(String path) {
		localCoverPath = path;
		if (path != null) {
			ImageLoader.loadRoundImage(this, path, R.drawable.ic_fix_ring_cover_default, coverView,
					DeviceUtils.dip2px(5.0F));
			Intent data = new Intent();
			data.putExtra(EXTRA_LOCAL_PATH, localCoverPath);
			data.putExtra(EXTRA_RID, ringRid);
			setResult(RESULT_OK, data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so the picker can receive the image it asked for; before the first
		// pick there is no picker and nothing is forwarded.
		if (picker != null) {
			picker.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		setLightStatusBar(false);
		Intent intent = getIntent();
		if (intent != null) {
			ringRid = intent.getStringExtra(EXTRA_RID);
			ringName = intent.getStringExtra(EXTRA_RING_NAME);
			ringCover = intent.getStringExtra(EXTRA_RING_COVER);
		}
		// Without a rid nothing can be uploaded or matched in getLocalPathFromResult, so the
		// screen closes before inflating its layout.
		if (TextUtils.isEmpty(ringRid)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_ring_cover_edit);
		findViewById(R.id.container).setOnClickListener(this::onPickClick);
		DuoAppBar appBar = (DuoAppBar) findViewById(R.id.appBar);
		appBar.setOnBackClickListener(this::finish);
		appBar.setClickable(true);
		appBar.setOnOptionClickListener(this::confirmCover);
		TextView nameTv = (TextView) findViewById(R.id.ringName);
		nameTv.setText(ringName);
		coverView = (ImageView) findViewById(R.id.ringCover);
		if (TextUtils.isEmpty(ringCover)) {
			coverView.setImageResource(R.drawable.ic_fix_ring_cover_default);
		} else {
			ImageLoader.loadRoundImage(this, ringCover, R.drawable.ic_fix_ring_cover_default, coverView,
					DeviceUtils.dip2px(5.0F));
		}
	}
}
