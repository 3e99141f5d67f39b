// Stand-in for Tencent IM (V2TIM, not served by any registry): told of each new message.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
