/*
 * Dialog screen that picks an end time for the timer mode. OK turns the picked hour and minute
 * into the next such moment in epoch milliseconds, saves it as end_time and starts serviceTimer.
 * Cancel, or leaving the screen any other way, unchecks MainActivity's timer switch. isSetting
 * tells onDestroy which of the two happened.
 */
package com.calretix.ScreenON;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimerActivity extends Activity {
    TimerActivity mThis;
    TimePicker time_picker;
    boolean isSetting = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        mThis = this;

        findViewById(R.id.btn_ok).setOnClickListener(v -> act_ok());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> act_cancel());
        time_picker = findViewById(R.id.time_picker);

    }
    private void act_ok() {
        long endTime = getEndTimeMillis();
        // end_time is saved before serviceTimer starts, so the service can read the new value.
        PrefsUtil.saveLong(getApplicationContext(), "end_time", endTime);
        serviceTimer.onStartCommand(getApplicationContext());
        // Set before finish so that onDestroy leaves MainActivity's timer switch checked.
        isSetting = true;
        finish();
    }
    private void act_cancel() {
        if (MainActivity.mThis != null) MainActivity.mThis.switchTimer.setChecked(false);
        finish();
    }
    /**
     * Example: at 22:30:40, picking 07:15 gives today at 07:15, which is before now, so one day is
     * added and the result is tomorrow at 07:15. Picking 22:30 also rolls to tomorrow, because the
     * seconds are zeroed. Picking 23:00 stays today.
     */
    private long getEndTimeMillis() {
        Calendar now = Calendar.getInstance();
        // 사용자가 선택한 시간과 분
        int hour = time_picker.getHour();
        int minute = time_picker.getMinute();
        // 오늘 날짜의 종료 시간 설정
        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY, hour);
        endTime.set(Calendar.MINUTE, minute);
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);
        // 종료 시간이 현재 시간보다 이전이면 내일로 설정
        if (endTime.before(now)) {
            endTime.add(Calendar.DATE, 1);
        }
        return endTime.getTimeInMillis();
    }

    @Override
    public void onDestroy() {
        // Runs after OK, Cancel, a back press or any other finish. Only a finish without OK
        // unchecks the switch; after Cancel it is unchecked a second time with no effect.
        if (isSetting == false)
            if (MainActivity.mThis != null) MainActivity.mThis.switchTimer.setChecked(false);
        super.onDestroy();
    }
}
