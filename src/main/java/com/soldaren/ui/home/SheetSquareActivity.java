/*
 * Hosts a SheetSquareFragment in a swipe-back activity with a white status bar and an app bar
 * whose back button finishes the activity. A non-negative show_id extra is forwarded to the
 * fragment as extra_first_id. The activity's create, pause, resume, focus and destroy callbacks
 * are forwarded to a MainPageLifecycle helper.
 */
package com.soldaren.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bytedance.applog.R;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ui.mine.MainPageLifecycle;
import com.soldaren.ui.sheet.square.SheetSquareFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.DuoAppBar;

/**
 * 铃单广场页
 */
public class SheetSquareActivity extends SwipeBackActivity {
    public static final String EXTRA_SHOW_ID = "show_id";

    private MainPageLifecycle squareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
        // Light status bar icons need API 23, and the flag is set only outside dark mode, so the
        // icons stay dark on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(com.soldaren.ringtone.R.layout.activity_sheet_square);

        DuoAppBar appBar = findViewById(com.soldaren.ringtone.R.id.appBar);
        appBar.setOnBackClickListener(this::finish);

        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        SheetSquareFragment fragment = new SheetSquareFragment();
        Intent intent = getIntent();
        if (intent != null) {
            int showId = intent.getIntExtra(EXTRA_SHOW_ID, -1);
            // A missing or negative id leaves the fragment with no arguments.
            if (showId >= 0) {
                Bundle arg = new Bundle();
                arg.putInt("extra_first_id", showId);
                fragment.setArguments(arg);
            }
        }
        tr.add(com.soldaren.ringtone.R.id.fragmentContain, fragment);
        // Commits even if state was already saved, at the cost of losing this transaction if the
        // state is restored.
        tr.commitAllowingStateLoss();
        fragment.setUserVisibleHint(true);

        // Created after the layout and fragment are in place; each forward below checks for null
        // so that a callback arriving before this point is skipped.
        squareHelper = new MainPageLifecycle(this);
        squareHelper.onCreate();

    }

    @Override
    protected void onDestroy() {
        if (squareHelper != null) {
            squareHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume reach the helper before the superclass, while focus changes reach it
        // after.
        if (squareHelper != null) {
            squareHelper.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (squareHelper != null) {
            squareHelper.onResume();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (squareHelper != null) {
            squareHelper.onWindowFocusChanged(hasFocus);
        }
    }
}
