package com.soldaren.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Xml;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.service.AlarmReceiver;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * The app's own push: PushService hands it the push XML that it fetched, and each message not
 * shown before becomes a notification whose tap opens WelcomeActivity with the message's
 * action and para (as a push of the push SDK does, PushLaunchActivity). The XML:
 * {@code <push interval="min" sleep="h"><item id="" title="" content="" action="" para=""/></push>};
 * interval and sleep become PushService's check_msg_interval and push_sleep_hour.
 */
public class PushManager {
    public static final String ALARM_ACTION = "com.soldaren.alarm.action";

    public interface PushCallback {
        void onIntOne(int message);

        void onIntTwo(int message);

        void onBoolean(boolean message);

        void onString(String message);

        void onEmpty();
    }

    private final Context context;
    private final PushCallback callback;

    private PushManager(Context context, PushCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static PushManager create(Context context, PushCallback callback) {
        return new PushManager(context, callback);
    }

    /** Sets the alarm that wakes PushService (through AlarmReceiver) every check_msg_interval. */
    public static void startAlarm(Context context) {
        Intent intent = new Intent(ALARM_ACTION).setClass(context, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        long interval = PrefsUtils.getInt(context, "check_msg_interval", 240) * 60 * 1000L;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pi);
    }

    public void handleXml(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int lastId = PrefsUtils.getInt(context, "push_last_id", 0);
        int shown = 0;
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if ("push".equals(parser.getName())) {
                int interval = DateUtils2.parseInt(parser.getAttributeValue(null, "interval"), 0);
                int sleep = DateUtils2.parseInt(parser.getAttributeValue(null, "sleep"), 0);
                if (interval > 0) {
                    PrefsUtils.putInt(context, "check_msg_interval", interval);
                }
                if (sleep > 0) {
                    PrefsUtils.putInt(context, "push_sleep_hour", sleep);
                }
            } else if ("item".equals(parser.getName())) {
                int id = DateUtils2.parseInt(parser.getAttributeValue(null, "id"), 0);
                if (id <= lastId) {
                    continue;
                }
                String title = parser.getAttributeValue(null, "title");
                notify(id, title, parser.getAttributeValue(null, "content"),
                        parser.getAttributeValue(null, "action"), parser.getAttributeValue(null, "para"));
                PrefsUtils.putInt(context, "push_last_id", Math.max(id, PrefsUtils.getInt(context, "push_last_id", 0)));
                shown++;
                callback.onString(title);
            }
        }
        if (shown == 0) {
            callback.onEmpty();
        } else {
            PrefsUtils.putLong(context, "push_success_time", System.currentTimeMillis());
        }
    }

    private void notify(int id, String title, String content, String action, String para) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("para", para);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.melnodex_icon);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pi);
        builder.setAutoCancel(true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }
}
