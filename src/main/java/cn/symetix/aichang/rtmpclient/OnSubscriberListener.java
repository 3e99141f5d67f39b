package cn.symetix.aichang.rtmpclient;

/**
 * Playback state of a subscribing channel, called from the channel's playback thread:
 * loading (no data yet or stalled), playing, an error (0: no data for too long, 100: the audio
 * track could not start) and finish once the channel stopped.
 */
public interface OnSubscriberListener {
	void OnLoading();

	void OnPlaying();

	void OnError(int code);

	void OnFinish();
}
