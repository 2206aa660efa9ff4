/*
 * Reacts to power connect and disconnect broadcasts only when b_autoRunPowerYN is on. It cancels
 * all WorkManager work, turns servicePower's screen-stay-on state on for a connect and off for a
 * disconnect, and sets Common.powerRun on a connect. It then posts ongoing notification id 1 on
 * the ScreenOn channel, with a title and icon chosen by the action, and a tap on it goes to
 * NotificationClickReceiver. receiverUSB uses the same id and channel, so the later of the two
 * notices replaces the other.
 */
package com.calretix.ScreenON;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;

public class receiverPower extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean b_autoRunPowerYN = PrefsUtil.getBoolean(context, "b_autoRunPowerYN", false);
        // With the preference off, nothing else is touched: not the screen state, the work queue
        // or the notification.
        if (!b_autoRunPowerYN) return;
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // b_autoRunPowerYN is known to be true here, so powerRun always ends up true on a
            // connect; a disconnect leaves it unchanged.
            Common.powerRun = false;
            if (b_autoRunPowerYN) Common.powerRun = true;
        }
        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
        // Cancels every work request enqueued for the app, including any that run MyWorker, which
        // sends ACTION_SHOW_ACTIVITY.
        workManager.cancelAllWork();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // 화면 켜짐 유지 기능을 활성화한다.
            servicePower.screenStayOnOff(context.getApplicationContext(), true);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            // 화면 켜짐 유지 기능을 비활성화한다.
            servicePower.screenStayOnOff(context.getApplicationContext(), false);
        }
        // The notification is posted for any action that gets this far, not only connect and
        // disconnect.
        alertPower(intent, context);
    }

    private void alertPower(Intent intent, Context context)
    {
        String title = "";
        int smallIcon = 0;
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            title = context.getResources().getString(R.string.spconnected);
            smallIcon = R.drawable.ic_brightness_high_black_24dp;
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            title = context.getResources().getString(R.string.spunconnected);
            smallIcon = R.drawable.ic_brightness_4_black_24dp;
        } else {
            // For any other action the title stays empty and only the sunny icon tells it apart.
            smallIcon = R.drawable.ic_wb_sunny_black_24dp;
        }

        Intent notifyIntent = new Intent(context, NotificationClickReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent shared with receiverUSB.
        // FLAG_IMMUTABLE is mandatory for PendingIntents from API 31.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final String sscont = context.getResources().getString(R.string.sscont);
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = context.getApplicationContext().getResources().getString(R.string.title_activity_main);

        NotificationCompat.Builder mBuilder = null;
        final String NOTIFICATION_CHANNEL_ID = "ScreenOn";
        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not change its importance, so IMPORTANCE_LOW (no sound) is fixed once the channel
        // exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence channelName = "ScreenOn";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mManager.createNotificationChannel(mChannel);

            mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder.setSmallIcon(smallIcon);//statusbar icon
        mBuilder.setTicker(ticker);
        mBuilder.setContentTitle(title);//title
        Log.d("receiverPower---", title);
        mBuilder.setContentText(sscont);//text
        mBuilder.setWhen(System.currentTimeMillis());//when
        mBuilder.setContentIntent(pendingIntent);
        // An ongoing notification cannot be swiped away; it stays until the next notify with id 1
        // replaces it or it is cancelled.
        mBuilder.setOngoing(true);
        mManager.notify(1, mBuilder.build());
    }
}
