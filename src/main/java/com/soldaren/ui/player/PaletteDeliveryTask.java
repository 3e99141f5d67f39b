/*
 * Delivers one CoverColorLoader result when ObserverManager runs it. The owner's listener is read
 * at run time, so a listener cleared beforehand gets nothing.
 */
package com.soldaren.ui.player;

import core.lib.app.observer.ObserverManager;

class PaletteDeliveryTask extends ObserverManager.Task{

    final CoverColorLoader.PaletteResult result;
    final CoverColorLoader owner;

    PaletteDeliveryTask(CoverColorLoader coverColorLoader, CoverColorLoader.PaletteResult result) {

        this.owner = coverColorLoader;
        this.result = result;
    }

    @Override
    public void run() {
        if (owner.listener != null){
            owner.listener.onPaletteReady(result);
        }
    }
}
