/*
 * Handles a tap on the ongoing notifications posted by receiverPower and receiverUSB: it stores
 * isNoBack as true in PrefsUtil and then brings MainActivity forward.
 */
package com.calretix.ScreenON;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationClickReceiver---", "start");
        // 앱을 실행하는 코드
        Intent activityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP with
        // CLEAR_TOP reuses a running MainActivity and removes the activities above it, rather than
        // stacking a new copy.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("destory_key", false);
        // PrefsUtil.saveBoolean uses commit, so the flag is on disk before MainActivity starts and
        // reads it.
        PrefsUtil.saveBoolean(context, "isNoBack", true);

        context.startActivity(activityIntent);

    }
}
