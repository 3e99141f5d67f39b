package com.soldaren.ui.sheet;

import core.lib.app.manager.UserManager;

class SaveSheetSuccessRunnable implements Runnable {
	final SaveSheetInfoTask task;

	SaveSheetSuccessRunnable(SaveSheetInfoTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// The stored sheet data is updated before the callback, so callers reading it in onSuccess
		// see the new values.
		UserManager.getSheetData().updateMine(task.info);
		if (task.callback != null) {
			task.callback.onSuccess(task.info);
		}
	}
}
