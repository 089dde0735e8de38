/*
 * Keeps a play history in the SQLite table tb_last_played of the application's database. Each
 * track has one row keyed by m_id, the last path segment of its play URI including the leading
 * slash. Saving a track inserts a new row or, if that key already exists, refreshes its
 * first_played_time, which the read methods use to order results newest or oldest first. Reads of
 * remote-local tracks rewrite their stored hosts with this device's current Wi-Fi IP. Rows read by
 * queryAllLastPlayed keep their id and time and can be written back by insertLastPlayedList.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.WifiIPUtil;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class LastPlayedAction {
    /**
     * Taken from the application once, at construction; every instance method uses this handle.
     */
    SQLiteDatabase database = WAApplication.instance.database;

    /**
     * Returns at most 100 rows, most recently played first, each mapped to an AlbumInfo.
     */
    public List<AlbumInfo> getRecentPlayed(){
        List<AlbumInfo> ret=new ArrayList<AlbumInfo>();
        // Fetched once before the loop and applied to every remote-local row.
        String ip = WifiIPUtil.getIpAddress(WAApplication.instance);
        String limitCount = "100";
        String sql="select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type  from tb_last_played  order by first_played_time desc limit "+limitCount;
        Cursor cursor=database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            AlbumInfo albumInfo=new AlbumInfo();
            albumInfo.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            albumInfo.creator = cursor.getString(cursor.getColumnIndex("creator"));
            albumInfo.artist = cursor.getString(cursor.getColumnIndex("artist"));
            albumInfo.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            albumInfo.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            albumInfo.album = cursor.getString(cursor.getColumnIndex("album"));
            albumInfo.title = cursor.getString(cursor.getColumnIndex("title"));
            albumInfo.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));

            // For remote-local sources, both the play URI and the album art URI are passed through
            // MusicUpdateHelper.replaceHostInUrl with the current IP; other rows are returned as
            // stored.
            if (IPlayQueueTypeImpl.isRemoteLocalType(albumInfo.sourceType)) {
                String playUri = MusicUpdateHelper.replaceHostInUrl(ip, albumInfo.playUri);
                String albumArtUri = MusicUpdateHelper.replaceHostInUrl(ip, albumInfo.albumArtUri);
                albumInfo.playUri = playUri;
                albumInfo.albumArtUri = albumArtUri;
            }

            ret.add(albumInfo);
        }
        cursor.close();

        return ret;
    }

    public void updatePlayedTime(AlbumInfo albumInfo) {

        Long playedTime = System.currentTimeMillis();
        database.execSQL(
                "update tb_last_played set first_played_time=? where m_id=?",
                new Object[] { playedTime, albumInfo.playUri.substring(albumInfo.playUri.lastIndexOf("/")) });
    }

    /**
     * Synchronized so that the existence check and the insert of one call cannot interleave with
     * another saveLastPlayed call on the same instance. Tracks whose URIs end in the same segment
     * share one row, and folder_name is stored empty.
     */
    public synchronized void saveLastPlayed(AlbumInfo albumInfo) {

        long playedTime = System.currentTimeMillis();

        if (!existsInHistory(albumInfo)) {
            LogsUtil.logUi("lastplayedAction playUri = " + albumInfo.playUri);
            database.execSQL(
                    "insert into tb_last_played(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?) ",
                    new Object[] { albumInfo.playUri, albumInfo.playUri.substring(albumInfo.playUri.lastIndexOf("/")), albumInfo.title, albumInfo.album, albumInfo.creator, albumInfo.artist, albumInfo.albumArtUri, albumInfo.duration, "", albumInfo.sourceType, playedTime });
        } else {
            updatePlayedTime(albumInfo);
        }

        //刷新菜单栏
        MenuSlideInstaller.getInstance().notifyLocalMusicBars();
    }

    /**
     * Deletes every row with the same m_id, so any URI ending in that segment is removed.
     */
    public void removeLastPlayed(AlbumInfo albumInfo){
        database.execSQL("delete from tb_last_played where m_id=?", new String[]{albumInfo.playUri.substring(albumInfo.playUri.lastIndexOf("/"))});
    }

    /**
     * Returns the least recently played entry. With an empty table it returns a fresh AlbumInfo
     * with unset fields rather than null.
     */
    public AlbumInfo getOldestPlayed(){
        AlbumInfo albumInfo = new AlbumInfo();
        String ip = WifiIPUtil.getIpAddress(WAApplication.instance);
        String sql="select playuri, title, album, creator, artist, albumarturi, duration, source_type  from tb_last_played  order by first_played_time asc limit 1" ;
        Cursor cursor=database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            albumInfo.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            albumInfo.creator = cursor.getString(cursor.getColumnIndex("creator"));
            albumInfo.artist = cursor.getString(cursor.getColumnIndex("artist"));
            albumInfo.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            albumInfo.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            albumInfo.album = cursor.getString(cursor.getColumnIndex("album"));
            albumInfo.title = cursor.getString(cursor.getColumnIndex("title"));
            albumInfo.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
            if (IPlayQueueTypeImpl.isRemoteLocalType(albumInfo.sourceType)) {
                String playUri = MusicUpdateHelper.replaceHostInUrl(ip, albumInfo.playUri);
                String albumArtUri = MusicUpdateHelper.replaceHostInUrl(ip, albumInfo.albumArtUri);
                albumInfo.playUri = playUri;
                albumInfo.albumArtUri = albumArtUri;
            }
        }
        cursor.close();
        return albumInfo;
    }

    public boolean existsInHistory(AlbumInfo albumInfo) {
        // 以mid作为唯一标识查询 判断是否存在于数据库中
        boolean b = false;
        String sql = "select id from tb_last_played where m_id=?";
        Cursor cursor = database.rawQuery(sql,
                new String[] { albumInfo.playUri.substring(albumInfo.playUri.lastIndexOf("/")) });
        // Any matching row counts; the selected id values are not read.
        if (cursor.getCount() != 0)
            b = true;
        cursor.close();
        return b;
    }

    /**
     * Counts at most 100 because of the limit, so larger tables still report 100.
     */
    public int countLastPlayed(){
        String sql="select id from tb_last_played limit 100";
        Cursor cursor=database.rawQuery(sql,new String[]{});
        int ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    /**
     * Collects the ids that follow the last audio-item- marker in remote-local play URIs, e.g.
     * .../audio-item-42 gives 42. A limit of zero or less drops both the ordering and the cap, and
     * rows without the marker are skipped.
     */
    public List<String> getRecentAudioItemIds(int limit)
    {
        List<String> fResult = new ArrayList<>();

        try {
            String sql = "";
            if (limit > 0)
                sql = "select  playuri from tb_last_played where source_type=? order by first_played_time desc limit " + limit;
            else
                sql = "select  playuri from tb_last_played where source_type=?";

            String sourceType = IPlayQueueType.remoteLocalName;
            Cursor ret = database.rawQuery(sql, new String[]{sourceType});
            while (ret.moveToNext()) {
                String playUri = ret.getString(ret.getColumnIndex("playuri"));
                int index = playUri.lastIndexOf("audio-item-");
                if (index > -1) {
                    String audioItemId = playUri.substring(index + "audio-item-".length());
                    fResult.add(audioItemId);
                }
            }
            ret.close();
        } catch (Exception e) {
            // On any failure, the ids gathered so far are returned instead of an exception.
            e.printStackTrace();
        }
        return fResult;
    }

    public List<String> getDefaultRecentAudioItemIds()
    {
        // Uses the same 100-row window as getRecentPlayed.
        return getRecentAudioItemIds(100);
    }

    /**
     * 查询所有最近收听历史记录
     */
    public static List<AlbumInfo> queryAllLastPlayed(SQLiteDatabase database) {
        List<AlbumInfo> allLastPlayed = new ArrayList<>();

        String sql = "select id,playuri,title,album,creator,artist ,albumarturi ,duration ,source_type,first_played_time  from tb_last_played";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            AlbumInfo lpAlbumInfo = new AlbumInfo();
            // id and first_played_time are stored in mediaId and publishTime, the same fields that
            // insertLastPlayedList writes back to those columns.
            lpAlbumInfo.mediaId = cursor.getString(cursor.getColumnIndex("id"));
            lpAlbumInfo.playUri = cursor.getString(cursor.getColumnIndex("playuri"));
            lpAlbumInfo.title = cursor.getString(cursor.getColumnIndex("title"));
            lpAlbumInfo.album = cursor.getString(cursor.getColumnIndex("album"));
            lpAlbumInfo.creator = cursor.getString(cursor.getColumnIndex("creator"));
            lpAlbumInfo.artist = cursor.getString(cursor.getColumnIndex("artist"));
            lpAlbumInfo.albumArtUri = cursor.getString(cursor.getColumnIndex("albumarturi"));
            lpAlbumInfo.duration = cursor.getLong(cursor.getColumnIndex("duration"));
            lpAlbumInfo.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
            lpAlbumInfo.publishTime = cursor.getString(cursor.getColumnIndex("first_played_time"));

            allLastPlayed.add(lpAlbumInfo);
        }
        cursor.close();

        return allLastPlayed;
    }

    /**
     * A null or empty list returns at once. Each row is inserted in its own statement with its own
     * id and time. m_id is rebuilt from playUri, so each playUri must contain '/'.
     */
    public static synchronized void insertLastPlayedList(SQLiteDatabase database, List<AlbumInfo> lastPlayedList) {
        if (lastPlayedList == null || lastPlayedList.size() == 0) {
            return;
        }

        for (int i = 0; i < lastPlayedList.size(); i++) {
            final AlbumInfo data = lastPlayedList.get(i);
            String mId = data.playUri.substring(data.playUri.lastIndexOf("/"));
            // single insert
            final String str = "insert into tb_last_played(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?,?) ";
            final Object[] objs = new Object[] { data.mediaId, data.playUri, mId, data.title, data.album, data.creator, data.artist, data.albumArtUri, data.duration, "", data.sourceType, data.publishTime };
            database.execSQL(str, objs);
        }
    }
}
