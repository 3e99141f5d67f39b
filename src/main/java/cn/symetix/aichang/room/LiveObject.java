package cn.symetix.aichang.room;

import android.text.TextUtils;

import cn.symetix.aichang.room.message.Rtmp;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.rtmpclient.AudioChannel;
import cn.symetix.aichang.rtmpclient.OnSubscriberListener;
import cn.symetix.aichang.rtmpclient.RtmpClientManager2;
import com.soldaren.ringtone.kernel.Logger;

/**
 * One mic's media in the room: the RTMP stream of its user, played through an AudioChannel on an
 * RtmpClientManager2 connection. A video stream plays its sound the same way (the client decodes
 * audio only). State changes go to the OnSubscriberListener given at start.
 */
public class LiveObject implements OnSubscriberListener {
	private static final String TAG = "LiveObject";
	private static final int BUFFER_TIME = 1000;

	public enum LiveObjectType {
		AudioPlayer, VideoPlayer
	}

	private final LiveObjectType mType;
	private final Rtmp.RtmpUrls mUrls;
	private User mUser;
	private OnSubscriberListener mListener;

	private RtmpClientManager2 mManager;
	private AudioChannel mChannel;
	private int mCid = -1;
	private volatile boolean mRunning = false;

	public LiveObject(LiveObjectType type, Rtmp.RtmpUrls urls, User user) {
		mType = type == null ? LiveObjectType.AudioPlayer : type;
		mUrls = urls;
		mUser = user;
	}

	public LiveObjectType getType() {
		return mType;
	}

	public boolean isVideo() {
		return mType == LiveObjectType.VideoPlayer;
	}

	/** True from start until stop, an error or the end of the stream. */
	public boolean isRunning() {
		return mRunning;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
	}

	/** The stream's url: the video url for a video player when there is one, else the audio url. */
	public String getUrl() {
		if (mUrls == null) {
			return null;
		}
		if (isVideo() && !TextUtils.isEmpty(mUrls.urlVideo)) {
			return mUrls.urlVideo;
		}
		return mUrls.urlAudio;
	}

	/** Connects and starts playing on a worker thread; the listener hears loading/playing/error. */
	public void start(OnSubscriberListener listener) {
		if (mRunning) {
			return;
		}
		stop();
		mListener = listener;
		final String url = getUrl();
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				open(url);
			}
		}, "live-object").start();
	}

	private void open(String url) {
		// rtmp://host[:port]/app/stream: the connection is everything before the last segment.
		int slash = url == null ? -1 : url.lastIndexOf('/');
		if (slash <= "rtmp://".length()) {
			Logger.e(TAG, "bad stream url: " + url);
			OnError(-1);
			return;
		}
		String app = url.substring(0, slash);
		String stream = url.substring(slash + 1);
		RtmpClientManager2 manager = new RtmpClientManager2();
		int cid = manager.connect(app);
		int sid = cid < 0 ? -1 : manager.play(cid, stream, BUFFER_TIME);
		synchronized (this) {
			if (!mRunning) {
				// stopped while connecting
				manager.close(cid);
				return;
			}
			if (sid < 0) {
				Logger.e(TAG, "cannot play " + url + (RtmpClientManager2.isLoaded() ? "" : " (no native RTMP library)"));
				manager.close(cid);
				OnError(-1);
				return;
			}
			mManager = manager;
			mCid = cid;
			mChannel = new AudioChannel(stream, null, sid, cid);
			mChannel.updateManager(manager);
			mChannel.setListener(this);
			mChannel.setBuffer(BUFFER_TIME);
			mChannel.startChannel(true);
		}
	}

	public synchronized void stop() {
		mRunning = false;
		if (mChannel != null) {
			mChannel.stopChannel();
			mChannel = null;
		}
		if (mManager != null) {
			mManager.close(mCid);
			mManager = null;
			mCid = -1;
		}
	}

	@Override
	public void OnLoading() {
		if (mListener != null) {
			mListener.OnLoading();
		}
	}

	@Override
	public void OnPlaying() {
		mRunning = true;
		if (mListener != null) {
			mListener.OnPlaying();
		}
	}

	@Override
	public void OnError(int code) {
		mRunning = false;
		if (mListener != null) {
			mListener.OnError(code);
		}
	}

	@Override
	public void OnFinish() {
		mRunning = false;
		if (mListener != null) {
			mListener.OnFinish();
		}
	}
}
