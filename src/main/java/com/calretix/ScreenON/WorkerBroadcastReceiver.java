/*
 * On ACTION_SHOW_ACTIVITY, reads four autorun flags from PrefsUtil and tries the matching service
 * starts in a fixed order: USB, power, always, then timer. A view already held in myApp.vw blocks
 * all four. Each start runs in its own try block, so an exception is logged and the next mode is
 * still checked.
 */
package com.calretix.ScreenON;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class WorkerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.calretix.ACTION_SHOW_ACTIVITY".equals(intent.getAction()))  {
            boolean b_USBYN = PrefsUtil.getBoolean(context, "b_autoRunUSBYN", false);
            boolean b_PowerYN = PrefsUtil.getBoolean(context, "b_autoRunPowerYN", false);
            boolean b_AlwaysYN = PrefsUtil.getBoolean(context, "b_autoRunAlwaysYN", false);
            boolean b_TimerYN = PrefsUtil.getBoolean(context, "b_autoRunTimerYN", false);

            // The cast needs the application object to be MyApplication; otherwise it throws
            // ClassCastException before any mode is tried.
            MyApplication myApp = (MyApplication)(context.getApplicationContext());
            Log.d("WorkerBroadcastReceiver", "serviceAlways.vw == " + myApp.vw);
            // myApp.vw is read again before each mode. If one start sets it, the later modes in
            // this call are skipped.
            if (b_USBYN && myApp.vw == null) {
                // registerReceiver with a null receiver registers nothing and returns the last
                // sticky ACTION_BATTERY_CHANGED intent, which carries the current plug state.
                Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // EXTRA_PLUGGED is -1 when missing, 0 on battery, and otherwise the plug type.
                // Only USB starts serviceUSB; AC or wireless charging does not.
                int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                    try {
                        serviceUSB.onStartCommand(context.getApplicationContext());
                        Log.d("AlarmReceiver", "serviceUSB 메소드가 호출되었습니다.");
                    } catch(Exception err) {
                        Log.d("AlarmReceiver Error", "serviceUSB err" + err.toString());
                    }
                }
            }

            // Unlike the USB mode, the power mode checks no plug state here; it depends only on
            // its flag and on myApp.vw.
            if (b_PowerYN && myApp.vw == null) {
                try {
                    servicePower.onStartCommand(context.getApplicationContext());
                    Log.d("AlarmReceiver", "servicePower 메소드가 호출되었습니다.");
                } catch(Exception err) {
                    Log.d("AlarmReceiver Error", "servicePower err" + err.toString());
                }
            }

            if (b_AlwaysYN && myApp.vw == null) {
                try {
                    serviceAlways.onStartCommand(context.getApplicationContext());
                    Log.d("AlarmReceiver", "serviceAlways 메소드가 호출되었습니다.");
                } catch(Exception err) {
                    Log.d("AlarmReceiver Error", "serviceAlways err" + err.toString());
                }
            }

            if (b_TimerYN && myApp.vw == null) {
                try {
                    serviceTimer.onStartCommand(context.getApplicationContext());
                    Log.d("AlarmReceiver", "serviceTimer 메소드가 호출되었습니다.");
                } catch(Exception err) {
                    Log.d("AlarmReceiver Error", "serviceTimer err" + err.toString());
                }
            }
        }
    }
}
