package com.calretix.ScreenON;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Timer mode: the screen stays on until end_time, when an alarm asks ViewReceiver to remove the
 * overlay.
 */
public class serviceTimer {
    public static void onStartCommand(Context context) {
        long endTime = PrefsUtil.getLong(context, Common.KEY_END_TIME, -1L);
        // A passed or missing end time starts nothing.
        if (endTime <= System.currentTimeMillis()) return;
        Common.addViewReceiver(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTime, removeViewIntent(context));
    }

    public static void onDestroy(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(removeViewIntent(context));
        Common.removeViewReceiver(context);
    }

    /**
     * The same request code and intent each time, so a new alarm replaces the old one and cancel
     * finds it.
     */
    private static PendingIntent removeViewIntent(Context context) {
        Intent intent = new Intent("com.calretix.ACTION_REMOVE_VIEW");
        intent.setPackage(context.getApplicationContext().getPackageName());
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
