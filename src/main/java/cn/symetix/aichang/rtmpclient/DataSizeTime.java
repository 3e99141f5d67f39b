package cn.symetix.aichang.rtmpclient;

/**
 * One read from the RTMP client: how many bytes were copied into the caller's buffer and the
 * stream timestamp (ms) of that data; time is 0 or less when the stream gave none.
 */
public class DataSizeTime {
	public int size = 0;
	public long time = 0;

	public DataSizeTime() {
	}

	public DataSizeTime(int size, long time) {
		this.size = size;
		this.time = time;
	}

	@Override
	public String toString() {
		return "size: " + size + "; time: " + time;
	}
}
