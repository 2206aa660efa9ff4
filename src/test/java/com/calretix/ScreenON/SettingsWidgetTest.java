/*
 * Robolectric tests cover the settings screen, the widget's pin request and tap, the widget's
 * refresh alarm, the key-value config store and application start-up. Each test sets up its own
 * state through the app, launch, click, started, flag and idle members it gets from Device. The
 * settings test needs its steps in order: it turns the switches on before Dark, so it can check
 * that they survive the recreation Dark causes.
 */
package com.calretix.ScreenON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.impl.WorkManagerImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class SettingsWidgetTest extends Device {

    @Test
    public void settingsSaveAtTheTapAndDarkRecreatesBothScreensTintedWhite() {
        MainActivity main = launch().get();
        click(main.b_setting);
        // The Setting activity is built from the intent that clicking b_setting started, so it
        // gets the same extras the app would pass.
        ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class, started()).setup();
        Setting setting = controller.get();
        click(setting.switchHide);
        click(setting.switchNoStop);
        assertTrue(flag("b_HideMenu") && flag("b_NoStop"));
        // Before Dark is on, the back button has no tint. The later non-null filter therefore
        // shows that the tint comes from the Dark switch.
        assertNull(setting.b_back.getColorFilter());
        click(setting.switchDark);
        assertTrue(flag("b_Dark"));
        // Turning on Dark recreates the main screen, so mThis now points to a new MainActivity,
        // not the one launched above.
        assertNotSame(main, MainActivity.mThis);
        assertNotNull(MainActivity.mThis.b_widget.getColorFilter());
        // After the recreation, the controller hands back the new Setting instance. Both switches
        // still read as checked there, because their values are stored flags.
        Setting dark = controller.get();
        assertNotNull(dark.b_back.getColorFilter());
        assertTrue(dark.switchDark.isChecked() && dark.switchHide.isChecked());
        click(dark.b_back);
        assertTrue(dark.isFinishing());
    }

    @Test
    public void widgetIconAsksToPinTheWidgetWhoseTapOpensTheMainScreen() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        widgets.setRequestPinAppWidgetSupported(true);
        click(launch().get().b_widget);
        // One id for the provider shows that the pin request went through the shadow manager,
        // which reports pinning as supported.
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(app, WidgetProvider.class)).length);

        // A separate widget is created here so that the test has a view to click. Clicking it must
        // start MainActivity.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        click(widgets.getViewFor(id));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void enablingTheWidgetSetsTheOneMinuteRefreshAlarmAndDisablingCancelsIt() {
        ComponentName provider = new ComponentName(app, WidgetProvider.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        idle();
        // 60_000 ms is a repeating interval of one minute.
        assertEquals(60_000L, alarms.peekNextScheduledAlarm().interval);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        idle();
        // After the disable broadcast, no alarm is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void dbHelperInsertsThenUpdatesAndStoresBooleansAsYN() {
        MyDBHelper helper = new MyDBHelper(app, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertNull(helper.getKeyData(db, "mode"));
        helper.putKeyData(db, "mode", "usb");
        helper.putKeyData(db, "mode", "power");
        assertEquals("power", helper.getKeyData(db, "mode"));
        // Two writes to the same key leave a single row, so the second write updates the row and
        // does not insert a new one.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ScreenONConfig"));

        MyDBHelper.saveBoolean(helper, "dark", true);
        assertTrue(MyDBHelper.getBoolean(helper, "dark", false));
        MyDBHelper.saveBoolean(helper, "dark", false);
        db = helper.getWritableDatabase();
        // A false value is stored as the text "N".
        assertEquals("N", helper.getKeyData(db, "dark"));
        // The two rows are the keys mode and dark.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "ScreenONConfig"));
        db.close();
        // The stored "N" wins over the default of true, even after the database handle is closed.
        assertFalse(MyDBHelper.getBoolean(helper, "dark", true));
        assertTrue(MyDBHelper.getBoolean(helper, "missing", true));
    }

    @Test
    public void applicationInitializesWorkManagerOnce() {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // Running onCreate again must keep the WorkManager instance that already exists.
        app.onCreate();
        assertSame(workManager, WorkManagerImpl.getInstance(app));
    }
}
