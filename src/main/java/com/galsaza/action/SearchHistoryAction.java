/*
 * Keeps search history in tb_search_history. An entry is identified by its keyword together with
 * its search type, and search_date holds its time as a long. saveHistory uses hasHistory to choose
 * between inserting a new row and only refreshing the date of an existing one, so a keyword/type
 * pair stays single as long as writes go through it. getHistoryByType lists one type, newest
 * first, and the delete methods remove a single entry or a whole type.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAction {
    /**
     * Captured at construction, so the application's database must already be open.
     */
    SQLiteDatabase database = WAApplication.instance.database;

    public List<SearchHistoryItem> getHistoryByType(String source) {
        // Builds one SearchHistoryItem per row; a type with no rows gives an empty list.
        List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
        Cursor cursor = database
                .rawQuery(
                        "select search_key,search_date ,search_type from tb_search_history where search_type=? order by search_date desc",
                        new String[] { source });
        while (cursor.moveToNext()) {
            SearchHistoryItem item = new SearchHistoryItem();
            item.keyword = cursor.getString(cursor.getColumnIndex("search_key"));
            item.time = cursor.getLong(cursor.getColumnIndex("search_date"));
            item.source = cursor.getString(cursor.getColumnIndex("search_type"));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public boolean hasHistory(SearchHistoryItem item) {
        boolean ret = false;
        String sql = "select id from tb_search_history where search_key=? and search_type=?";
        // Matching uses only keyword and source; the item's time plays no part.
        Cursor cursor = database.rawQuery(sql, new String[] { item.keyword,
                item.source });
        ret = cursor.getCount() != 0;
        cursor.close();
        return ret;
    }

    public void saveHistory(SearchHistoryItem item) {
        // Saving "jazz" twice under one type inserts a row the first time and only updates that
        // row's date the second time.
        if (!hasHistory(item)) {

            String sql = "insert into tb_search_history(search_key,search_date,search_type)"
                    + "values(?,?,?)";
            database.execSQL(sql, new Object[] { item.keyword, item.time,
                    item.source });
        } else {
            updateHistoryDate(item);
        }
    }

    public void deleteHistory(SearchHistoryItem item) {
        String sql = "delete from tb_search_history where search_key=? and search_type=?";
        database.execSQL(sql, new Object[] { item.keyword, item.source });
    }

    public void updateHistoryDate(SearchHistoryItem item) {
        // Changes no row when the pair is not stored yet; saveHistory covers that case by
        // inserting.
        String sql = "update tb_search_history set  search_date=? where search_key=? and search_type=?";
        database.execSQL(sql, new Object[] { item.time, item.keyword,
                item.source });
    }

    public void clearHistoryByType(String source) {
        String sql = "delete from tb_search_history where search_type=?";
        // Removes every entry of this type and leaves other types untouched.
        database.execSQL(sql, new Object[] { source });
    }
}
