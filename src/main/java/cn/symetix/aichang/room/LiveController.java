package cn.symetix.aichang.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.aichang.room.message.Banzou;
import cn.symetix.aichang.room.message.User;

import com.garretra.kshare.requestobjs.LiveRoom;

import java.util.Locale;

/**
 * The panel over the room's video area: the room title, who is on the mic, the song (lyric line)
 * and the song timer. Its mode tells whether the room is only shown (None), a stream plays
 * (AudioPlay/VideoPlay) or this user records (AudioRecord/VideoRecord).
 */
public class LiveController {

	public enum LiveControllerType {
		None, AudioPlay, VideoPlay, AudioRecord, VideoRecord
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LiveControllerType mType = LiveControllerType.None;
	private boolean mVideoOpen = true;

	private final TextView mRoomView;
	private final TextView mPlayerView;
	private final TextView mSongView;
	private final TextView mTimerView;

	/** Song length in ms, or -1 when unknown (the timer then only counts up). */
	private long mDuration = -1;
	/** Wall-clock time the song started, as far as this client knows. */
	private long mStartAt = 0;
	private boolean mTiming = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mTiming) {
				return;
			}
			long elapsed = System.currentTimeMillis() - mStartAt;
			if (mDuration > 0 && elapsed >= mDuration) {
				mTimerView.setText(format(mDuration) + " / " + format(mDuration));
				mTiming = false;
				return;
			}
			mTimerView.setText(mDuration > 0 ? format(elapsed) + " / " + format(mDuration) : format(elapsed));
			mHandler.postDelayed(this, 1000);
		}
	};

	public LiveController(Context context, ViewGroup layout) {
		mContext = context;
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		panel.setPadding(pad, pad, pad, pad);
		mRoomView = addText(panel, 16);
		mPlayerView = addText(panel, 14);
		mSongView = addText(panel, 14);
		mTimerView = addText(panel, 12);
		if (layout != null) {
			layout.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private TextView addText(LinearLayout panel, int sp) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.WHITE);
		tv.setShadowLayer(2, 1, 1, Color.BLACK);
		tv.setTextSize(sp);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setVisibility(View.GONE);
		panel.addView(tv);
		return tv;
	}

	public void setControllerType(LiveControllerType type) {
		mType = type == null ? LiveControllerType.None : type;
		if (mType == LiveControllerType.None) {
			stopTimer();
			mSongView.setVisibility(View.GONE);
		}
	}

	public LiveControllerType getControllerType() {
		return mType;
	}

	public boolean isPlayController() {
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay;
	}

	public boolean isPlayVideo() {
		return mType == LiveControllerType.VideoPlay;
	}

	public boolean isRecordController() {
		return mType == LiveControllerType.AudioRecord || mType == LiveControllerType.VideoRecord;
	}

	/** True while a video stream plays and the user has not closed the picture. */
	public boolean isVideoOpen() {
		return (mType == LiveControllerType.VideoPlay || mType == LiveControllerType.VideoRecord) && mVideoOpen;
	}

	public void setVideoOpen(boolean open) {
		mVideoOpen = open;
	}

	/** Hides the song (lyric) line, as the second mic of a multi-mic room has none. */
	public void ClosePlayLyric() {
		mSongView.setVisibility(View.GONE);
	}

	public void showRoomInfo(LiveRoom room) {
		if (room == null || TextUtils.isEmpty(room.title)) {
			mRoomView.setVisibility(View.GONE);
			return;
		}
		mRoomView.setText(room.title);
		mRoomView.setVisibility(View.VISIBLE);
	}

	/** Who is on the mic (null clears the panel); isSong tells whether a song is sung. */
	public void showPlayInfo(User user, boolean isSong) {
		if (user == null) {
			mPlayerView.setVisibility(View.GONE);
			mSongView.setVisibility(View.GONE);
			stopTimer();
			return;
		}
		String name = user.getFullName();
		mPlayerView.setText((isSong ? "演唱：" : "麦上：") + (TextUtils.isEmpty(name) ? user.mUid : name));
		mPlayerView.setVisibility(View.VISIBLE);
		if (!isSong) {
			mSongView.setVisibility(View.GONE);
		}
	}

	/** The accompaniment the singer changed to. */
	public void changeBanzou(Banzou banzou) {
		if (banzou == null || TextUtils.isEmpty(banzou.name)) {
			mSongView.setVisibility(View.GONE);
			return;
		}
		mSongView.setText("《" + banzou.name + "》");
		mSongView.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts the song timer. duration is the song's length in seconds (-1: unknown, count up
	 * only); start and end are the room's server times (seconds) of the song's start and of now,
	 * so the timer begins at end - start when both are set.
	 */
	public void beginTimer(long duration, long start, long end) {
		mDuration = duration > 0 ? duration * 1000 : -1;
		long already = (start > 0 && end > start) ? (end - start) * 1000 : 0;
		mStartAt = System.currentTimeMillis() - already;
		mTiming = true;
		mTimerView.setVisibility(View.VISIBLE);
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	public void stopTimer() {
		mTiming = false;
		mHandler.removeCallbacks(mTick);
		mTimerView.setVisibility(View.GONE);
	}

	private static String format(long ms) {
		long s = Math.max(0, ms / 1000);
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
