package com.calretix.ScreenON;

import android.content.Context;

/**
 * Always mode: the screen stays on for as long as the overlay is attached.
 */
public class serviceAlways {
    public static void onStartCommand(Context context) {
        Common.addViewReceiver(context);
    }

    public static void onDestroy(Context context) {
        Common.removeViewReceiver(context);
    }
}
