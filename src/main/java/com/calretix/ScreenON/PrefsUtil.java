/*
 * Static wrappers over one private SharedPreferences file, MyAppPrefs, that every caller in the
 * app shares, for strings, ints, longs and booleans, plus removal and clearing. Each getter
 * returns the caller's default when the key is absent. Boolean writes use commit, which blocks
 * until the value is saved. All other writes use apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.calretix.ScreenON;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static final String PREF_NAME = "MyAppPrefs";

    // 기본 SharedPreferences 인스턴스 반환
    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // 문자열 값 저장
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    // 문자열 값 가져오기 (기본값 지정)
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    // 정수 값 저장
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // 정수 값 가져오기 (기본값 지정)
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        // If the key holds a value of another type, such as a long written by saveLong,
        // SharedPreferences throws ClassCastException instead of returning the default.
        return prefs.getInt(key, defaultValue);
    }

    // 정수 값 저장
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    // 정수 값 가져오기 (기본값 지정)
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, defaultValue);
    }

    // boolean 값 저장
    public static void saveBoolean(Context context, String key, boolean value) {
        // The boolean methods always go through the application context, so the context of a
        // short-lived receiver or activity is never held by the editor.
        SharedPreferences.Editor editor = getPrefs(context.getApplicationContext()).edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, unlike the apply calls elsewhere, so a reader that runs
        // right after sees the new value.
        editor.commit();
    }

    // boolean 값 가져오기 (기본값 지정)
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context.getApplicationContext());
        return prefs.getBoolean(key, defaultValue);
    }

    // 특정 키 삭제
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove(key);
        editor.apply();
    }

    // 모든 데이터 삭제
    public static void clear(Context context) {
        // Removes every key in MyAppPrefs, including the autorun and theme flags that the
        // receivers and screens read.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        editor.apply();
    }
}
