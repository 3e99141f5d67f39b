// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): the play options of a video ad.
package com.qq.e.ads.cfg;

/** No option is read: the stand-in SDK plays nothing. */
public class VideoOption {
}
