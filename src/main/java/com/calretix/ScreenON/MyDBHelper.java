/*
 * Stores string values by text key in one SQLite table, ScreenONConfig, with one row per key
 * holding its data as text. putKeyData and getKeyData work on a database the caller opens and
 * closes. The static getBoolean and saveBoolean open a writable database from the helper and close
 * it themselves, and they store booleans as "Y" or "N". Each write first queries for the key, then
 * inserts or updates, as two separate statements. onUpgrade drops and recreates the table, so
 * every stored value is lost when the version goes up.
 */
package com.calretix.ScreenON;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

public class MyDBHelper extends SQLiteOpenHelper {

    public static String dbNm = "eonScreenON.db";
    public static int dbVer = 1;

    /**
     * If a caller passes a version higher than the one on disk, onUpgrade runs and every row is
     * discarded.
     */
    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key has no UNIQUE constraint, so one row per key holds only because the write methods
        // query for the key before they insert.
        db.execSQL("CREATE TABLE ScreenONConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ScreenONConfig;");
        onCreate(db);
    }

    /**
     * A key with no row gets a new row; otherwise every row with that key gets the new data.
     * String.valueOf turns a null key or data into the text "null".
     */
    public void putKeyData(@NonNull SQLiteDatabase db, String key, String data){
        Cursor cursor = db.rawQuery(
                "SELECT data FROM ScreenONConfig WHERE key=?", new String[]{String.valueOf(key)});
        if (cursor.getCount() == 0) {
            db.execSQL("insert into ScreenONConfig (key ,data) values  ( ? , ? );",
                    new Object[]{String.valueOf(key), String.valueOf(data)});
        } else {
            db.execSQL("update ScreenONConfig set data = ?  where key = ?  ",
                    new Object[]{String.valueOf(data), String.valueOf(key)});
        }
        cursor.close();
    }
    /**
     * Returns the data of the first matching row, or null when the key has no row, and closes the
     * cursor on both paths.
     */
    public String getKeyData(@NonNull SQLiteDatabase db, String key){
        String re = null;
        Cursor cursor = db.rawQuery(
                "SELECT data FROM ScreenONConfig WHERE key=?", new String[]{String.valueOf(key)});
        if (cursor.getCount() == 0) {
            cursor.close();
            return re;
        } else {
            cursor.moveToNext();
            re = cursor.getString(0);
        }
        cursor.close();
        return re;
    }
    /**
     * Opens and closes its own database. Returns true only when the stored text is exactly "Y",
     * and defaultvalue for a missing key.
     */
    static public boolean getBoolean(@NonNull MyDBHelper dbHandler, String key, boolean defaultvalue){
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        String re = null;
        Cursor cursor = db.rawQuery(
                "SELECT data FROM ScreenONConfig WHERE key=?", new String[]{String.valueOf(key)});
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return defaultvalue;
        } else {
            cursor.moveToNext();
            re = cursor.getString(0);
        }
        cursor.close();
        db.close();
        // Any other stored text, such as "N", gives false rather than defaultvalue; defaultvalue
        // is used only when the key has no row.
        if (re.equals("Y")) return true;
        return false;
    }
    /**
     * Writes true as "Y" and false as "N", the exact text getBoolean tests for. It follows the
     * same insert-or-update path as putKeyData, then closes the database it opened.
     */
    static public void saveBoolean(@NonNull MyDBHelper dbHandler, String key, boolean value){
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT data FROM ScreenONConfig WHERE key=?", new String[]{String.valueOf(key)});
        String bValue = "";
        if (value) bValue = "Y";
        else bValue = "N";
        if (cursor.getCount() == 0) {
            db.execSQL("insert into ScreenONConfig (key ,data) values  ( ? , ? );",
                    new Object[]{String.valueOf(key), bValue});
        } else {
            db.execSQL("update ScreenONConfig set data = ?  where key = ?  ",
                    new Object[]{bValue, String.valueOf(key)});
        }
        cursor.close();
        db.close();
    }
}
