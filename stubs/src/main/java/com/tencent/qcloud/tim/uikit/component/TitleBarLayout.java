// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): the chat's title bar.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.widget.LinearLayout;

public class TitleBarLayout extends LinearLayout {
    public TitleBarLayout(Context context) {
        super(context);
    }
}
