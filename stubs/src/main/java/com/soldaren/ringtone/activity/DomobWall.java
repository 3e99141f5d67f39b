// Stand-in for the Domob offer wall (the Domob ad SDK's point wall view, not served): it loads no
// offers, so it shows nothing and never reports points earned.
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DomobWall extends FrameLayout {

    /** Told when the user has earned points by installing an offered app. */
    public interface OnPointsListener {
        void onPointsEarned();
    }

    public DomobWall(Context context) {
        super(context);
    }

    public DomobWall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the offers (pointWall: the apps offered for points); no ad here. */
    public void loadAd(boolean pointWall, String[] apps, int pointsPerApp) {
    }

    public void setListener(OnPointsListener listener) {
    }

    /** Refreshes the offers' install states; there are none. */
    public void refreshState() {
    }
}
