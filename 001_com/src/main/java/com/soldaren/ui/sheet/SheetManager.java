package com.soldaren.ui.sheet;

/** Another name of SheetTagManager; the work is SheetTagManager's. */
public class SheetManager extends SheetTagManager {

    /** Another name of SheetTagManager.SheetLoadListener. */
    public interface LoadListener extends SheetLoadListener {
    }

    private SheetManager() {
    }
}
