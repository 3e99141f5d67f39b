package base.core.data.listener;

import core.lib.app.listener.SheetRingListListener;

/** Another name of SheetRingListListener; the work is SheetRingListListener's. */
public interface SheetRingListObserver extends SheetRingListListener {
}
