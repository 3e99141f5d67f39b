package com.soldaren.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldaren.ringtone.kernel.Logger;

/** Receives the push manager's reports on the main thread; they are only logged. */
class PushHandler extends Handler {
	private final PushService service;

	PushHandler(PushService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.log(PushService.TAG, "push report " + msg.what + ": " + msg.obj);
	}
}
