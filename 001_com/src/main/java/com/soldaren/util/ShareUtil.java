package com.soldaren.util;

/** Another name of RingTransfer; the work is RingTransfer's. */
public class ShareUtil extends RingTransfer {
}
