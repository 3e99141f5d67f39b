/*
 * Observer callback that hands each SheetRingListListener the removed rings and their sheet, taken
 * from the RemoveRingCallback.
 */
package com.soldaren.ui.sheet;

import core.lib.app.observer.ObserverManager;
import core.lib.app.listener.SheetRingListListener;

class RemoveRingRefresh extends ObserverManager.Callback<SheetRingListListener> {
	final RemoveRingCallback parent;

	RemoveRingRefresh(RemoveRingCallback callback){
		parent = callback;
	}

	@Override
	public void notifyObserver() {
		observer.onRingsRemoved(parent.rings, parent.info);
	}
}
