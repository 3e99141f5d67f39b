/*
 * Shows a screen that lists permission items in two groups, already granted and still pending, and
 * opens the system screen for any item the user taps. loadPermissionItems builds both lists from
 * PermissionManager's fix items, adds a default-dialer item outside in-process mode, checks each
 * item through PermissionStateChecker, and hands the lists to PermissionAdapter, which calls back
 * requestPermissionItem. While the user is away, RestartHandler polls the item's state and
 * relaunches this activity once it is granted; onNewIntent then moves the item to the granted
 * group, and onActivityResult re-checks it instead. In in-process mode the screen finishes with
 * success as soon as nothing is pending. Every finish reports once to the static ResultListener
 * and sets a result code.
 */
package com.soldaren.core.permissioncompat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.soldaren.core.permissioncompat.guide.GuideManager;
import com.soldaren.core.permissioncompat.guide.GuideUiConfig;
import com.umeng.umzid.pro.PermissionIntent;
import com.umeng.umzid.pro.CallShowPermission;
import com.umeng.umzid.pro.PermissionStateChecker;
import com.umeng.umzid.pro.PermissionConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限修复界面，分别列出已开启和待开启的权限项
 * */
public class PermissionFixActivity extends AppCompatActivity implements PermissionItemListener {

    //权限修复是否在开启适配完成后进行
    public static final String EXTRA_IN_PROCESS = "in_process";

    /**
     * The adapter is built on these same list objects, so they are changed in place and followed
     * by notifyDataSetChanged, never replaced.
     */
    private List<CallShowPermission> pendingItems, grantedItems;

    private PermissionAdapter adapter;                                                  //recyclerView 的 adapter

    /**
     * Set by requestPermissionItem and read by onNewIntent, onActivityResult and
     * refreshCurrentItem; while it is still null those callbacks return early.
     */
    private CallShowPermission currentItem;                                                 //当前正在处理的权限项

    private GuideManager guideView;                                                      //权限引导UI

    private boolean inProcess = false;                                                  //是否适配后修复

    /**
     * Static so a caller can register it before starting the activity; each finish path clears it
     * after calling it, so one registration gets at most one result.
     */
    private static ResultListener resultListener;      //弹窗界面结果监听器

    /**
     * Created lazily on the first polled request; each message's what is the permission type being
     * polled.
     */
    private RestartHandler restartHandler;                                              //延迟检查检查权限开启情况的handler

    /**
     * Holds the activity weakly so queued polls do not keep it alive; onDestroy also drops every
     * queued message.
     */
    private static class RestartHandler extends Handler {

        private static final int RETRY_DELAY_MS = 500;

        private WeakReference<PermissionFixActivity> activityRef;

        private RestartHandler(PermissionFixActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            final PermissionFixActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            //权限已开启时重新拉起本界面，否则继续轮询
            if (PermissionStateChecker.getInstance(activity.getApplicationContext()).checkPermission(activity.getApplicationContext(), msg.what) == PackageManager.PERMISSION_GRANTED) {
                removeMessages(msg.what);
                // For type 100 a second relaunch follows 300 ms after the immediate one below, so
                // onNewIntent can run twice for it.
                if (msg.what == 100) {
                    //该类型的权限额外延迟再拉起一次界面
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            relaunchActivity(activity);
                        }
                    }, 300);
                }
                relaunchActivity(activity);
            } else {
                sendEmptyMessageDelayed(msg.what, RETRY_DELAY_MS);
            }
        }

        private void relaunchActivity(Activity activity) {
            Intent intent = new Intent(activity, PermissionFixActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        onCloseRequested();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置白色状态栏背景及深色状态栏文字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        setContentView(R.layout.permissioncompat_activity_permission_fix);

        Intent intent = getIntent();
        if (intent != null) {
            // inProcess decides whether the default-dialer item is added, whether the screen
            // auto-finishes and whether closing asks for confirmation.
            inProcess = intent.getBooleanExtra(EXTRA_IN_PROCESS, false);        //默认处于非修复状态
        }
        // Must run before initViews, because the adapter is built on the lists this creates.
        loadPermissionItems();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (guideView != null) {
            guideView.release();
            guideView.dismiss();
        }
        if (restartHandler != null) {
            // A null token removes every queued message and runnable, including the delayed second
            // relaunch.
            restartHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //被重新拉起时将当前项视为已开启
        if (currentItem == null) {
            return;
        }
        // The relaunch means the item was seen as granted, so polling for its type stops.
        if (restartHandler != null) {
            restartHandler.removeMessages(currentItem.getType());
        }
        // The item counts as granted without a fresh check; the contains guard keeps a repeated
        // relaunch from adding it twice.
        if (!grantedItems.contains(currentItem)) {
            grantedItems.add(currentItem);
            pendingItems.remove(currentItem);
            adapter.notifyDataSetChanged();
        }
        //修复流程中全部权限开启后自动结束当前界面
        finishIfNothingPending();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentItem == null) {
            return;
        }
        if (restartHandler != null) {
            restartHandler.removeMessages(currentItem.getType());
        }
        // Special-access types show a confirmation dialog and are re-checked only when that dialog
        // is cancelled; the finish check further down still runs right away.
        if (PermissionUtil.needsSpecialAccess(currentItem.getType())) {
            Dialog dialog = new PermissionConfirmDialog(this, currentItem.getType());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    refreshCurrentItem();
                    finishIfNothingPending();
                }
            });
            dialog.show();
        } else {
            refreshCurrentItem();
        }
        //修复流程中全部权限开启后自动结束当前界面
        finishIfNothingPending();
    }

    @Override
    public void requestPermissionItem(CallShowPermission item) {
        // Only types without special access are checked up front and polled; special-access types
        // are settled in onActivityResult.
        if (!PermissionUtil.needsSpecialAccess(item.getType())) {
            if (PermissionStateChecker.getInstance(getApplicationContext()).checkPermission(getApplicationContext(), item.getType()) == PackageManager.PERMISSION_GRANTED) {
                showToast(getString(R.string.permissioncompat_permission_already_opened_tip));
                return;
            }
            if (restartHandler == null) {
                restartHandler = new RestartHandler(this);
            }
            restartHandler.sendEmptyMessageDelayed(item.getType(), RestartHandler.RETRY_DELAY_MS);
        }
        currentItem = item;
        PermissionIntent pi = item.getIntent();
        try {
            // The request code is the item type; if starting the item's intent throws, the general
            // settings screen opens instead, and the guide is shown only after a launch succeeds.
            startActivityForResult(pi.toIntent(), item.getType());
            showGuide(item);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                showGuide(item);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void showGuide(CallShowPermission item) {
        // Type 101 is the type that createDefaultDialerItem gives the default-dialer item.
        if (item.getType() == 101) {     //默认电话应用项不展示引导界面
            return;
        }
        GuideUiConfig config = buildGuideConfig(item);
        // Any earlier overlay is dismissed first, so only one guide is held at a time.
        if (guideView != null) {
            guideView.dismiss();
        }
        guideView = new GuideManager();
        guideView.show(getApplicationContext(), config);
    }

    private GuideUiConfig buildGuideConfig(CallShowPermission item) {
        String template = getString(R.string.permissioncompat_guide_view_open_tip);
        String name = PermissionUtil.getPermissionName(item.getType());
        String text = String.format(template, name);

        // Marks the permission name inside the title; for example, a template "Turn on %s" with
        // the name "Camera" gives "Turn on Camera", start 8, end 14.
        int startSpan = text.indexOf(name);
        int endSpan = startSpan + name.length();

        GuideUiConfig config = new GuideUiConfig()
                .setType(item.getType())
                .setTitle(text)
                .setTitleSpanStart(startSpan)
                .setTitleSpanEnd(endSpan)
                ;

        return config;
    }

    private void initViews() {
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });
        RecyclerView viewContain = (RecyclerView) findViewById(R.id.viewContain);
        viewContain.setLayoutManager(new LinearLayoutManager(this));
         adapter = new PermissionAdapter(grantedItems, pendingItems, this);
        viewContain.setAdapter(adapter);
    }

    private void loadPermissionItems() {
        grantedItems = new ArrayList<>();
        pendingItems = new ArrayList<>();

        List<CallShowPermission> items = new ArrayList<>();
        //从PermissionManager中获取需要修复的权限项
        Context context = getApplicationContext();
        // A null result is treated as an empty list.
        List<CallShowPermission> fixItems = PermissionManager.getInstance().getFixItems(context);
        if (fixItems != null) {
            items.addAll(fixItems);
        }
        //非修复流程时追加默认电话应用项
        if (!inProcess) {
            addDefaultDialerItem(items);
        }
        for (CallShowPermission item : items) {
            //按是否已开启分组
            if (PermissionStateChecker.getInstance(context).checkPermission(context, item.getType()) == PackageManager.PERMISSION_GRANTED) {
                grantedItems.add(item);
            } else {
                pendingItems.add(item);
            }
        }
        moveOpenItemToFront();
    }

    /**
     * 将类型为100的待开启项移动到列表最前面
     * */
    private void moveOpenItemToFront() {
        CallShowPermission pi = null;
        // Only the first type 100 item found is moved.
        for (CallShowPermission item : pendingItems) {
            if (item.getType() == 100) {
                pi = item;
                break;
            }
        }
        if (pi != null) {
            pendingItems.remove(pi);
            pendingItems.add(0, pi);
        }
    }

    /**
     * android 6.0以下手机没有该权限，因此只对android6.0及以上的手机提供该权限的修复
     * */
    private void addDefaultDialerItem(@NonNull List<CallShowPermission> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            items.add(createDefaultDialerItem());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private CallShowPermission createDefaultDialerItem() {
        PermissionIntent pi = new PermissionIntent();
        pi.setAction("android.telecom.action.CHANGE_DEFAULT_DIALER");
        // The extra is passed as one "key=value" string whose value is this app's package name.
        pi.setExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME" + "=" + getPackageName());
        CallShowPermission item = new CallShowPermission();
        item.setType(101);
        item.setIntent(pi);
        return item;
    }

    /**
     * 根据当前项的开启状态刷新列表
     * */
    private void refreshCurrentItem() {
        // Moves the current item to whichever group its state now shows; an item that goes back to
        // pending is appended at the end, not returned to its old slot.
        int opState = PermissionStateChecker.getInstance(getApplicationContext()).checkPermission(getApplicationContext(), currentItem.getType());
        if (opState == PackageManager.PERMISSION_GRANTED) {
            if (!grantedItems.contains(currentItem)) {
                grantedItems.add(currentItem);
                pendingItems.remove(currentItem);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!pendingItems.contains(currentItem)) {
                pendingItems.add(currentItem);
                grantedItems.remove(currentItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 修复流程中全部权限都开启后自动结束界面
     * */
    private void finishIfNothingPending() {
        // Outside in-process mode the screen never finishes by itself.
        if (inProcess && pendingItems.isEmpty()) {
            finishWithSuccess();
        }
    }

    private void cancelAndFinish() {
        if (resultListener != null) {
            resultListener.onResult(false);
            // Cleared so that a later finish does not report a second result.
            clearResultListener();
        }
        // A cancel returns RESULT_CANCELED and a success returns RESULT_FIRST_USER, which is how a
        // startActivityForResult caller tells them apart.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithSuccess() {
        if (resultListener != null) {
            resultListener.onResult(true);
            clearResultListener();
        }
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private void onCloseRequested() {
        //没有待开启项时按成功结束
        if (pendingItems.isEmpty()) {
            finishWithSuccess();
            return;
        }

        if (inProcess) {
            // The dialog is given the pending count; only its confirm action cancels, so
            // dismissing it any other way leaves the screen open.
            new ConfirmDialog(this, pendingItems.size(), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    cancelAndFinish();
                }
            }).show();
        } else {
            // Outside in-process mode, closing with items still pending cancels at once, without
            // asking.
            cancelAndFinish();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so it also drops a listener registered for a screen that never reported.
     */
    public static void clearResultListener() {
        resultListener = null;
    }

    /**
     * Replaces any earlier listener, since only one is held for all instances.
     */
    public static void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    public interface ResultListener {
        void onResult(boolean success);
    }

}
