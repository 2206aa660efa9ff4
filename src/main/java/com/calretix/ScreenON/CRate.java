package com.calretix.ScreenON;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

/**
 * The rating prompt. Launches are counted in PrefsUtil; from RATE_LAUNCH_COUNT on, each launch
 * shows the prompt until the user picks rate.
 */
public class CRate {
    private static final int RATE_LAUNCH_COUNT = 5;

    public static void checkRate(Activity activity) {
        if (PrefsUtil.getBoolean(activity, "rate_done", false)) return;
        int launchCount = PrefsUtil.getInt(activity, "rate_launch_count", 0) + 1;
        PrefsUtil.saveInt(activity, "rate_launch_count", launchCount);
        if (launchCount < RATE_LAUNCH_COUNT) return;

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
        alert_confirm.setMessage(activity.getResources().getString(R.string.s_rate_notice));
        // Later only closes the dialog, so the prompt comes back at the next launch.
        alert_confirm.setNegativeButton(activity.getResources().getString(R.string.s_later), (dialogInterface, i) -> {

        });
        alert_confirm.setPositiveButton(activity.getResources().getString(R.string.s_rate), (dialogInterface, i) -> {
            PrefsUtil.saveBoolean(activity, "rate_done", true);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        });
        alert_confirm.show();
    }
}
