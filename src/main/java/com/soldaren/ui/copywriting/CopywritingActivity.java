/*
 * Hosts one list fragment, created for list 117, inside a swipe-back screen with a white status
 * bar and a back button on its app bar. onCreate styles the status bar, inflates the layout, swaps
 * the fragment into its container and only then creates the MainPageLifecycle helper. The later
 * lifecycle callbacks forward to that helper once it exists.
 */
package com.soldaren.ui.copywriting;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bytedance.applog.R;
import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.ui.mine.MainPageLifecycle;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.DuoAppBar;

/**
 * 文案界面
 */
public class CopywritingActivity extends SwipeBackActivity {

    private MainPageLifecycle lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
        // The light status bar flag is only applied from API 23 on, and is skipped in dark mode so
        // the default status bar icons are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DeviceUtils.isDarkMode(CopywritingActivity.this)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(com.soldaren.ringtone.R.layout.activity_copywriting);

        DuoAppBar appBar = findViewById(com.soldaren.ringtone.R.id.appBar);
        appBar.setOnBackClickListener(this::finish);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment copywritingFragment = CopywritingFragment.newInstance(117);
        transaction.replace(com.soldaren.ringtone.R.id.fragmentContain, copywritingFragment);
        // commitAllowingStateLoss lets the replace go through even after state has been saved;
        // that change is then not kept in the saved state.
        transaction.commitAllowingStateLoss();
        // The hint is set by hand because the fragment is added directly, with no pager to set it.
        copywritingFragment.setUserVisibleHint(true);

        lifecycleHelper = new MainPageLifecycle(this);
        lifecycleHelper.onCreate();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover callbacks arriving before onCreate has created the helper.
        if (lifecycleHelper != null) {
            lifecycleHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (lifecycleHelper != null) {
            lifecycleHelper.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (lifecycleHelper != null) {
            lifecycleHelper.onWindowFocusChanged(hasFocus);
        }
    }
}
