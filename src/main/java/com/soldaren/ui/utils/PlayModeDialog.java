/*
 * Dialog for choosing the play mode and a sleep timer. onCreate checks the radio buttons that
 * match the current SleepTimerManager mode and the service's play mode, then attaches change
 * listeners. Play-mode changes go to the bound service, timer changes start or cancel
 * SleepTimerManager, and both send an analytics event. While the dialog is open, countDownListener
 * writes the remaining time into countdownText, and cancel or dismiss unregisters it.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.XRadioGroup;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import com.soldaren.ringtone.kernel.Logger;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PlayModeDialog extends BaseDialog {
    private static final String TAG = "PlayModeDialog";
    private RadioGroup playModeGroup;
    private TextView countdownText;
    private XRadioGroup timerGroup;
    private PlayerService.PlayMode playMode;

    public PlayModeDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Registered with SleepTimerManager in onCreate. It is removed on cancel and on dismiss, so it
     * never updates text after the dialog goes away.
     */
    private SleepTimerManager.TimerListener countDownListener = new SleepTimerManager.TimerListener() {
        @Override
        public void onTick(long time) {
            // Converts milliseconds to zero-padded mm:ss. For 754000 that is 12 minutes and
            // (754000 − 720000) / 1000 = 34 seconds, shown as "12:34". Minutes are not capped, so
            // 100 or more prints three digits.
            long minite = time / (60 * 1000);
            long second = (time - minite * 60 * 1000) / 1000;
            String text = new DecimalFormat("00").format(minite) + ":" + new DecimalFormat("00").format(second);
            countdownText.setText(text);
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_mode_layout);
        countdownText = this.findViewById(R.id.tv_countdown);
        playModeGroup = findViewById(R.id.rg_play_mode);
        timerGroup = findViewById(R.id.rg_timer);

        // Registering at creation lets a timer that is already running keep the countdown text
        // current.
        SleepTimerManager.getInstance().addListener(countDownListener);
        SleepTimerManager.TimerMode currentMode = SleepTimerManager.getInstance().getMode();
        // Any other mode value leaves no timer button checked.
        switch (currentMode) {
            case close:
                timerGroup.check(R.id.timer_close);
                break;
            case minite15:
                timerGroup.check(R.id.timer_15m);
                break;
            case minite30:
                timerGroup.check(R.id.timer_30m);
                break;
            case minite45:
                timerGroup.check(R.id.timer_45m);
                break;
        }

        PlayerService service = PlayerManager.getInstance().getService();
        // Defaults to circle when no service is bound, so the circle button is checked.
        playMode = PlayerService.PlayMode.circle;
        if (service != null) {
            playMode = service.getPlayMode();
        }
        // The groups are checked before their listeners are attached, so setting the initial state
        // fires no toast, service call, timer start or analytics event.
        if (playMode == PlayerService.PlayMode.circle) {
            playModeGroup.check(R.id.play_circle);
        } else if (playMode == PlayerService.PlayMode.one_circle) {
            playModeGroup.check(R.id.play_one_circle);
        } else {
            playModeGroup.check(R.id.play_random);
        }

        playModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This local shadows the field and only names the chosen mode for the analytics
                // event; the field keeps the value read in onCreate.
                PlayerService.PlayMode playMode;
                PlayerService boundService = PlayerManager.getInstance().getService();
                // The service is updated only if it is bound, but the toast and the event are sent
                // either way.
                if(checkedId == R.id.play_circle){
                    if (boundService != null) boundService.setPlayMode(PlayerService.PlayMode.circle);
                    ToastUtils.show("顺序播放");
                    playMode = PlayerService.PlayMode.circle;
                }else if(checkedId == R.id.play_one_circle){
                    if (boundService != null) boundService.setPlayMode(PlayerService.PlayMode.one_circle);
                    ToastUtils.show("单首循环");
                    playMode = PlayerService.PlayMode.one_circle;
                }else{
                    if (boundService != null) boundService.setPlayMode(PlayerService.PlayMode.random);
                    ToastUtils.show("随机播放");
                    playMode = PlayerService.PlayMode.random;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("mode", playMode.toString());
                MobclickAgent.onEvent(RingDDApp.getInstance(),"click_play_controller_mode", map);
            }
        });

        timerGroup.setOnCheckedChangeListener(new XRadioGroup.OnRadioCheckedListener() {
            @Override
            public void onCheckedChanged2(XRadioGroup group, int checkedId) {
                String time = "";
                // The listener is added again on every selection, before the timer is started or
                // cancelled.
                SleepTimerManager.getInstance().addListener(countDownListener);
                switch (checkedId) {
                    // Closing hides the countdown and cancels the timer. Each timer option shows
                    // the countdown and starts the matching SleepTimerManager mode.
                    case R.id.timer_close:
                        countdownText.setVisibility(View.INVISIBLE);
                        SleepTimerManager.getInstance().cancel();
                        time = "close";
                        break;
                    case R.id.timer_15m:
                        countdownText.setVisibility(View.VISIBLE);
                        ToastUtils.show("设置成功，将于15分钟后停止播放");
                        SleepTimerManager.getInstance().start(SleepTimerManager.TimerMode.minite15);
                        time = "15m";
                        break;
                    case R.id.timer_30m:
                        countdownText.setVisibility(View.VISIBLE);
                        ToastUtils.show("设置成功，将于30分钟后停止播放");
                        SleepTimerManager.getInstance().start(SleepTimerManager.TimerMode.minite30);
                        time = "30m";
                        break;
                    case R.id.timer_45m:
                        countdownText.setVisibility(View.VISIBLE);
                        ToastUtils.show("设置成功，将于45分钟后停止播放");
                        SleepTimerManager.getInstance().start(SleepTimerManager.TimerMode.minite45);
                        time = "45m";
                        break;
                }


                // time stays empty if the checked id matches no case, and the event is still sent.
                HashMap<String, String> map = new HashMap<>();
                map.put("time", time);
                MobclickAgent.onEvent(RingDDApp.getInstance(),"click_play_count_down_timer", map);
                Logger.log(TAG, "click count down timer, time:" + time);
            }
        });


        // Cancelling a Dialog also dismisses it, so on a cancel both listeners run and each
        // removes the same listener.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                Logger.log(TAG, "oncancel");
                SleepTimerManager.getInstance().removeListener(countDownListener);
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                Logger.log(TAG, "ondismiss");
                SleepTimerManager.getInstance().removeListener(countDownListener);
            }
        });

    }
}
