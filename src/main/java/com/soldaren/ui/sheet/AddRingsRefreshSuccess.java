/*
 * Observer callback that reports a successful add to each SheetRingListListener, passing the
 * AddRingsCallback's rings and its sheet with the updated count.
 */
package com.soldaren.ui.sheet;

import core.lib.app.observer.ObserverManager;
import core.lib.app.listener.SheetRingListListener;

class AddRingsRefreshSuccess extends ObserverManager.Callback<SheetRingListListener> {
	final AddRingsCallback parent;

	AddRingsRefreshSuccess(AddRingsCallback callback) {
		parent = callback;
	}

	@Override
	public void notifyObserver() {
		observer.onRingsAddResult(true, parent.rings, parent.info);
	}
}
