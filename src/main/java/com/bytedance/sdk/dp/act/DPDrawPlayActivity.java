/*
 * Hosts a full-screen DrawWidget fragment that plays either a single feed item or a list of them.
 * Each static launch method stores the item or list, the ad code id, the listeners and a mode
 * number in static fields, then starts the activity. onCreate copies these into instance fields,
 * clears the statics, and finishes if checkParams rejects them. initDrawController builds the
 * widget's params and DrawConfig, and the fragment is placed in the layout's frame. onDestroy
 * removes the params' hash key from ParamsCache, and back is passed on only when the widget allows
 * it.
 */
package com.bytedance.sdk.dp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.R;
import com.bytedance.sdk.dp.proguard.cache.ParamsCache;
import com.bytedance.sdk.dp.proguard.draw.DrawConfig;
import com.bytedance.sdk.dp.proguard.draw.DrawWidget;
import com.bytedance.sdk.dp.proguard.global.DPContextHolder;
import com.bytedance.sdk.dp.proguard.model.DPConfig;
import com.bytedance.sdk.dp.proguard.util.DPLogger;

import java.util.List;

public class DPDrawPlayActivity extends FragmentActivity {

    // 启动参数经静态字段传入，onCreate 中取出后清空
    private static DPConfig pendingItem;
    private static String pendingAdCodeId;
    /**
     * Mode handed to DrawConfig.from: launchWithAdListener sets 1, launchWithoutAdListener 2,
     * launchList 3 and launchWithAdListenerMode 4. checkParams accepts only these values.
     */
    private static int pendingFrom;
    private static List<DPConfig> pendingItems;
    private static int pendingPosition;
    private static IDPDrawListener pendingListener;
    private static IDPAdListener pendingAdListener;
    private DPConfig item;
    private String adCodeId;
    private int from;
    private List<DPConfig> items;
    private int position;
    private IDPDrawListener listener;
    private int paramsKey;
    private IDPAdListener adListener;

    private DrawWidget drawController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        overridePendingTransition(R.anim.ttdp_anim_right_in, R.anim.ttdp_anim_no_anim);
        super.onCreate(savedInstanceState);
        // Cutout and system UI flags are applied first, before any content view is set.
        setupWindowFlags();
        item = pendingItem;
        adCodeId = pendingAdCodeId;
        from = pendingFrom;
        items = pendingItems;
        position = pendingPosition;
        listener = pendingListener;
        adListener = pendingAdListener;
        // Clearing each static right after copying it means a later instance started without a new
        // launch finds nothing and fails checkParams. pendingFrom reset to 0 fails that check on
        // its own.
        pendingItem = null;
        pendingAdCodeId = null;
        pendingFrom = 0;
        pendingItems = null;
        pendingPosition = 0;
        pendingListener = null;
        pendingAdListener = null;
        if (!checkParams()) {
            finish();
            return;
        }
        try {
            // Keeps the screen on during playback; a failure here is ignored and the activity
            // carries on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable ignore) {
        }

        setContentView(R.layout.ttdp_act_draw_play);
        initDrawController();

        // commitAllowingStateLoss lets the transaction proceed even if the activity state was
        // already saved, at the cost of losing it if that state is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ttdp_draw_play_frame, drawController.getFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // paramsKey is set from params.hashCode() in initDrawController; if onCreate finished
        // early, it is still 0.
        ParamsCache.getInstance().remove(paramsKey);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ttdp_anim_no_anim, R.anim.ttdp_anim_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when the widget reports it cannot handle it; a null widget, as after an
        // early finish, falls through to the default.
        if (drawController != null && !drawController.canBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Single feed with both listeners, mode 1. Pending fields this method does not set keep
     * whatever they held, and onCreate copies and clears all of them.
     */
    public static void launchWithAdListener(DPConfig feed, String adCodeId, IDPDrawListener listener,
                                            IDPAdListener adListener) {
        pendingItem = feed;
        pendingAdCodeId = adCodeId;
        pendingFrom = 1;
        pendingListener = listener;
        pendingAdListener = adListener;
        Context context = DPContextHolder.getContext();
        Intent intent = new Intent(context, DPDrawPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same handoff as launchWithAdListener, but with mode 4.
     */
    public static void launchWithAdListenerMode(DPConfig feed, String adCodeId, IDPDrawListener listener,
                                                IDPAdListener adListener) {
        pendingItem = feed;
        pendingAdCodeId = adCodeId;
        pendingFrom = 4;
        pendingListener = listener;
        pendingAdListener = adListener;
        Context context = DPContextHolder.getContext();
        Intent intent = new Intent(context, DPDrawPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Single feed with no ad listener, mode 2; DPAuthorActivity uses this for videos opened from
     * the author page.
     */
    public static void launchWithoutAdListener(DPConfig feed, String adCodeId, IDPDrawListener listener) {
        pendingItem = feed;
        pendingAdCodeId = adCodeId;
        pendingFrom = 2;
        pendingListener = listener;
        Context context = DPContextHolder.getContext();
        Intent intent = new Intent(context, DPDrawPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whole list with a start position, mode 3; pendingItem is not set here.
     */
    public static void launchList(List<DPConfig> feedList, String adCodeId, int position,
                                  IDPDrawListener listener, IDPAdListener adListener) {
        pendingItems = feedList;
        pendingAdCodeId = adCodeId;
        pendingFrom = 3;
        pendingPosition = position;
        pendingListener = listener;
        pendingAdListener = adListener;
        Context context = DPContextHolder.getContext();
        Intent intent = new Intent(context, DPDrawPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean checkParams() {
        // Needs a single item or a non-empty list; for example, launchList with an empty list
        // fails here.
        if (item == null && (items == null || items.size() == 0)) {
            DPLogger.e("DPDrawPlayActivity", "check error: feed = null or feedlist = null");
            return false;
        }
        // from must be one of the four modes set by the launch methods, so the cleared value 0
        // fails.
        if (from == 1 || from == 2 || from == 3 || from == 4) {
        } else {
            DPLogger.e("DPDrawPlayActivity", "check error: from=" + from);
            return false;
        }
        return true;
    }

    private void initDrawController() {
        drawController = new DrawWidget();
        drawController.getFragment();
        DPWidgetDrawParams params = DPWidgetDrawParams.obtain()
                .adCodeId(adCodeId)
                .hideClose(false, null)
                .listener(listener)
                .adListener(adListener);
        drawController.setParams(params);
        // The hash of this params object becomes the ParamsCache key that onDestroy removes.
        paramsKey = params.hashCode();
        listener = null;
        // Both feedList and feed are passed on: for single-item launches items is null, and for
        // launchList item comes from the pending field.
        drawController.setConfig(DrawConfig.obtain()
                .feedList(items)
                .feed(item)
                .adCodeId(adCodeId)
                .from(from)
                .position(position));
    }

    private void setupWindowFlags() {
        // Any failure here leaves the window as it was, and onCreate continues.
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams p = window.getAttributes();
            // Cutout mode exists only from Android P; older versions get just the UI visibility
            // flags below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(p);
            int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            // Lets the layout extend under the status bar.
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiVisibility |= 0x4;
            getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        } catch (Throwable ignore) {
        }
    }

}
