package cn.symetix.aichang.room;

import cn.symetix.aichang.room.message.ContextError;
import cn.symetix.aichang.room.message.SocketMessage;
import com.soldaren.ringtone.kernel.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The TCP connection to a live room's socket server (host and port from the room's LiveConfig):
 * one JSON object per line (UTF-8) each way. connect blocks and so runs off the main thread;
 * after it a reader thread hands every line the server sends to the listener, and a writer
 * thread sends the queued messages, so sendMessage may be called from any thread. Listener
 * calls come from the reader thread.
 */
public class SocketRouter {
	private static final String TAG = "SocketRouter";
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** What the room screen hears from the connection. */
	public interface OnSocketRouterListener {
		void OnMessageReceived(SocketMessage message);

		void OnSocketError(SocketMessage message);
	}

	private final String mHost;
	private final int mPort;
	private OnSocketRouterListener mListener;
	private volatile Socket mSocket;
	private volatile boolean mActive = false;
	/** Set by disconnect; a router is not connected again after it. */
	private volatile boolean mClosed = false;
	private final LinkedBlockingDeque<String> mOutgoing = new LinkedBlockingDeque<String>();

	public SocketRouter(String host, int port) {
		mHost = host;
		mPort = port;
	}

	public void setListener(OnSocketRouterListener listener) {
		mListener = listener;
	}

	/** True between a successful connect and disconnect or the loss of the connection. */
	public boolean isActive() {
		return mActive;
	}

	/**
	 * Opens the connection (blocking) and starts the reader and writer. On failure the listener
	 * gets a NET_UNREACHABLE error and false is returned; after disconnect it returns false.
	 */
	public boolean connect() {
		if (mActive) {
			return true;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
			socket.setKeepAlive(true);
		} catch (IOException e) {
			Logger.e(TAG, "connect " + mHost + ":" + mPort + " failed: " + e);
			closeQuietly(socket);
			if (!mClosed) {
				error(ContextError.NET_UNREACHABLE);
			}
			return false;
		}
		synchronized (this) {
			// disconnect was called while connecting: the screen no longer wants this connection
			if (mClosed) {
				closeQuietly(socket);
				return false;
			}
			mSocket = socket;
			mActive = true;
		}
		startReader(socket);
		startWriter(socket);
		return true;
	}

	/**
	 * Queues the message for sending. atFront puts it before the messages still waiting (false
	 * keeps the order of sending). Nothing is queued while the router is not active.
	 */
	public void sendMessage(SocketMessage message, boolean atFront) {
		if (message == null || !mActive) {
			return;
		}
		String line = message.getCommend();
		Logger.d(TAG, "send: " + line);
		if (atFront) {
			mOutgoing.offerFirst(line);
		} else {
			mOutgoing.offerLast(line);
		}
	}

	/** Closes the connection; the listener hears nothing more from it. */
	public void disconnect() {
		Socket socket;
		synchronized (this) {
			mClosed = true;
			mActive = false;
			socket = mSocket;
			mSocket = null;
		}
		mOutgoing.clear();
		// wakes the writer, which then sees that the router is no longer active
		mOutgoing.offer("");
		if (socket != null) {
			final Socket closing = socket;
			new Thread(new Runnable() {
				@Override
				public void run() {
					closeQuietly(closing);
				}
			}, "room-socket-close").start();
		}
	}

	private void startReader(final Socket socket) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
					String line;
					while ((line = in.readLine()) != null) {
						if (socket != mSocket) {
							return;
						}
						line = line.trim();
						if (line.length() == 0) {
							continue;
						}
						Logger.d(TAG, "receive: " + line);
						OnSocketRouterListener listener = mListener;
						if (listener != null) {
							listener.OnMessageReceived(SocketMessage.fromLine(line));
						}
					}
				} catch (IOException e) {
					Logger.d(TAG, "read ended: " + e);
				}
				lost(socket);
			}
		}, "room-socket-read").start();
	}

	private void startWriter(final Socket socket) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = socket.getOutputStream();
					while (socket == mSocket) {
						String line = mOutgoing.take();
						if (socket != mSocket) {
							return;
						}
						if (line.length() == 0) {
							continue;
						}
						out.write((line + "\n").getBytes(UTF8));
						out.flush();
					}
				} catch (IOException e) {
					Logger.d(TAG, "write ended: " + e);
					lost(socket);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}, "room-socket-write").start();
	}

	/** The connection of socket broke: unless it was closed on purpose, tell the listener. */
	private void lost(Socket socket) {
		synchronized (this) {
			if (socket != mSocket) {
				return;
			}
			mActive = false;
			mSocket = null;
		}
		mOutgoing.offer("");
		closeQuietly(socket);
		error(ContextError.NET_LOST);
	}

	private void error(int code) {
		OnSocketRouterListener listener = mListener;
		if (listener != null) {
			listener.OnSocketError(SocketMessage.fromError(code, ContextError.getErrorString(code)));
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
