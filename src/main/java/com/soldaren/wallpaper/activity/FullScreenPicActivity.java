/*
 * Shared base for full-screen picture screens. Subclasses supply the bitmaps, the picture source,
 * picInfo loading and the handlers for set-as, preview, scroll, lock-screen, favourite and album
 * actions. This class builds the buttons and the set-wallpaper popup and routes their clicks to
 * listener objects created with this activity. setupViews must run after the subclass has set its
 * content view, because it finds every button with findViewById. The device brand decides which
 * popup rows are shown and which one-click listener is used. Sharing goes through a share popup
 * when the picture has a positive id, and otherwise through a system chooser on the local file.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.wallpaper.data.UserWallpaperItem;
import com.soldaren.wallpaper.utils.MyImageSlider.SlideListener.LoadState;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.data.WallpaperData;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.soldaren.util.RingTransfer;
import com.soldaren.wallpaper.utils.lockscreen.LockScreenSetter;
import com.soldaren.wallpaper.utils.lockscreen.LockScreenHandlerFactory;

import java.io.File;

public abstract class FullScreenPicActivity extends Activity {
	protected TextView titleText;
	protected TextView statusText;
	/**
	 * loadState starts as LOADING. shareCurrentPic refuses to share, and sharePic skips reloading
	 * picInfo, until loadState equals LOAD_FINISHED.
	 */
	protected LoadState loadState = LoadState.LOADING;	// 图片的加载状态
	
	protected int picIndex;
	
	protected PopupWindow oneClickPopup;
	protected PopupWindow setWallpaperPopup;	// 设置壁纸方式的Popup
	protected PopupWindow previewPopup;
	
	/**
	 * picInfo stays null until a subclass assigns it. While it is null, updateFavorateButton does
	 * nothing and sharePic ends with the failure toast.
	 */
	protected UserWallpaperItem picInfo = null;
	
	ImageButton favorateButton;
	/**
	 * isFavorite tracks the icon chosen in updateFavorateButton. It is true only when
	 * UserListManager contains picInfo.id.
	 */
	boolean isFavorite = false;
	private ImageButton setWallpaperButton;
	
	protected PopupWindow sharePopup;
	protected LockScreenSetter lockScreenHandler = null;	// 不支持设置锁屏壁纸时为null
	static final String logTag = FullScreenPicActivity.class.getSimpleName();
	
	protected RingTransfer shareHelper;		// shareHelper用于管理分享的相关事务
	
	protected boolean hasLoaded = false;		// 是否已经加载完成（加载完成但可能显示失败）
	protected boolean isProcessing = false;		// 是否正在进行最后设置图片的过程，用来防止重复设置
	
	/**
	 * These listeners are built by field initialisers, which run before the constructor body.
	 * specialOneClickListener and systemSettingListener are two separate
	 * SystemSettingClickListener instances.
	 */
	private View.OnClickListener albumClickListener = new AlbumClickListener(this);
	
	private View.OnClickListener specialOneClickListener = new SystemSettingClickListener(this);
	
	private View.OnClickListener previewClickListener = new PreviewClickListener(this);
	
	private View.OnClickListener favorateClickListener = new FavorateClickListener(this);
	
	private View.OnClickListener oneClickListener = new OneClickSetListener(this);
	
	private View.OnTouchListener popupTouchListener;
	
	private View.OnClickListener systemSettingListener;

	private View.OnClickListener scrollScreenListener;
	
	private View.OnClickListener lockScreenListener;
	
	public FullScreenPicActivity() {
		new PopupDismissListener(this);
		// These four listeners are assigned in the constructor, after the field initialisers have
		// run. All of them exist before setupViews attaches them.
		popupTouchListener = new PopupTouchListener(this);
		systemSettingListener = new SystemSettingClickListener(this);
		scrollScreenListener = new ScrollScreenClickListener(this);
		lockScreenListener = new LockScreenClickListener(this);
	}
	
	public void setupViews(int linearLayoutId) {
		// favorateButton must be found before updateFavorateButton is called, because that method
		// sets the button's icon.
		favorateButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_favorate"));
		updateFavorateButton();
		favorateButton.setOnClickListener(favorateClickListener);
		TextView favorateTextButton = (TextView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "textview_favorate_button"));
		favorateTextButton.setOnClickListener(favorateClickListener);
		
		
		setWallpaperButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_wallpaper_entrance"));
		LinearLayout setWallpaperLayout = (LinearLayout) findViewById(linearLayoutId);
		// A global-layout listener that receives both the activity and the layout named by
		// linearLayoutId is attached to that layout.
		setWallpaperLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, setWallpaperLayout));
		
		View.OnClickListener clickListener;
		// BRAND is compared without regard to letter case against four listed brands. On those
		// brands both one-click buttons get specialOneClickListener, and on all others they get
		// oneClickListener. For example, a brand string that differs from a listed one only in
		// capitals still matches.
		if("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND) || "samsung".equalsIgnoreCase(Build.BRAND)
				|| "yulong".equalsIgnoreCase(Build.BRAND)) {
			clickListener = specialOneClickListener;
		}
		else {
			clickListener = oneClickListener;
		}
		
		ImageButton oneClickSetButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_one_click_set"));
		oneClickSetButton.setOnClickListener(clickListener);
		TextView oneClickSetTextButton = (TextView) findViewById(
				ResourceUtils.getResId(getPackageName(), "id", "textview_oneclickset_button"));
		oneClickSetTextButton.setOnClickListener(clickListener);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The popup content is inflated without a parent. It is then wrapped in a wrap-content
		// PopupWindow that gets a background drawable and is made focusable so it can take focus
		// while shown.
		View setWallpaperView = layoutInflater.inflate(ResourceUtils.getResId(getPackageName(), "layout", 
				"wallpaperdd_set_wallpaper_popup_window"), null);
		setWallpaperPopup = new PopupWindow(setWallpaperView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		setWallpaperPopup.setBackgroundDrawable(getResources().getDrawable(ResourceUtils.getResId(getPackageName(), "drawable", "wallpaperdd_melnodex_translucent")));
		setWallpaperPopup.setFocusable(true);
		setWallpaperView.setOnTouchListener(popupTouchListener);
		
		// 三星手机上不显示"系统设置"选项
		if("samsung".equalsIgnoreCase(Build.BRAND)) {
			View systemSettingLayoutButton = setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_system_setting_layout"));
			systemSettingLayoutButton.setVisibility(View.GONE);
		}
		else {
			ImageButton openSystemSettingButton = (ImageButton) setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(),
					"id", "btn_open_system_setting"));
			openSystemSettingButton.setOnClickListener(systemSettingListener);
			TextView openSystemSettingTextButton = (TextView) setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(),"id", "text_open_system_setting"));
			openSystemSettingTextButton.setOnClickListener(systemSettingListener);
		}
		
		ImageButton setSingleScreenButton = (ImageButton) setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_one_screen_wallpaper"));
		// The single-screen option always shares oneClickListener, regardless of brand.
		setSingleScreenButton.setOnClickListener(oneClickListener);
		TextView setSingleScreenTextButton = (TextView) setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(),"id", "text_set_single_screen_wallpaper"));
		setSingleScreenTextButton.setOnClickListener(oneClickListener);
		
		// 三星、魅族、中兴和Nubia手机上不显示左右滚动壁纸选项
		if("samsung".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.BRAND) 
				|| "ZTE".equalsIgnoreCase(Build.BRAND) || "nubia".equalsIgnoreCase(Build.BRAND)) {
			View scrollScreenLayoutButton = setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_scroll_screen_wallpaper_layout"));
			scrollScreenLayoutButton.setVisibility(View.GONE);
		}
		else {
			ImageButton setScrollScreenButton = (ImageButton) setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_scroll_screen_wallpaper"));
			setScrollScreenButton.setOnClickListener(scrollScreenListener);
			TextView setScrollScreenTextButton = (TextView) setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "text_set_scroll_screen"));
			setScrollScreenTextButton.setOnClickListener(scrollScreenListener);
		}
		
		// 检查是否支持设置锁屏壁纸
		lockScreenHandler = LockScreenHandlerFactory.create(this);
		if(lockScreenHandler != null) {
			Logger.log(logTag, "LockScreenHandler class is: " + lockScreenHandler.getClass().getSimpleName());
			ImageButton setLockScreenButton = (ImageButton)setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), 
					"id", "btn_set_lockscreen"));
			setLockScreenButton.setOnClickListener(lockScreenListener);
			TextView setLockScreenTextButton = (TextView)setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "text_set_lockscreen"));
			setLockScreenTextButton.setOnClickListener(lockScreenListener);
		}
		else {
			View setLockScreenLayoutButton = setWallpaperView.findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_lockscreen_layout"));
			setLockScreenLayoutButton.setVisibility(View.GONE);
		}
		
		// A single SetAsClickListener instance is shared by the image button and the text button.
		SetAsClickListener setAsClickListener = new SetAsClickListener(this);
		setWallpaperButton.setOnClickListener(setAsClickListener);
		TextView setAsTextButton = (TextView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "text_set_as_button"));
		setAsTextButton.setOnClickListener(setAsClickListener);
		
		ImageButton previewButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_set_wallpaper_preview"));
		previewButton.setOnClickListener(previewClickListener);
		TextView previewTextButton = (TextView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "textview_preview_button"));
		previewTextButton.setOnClickListener(previewClickListener);
		
		ImageButton openAlbumButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "btn_open_pic_album"));
		openAlbumButton.setOnClickListener(albumClickListener);
		// This lookup uses the "R.id.name" string form of ResourceUtils instead of the package,
		// type and name arguments used above.
		TextView openAlbumTextButton = (TextView) findViewById(ResourceUtils.getResIdByName("R.id.text_similar_pics"));
		openAlbumTextButton.setOnClickListener(albumClickListener);
	}
	
	/** 
	 * 设置Bitmap
	 */
	protected abstract void setBitmap(Bitmap bitmap);
	
	/**
	 * 获取缩放好的图片Bitmap
	 * @param max_w_pixel
	 * @param max_h_pixel
	 * @return
	 */
	protected abstract Bitmap getScaledBitmap(int max_w_pixel, int max_h_pixel);
	
	/**
	 * 获取当前预览或要设置的图片的Bitmap
	 */
	protected abstract Bitmap getPicBitmap();
	
	/**
	 * 获取设置时的预览的小图片
	 */
	protected abstract Bitmap getPreviewBitmap();
	
	
	/**
	 * 继承类需要实现"设置到wallpaper"事件
	 */
	protected abstract void onSetAsClick();
	
	/**
	 * 继承类需要实现"预览"事件
	 */
	protected abstract void onPreviewClick();
	
	/**
	 * 继承类需要实现"设置滚屏"事件
	 */
	protected abstract void onScrollSetClick();
	
	/**
	 * 继承类需要实现"设置锁定屏幕"事件
	 */
	protected abstract void onLockScreenClick();
	
	/**
	 * 继承类需要实现"添加到收藏"事件
	 */
	protected abstract void onFavorateClick();
	
	/**
	 * 继承类需要实现"打开相册"事件
	 */
	protected abstract void onAlbumClick();	
	
	/**
	 * 继承类需要实现获取图片来源的对象
	 */
	protected abstract WallpaperData getPicSource();
	
	/**
	 * 加载PicInfo信息
	 */
	protected abstract void loadPicInfo(UserWallpaperItem picInfo);
	
	/**
	 * Has three outcomes. With a positive id, a SharePopupWindow is shown below shareButton, and
	 * picInfo is reloaded first only if loading has finished. With an id of zero or less, picInfo
	 * is reloaded and a system chooser opens for the local file if it exists. Any other case,
	 * including a null picInfo, ends with the failure toast.
	 */
	protected void sharePic(ImageButton shareButton) {
		if(picInfo != null) {
			if(picInfo.id > 0) {
				if(loadState == LoadState.LOAD_FINISHED) {
					loadPicInfo(picInfo);
				}
				SharePopupWindow sharePopup = new SharePopupWindow(this, this, false, picInfo.name, 
						picInfo.localPath, picInfo.imageUrl, picInfo.id);
				sharePopup.showAsDropDown(shareButton);
				return;
			}
			else {
				loadPicInfo(picInfo);
				// id无效时直接分享本地图片文件
				if(picInfo.localPath != null && picInfo.localPath.length() > 0) {
					// Only an existing file is shared. An empty path, a null path or a missing
					// file falls through to the toast at the end.
					File file = new File(picInfo.localPath);
					if(file.exists()) {
						Intent intent = new Intent(Intent.ACTION_SEND);  
						Uri uri = Uri.fromFile(file);  
						intent.putExtra(Intent.EXTRA_STREAM, uri);  
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_TEXT, 
								getResources().getString(ResourceUtils.
										getResIdByName("R.string.wallpaperdd_text_share_message")));
						startActivity(Intent.createChooser(intent, "分享到"));
						return;
					}
				}
			}
		}
		Toast.makeText(this, "图片分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 更新收藏按钮的颜色
	 */
	protected void updateFavorateButton() {
		// While picInfo is null, both the icon and isFavorite keep their previous values.
		if(picInfo != null) {
			if(UserListManager.getInstance().contains(picInfo.id)) {
				// 如果已经被收藏
				favorateButton.setImageDrawable(getResources().getDrawable(
						ResourceUtils.getResIdByName("R.drawable.wallpaperdd_btn_remove_favorate")));
				isFavorite = true;
			}
			else {
				// 如果还没被收藏
				favorateButton.setImageDrawable(getResources().getDrawable(
						ResourceUtils.getResIdByName("R.drawable.wallpaperdd_btn_add_favorate")));
				isFavorite = false;
			}
		}
	}
	
	/**
	 * 分享当前图片
	 */
   protected void shareCurrentPic() {
    	
		// 如果还没加载完图片，点击分享时直接提示错误
		if(loadState != LoadState.LOAD_FINISHED) {
			Toast.makeText(this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Unlike sharePic, this method has no popup path and always tries the local file. picInfo
		// is reloaded before its localPath is read.
		loadPicInfo(picInfo);
		if(picInfo.localPath != null && picInfo.localPath.length() > 0) {
			File file = new File(picInfo.localPath);
			if(file.exists()) {
				Intent intent = new Intent(Intent.ACTION_SEND);  
				Uri uri = Uri.fromFile(file);  
				intent.putExtra(Intent.EXTRA_STREAM, uri);  
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_TEXT, 
						getResources().getString(ResourceUtils.
								getResIdByName("R.string.wallpaperdd_text_share_message")));
				startActivity(Intent.createChooser(intent, "分享到"));
				return;
			}
		}
		// This toast, taken from a string resource, is shown when the path is empty or null or
		// when the file does not exist.
		Toast.makeText(this, getResources().getString(ResourceUtils.
				getResIdByName("R.string.wallpaperdd_text_share_when_pic_not_ready")), Toast.LENGTH_SHORT).show();
   }
	
	/**
	 * Builds an ACTION_ATTACH_DATA intent for contentUri, using template as the MIME type both in
	 * the data-and-type pair and in a "mimeType" extra. contentUri must have a scheme, because
	 * getScheme() is compared with equals.
	 */
	public static Intent buildAttachIntent(Uri contentUri, String template) {
	    if(contentUri.getScheme().equals("file")) {
	    	contentUri.getPath().lastIndexOf('.');
	    }

	    String mimeType = template;
	    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	    intent.setDataAndType(contentUri, mimeType);
	    intent.putExtra("mimeType", mimeType);
	    return intent;
	  }
}
