/*
 * Stores album and track entries in the tb_album_info table of the application's SQLite database
 * and groups the rows by a folder_name column. Favorites and TuneIn stations are two fixed folder
 * names passed to the generic has, add and delete helpers. Reads rebuild AlbumInfo objects, and
 * for remote-local source types they point the play and artwork URIs at the current link address.
 * getAudioItemIds pulls item ids out of the stored play URIs.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.utils.WifiIPUtil;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class AlbumInfoAction {

    /**
     * Taken from WAApplication.instance when the object is built, so the application instance and
     * its database must exist before construction; every method here uses this one handle.
     */
    SQLiteDatabase database = null;

    public AlbumInfoAction() {
        database = WAApplication.instance.database;

    }

    /**
     * The favorite check, add and remove all pass the same fixed folder string, so changing it in
     * one of them but not the others would split favorites across two folders.
     */
    public boolean isFavorite(AlbumInfo item) {

        return hasAlbumInFolder(item, "@Favorite5_@_2_@_0Default");
    }

    public boolean addFavorite(AlbumInfo item) {
        return addAlbumToFolder(item, "@Favorite5_@_2_@_0Default");
    }

    public void removeFavorite(AlbumInfo item) {
        deleteAlbumFromFolder(item, "@Favorite5_@_2_@_0Default");
    }

    public boolean isTuneInStation(AlbumInfo item) {

        return hasAlbumInFolder(item, "@TuneInStation5_@_2_@_0Default");
    }

    public boolean addTuneInStation(AlbumInfo item) {
        return addAlbumToFolder(item, "@TuneInStation5_@_2_@_0Default");
    }

    public void removeTuneInStation(AlbumInfo item) {
        deleteAlbumFromFolder(item, "@TuneInStation5_@_2_@_0Default");
    }

    /**
     * An album counts as present when at least one row matches title, creator, artist and folder
     * exactly; duplicate rows still give true.
     */
    public boolean hasAlbumInFolder(AlbumInfo item, String folderName) {
        String albumTITLE = item.title;
        String albumCreator = item.creator;
        String albumArtist = item.artist;
        boolean isFound = false;
        Cursor cor = database
                .rawQuery(
                        "select id from tb_album_info where  title=? and creator=? and artist=?  and folder_name=? ",
                        new String[]{albumTITLE, albumCreator, albumArtist, folderName});
        if (cor.getCount() != 0) {
            isFound = true;
        }
        cor.close();
        return isFound;
    }

    /**
     * Always inserts and always returns true; it does not check hasAlbumInFolder first, so adding
     * the same album twice leaves two rows.
     */
    public boolean addAlbumToFolder(AlbumInfo item, String folderName) {
        insertAlbum(item, folderName);
        return true;
    }

    /**
     * Matches on title, creator and folder only, so every row in that folder that shares those two
     * values is removed, whatever its artist.
     */
    public void deleteAlbumFromFolder(AlbumInfo item, String folderName) {
        String albumTitle = item.title;
        String albumCreator = item.creator;
        database.execSQL("delete from tb_album_info where   title=? and creator=?   and folder_name=?",
                new Object[]{albumTitle, albumCreator, folderName});

    }

    /**
     * The column list and the values array must stay in the same order; the id column is not set
     * here.
     */
    public void insertAlbum(AlbumInfo item, String folderName) {
        database.execSQL(
                "insert into tb_album_info(playuri ,title, album  ,creator,artist,albumarturi ,duration ,folder_name,source_type, song_id) values(?,?,?,?,?,?,?,?,?,?) ",
                new Object[]{item.playUri, item.title, item.album, item.creator, item.artist, item.albumArtUri, item.duration, folderName, item.sourceType, item.songId});

    }

    public List<AlbumInfo> getAlbumsInFolder(String folderName) {
        // Fetched once per call and used below to rewrite the URIs of every remote-local row.
        String linkAddress = WifiIPUtil.getLinkAddress(WAApplication.instance);
        List<AlbumInfo> list = new ArrayList<>();
        Cursor cor = database.rawQuery(
                "select playuri,title,album,creator,artist ,albumarturi ,duration ,source_type ,song_id  from tb_album_info where folder_name=?",
                new String[]{folderName});
        while (cor.moveToNext()) {
            AlbumInfo item = new AlbumInfo();

            // Column indexes are looked up by name for each row, so these names must match the
            // select list above.
            item.playUri = cor.getString(cor.getColumnIndex("playuri"));
            item.creator = cor.getString(cor.getColumnIndex("creator"));
            item.artist = cor.getString(cor.getColumnIndex("artist"));
            item.albumArtUri = cor.getString(cor.getColumnIndex("albumarturi"));
            item.duration = cor.getLong(cor.getColumnIndex("duration"));
            item.album = cor.getString(cor.getColumnIndex("album"));
            item.title = cor.getString(cor.getColumnIndex("title"));
            item.sourceType = cor.getString(cor.getColumnIndex("source_type"));
            item.songId = cor.getLong(cor.getColumnIndex("song_id"));

            // Only rows whose source type IPlayQueueTypeImpl accepts as remote-local have their
            // play and artwork URIs passed through replaceHostInUrl with the current link address;
            // other rows are returned as stored.
            if (IPlayQueueTypeImpl.isRemoteLocalType(item.sourceType)) {
                String path1 = linkAddress;
                String playUri = item.playUri;
                String artworkUri = item.albumArtUri;
                playUri = MusicUpdateHelper.replaceHostInUrl(path1, playUri);
                artworkUri = MusicUpdateHelper.replaceHostInUrl(path1, artworkUri);
                item.playUri = playUri;
                item.albumArtUri = artworkUri;
            }

            list.add(item);

        }
        cor.close();
        return list;

    }

    /**
     * Counts by fetching every matching id and taking the cursor's row count; the result is zero
     * when the folder has no rows.
     */
    public int countAlbumsInFolder(String folderName) {
        int result = 0;
        Cursor cor = database.rawQuery(
                "select id from tb_album_info where folder_name=?",
                new String[]{folderName});
        result = cor.getCount();
        cor.close();
        return result;
    }

    /**
     * Moves every row from oldName to newName; rows already in newName stay, so the two folders
     * merge.
     */
    public void renameFolder(String oldName, String newName) {
        database.execSQL("update tb_album_info set folder_name=? where folder_name=?",
                new Object[]{newName, oldName});
    }

    /**
     * Returns ids only for rows of the remote-local source type; any exception is printed and the
     * ids gathered so far are returned.
     */
    public List<String> getAudioItemIds() {
        List<String> list = new ArrayList<>();
        try {
            String type = IPlayQueueType.remoteLocalName;
            Cursor cor = database.rawQuery(
                    "select playuri from tb_album_info where source_type=?",
                    new String[]{type});
            while (cor.moveToNext()) {
                String uri = cor.getString(cor.getColumnIndex("playuri"));
                String label = "audio-item-";
                // Uses the last occurrence of the label, so a play URI ending in audio-item-42
                // gives the id "42"; URIs without the label are skipped.
                int idx = uri.lastIndexOf(label);
                if (idx > -1) {
                    String id = uri.substring(idx + label.length());
                    list.add(id);
                }
            }
            cor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
