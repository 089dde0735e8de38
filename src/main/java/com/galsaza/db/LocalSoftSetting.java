/*
 * Keeps the "show Spotify help" flag in the single-row tb_appsetting table through
 * WAApplication.instance.database. setSpotifyHelpShown deletes every row and then inserts "1" or
 * "0". isSpotifyHelpShown reads the value back and treats a missing row or a read error as shown.
 */
package com.galsaza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

public class LocalSoftSetting {
    public static boolean isSpotifyHelpShown() {
        SQLiteDatabase db = WAApplication.instance.database;
        Cursor cursor = db.rawQuery("select spotifyhelpshow" + " from tb_appsetting", null);
        try {
            // Only the first row is read, because the loop returns right away; any value other
            // than "0" after trimming counts as shown, and a null value makes trim throw, which
            // the catch turns into true.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String ret = cursor.getString(cursor.getColumnIndex("spotifyhelpshow")).trim();
                    return !ret.equals("0");
                }
            }

            return true;
        } catch (Exception e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void setSpotifyHelpShown(boolean isShow) {
        SQLiteDatabase db = WAApplication.instance.database;
        db.execSQL("delete from tb_appsetting");
        db.execSQL("insert into tb_appsetting(spotifyhelpshow) values(?)",
                new Object[] { isShow ? "1" : "0" });
    }
}
