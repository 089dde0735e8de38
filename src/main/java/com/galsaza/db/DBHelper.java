/*
 * Opens the app's SQLite store "SavedConfig.db" and hands out one shared, writable handle for the
 * whole process. The first openDatabase call builds the helper, and SQLiteOpenHelper then runs
 * onCreate, onUpgrade or onDowngrade depending on the version stored in the file. Every call after
 * that also runs the create-if-missing statements for four cache tables. All table SQL comes from
 * DBTableCreator, and the upgrade path uses LastPlayedAction to read rows out before a table is
 * rebuilt and write them back after.
 */
package com.galsaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsaza.action.LastPlayedAction;
import com.galsaza.model.AlbumInfo;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper
{
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file: a lower stored
     * value triggers onUpgrade and a higher one triggers onDowngrade.
     */
    private static final int DB_VERSION = 12;

    /**
     * Set lazily by the first openDatabase call; database then holds the handle that every caller
     * shares.
     */
    private static DBHelper instance = null;
    private static SQLiteDatabase database;

    public static SQLiteDatabase openDatabase(Context context)
    {
        // The helper and handle are created only on the first call, so later calls reuse them and
        // never read the context they are given.
        if (instance == null)
        {
            instance = new DBHelper(context);
            database = instance.getWritableDatabase();
        }

        // Runs on every call, not just the first, so these tables also appear in files created
        // before they were added; because the statements use "if not exists", repeated runs do
        // nothing.
        ensureExtraTables(database);
        return database;
    }

    private static void ensureExtraTables(SQLiteDatabase db)
    {
        db.execSQL(DBTableCreator.niHeartRadioSql);
        db.execSQL(DBTableCreator.rhapsodySql);
        db.execSQL(DBTableCreator.deezerSql);
        db.execSQL(DBTableCreator.qobuzBodySql);
    }

    private DBHelper(Context context)
    {
        super(context, "SavedConfig.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only files at version 10 or below are changed here; for example, a file at 11 moving to
        // 12 runs no statements in this method.
        if (oldVersion <= 10)
        {
            rebuildLastPlayedTable(db);
        }
    }

    /**
     * Rebuilds tb_last_played with the current column set while keeping its rows: it reads every
     * row through LastPlayedAction, drops the table, recreates it from lastPlayedSql and reinserts
     * the cached list. The read must come before the drop, or the rows would be gone.
     */
    private void rebuildLastPlayedTable(SQLiteDatabase db)
    {
        List<AlbumInfo> cache = LastPlayedAction.queryAllLastPlayed(db);

        db.execSQL("drop table if exists tb_last_played");
        db.execSQL(DBTableCreator.lastPlayedSql);

        LastPlayedAction.insertLastPlayedList(db, cache);
    }

    private void createAllTables(SQLiteDatabase db)
    {
        db.execSQL(DBTableCreator.aliasDeviceSql);
        db.execSQL(DBTableCreator.musicCollectionSql);
        db.execSQL(DBTableCreator.netRadioSql);
        db.execSQL(DBTableCreator.albumInfoSql);
        db.execSQL(DBTableCreator.musicFolderSql);
        db.execSQL(DBTableCreator.searchHistorySql);
        db.execSQL(DBTableCreator.lastPlayedSql);
        db.execSQL(DBTableCreator.tidalEtagSql);
        db.execSQL(DBTableCreator.softUpgradeSql);
        db.execSQL(DBTableCreator.pinyinSql);
        db.execSQL(DBTableCreator.appSettingSql);
    }

    private void dropAllTables(SQLiteDatabase db)
    {
        db.execSQL("drop table  if exists tb_alias_device");
        db.execSQL("drop table  if exists tb_music_collection");
        db.execSQL("drop table if exists  tb_net_radio");
        db.execSQL("drop table  if exists tb_album_info");
        db.execSQL("drop table  if exists tb_music_folder");
        db.execSQL("drop table if exists tb_search_history");
        db.execSQL("drop table if exists tb_last_played");
        db.execSQL("drop table if exists tb_tidal_etag");
        db.execSQL("drop table if exists tb_softupgrade");
        db.execSQL("drop table if exists tb_pinyin");
        db.execSQL("drop table if exists tb_appsetting");
        db.execSQL("drop table if exists tb_niheartradio");
        db.execSQL("drop table if exists tb_rhapsody");
        db.execSQL("drop table if exists tb_deezer");
    }

    /**
     * Any downgrade drops every table named in dropAllTables and recreates the base set, so the
     * data they held is lost; the cache tables are recreated right after by ensureExtraTables in
     * the same openDatabase call.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dropAllTables(db);
        createAllTables(db);
    }
}
