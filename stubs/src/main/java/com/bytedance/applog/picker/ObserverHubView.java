// Stand-in for the AppLog analytics SDK (not served): the picker's page that turns watching a picked view on or off.
package com.bytedance.applog.picker;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** The picked view ({@link #targetNode}) and an on/off choice for it. */
final class ObserverHubView extends PickerOverlayView {
    PickerNode targetNode;
    final RadioButton offToggle;
    final RadioButton onToggle;

    ObserverHubView(Application application, PickerController controller) {
        super(application, controller);
        RadioGroup group = new RadioGroup(application);
        group.setOrientation(LinearLayout.HORIZONTAL);
        offToggle = new RadioButton(application);
        offToggle.setText("off");
        onToggle = new RadioButton(application);
        onToggle.setText("on");
        group.addView(offToggle);
        group.addView(onToggle);
        addView(group);
    }
}
