package com.calretix.ScreenON;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

public class MyApplication extends Application {

    /**
     * MainActivity.onDestroy checks vw to decide whether to re-create the activity.
     */
    public WindowManager wm ;
    public View vw;

    @Override
    public void onCreate() {
        super.onCreate();
        wm = (WindowManager)getSystemService(WINDOW_SERVICE);


        // 최소 로그 레벨을 INFO 이상으로 설정하여 불필요한 Log.d 호출을 줄입니다.
        Configuration config = new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();

        // WorkManager가 이미 초기화되어 있는지 확인 후, 없을 경우에만 초기화합니다.
        if (!isWorkManagerInitialized()) {
            // Initializing with this config is needed only when none exists yet, since
            // initialize() throws if WorkManager is already set up.
            WorkManager.initialize(this, config);
        }

        // Charger and USB state broadcasts reach only receivers registered at run time. Each
        // receiver checks its own mode's flag, so they stay registered for the life of the process.
        IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(new receiverPower(), powerFilter);
        registerReceiver(new receiverUSB(), new IntentFilter("android.hardware.usb.action.USB_STATE"));
    }

    /**
     * getInstance() throws when WorkManager has not been initialized, and that exception is the
     * "not initialized" signal.
     */
    private boolean isWorkManagerInitialized() {
        try {
            // 초기화 상태를 확인하기 위해 WorkManager 인스턴스를 호출합니다.
            WorkManager.getInstance(getApplicationContext());
            return true;
        } catch (Throwable t) {
            // 아직 초기화 전의 경우 예외 발생
            return false;
        }
    }
}
