package com.soldaren.wallpaper.utils;

import com.soldaren.util.RingTransfer;

/** Another name of RingTransfer, under which the wallpaper screens hold it. */
public class ShareHelper extends RingTransfer {
}
