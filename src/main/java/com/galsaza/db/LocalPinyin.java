/*
 * Reads and writes the tb_pinyin table, which maps Chinese characters (hanzi) to pinyin strings,
 * using the shared handle in WAApplication.instance.database. insertPinyin calls hasPinyin first,
 * so this class adds a given hanzi at most once. queryPinyinPage reads rows in pages and getPinyin
 * looks up a single entry. Every query closes its cursor in a finally block.
 */
package com.galsaza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.HashMap;
import java.util.Map;

public class LocalPinyin {
    /**
     * Uses SQLite's "limit start,count" to skip start rows and return up to count rows; for
     * example, start 200 and count 100 returns the next 100 rows in whatever order the table
     * yields, since there is no order by. A repeated hanzi overwrites the earlier map entry, and
     * if reading fails the error is printed and the partial map is returned.
     */
    public static Map<String, String> queryPinyinPage(int start, int count) {
        Map<String, String> rlt = new HashMap<String, String>();

        SQLiteDatabase db = WAApplication.instance.database;
        Cursor cursor = db.rawQuery("select hanzi , pinyin" + " from tb_pinyin"
                + " limit ?,?", new String[] { start + "", count + "" });
        try {
            while (cursor.moveToNext()) {
                String hanzi = cursor.getString(cursor.getColumnIndex("hanzi"));
                String pinyin = cursor
                        .getString(cursor.getColumnIndex("pinyin"));
                rlt.put(hanzi, pinyin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rlt;
    }

    /**
     * A hanzi that already has a row is skipped, and its existing pinyin is kept even if the new
     * one differs.
     */
    public static void insertPinyin(String hanzi, String pinyin) {
        if (hasPinyin(hanzi))
            return;

        SQLiteDatabase db = WAApplication.instance.database;
        db.execSQL("insert into tb_pinyin(hanzi,pinyin) values(?,?)",
                new Object[] { hanzi, pinyin });
    }

    /**
     * Returns false when the query throws, which lets insertPinyin go ahead with the insert.
     */
    public static boolean hasPinyin(String hanzi) {
        SQLiteDatabase db = WAApplication.instance.database;
        Cursor cursor = db.rawQuery("select id from tb_pinyin" + " where hanzi=?",
                new String[] { hanzi });
        try {
            int count = cursor.getCount();
            return count > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getPinyin(String hanzi) {
        SQLiteDatabase db = WAApplication.instance.database;
        Cursor cursor = db.rawQuery("select pinyin" + " from tb_pinyin"
                + " where hanzi=?", new String[] { hanzi });
        String rlt = null;
        try {
            // When several rows match, the loop keeps the last one; when none match, the result
            // stays null.
            while (cursor.moveToNext()) {
                rlt = cursor.getString(cursor.getColumnIndex("pinyin"));
            }
            return rlt;
        } catch (Exception e) {
            return rlt;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
