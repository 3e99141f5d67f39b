// Stand-in for the Douyin content (DP) SDK (not served): events of the ads inside the video widgets.
package com.bytedance.sdk.dp;

/** Ad events of a widget; the stand-in shows no ad, so it sends none. */
public interface IDPAdListener {
}
