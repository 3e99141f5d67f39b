/*
 * Main-thread end of SaveSheetInfoTask: stores the edited sheet in DataManager's own-sheet data,
 * then reports it to any callback.
 */
package com.soldaren.ui.sheet;

import com.soldaren.core.data.DataManager;

class SaveSheetSuccessRunnable implements Runnable {
	final SaveSheetInfoTask task;

	SaveSheetSuccessRunnable(SaveSheetInfoTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		DataManager.getSheetData().updateMine(task.info);
		if (task.callback != null) {
			task.callback.onSuccess(task.info);
		}
	}
}
