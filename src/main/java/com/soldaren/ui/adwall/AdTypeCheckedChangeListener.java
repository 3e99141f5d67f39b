package com.soldaren.ui.adwall;

import android.view.View;
import android.widget.RadioGroup;

import com.soldaren.util.PrefsUtils;

/**
 * A checked wall tab shows its page (tabs and pages share their order); the first visit to the app
 * or game wall clears its new-item dot for good.
 */
class AdTypeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final WallAdView wallAdView;

    AdTypeCheckedChangeListener(WallAdView wallAdView) {
        this.wallAdView = wallAdView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        if (index < 0) {
            return;
        }
        wallAdView.pager.setCurrentItem(index, true);
        switch (wallAdView.getCurrentType()) {
            case app:
                wallAdView.leftPoint.setVisibility(View.GONE);
                PrefsUtils.putInt(wallAdView.context, WallAdView.prefAdAppPressed, 1);
                break;
            case game:
                wallAdView.rightPoint.setVisibility(View.GONE);
                PrefsUtils.putInt(wallAdView.context, WallAdView.prefAdGamePressed, 1);
                break;
            case ebusiness:
                PrefsUtils.putInt(wallAdView.context, WallAdView.prefAdBusinessPressed, 1);
                break;
        }
    }
}
