package cn.symetix.aichang.rtmpclient;

/**
 * Something that works through an RtmpClientManager; the manager hands itself over when the
 * client is added to it.
 */
public interface Client {
	void updateManager(RtmpClientManager manager);
}
