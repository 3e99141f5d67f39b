// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): the kit's list layout manager.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
