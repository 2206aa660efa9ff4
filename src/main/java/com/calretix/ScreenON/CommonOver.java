/*
 * Builds the draggable floating menu: it inflates the overlay layout into app.vw, wires the hide,
 * home and stop buttons, and attaches the view through app.wm with screen-on flags. Static fields
 * carry state to the touch listener: paramsButton is the window's live layout, and the start
 * position and touch point are captured at finger-down and read during drags. Hide hands off to
 * Common's invisible overlay and home reopens MainActivity. Stop cancels notifications, then a
 * second later shuts down the enabled services and clears their preferences.
 */
package com.calretix.ScreenON;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CommonOver {
    /**
     * These fields point at the current menu's buttons and are replaced each time createOverlay
     * inflates a new layout.
     */
    public static ImageButton button_hide;
    public static ImageButton button_stop;
    public static ImageButton button_home;
    /**
     * Set at ACTION_DOWN; every MOVE offsets from these values, so they must be recorded before a
     * drag is applied.
     */
    public static int initialX, initialY; // 버튼의 초기 위치
    public static WindowManager.LayoutParams paramsButton;
    public static float initialTouchX, initialTouchY; // 터치 초기 위치
    public static void createOverlay(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The four auto-run preferences are read once here and captured by the click handlers, so
        // a later change is not seen until the overlay is rebuilt.
        boolean b_autoRunUSBYN = PrefsUtil.getBoolean(context, "b_autoRunUSBYN", false);
        boolean b_autoRunPowerYN = PrefsUtil.getBoolean(context, "b_autoRunPowerYN", false);
        boolean b_autoRunAlwaysYN = PrefsUtil.getBoolean(context, "b_autoRunAlwaysYN", false);
        boolean b_autoRunTimerYN = PrefsUtil.getBoolean(context, "b_autoRunTimerYN", false);

        if (app.vw == null) {
            app.vw = new LinearLayout(context.getApplicationContext());
            Log.d("app.vw = new", "app.vw = new OK");
        }
        int layoutFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window is sized to its content and is not focusable, so key input still reaches the
        // app underneath, while the screen-on flags apply as long as the menu is attached.
        paramsButton = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                PixelFormat.TRANSLUCENT
        );

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, which the drag
        // arithmetic below relies on.
        paramsButton.gravity = Gravity.TOP | Gravity.LEFT; // 기본 위치: 왼쪽 상단
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own params are ignored and paramsButton
        // decides size and position.
        app.vw = inflater.inflate(R.layout.overlay_in, null);


        button_hide = app.vw.findViewById(R.id.button_hide);
        // removeView must run first because it nulls app.vw; otherwise hideAddView would reuse
        // this menu view, find it still attached and leave the menu on screen.
        button_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //메뉴 인터페이스 사라져서 겹쳐 보이지 않도록 하기.
                Common.removeView(context);
                Common.hideAddView(context);
            }
        });
        button_home = app.vw.findViewById(R.id.button_home);
        // The icon reflects the active mode. The checks run in order and the last true one wins,
        // so timer beats power, which beats USB, which beats always.
        button_home.setImageResource(R.drawable.w_brightness_4_24);
        if(b_autoRunAlwaysYN)button_home.setImageResource(R.drawable.w_brightness_auto_24);
        if(b_autoRunUSBYN)button_home.setImageResource(R.drawable.w_brightness_5_24);
        if(b_autoRunPowerYN)button_home.setImageResource(R.drawable.w_brightness_high_24);
        if(b_autoRunTimerYN)button_home.setImageResource(R.drawable.baseline_access_time_24_y);
        button_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of
                // stacking a copy. Starting from a non-activity context throws
                // AndroidRuntimeException without NEW_TASK, so the catch retries with that flag
                // added.
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                );
                PrefsUtil.saveBoolean(context, "isNoBack", true);
                intentMain.putExtra("destory_key", false);
                try {
                    context.startActivity(intentMain);
                }catch (android.util.AndroidRuntimeException e) {
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentMain);
                }
            }
        });

        button_stop = app.vw.findViewById(R.id.button_stop);
        button_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the icon and clears all of the app's notifications, then waits one second
                // on the main looper, so afterStop runs on the UI thread where it touches
                // MainActivity's switches.
                button_home.setImageResource(R.drawable.w_brightness_4_24);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                Handler handler =  new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() { public void run() {
                    afterStop(context);
                }}, 1000
                );
            }
            // Only services whose preference was true when the overlay was built get onDestroy,
            // but all four preferences are cleared, and the switches are unchecked only if
            // MainActivity.mThis is set.
            private void afterStop(Context appctx) {
                if(b_autoRunUSBYN)serviceUSB.onDestroy(appctx.getApplicationContext());
                if(b_autoRunPowerYN)servicePower.onDestroy(appctx.getApplicationContext());
                if(b_autoRunAlwaysYN)serviceAlways.onDestroy(appctx.getApplicationContext());
                if(b_autoRunTimerYN)serviceTimer.onDestroy(appctx.getApplicationContext());
                PrefsUtil.saveBoolean(appctx, "b_autoRunUSBYN", false);
                PrefsUtil.saveBoolean(appctx, "b_autoRunPowerYN", false);
                PrefsUtil.saveBoolean(appctx, "b_autoRunAlwaysYN", false);
                PrefsUtil.saveBoolean(appctx, "b_autoRunTimerYN", false);
                if (MainActivity.mThis != null) {
                    MainActivity.mThis.switchUSB.setChecked(false);
                    MainActivity.mThis.switchPOWER.setChecked(false);
                    MainActivity.mThis.switchAlways.setChecked(false);
                    MainActivity.mThis.switchTimer.setChecked(false);
                }
            }
        });
        try {
            // Same attachment guard as in Common.hideAddView; failures are only logged.
            if(!app.vw.isAttachedToWindow()) {
                app.wm.addView(app.vw, paramsButton);
                Log.d("app.wm.addView", "app.wm.addView OK");
            }
        }catch (WindowManager.BadTokenException badTokenException) {
            Log.e("app.wm.addView", "app.wm.addView error " + badTokenException.getMessage());
        } catch (Exception e) {
            Log.e("app.wm.addView", "app.wm.addView Exception 예외 처리: " + e.getMessage(), e);
        }
        // On DOWN the listener records the starting point. On MOVE it sets the window to the start
        // plus the raw finger offset. On UP it consumes the event when the finger moved 5 px or
        // more on either axis. Example: window at (100, 200) and finger moving from (300, 400) to
        // (340, 390) puts the window at (140, 190); on UP the 40 px shift returns true.
        app.vw.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommonOver.initialX = paramsButton.x; // 현재 X 좌표
                    CommonOver.initialY = paramsButton.y; // 현재 Y 좌표
                    initialTouchX = event.getRawX(); // 터치한 X 좌표
                    initialTouchY = event.getRawY(); // 터치한 Y 좌표
                    return false; // 이벤트 소비하지 않음
                case MotionEvent.ACTION_UP:
                    // 클릭 여부 판단
                    int deltaX = (int) (event.getRawX() - initialTouchX);
                    int deltaY = (int) (event.getRawY() - initialTouchY);
                    return Math.abs(deltaX) >= 5 || Math.abs(deltaY) >= 5; // 이동했으면 이벤트 소비
                case MotionEvent.ACTION_MOVE:
                    int deltaXMove = (int) (event.getRawX() - initialTouchX);
                    int deltaYMove = (int) (event.getRawY() - initialTouchY);
                    paramsButton.x = initialX + deltaXMove;
                    paramsButton.y = initialY + deltaYMove;
                    app.wm.updateViewLayout(v, paramsButton);
                    return false;
            }
            return false;
        });
    }
}
