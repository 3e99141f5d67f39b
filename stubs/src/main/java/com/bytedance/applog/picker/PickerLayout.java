// Stand-in for the AppLog analytics SDK (not served): the layer of outlines over the views the picker can pick.
package com.bytedance.applog.picker;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** One child outline per pickable view (its tag is the view's {@link PickerNode}). */
public class PickerLayout extends FrameLayout {
    final List<View> candidates = new ArrayList<>();
    int candidateIndex;
    final Rect hitRect = new Rect();

    public PickerLayout(Context context) {
        super(context);
    }

    /** The innermost (smallest) outline first. */
    static final class CandidateComparator implements Comparator<View> {
        private final Rect rect = new Rect();
        CandidateComparator(PickerLayout layout) {
        }

        private int area(View view) {
            view.getGlobalVisibleRect(rect);
            return rect.width() * rect.height();
        }

        @Override
        public int compare(View a, View b) {
            return Integer.compare(area(a), area(b));
        }
    }
}
