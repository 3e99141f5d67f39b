// Stand-in for the Douyin content (DP) SDK (not served): a call or event from a page's script.
package com.bytedance.sdk.dp.proguard.bridge;

import org.json.JSONObject;

public class JsMessage {
    public JSONObject params;
}
