/*
 * Tests of the four modes and what surrounds them: the overlay window each mode attaches, the
 * notices and receivers that follow the charger and the USB state, and the timer's picker,
 * countdown and end alarm. They also cover the overlay menu's buttons and drag, the worker and
 * alarm broadcasts that restart a mode, and stop. The helpers here read notification and window
 * flags, send explicit or worker broadcasts, and drive TimerActivity from the intent that the
 * Timer switch starts.
 */
package com.calretix.ScreenON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

public class ModesTest extends Device {

    /**
     * An ongoing notification carries FLAG_ONGOING_EVENT and cannot be swiped away.
     */
    static boolean ongoing(Notification notification) {
        return (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    /**
     * FLAG_KEEP_SCREEN_ON on a window keeps the screen on while that window is shown, which is how
     * each mode holds the screen.
     */
    static boolean keepsScreenOn(View overlay) {
        return (((WindowManager.LayoutParams) overlay.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * An explicit component reaches the receiver without any action or intent filter matching.
     */
    void explicit(Class<?> receiver) {
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, receiver)));
        idle();
    }

    /** What MyWorker sends every 15 minutes. */
    void workerBroadcast() {
        // Limited to this package and carrying only the action, with no extras.
        app.sendBroadcast(new Intent("com.calretix.ACTION_SHOW_ACTIVITY").setPackage(app.getPackageName()));
        idle();
    }

    @Test
    public void alwaysModeKeepsTheScreenOnThroughTheMenuOrTheHiddenViewUntilOff() {
        MainActivity main = launch().get();
        click(main.switchAlways);
        assertTrue(flag("b_autoRunAlwaysYN"));
        // The first overlay is the menu, which holds the stop button.
        View menu = overlays().get(0);
        assertNotNull(menu.findViewById(R.id.button_stop));
        assertTrue(keepsScreenOn(menu));
        click(main.switchAlways);
        assertTrue(overlays().isEmpty());
        assertFalse(flag("b_autoRunAlwaysYN"));

        // With b_HideMenu saved, the mode attaches a zero-width window instead of the menu, and
        // that window still keeps the screen on.
        PrefsUtil.saveBoolean(app, "b_HideMenu", true);
        click(main.switchAlways);
        List<View> views = overlays();
        assertEquals(1, views.size());
        assertEquals(0, views.get(0).getLayoutParams().width);
        assertTrue(keepsScreenOn(views.get(0)));
    }

    @Test
    public void powerModeShowsItsNoticeUntilNotShowAndFollowsTheCharger() {
        MainActivity main = launch().get();
        click(main.switchPOWER);
        assertEquals(1, overlays().size());
        AlertDialog notice = dialog();
        assertEquals(text(R.string.s_power_notice), message(notice));
        // The negative button is not show; it saves isNotice as false in MyPrefs.
        click(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(app.getSharedPreferences("MyPrefs", 0).getBoolean("isNotice", true));

        // Disconnecting the charger removes the overlay and retitles the notice. Reconnecting
        // attaches the overlay again under an ongoing notice.
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(overlays().isEmpty());
        assertEquals(text(R.string.spunconnected), title(notice()));
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(1, overlays().size());
        assertEquals(text(R.string.spconnected), title(notice()));
        assertTrue(ongoing(notice()));

        click(main.switchPOWER);
        // Turning Power off and on after not show opens no new dialog, so the latest dialog is
        // still the first notice.
        click(main.switchPOWER);
        assertSame(notice, dialog());
    }

    @Test
    public void powerModeLeavesTheScreenAloneWhileNotCharging() {
        // DISCHARGING is neither CHARGING nor FULL, so servicePower finds no charge and attaches
        // nothing, yet the mode flag is saved.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        click(launch().get().switchPOWER);
        assertTrue(overlays().isEmpty());
        assertTrue(flag("b_autoRunPowerYN"));
    }

    @Test
    public void usbModeFollowsTheUsbStateWithAnOngoingConnectedNoticeOnly() {
        // USB starts disconnected, so switching the mode on posts only the unconnected notice.
        usb(false);
        MainActivity main = launch().get();
        click(main.switchUSB);
        assertTrue(overlays().isEmpty());
        assertEquals(text(R.string.sunconnected), title(notice()));

        usb(true);
        assertEquals(1, overlays().size());
        assertEquals(text(R.string.sconnected), title(notice()));
        assertTrue(ongoing(notice()));
        usb(false);
        assertTrue(overlays().isEmpty());
        assertEquals(text(R.string.sunconnected), title(notice()));
        // Only the connected notice is ongoing; the unconnected one can be dismissed.
        assertFalse(ongoing(notice()));

        usb(true);
        // Turning the switch off and on while connected must leave one overlay, not two.
        click(main.switchUSB);
        click(main.switchUSB);
        assertEquals(1, overlays().size());
    }

    @Test
    public void receiversDoNothingWhileTheirModeIsOff() {
        // With no mode saved, power and USB events attach nothing and post no notice.
        launch();
        send(Intent.ACTION_POWER_CONNECTED);
        usb(false);
        usb(true);
        assertTrue(overlays().isEmpty());
        assertNull(notice());
    }

    /**
     * The Timer switch opens TimerActivity rather than starting the mode at once, so the test
     * builds that activity from the started intent.
     */
    TimerActivity openTimer(MainActivity main) {
        click(main.switchTimer);
        Intent intent = started();
        assertEquals(TimerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
    }

    /**
     * Sets the picker to now plus the offset in hours, presses OK and returns the saved end time
     * minus now, in milliseconds. Only hour and minute are set, and the tests' bounds allow up to
     * a minute less than the full offset.
     */
    long pick(TimerActivity timer, int hoursFromNow) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hoursFromNow);
        timer.time_picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timer.time_picker.setMinute(time.get(Calendar.MINUTE));
        click(timer.findViewById(R.id.btn_ok));
        return PrefsUtil.getLong(app, Common.KEY_END_TIME, -1L) - System.currentTimeMillis();
    }

    @Test
    public void timerModeKeepsTheScreenOnUntilThePickedTimeAndCountsDown() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        TimerActivity timer = openTimer(main);
        long left = pick(timer, 2);
        // For example, at 10:30:40 a pick of 12:30 leaves 1 h 59 min 20 s. The bounds accept
        // anything from one second under 119 minutes up to 2 hours.
        assertTrue(left > Duration.ofMinutes(119).toMillis() - 1000 && left <= Duration.ofHours(2).toMillis());
        assertTrue(timer.isFinishing());
        assertEquals(1, overlays().size());

        // The window gets focus and the looper idles before the end time and countdown texts are
        // read.
        controller.windowFocusChanged(true);
        idle();
        assertFalse(main.textViewEndTime.getText().toString().isEmpty());
        // About two hours ahead, so the countdown reads one hour and fifty-some minutes.
        assertTrue(main.tvTimer.getText().toString().startsWith(" ⏳01:5"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        // The end alarm is set exactly at the saved end time, and firing it must remove the
        // overlay.
        assertEquals(PrefsUtil.getLong(app, Common.KEY_END_TIME, -1L), end.triggerAtTime);
        alarms.fireAlarm(end);
        idle();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void timerPicksTomorrowForAnEarlierTimeAndCancelOrBackTurnsTheSwitchOff() {
        MainActivity main = launch().get();
        // An offset of -1 hour picks a time already passed today, so it is taken as tomorrow and
        // about 23 hours remain.
        long left = pick(openTimer(main), -1);
        assertTrue(left > Duration.ofMinutes(22 * 60 + 59).toMillis() && left <= Duration.ofHours(23).toMillis());

        // Turned off first, because the pick above left the Timer on.
        click(main.switchTimer);
        click(openTimer(main).findViewById(R.id.btn_cancel));
        assertFalse(main.switchTimer.isChecked());
        // A TimerActivity from a bare intent is opened and closed while the switch is off, and the
        // next click must still turn the switch on.
        Robolectric.buildActivity(TimerActivity.class, new Intent()).setup().pause().stop().destroy();
        click(main.switchTimer);
        assertTrue(main.switchTimer.isChecked());
        // Closing the TimerActivity that the switch started, without OK, turns the switch and its
        // flag off.
        Robolectric.buildActivity(TimerActivity.class, started()).setup().pause().stop().destroy();
        assertFalse(main.switchTimer.isChecked());
        assertFalse(flag("b_autoRunTimerYN"));
    }

    @Test
    public void countdownShowsHoursMinutesAndSecondsLeft() {
        PrefsUtil.saveBoolean(app, "b_autoRunTimerYN", true);
        // 3,725,500 ms is 1 h 2 min 5.5 s, so the countdown reads 01:02:05; the extra half second
        // gives slack for the time that passes before the text is set.
        PrefsUtil.saveLong(app, Common.KEY_END_TIME, System.currentTimeMillis() + 3_725_500L);
        ActivityController<MainActivity> controller = launch();
        controller.windowFocusChanged(true);
        idle();
        assertEquals(" ⏳01:02:05", controller.get().tvTimer.getText().toString());
    }

    @Test
    public void anExpiredTimerIsSwitchedOffAtTheNextStart() {
        PrefsUtil.saveBoolean(app, "b_autoRunTimerYN", true);
        // An end time one second past: serviceTimer.onStartCommand returns without attaching, and
        // the launch turns the switch and its flag off.
        PrefsUtil.saveLong(app, Common.KEY_END_TIME, System.currentTimeMillis() - 1000);
        MainActivity main = launch().get();
        assertFalse(main.switchTimer.isChecked());
        assertFalse(flag("b_autoRunTimerYN"));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void overlayMenuShowsTheModeHidesMovesAndBringsTheMainScreenToTheFront() {
        MainActivity main = launch().get();
        click(main.switchAlways);
        View menu = overlays().get(0);
        ImageButton home = menu.findViewById(R.id.button_home);
        // The icons are compared through their constant state, which drawables loaded from the
        // same resource share.
        assertSame(app.getDrawable(R.drawable.w_brightness_auto_24).getConstantState(), home.getDrawable().getConstantState());

        click(home);
        // The home button brings MainActivity forward and saves isNoBack.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(flag("isNoBack"));

        // A press at (100, 200) moved to (130, 240) must leave the window at x 30 and y 40, the
        // offsets of the move.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 240, 0));
        assertEquals(30, ((WindowManager.LayoutParams) menu.getLayoutParams()).x);
        assertEquals(40, ((WindowManager.LayoutParams) menu.getLayoutParams()).y);

        // Hide replaces the menu with the zero-width window, so one overlay remains.
        click(menu.findViewById(R.id.button_hide));
        List<View> views = overlays();
        assertEquals(1, views.size());
        assertEquals(0, views.get(0).getLayoutParams().width);
    }

    @Test
    public void aDragOfFivePixelsConsumesTheRelease() {
        click(launch().get().switchAlways);
        View menu = overlays().get(0);
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // A release 3 and 5 pixels from the press is consumed as a drag, while one 4 pixels off on
        // each axis is not consumed.
        assertTrue(menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 103, 205, 0)));
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertFalse(menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 104, 196, 0)));
    }

    @Test
    public void overlayIconPrefersTimerThenPowerThenUsbThenAlways() {
        String[] flags = {"b_autoRunAlwaysYN", "b_autoRunUSBYN", "b_autoRunPowerYN", "b_autoRunTimerYN"};
        int[] icons = {R.drawable.w_brightness_auto_24, R.drawable.w_brightness_5_24,
                R.drawable.w_brightness_high_24, R.drawable.baseline_access_time_24_y};
        // With no mode flag saved, the home icon is w_brightness_4_24. Each pass saves one more
        // flag without clearing the earlier ones, so the expected icon is that of the
        // highest-priority flag saved so far: Always, then USB, then Power, then Timer.
        Common.addView(app);
        assertSame(app.getDrawable(R.drawable.w_brightness_4_24).getConstantState(),
                ((ImageButton) app.vw.findViewById(R.id.button_home)).getDrawable().getConstantState());
        for (int i = 0; i < flags.length; i++) {
            PrefsUtil.saveBoolean(app, flags[i], true);
            Common.addView(app);
            assertSame(flags[i], app.getDrawable(icons[i]).getConstantState(),
                    ((ImageButton) app.vw.findViewById(R.id.button_home)).getDrawable().getConstantState());
        }
    }

    @Test
    public void stopClearsTheNoticesAndASecondLaterStopsEveryMode() {
        MainActivity main = launch().get();
        click(main.switchAlways);
        // The notices are cleared first. Stop then leaves the mode on until the one-second delay
        // is run by idleFor.
        Common.alertDestory(app);
        click(overlays().get(0).findViewById(R.id.button_stop));
        assertNull(notice());
        assertTrue(main.switchAlways.isChecked());
        // Moves the clock on by one second, so the delayed stop is due and runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertFalse(main.switchAlways.isChecked());
        assertFalse(flag("b_autoRunAlwaysYN"));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void hiddenViewSchedulesTheWorkerWhoseBroadcastRestartsTheMode() throws Exception {
        PrefsUtil.saveBoolean(app, "b_HideMenu", true);
        click(launch().get().switchAlways);
        // The hidden view enqueues one MyWorker job, tagged with its class name and not yet
        // finished.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertFalse(work.get(0).getState().isFinished());

        // The overlay is removed directly; the worker's broadcast must then attach it again.
        Common.removeView(app);
        workerBroadcast();
        assertEquals(1, overlays().size());
    }

    @Test
    public void workerBroadcastRestartsUsbModeOnlyWhenChargingOverUsb() {
        PrefsUtil.saveBoolean(app, "b_autoRunUSBYN", true);
        // Charging from AC: the worker broadcast leaves USB mode without an overlay, while
        // charging over USB attaches one.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        workerBroadcast();
        assertTrue(overlays().isEmpty());
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        workerBroadcast();
        assertEquals(1, overlays().size());
    }

    @Test
    public void tappingANoticeBringsTheMainScreenToTheFront() throws Exception {
        usb(false);
        click(launch().get().switchUSB);
        // Sends the notice's content intent, as a tap on the notice would.
        notice().contentIntent.send();
        idle();
        Intent front = started();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside an
        // activity.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(flag("isNoBack"));
    }

    @Test
    public void alarmReceiverStartsOnlyTheModesStoredAsY() {
        // AlarmReceiver reads the string keys holding Y or N, not the boolean b_ keys: USB saved
        // as N starts nothing, and Always saved as Y attaches one overlay.
        PrefsUtil.saveString(app, "autoRunUSBYN", "N");
        explicit(AlarmReceiver.class);
        assertTrue(overlays().isEmpty());
        PrefsUtil.saveString(app, "autoRunAlwaysYN", "Y");
        explicit(AlarmReceiver.class);
        assertEquals(1, overlays().size());
    }

    @Test
    public void buttonReceiverIgnoresWhatItReceives() {
        // Even with Always saved as on, an explicit broadcast to ButtonReceiver attaches no
        // overlay, starts no activity and posts no notice.
        PrefsUtil.saveBoolean(app, "b_autoRunAlwaysYN", true);
        explicit(ButtonReceiver.class);
        assertTrue(overlays().isEmpty());
        assertNull(started());
        assertNull(notice());
    }
}
