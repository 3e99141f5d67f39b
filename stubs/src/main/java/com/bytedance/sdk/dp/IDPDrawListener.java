// Stand-in for the Douyin content (DP) SDK (not served): events of the full-screen video widget.
package com.bytedance.sdk.dp;

import java.util.Map;

/** Events of a draw (full-screen video) widget; the stand-in's empty widget sends none. */
public interface IDPDrawListener {
    void onDPVideoOver(Map<String, Object> map);

    void onDPVideoPlay(Map<String, Object> map);

    void onDPPageChange(int position);

    void onDPClose();

    void onDPRefreshFinish();
}
