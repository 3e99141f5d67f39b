/*
 * Lets the user crop a photo named by the launching intent's data URI, then writes the crop to the
 * file path given in the "save_path" extra. onCreate reads the screen size and binds the views.
 * handleIntent then reads the output size and the rotate flag, and loadImage decodes a
 * downsampled, EXIF-rotated bitmap into the CropImageView. Zoom and rotate clicks go straight to
 * that view. OK runs saveCroppedImage on a background thread, then through ObserverCenter sets
 * RESULT_OK with the file URI, or RESULT_CANCELED, and finishes; imageLoaded links the load
 * outcome to whether OK is enabled.
 */
package com.soldaren.ui.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BitmapUtils;
import com.soldaren.ui.utils.CropImageView;
import com.soldaren.util.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "CropImageActivity";
	
	/**
	 * Intent extra keys for the crop output size in pixels and for whether the rotate buttons are
	 * shown.
	 */
	public static final String KEY_OUTPUT_X = "outputX";
	public static final String KEY_OUTPUT_Y = "outputY";
	public static final String KEY_ROTATE_ENABLE = "rotateEnable";
	/**
	 * Output size from the extras; when an extra is absent it defaults to 80% of the matching
	 * screen side, e.g. 864 for a 1080-pixel-wide screen.
	 */
	int outputWidth, outputHeight;
	/**
	 * Filled in onCreate before handleIntent runs, because the output defaults and the decode
	 * target are both derived from it.
	 */
	int screenWidth, screenHeight;
	
	boolean rotateEnabled;
	String savePath;
	
	Uri sourceUri; // 背景图原始相片路径
	Uri resultUri;
	/**
	 * True only after a bitmap has reached cropImageView; onResume uses it to decide whether OK is
	 * enabled.
	 */
	boolean imageLoaded;
	
	CropImageView cropImageView; // 裁剪区域
	RelativeLayout progressLayout;
	LinearLayout rotateLayout; // 旋转按钮所在布局
	View okButton; // 确认按钮
	View cancelButton; // 取消按钮
	ImageButton zoomInButton;
	ImageButton zoomOutButton;
	ImageButton rotateLeftButton;
	ImageButton rotateRightButton;
	
	/**
	 * A null intent leaves every field as it was. Both onCreate and onNewIntent call this, so a
	 * new intent replaces the source, sizes and save path and reloads the image.
	 */
	private void handleIntent(Intent intent) {
		if(intent != null) {
			sourceUri = intent.getData();
			outputWidth = intent.getIntExtra(KEY_OUTPUT_X, (int)(screenWidth * 0.8f));
			outputHeight = intent.getIntExtra(KEY_OUTPUT_Y, (int)(screenHeight * 0.8f));
			rotateEnabled = intent.getBooleanExtra(KEY_ROTATE_ENABLE, false);
			// Passed unchanged to saveBitmapToFile when the crop is saved.
			savePath = intent.getStringExtra("save_path");
			
			Logger.logDebug(TAG, "outWidth=" + outputWidth + " , outHeight=" + outputHeight);
			loadImage(sourceUri);
		}
	}
	
	/**
	 * 加载原始图片
	 */
	private void loadImage(Uri sourceUri) {
		if (sourceUri != null) {
			Bitmap bitmap = null;
			// 加载原始图片
			int bitmapWidth = (int) (this.screenWidth * 1.1);
			// Decode target is 110% of the screen, e.g. a 1080x1920 screen gives 1188x2112.
			int bitmapHeight = (int) (this.screenHeight * 1.1);
			// Content URIs are resolved to a file path through the MediaStore DATA column, because
			// decodeSampledBitmap and ExifInterface work on paths; any other URI uses getPath
			// directly.
			if ("content".equalsIgnoreCase(sourceUri.getScheme())) {
				ContentResolver cr = this.getContentResolver();
				if (cr != null) {
					Cursor cursor = null;
					String picPath = null;
					String[] proj = {MediaStore.Images.Media.DATA};
					try {
						// A failed query leaves cursor null, so bitmap stays null and the error
						// branch below runs.
						cursor = cr.query(sourceUri, proj, null, null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (cursor != null) {
						try {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							// If there is no row, getString throws and the catch leaves picPath
							// null; decodeSampledBitmap then returns null for the empty path.
							cursor.moveToFirst();
							picPath = cursor.getString(column_index);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}

						// When the screen-sized decode returns null, it is retried once at the
						// output size.
						bitmap = decodeSampledBitmap(picPath, bitmapWidth, bitmapHeight);
						if (bitmap == null) {
							bitmap = decodeSampledBitmap(picPath, outputWidth, outputHeight);
						}
					}
				}
			} else {
				bitmap = decodeSampledBitmap(sourceUri.getPath(), bitmapWidth, bitmapHeight);
				if (bitmap == null) {
					bitmap = decodeSampledBitmap(sourceUri.getPath(), outputWidth, outputHeight);
				}
			}
			if (bitmap != null) {
				Logger.logInfo(TAG,
						bitmap.getWidth()
								+ " * "
								+ bitmap.getHeight()
								+ " size==="
								+ bitmap.getRowBytes() * bitmap.getHeight() / 1024.0f / 1024.0f
								+ "MB");
				// Crop parameters come from the decoded, possibly rotated bitmap's size, not the
				// file's size, and are set before the bitmap is handed over.
				cropImageView.initCropParams(outputWidth, outputHeight, bitmap.getWidth(), bitmap.getHeight());
				cropImageView.setImageBitmap(bitmap);
				imageLoaded = true;
			} else {
				// On failure OK is disabled and the error hint shown; onResume keeps OK disabled
				// because imageLoaded stays false.
				imageLoaded = false;
				okButton.setEnabled(false);
				cropImageView.setErrorHint(getResources().getString(R.string.skin_error_hint));
			}

		}
	}
	
	/**
	 * Runs on the background thread from submitCrop. Returns the file URI of the written crop, or
	 * null when the view yields no bytes or the write fails.
	 */
	private Uri saveCroppedImage() {
		Uri uri = null;
		byte[] bytes1 = cropImageView.getCropImage();
		if (bytes1 != null) {
			File saveFile1 = saveBitmapToFile(bytes1, savePath);
			if (saveFile1 != null && saveFile1.exists()) {
				Logger.logDebug(TAG, "saveCropBitmap-->" + savePath);
				uri = Uri.fromFile(saveFile1);
			}
		}
		return uri;
	}
	
	/**
	 * A null storeName makes new File throw, and the method returns null. On a write error the
	 * method also returns null.
	 */
	public File saveBitmapToFile(byte[] bytes, String storeName) {
		File extraCacheFile = null;
		BufferedOutputStream bos = null;
		try {
			extraCacheFile = new File(storeName);
			FileOutputStream fos = new FileOutputStream(extraCacheFile);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			// Any write failure, including a failing close below, nulls the result so
			// saveCroppedImage reports no URI.
			extraCacheFile = null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					extraCacheFile = null;
				}
			}
		}
		return extraCacheFile;
	}
	
	/**
	 * Decodes in two passes: a bounds-only pass reads the file's size, then the real decode uses
	 * the sample size. The result is then rotated by the EXIF orientation. Returns null for an
	 * empty path or when the decode throws an Exception.
	 */
	public Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(pathName)) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathName, options);
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				// For landscape files the sample size is recomputed with the requested sides
				// swapped. E.g. a 4000x3000 file with a 1188x2112 target gives round(3000/2112)=1
				// first, then round(3000/1188)=3.
				if (options.outWidth > options.outHeight) {
					options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(pathName, options);
				// 照片旋转
				ExifInterface exif =null;
				try {
					exif = new ExifInterface(pathName);
					String ori =exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					Logger.logDebug(TAG, "pic oriention:"+ori);
					// -1 means no rotation; "6", "3" and "8" map to 90, 180 and -90 degrees, and
					// any other value or a missing tag leaves the bitmap as decoded.
					int rotate=-1;
					// 没有方向信息时不旋转
					if (ori != null) {
						switch (ori) {
						case "6":
							rotate=0;
							break;
						case "3":
							rotate=1;
							break;
						case "8":
							rotate=2;
							break;
						}
					}
					switch (rotate) {
					case 0:
						bitmap = BitmapUtils.rotateBitmap(bitmap, 90f);
						break;
					case 1:
						bitmap = BitmapUtils.rotateBitmap(bitmap, 180f);
						break;
					case 2:
						bitmap = BitmapUtils.rotateBitmap(bitmap, -90f);
						break;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				
			}
		} catch (Exception ex) {
			// Any Exception yields null, which makes loadImage retry at the smaller output size.
			System.gc();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * 获取采样率参数
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 原始图片的宽高
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// A value is computed only when either side exceeds the request. The divisor is the
		// shorter side (height when wider, else width) over its requested side, rounded, e.g.
		// height 3000 against 2112 gives 1.
		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率
			if (width>height) {
				inSampleSize=Math.round((float) height / (float) reqHeight);
			}else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			
		}
		Logger.logDebug(TAG, width+","+height+"--->"+reqWidth+","+reqHeight+" calculateInSampleSize-->"+inSampleSize);
		return inSampleSize;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView. Fullscreen uses the window flag
		// before Honeycomb and the system UI flag from Honeycomb on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cropimage);
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		// Views and screen size must exist before handleIntent, since loadImage touches
		// cropImageView and okButton and uses the size-based defaults.
		initViews();
		handleIntent(this.getIntent());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cropImageView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		// 设置显示旋转按钮
		if (this.rotateEnabled) {
			// The rotate buttons are made visible only when the extra asked for them; otherwise
			// the layout's own visibility stands.
			rotateLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume: OK follows the last load outcome and the progress overlay is
		// hidden again.
		okButton.setEnabled(imageLoaded);
		progressLayout.setVisibility(View.GONE);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		this.handleIntent(intent);
		super.onNewIntent(intent);
	}

	@TargetApi(11)
	@Override
	protected void onDestroy() {
		// Releases the bitmap from the view and restores normal system UI before the activity goes
		// away.
		this.cropImageView.setImageBitmap(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.cropImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		cropImageView = (CropImageView) this.findViewById(R.id.cropimg_imageview);
		progressLayout = (RelativeLayout) this.findViewById(R.id.cropimg_progresslayout);
		rotateLayout = (LinearLayout) this.findViewById(R.id.croping_rotatelayout);
		okButton =  this.findViewById(R.id.cropimg_okbtn);
		cancelButton =  this.findViewById(R.id.cropimg_cancelbtn);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		zoomOutButton = (ImageButton) this.findViewById(R.id.cropimg_zoomout);
		zoomInButton = (ImageButton) this.findViewById(R.id.cropimg_zoomin);
		rotateLeftButton = (ImageButton) this.findViewById(R.id.cropimg_rotateleft);
		rotateRightButton = (ImageButton) this.findViewById(R.id.cropimg_rotateright);

		zoomOutButton.setOnClickListener(this);
		zoomInButton.setOnClickListener(this);
		rotateLeftButton.setOnClickListener(this);
		rotateRightButton.setOnClickListener(this);
		
		try {
			okButton.setBackgroundResource(R.drawable.xml_btn_cropimg_save);
			cancelButton.setBackgroundResource(R.drawable.xml_btn_cropimg_cancel);
			
			zoomOutButton.setImageResource(R.drawable.btn_crop_zoomout);
			zoomInButton.setImageResource(R.drawable.btn_crop_zoomin);
			rotateLeftButton.setImageResource(R.drawable.btn_crop_rotate_left);
			rotateRightButton.setImageResource(R.drawable.btn_crop_rotate_right);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cropimg_cancelbtn:
			// Cancel returns RESULT_CANCELED with no data intent.
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.cropimg_okbtn:
			// OK is disabled before the save starts, so a second tap cannot launch another
			// background save.
			okButton.setEnabled(false);
			submitCrop();
			break;
		case R.id.cropimg_rotateleft:
			rotateImage(true);
			break;
		case R.id.cropimg_rotateright:
			rotateImage(false);
			break;
		case R.id.cropimg_zoomin:
			// Zoom-in passes false and zoom-out passes true as zoomImage's isSmaller argument.
			zoomImage(false);
			break;
		case R.id.cropimg_zoomout:
			zoomImage(true);
			break;
		}
	}

	/**
	 * 旋转剪切框
	 */
	private void rotateImage(boolean isLeft) {
		this.cropImageView.setImageRotate(isLeft);
	}

	/**
	 * 缩放剪切框
	 */
	private void zoomImage(boolean isSmaller) {
		this.cropImageView.setImageZoom(isSmaller);
	}

	/**
	 * 点击“确认”按钮
	 */
	private void submitCrop() {
		// The overlay is shown while saving runs through ThreadUtils. The background thread stores
		// its outcome in resultUri, and the callback posted through ObserverCenter reads it, sets
		// the result and finishes in both cases, with a toast on failure.
		progressLayout.setVisibility(View.VISIBLE);
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				resultUri = saveCroppedImage();
				ObserverCenter.getInstance().post(
						new ObserverCenter.ObserverCallback2() {
							@Override
							public void onEvent() {
								if (resultUri != null) {
									Intent data = new Intent();
									data.setData(resultUri);
									setResult(RESULT_OK, data);
								} else {
									Toast.makeText(CropImageActivity.this,
											"背景图片保存时出错！",Toast.LENGTH_SHORT).show();
									setResult(RESULT_CANCELED);
								}
								
								CropImageActivity.this.finish();
							}
						});
			}
		});
	}

}
