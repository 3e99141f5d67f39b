// Stand-in for Tencent IM (V2TIM, not served by any registry): the offline push settings of a
// message. There is no push service here, so it holds nothing.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
