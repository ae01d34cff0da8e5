/*
 * Shows local notifications through one broadcast receiver: notifyByAlarmByReceiver sends it the
 * NotifyObject at once, and notifyByAlarm has AlarmManager send it at firstTime. Both wrap the
 * object in the same explicit intent. The receiver builds the notification on the "push" channel,
 * and a tap opens activityClass with param as the "param" extra. The object's type, cast to int,
 * is both request code and notification id, so a later object of the same type replaces the
 * pending alarm and the shown notification.
 */
package com.cj.module_base.util;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cj.module_base.bean.NotifyObject;

/**
 * Local notifications: shown now or at their firstTime, by the receiver below; a tap opens the
 * notification's screen with its param.
 */
public class NotificationUtil {
    /**
     * Serves as both the channel id and its user-visible name.
     */
    private static final String CHANNEL = "push";

    /** Shows the notification now. */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject notifyObject) {
        context.sendBroadcast(intent(context, notifyObject));
    }

    /** Shows the notification at its firstTime. */
    public static void notifyByAlarm(Context context, NotifyObject notifyObject) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // firstTime is wall-clock ms, and RTC_WAKEUP wakes the device for it; FLAG_UPDATE_CURRENT
        // puts the newest object's extras into an existing pending intent of the same type.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notifyObject.firstTime, PendingIntent.getBroadcast(context,
                (int) notifyObject.type, intent(context, notifyObject), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private static Intent intent(Context context, NotifyObject notifyObject) {
        return new Intent(context, AlarmReceiver.class).putExtra("notify", notifyObject);
    }

    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast to this receiver must carry the "notify" extra that intent() puts.
            NotifyObject notifyObject = (NotifyObject) intent.getSerializableExtra("notify");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android O on; creating the same id again does not make a second
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent open = new Intent(context, notifyObject.activityClass).putExtra("param", notifyObject.param);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(notifyObject.icon)
                    .setContentTitle(notifyObject.title)
                    .setContentText(notifyObject.content)
                    .setSubText(notifyObject.subText)
                    .setSilent(!notifyObject.pushVolumeSwitch)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, (int) notifyObject.type, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.notify((int) notifyObject.type, builder.build());
        }
    }
}
