/*
 * Shared static helpers that manage the app's single overlay window, which MyApplication holds as
 * app.vw and adds through app.wm. addView first removes any current overlay. Then, depending on
 * the b_HideMenu preference, it either attaches a zero-size keep-awake view and reschedules a
 * 15-minute MyWorker, or hands off to CommonOver for the visible menu. removeView nulls app.vw so
 * the next add starts fresh. Other helpers broadcast in-package add and remove actions, post the
 * closing notification, test locale and device conditions, and tint tagged ImageViews in a view
 * tree.
 */
package com.calretix.ScreenON;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Common {
    public static boolean isDev; // 개발
    //공통---------------------------------------------------------------
    public static final String KEY_END_TIME = "end_time";
    private static final String KEY_PROMO_INDEX = "promo_index";
    private static final String PREF_NAME = "promo_pref";
    // 프로모션 동작 값
    public static boolean usbRun = false;
    public static boolean powerRun = false;
    public static boolean usbGo = false;
    public static boolean powerGo = false;
    public static String typeMini;

    /**
     * Returns true on API 29 and later on any device; below that, true only when
     * Build.MANUFACTURER matches one of the listed names ignoring case, so "Xiaomi" and "XIAOMI"
     * both count and any other maker gives false.
     */
    public static boolean isOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String manufacturer = Build.MANUFACTURER;
        return "xiaomi".equalsIgnoreCase(manufacturer)
                || "oppo".equalsIgnoreCase(manufacturer)
                || "vivo".equalsIgnoreCase(manufacturer)
                || "huawei".equalsIgnoreCase(manufacturer)
                || "motorola".equalsIgnoreCase(manufacturer)
                || "docomo".equalsIgnoreCase(manufacturer)
                || "nokia".equalsIgnoreCase(manufacturer)
                || "blackview".equalsIgnoreCase(manufacturer)
                || "leagoo".equalsIgnoreCase(manufacturer)
                 ;
    }

    /**
     * setPackage limits the broadcast to this app's own package, so only receivers inside the app
     * get the add-view action.
     */
    public static void addViewReceiver(Context context) {
        Intent intent = new Intent("com.calretix.ACTION_ADD_VIEW");
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.getApplicationContext().sendBroadcast(intent);
    }
   /**
    * Always tears down the current overlay first so the two modes never stack. When b_HideMenu is
    * true, despite the local name, it installs the invisible view; when it is false or absent, it
    * shows the menu.
    */
   public static void addView(Context context) {
        Common.removeView(context);
        boolean showMenu = PrefsUtil.getBoolean(context, "b_HideMenu", false);
        if (showMenu) {
            // 숨겨진 상태: 아이콘만 표시
            Common.hideAddView(context);
        } else {
            // 활성 메뉴 표시
            CommonOver.createOverlay(context);
        }
   }

    /**
     * Installs a zero-by-zero overlay that is neither touchable nor focusable, so touches pass
     * through it, while its TURN_SCREEN_ON and KEEP_SCREEN_ON flags apply for as long as it stays
     * attached.
     */
    public static void hideAddView(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // A new View is made only when none is held; the callers shown run removeView first, which
        // nulls app.vw, so a fresh one is created.
        if (app.vw == null) {
            app.vw = new View(context.getApplicationContext());
            Log.d("app.vw = new", "app.vw = new OK");
        }
        WindowManager.LayoutParams params;
        // API 26 and later must use TYPE_APPLICATION_OVERLAY; older releases use the deprecated
        // system overlay type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    0,
                    0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    ,
                    PixelFormat.TRANSLUCENT);
        } else {
            @SuppressWarnings("deprecation")
            int overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            params = new WindowManager.LayoutParams(0, 0, overlayType,
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    ,
                    PixelFormat.TRANSLUCENT);
        }

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = 0;
        params.y = 0;
        try {
            // Checking attachment first avoids the exception WindowManager throws when the same
            // view is added twice.
            if(!app.vw.isAttachedToWindow()) {
                app.wm.addView(app.vw, params);
                Log.d("app.wm.addView", "app.wm.addView OK");
            }
        }catch (WindowManager.BadTokenException badTokenException) {
            Log.e("app.wm.addView", "app.wm.addView error " + badTokenException.getMessage());
        } catch (Exception e) {
            Log.e("app.wm.addView", "app.wm.addView Exception 예외 처리: " + e.getMessage(), e);
        }
        // Cancels every WorkManager job of the app, not just earlier MyWorker requests, then
        // enqueues one periodic MyWorker at 15 minutes, the minimum interval WorkManager allows,
        // so repeated calls do not pile up requests.
        WorkManager.getInstance(context.getApplicationContext()).cancelAllWork();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MyWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context.getApplicationContext()).enqueue(request);
    }

    /**
     * Same in-package broadcast as addViewReceiver, carrying the remove-view action.
     */
    public static void removeViewReceiver(Context context) {
        Intent intent = new Intent("com.calretix.ACTION_REMOVE_VIEW");
        intent.setPackage(context.getApplicationContext().getPackageName());
        context.getApplicationContext().sendBroadcast(intent);
    }
    /**
     * Removes synchronously so that an add made right after in the same call does not collide.
     * IllegalArgumentException, raised when the view is not attached to this WindowManager, is
     * logged and ignored, and app.vw is nulled in every case.
     */
    public static void removeView(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        try {
            if (app.vw != null && context != null) {
                app.wm.removeViewImmediate(app.vw);
                Log.d("removeView", "app.wm.removeView OK");
            }
        } catch (IllegalArgumentException e) {
            Log.d("removeView", e.toString());
        }
        app.vw = null;
    }

    /**
     * Posts a high-priority notification carrying the closing message; tapping it relaunches
     * MainActivity in a cleared new task, and the fixed id 1 makes a repeat call replace the
     * earlier notice instead of stacking.
     */
    public static void alertDestory(Context context) {
        String message = context.getResources().getString(R.string.s_app_closed); // 앱이 종료됩니다
        NotificationManager nm = ((NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE));
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "screen_on_channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = null;
            // createNotificationChannel does nothing for an id that already exists, so later edits
            // to importance, lights or vibration here will not reach devices that already have the
            // channel.
            channel = new NotificationChannel("screen_on_channel", name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance or other notification behaviors after this
            nm.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channel.getId());
        }else{
            // Before API 26 there are no channels, so importance is set through the builder's
            // priority instead.
            builder = new NotificationCompat.Builder(context);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; request code 0 with
        // UPDATE_CURRENT makes each call refresh the same PendingIntent rather than create
        // another.
        PendingIntent pendingIntent= PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_brightness_4_black_24dp)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        Log.d("receiverDistory---",  "screen_on_channel");
        nm.notify( 1 , builder.build() );
    }

    /**
     * True only for a default locale of Korean in Korea; ko with any other country, or en with KR,
     * gives false.
     */
    public static boolean isFamilyOption() {
        return "KR".equalsIgnoreCase(Locale.getDefault().getCountry()) &&  "ko".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
    /**
     * Adds two checks to the ko-KR test: the manufacturer must be samsung in any case, and the
     * device must report a phone type other than NONE; a missing TelephonyManager counts as no
     * phone.
     */
    public static boolean isCallOption(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhoneCapability = telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return "KR".equalsIgnoreCase(Locale.getDefault().getCountry()) &&
                "ko".equalsIgnoreCase(Locale.getDefault().getLanguage()) &&
                (Build.MANUFACTURER != null && (Build.MANUFACTURER.equalsIgnoreCase("samsung"))) &&
                hasPhoneCapability;
    }

    /**
     * Depth-first walk of the whole tree under parent. Every ImageView whose tag equals the string
     * is tinted with SRC_IN, which keeps its alpha shape and paints it in bgcolour. Nested groups
     * are searched whether or not they matched. tag must not be null, since equals is called on
     * it.
     */
    public static void applyTintByTag(ViewGroup parent, String tag, int bgcolour) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView && (tag).equals(child.getTag())) {
                ((ImageView) child).setColorFilter(bgcolour, PorterDuff.Mode.SRC_IN);
            }
            if (child instanceof ViewGroup) {
                applyTintByTag((ViewGroup) child, tag, bgcolour);
            }
        }
    }

    private static void delayedAddView(Context context) {
    }

}
