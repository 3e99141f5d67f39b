package cn.symetix.aichang.rtmpclient;

/**
 * A publishing channel: the recorder pushes encoded frames into it while it runs.
 */
public interface PubInterface {
	void pushdata(byte[] data, int size);

	void pushdata(byte[] data, int size, long timestamp, boolean keyframe);

	void start();

	void stop();

	boolean isConnected();

	void updateVideoSize(VideoSize inSize, VideoSize outSize, int bitrate, int quality);
}
