/*
 * Wraps the native rtmp_jni library, which exposes init, start, data reads and message retrieval.
 * Audio channels call pulldata directly. startManager runs a thread that calls init and then
 * idles, checking every 50 ms until mStop is set or a newer startManager call replaces mThread.
 * Messages posted to the handler are matched to a MessageType by their string key. addClient gives
 * each client this manager.
 */
package cn.symetix.aichang.rtmpclient;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RtmpClientManager implements Runnable{
	static {
	    // Runs once, when the class is first initialized. A missing library makes that
	    // initialization fail with UnsatisfiedLinkError.
	    System.loadLibrary("rtmp_jni");
	  }
	private native void init(String string);

	private native void start(String string);

	public native byte[] getdata(int i);

	public native int pulldata(int i, byte[] temp, int buffersize);

	private native void getmessage();

	public enum MessageType {
		OnStreamCreate("stream_create"),
		NoSurpport("_____no_surpport");
		
		private String key="";
		
		MessageType(String key) {
			this.key = key;
		}
		
		public String getKey() {
			return this.key;
		}
		
		public static MessageType getMessageType(String key) {
			// The match ignores case, so "Stream_Create" gives OnStreamCreate. A null, empty or
			// unknown key gives NoSurpport.
			if ( !TextUtils.isEmpty(key)) {
				for ( MessageType type:MessageType.values()) {
					if (key.equalsIgnoreCase(type.getKey())) {
						return type;
					}
				} 
			}
			return NoSurpport;
		}
	}
	
	private class RtmpClientMessage {
		public String msg;
		public HashMap<String, String> extendObj;
	}	
	
	List<Client> mClients = new ArrayList<Client>();
	volatile Thread mThread = null;
	private boolean mStop = false;
	
	public void addClient(Client client) {
		// A null client is ignored. A client gets this manager before it is added to the list.
		if ( client != null ) {
			client.updateManager(this);
			mClients.add(client);
		}
	}
	
	public void initManager() {
		// Runs init on the caller's thread, while run calls init again on the manager thread.
		init("");
	}
	
	public void startManager() {
		mStop = false;
		mThread = new Thread(RtmpClientManager.this);
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}

	@Override
	public void run() {
		Log.d("luolei", "run start");
		init("");
		Log.d("luolei", "init end");
		// A second startManager replaces mThread, so the older loop ends at its next check.
		while( !mStop && mThread == Thread.currentThread() ) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
	 * that thread must have a Looper.
	 */
	private Handler mHandler = new Handler () {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages whose obj is not a RtmpClientMessage are ignored.
			if (msg.obj != null && msg.obj instanceof RtmpClientMessage) {
				RtmpClientMessage rMsg = (RtmpClientMessage) msg.obj;
				MessageType msgType = MessageType.getMessageType(rMsg.msg);
				switch (msgType) {
				case OnStreamCreate:
					for ( int i = 0; i < mClients.size(); i++ ) {
					}
					break;

				default:
					break;
				}
			}
		}
		
	};
	
}
