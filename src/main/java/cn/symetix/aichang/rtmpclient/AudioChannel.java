/*
 * Plays a received audio stream through an AudioTrack at 24000 Hz, stereo, 16-bit. startChannel
 * starts a playback thread (run), and optionally a second thread (getDataRun). The second thread
 * keeps calling manager2.rungetdata and turns the track's head position into mPlayTime. The
 * playback thread pulls PCM from manager or manager2, writes it to the track and reports loading,
 * playing, error and finish to the listener. Both loops poll shouldStop. The threads share
 * mPlayer, mBeginTime and mPlayTime. Locking on this keeps a track release or rebuild apart from
 * the head-position read.
 */
package cn.symetix.aichang.rtmpclient;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.ringtone.kernel.Logger;

public class AudioChannel extends Channel implements Runnable {
	/**
	 * Volatile because the data thread reads it while initPlayer on the playback thread replaces
	 * it.
	 */
	volatile AudioTrack mPlayer;
	Thread mThread;
	Thread mGetDataThread;
	
	boolean isRunning = false;
		
	public OnSubscriberListener mListener = null;
	
	public void setListener(OnSubscriberListener listener) {
		this.mListener = listener;
	}
	
	public void prepare() {
		if ( isRunning ) {
			return;
		}
		
	}
	
	
	
	public AudioChannel(String name, String[] params) {
		super(name, params);
	}
	
	public AudioChannel(String name, String[] params, int sid, int cid) {
		super(name, params);
		setSid(sid);
		setCid(cid);
	}
	
    enum Status {
    	STOP,
    	PLAY,
    	Load,
    	NORMAL,
    }

	/**
	 * Passing true also starts the data thread. Without it, nothing updates mPlayTime after run
	 * resets it to 0, so getPlayTime stays 0.
	 */
	public void startChannel(boolean again) {
		if (again) {
			this.mGetDataThread = new Thread(getDataRun);
			this.mGetDataThread.start();
		}
		mThread = new Thread(this);
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}
	
	@Override
	public void startChannel() {
		startChannel(false);
	}
	
	private Runnable getDataRun = new Runnable() {
		
		@Override
		public void run() {
			// A missing or non-numeric sid or cid falls back to 0.
			int sid = 0;
			if (!TextUtils.isEmpty(mFinger.get("sid"))) {
				try {
					sid = Integer.parseInt(mFinger.get("sid"));
				} catch (Exception e) {
				}
			}
			
			int cid = 0;
			if (!TextUtils.isEmpty(mFinger.get("cid"))) {
				try {
					cid = Integer.parseInt(mFinger.get("cid"));
				} catch (Exception e) {
				}
			}
			
			Log.d("luolei", "xxxxxx audio track runget data");
			while(!shouldStop) {
				if (manager2 != null) {
					manager2.rungetdata(cid, sid, true);
				}
				// track the play time from the player's head position
				synchronized (AudioChannel.this) {
					AudioTrack player = mPlayer;
					if ( player != null && player.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ) {
						// The head position is in frames, so dividing by the rate gives seconds.
						// For example, 48000 frames at 24000 Hz gives 2000 ms, which is added to
						// the stream time of the first timestamped packet.
						long time = (long) ((float)player.getPlaybackHeadPosition()/player.getPlaybackRate() * 1000);
						mPlayTime = mBeginTime + time;
					}
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d("luolei", "xxxxxx audio track runget data end");
		}
	};
	
	/**
	 * Volatile because the data thread writes these and the playback thread reads them.
	 */
	private volatile long mPlayTime = 0;
	private volatile long mBeginTime = 0;
	public long getPlayTime() {
		return this.mPlayTime;
	}
	
	/**
	 * Sizes the track at five times the minimum buffer, and retries with the bare minimum if
	 * construction throws. It returns the minimum size, which run doubles to size its read buffer.
	 */
	private int initPlayer() {
		int buffersize = AudioTrack.getMinBufferSize(24000,
	            AudioFormat.CHANNEL_CONFIGURATION_STEREO,
	            AudioFormat.ENCODING_PCM_16BIT);
		try {
			mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
					24000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, buffersize*5,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			e.printStackTrace();
			mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
					24000, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, buffersize,
					AudioTrack.MODE_STREAM);
		}
		
		
		Logger.d("luoleiminibuffer", "minBufferSize: "+buffersize);
		return buffersize;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); 
		int buffersize = initPlayer();
		mPlayTime = 0;
		// -1 means no stream timestamp has been seen yet. The first positive st.time then becomes
		// the base for the play time.
		mBeginTime = -1;
		byte[] tempBuffer = new byte[buffersize*2];
		int size = 0;

		int sid = 0;
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {
			}
		}
		
		int cid = 0;
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {
			}
		}
		
		Log.d("luolei", "xxxxxxxx audio channel begin "+ mPlayer.getState()+"; cid = " + cid + "; sid = " + sid);
		
		// Starting from NORMAL makes the first OnLoading fire before any data arrives.
		Status stat = Status.NORMAL;
		if ( mListener != null && stat != Status.Load ) {
			mListener.OnLoading();
		}
		stat = Status.Load;
		
		// -1 means nothing has been read yet, and that also counts as loading. The counter goes
		// back to 0 on any read with data. It grows with each empty read during which the head did
		// not move. Above 5 the state becomes loading, and above 150 every further stalled read
		// reports OnError(0).
		int size_count = -1;
		int loop_max_count = 150;
		
		int flushcount = 0;
		
		long getPosition = 0;
		long lastGetPosition = 0;
		int errorcount = 0;
		try {
			// Gives the native side 500 ms to collect data before the first pull.
			Thread.sleep(500);
		} catch (Exception e) {
		}
		DataSizeTime st;
		while (!shouldStop) {
			// Each pull asks for at most half the buffer, that is, the minimum buffer size.
			buffersize = tempBuffer.length/2;
			if (flushcount == 0) {
				Logger.d("luolei", "audio channel run rsize: " + 0);
			}
			
			size = 0;
			st = null;
			if (manager != null) {
				size = manager.pulldata(sid,tempBuffer,buffersize);
			}
			
			// When both managers are set, the result from manager2 overwrites the size read from
			// manager.
			if (manager2 != null){
				st = manager2.pulldatatime(cid, sid, tempBuffer, buffersize, true);
				if (flushcount == 0) {
					Logger.d("luoleiAudioChannel", "jni_pulldatatime end: " + st
							+"; ; playtime: "+mPlayTime+"; chatime: "+(st != null ? st.time-mPlayTime : 0));
				}

				if (st != null) {
					size = st.size;
					
					if (st.time > 0) {
						if (mBeginTime < 0) {
							mBeginTime = st.time;
						} else {
							// resync the begin time when playback lags too far behind the stream
							if (mPlayTime - mBeginTime > 0
									&& st.time - mPlayTime > 500) {
								Logger.d("luoleiAudioChannel",
										"adjust time: " + mBeginTime
												+ "; +time"
												+ (st.time - mPlayTime - 600));
								mBeginTime = mBeginTime + (st.time - mPlayTime)
										- 500;
							}
						}
					}
				} 
			}
			
			if (flushcount == 0) {
				Logger.d("luoleiAudioChannel", "audio channel run rsize: " + size);
			}
			
			flushcount++;
			// Cycles 0 to 51, so the periodic logs print once every 52 passes.
			flushcount = flushcount > 51 ? 0: flushcount;
			
			// An empty read samples the head position before and after a 50 ms wait to tell a
			// stall from playback still draining buffered audio.
			if ( size == 0 ) {
				if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					lastGetPosition = mPlayer.getPlaybackHeadPosition();
				}

				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				
				if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED && mPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					getPosition = mPlayer.getPlaybackHeadPosition();
				}
				
				Logger.d("luolei", "read size = 0; sizeCount: " + size_count +"; positon: "+ getPosition +"; lastposion: "+ lastGetPosition);
				
				// count the reads during which playback did not advance
				if ((getPosition - lastGetPosition) <= 0) {
					size_count++;
				}
				
				if ( size_count > 5 || size_count == -1) {
					
					if ( mListener != null && stat != Status.Load ) {
						mListener.OnLoading();
					}
					stat = Status.Load;
				}
				if ( size_count > loop_max_count && mListener != null) {
					mListener.OnError(0);
				}
			} else {
				if (mPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
					
					if ( mListener != null && stat != Status.PLAY) {
						mListener.OnPlaying();
					}
					stat = Status.PLAY;
					if (size > 0) {
						if (mPlayer.getState() != AudioTrack.STATE_INITIALIZED) {
							shouldStop = true;
						} else {
							// The first write comes before play(), so the track starts with data
							// queued.
							if ( mPlayer.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
								mPlayer.write(tempBuffer,0,size);
								mPlayer.play();
							} else {
								mPlayer.write(tempBuffer,0,size);
							}
						}
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					size_count = 0;
				} else {
					Logger.d("luolei", "mPlayer getState: "+mPlayer.getState());
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
					// errorcount is never reset. After 12 passes with an uninitialized track, the
					// track is rebuilt under the lock, OnError(100) is reported and the loop ends.
					errorcount++;
					if (errorcount > 11) {
						synchronized (this) {
							mPlayer.release();
							initPlayer();
						}
						if (mListener != null) {
							mListener.OnError(100);
						}
						shouldStop = true;
						break;
					}
				}
			}
		}

		if ( mListener != null) {
			mListener.OnFinish();
		}
		
		// The track is stopped and released under the same lock the data thread holds while
		// reading the head position.
		synchronized (this) {
			if (mPlayer != null) {
				if (mPlayer.getState() != AudioTrack.STATE_UNINITIALIZED) {
					mPlayer.stop();
				}
				mPlayer.release();
			}
		}

	}

	@Override
	public void stopChannel() {
		// Only raises the flag. Both threads leave at their next loop check, and the playback
		// thread releases the track.
		shouldStop= true;
	}


}
