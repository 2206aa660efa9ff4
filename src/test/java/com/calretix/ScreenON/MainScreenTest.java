/*
 * Tests of the main screen as the user meets it: the saved mode restored at launch, one mode at a
 * time, the overlay and notification permission dialogs, the hint panel, the settings row, the
 * popup menu, exit with and without keep running, back, the banner's lifecycle and the rating
 * prompt. Each test launches MainActivity through Device and then acts through clicks, lifecycle
 * steps or direct callbacks. It then checks preferences, overlay windows, dialogs and the intents
 * the app started.
 */
package com.calretix.ScreenON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

public class MainScreenTest extends Device {

    @Test
    public void launchRestoresSavedModeAsksNotificationPermissionAndLoadsOneBanner() {
        // The flag is saved before launch, so the launch itself must restore the Always switch and
        // attach one overlay.
        PrefsUtil.saveBoolean(app, "b_autoRunAlwaysYN", true);
        MainActivity main = launch().get();
        assertTrue(main.switchAlways.isChecked());
        assertFalse(main.switchUSB.isChecked() || main.switchPOWER.isChecked() || main.switchTimer.isChecked());
        assertEquals(1, overlays().size());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        ViewGroup ads = main.findViewById(R.id.ad_container);
        // The launch already put a banner in the container. Calling afterLoadBanner by hand, as
        // AdPrivacy would after consent, must still leave a single child.
        main.afterLoadBanner();
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void withoutOverlayPermissionTheSwitchGoesBackOffAndOkOpensTheOverlaySettings() {
        // Overlay permission is refused for this test only; Device grants it before each test.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch().get();
        click(main.switchAlways);
        // The refused switch turns itself back off and saves neither its mode flag nor
        // isFirstScreenOn.
        assertFalse(main.switchAlways.isChecked());
        assertFalse(flag("b_autoRunAlwaysYN") || flag("isFirstScreenOn"));
        assertTrue(overlays().isEmpty());
        AlertDialog dialog = dialog();
        assertEquals(text(R.string.s_overlay_notice), message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intent = started();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The overlay settings intent names this package as a package: URI, so the settings page
        // opens on this app.
        assertEquals("package:com.calretix.ScreenON", intent.getDataString());
    }

    @Test
    public void turningOneModeOnTurnsTheOthersOff() {
        MainActivity main = launch().get();
        click(main.switchAlways);
        // Turning Power on after Always clears Always's switch and its saved flag. Timer then does
        // the same to Power.
        click(main.switchPOWER);
        assertFalse(main.switchAlways.isChecked());
        assertFalse(flag("b_autoRunAlwaysYN"));
        assertTrue(flag("b_autoRunPowerYN"));
        click(main.switchTimer);
        assertFalse(main.switchPOWER.isChecked() || flag("b_autoRunPowerYN"));
        assertTrue(main.switchTimer.isChecked());
    }

    @Test
    public void hintPanelShowsAfterFirstUseUntilItsCloseButtonDismissesItForGood() {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        // The hint panel is hidden at the first launch and appears only after a mode has been used
        // and the screen has stopped and started again.
        assertEquals(View.GONE, main.LinearLayoutBefore.getVisibility());
        click(main.switchAlways);
        controller.stop().start();
        assertEquals(View.VISIBLE, main.LinearLayoutBefore.getVisibility());
        click(main.ImageButtonBeforeClose);
        assertEquals(View.GONE, main.LinearLayoutBefore.getVisibility());
        // After its close button is pressed, the panel stays hidden across the restart.
        controller.stop().start();
        assertEquals(View.GONE, main.LinearLayoutBefore.getVisibility());
    }

    @Test
    public void hintPanelStaysHiddenWithDarkHideMenuOrKeepRunningAndOpeningSettingsDismissesIt() {
        // Seeds the state in which the hint shows. Each of the three blocking keys is then turned
        // on alone, must hide the panel, and is turned back off before the next one.
        PrefsUtil.saveBoolean(app, "isFirstScreenOn", true);
        for (String key : new String[]{"b_Dark", "b_HideMenu", "b_NoStop"}) {
            PrefsUtil.saveBoolean(app, key, true);
            assertEquals(key, View.GONE, launch().get().LinearLayoutBefore.getVisibility());
            PrefsUtil.saveBoolean(app, key, false);
        }
        MainActivity main = launch().get();
        assertEquals(View.VISIBLE, main.LinearLayoutBefore.getVisibility());
        // The settings button also dismisses the hint: it hides the panel, saves isBeforeClose and
        // starts Setting.
        click(main.b_setting);
        assertEquals(View.GONE, main.LinearLayoutBefore.getVisibility());
        assertTrue(flag("isBeforeClose"));
        assertEquals(Setting.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void displaySettingsRowOpensDisplaySettingsOrTheGeneralSettings() {
        MainActivity main = launch().get();
        // With no handler registered for DISPLAY_SETTINGS the row falls back to ACTION_SETTINGS.
        // Once the shadow package manager resolves DISPLAY_SETTINGS, the same click opens it.
        click(main.LinearLayoutSettings);
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        ResolveInfo display = new ResolveInfo();
        display.activityInfo = new android.content.pm.ActivityInfo();
        display.activityInfo.packageName = "com.android.settings";
        display.activityInfo.name = "DisplaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.DISPLAY_SETTINGS"), display);
        click(main.LinearLayoutSettings);
        assertEquals("android.settings.DISPLAY_SETTINGS", started().getAction());
    }

    @Test
    public void popupMenuOpensTheStorePageAndShowsPrivacyOnlyWhenConsentRequiresIt() {
        MainActivity main = launch().get();
        click(main.b_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.menu_app_privacy).isVisible());
        // The menu item is chosen by calling the popup's listener directly, since no real tap on
        // the item is made.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_app_apps));
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        // Set before the second launch, so that launch reads REQUIRED consent and its popup shows
        // the privacy item.
        ConsentInformation.privacyOptions = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        main = launch().get();
        click(main.b_menu);
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.menu_app_privacy).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_app_privacy));
        // Choosing the privacy item must leave a dialog showing.
        assertTrue(dialog().isShowing());
    }

    @Test
    public void exitClearsNoticesResetsFlagsPostsAppClosedAndStopsTheMode() {
        ActivityController<MainActivity> controller = launch();
        click(controller.get().switchAlways);
        // Saved after the click, so the exit must keep the USB flag while it clears the Always and
        // Timer flags.
        PrefsUtil.saveBoolean(app, "b_autoRunUSBYN", true);
        // Full teardown, then idle so that work posted during destroy also runs before the checks.
        controller.pause().stop().destroy();
        idle();
        assertTrue(overlays().isEmpty());
        assertFalse(flag("b_autoRunAlwaysYN") || flag("b_autoRunTimerYN"));
        assertTrue(flag("b_autoRunUSBYN"));
        // The exit notice's text is read from the android.text extra, the key behind
        // Notification.EXTRA_TEXT.
        assertEquals(text(R.string.s_app_closed), notice().extras.getString("android.text"));
        // Without keep running, exit starts no activity.
        assertNull(started());
    }

    @Test
    public void exitWithTheTimerOnCancelsItsEndAlarm() {
        // Timer is saved as on with an end time one minute ahead. serviceTimer.onStartCommand
        // starts only while the end time is still in the future, so the launch attaches an overlay
        // and sets the alarm.
        PrefsUtil.saveBoolean(app, "b_autoRunTimerYN", true);
        PrefsUtil.saveLong(app, Common.KEY_END_TIME, System.currentTimeMillis() + 60_000L);
        ActivityController<MainActivity> controller = launch();
        assertEquals(1, overlays().size());
        controller.pause().stop().destroy();
        idle();
        assertTrue(overlays().isEmpty());
        // serviceTimer.onDestroy cancels with an equal PendingIntent, so no alarm is left
        // scheduled.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void exitWithKeepRunningLeavesTheModeOnAndRelaunchesTheMainScreenInTheBackground() {
        PrefsUtil.saveBoolean(app, "b_NoStop", true);
        ActivityController<MainActivity> controller = launch();
        click(controller.get().switchAlways);
        controller.pause().stop().destroy();
        idle();
        // With b_NoStop the mode survives exit: its overlay and flag remain.
        assertEquals(1, overlays().size());
        assertTrue(flag("b_autoRunAlwaysYN"));
        Intent relaunch = started();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch carries destory_key. An activity built from that intent must move its task
        // to the back rather than come to the front.
        assertTrue(relaunch.getBooleanExtra("destory_key", false));
        MainActivity background = org.robolectric.Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertTrue(shadowOf(background).isTaskMovedToBack());
    }

    @Test
    public void backSendsTheAppToTheBackground() {
        MainActivity main = launch().get();
        // Back moves the task to the back without finishing the activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusedNotificationPermissionExplainsWhileNoModeRuns() {
        MainActivity main = launch().get();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        // Called directly with request code 1, the code CPermission.checkMPermission asks with.
        main.onRequestPermissionsResult(1, permissions, denied);
        AlertDialog dialog = dialog();
        assertEquals(text(R.string.s_notification_notice), message(dialog));
        // The positive button opens this app's notification settings, naming the package in
        // EXTRA_APP_PACKAGE.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // This second call differs in two ways, a saved Power mode and an empty result array, and
        // the number of shown dialogs must not change.
        PrefsUtil.saveBoolean(app, "b_autoRunPowerYN", true);
        main = launch().get();
        int shown = ShadowDialog.getShownDialogs().size();
        main.onRequestPermissionsResult(1, permissions, new int[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannerPausesResumesAndIsDestroyedWithTheScreen() {
        ActivityController<MainActivity> controller = launch();
        // The first child of ad_container is the AdView that AdAdmob.loadBanner added during
        // launch.
        AdView adView = (AdView) ((ViewGroup) controller.get().findViewById(R.id.ad_container)).getChildAt(0);
        ShadowWebView banner = shadowOf(adView);
        // The activity's pause, resume and destroy must each reach the banner.
        controller.pause();
        assertTrue(banner.wasOnPauseCalled());
        controller.resume();
        assertTrue(banner.wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(banner.wasDestroyCalled());
    }

    @Test
    public void ratingPromptFromTheFifthLaunchOpensTheStoreAndEndsForGood() {
        launch();
        // The first launch counted 1. Overwriting the count with 4 makes checkRate count 5 at the
        // next launch, which is not below RATE_LAUNCH_COUNT, so the prompt shows.
        PrefsUtil.saveInt(app, "rate_launch_count", 4);
        launch();
        AlertDialog rate = dialog();
        assertEquals(text(R.string.s_rate_notice), message(rate));
        click(rate.getButton(DialogInterface.BUTTON_POSITIVE));
        // Rate saves rate_done and opens the market URI built from the package name.
        assertEquals("market://details?id=com.calretix.ScreenON", started().getDataString());
        rate.dismiss();
        // With rate_done saved, checkRate returns before counting, so the latest dialog is still
        // the dismissed one.
        launch();
        assertFalse(dialog().isShowing());
    }
}
