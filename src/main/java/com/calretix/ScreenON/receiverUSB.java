/*
 * Reacts to the USB_STATE broadcast only when b_autoRunUSBYN is on. It cancels all WorkManager
 * work, stops serviceUSB, and starts it again only if the "connected" extra is true. It then sets
 * Common.usbRun and posts notification id 1 on the same ScreenOn channel that receiverPower uses,
 * replacing whichever notice was there. The power and always flags are read here only for logging.
 */
package com.calretix.ScreenON;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;

public class receiverUSB extends BroadcastReceiver {
    // UsbManager의 숨겨진 USB 상태 액션
    private static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        boolean b_autoRunUSBYN = PrefsUtil.getBoolean(context, "b_autoRunUSBYN", false);
        boolean b_autoRunPowerYN = PrefsUtil.getBoolean(context, "b_autoRunPowerYN", false);
        boolean b_autoRunAlwaysYN = PrefsUtil.getBoolean(context, "b_autoRunAlwaysYN", false);

        Log.d("b_autoRunUSBYN---", b_autoRunUSBYN + "");
        Log.d("b_autoRunPowerYN---", b_autoRunPowerYN + "");
        Log.d("b_autoRunAlwaysYN---", b_autoRunAlwaysYN+ "");

        // With the preference off, nothing else happens, not even the work cancellation.
        if (!b_autoRunUSBYN) return;
        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
        workManager.cancelAllWork();

        if (action.equals(ACTION_USB_STATE)) {
            // usbRun is set true here, and nothing in this receiver sets it false, so the alert
            // check below passes on this path.
            if (b_autoRunUSBYN) Common.usbRun = true;
            Bundle bundle = intent.getExtras();
            boolean usbConnected = bundle.getBoolean("connected");
            // serviceUSB is stopped on every state change, so a disconnect leaves it stopped and a
            // connect restarts it from a stopped state.
            serviceUSB.onDestroy(context.getApplicationContext());
            if (usbConnected == true) {
                serviceUSB.onStartCommand(context.getApplicationContext());
            }
            if (Common.usbRun) alertUSB(intent, context);

        }
    }

    private void alertUSB(Intent intent, Context context)
    {
        String title = "";
        int smallIcon = 0;
        String action = intent.getAction();
        boolean usbConnected = false;

        if (action.equals(ACTION_USB_STATE)) {
            Bundle bundle = intent.getExtras();
            // alertUSB reads "connected" from the intent again; on a disconnect it then calls
            // serviceUSB.onDestroy a second time.
            usbConnected = bundle.getBoolean("connected");
            if (usbConnected == true) {
                title = context.getResources().getString(R.string.sconnected);
                smallIcon = R.drawable.ic_brightness_low_black_24dp;
            } else {
                title = context.getResources().getString(R.string.sunconnected);
                serviceUSB.onDestroy(context.getApplicationContext());
                smallIcon = R.drawable.ic_brightness_4_black_24dp;
            }
        } else {
            smallIcon = R.drawable.ic_brightness_high_black_24dp;
        }
        Intent notifyIntent = new Intent(context, NotificationClickReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same sscont text serves as both the ticker and the body.
        String tickerText = context.getResources().getString(R.string.sscont);
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;
        final String NOTIFICATION_CHANNEL_ID = "ScreenOn";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence channelName = "ScreenOn";
            int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mManager.createNotificationChannel(mChannel);

            mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), mChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        mBuilder.setSmallIcon(smallIcon);//statusbar icon
        mBuilder.setTicker(tickerText);
        mBuilder.setWhen(System.currentTimeMillis());//when
        // Only the connected notice is ongoing; the disconnected one can be swiped away. The
        // content intent is set again below for both states, so a tap opens the app either way.
        if (usbConnected) {
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setOngoing(true);
        }
        mBuilder.setContentTitle(title);//title
        mBuilder.setContentText(tickerText);//text
        mBuilder.setContentIntent(pendingIntent);
        Log.d("receiverUSB---", title);
        // Id 1 is shared with receiverPower, so a disconnected notice replaces an ongoing
        // connected one and makes it dismissible.
        mManager.notify(1, mBuilder.build());
    }
}
