/*
 * Hosts the main screen, where the user switches between four mutually exclusive modes and the
 * switches, saved flags and mode classes are kept in step. Each mode's on/off state is stored
 * under a b_autoRun* key. onStart reads those keys back into the switches, and onCheckedChanged
 * reacts to every change by saving the key, unchecking the other three switches and calling the
 * matching service class's start or destroy method. The static mThis is set first in onCreate and
 * is the context later callbacks use. onDestroy either tears every checked mode down or, with
 * b_NoStop set and a mode on, relaunches the activity with destory_key so onCreate sends the task
 * to the back.
 */
package com.calretix.ScreenON;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Registered as the checked-change listener for all four mode switches, so a single
 * onCheckedChanged handles them all and tells them apart by view id.
 */
public class MainActivity extends Activity implements Switch.OnCheckedChangeListener {

    static final int DATE_DIALOG_ID_APPS = 99;

    /**
     * Set to the newest instance at the start of onCreate; the rest of this class passes it as the
     * context for prefs and dialogs, and onDestroy reaches the application object through it.
     */
    public static MainActivity mThis;
    /**
     * Loaded from the saved b_noti_key flag in onCreate; onDestroy writes that saved flag back as
     * false when it tears the modes down.
     */
    public static boolean b_noti_key;

    private AdView adView;

    Switch
            switchUSB,
            switchPOWER,
            switchAlways,
            switchTimer;

    TextView textViewTest, textViewEndTime, tvTimer;

    LinearLayout LinearLayoutSettings;

    ImageView b_widget;
    ImageView b_setting;
    ImageView b_menu;

    /**
     * In-memory copies of the four saved mode flags, refreshed in onStart;
     * onRequestPermissionsResult reads three of them to decide whether to show the permission
     * dialog.
     */
    boolean b_autoRunUSBYN = false;
    boolean b_autoRunPowerYN = false;
    boolean b_autoRunAlwaysYN = false;
    boolean b_autoRunTimerYN = false;
    boolean b_Dark = false;
    LinearLayout LinearLayoutBefore;
    ImageButton ImageButtonBeforeClose;

    /**
     * Drives the on-screen countdown for the timer mode; it is cancelled on every focus change,
     * when the timer switch goes off and in onDestroy, so at most one runs at a time.
     */
    private CountDownTimer countDownTimer;

    /**
     * Guards afterLoadBanner so the banner is requested at most once per instance.
     */
    private boolean bannerLoaded = false;

    /**
     * Incremented by onUserLeaveHint each time the user leaves the screen, for example by pressing
     * Home.
     */
    int leaveCnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so every helper called below that takes mThis sees this
        // instance.
        mThis = this;

        // 다크 모드 적용 - 첫 번째 방법
        b_Dark = PrefsUtil.getBoolean(this, "b_Dark", false);
        // The theme has to be set before super.onCreate and setContentView build the views; the
        // light theme is applied only when b_Dark is false, otherwise the default theme stays.
        if (!b_Dark) {
            setTheme(R.style.MyThemeLight);
        }
        super.onCreate(savedInstanceState);

        // 화면 켜짐 유지 및 화면 켜기 플래그 설정
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both flags apply to this window only: the screen stays on while it is visible, and
        // showing it turns the screen on.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The views must exist before the dark tint below walks the content tree looking for the
        // dark_tint tag.
        setContentView(R.layout.content);

        // 다크 모드 적용 - 두 번째 방법 (Background Tint)
        if (b_Dark == true) {
            // @/drawable/background_et 을 적용하는 버튼들에 일괄 적용
            Common.applyTintByTag(findViewById(android.R.id.content), "dark_tint", Color.WHITE);
        }

        Intent intent = getIntent();
        // destory_key is true only when onDestroy relaunched this activity; it skips the
        // permission check and can send the task to the back below.
        boolean destory_key = intent.getBooleanExtra("destory_key", false);

        // Drops any WorkManager jobs still queued from a previous run; onCheckedChanged and
        // onDestroy cancel them again when modes change.
        WorkManager.getInstance(getApplicationContext()).cancelAllWork();

        if (destory_key == false) {
            // The permission check runs only on API 33 and up, and never on a relaunch from
            // onDestroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CPermission.checkMPermission(mThis);
            }
        }

        b_widget = findViewById(R.id.b_widget);
        b_widget.setOnClickListener(v -> act_b_widget());

        b_setting = findViewById(R.id.b_setting);
        b_setting.setOnClickListener(v -> act_b_setting());

        LinearLayoutSettings = findViewById(R.id.LinearLayoutSettings);
        LinearLayoutSettings.setOnClickListener(v -> act_LinearLayoutSettings());

        switchUSB = findViewById(R.id.switchUSB);
        switchUSB.setOnCheckedChangeListener(this);

        switchPOWER = findViewById(R.id.switchPOWER);
        switchPOWER.setOnCheckedChangeListener(this);

        switchAlways = findViewById(R.id.switchAlways);
        switchAlways.setOnCheckedChangeListener(this);

        switchTimer = findViewById(R.id.switchTimer);
        switchTimer.setOnCheckedChangeListener(this); // 꼭 필요 함
        // The click listener fires after the switch has already toggled and onCheckedChanged ran,
        // so if the overlay check forced the switch back off, clickSwichTimer sees it unchecked
        // and does not open the timer screen.
        switchTimer.setOnClickListener(v -> clickSwichTimer());

        textViewTest = findViewById(R.id.textViewTest);
        textViewEndTime = findViewById(R.id.textViewEndTime);
        tvTimer  = findViewById(R.id.tvTimer);

        b_menu = findViewById(R.id.b_menu);
        b_menu.setOnClickListener(v -> act_b_menu());

        LinearLayoutBefore = findViewById(R.id.LinearLayoutBefore);
        ImageButtonBeforeClose = findViewById(R.id.ImageButtonBeforeClose);
        ImageButtonBeforeClose.setOnClickListener(v -> act_ImageButtonBeforeClose());

        b_noti_key = PrefsUtil.getBoolean(mThis, "b_noti_key", false);

        boolean isNoBack = PrefsUtil.getBoolean(mThis, "isNoBack", false);
        // isNoBack is a one-shot flag: it is read, then reset to false straight away, so it
        // affects only this launch.
        PrefsUtil.saveBoolean(mThis, "isNoBack", false);

        Log.d("destory_key=========", destory_key + "");
        // Example: relaunched from onDestroy with destory_key true and isNoBack false, the task
        // goes to the back at once and no rating prompt appears; any other launch reaches
        // checkRate instead.
        if (destory_key == true && isNoBack == false) {
            moveTaskToBack(true);
        } else {
            CRate.checkRate(this); // 평가 화면 띄우기
        }
    }

    /**
     * Hiding the panel and saving isBeforeClose keeps onStart from showing it again on later
     * starts.
     */
    private void act_ImageButtonBeforeClose() {
        LinearLayoutBefore.setVisibility(View.GONE);
        PrefsUtil.saveBoolean(mThis, "isBeforeClose", true);
    }

    private void act_b_setting() {

        // Opening settings also dismisses the intro panel for good, the same as its close button.
        LinearLayoutBefore.setVisibility(View.GONE);
        PrefsUtil.saveBoolean(mThis, "isBeforeClose", true);

        Intent intent = new Intent(this, Setting.class);
        // If a Setting screen is already in the task, the activities above it are cleared and that
        // instance is reused instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Privacy handling runs on each start until a banner has been created and stored in
        // adView.
        if (adView == null) {
            AdAdmob.AdPrivacy(this);
        }

        boolean isBeforeClose = PrefsUtil.getBoolean(mThis, "isBeforeClose", false);
        boolean isFirstScreenOn = PrefsUtil.getBoolean(mThis, "isFirstScreenOn", false);
        b_Dark = PrefsUtil.getBoolean(mThis, "b_Dark", false);
        boolean b_HideMenu = PrefsUtil.getBoolean(mThis, "b_HideMenu", false);
        boolean b_NoStop = PrefsUtil.getBoolean(mThis, "b_NoStop", false);

        // The intro panel shows only after a switch change has got past the overlay check once
        // (isFirstScreenOn), and only while it has not been closed and dark mode, hidden menu and
        // b_NoStop are all off.
        if (isFirstScreenOn == true && isBeforeClose == false && b_Dark == false && b_HideMenu == false && b_NoStop == false) {
            LinearLayoutBefore.setVisibility(View.VISIBLE);
        }

        b_autoRunUSBYN = PrefsUtil.getBoolean(mThis, "b_autoRunUSBYN", false);
        b_autoRunPowerYN = PrefsUtil.getBoolean(mThis, "b_autoRunPowerYN", false);
        b_autoRunAlwaysYN = PrefsUtil.getBoolean(mThis, "b_autoRunAlwaysYN", false);
        b_autoRunTimerYN = PrefsUtil.getBoolean(mThis, "b_autoRunTimerYN", false);


        // A timer whose end time has passed is switched off before the switches are set. Example:
        // end_time at 10:00 and now 10:05 gives a negative difference, so the flag is cleared; a
        // missing end_time reads as -1, which is negative too.
        if(b_autoRunTimerYN) {
            long currentTime = System.currentTimeMillis();
            long endTime = PrefsUtil.getLong(this, "end_time", -1L);
            if((endTime - currentTime) <= 0){
                PrefsUtil.saveBoolean(mThis, "b_autoRunTimerYN", false);
                b_autoRunTimerYN = false;
            }
        }

        // setChecked calls onCheckedChanged only when the state actually changes, so a switch
        // whose saved flag differs from what it shows goes through the full on or off path,
        // starting or stopping that mode; unchanged switches cause no call.
        if (b_autoRunUSBYN == true) {
            switchUSB.setChecked(true);
        } else {
            switchUSB.setChecked(false);
        }

        if (b_autoRunPowerYN == true) {
            switchPOWER.setChecked(true);
        } else {
            switchPOWER.setChecked(false);
        }
        if (b_autoRunAlwaysYN == true) {
            switchAlways.setChecked(true);
        } else {
            switchAlways.setChecked(false);
        }
        if (b_autoRunTimerYN == true) {
            switchTimer.setChecked(true);
        } else {
            switchTimer.setChecked(false);
        }
    }

    /**
     * Returns without doing anything once a banner is loaded or while AdAdmob.canRequestAds
     * returns false; a later call retries when requests are allowed.
     */
    public void afterLoadBanner() {
        if (bannerLoaded) return;

        if (!AdAdmob.canRequestAds()) {
            return;
        }
        AdAdmob.initAdmob(this);
        adView = AdAdmob.loadBanner(this, banner_id);
        // Set only after loadBanner returns, so a call that returned early above leaves the banner
        // free to load on a later call.
        bannerLoaded = true;
    }

    public void visibleMenu() {
        b_menu.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * The privacy entry is shown only when AdAdmob.privacy_menu_visiable is true; each selection
     * is passed to clickMenu and reported as handled.
     */
    private void act_b_menu() {
        //Creating the instance of PopupMenu
        PopupMenu popup = new PopupMenu(MainActivity.this, b_menu);
        //Inflating the Popup using xml file
        getMenuInflater().inflate(R.menu.activity_main, popup.getMenu());

        //set menus clickable depending on availability
        popup.getMenu().findItem(R.id.menu_app_privacy).setVisible(AdAdmob.privacy_menu_visiable);

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> {
            clickMenu(item);
            return true;
        });
        popup.show();
    }

    private void act_LinearLayoutSettings() {
        // Tries the display settings screen first; if no activity on the device handles that
        // action, it falls back to the main settings screen.
        Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // 디스플레이 설정 화면 열기
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Pinning is requested only on API 26 and up and only when the launcher supports it; otherwise
     * the tap does nothing. On success the system fires successCallback, a broadcast to
     * WidgetProvider.
     */
    private void act_b_widget() {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName mProvider = new ComponentName(getApplicationContext(), WidgetProvider.class);

        // Android 8.0 Oreo 이상 버전인지 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 위젯이 지원되는지 확인
            if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                Intent pinnedWidgetCallbackIntent = new Intent(getApplicationContext(), WidgetProvider.class);
                PendingIntent successCallback = PendingIntent.getBroadcast(getApplicationContext(), 0,
                        pinnedWidgetCallbackIntent, PendingIntent.FLAG_IMMUTABLE);

                // 위젯 추가 요청
                mAppWidgetManager.requestPinAppWidget(mProvider, null, successCallback);
            }
        }
    }


    /**
     * Turning one switch on unchecks the other three, and each of those setChecked calls re-enters
     * this method with b false, so their off branches call their onDestroy and clear their flags
     * before this call goes on. Example: with Power on, turning Always on saves b_autoRunAlwaysYN,
     * then switchPOWER.setChecked(false) runs the Power off branch, and only then does
     * serviceAlways start.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        // Without overlay permission no mode can be turned on. The switch is pushed back off and
        // nothing is saved. Turning a mode off still stops it.
        if (b && !Settings.canDrawOverlays(MainActivity.this)) {
            createDialogOverlay().show();
            buttonView.setChecked(false);
            return;
        } else {
            // isFirstScreenOn is set by any change that gets past the overlay check, including
            // turning a switch off.
            PrefsUtil.saveBoolean(mThis, "isFirstScreenOn", true);
        }


        // Every change, including those from the nested calls, clears all WorkManager jobs and all
        // of this app's notifications before the new state is applied.
        WorkManager.getInstance(getApplicationContext()).cancelAllWork();

        // 모든 알림 사라짐
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, registerReceiver only returns the last sticky battery broadcast
        // and registers nothing.
        Intent batteryStatus = registerReceiver(null, ifilter);

        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // EXTRA_PLUGGED defaults to -1 when missing; usbCharge is true only for USB power, so
        // charging from a wall adapter gives false.
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        switch (buttonView.getId()) {
            case R.id.switchPOWER:
                if (b == true) {

                    PrefsUtil.saveBoolean(mThis, "b_autoRunPowerYN", true);

                    switchAlways.setChecked(false);
                    switchUSB.setChecked(false);
                    switchTimer.setChecked(false);


                    servicePower.onStartCommand(mThis.getApplicationContext());

                    // The notice reads isNotice from the MyPrefs file with default true, so it
                    // shows on every Power start until the user picks the not-show button in
                    // createDialogPowerNotice.
                    if(getSharedPreferences("MyPrefs", MODE_PRIVATE).getBoolean("isNotice", true)) { // SHOW POWER NOTICE
                        createDialogPowerNotice().show();
                    }

                } else {
                    servicePower.onDestroy(mThis.getApplicationContext());
                    PrefsUtil.saveBoolean(mThis, "b_autoRunPowerYN", false);
                }

                break;
            case R.id.switchAlways:
                if (b == true) {
                    PrefsUtil.saveBoolean(mThis, "b_autoRunAlwaysYN", true);

                    switchUSB.setChecked(false);
                    switchPOWER.setChecked(false);
                    switchTimer.setChecked(false);

                    serviceAlways.onStartCommand(mThis.getApplicationContext());
                } else {
                    serviceAlways.onDestroy(mThis.getApplicationContext());
                    PrefsUtil.saveBoolean(mThis, "b_autoRunAlwaysYN", false);
                }
                break;
            case R.id.switchTimer:
                if (b == true) {
                    PrefsUtil.saveBoolean(mThis, "b_autoRunTimerYN", true);

                    switchUSB.setChecked(false);
                    switchPOWER.setChecked(false);
                    switchAlways.setChecked(false);

                    long endTime = PrefsUtil.getLong(mThis, "end_time", -1L);
                    // The timer mode is started only if an end time is already saved; with none
                    // (-1) only the flag is set, and on a tap clickSwichTimer opens TimerActivity.
                    if (endTime > 0) {
                        serviceTimer.onStartCommand(mThis.getApplicationContext());
                    }
                } else {
                    // Stops the countdown and blanks both timer labels before the flag is cleared.
                    if (countDownTimer != null) countDownTimer.cancel();
                    textViewEndTime.setText("");
                    tvTimer.setText("");

                    PrefsUtil.saveBoolean(mThis, "b_autoRunTimerYN", false);

                    serviceTimer.onDestroy(mThis.getApplicationContext());
                }
                break;
            case R.id.switchUSB:
                // The USB mode is stopped first on every change, so turning it on always starts
                // from a stopped state and turning it off needs only the flag cleared.
                serviceUSB.onDestroy(mThis.getApplicationContext());

                if (b == true) {
                    PrefsUtil.saveBoolean(mThis, "b_autoRunUSBYN", true);

                    switchAlways.setChecked(false);
                    switchPOWER.setChecked(false);
                    switchTimer.setChecked(false);

                    // For one manufacturer the check uses the battery plug type read above; all
                    // others use the USB state broadcast. Either way a missing connection posts a
                    // notification instead of starting the mode, while the switch and saved flag
                    // stay on.
                    if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) { // 제조사에 따라
                        if (usbCharge) {
                            serviceUSB.onStartCommand(mThis.getApplicationContext());
                        } else {
                            alertUSBUnconnect();
                        }
                    } else { // 기존 방식
                        if (isUsbConnected()) {
                            serviceUSB.onStartCommand(mThis.getApplicationContext());
                        } else {
                            alertUSBUnconnect();
                        }
                    }
                } else {

                    PrefsUtil.saveBoolean(mThis, "b_autoRunUSBYN", false);
                }
                break;
        }
    }

    /**
     * Opens the timer setup screen only when the tap left the switch checked; a tap that turned it
     * off does nothing here.
     */
    private void clickSwichTimer() {
        if (switchTimer.isChecked() == true) {
            Intent intent = new Intent(this, TimerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Reads the last sticky USB state broadcast; if none was sent, the returned intent or its
     * extras are null and the resulting exception makes this return false, as does a missing
     * connected extra.
     */
    private boolean isUsbConnected() {
        try {
            Intent intent = registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
            return intent.getExtras().getBoolean("connected");
        } catch (Exception ex) {
            return false;
        }
    }

    private void alertUSBUnconnect() {
        // 자동 화면 켜기 OFF 알림 설정

        String title = getResources().getString(R.string.sunconnected);
        String strText = getResources().getString(R.string.sscont);


        // 클릭시 실행 될 앱 설정
        Intent notifyIntent = new Intent(this, NotificationClickReceiver.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same PendingIntent and
        // update it rather than create another.
        PendingIntent pendingI = PendingIntent.getBroadcast(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 노티피케이션 실행
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel;

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final int importance = NotificationManager.IMPORTANCE_LOW;  // 소리 없음 알림.
            // createNotificationChannel with an id that already exists does not add a second
            // channel, so this can run on every call.
            channel = new NotificationChannel("ScreenOn", "ScreenOn", importance);
            manager.createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
        } else {
            // Below API 26 there are no channels, so the builder is made without a channel id.
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.ic_brightness_4_black_24dp);
        builder.setTicker(strText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(strText);
        builder.setContentIntent(pendingI);
        builder.setAutoCancel(true);
        // Posted with id 1, so a later call replaces this notification rather than adding another;
        // auto-cancel removes it once tapped, which sends the broadcast to
        // NotificationClickReceiver.
        manager.notify(1, builder.build());
    }

    /**
     * Handles request code 1 only. Any denied permission, or an empty result from a cancelled
     * request, shows CPermission's dialog unless the Always, Power or USB flag loaded in onStart
     * is on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                            if (b_autoRunAlwaysYN == true || b_autoRunPowerYN == true || b_autoRunUSBYN == true) {
                            } else {
                                CPermission.createDialog(1, mThis).show();

                            }

                            // Stops at the first denied entry, so the dialog appears at most once
                            // per result.
                            return;
                        }
                    }
                } else {
                    if (b_autoRunAlwaysYN == true || b_autoRunPowerYN == true || b_autoRunUSBYN == true) {
                    } else {
                        CPermission.createDialog(1, mThis).show();

                    }
                }
            }
        }
    }

    public void startTimer(){

    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, mirroring
        // the lifecycle order.
        AdAdmob.adPause(adView);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        AdAdmob.adResume(adView);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * The teardown branch runs when b_NoStop is off or no switch is checked; only b_NoStop on
     * together with at least one checked switch takes the relaunch branch.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) countDownTimer.cancel();
        AdAdmob.adDestroy(adView);

        boolean b_NoStop = PrefsUtil.getBoolean(mThis, "b_NoStop", false);
        Boolean b_service_work;
        if (switchUSB.isChecked() == false
                && switchPOWER.isChecked() == false
                && switchAlways.isChecked() == false
                && switchTimer.isChecked() == false
        ) {
            b_service_work = false;
        } else {
            b_service_work = true;
        }

        // Example: b_NoStop true with switchPOWER checked skips the cleanup; b_NoStop true with
        // all switches off still clears notifications and flags, though no mode needs stopping.
        if (b_NoStop == false || b_service_work == false) {
            // 모든 알림 사라짐
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                notificationManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }

            PrefsUtil.saveBoolean(mThis, "b_noti_key", false);
            // Only the always and timer flags and b_noti_key are reset here; the USB and power
            // flags keep their saved values.
            PrefsUtil.saveBoolean(mThis, "b_autoRunAlwaysYN", false);
            PrefsUtil.saveBoolean(mThis, "b_autoRunTimerYN", false);

            // Each checked mode gets Common.alertDestory and its own onDestroy call; the timer
            // also clears end_time and all queued WorkManager jobs, so no end time survives.
            if (switchUSB.isChecked() == true) {
                Common.alertDestory(this);
                serviceUSB.onDestroy(this);
            }
            if (switchPOWER.isChecked() == true) {
                Common.alertDestory(this);
                servicePower.onDestroy(this);
            }
            if (switchAlways.isChecked() == true) {
                Common.alertDestory(this);
                serviceAlways.onDestroy(this);
            }
            if (switchTimer.isChecked() == true) {
                Common.alertDestory(this);
                PrefsUtil.saveLong(this, "end_time", -1L);
                WorkManager.getInstance(getApplicationContext()).cancelAllWork();
                serviceTimer.onDestroy(this);
            }
        } else {

            // Casts the application context to MyApplication; the relaunch happens only while its
            // vw field is set.
            MyApplication myapp = (MyApplication) MainActivity.mThis.getApplicationContext();
            if (myapp.vw != null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP); // 남아 있는 액티비티 있을 시 앞으로
                // The relaunched instance sees destory_key true, skips the permission check and,
                // unless isNoBack was set, moves its task to the back in onCreate.
                intent.putExtra("destory_key", true); // 홈버튼이 아닌 destory_key로 파괴는 해도 된다고 보고 
                startActivity(intent);
            }
        }

        super.onDestroy();
    }

    /**
     * The apps entry sets Common.isDev before opening the fixed store link with ACTION_VIEW; the
     * privacy entry calls AdAdmob.presentForm. Other ids are ignored.
     */
    public void clickMenu(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_app_apps:
                Common.isDev = true;
                Intent intentPG = new Intent(Intent.ACTION_VIEW);
                intentPG.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(intentPG);
                break;
            case R.id.menu_app_privacy:
                AdAdmob.presentForm(this);
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        leaveCnt++;
    }


    /**
     * Ad unit id that afterLoadBanner passes to AdAdmob.loadBanner.
     */
    private String banner_id = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Back never finishes the activity, so a back press does not run onDestroy or its mode
     * cleanup.
     */
    @Override
    public void onBackPressed() {
        // 항상 백그라운드로 보내기
        moveTaskToBack(true);
    }

    /**
     * Each focus change first cancels any running countdown. On gain, with the timer switch on and
     * an end time saved, the end time is shown in the locale's am/pm format, for example " PM
     * 03:45", and a new countdown starts from the time left.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


        if (countDownTimer != null) countDownTimer.cancel();
        if (hasFocus) {

            textViewEndTime.setText("");
            tvTimer.setText("");

            if (switchTimer.isChecked() == true) {
                long endTime = PrefsUtil.getLong(mThis, "end_time", -1L);
                if (endTime > 0) {
                    Date date = new Date(endTime);
                    String formatted = new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(date);
                    textViewEndTime.setText(" " + formatted);

                    long now = System.currentTimeMillis();
                    // timeLeft can be zero or negative once the end time has passed;
                    // CountDownTimer then finishes at once and onFinish blanks the label.
                    long timeLeft = endTime - now;
                    startTimer(timeLeft);
                }
            }

        } else {
            if (countDownTimer != null) countDownTimer.cancel();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Ticks once a second and splits the remaining time into hours, minutes and seconds. Example:
     * 3,725,000 ms left gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as " ⏳01:02:05";
     * hours are not capped at 24.
     */
    private void startTimer(long timeLeft) {
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                long hours = seconds / 3600;
                long minutes = (seconds % 3600) / 60;
                seconds = seconds % 60;

                String timeLeftFormatted = String.format(" ⏳%02d:%02d:%02d", hours, minutes, seconds);
                tvTimer.setText(timeLeftFormatted);
            }

            public void onFinish() {
                tvTimer.setText("");
            }
        }.start();
    }

    // SHOW POWER NOTICE
    protected Dialog createDialogPowerNotice() {

        // The not-show button writes isNotice false to MyPrefs, which stops onCheckedChanged from
        // showing this again; OK only closes the dialog.
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);

        alert_confirm.setTitle("");
        alert_confirm.setMessage(getResources().getString(R.string.s_power_notice));
        alert_confirm.setNegativeButton(getResources().getString(R.string.not_show), (dialogInterface, i) -> {
            SharedPreferences settings = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("isNotice", false);
            editor.apply();
        });

        alert_confirm.setPositiveButton(getResources().getString(android.R.string.ok), (dialogInterface, i) -> {

        });
        return alert_confirm.create();
    }

    // OVERLAY PERMISION
    protected Dialog createDialogOverlay() {

        // Shown when a switch is turned on without overlay permission; OK opens the system overlay
        // permission screen for this package. The switch has already been set back off, so the
        // user has to turn it on again after granting.
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);

        alert_confirm.setTitle("");
        alert_confirm.setMessage(getResources().getString(R.string.s_overlay_notice));
        alert_confirm.setNegativeButton(getResources().getString(android.R.string.cancel), (dialogInterface, i) -> {

        });
        alert_confirm.setPositiveButton(getResources().getString(android.R.string.ok), (dialogInterface, i) -> {
            Intent overlayAlertSettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            overlayAlertSettings.setData(Uri.parse("package:" + getPackageName()));
            startActivity(overlayAlertSettings);
        });
        return alert_confirm.create();
    }


}
