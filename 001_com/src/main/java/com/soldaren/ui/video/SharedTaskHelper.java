package com.soldaren.ui.video;

import com.soldaren.util.RingTransfer;

/** Another name of RingTransfer; the work is RingTransfer's. */
class SharedTaskHelper extends RingTransfer {
}
