/*
 * Holds the CREATE TABLE statement for each table in the app's SQLite store as a public static
 * string, each guarded by "if not exists" so running it again leaves an existing table as it is.
 * DBHelper runs the core set when the database file is first created. It runs the four cache
 * statements (tb_niheartradio, tb_rhapsody, tb_deezer and the qobuz table) on every openDatabase
 * call. Column names here have to match the queries elsewhere, such as LocalPinyin on tb_pinyin
 * and LocalSoftSetting on tb_appsetting.
 */
package com.galsaza.db;

public class DBTableCreator
{
    public static String aliasDeviceSql = "create table if not exists tb_alias_device"
            + "(" + "id int  auto_increment primary key, "
            + "devname text, " + "devuuid  text, " + "devssid  text "
            + ");";

    public static String netRadioSql = "create table if not exists tb_net_radio"
            + "("
            + "id int auto_increment primary key,"
            + "isKept int,"
            + "isPlaying int ,"
            + "soundName text,"
            + "soundUrl text,"
            + "invalid text,"
            + "deviceName text " + ")";

    public static String musicCollectionSql = "create table if not exists tb_music_collection"
            + "(" + "id int  auto_increment primay key," + "playuri text" + ");";

    public static String musicFolderSql = "create table if not exists tb_music_folder"
            + "(" + "id int auto_increment primary key ," + "folder_name text " + ")";

    public static String albumInfoSql = "create table if not exists tb_album_info"
            + "(" + "id int auto_increment primary key," + "playuri text,"
            + "title  text," + "album  text," + "creator text,"
            + "artist text," + "albumarturi text," + "duration long ,"
            + "folder_name text ," + "source_type  text ," + "song_id long" + ")";

    /**
     * Changing these columns does not alter existing files, because "if not exists" skips a table
     * that is already there; DBHelper recreates this table only when upgrading from version 10 or
     * below. Unlike tb_album_info it has m_id and first_played_time and lacks song_id.
     */
    public static String lastPlayedSql = "create table if not exists tb_last_played"
            + "(" + "id int auto_increment primary key," + "playuri text,"
            + "m_id text,"
            + "title  text," + "album  text," + "creator text,"
            + "artist text," + "albumarturi text," + "duration long ,"
            + "folder_name text ," + "source_type  text ," + "first_played_time long" + ")";

    public static String searchHistorySql = "create table if not exists tb_search_history"
            + "(" + "id int auto_increment primary key," + "search_key text,"
            + "search_date long,"+ "search_type text" + ")";

    /**
     * Stores a response body as a blob next to the request URL and its etag, so a cached copy can
     * be matched to a later request.
     */
    public static String tidalEtagSql = "create table if not exists tb_tidal_etag"
            + "(" + "id int auto_increment primary key," + "searchurl text,"
            + "etag text,"
            + "content blob" + ")";

    /**
     * Concatenated into qobuzBodySql when the class initialises, so changing this value changes
     * the name of the table that gets created.
     */
    public static String qobuzTableName = "tb_qobuz_body";
    public static String qobuzBodySql = "create table if not exists " + qobuzTableName
            + "(" + "id int auto_increment primary key,"
            + "searchurl text,"
            + "content blob" + ")";

    /**
     * LocalPinyin keeps one row per hanzi by checking for an existing row before each insert.
     */
    public static String pinyinSql = "create table if not exists tb_pinyin"
            + "(" + "id int auto_increment primary key,"
            + "hanzi text,"
            + "pinyin text" + ")";

    public static String softUpgradeSql = "create table if not exists tb_softupgrade"
            + "(" + "id int auto_increment primary key,"
            + "notifydate text" + ")";

    /**
     * LocalSoftSetting treats this as a single-row table, deleting every row before each write.
     */
    public static String appSettingSql = "create table if not exists tb_appsetting"
            + "(" + "id int auto_increment primary key,"
            + "spotifyhelpshow text" + ")";

    /**
     * This table and the rhapsody and deezer ones share the columns searchurl, content blob and
     * username, the same shape as DataBaseSeachItem.
     */
    public static String niHeartRadioSql = "create table if not exists tb_niheartradio"
            + "(" + "id int auto_increment primary key,"
            + "searchurl text,"
            + "content blob,"
            + "username text" + ")";

    public static String rhapsodySql = "create table if not exists tb_rhapsody"
            + "(" + "id int auto_increment primary key,"
            + "searchurl text,"
            + "content blob,"
            + "username text" + ")";

    public static String deezerSql = "create table if not exists tb_deezer"
            + "(" + "id int auto_increment primary key,"
            + "searchurl text,"
            + "content blob,"
            + "username text" + ")";
    public static class DBTableDelete
    {
    }
}
