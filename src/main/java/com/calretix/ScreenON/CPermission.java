package com.calretix.ScreenON;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The notification permission of API 33 and up: the request, and the dialog shown when it is
 * refused.
 */
public class CPermission {
    /**
     * Asks with request code 1, which MainActivity.onRequestPermissionsResult handles.
     */
    public static void checkMPermission(MainActivity activity) {
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    /**
     * Says why notifications are needed. Its button opens this app's notification settings.
     */
    public static Dialog createDialog(int id, MainActivity activity) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
        alert_confirm.setMessage(activity.getResources().getString(R.string.s_notification_notice));
        alert_confirm.setNegativeButton(activity.getResources().getString(android.R.string.cancel), (dialogInterface, i) -> {

        });
        alert_confirm.setPositiveButton(activity.getResources().getString(R.string.s_open_settings), (dialogInterface, i) -> {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        });
        return alert_confirm.create();
    }
}
