package com.soldaren.util;

/** Another name of RingTransfer; the work is RingTransfer's. */
public class UmengShareHelper extends RingTransfer {
}
