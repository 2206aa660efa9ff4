/*
 * Receives two custom actions: ACTION_ADD_VIEW calls Common.addView and ACTION_REMOVE_VIEW calls
 * Common.removeView, each with the receiving context. An intent has one action, so at most one of
 * the two independent checks matches.
 */
package com.calretix.ScreenON;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ViewReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.calretix.ACTION_ADD_VIEW".equals(intent.getAction())) {
            Common.addView(context);
            Log.d("ViewReceiver=====", "ACTION_ADD_VIEW");
        }
        if ("com.calretix.ACTION_REMOVE_VIEW".equals(intent.getAction())) {
            Common.removeView(context);
            Log.d("ViewReceiver=====", "ACTION_REMOVE_VIEW");
        }
    }
}
