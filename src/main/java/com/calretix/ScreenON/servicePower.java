/*
 * Reads the battery state once at start and attaches the overlay through Common only if the device
 * is charging or full; stopping detaches it the same way as a disconnect.
 */
package com.calretix.ScreenON;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Power mode: the screen stays on while the device charges. receiverPower switches it at each
 * charger connect and disconnect.
 */
public class servicePower {
    public static void onStartCommand(Context context) {
        // A null receiver just returns the last sticky battery broadcast without registering
        // anything; a missing status becomes -1 and counts as not charging.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery still on the charger counts as charging.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        screenStayOnOff(context, isCharging);
    }

    public static void onDestroy(Context context) {
        screenStayOnOff(context, false);
    }

    public static void screenStayOnOff(Context context, boolean on) {
        if (on) {
            Common.addViewReceiver(context);
        } else {
            Common.removeViewReceiver(context);
        }
    }
}
