/*
 * Shows a download screen with a progress bar and a slideshow of four description images. onStart
 * starts a Timer that posts the next photo index to mHandler every 5 seconds. The handler runs
 * playPhoto on its own looper thread, which swaps the image and fades it in. onStop cancels the
 * timer. Callers push download progress through updateProgress, which has no effect until the view
 * exists.
 */
package cn.symetix.aichang.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.app.res.R;
import cn.symetix.aichang.entry.BaseFragment;
import cn.symetix.aichang.utils.UIUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadFragment extends BaseFragment {
	public static final int DONWLOAD_START = 3000;
	public static final int DOWNLOAD_PROCESS = 3001;
	public static final int DOWNLOAD_COMP = 3002;
	public static final int PLAY_PHOTO = 4001;
	
	/**
	 * These give the source image aspect: the view height is screen width × 653/1242, so a
	 * 1080-px-wide screen gets a 567-px-high image.
	 */
	private static final float IMAGE_WIDTH = 1242f;
	private static final float IMAGE_HEIGHT = 653f;

	private static final int[] PHOTOS = new int[] { R.drawable.des_1, R.drawable.des_2, R.drawable.des_3, R.drawable.des_4 };
	ProgressBar mProgress = null;
	ImageView mImageView = null;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Only PLAY_PHOTO is acted on; any other message is dropped.
			if (msg.what == PLAY_PHOTO) {
				int index = msg.arg1;
				playPhoto(index);
			}
		}
	};
	private int[] aniIDs = { R.anim.playmusic_alpha_in, R.anim.playmusic_left_in, R.anim.push_bottom_in, R.anim.playmusic_slide_left_in };
	private Random random = new Random();
	private Timer mTimer = null;
	/**
	 * Holds the next slide index, read and advanced only on the Timer thread; it wraps to 0 once
	 * it reaches the number of photos.
	 */
	private int mPhotoIndex = 0;
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onStart() {
		super.onStart();

	    startTimer();
	}
	
	@Override
	public void onStop() {
		// Cancelling here means no further timer ticks post photo messages once the fragment
		// stops.
		cancelTimer();
		super.onStop();
		
	}
	@Override
	public @Nullable View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		ViewGroup myview = (ViewGroup) inflater.inflate(R.layout.download_fragment, null);
		mProgress = (ProgressBar)myview.findViewById(R.id.progressbar_updown);
		mImageView = (ImageView) myview.findViewById(R.id.download_des_img);
		ViewGroup.LayoutParams ll = mImageView.getLayoutParams();
		int width = UIUtil.getInstance().getmScreenWidth();
		int height = (int) (UIUtil.getInstance().getmScreenWidth() * (IMAGE_HEIGHT / IMAGE_WIDTH));
		ll.width = width;
		ll.height = height;
		mImageView.setLayoutParams(ll);
		return myview;
	}
	public void updateProgress(int val){
		// mProgress is null until onCreateView runs, so progress sent earlier is dropped.
		if(mProgress != null){
			mProgress.setProgress(val);
		}
	}
	
	private void playPhoto(int index) {
		// Out-of-range indexes are ignored; the timer wraps before sending, so the indexes it
		// sends are 0 to 3.
		if (index < 0 || index >= PHOTOS.length) {
			return;
		}

		int currRes = PHOTOS[index];
		
		if (mImageView == null) {
			return;
		}

		mImageView.setImageResource(currRes);

		Animation ani = AnimationUtils.loadAnimation(mImageView.getContext(), R.anim.playmusic_alpha_in);
		mImageView.startAnimation(ani);
	}
	
	private void startTimer() {
		// The null check stops a repeated onStart from creating a second Timer. cancelTimer nulls
		// the field, so the next onStart builds a fresh one, since a cancelled Timer cannot be
		// rescheduled.
		if (mTimer == null) {
			mTimer = new Timer();
			// The first tick fires at once (delay 0), then every 5000 ms. The task runs on the
			// Timer's background thread, so it only posts a Message and leaves view work to
			// mHandler.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Exceptions are swallowed because a TimerTask that throws would end the Timer
					// thread and stop the slideshow.
					try {
						if (mPhotoIndex >= PHOTOS.length) {
							mPhotoIndex = 0;
						}
						Message msg = mHandler.obtainMessage();
						msg.what = PLAY_PHOTO;
						msg.arg1 = mPhotoIndex;
						mHandler.sendMessage(msg);
						mPhotoIndex++;
					} catch (Exception e) {

					}
				}
			}, 0, 5000);
		}
	}
	
	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
