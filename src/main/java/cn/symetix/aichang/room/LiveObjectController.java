package cn.symetix.aichang.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.symetix.aichang.room.message.Rtmp;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.rtmpclient.OnSubscriberListener;

/**
 * Keeps the room's two media slots (the main mic and the second mic of a multi-mic room), each
 * a LiveObject shown in its own frame with a line telling its state (loading, playing, failed).
 */
public class LiveObjectController {

	public enum LiveObjectIndex {
		Primary, Secondary
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final FrameLayout[] mFrames = new FrameLayout[2];
	private final TextView[] mStates = new TextView[2];
	private final LiveObject[] mObjects = new LiveObject[2];
	private boolean mVideoOpen = true;

	public LiveObjectController(Context context, FrameLayout primary, FrameLayout secondary) {
		mContext = context;
		mFrames[0] = primary;
		mFrames[1] = secondary;
	}

	public LiveObject getLiveObject(LiveObjectIndex index) {
		return mObjects[index.ordinal()];
	}

	/** Puts a new stream in the slot, stopping the one that was there. */
	public void addLiveObject(LiveObjectIndex index, LiveObject.LiveObjectType type, Rtmp.RtmpUrls urls, User user) {
		removeLiveObject(index);
		mObjects[index.ordinal()] = new LiveObject(type, urls, user);
	}

	public void startLiveObject(LiveObjectIndex index) {
		final int i = index.ordinal();
		final LiveObject object = mObjects[i];
		if (object == null) {
			return;
		}
		FrameLayout frame = mFrames[i];
		if (frame != null) {
			frame.setVisibility(object.isVideo() && !mVideoOpen ? View.GONE : View.VISIBLE);
		}
		object.start(new OnSubscriberListener() {
			@Override
			public void OnLoading() {
				showState(i, object, "加载中…");
			}

			@Override
			public void OnPlaying() {
				showState(i, object, null);
			}

			@Override
			public void OnError(int code) {
				showState(i, object, "连接失败");
			}

			@Override
			public void OnFinish() {
				showState(i, object, null);
			}
		});
	}

	/** Shows text (null hides it) on slot i's frame while object is still that slot's stream. */
	private void showState(final int i, final LiveObject object, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mObjects[i] != object || mFrames[i] == null) {
					return;
				}
				TextView state = mStates[i];
				if (state == null) {
					state = new TextView(mContext);
					state.setTextColor(Color.WHITE);
					state.setShadowLayer(2, 1, 1, Color.BLACK);
					mFrames[i].addView(state, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					mStates[i] = state;
				}
				state.setText(text);
				state.setVisibility(text == null ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void setUser(LiveObjectIndex index, User user) {
		LiveObject object = mObjects[index.ordinal()];
		if (object != null) {
			object.setUser(user);
		}
	}

	public void removeLiveObject(LiveObjectIndex index) {
		int i = index.ordinal();
		LiveObject object = mObjects[i];
		mObjects[i] = null;
		if (object != null) {
			object.stop();
		}
		if (mStates[i] != null) {
			mStates[i].setVisibility(View.GONE);
		}
		if (i == 1 && mFrames[i] != null) {
			mFrames[i].setVisibility(View.GONE);
		}
	}

	public void removeAll() {
		removeLiveObject(LiveObjectIndex.Primary);
		removeLiveObject(LiveObjectIndex.Secondary);
	}

	/** Shows (true) or hides the frames of the video streams; their sound goes on. */
	public void CloseOrOpenVideo(Boolean open) {
		mVideoOpen = open == null || open;
		for (int i = 0; i < mObjects.length; i++) {
			if (mObjects[i] != null && mObjects[i].isVideo() && mFrames[i] != null) {
				mFrames[i].setVisibility(mVideoOpen ? View.VISIBLE : View.GONE);
			}
		}
	}
}
