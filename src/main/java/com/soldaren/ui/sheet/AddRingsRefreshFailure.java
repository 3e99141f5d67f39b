/*
 * Observer callback that reports a failed add to each SheetRingListListener, with the ring list
 * and sheet held by the AddRingsCallback.
 */
package com.soldaren.ui.sheet;

import core.lib.app.observer.ObserverManager;
import core.lib.app.listener.SheetRingListListener;

class AddRingsRefreshFailure extends ObserverManager.Callback<SheetRingListListener> {
	final AddRingsCallback parent;
	AddRingsRefreshFailure(AddRingsCallback callback){
		parent = callback;
	}

	@Override
	public void notifyObserver() {
		observer.onRingsAddResult(false, parent.rings, parent.info);
	}
}
