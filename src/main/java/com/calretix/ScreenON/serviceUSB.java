package com.calretix.ScreenON;

import android.content.Context;

/**
 * USB mode: the callers check the USB connection first, so starting only attaches the overlay.
 */
public class serviceUSB {
    public static void onStartCommand(Context context) {
        Common.addViewReceiver(context);
    }

    public static void onDestroy(Context context) {
        Common.removeViewReceiver(context);
    }
}
