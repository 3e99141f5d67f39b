/*
 * Dialog for the sleep timer, with choices to close it or stop playback after 15, 30 or 45
 * minutes. On create it highlights the SleepTimerManager mode currently set and subscribes a tick
 * listener. That listener rewrites the tip text with the remaining time as mm:ss in green. A click
 * applies the choice, logs an analytics event and cancels the dialog. The cancel and dismiss
 * listeners unsubscribe the tick listener.
 */
package com.soldaren.ui.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseDialog;
import com.soldaren.ui.utils.SleepTimerManager;
import com.soldaren.util.widget.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

class SleepTimerDialog extends BaseDialog implements View.OnClickListener {

    private TextView timingTip;
    /**
     * One instance per dialog, so the same object is added in onCreate and removed on cancel or
     * dismiss.
     */
    private SleepTimerManager.TimerListener timingListener;
    public SleepTimerDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
        timingListener = new SleepTimerManager.TimerListener() {
            @Override
            public void onTick(long l) {
                // l is split as milliseconds: l = 125000 gives minute 2 and seconds (125000 -
                // 120000) / 1000 = 5, shown as "02:05". Pattern "00" pads to at least two digits,
                // so 100 minutes or more print three.
                long minute = l/60000L;
                long seconds = (l - ((int) minute)*60000L)/1000;

                String timeText = new DecimalFormat("00").format(minute) + ":"
                        + new DecimalFormat("00").format(seconds);

                String tipText = getContext().getString(R.string.duo_player_timing_dialog_tip_timing,timeText);

                // timingTip is bound in onCreate before the listener is added, so ticks never see
                // it null.
                timingTip.setText(buildTipText(timeText,tipText));
            }

            @Override
            public void onFinish() {

            }
        };
    }

    @SuppressWarnings({"ConstantConditions"})
    private SpannableStringBuilder buildTipText(String timeText, String tipText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(tipText);

        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.text_green)),
                0,timeText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return builder;
    }

    @Override
    public void onClick(View v) {
        // An id outside the four buttons leaves this initial value, yet still logs the event and
        // cancels.
        String mTime = "";
        switch (v.getId()){
            case R.id.closeButton:
                // Closing cancels the timer with no toast.
                SleepTimerManager.getInstance().cancel();
                mTime = "close";
                break;
            case R.id.fifteenButton:
                ToastUtils.show("设置成功，将于15分钟后停止播放");
                // The 30 and 45 minute cases below follow the same pattern: toast, start with the
                // matching mode, record a label.
                SleepTimerManager.getInstance().start(SleepTimerManager.TimerMode.minite15);
                mTime = "15m";
                break;
            case R.id.thirtyButton:
                ToastUtils.show("设置成功，将于30分钟后停止播放");
                SleepTimerManager.getInstance().start(SleepTimerManager.TimerMode.minite30);
                mTime = "30m";
                break;
            case R.id.fortyFiveButton:
                ToastUtils.show("设置成功，将于45分钟后停止播放");
                SleepTimerManager.getInstance().start(SleepTimerManager.TimerMode.minite45);
                mTime = "45m";
                break;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("time", mTime);
        // Sends the Umeng event with the chosen label ("close", "15m", "30m" or "45m") under key
        // "time".
        MobclickAgent.onEvent(RingDDApp.getContext(), "click_play_count_down_timer", map);

        // Android's cancel fires the cancel listener and then dismisses, so the tick listener is
        // removed.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_timing);

        timingTip = (TextView) findViewById(R.id.timingTip);
        findViewById(R.id.closeButton).setOnClickListener(this);
        findViewById(R.id.fifteenButton).setOnClickListener(this);
        findViewById(R.id.thirtyButton).setOnClickListener(this);
        findViewById(R.id.fortyFiveButton).setOnClickListener(this);

        TextView closeText = (TextView) findViewById(R.id.closeText);
        ImageView closeIcon = (ImageView) findViewById(R.id.closeIcon);
        TextView fifteenText = (TextView) findViewById(R.id.fifteenText);
        ImageView fifteenIcon = (ImageView) findViewById(R.id.fifteenIcon);
        TextView thirtyText = (TextView) findViewById(R.id.thirtyText);
        ImageView thirtyIcon = (ImageView) findViewById(R.id.thirtyIcon);
        TextView fortyFiveText = (TextView) findViewById(R.id.fortyFiveText);
        ImageView fortyFiveIcon = (ImageView) findViewById(R.id.fortyFiveIcon);

        // Added only after timingTip is found, so the first tick can update it.
        SleepTimerManager.getInstance().addListener(timingListener);

        SleepTimerManager.TimerMode mode = SleepTimerManager.getInstance().getMode();
        // Only the current mode's row is marked: green text and a visible icon. The other rows
        // keep their layout defaults.
        switch (mode){
            case close:
                closeText.setTextColor(ContextCompat.getColor(getContext(),R.color.text_green));
                closeIcon.setVisibility(View.VISIBLE);
                break;
            case minite15:
                fifteenText.setTextColor(ContextCompat.getColor(getContext(),R.color.text_green));
                fifteenIcon.setVisibility(View.VISIBLE);
                break;
            case minite30:
                thirtyText.setTextColor(ContextCompat.getColor(getContext(),R.color.text_green));
                thirtyIcon.setVisibility(View.VISIBLE);
                break;
            case minite45:
                fortyFiveText.setTextColor(ContextCompat.getColor(getContext(),R.color.text_green));
                fortyFiveIcon.setVisibility(View.VISIBLE);
                break;
        }

        // Both paths unsubscribe, since dismiss can happen without cancel. On cancel both
        // listeners run, so removeListener is called twice.
        setOnCancelListener(dialog -> SleepTimerManager.getInstance().removeListener(timingListener));
        setOnDismissListener(dialog -> SleepTimerManager.getInstance().removeListener(timingListener));
    }
}
