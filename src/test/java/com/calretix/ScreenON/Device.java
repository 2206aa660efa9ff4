/*
 * Shared base for the Robolectric tests: before each test it sets up the phone's state, and after
 * each test it resets static state that outlives that test's application. Subclasses drive the app
 * through helpers that send broadcasts, launch MainActivity or click a view and then run the main
 * looper until it is idle, so each assertion sees the queued work done. The remaining helpers read
 * results back through the shadows: overlay windows in the app's WindowManager, notification id 1,
 * the next started activity and the latest alert dialog.
 */
package com.calretix.ScreenON;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone under the tests: sticky battery (charging over USB) and USB_STATE (connected)
 * broadcasts, "draw over other apps" granted, and the app launched from its launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
    MyApplication app;

    /**
     * Runs before each test. A test starts charging over USB, with USB connected and overlays
     * allowed, and changes one of these by calling battery or usb again.
     */
    @Before
    public void phone() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        usb(true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void resetStatics() {
        // The process outlives each test's application: WorkManager and the consent state do too.
        WorkManager.getInstance(app).cancelAllWork();
        // Clears the static WorkManager delegate so that a later test does not reuse this one.
        WorkManagerImpl.setDelegate(null);
        // popupMenuOpensTheStorePageAndShowsPrivacyOnlyWhenConsentRequiresIt sets REQUIRED, and
        // AdPrivacy copies that status into privacy_menu_visiable, so both are put back here.
        ConsentInformation.privacyOptions = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        AdAdmob.privacy_menu_visiable = false;
        // Clears MainActivity's static mThis so that it holds nothing from this test.
        MainActivity.mThis = null;
    }

    /**
     * Replaces the sticky ACTION_BATTERY_CHANGED intent. servicePower.onStartCommand reads
     * EXTRA_STATUS from it, so CHARGING or FULL counts as charging and any other status does not.
     */
    void battery(int status, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    /**
     * Being sticky, this USB_STATE intent also reaches receivers that register after it is sent,
     * such as those set up during a later launch.
     */
    void usb(boolean connected) {
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected));
        idle();
    }

    /**
     * A plain, non-sticky broadcast such as ACTION_POWER_CONNECTED, delivered only to receivers
     * registered now.
     */
    void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /**
     * Runs the tasks that are due on the main looper, including broadcast delivery and posted
     * runnables. Tasks delayed into the future stay queued, so the stop test advances the clock
     * with idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts through the launcher intent, as the phone would, and setup drives the activity to
     * resumed.
     */
    ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
        // The notification permission request is an activity start of its own.
        shadowOf(app).clearNextStartedActivities();
        // After the clear, started() returns only an activity that the test's own action starts,
        // or null if there is none.
        return controller;
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** The overlay windows in the app's WindowManager. */
    List<View> overlays() {
        // removeIf works on the copy and keeps only TYPE_APPLICATION_OVERLAY windows, so the
        // activity's own windows are not counted.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.wm)).getViews());
        views.removeIf(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        return views;
    }

    /**
     * Reads a boolean through PrefsUtil; a missing key reads as false.
     */
    boolean flag(String key) {
        return PrefsUtil.getBoolean(app, key, false);
    }

    /**
     * Returns null when no notification with id 1 is posted.
     */
    Notification notice() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Each call takes the next intent off the queue, so a second call returns the following start,
     * or null.
     */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * This can be a dialog that was dismissed earlier; the rating test relies on that when it
     * checks that isShowing is false.
     */
    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence message(AlertDialog dialog) {
        return ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage();
    }

    String text(int id) {
        return app.getString(id);
    }
}
