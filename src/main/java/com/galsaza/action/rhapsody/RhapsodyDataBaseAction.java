/*
 * Uses the application's shared SQLite database as a cache of raw search content, one row per
 * search URL and username pair. save calls exists first, then either updates that row's content or
 * inserts a new row. query reads a row back into a DataBaseSeachItem. Table names are placed in
 * the SQL text, while all values are bound through ? placeholders.
 */
package com.galsaza.action.rhapsody;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DataBaseSeachItem;

/**
 * Reads and writes cached search content in tb_rhapsody (a subclass: in its own table), keyed by
 * search URL and username.
 */
public class RhapsodyDataBaseAction {
    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static RhapsodyDataBaseAction sInstance = null;
    private SQLiteDatabase database;
    private final String table;

    private RhapsodyDataBaseAction() {
        this("tb_rhapsody");
    }

    /**
     * The table name is inserted into every statement, so a subclass that passes its own name runs
     * the same queries against that table.
     */
    protected RhapsodyDataBaseAction(String table) {
        this.table = table;
        database = WAApplication.instance.database;
    }

    public static RhapsodyDataBaseAction getInstance() {
        if (null == sInstance) {
            sInstance = new RhapsodyDataBaseAction();
        }
        return sInstance;
    }

    public void save(DataBaseSeachItem item) {
        // Checking first and then writing keeps one row per URL and username for rows written
        // through save.
        if (exists(item.searchUrl, item.username)) {
            update(item);
            return;
        }
        database.execSQL("insert into " + table + "(searchurl, content, username) values(?,?,?) ", new Object[]{item.searchUrl, item.content, item.username});
    }

    public void update(DataBaseSeachItem item) {
        database.execSQL("update " + table + " set content=? where searchurl=? and username=?", new Object[]{item.content, item.searchUrl, item.username});
    }

    public DataBaseSeachItem query(String searchUrl, String username) {
        Cursor cursor = database.rawQuery("select searchurl, content, username from " + table + " where searchurl=? and username=?", new String[]{searchUrl, username});
        String url = "", user = username;
        byte[] c = null;
        // Every matching row is read, and later rows overwrite earlier values, so the last row
        // returned wins. With no match, the item keeps null content, an empty searchUrl and the
        // username passed in.
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex("content");
            if (index != -1) {
                c = cursor.getBlob(index);
            }
            index = cursor.getColumnIndex("searchurl");
            if (index != -1) {
                url = cursor.getString(index);
            }
            index = cursor.getColumnIndex("username");
            if (index != -1) {
                user = cursor.getString(index);
            }
        }
        cursor.close();
        DataBaseSeachItem item = new DataBaseSeachItem();
        item.content = c;
        item.searchUrl = url;
        item.username = user;
        return item;
    }

    public boolean exists(String searchUrl, String username) {
        boolean result = false;
        Cursor cursor = database.rawQuery("select content from " + table + " where searchurl=? and username = ?", new String[]{searchUrl, username});
        // Any count above zero means the row is present; only the content column is selected
        // because just the row count is used.
        result = cursor.getCount() != 0;
        cursor.close();
        return result;
    }
}
