package com.soldaren.ui.player;

import android.content.Context;

/** Another name of CailingSetHelper; the work is CailingSetHelper's. */
class CailingHelper extends CailingSetHelper {

    CailingHelper(Context context) {
        super(context);
    }
}
