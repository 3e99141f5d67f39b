// Stand-in for the Douyin content (DP) SDK (not served): handles the calls and events of a page's script.
package com.bytedance.sdk.dp.proguard.bridge;

public interface JsCallHandler {
    void onCall(String action, JsMessage data);

    void onEvent(String action, JsMessage data);
}
