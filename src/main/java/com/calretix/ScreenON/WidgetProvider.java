/*
 * Home-screen widget whose only behavior is opening MainActivity when tapped. While at least one
 * widget exists, a repeating RTC alarm sends ACTION_UPDATE_WIDGET every minute. Every broadcast
 * the provider receives, that one included, rebinds the click PendingIntent on all of its widgets.
 * A tap sends WIDGET_CLICKED back to this provider, which then starts MainActivity in a new task.
 */
package com.calretix.ScreenON;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * This is not a widget framework action, so super.onReceive ignores it and only the refresh
     * loop in onReceive acts on it.
     */
    private static final String ACTION_UPDATE_WIDGET = "ACTION_UPDATE_WIDGET";
    /**
     * 1 minute becomes 60000 ms in setupAlarm. Repeating RTC alarms can be batched and do not wake
     * the device, so firings may come late.
     */
    private static final int UPDATE_INTERVAL_MINUTES = 1; // 업데이트 주기 (분 단위)

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance of the widget is added, and onDisabled runs when
        // the last one is removed, so one alarm covers all instances.
        setupAlarm(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        cancelAlarm(context);
    }

    private void setupAlarm(Context context) {
        // setupAlarm and cancelAlarm build equal intents and PendingIntents (same component,
        // action and request code 0), which is what lets cancel match the alarm.
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(ACTION_UPDATE_WIDGET);

        // FLAG_IMMUTABLE 플래그 사용
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing is due immediately, at the current time.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                UPDATE_INTERVAL_MINUTES * 60000L, pendingIntent);
    }

    private void cancelAlarm(Context context) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(ACTION_UPDATE_WIDGET);

        // FLAG_IMMUTABLE 플래그 사용
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    public static String WIDGET_CLICKED = "widget_clicked";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 위젯 업데이트 로직 작성
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled, so an APPWIDGET_UPDATE refreshes every widget twice: once there and once in
        // the loop below.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        // 클릭 이벤트 처리
        if (WIDGET_CLICKED.equals(intent.getAction())) {
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // A receiver has no task of its own, so starting an activity from it needs NEW_TASK.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivityIntent);
        }
    }

    /**
     * Only rebinds the click. Every widget gets the same PendingIntent (request code 0, no widget
     * id), which works because a tap opens the same screen whichever widget sent it.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // 위젯 정보 업데이트 및 클릭 이벤트 처리

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(WIDGET_CLICKED);

        // FLAG_IMMUTABLE 플래그 사용
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget, pendingIntent);

        // 위젯 업데이트
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
