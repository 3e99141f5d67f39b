// Stand-in for the Douyin content (DP) SDK (not served): builds an event for a page's script.
package com.bytedance.sdk.dp.proguard.bridge;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsEventSender {
    private final JSONObject params = new JSONObject();

    private JsEventSender() {
    }

    public static JsEventSender create() {
        return new JsEventSender();
    }

    public JsEventSender put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    public void send(String event, DPJsBridge bridge) {
        if (bridge != null) {
            bridge.send(event, params);
        }
    }
}
