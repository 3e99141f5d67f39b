/*
 * Shows banner ads from an AdDataStore in an ImageView and rotates through them on a timer. On
 * construction the view registers as the store's observer and starts loading. An update of type 0
 * or 2 posts a load message, and the handler then requests every ad image and stores each arriving
 * image in the slot of the ad with that URL. The first stored image shows an ad, marks the view
 * ready, tells the AdListener and starts a Timer whose task only posts switch messages, so all
 * view changes run through the handler. Tapping the banner downloads the software of the ad on
 * screen.
 */
package com.soldaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.callback.AdListener;
import com.soldaren.core.observers.ListDataObserver;
import com.soldaren.data.ad.AdDataStore;
import com.soldaren.ui.utils.AsyncImageLoader;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.DownloadManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pairs a loaded image with its URL, because the handler finds the ad slot by URL, not by load
 * order.
 */
class LoadedImage {
	public Drawable drawable;
	public String picUrl;

	LoadedImage(Drawable image, String url) {
		drawable = image;
		picUrl = url;
	}
}

//TODO：样式修改
public class MelnodexAdView extends ImageView implements ListDataObserver{
	private static final String TAG = MelnodexAdView.class.getSimpleName();
	private AdListener mAdListener = null;
	private int screenWidth = 0;
	private Context mContext = null;
	private AdDataStore mAdData = new AdDataStore("melnodex_ad.tmp");
	private Timer timer = new Timer();
	/**
	 * One slot per ad, filled as images arrive; a null slot has no image yet.
	 */
	Drawable[] imageDrawable = null;
	private final int MESSAGE_FINISH_LOAD_IMAGE = 331; // 当独立线程下载完成后改变主界面时
	private final int MESSAGE_FINISH_LOAD_AD = 332; // 当独立线程获取广告数据完成后
	private final int MESSAGE_SWITCH_AD = 333; // 当需要切换广告时
	private TimerTask switchTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage(MESSAGE_SWITCH_AD));
		}
	};
	/**
	 * Stays -1 until the first ad is shown; the click handler and the first-image check both rely
	 * on that.
	 */
	private int currentIndex = -1;
	private boolean adReady = false;

	/**
	 * Built without a Looper, so messages are handled on the thread that creates the view; timer
	 * and loader callbacks reach the view only through these messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SWITCH_AD:
				showNexAd();
				break;
			case MESSAGE_FINISH_LOAD_IMAGE: // 每读完一个广告图片，并不刷新图片
				Logger.debug(TAG, "MESSAGE_FINISH_LOAD_IMAGE got!");
				LoadedImage li = (LoadedImage) msg.obj;
				try {
					// Any failure here, such as a URL that no ad in the store has, drops the image
					// without showing it.
					imageDrawable[indexOfPicUrl(li.picUrl)] = li.drawable;
				} catch (Exception e) {
					break;
				}

				// Only the first stored image starts the rotation; later images just fill their
				// slots.
				if (currentIndex < 0) {
					showNexAd();
					// TODO: 试试动画
					adReady = true;
					mAdListener.onAdReady();

					String xml_val = ServerConfig.getInstance()
							.getString("ad_switch_time");
					if (xml_val == null) {
						xml_val = "10000";
					}
					// ad_switch_time is in milliseconds. A missing, non-numeric or non-positive
					// value falls back to 10000, so "5000" switches every 5 seconds and "0" every
					// 10.
					int switch_ad_time = 10000; // ms
					try {
						switch_ad_time = Integer.valueOf(xml_val);
						if (switch_ad_time <= 0) {
							switch_ad_time = 10000;
						}
					} catch (NumberFormatException e) {
						switch_ad_time = 10000;
					}
					// Timer.schedule also throws IllegalStateException when the task was already
					// scheduled, because a TimerTask can be scheduled only once.
					try {
						timer.schedule(switchTask, switch_ad_time,
								switch_ad_time);
					} catch (IllegalStateException e) {
						// 如果在广告view被destroy之后还尝试调用runnable进行广告切换，则忽略
					}
				}
				Logger.debug(TAG, "MESSAGE_FINISH_LOAD_IMAGE handler finishes!");
				break;
			case MESSAGE_FINISH_LOAD_AD:
				Logger.info(TAG,
						"MelnodexAdView: get MESSAGE_FINISH_LOAD_AD");
				// The array is sized from the ad count at the moment this message is handled.
				imageDrawable = new Drawable[mAdData.getAdCount()];
				for (int i = 0; i < mAdData.getAdCount(); i++) {
					// A non-null return is used at once below; the callback also posts its image,
					// and a null image from the callback is ignored.
					Drawable drawable = AsyncImageLoader.loadImage(
							mAdData.getAd(i).mPicURL,
							new AsyncImageLoader.ImageLoadCallback() {
								@Override
								public void onImageLoaded(Drawable drawable,
										String imageUrl) {
									if (drawable != null) {
										Message msg = handler
												.obtainMessage(
														MESSAGE_FINISH_LOAD_IMAGE,
														new LoadedImage(
																drawable,
																imageUrl));
										Logger
												.info(TAG,
														"AsyncImageLoader in MelnodexAdView: finish load image: "
																+ imageUrl);
										handler.sendMessage(msg);
									}
								}
							});
					// 有图片进到缓存，则直接取出
					if (drawable != null) { 
						Message cachedMsg = handler.obtainMessage(
								MESSAGE_FINISH_LOAD_IMAGE, new LoadedImage(
										drawable, mAdData.getAd(i).mPicURL));
						Logger.info(TAG,
								"AsyncImageLoader in MelnodexAdView: finish load image: "
										+ mAdData.getAd(i).mPicURL);
						Logger.debug(TAG, "ready to sendMessage.");

						handler.sendMessage(cachedMsg); // 如果在handler中修改界面，需要用sendMessage发送消息
						Logger.debug(TAG, "sendMessage returns!");
					}
				}
				Logger.debug(TAG, "MESSAGE_FINISH_LOAD_AD handler finishes!");
				break;
			}
		}
	};

	public void setAdListener(AdListener l) {
		this.mAdListener = l;
	}

	boolean isAdReady() {
		return adReady;
	}

	/**
	 * After cancel the timer accepts no more tasks, so rotation cannot start again on this view.
	 */
	public void cancelTimer() {
		timer.cancel();
	}

	private void showNexAd() {
		int count = mAdData.getAdCount();
		if (count == 0) {
			return;
		}
		// t is the index shown before and the stop point of the search below. Example with 3 ads,
		// only slot 2 loaded, starting from -1: index 0 is empty, index 1 is empty, so index 2 is
		// shown.
		int t = currentIndex;
		currentIndex = (currentIndex + 1) % count;
		int steps = 1;
		// Skips slots whose image is not loaded yet and stops at the previous index or after one
		// full lap over the current ads.
		while (imageDrawable[currentIndex] == null && currentIndex != t && steps < count) { // 图片如果没下载好，继续等
			currentIndex = (currentIndex + 1) % count;
			steps++;
		}
		this.setImageDrawable(imageDrawable[currentIndex]);
		// The new image slides up from the view's full height into place over 500 ms; a hidden
		// view just swaps the image.
		if (getVisibility() == View.VISIBLE) {
			int w = getWidth();
			int h = getHeight();
			// 广告切换动画效果
			AnimationSet set = new AnimationSet(true);

			// TranslateAnimation extends Animation
			TranslateAnimation translateAnimation = new TranslateAnimation(0,
					0, h, 0);
			translateAnimation.setDuration(500);
			set.addAnimation(translateAnimation);

			this.startAnimation(set);
		}
	}

	public MelnodexAdView(Context context) {
		super(context);
		initAd(context);
	}

	public MelnodexAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAd(context);
	}

	private void initAd(Context context) {
		mContext = context;
		// The context must be an Activity; the screen width read here sets the measured size.
		Activity activity = (Activity) mContext;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		mAdData.addObserver(this);
		mAdData.loadAds();
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the first ad is shown do nothing.
				if (currentIndex >= 0) {
					MelnodexSoftData d = mAdData.getAd(currentIndex);
					if (d != null) {
						String name = d.mSoftName;
						DownloadManager.getInstance(mContext).startDownload(d.mSoftURL, d.mSoftName);
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The width is the screen width whatever the parent allows, and the height keeps a 320:50
		// ratio with integer division; for example, 720 wide gives 112 high.
		setMeasuredDimension(screenWidth, screenWidth * 50 / 320);
	}

	/**
	 * Returns the first ad whose picture URL equals picUrl, and throws when none does.
	 */
	private int indexOfPicUrl(String picUrl) throws Exception {
		for (int i = 0; i < mAdData.getAdCount(); i++) {
			if (mAdData.getAd(i).mPicURL.equals(picUrl)) {
				return i;
			}
		}
		throw new Exception();
	}

	@Override
	public void onDataUpdate(DDList list, int type) {
		Logger.info(TAG, "MelnodexAdView: onDataUpdate called by MelnodexFamilyData!");
		switch (type) {
		// Types 0 and 2 start an image load; other types are ignored.
		case 0:
		case 2:
			handler.sendMessage(handler.obtainMessage(MESSAGE_FINISH_LOAD_AD));
			break;
		}
	}
}
