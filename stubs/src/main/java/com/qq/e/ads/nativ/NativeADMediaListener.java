// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): listener of a video ad's playing.
package com.qq.e.ads.nativ;

/** No caller implements a member: the stand-in SDK plays nothing. */
public interface NativeADMediaListener {
}
