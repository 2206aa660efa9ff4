/*
 * Responds to a broadcast by reading three stored Y/N auto-run preferences and starting the
 * matching USB, power or always-on service for each one set to "Y" while myApp.vw is null. Two
 * public helpers that onReceive does not call bring MainActivity forward: one needs overlay
 * permission and sets Common.typeMini first, the other adds a boolean extra.
 */
package com.calretix.ScreenON;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startAutoRunModes(context);

    }
    private void startAutoRunModes(Context context){
        String autoRunUSBYN = PrefsUtil.getString(context, "autoRunUSBYN","N");
        String autoRunPowerYN = PrefsUtil.getString(context, "autoRunPowerYN","N");
        String autoRunAlwaysYN = PrefsUtil.getString(context, "autoRunAlwaysYN","N");

        // These null guards stop the equals calls below from throwing if PrefsUtil returns null
        // despite the "N" default.
        if (autoRunUSBYN == null) autoRunUSBYN = "N";
        if (autoRunPowerYN == null) autoRunPowerYN = "N";
        if (autoRunAlwaysYN == null) autoRunAlwaysYN = "N";

        // This cast throws ClassCastException unless the application class is MyApplication.
        MyApplication myApp = (MyApplication) context.getApplicationContext();
        // Start each enabled service only while no overlay view exists
        if(autoRunUSBYN.equals("Y") && myApp.vw == null) {
            // The service is driven through a direct static call with the application context, not
            // through startService.
            serviceUSB.onStartCommand(context.getApplicationContext());
            Log.d("AlarmReceiver", "serviceUSB 메소드가 호출되었습니다.");
        }

        if(autoRunPowerYN.equals("Y") && myApp.vw == null) {
            servicePower.onStartCommand(context.getApplicationContext());
            Log.d("AlarmReceiver", "servicePower 메소드가 호출되었습니다.");
        }
        if(autoRunAlwaysYN.equals("Y") && myApp.vw == null) {
            serviceAlways.onStartCommand(context.getApplicationContext());
            Log.d("AlarmReceiver", "serviceAlways 메소드가 호출되었습니다.");
        }


    }

    public void viewMainMin(Context context) {

        // Without overlay permission the method returns without doing anything.
        if (Settings.canDrawOverlays(context)) {
            Common.typeMini = "setImgGone";
            Intent miniIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver context is not an activity; CLEAR_TOP with
            // SINGLE_TOP reuses an existing MainActivity instead of stacking another.
            miniIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(miniIntent);

        }

    }

    public void startMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity must read this key with the same spelling, "destory_key".
        intent.putExtra("destory_key", true);
        context.startActivity(intent);
    }
}
