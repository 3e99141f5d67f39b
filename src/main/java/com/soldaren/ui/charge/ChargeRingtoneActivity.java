/*
 * Shows the charge-ringtone screen: a list of ringtones with a header view, and a switch that
 * turns the charge ringtone on or off. The switch's starting state is read from DuoChargeReceiver,
 * and toggling it writes back through the same class. An observer registered in onCreate keeps the
 * switch and its label in sync with changes published under OBSERVER_CHARGE_RINGTONE_ENABLE. The
 * observer is detached in onDestroy.
 */
package com.soldaren.ui.charge;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.bean.ListType;
import com.soldaren.charge.DuoChargeReceiver;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.AdConfig;
import com.soldaren.util.DeviceUtils;

import com.soldaren.data.list.DataList;
import framework.lib.observer.callback.ChargeSwitchObserver;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;

/**
 * 充电铃声界面
 */

public class ChargeRingtoneActivity extends SwipeBackActivity {
    private TextView chargeSwitchText;
    private Switch chargeSwitch; // 充电铃声开关
    /**
     * Builds the list fragment from argument flags, a data list and a header, then places it in
     * fragmentContain. It must run after setContentView, because that container comes from the
     * activity layout.
     */
    private void addRingtoneListFragment() {

        View headView = createHeaderView();

        DDListFragment ddListFragment = new DDListFragment();
        Bundle args = new Bundle();
        // 不支持下拉刷新
        args.putBoolean("support_pull_refresh", false);
        args.putBoolean("support_play_controller", true);
        args.putBoolean("support_quick_top", true);
        // The feed-ad flag is read once, when the fragment is built, so a later change to AdConfig
        // does not reach this screen.
        args.putBoolean("support_feed_ad", AdConfig.isFeedAdEnabled());

        args.putString("adapter_type", "ring_list_adapter");

        DataList ringList;
        ringList = new DataList(ListType.LIST_TYPE.list_ring_tag, "-5", false, "");

        ddListFragment.setArguments(args);
        ddListFragment.setPlayList(ringList);
        ddListFragment.addHeader(headView);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContain, ddListFragment);
        // Unlike commit(), this does not throw if the activity state is already saved, but the
        // change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // Called right after the commit, which runs asynchronously, so the fragment may not be
        // attached yet.
        ddListFragment.setUserVisibleHint(true);
    }

    private View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent means the root's layout params are not resolved against any
        // container.
        View headView = inflater.inflate(R.layout.layout_head_charge_ringtone, null);
        return headView;
    }

    private void initViews(){
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());

        chargeSwitch = findViewById(R.id.switchButton);
        chargeSwitchText = findViewById(R.id.switchText);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not write the setting back.
        boolean isOn = DuoChargeReceiver.isChargeRingtoneEnable(this);
        chargeSwitch.setChecked(isOn);
        chargeSwitchText.setText(isOn ? "充电音开启" : "充电音关闭");
        // The listener only stores the new value and does not change the label; the label is
        // updated in initViews and in the observer.
        chargeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            DuoChargeReceiver.setChargeRingtoneEnable(this, isChecked);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);

        // Android M 及以上使用亮色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DeviceUtils.isDarkMode(this)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_charge_ringtone);
        addRingtoneListFragment();
        // Must follow setContentView, because findViewById needs the inflated layout.
        initViews();
        // Attached after initViews because the observer uses chargeSwitch and chargeSwitchText,
        // which are null before that call.
        ObserverManager.getInstance().attach(ObserverType.OBSERVER_CHARGE_RINGTONE_ENABLE, mChargeStateObserver);
    }

    private ChargeSwitchObserver mChargeStateObserver = enable -> {
        chargeSwitch.setChecked(enable);
        chargeSwitchText.setText(enable ? "充电音开启" : "充电音关闭");
    };

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops callbacks from reaching the views of a finished
        // activity.
        ObserverManager.getInstance().detach(ObserverType.OBSERVER_CHARGE_RINGTONE_ENABLE, mChargeStateObserver);
        super.onDestroy();
    }
}
