/*
 * Reads and writes folder rows in tb_music_folder through the application-wide SQLite database,
 * always keyed by folder name, and can also delete album rows from tb_album_info. Writes go
 * through execSQL with bound arguments, while reads use rawQuery and close the cursor before
 * returning. Renaming is a delete followed by an insert, so the folder comes back as a new row and
 * is ordered by that row's id. Both listing methods sort by id descending and leave out the same
 * two fixed folder names.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐文件夹数据库操作类
 */
public class MusicFolderAction {
    /**
     * Read once, when the object is created, so WAApplication.instance and its database must
     * already be set up by then.
     */
    SQLiteDatabase database = WAApplication.instance.database;

    public void insertFolder(String folderName) {

        String sql = "insert into tb_music_folder(folder_name)" + "values(?)";
        // There is no duplicate check here, so inserting an existing name adds a second row;
        // hasFolder can be called first to avoid that.
        database.execSQL(sql, new Object[] { folderName });
    }

    public void deleteFolder(String folderName) {
        String sql = "delete from tb_music_folder where folder_name=?";
        // Removes every row with this name, duplicates included, and leaves tb_album_info
        // untouched.
        database.execSQL(sql, new Object[] { folderName });
    }

    public void deleteAlbumInfo(String folderName) {
        // deleteFolder does not touch this table, so album rows for a folder are only removed by
        // this separate call.
        String sql = "delete from tb_album_info where folder_name=?";
        database.execSQL(sql, new Object[] { folderName });
    }

    public void renameFolder(String folder, String newFolder) {

        // Album rows stored under the old name are not moved to the new name.
        deleteFolder(folder);
        insertFolder(newFolder);

    }

    public boolean hasFolder(String folderName) {
        boolean ret = false;
        String sql = "select id from tb_music_folder where folder_name=?";
        Cursor cursor = database.rawQuery(sql, new String[] { folderName });
        // True when at least one row matches; zero rows gives false.
        ret = cursor.getCount() != 0;

        cursor.close();
        return ret;
    }

    public List<String> getFolderNames() {

        List<String> folders = new ArrayList<>();
        // Newest rows come first. The two names passed as arguments are excluded, so they never
        // appear in the result.
        Cursor cursor = database.rawQuery(
                        "select folder_name from tb_music_folder where folder_name!=? and folder_name!=? order by id desc "
                        , new String[] {
                        "@Favorite5_@_2_@_0Default","@TuneInStation5_@_2_@_0Default"
                });
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("folder_name"));
            folders.add(name);
        }
        cursor.close();
        return folders;
    }

    public List<String> getRecentFolderNames() {

        List<String> folders = new ArrayList<>();
        // Same filter and ordering as getFolderNames, capped at two rows: with ids 1 to 5 and no
        // excluded names, it returns the names for ids 5 and 4.
        Cursor cursor = database.rawQuery(
                "select folder_name  from tb_music_folder where folder_name!=? and folder_name!=? order by id desc limit 2"
                , new String[] {
                        "@Favorite5_@_2_@_0Default","@TuneInStation5_@_2_@_0Default"
                });
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("folder_name"));
            folders.add(name);
        }
        cursor.close();
        return folders;
    }

}
