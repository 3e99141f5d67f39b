package com.soldaren.ui.utils;

/**
 * The owner of a {@link RingListSheetGroup} (the ring list that shows the sheet groups between
 * its rows). The group keeps it until {@link RingListSheetGroup#release()}.
 */
public interface SheetGroupListener {
}
