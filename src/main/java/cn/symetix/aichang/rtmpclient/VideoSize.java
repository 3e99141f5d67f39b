package cn.symetix.aichang.rtmpclient;

/**
 * A picture size in pixels, as a publishing channel is told it for its input and its output.
 */
public class VideoSize {
	public int width = 0;
	public int height = 0;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
