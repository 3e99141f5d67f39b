// Stand-in for the Douyin content (DP) SDK (not served): events of the video grid widget.
package com.bytedance.sdk.dp;

import java.util.Map;

/** Events of a grid widget; the stand-in's empty widget sends none. */
public interface IDPGridListener {
    void onDPGridItemClick(Map<String, Object> map);

    void onDPRefreshFinish();
}
