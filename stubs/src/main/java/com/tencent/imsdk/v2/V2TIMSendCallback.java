// Stand-in for Tencent IM (V2TIM, not served by any registry): the result of sending a message.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    /** Upload progress of a message with a file (0-100); text and custom messages send at once. */
    void onProgress(int progress);
}
