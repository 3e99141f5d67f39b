package com.soldaren.ui.mine;

/** Another name of CheckCailingTask; the work is CheckCailingTask's. */
class CuccOrderCallback extends CheckCailingTask {

    CuccOrderCallback(RingListAdapter adapter, String phone, boolean fromDialog) {
        super(adapter, phone, fromDialog);
    }
}
