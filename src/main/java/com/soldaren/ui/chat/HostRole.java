package com.soldaren.ui.chat;

import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.RingSheetInfo;

/**
 * The room's host: chooses the ring the room listens to.
 */
public interface HostRole extends RoomRole {
    /** The host chose a ring of the room's list. */
    void onRingSelected(RingSheetInfo sheet, RingData ring);
}
